package com.obrilor.video.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 站点推荐实体.
 *
 */
public class FSSiteRecommendEntity extends FSBaseEntity {

    /**
     * Kept fixed so serialized instances stay readable across builds.
     */
    private static final long serialVersionUID = -2228775026879902178L;

    /** 已上图推荐 */
    private List<Site> sites = new ArrayList<Site>();

    /** 一共多少条 */
    private String total;

    /** 返回的记录数目 */
    private int location;

    /**
     * 取得已上图推荐.
     * 
     * @return 已上图推荐
     */
    public List<Site> getSites() {
        return sites;
    }

    /**
     * 设置已上图推荐.
     * 
     * @param sites
     *            已上图推荐
     */
    public void setSites(List<Site> sites) {
        // Replaces the default empty list, and null is accepted.
        this.sites = sites;
    }

    /**
     * 取得一共多少条.
     * 
     * @return 一共多少条
     */
    public String getTotal() {
        return total;
    }

    /**
     * 设置一共多少条.
     * 
     * @param total
     *            一共多少条
     */
    public void setTotal(String total) {
        this.total = total;
    }

    /**
     * 取得返回的记录数目.
     * 
     * @return 返回的记录数目
     */
    public int getLocation() {
        return location;
    }

    /**
     * 设置返回的记录数目.
     * 
     * @param size
     *            返回的记录数目
     */
    public void setLocation(int size) {
        this.location = size;
    }

}
