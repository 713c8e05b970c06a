/*
 * Lazily created singleton that builds list item views for three entity kinds: Content, Media and
 * Video. On creation it derives icon sizes for poster and still rows from the smaller screen side
 * minus section margins and padding. Each getView overload maps a template name to the Template
 * enum and dispatches to a builder. The builder reuses convertView through its holder tag, clears
 * the old image, and rebinds icon size, image and texts. Text fields go through resetText, which
 * hides a view whose value is empty, so recycled rows never keep stale text.
 */
package com.obrilor.kuaikan.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.fwidget.R;
import com.obrilor.kuaikan.utils.FSImageLoader;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSScreen;

import java.math.BigDecimal;

public class FSMediaTemplate {
	private final String TAG = "FSChannelTemplate";

	/**
	 * STILL and POSTER drive Content views, MEDIA and VARIETY drive Media views, and VIDEO drives
	 * Video views; lookup by name falls back to UNKNOWN for null or unmatched names.
	 */
	public static enum Template {
		// 普通模板
		STILL("still"),
		// 专题以及海报模板
		POSTER("poster"),
		MEDIA("template_media"),
		VIDEO("template_video"),
		VARIETY("template_variety"),
		UNKNOWN("unknown");

		public String name;

		private Template(String name) {
			this.name = name;
		}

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

	private static FSMediaTemplate mTemplate = null;

	private LayoutInflater mInflater = null;

	/**
	 * Pixel sizes computed once in initItemSize and written into icon layout params on every bind.
	 */
	private int mPosterRowItemWidth = 0;
	private int mPosterRowItemHeight = 0;
	private int mStillRowItemWidth = 0;
	private int mStillRowItemHeight = 0;

	/**
	 * Private, so instances come only from getInstance; sizes are fixed for the Context given at
	 * that moment.
	 */
	private FSMediaTemplate(Context ctx) {
		mInflater = LayoutInflater.from(ctx);
		initDefault(ctx);
		initItemSize(ctx);
		FSLogcat.d(TAG, "onCreate success");
	}

	public static void init(Context ctx) {
		getInstance(ctx);
	}

	/**
	 * Clearing the static lets the next getInstance rebuild with a new inflater and recomputed
	 * sizes.
	 */
	public void onDestory() {
		mInflater = null;
		mTemplate = null;
		FSLogcat.d(TAG, "onDestory success");
	}

	public static FSMediaTemplate getInstance(Context ctx) {
		if (mTemplate == null) {
			mTemplate = new FSMediaTemplate(ctx);
		}
		return mTemplate;
	}

	private void initDefault(Context ctx) {

	}

	/**
	 * Worked example: a 720x1280 screen with margin 10, padding 8 and spacing 6 gives width
	 * 720-20-16=684. Poster is (684-12)/3=224 wide and (int)(224*1.33)=297 high. Still is
	 * (684-6)/2=339 wide and (int)(339*0.56)=189 high.
	 */
	private void initItemSize(Context ctx) {
		// 取屏幕宽高中的较小值
		int width = Math.min(FSScreen.getScreenWidth(ctx),
				FSScreen.getScreenHeight(ctx));
		int margin = (int) ctx.getResources().getDimension(
				R.dimen.section_margin);
		int padding = (int) ctx.getResources().getDimension(
				R.dimen.section_padding);
		// leftMargin,leftPadding,rightPadding,rightMargin
		width = width - margin * 2;
		width = width - padding * 2;
		int spacing = (int) ctx.getResources().getDimension(
				R.dimen.section_item_spacing);
		// poster模板，每行3个元素
		mPosterRowItemWidth = (width - spacing * 2) / 3;
		mPosterRowItemHeight = (int) (mPosterRowItemWidth * 1.33);
		mStillRowItemWidth = (width - spacing) / 2;
		mStillRowItemHeight = (int) (mStillRowItemWidth * 0.56);
	}

	public int getNumColumns(String templateName) {
		boolean isPoster = TextUtils.equals(templateName, Template.POSTER.name);
		// Only an exact "poster" name gives three columns, matching the three-per-row poster
		// width; every other name gives two.
		return isPoster ? 3 : 2;
	}

