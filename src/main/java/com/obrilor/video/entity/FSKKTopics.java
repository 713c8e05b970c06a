/*
 * A list of KK topics. Each topic pairs a FSKKSubStanceEntity.Tag with a newvideo string and a
 * KKVideo list, and a newperson string with a Person list. The KKVideo nested here is a separate,
 * lighter type with only still, name and release, so values can't pass directly to or from
 * FSKKSubStanceEntity.KKVideo.
 */
package com.obrilor.video.entity;

import java.io.Serializable;
import java.util.List;

public class FSKKTopics extends FSBaseEntity {

	private static final long serialVersionUID = 1L;

	private List<KKTopic> contents;

	public List<KKTopic> getContents() {
		return contents;
	}

	/** A tag with its newest videos and the persons who joined it. */
	public static class KKTopic implements Serializable {

		private static final long serialVersionUID = 1L;

		private FSKKSubStanceEntity.Tag tag;

		private String newvideo;

		private List<KKVideo> video;

		private String newperson;

		private List<Person> persons;

		public KKTopic() {
		}

		public FSKKSubStanceEntity.Tag getTag() {
			return tag;
		}

		public String getNewvideo() {
			return newvideo;
		}

		public List<KKVideo> getVideo() {
			return video;
		}

		public String getNewperson() {
			return newperson;
		}

		public List<Person> getPersons() {
			return persons;
		}
	}

	/**
	 * A separate type from FSKKSubStanceEntity.KKVideo, with three fields only.
	 */
	public static class KKVideo implements Serializable {

		private static final long serialVersionUID = 1L;

		private String still;

		private String name;

		private String release;

		public KKVideo() {
		}

		public String getStill() {
			return still;
		}

		public String getName() {
			return name;
		}

		public String getRelease() {
			return release;
		}
	}

	/**
	 * A person who joined the topic, with an id and an avatar string.
	 */
	public static class Person implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;

		private String avatar;

		public Person() {
		}

		public String getId() {
			return id;
		}

		public String getAvatar() {
			return avatar;
		}
	}
}
