package com.obrilor.video.entity;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Video recommend info entity
 */
public class FSVideoRecommendEntity extends FSBaseEntity {

    /**
     * Kept fixed so serialized instances stay readable across builds.
     */
    private static final long serialVersionUID = 8542710248647119830L;

    /** details */
    private List<Block> blocks = new ArrayList<Block>();

    /**
     * . return details
     * 
     * @return details
     */
    public List<Block> getBlocks() {
        return blocks;
    }

    /**
     * @param blocks
     *            details
     */
    public void setBlocks(List<Block> blocks) {
        // Stores the caller's list itself, without copying.
        this.blocks = blocks;
    }

}
