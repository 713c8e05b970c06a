/*
 * A grid of channel items whose draggable entries can be reordered by long press and drag. Each
 * press registers a long-click listener; when it fires on a draggable item, the pressed cell is
 * snapshotted into a bitmap and floated in a WindowManager overlay. onTouchEvent then moves that
 * overlay with the finger and calls onMove, which slides the cells between the dragged slot and
 * the hovered slot by one slot each with translate animations. When the hovered cell's animation
 * ends, the adapter exchanges the two items and the start, drag and drop positions all move to the
 * new slot. On release the overlay is removed and the adapter is told to show the drop item again.
 */
package com.obrilor.kuaikan.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrilor.fwidget.util.FSScreen;
import com.obrilor.kuaikan.adapter.ChannelDragAdapter;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.video.db.FSDbChannelEntity;
import com.obrilor.video.logger.FSLogcat;

public class FSChannelDragGrid extends GridView {

	private boolean mIsCanLongClick;
	private View mDragImageView = null;
	/**
	 * Adapter position of the item being dragged; set on long press and moved to the drop position
	 * after each completed exchange.
	 */
	public int mDragPosition;
	private int mStartPosition;
	private int mItemWidth;
	private int mItemHeight;
	private WindowManager mWindowManager = null;
	private WindowManager.LayoutParams mWindowParams = null;
	private int mNColumns = 4;
	private Vibrator mVibrator;
	/**
	 * Offset of the touch point inside the pressed cell, subtracted from raw screen coordinates so
	 * the overlay keeps the same grip point under the finger.
	 */
	private int mWinViewY;
	private int mWinViewX;
	int mDragOffSetY;
	int mDragOffSetX;
	private int mDropPosition;
	private boolean mIsMoving = false;
	/**
	 * The overlay is sized to this multiple of the snapshot, e.g. a 200 by 100 pixel cell floats
	 * at 240 by 120.
	 */
	private double mDragScale = 1.2;

	/**
	 * Gaps between cells, used to work out how far a cell slides; init converts the horizontal one
	 * from dp to pixels.
	 */
	private int mHorizontalSpacing = 15;
	private int mVerticalSpacing = 15;

	/**
	 * 记住当前的实际需要空出来的目标位置
	 */
	private int mHoldPosition;
	/**
	 * 记住上一次动画 ID
	 */
	private String mLastAnimationID;

	private OnItemLongClick mOnItemLongClick;

	public FSChannelDragGrid(Context context) {
		super(context);
		init(context);
	}

	public FSChannelDragGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public FSChannelDragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Caches the vibrator used for the pick-up buzz and converts the horizontal spacing to pixels;
	 * each constructor calls it once.
	 */
	public void init(Context context) {
		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		mHorizontalSpacing = FSScreen.dip2px(context, mHorizontalSpacing);
	}

