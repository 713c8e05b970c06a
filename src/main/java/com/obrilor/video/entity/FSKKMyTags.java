/*
 * Holds a list of tags, each with an id, a name and a list of FSKKSubStanceEntity.KKVideo entries,
 * inside a response that extends FSBaseEntity.
 */
package com.obrilor.video.entity;

import java.util.ArrayList;
import java.util.List;

public class FSKKMyTags extends FSBaseEntity {

    private static final long serialVersionUID = -4108588495127788125L;

    /**
     * Starts as an empty list, so getContents returns a list even before setContents is called;
     * setContents can still replace it with null.
     */
    private List<KKMyTag> contents = new ArrayList<KKMyTag>();

    public List<KKMyTag> getContents() {
        return contents;
    }

    public void setContents(List<KKMyTag> contents) {
        this.contents = contents;
    }

    public static class KKMyTag extends FSBaseEntity {

        /**
         * Fields are public as well as exposed through accessors, so direct writes skip the
         * setters.
         */
        public String tagid;

        public String tagname;

        /**
         * Stays null until setVideos is called, unlike contents in the outer class.
         */
        public List<FSKKSubStanceEntity.KKVideo> videos;

        public String getTagid() {
            return tagid;
        }

        public void setTagid(String tagid) {
            this.tagid = tagid;
        }

        public String getTagname() {
            return tagname;
        }

        public void setTagname(String tagname) {
            this.tagname = tagname;
        }

        public List<FSKKSubStanceEntity.KKVideo> getVideos() {
            return videos;
        }

        public void setVideos(List<FSKKSubStanceEntity.KKVideo> videos) {
            this.videos = videos;
        }

    }

}
