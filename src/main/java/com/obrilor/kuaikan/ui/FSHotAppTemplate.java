/*
 * Lazily created singleton that keeps a LayoutInflater and builds list item views for hot apps. A
 * template name is mapped to the Template enum: HOTAPP inflates a fresh layout and sets the app
 * name, while any other template returns the given convertView untouched. onDestory drops both the
 * inflater and the singleton.
 */
package com.obrilor.kuaikan.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.video.entity.FSHotAppEntity;

public class FSHotAppTemplate {
	public static enum Template {
		// 模板
		HOTAPP("hotapp"),
		UNKNOWN("unknown");

		public String name;

		private Template(String name) {
			this.name = name;
		}

		/**
		 * TextUtils.equals treats two nulls as equal; a null or unmatched name gives UNKNOWN.
		 */
		public static Template getTemplate(String name) {
			Template[] ts = Template.values();
			int len = ts.length;
			for (int i = 0; i < len; i++) {
				Template t = ts[i];
				if (TextUtils.equals(name, t.name)) {
					return t;
				}
			}

			return UNKNOWN;
		}
	}

	private static FSHotAppTemplate mTemplate = null;

	private LayoutInflater mInflater = null;

	public FSHotAppTemplate(Context ctx) {

		mInflater = LayoutInflater.from(ctx);

	}

	public static void init(Context ctx) {

		getInstance(ctx);

	}

	/**
	 * Clears the inflater and releases the singleton, so a later getInstance creates a new one
	 * with a fresh inflater.
	 */
	public void onDestory() {
		mInflater = null;
		mTemplate = null;
	}

	/**
	 * The Context is used only when the instance is first created; later calls ignore it.
	 */
	public static FSHotAppTemplate getInstance(Context ctx) {

		if (mTemplate == null) {
			mTemplate = new FSHotAppTemplate(ctx);
		}
		return mTemplate;
	}

	public View getView(View convertView, FSHotAppEntity.HotApp entity, String templateName) {
		Template t = Template.getTemplate(templateName);
		return getView(convertView, entity, t);
	}

	/**
	 * For UNKNOWN, the result is convertView as passed, which may be null.
	 */
	public View getView(View convertView, FSHotAppEntity.HotApp entity, Template template) {
		switch (template) {

		case HOTAPP:
			convertView = getTemplateHotApp(convertView, entity);
			break;
		default:
			break;

		}
		return convertView;
	}

	@SuppressLint("InflateParams")
	private View getTemplateHotApp(View convertView, FSHotAppEntity.HotApp entity) {
		// A new view is inflated on every call, and convertView is not reused.
		View view = mInflater.inflate(R.layout.view_template_hotapp, null,
				false);

		ImageView icon = (ImageView) view.findViewById(R.id.hotapp_icon);
		TextView name = (TextView) view.findViewById(R.id.hotapp_name);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		name.setText(entity.getName());
		return view;
	}
}
