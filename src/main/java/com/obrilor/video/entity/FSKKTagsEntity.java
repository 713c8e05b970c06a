/*
 * Wraps a list of FSKKSubStanceEntity.Tag objects in a response that extends FSBaseEntity.
 */
package com.obrilor.video.entity;

import java.util.ArrayList;
import java.util.List;

public class FSKKTagsEntity extends FSBaseEntity {

    private static final long serialVersionUID = 539829585199358424L;

    private List<FSKKSubStanceEntity.Tag> tags = new ArrayList<FSKKSubStanceEntity.Tag>();

    public FSKKTagsEntity() {
    }

    /**
     * Keeps the given list reference, so a null argument leaves tags null instead of the empty
     * default.
     */
    public FSKKTagsEntity(List<FSKKSubStanceEntity.Tag> tags) {
        this.tags = tags;
    }

    public List<FSKKSubStanceEntity.Tag> getTags() {
        return tags;
    }

    public void setTags(List<FSKKSubStanceEntity.Tag> tags) {
        this.tags = tags;
    }

}
