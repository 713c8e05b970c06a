/*
 * Login platform answer; adds no fields beyond retcode and retmsg.
 */
package com.obrilor.video.entity;

public class FSUserLoginPlatformEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1L;
}
