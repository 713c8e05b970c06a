/*
 * A share sheet that inflates a share layout, hides its title and reports every way of closing or
 * using the sheet through one page-click callback. A tap on the cancel text, a finger lifted above
 * the bottom layout and an item click in the embedded share view all reach handleSharePageClick,
 * which notifies the listener if one is set. Page, page id and video id given for reporting are
 * stored and passed on to the embedded share view.
 */
package com.obrilor.kuaikan.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.share.FSShareDimens;
import com.obrilor.share.ui.FSShareView;

@SuppressLint("NewApi")
public class KKSharePageView extends LinearLayout {

	private KKShareView mShareView;
	private TextView mSharePageTitle;
	private TextView mShareCancel;
	private View mSharePageView;
	private LinearLayout mBottomLayout;

	private String mPage;
	private String mPageid;
	private String mVid;

	public KKSharePageView(Context context) {
		super(context);
		initialize(context);
	}

	public KKSharePageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public KKSharePageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	/**
	 * The layout must be inflated before listeners are attached, because setViewListener uses the
	 * views found there.
	 */
	private void initialize(Context context) {
		initView(context);
		setViewListener();
	}

	private void initView(Context context) {
		// Inflating with this view as root attaches the layout here and returns this view, so the
		// touch listener set later covers the whole sheet.
		mSharePageView = LayoutInflater.from(context).inflate(R.layout.kk_view_share_media, this);
		mShareView = (KKShareView) findViewById(R.id.share_view_layout);

		mSharePageTitle = (TextView) findViewById(R.id.share_media_title);
		mSharePageTitle.setVisibility(View.GONE);
		mShareCancel = (TextView) findViewById(R.id.share_media_cancel);

		mBottomLayout = (LinearLayout) findViewById(R.id.share_media_bottom_layout);

		setViewDimens();
	}

	public void setPageReporter(String page, String pageid, String vid) {
		mPage = page;
		mPageid = pageid;
		mVid = vid;
		// Skips passing the values on when the share view was not found in the layout.
		if (mShareView != null) {
			mShareView.setPageReporter(mPage, mPageid, mVid);
		}
	}

	private void setViewListener() {
		mShareCancel.setOnClickListener(getClickListener());
		mSharePageView.setOnTouchListener(getTouchListener());
		mShareView.setmOnShareViewItemClick(getShareViewItemClick());
	}

	// on click listener ---------------------------

	private FSShareView.OnShareViewItemClick getShareViewItemClick() {
		return new FSShareView.OnShareViewItemClick() {

			@Override
			public void onShareViewItemClick() {
				handleSharePageClick();
			}
		};
	}

	private OnTouchListener getTouchListener() {
		return new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A release above the top of the bottom layout counts as a tap outside the share
				// area, e.g. with the bottom layout at y 800 a release at y 300 closes the sheet;
				// returning true consumes every touch so none reaches the views behind.
				int height = mBottomLayout.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						handleSharePageClick();
					}
				}
				return true;
			}

		};
	}

	private OnClickListener getClickListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.share_media_cancel:
					handleSharePageClick();
					break;
				default:
					break;
				}
			}
		};
	}

	// set view dimens ----------------------------

	private void setViewDimens() {
	}

	private void setLayoutParams() {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mSharePageTitle.getLayoutParams();
		// Margins scale with the window height ratio, e.g. at a ratio of 2 the title gets 42
		// pixels above and 60 below.
		layoutParams.setMargins(0, (int) (21.0f * FSShareDimens.mWindowHeigtRatio), 0,
				(int) (30.0f * FSShareDimens.mWindowHeigtRatio));
		mSharePageTitle.setLayoutParams(layoutParams);
		layoutParams = (LinearLayout.LayoutParams) mShareCancel.getLayoutParams();
		layoutParams.setMargins(0, (int) (FSShareDimens.mWindowHeigtRatio * 25.0f), 0,
				(int) (FSShareDimens.mWindowHeigtRatio * 25.0f));
	}

	private void setTextSize() {
		// Sizes scale with the width ratio and are divided by the scaled density, turning pixels
		// into the sp units setTextSize expects.
		mSharePageTitle.setTextSize(21.0f * FSShareDimens.mWindowWidthRatio / FSShareDimens.mScaleDensity);
		mShareCancel.setTextSize(24.0f * FSShareDimens.mWindowWidthRatio / FSShareDimens.mScaleDensity);
	}

	// methods -------------------------------------

	private void handleSharePageClick() {
		// Does nothing when no listener is set.
		if (mOnSharePageClickListener != null) {
			mOnSharePageClickListener.onSharePageClick();
		}
	}

	// get set -------------------------------------

	private OnSharePageClickListener mOnSharePageClickListener;

	public interface OnSharePageClickListener {
		public void onSharePageClick();
	}

	public void setOnSharePageClickListener(OnSharePageClickListener l) {
		mOnSharePageClickListener = l;
	}

}
