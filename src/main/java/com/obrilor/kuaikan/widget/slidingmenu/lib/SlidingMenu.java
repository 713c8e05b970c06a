package com.obrilor.kuaikan.widget.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * A menu lying behind the activity's content: opening slides the content to the right until only
 * the behind offset of it is left on screen, with a shadow at its left edge and the menu faded
 * while it is covered. The content is dragged open from its left margin (or anywhere, by touch
 * mode) and dragged or tapped closed.
 */
public class SlidingMenu extends RelativeLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	/** Attach below the title, replacing the activity's content view. */
	public static final int SLIDING_CONTENT = 1;

	private static final int DURATION = 250;
	private static final int MARGIN_DP = 48;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	/**
	 * mBehind holds the menu and mAbove the content; mAbove is added second, so it draws over the
	 * menu.
	 */
	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private int mMode = LEFT;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private int mShadowWidth = 0;
	private Drawable mShadow;
	private int mBehindOffset = 0;
	private float mFadeDegree = 0;
	private boolean mMenuShowing = false;
	private OnOpenedListener mOpenedListener;
	private OnClosedListener mClosedListener;
	private ValueAnimator mAnimator;
	private float mDownX;
	private float mDownTranslation;
	private boolean mCanDrag;
	private boolean mDragging;
	private final int mTouchSlop;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Invisible while closed, so the menu takes neither drawing nor touches behind the
		// content.
		mBehind.setVisibility(View.INVISIBLE);
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchMode = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getContext().getDrawable(resId);
		invalidate();
	}

	/** The width of content that stays visible while the menu is open. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
		// The menu stops short by the offset, so it is exactly as wide as the part the content
		// uncovers.
		lp.rightMargin = mBehindOffset;
		mBehind.setLayoutParams(lp);
	}

	/** 0 leaves the covered menu as it is, 1 hides it completely. */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	/**
	 * Moves the activity's content view into this menu and puts the menu in its place, so it must
	 * run after setContentView.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		// Only the first child of the content frame is moved.
		View content = contentParent.getChildAt(0);
		// A view can have only one parent, so it must leave the content frame before mAbove can
		// take it.
		contentParent.removeView(content);
		contentParent.addView(this);
		if (content.getBackground() == null) {
			// The content must not let the menu show through.
			TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
			content.setBackgroundResource(a.getResourceId(0, 0));
			a.recycle();
		}
		mAbove.addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int res) {
		mBehind.removeAllViews();
		// Inflated with mBehind as parent for its layout params, then added; the old menu is
		// removed first, so a new one replaces it.
		mBehind.addView(LayoutInflater.from(getContext()).inflate(res, mBehind, false));
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		// The state flips at once, so isMenuShowing answers the target side while the slide runs.
		mMenuShowing = true;
		slideTo(getMenuWidth());
	}

	public void showContent() {
		mMenuShowing = false;
		slideTo(0);
	}

	private int getMenuWidth() {
		// Example: width 1080 and offset 200 give 880. Before layout the width is 0, so opening
		// slides to 0.
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void slideTo(float x) {
		if (mAnimator != null) {
			// A slide that reverses one in flight starts from the current translation, and the
			// cancelled one never calls onSlideEnd.
			mAnimator.cancel();
		}
		// Visible while closing too, so the uncovered part is drawn until the slide ends.
		mBehind.setVisibility(View.VISIBLE);
		// Captured now, since mMenuShowing may change before this slide ends.
		final boolean open = mMenuShowing;
		mAnimator = ValueAnimator.ofFloat(mAbove.getTranslationX(), x);
		mAnimator.setDuration(DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setAboveX((Float) animation.getAnimatedValue());
				// The identity check keeps a replaced animator from ending the slide or calling
				// the listeners.
				if (animation.getAnimatedFraction() >= 1f && mAnimator == animation) {
					mAnimator = null;
					onSlideEnd(open);
				}
			}
		});
		mAnimator.start();
	}

	private void onSlideEnd(boolean open) {
		if (open) {
			if (mOpenedListener != null) {
				mOpenedListener.onOpened();
			}
		} else {
			// Hidden only when a close completes, the same state the constructor starts in.
			mBehind.setVisibility(View.INVISIBLE);
			if (mClosedListener != null) {
				mClosedListener.onClosed();
			}
		}
	}

	private void setAboveX(float x) {
		mAbove.setTranslationX(x);
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 48 dp in pixels; a density of 3 gives 144 px.
			float margin = MARGIN_DP * getResources().getDisplayMetrics().density;
			mDownX = x;
			mDownTranslation = mAbove.getTranslationX();
			// Closed: only a touch in the left margin (or anywhere in full-screen mode) may drag
			// the content; open: any touch on the visible content is taken from it.
			mCanDrag = mTouchMode != TOUCHMODE_NONE && (mMenuShowing ? x >= mDownTranslation
					: (mTouchMode == TOUCHMODE_FULLSCREEN || x <= margin));
			mDragging = false;
			// When open, the DOWN is taken at once, so the content never sees the tap that closes
			// the menu.
			return mMenuShowing && mCanDrag;
		case MotionEvent.ACTION_MOVE:
			// A tap in the margin still reaches the content (the title bar's menu button lies there).
			if (mCanDrag && Math.abs(x - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			return mDragging;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a drag allowed at DOWN, touches go on to the views beneath.
		if (!mCanDrag) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				mBehind.setVisibility(View.VISIBLE);
				float x = mDownTranslation + ev.getX() - mDownX;
				// Clamped between closed at 0 and fully open, so the content never moves left or
				// past the menu.
				setAboveX(Math.max(0, Math.min(getMenuWidth(), x)));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A tap on the open content closes the menu; a drag settles to the nearer side.
			if (!mDragging) {
				if (mMenuShowing) {
					showContent();
				}
			} else if (mAbove.getTranslationX() > getMenuWidth() / 2) {
				showMenu();
			} else {
				showContent();
			}
			// Reset so the next gesture is judged from its own DOWN.
			mCanDrag = false;
			mDragging = false;
			break;
		}
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		float x = mAbove.getTranslationX();
		// Only while the content is moved right; the shadow fills the strip of mShadowWidth left
		// of its edge, over the menu.
		if (child == mAbove && mShadow != null && x > 0) {
			mShadow.setBounds((int) x - mShadowWidth, 0, (int) x, getHeight());
			mShadow.draw(canvas);
		}
		boolean result = super.drawChild(canvas, child, drawingTime);
		int menuWidth = getMenuWidth();
		if (child == mBehind && mFadeDegree > 0 && menuWidth > 0) {
			// The more the menu is covered, the darker it is drawn.
			int alpha = (int) (mFadeDegree * 255 * (1 - Math.min(1f, x / menuWidth)));
			canvas.save();
			// Only the strip the content has uncovered is darkened; the rest is hidden under the
			// content.
			canvas.clipRect(0, 0, (int) x, getHeight());
			canvas.drawColor(Color.argb(alpha, 0, 0, 0));
			canvas.restore();
		}
		return result;
	}
}
