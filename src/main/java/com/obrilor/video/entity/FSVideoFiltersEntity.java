/*
 * Declares only a serialVersionUID and adds nothing to FSBaseEntity.
 */
package com.obrilor.video.entity;

public class FSVideoFiltersEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1L;
}
