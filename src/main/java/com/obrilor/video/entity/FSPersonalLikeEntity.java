/*
 * Holds a Content list in a response that extends FSBaseEntity, set and read through one pair of
 * accessors.
 */
package com.obrilor.video.entity;

import java.util.List;

/**
 * 猜你喜欢 实体类
 *
 */
public class FSPersonalLikeEntity extends FSBaseEntity {

    /** serialVersionUID */
    private static final long serialVersionUID = -7402545295544668855L;
    
    /**
     * Has no initial value, so getContents returns null until setContents is called.
     */
    private List<Content> mContents;

    public void setContents(List<Content> mContents) {
        this.mContents = mContents;
    }

    public List<Content> getContents() {
        return mContents;
    }

}