	public int mDownX;
	public int mDownY;
	public int mWindowX;
	public int mWindowY;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Each press records its coordinates and re-registers the long-click listener with this
		// event, so the listener reads the press that started it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = (int) ev.getX();
			mDownY = (int) ev.getY();
			mWindowX = (int) ev.getX();
			mWindowY = (int) ev.getY();
			setOnItemClickListener(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	private int mNoDragPosition = 1;

	public boolean isCanLongClick() {
		return mIsCanLongClick;
	}

	public void setCanLongClick(boolean isCanLongclick) {
		mIsCanLongClick = isCanLongclick;
	}

	/**
	 * 手机的屏幕得到的触摸事件
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		// Drag handling runs only while an overlay exists, that is after a long press picked up a
		// draggable item; otherwise the grid handles touches as usual.
		if (mDragImageView != null && mDragPosition != AdapterView.INVALID_POSITION) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = (int) ev.getX();// 在当前控件上X的坐标
				mWindowX = (int) ev.getX();
				mDownY = (int) ev.getY();// 在当前控件上Y的坐标
				mWindowY = (int) ev.getY();

				break;

			case MotionEvent.ACTION_MOVE:
				onDrag(x, y, (int) ev.getRawX(), (int) ev.getRawY());
				// While slide animations run, mIsMoving blocks new onMove calls until the
				// animation of the hovered cell has finished.
				if (!mIsMoving) {
					onMove(x, y);
				}
				int tempPosition = pointToPosition(x, y);
				if (tempPosition != AdapterView.INVALID_POSITION) {
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The overlay is removed before onDrop shows the drop item again, and parents may
				// intercept again because the long press had disallowed it.
				stopDrag();
				onDrop(x, y);
				requestDisallowInterceptTouchEvent(false);
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	public int getNoDragPosition() {
		return mNoDragPosition;
	}

	public void setNoDragPosition(int nodragPositon) {
		mNoDragPosition = nodragPositon;
	}

	public OnItemLongClick getOnItemLongClick() {
		return mOnItemLongClick;
	}

	public void setOnItemLongClick(OnItemLongClick onItemLongClick) {
		mOnItemLongClick = onItemLongClick;
	}

	public interface OnItemLongClick {
		public void onItemLongClick(boolean isLongClick);
	}

	/**
	 * 拖动
	 * 
	 * @param x
	 * @param y
	 */
	private void onDrag(int x, int y, int rawx, int rawy) {
		// Places the overlay at the raw screen point minus the grip offset, e.g. raw (500, 900)
		// with grip (40, 30) puts its top-left corner at (460, 870).
		if (mDragImageView != null) {
			mWindowParams.alpha = 0.8f;
			mWindowParams.x = rawx - mWinViewX;
			mWindowParams.y = rawy - mWinViewY;
			mWindowManager.updateViewLayout(mDragImageView, mWindowParams); // 更新ImageView的位置

		}
	}

	/**
	 * 停止拖动
	 * 
	 * @param x
	 * @param y
	 */
	private void onDrop(int x, int y) {
		// The hit position is stored even when it is INVALID_POSITION; the adapter is then
		// refreshed with the drop item shown, reversing hideDropItem.
		int tempPostion = pointToPosition(x, y);
		mDropPosition = tempPostion;
		ChannelDragAdapter mDragAdapter = (ChannelDragAdapter) getAdapter();
		mDragAdapter.setShowDropItem(true);
		mDragAdapter.notifyDataSetChanged();
	}

	/**
	 * 长按点击事件处理
	 * 
	 * @param ev
	 */
	public void setOnItemClickListener(final MotionEvent ev) {
		// Returning true consumes the long press so no click follows; returning false for a
		// non-draggable item lets it pass on.
		setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The callback is told about the long press only while long-click mode is still
				// off.
				if (!isCanLongClick() && mOnItemLongClick != null) {
					mOnItemLongClick.onItemLongClick(true);
				}
				int x = (int) ev.getX();
				int y = (int) ev.getY();
				mStartPosition = position;
				mDragPosition = position;

				// Only items whose entity reports is_drag() true can be picked up.
				boolean itemdrag = ((FSDbChannelEntity) getAdapter().getItem(mStartPosition)).is_drag();
				if (itemdrag) {
					// getChildAt takes an index among the visible children, so the first visible
					// position is subtracted.
					ViewGroup dragViewGroup = (ViewGroup) getChildAt(mDragPosition - getFirstVisiblePosition());
					RelativeLayout dragView = (RelativeLayout) view.findViewById(R.id.channel_base);
					dragView.setSelected(true);
					dragView.setEnabled(false);
					mItemHeight = dragViewGroup.getHeight();
					mItemWidth = dragViewGroup.getWidth();
					if (mDragPosition != AdapterView.INVALID_POSITION) {

						mWinViewX = mWindowX - dragViewGroup.getLeft();
						mWinViewY = mWindowY - dragViewGroup.getTop();
						mDragOffSetX = (int) (ev.getRawX() - x);
						mDragOffSetY = (int) (ev.getRawY() - y);
						// The drawing cache is rebuilt so the snapshot shows the cell's current
						// look, including the selected state set above, before the cell is hidden.
						dragViewGroup.destroyDrawingCache();
						dragViewGroup.setDrawingCacheEnabled(true);
						Bitmap dragBitmap = Bitmap.createBitmap(dragViewGroup.getDrawingCache());
						mVibrator.vibrate(50);

						// The overlay is added before the real cell is made invisible, so the item
						// stays on screen throughout; the adapter hides the drop item until
						// onDrop.
						startDrag(dragBitmap, (int) ev.getRawX(), (int) ev.getRawY());
						hideDropItem();
						dragViewGroup.setVisibility(View.INVISIBLE);
						mIsMoving = false;
						// Keeps parents such as a scrolling container from taking the move events
						// that follow.
						requestDisallowInterceptTouchEvent(true);
					} else {
						itemdrag = false;
					}
				}
				return itemdrag;
			}

		});

	}

	/**
	 * * 创建拖动的镜像
	 * 
	 * @param bm
	 * @param x
	 * @param y
	 */
	public void startDrag(Bitmap bm, int x, int y) {
		// Any earlier overlay is removed first, so only one floating view exists at a time.
		stopDrag();

		mWindowParams = new WindowManager.LayoutParams();
		mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;

		mWindowParams.x = x - mWinViewX;// 起始坐标
		mWindowParams.y = y - mWinViewY;
		mWindowParams.width = (int) (mDragScale * bm.getWidth());
		mWindowParams.height = (int) (mDragScale * bm.getHeight());

		// The overlay neither takes focus nor touches, so events keep reaching the grid beneath
		// it, and it may be placed anywhere on the screen.
		mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		mWindowParams.format = PixelFormat.TRANSLUCENT;
		mWindowParams.windowAnimations = 0; // 不使用窗口动画

		ImageView iv = new ImageView(getContext());
		iv.setImageBitmap(bm);
		mWindowManager = (WindowManager) getContext().getSystemService("window");
		mWindowManager.addView(iv, mWindowParams);
		mDragImageView = iv;
	}

	/**
	 * 停止拖动，删除镜像
	 */
	private void stopDrag() {
		if (mDragImageView != null) {
			mWindowManager.removeView(mDragImageView);
			mDragImageView = null;
		}
	}

	/**
	 * 让GridView撑开
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// A very large AT_MOST height lets the grid measure every row and show them all inside a
		// scrolling parent; the value is shifted right by two because the top two bits of a
		// measure spec hold the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	/**
	 * 隐藏偏移
	 */
	private void hideDropItem() {
		((ChannelDragAdapter) getAdapter()).setShowDropItem(false);
	}

	private long mMoveAnimDuration = 300;

	/**
	 * Distances are fractions of the view's own size; setFillAfter keeps the cell in its slid
	 * place after the animation until the adapter rebinds it.
	 */
	public Animation getMoveAnimation(float toXValue, float toYValue) {
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, toXValue,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, toYValue);
		translateAnimation.setFillAfter(true);
		translateAnimation.setDuration(mMoveAnimDuration);
		return translateAnimation;
	}

	/**
	 * 就是向前向后空出
	 * 
	 * @param x
	 * @param y
	 */
	public void onMove(int x, int y) {
		// Only a draggable cell under the finger, other than the dragged one, becomes a drop
		// target.
		int dPosition = pointToPosition(x, y);
		if (dPosition != AdapterView.INVALID_POSITION)

		{
			// 固定住不可以改动的position
			boolean itemdrag = ((FSDbChannelEntity) getAdapter().getItem(dPosition)).is_drag();
			if (!itemdrag) {
				return;
			}
		}
		if (dPosition == AdapterView.INVALID_POSITION) {
			return;
		}
		/*
		 * 不允许经过本身位置
		 */
		if (dPosition == mDragPosition) {
			return;
		}
		mDropPosition = dPosition;
		if (mDragPosition != mStartPosition) {
			mDragPosition = mStartPosition;
		}
		/*
		 * 需要空出位置的步数
		 */
		int movecount = (mDragPosition == mStartPosition && mDragPosition == mDropPosition) ? 0 : mDropPosition - mDragPosition;
		if (movecount == 0) {
			return;
		}
		int movecount_abs = Math.abs(movecount);
		/**
		 * 对空出的个子进行调整
		 */
		if (dPosition == mDragPosition) {
			return;
		}
		/**
		 * 相应的位置的Item设为不可见 此时的View只是一个空壳子
		 */
		((ViewGroup) getChildAt(mDragPosition)).setVisibility(View.INVISIBLE);
		// Slide distance in units of the cell's own size, one cell plus the gap, e.g. 15 pixels of
		// spacing over a 150 pixel cell gives 1.1.
		float x_vlaue = (float) mHorizontalSpacing / (float) mItemWidth + 1;
		float y_vlaue = (float) mVerticalSpacing / (float) mItemHeight + 1;
		FSLogcat.d("x_vlaue", "x_vlaue = " + x_vlaue);
		for (int i = 0; i < movecount_abs; i++) {
			float to_x = 0;
			float to_y = 0;
			if (movecount > 0) {
				// A cell in the dragged item's row moves one slot left; a cell opening a later row
				// wraps to the end of the row above, e.g. with 4 columns cell 4 moves right by 3
				// steps and up one row.
				mHoldPosition = mDragPosition + i + 1;
				// 不需要换行
				if ((mDragPosition / mNColumns) == (mHoldPosition / mNColumns)) {
					to_x = -x_vlaue;
					to_y = 0;
				} else {
					if ((mHoldPosition % mNColumns) == 0) {
						to_x = (mNColumns - 1) * x_vlaue;
						to_y = -y_vlaue;
					} else {

						to_x = -x_vlaue;
						to_y = 0;
					}
				}
			} else {
				// Mirror case: cells slide right, and a cell ending a row wraps to the start of
				// the row below, e.g. with 4 columns cell 3 moves left by 3 steps and down one
				// row.
				mHoldPosition = mDragPosition - i - 1;
				// 不需要换行
				if ((mDragPosition / mNColumns) == (mHoldPosition / mNColumns)) {
					to_x = x_vlaue;
					to_y = 0;
				} else {
					if (((mHoldPosition + 1) % mNColumns) == 0) {
						to_x = -(mNColumns - 1) * x_vlaue;
						to_y = y_vlaue;
					} else {
						to_x = x_vlaue;
						to_y = 0;
					}
				}
			}

			ViewGroup moveViewGroup = (ViewGroup) getChildAt(mHoldPosition);

			Animation moveAnimation = getMoveAnimation(to_x, to_y);
			moveViewGroup.startAnimation(moveAnimation);
			// The target cell's animation is tagged by its toString so that only its end triggers
			// the data exchange.
			if (mHoldPosition == mDropPosition) {
				mLastAnimationID = moveAnimation.toString();
			}
			moveAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					mIsMoving = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Once the target's animation ends, the adapter exchanges the start and drop
					// items and the drag position follows to the drop slot, so the next move
					// counts from there.
					if (animation.toString().equalsIgnoreCase(mLastAnimationID)) {
						ChannelDragAdapter mDragAdapter = (ChannelDragAdapter) getAdapter();
						mDragAdapter.exchange(mStartPosition, mDropPosition);
						mStartPosition = mDropPosition;

						mDragPosition = mDropPosition;

						mIsMoving = false;
					}
				}
			});
		}
	}
}
