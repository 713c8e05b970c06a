/*
 * Search hint word answer; adds no fields beyond retcode and retmsg.
 */
package com.obrilor.video.entity;

public class FSSearchHintWordEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1L;
}
