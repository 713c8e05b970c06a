package com.obrilor.video.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Video return display entity.
 *
 */
public class FSVideoTopEntity extends FSBaseEntity {

    /**
     * Kept fixed so serialized instances stay readable across builds.
     */
    private static final long serialVersionUID = 2033527260770110033L;

    /** Video top details */
    private List<Video> videos = new ArrayList<Video>();

    /**
     * . return Video top details
     * 
     * @return Video top details
     */
    public List<Video> getVideos() {
        return videos;
    }

    /**
     * set Video top details.
     * 
     * @param videos
     *            Video top details
     */
    public void setVideos(List<Video> videos) {
        // Stores the caller's list as is; null replaces the default empty list.
        this.videos = videos;
    }

}
