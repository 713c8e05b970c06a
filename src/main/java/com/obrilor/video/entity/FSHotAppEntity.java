/*
 * Hot app answer; its HotApp item carries only a name, and the outer class adds no list field.
 */
package com.obrilor.video.entity;

import java.io.Serializable;

public class FSHotAppEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1L;

	public static class HotApp implements Serializable {

		private static final long serialVersionUID = 1L;

		private String name;

		public HotApp() {
		}

		public String getName() {
			return name;
		}
	}
}
