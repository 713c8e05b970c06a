package com.obrilor.kuaikan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing on end: the minimum is at the bottom and dragging up raises the progress.
 * It is drawn rotated, so width and height are swapped for the SeekBar beneath.
 */
public class VerticalSeekBar extends SeekBar {

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Width and height are handed over swapped, so the SeekBar lays out its track along the
		// view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measured with swapped specs and swapped back, so the view is tall where the bar is long.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas c) {
		// The rotation turns the track upright; the translate by the height brings the drawing
		// back inside the view.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// The thumb position is laid out for the rotated size, so it is recomputed here.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// The top edge gives the maximum, the bottom edge zero.
			int h = getHeight();
			// Guards the division before layout. Example: max 100, height 200, touch at y 50 gives
			// 100 - 25 = 75; setProgress clamps touches outside the view.
			if (h > 0) {
				setProgress(getMax() - (int) (getMax() * event.getY() / h));
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		// Every event is consumed, so the whole gesture stays with this view.
		return true;
	}
}