	public View getView(View convertView, FSBaseEntity.Content entity, String templateName) {
		Template temp = Template.getTemplate(templateName);
		return getView(convertView, entity, temp);
	}

	/**
	 * Any template other than POSTER, including UNKNOWN, uses the still layout.
	 */
	public View getView(View convertView, FSBaseEntity.Content entity, Template template) {
		View view;
		switch (template) {

		case POSTER:
			view = getTemplatePoster(convertView, entity);
			break;
		case STILL:
			view = getTemplateStill(convertView, entity);
			break;
		default:
			view = getTemplateStill(convertView, entity);
			break;

		}
		return view;
	}

	public View getView(View convertView, FSBaseEntity.Media entity, String templateName) {
		Template temp = Template.getTemplate(templateName);
		return getView(convertView, entity, temp);
	}

	public View getView(View convertView, FSBaseEntity.Media entity, Template template) {
		View view;
		switch (template) {

		// MEDIA returns convertView unchanged, which may be null; every other template uses the
		// variety layout.
		case MEDIA:
			view = getTemplateMedia(convertView, entity);
			break;
		case VARIETY:
			view = getTemplateVariety(convertView, entity);
			break;

		default:
			view = getTemplateVariety(convertView, entity);
			break;

		}
		return view;
	}

	public View getView(View convertView, FSBaseEntity.Video entity, String templateName) {
		Template temp = Template.getTemplate(templateName);
		return getView(convertView, entity, temp);
	}

	public View getView(View convertView, FSBaseEntity.Video entity, Template template) {
		View view;
		switch (template) {

		case VIDEO:
			view = getTemplateVideo(convertView, entity);
			break;

		// Every template, including UNKNOWN, uses the video layout.
		default:
			view = getTemplateVideo(convertView, entity);
			break;

		}
		return view;
	}

	@SuppressLint("InflateParams")
	private View getTemplatePoster(View convertView, FSBaseEntity.Content entity) {

		ContentHolder viewHolder = null;
		// convertView must come from this same builder, since its tag is cast to the holder type
		// and its fields are used directly.
		if (convertView != null) {
			viewHolder = (ContentHolder) convertView.getTag();
			// The old image is cleared first so a recycled row doesn't show the previous picture
			// while the new one loads.
			viewHolder.icon.setImageDrawable(null);
		} else {
			convertView = mInflater.inflate(
					com.obrilor.kuaikan.ecyuan.mobile.R.layout.view_template_content_poster, null, false);
			viewHolder = new ContentHolder();
			viewHolder.icon = (ImageView) convertView
					.findViewById(com.obrilor.kuaikan.ecyuan.mobile.R.id.poster_icon);
			viewHolder.specialMark = convertView
					.findViewById(com.obrilor.kuaikan.ecyuan.mobile.R.id.poster_special_mark);
			viewHolder.update = (TextView) convertView
					.findViewById(com.obrilor.kuaikan.ecyuan.mobile.R.id.poster_update);
			viewHolder.title = (TextView) convertView
					.findViewById(com.obrilor.kuaikan.ecyuan.mobile.R.id.poster_title);

			convertView.setTag(viewHolder);
		}

		// Poster icons are sized to the poster dimensions, while still, variety and video icons
		// use the still dimensions.
		refreshPosterIcon(viewHolder.icon, entity.getPoster());
		refreshSpecialmark(viewHolder.specialMark, entity.getTemplate());
		resetUpdate(viewHolder.update, entity.getUpdate());
		resetTitle(viewHolder.title, entity.getName());

		return convertView;
	}

	@SuppressLint("InflateParams")
	private View getTemplateStill(View convertView, FSBaseEntity.Content entity) {

		ContentHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (ContentHolder) convertView.getTag();
			viewHolder.icon.setImageDrawable(null);
		} else {
			convertView = mInflater.inflate(
					com.obrilor.kuaikan.ecyuan.mobile.R.layout.view_template_content_still, null, false);
			viewHolder = new ContentHolder();
			viewHolder.icon = (ImageView) convertView
					.findViewById(com.obrilor.kuaikan.ecyuan.mobile.R.id.still_icon);
			viewHolder.specialMark = convertView
					.findViewById(com.obrilor.kuaikan.ecyuan.mobile.R.id.still_special_mark);
			viewHolder.update = (TextView) convertView
					.findViewById(com.obrilor.kuaikan.ecyuan.mobile.R.id.still_update);
			viewHolder.duration = (TextView) convertView
					.findViewById(com.obrilor.kuaikan.ecyuan.mobile.R.id.still_duration);
			viewHolder.title = (TextView) convertView
					.findViewById(com.obrilor.kuaikan.ecyuan.mobile.R.id.still_title);

			convertView.setTag(viewHolder);
		}

