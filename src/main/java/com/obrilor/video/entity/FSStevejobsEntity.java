package com.obrilor.video.entity;

/**
 * App store audit state, like FSAuditEntity.
 */
public class FSStevejobsEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1L;

	private String audit;

	/** "0": approved. A missing value is not approved. */
	public boolean isApproved() {
		// The literal comes first, so a null audit yields false instead of throwing.
		return "0".equals(audit);
	}
}
