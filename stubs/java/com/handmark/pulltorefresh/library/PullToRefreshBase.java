// Stand-in for PullToRefreshBase of the Android-PullToRefresh library (com.handmark.pulltorefresh.library),
// which no registry serves. Own code with only the members the app calls: a vertical layout holding a
// hint line and the refreshable view; pulling down while the view is at its top calls the OnRefreshListener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	protected T mRefreshableView;
	private final TextView mHeader;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing;
	private float mDownY = -1;
	private final int mPullDistance;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mPullDistance = (int) (48 * context.getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setVisibility(GONE);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its first row at the top, so a pull may start. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/** Shows the refreshing state and calls the listener, as a completed pull does. */
	public final void setRefreshing() {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		mHeader.setText("Loading...");
		mHeader.setVisibility(VISIBLE);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = isReadyForPull() ? ev.getY() : -1;
			return false;
		case MotionEvent.ACTION_MOVE:
			return mDownY >= 0 && ev.getY() - mDownY > mPullDistance / 4;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing || mDownY < 0) {
			return false;
		}
		float pulled = ev.getY() - mDownY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mHeader.setText(pulled >= mPullDistance ? "Release to refresh" : "Pull to refresh");
			mHeader.setVisibility(pulled > 0 ? VISIBLE : GONE);
			return true;
		case MotionEvent.ACTION_UP:
			mDownY = -1;
			if (pulled >= mPullDistance) {
				setRefreshing();
			} else {
				mHeader.setVisibility(GONE);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDownY = -1;
			mHeader.setVisibility(GONE);
			return true;
		default:
			return true;
		}
	}
}
