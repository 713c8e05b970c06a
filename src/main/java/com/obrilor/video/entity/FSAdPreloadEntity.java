/*
 * Server answer listing ad materials to preload: material_list holds Material items that carry
 * only a url, and it is null if never set.
 */
package com.obrilor.video.entity;

import java.io.Serializable;
import java.util.List;

public class FSAdPreloadEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1L;

	private List<Material> material_list;

	public List<Material> getMaterial_list() {
		return material_list;
	}

	public static class Material implements Serializable {

		private static final long serialVersionUID = 1L;

		private String url;

		public Material() {
		}

		public String getUrl() {
			return url;
		}
	}
}
