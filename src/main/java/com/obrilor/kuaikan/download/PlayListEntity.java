/*
 * Carries a list of play URL entries, set and read through a plain getter and setter that store
 * and return the field unchanged.
 */
package com.obrilor.kuaikan.download;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSKKSubStanceEntity;

import java.util.List;

public class PlayListEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private List<FSKKSubStanceEntity.PlayUrl> playlist;

    public List<FSKKSubStanceEntity.PlayUrl> getPlaylist() {
        return playlist;
    }

    public void setPlaylist(List<FSKKSubStanceEntity.PlayUrl> playlist) {
        this.playlist = playlist;
    }
}
