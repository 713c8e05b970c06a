/*
 * FrameLayout that sends a message with what 0 to an optional Handler each time a back, home or
 * menu key event passes through dispatchKeyEvent. It never consumes or changes those events, so
 * normal dispatch and its return value stay the same.
 */
package com.obrilor.kuaikan.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class WindowFrameLayout extends FrameLayout {

    public WindowFrameLayout(Context context) {
        super(context);
    }

    public WindowFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WindowFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null until setViewHandler is called; while it is null, key events send nothing.
     */
    private Handler mViewHandler;

    public void setViewHandler(Handler handler) {
        this.mViewHandler = handler;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // dispatchKeyEvent is called for both key down and key up, so one press of back sends two
        // messages.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            sendViewMessage();
            return super.dispatchKeyEvent(event);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            sendViewMessage();
            return super.dispatchKeyEvent(event);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            sendViewMessage();
            return super.dispatchKeyEvent(event);
        }

        return super.dispatchKeyEvent(event);
    }

    private void sendViewMessage() {
        if (null != mViewHandler) {
            // obtainMessage reuses a pooled Message already targeted at this handler; receivers
            // can tell these events apart only by what equals 0.
            Message msg = mViewHandler.obtainMessage(0);
            mViewHandler.sendMessage(msg);
        }
    }
}
