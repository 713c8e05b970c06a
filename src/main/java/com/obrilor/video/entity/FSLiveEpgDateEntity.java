/*
 * Live schedule date answer; adds no fields to the base entity.
 */
package com.obrilor.video.entity;

public class FSLiveEpgDateEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1L;
}
