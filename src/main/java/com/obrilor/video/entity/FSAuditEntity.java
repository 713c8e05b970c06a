/*
 * Carries an audit status string and reports whether it marks approval; only the exact string "0"
 * counts as approved.
 */
package com.obrilor.video.entity;

/**
 * 审核状态实体.
 *
 */
public class FSAuditEntity extends FSBaseEntity {

    private static final long serialVersionUID = 5608710965155268572L;

    private String audit;

    /** 0:审核通过 */
    private final String APPROVED = "0";

    /**
     * 取得审核状态.
     * 
     * @return 审核状态
     */
    public String getAudit() {
        return audit;
    }

    /**
     * 设置审核状态.
     * 
     * @param audit
     *            审核状态
     */
    public void setAudit(String audit) {
        this.audit = audit;
    }

    /**
     * 是否审核通过.
     * 
     * @return 审核通过返回true，否则返回false
     */
    public boolean isApproved() {
        // Calling equals on the constant keeps a null audit from throwing. Null, "1" and " 0" all
        // return false.
        return APPROVED.equals(audit);
    }
}
