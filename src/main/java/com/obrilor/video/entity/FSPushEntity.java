/*
 * Push message answer. Its Attr carries a title and a content string, and the only way this class
 * reads them is toDebugString, which joins both.
 */
package com.obrilor.video.entity;

import java.io.Serializable;

public class FSPushEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1L;

	private Attr attr;

	public Attr getAttr() {
		return attr;
	}

	public static class Attr implements Serializable {

		private static final long serialVersionUID = 1L;

		private String title;

		private String content;

		public Attr() {
		}

		/**
		 * Title "A" with a null content gives "title=A, content=null".
		 */
		public String toDebugString() {
			return "title=" + title + ", content=" + content;
		}
	}
}