		refreshStillIcon(viewHolder.icon, entity.getStill());
		refreshSpecialmark(viewHolder.specialMark, entity.getTemplate());
		resetUpdate(viewHolder.update, entity.getUpdate());
		resetDuration(viewHolder.duration, entity.getDuration());

		String title = entity.getName();
		String aword = entity.getAword();
		// When a one-line intro exists, it is appended as a grey second line in HTML. For example,
		// name "A" and aword "B" give "A<br /><font color='#959da3'>B</font>", which resetTitle
		// parses.
		if (!TextUtils.isEmpty(aword)) {
			aword = "<font color='#959da3'>" + aword + "</font>";
			title = title + "<br />" + aword;
		}
		resetTitle(viewHolder.title, title);

		return convertView;
	}

	/**
	 * Builds nothing; the view passed in is returned as is.
	 */
	private View getTemplateMedia(View convertView, FSBaseEntity.Media entity) {
		return convertView;
	}

	@SuppressLint("InflateParams")
	private View getTemplateVariety(View convertView, FSBaseEntity.Media entity) {

		MediaHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (MediaHolder) convertView.getTag();
			viewHolder.icon.setImageDrawable(null);
		} else {
			convertView = mInflater.inflate(
					com.obrilor.kuaikan.ecyuan.mobile.R.layout.view_template_media_variety, null, false);
			viewHolder = new MediaHolder();
			viewHolder.icon = (ImageView) convertView
					.findViewById(com.obrilor.kuaikan.ecyuan.mobile.R.id.media_variety_icon);
			viewHolder.update = (TextView) convertView
					.findViewById(com.obrilor.kuaikan.ecyuan.mobile.R.id.media_variety_update);
			viewHolder.title = (TextView) convertView
					.findViewById(com.obrilor.kuaikan.ecyuan.mobile.R.id.media_variety_title);
			viewHolder.score = (TextView) convertView
					.findViewById(com.obrilor.kuaikan.ecyuan.mobile.R.id.media_variety_score);
			viewHolder.aword = (TextView) convertView
					.findViewById(com.obrilor.kuaikan.ecyuan.mobile.R.id.media_variety_aword);

			convertView.setTag(viewHolder);
		}

		refreshStillIcon(viewHolder.icon, entity.getStill());
		resetUpdate(viewHolder.update, entity.getUpdate());
		resetTitle(viewHolder.title, entity.getName());
		resetScore(viewHolder.score, entity.getScore());
		resetAword(viewHolder.aword, entity.getAword());

