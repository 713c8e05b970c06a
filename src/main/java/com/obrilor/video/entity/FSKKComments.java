/*
 * A page of KK comments. The server fills each KKComment's id, user name, time, content and count,
 * while praised changes only on the client. Because count stays a string, a caller that raises it
 * after a praise must parse it and write it back through setCount.
 */
package com.obrilor.video.entity;

import java.io.Serializable;
import java.util.List;

public class FSKKComments extends FSBaseEntity {

	private static final long serialVersionUID = 1L;

	private List<KKComment> comments;

	public List<KKComment> getComments() {
		return comments;
	}

	public static class KKComment implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;

		private String uname;

		private String time;

		private String content;

		/** Praise count, an integer string. */
		private String count;

		/** Set on the client once the user praised the comment. */
		private boolean praised;

		public KKComment() {
		}

		public String getId() {
			return id;
		}

		public String getUname() {
			return uname;
		}

		public String getTime() {
			return time;
		}

		public String getContent() {
			return content;
		}

		public String getCount() {
			return count;
		}

		public void setCount(String count) {
			this.count = count;
		}

		public boolean isPraised() {
			return praised;
		}

		public void setPraised(boolean praised) {
			this.praised = praised;
		}
	}
}
