/*
 * An error panel that inflates its own layout with an image and a retry button, switches both
 * drawables between a no-network and a no-data look, and forwards retry taps to a listener. show
 * makes the panel visible and applies the chosen type; hide removes it from the layout.
 */
package com.obrilor.kuaikan.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrilor.kuaikan.ecyuan.mobile.R;

@SuppressLint("NewApi")
public class FSKKErrorView extends LinearLayout {

	/**
	 * Error types accepted by show; any other value leaves the current drawables as they are.
	 */
	public static final int NO_NET = 0;
	public static final int NO_DATA = 1;

	private ImageView mErrorImage;
	private ImageView mErrorRetry;
	private OnRetryClick mOnRetryClick;

	public FSKKErrorView(Context context) {
		super(context);
		initView();
	}

	public FSKKErrorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public FSKKErrorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.kk_widget_error, this, true);
		mErrorImage = (ImageView) findViewById(R.id.kk_error_image);
		mErrorRetry = (ImageView) findViewById(R.id.kk_error_retry);
		mErrorRetry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps do nothing until a listener is set; the panel passes itself so one listener
				// can serve several panels.
				if (mOnRetryClick != null) {
					mOnRetryClick.retry(FSKKErrorView.this);
				}
			}

		});
	}

	public void setOnRetryClick(OnRetryClick l) {
		mOnRetryClick = l;
	}

	private void loadErrorView(int errortype) {
		if (errortype == NO_NET) {
			mErrorImage.setBackgroundResource(R.drawable.kk_error_no_net_iv);
			mErrorRetry.setBackgroundResource(R.drawable.kk_error_net_retry_selector);
		}

		if (errortype == NO_DATA) {
			mErrorImage.setBackgroundResource(R.drawable.kk_error_no_data_iv);
			mErrorRetry.setBackgroundResource(R.drawable.kk_error_data_retry_selector);
		}
	}

	public void show(int errortype) {
		this.setVisibility(View.VISIBLE);
		loadErrorView(errortype);
	}

	public void hide() {
		this.setVisibility(View.GONE);
	}

	public static interface OnRetryClick {
		public void retry(FSKKErrorView errorView);
	}
}
