/*
 * Media retrieval answer; adds no fields beyond retcode and retmsg.
 */
package com.obrilor.video.entity;

public class FSMediaRetrievalEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1L;
}
