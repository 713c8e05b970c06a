package com.obrilor.kuaikan.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.utils.FSImageLoader;
import com.obrilor.video.entity.FSBaseEntity;

/**
 * Builds the view of one focus (headline) content: its still with its name, in the still item
 * layout of FSMediaTemplate.
 */
public class FSFocusTemplate {

	public static enum Template {
		FOCUSE
	}

	private static FSFocusTemplate mInstance = null;
	private LayoutInflater mInflater = null;

	private FSFocusTemplate(Context ctx) {
		mInflater = LayoutInflater.from(ctx);
	}

	public static FSFocusTemplate getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new FSFocusTemplate(ctx);
		}
		return mInstance;
	}

	private static class Holder {
		ImageView icon;
		TextView title;
	}

	/**
	 * A reused view must come from this method; its old image is cleared before the new one loads.
	 */
	@SuppressLint("InflateParams")
	public View getView(View convertView, FSBaseEntity.Content content, Template template) {
		Holder holder;
		if (convertView != null) {
			holder = (Holder) convertView.getTag();
			holder.icon.setImageDrawable(null);
		} else {
			convertView = mInflater.inflate(R.layout.view_template_content_still, null, false);
			holder = new Holder();
			holder.icon = (ImageView) convertView.findViewById(R.id.still_icon);
			holder.title = (TextView) convertView.findViewById(R.id.still_title);
			convertView.setTag(holder);
		}
		FSImageLoader.displayImage(content.getStill(), holder.icon);
		holder.title.setText(content.getName());
		return convertView;
	}
}