		return convertView;
	}

	@SuppressLint("InflateParams")
	private View getTemplateVideo(View convertView, FSBaseEntity.Video entity) {

		VideoHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (VideoHolder) convertView.getTag();
			viewHolder.icon.setImageDrawable(null);
		} else {
			convertView = mInflater.inflate(
					com.obrilor.kuaikan.ecyuan.mobile.R.layout.view_template_media_video, null, false);
			viewHolder = new VideoHolder();
			viewHolder.icon = (ImageView) convertView
					.findViewById(com.obrilor.kuaikan.ecyuan.mobile.R.id.media_video_icon);
			viewHolder.duration = (TextView) convertView
					.findViewById(com.obrilor.kuaikan.ecyuan.mobile.R.id.media_video_duration);
			viewHolder.title = (TextView) convertView
					.findViewById(com.obrilor.kuaikan.ecyuan.mobile.R.id.media_video_name);
			viewHolder.playDesc = (TextView) convertView
					.findViewById(com.obrilor.kuaikan.ecyuan.mobile.R.id.media_video_play_desc);

			convertView.setTag(viewHolder);
		}

		refreshStillIcon(viewHolder.icon, entity.getStill());
		resetDuration(viewHolder.duration, entity.getDuration());
		resetTitle(viewHolder.title, entity.getName());
		resetPlayDesc(viewHolder.playDesc, entity.getVv(), entity.getRelease());

		return convertView;
	}

	// ~私有方法

	private void refreshStillIcon(ImageView icon, String url) {

		// The existing layout params are edited in place before the image load starts.
		ViewGroup.LayoutParams lpIcon = icon.getLayoutParams();
		lpIcon.width = mStillRowItemWidth;
		lpIcon.height = mStillRowItemHeight;

		FSImageLoader.displayStill(url, icon);
	}

	private void refreshPosterIcon(ImageView icon, String url) {

		ViewGroup.LayoutParams lpIcon = icon.getLayoutParams();
		lpIcon.width = mPosterRowItemWidth;
		lpIcon.height = mPosterRowItemHeight;

		FSImageLoader.displayPoster(url, icon);

	}

	private void refreshSpecialmark(View specialmark, String template) {

		// Shown only for templates ending in "topic"; a null or empty template hides the mark.
		specialmark.setVisibility(isSpecial(template) ? View.VISIBLE
				: View.GONE);

	}

	private boolean isSpecial(String template) {
		return TextUtils.isEmpty(template) ? false : template.endsWith("topic");
	}

	private void resetUpdate(TextView update, String name) {
		resetText(update, name);
	}

	private void resetDuration(TextView duration, String name) {
		// A duration of "0" counts as absent, so the view is hidden.
		resetText(duration, TextUtils.equals(name, "0") ? null : name);
	}

	private void resetTitle(TextView title, String name) {
		// Sample:<font color='#6BD3E8'>(更新到>2集)</font>
		// <br />
		// <font color='#959da3'>一句话简介</font>
		resetText(title, Html.fromHtml(name));
	}

	private void resetScore(TextView score, String name) {
		resetText(score, name);
	}

	private void resetAword(TextView aword, String name) {
		resetText(aword, name);
	}

	private void resetPlayDesc(TextView playDesc, long plays, String release) {
		Context ctx = playDesc.getContext();
		// A null release becomes an empty string, so the formatted text never contains "null".
		String time = release == null ? "" : release;

		String desc = ctx.getString(com.obrilor.kuaikan.ecyuan.mobile.R.string.desc_video_play,
				getVvString(ctx, plays), time);
		resetText(playDesc, desc);
	}

	private String getVvString(Context ctx, long vv) {
		String desc;
		// Counts below 10000 are shown as is, for example 9999 gives "9999". Larger counts are
		// divided by 10000 and rounded half-up to one decimal, so 123456 gives 12.3456, then 12.3,
		// passed into the tenthousand string.
		if (vv < 10000) {
			desc = "" + vv;
		} else {
			double dVv = ((double) vv) / 10000;
			BigDecimal decimal = new BigDecimal(dVv);
			dVv = decimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			desc = ctx.getString(com.obrilor.kuaikan.ecyuan.mobile.R.string.tenthousand, dVv);
		}
		return desc;
	}

	private void resetText(TextView textView, CharSequence name) {
		// Null or empty text sets GONE; otherwise the text is set and the view is made VISIBLE
		// again, which recycled views need after an earlier hide.
		if (TextUtils.isEmpty(name)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(name);
			textView.setVisibility(View.VISIBLE);
		}
	}

	// holder

	private static class ContentHolder {
		/**
		 * Shared by poster and still views; poster views leave duration null, and only still views
		 * fill it.
		 */
		public ImageView icon;
		public View specialMark;
		public TextView update;
		public TextView duration;
		public TextView title;
	}

	private static class MediaHolder {
		/**
		 * Holder for the variety layout, filled once on inflation and stored as the view tag.
		 */
		public ImageView icon;
		public TextView update;
		public TextView title;
		public TextView score;
		public TextView aword;
	}

	private static class VideoHolder {
		/**
		 * Holder for the video layout, filled once on inflation and stored as the view tag.
		 */
		public ImageView icon;
		public TextView duration;
		public TextView title;
		public TextView playDesc;
	}
}
