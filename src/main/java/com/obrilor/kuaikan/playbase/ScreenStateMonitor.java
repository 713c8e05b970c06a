/*
 * Listens for screen-on, screen-off and user-present broadcasts and passes them to a listener.
 * startMonitor registers the inner receiver on the given context. stopMonitor unregisters it and
 * drops both the receiver and the listener, so a second stopMonitor does nothing. Screen-on and
 * user-present events reach the listener only while the keyguard is not restricting input, and
 * screen-off is passed on unconditionally. ScreenStateUtils holds static checks of screen and lock
 * state.
 */
package com.obrilor.kuaikan.playbase;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.obrilor.video.logger.FSLogcat;

import java.lang.reflect.Method;

public class ScreenStateMonitor
{
    private static String TAG = "LiveScreenMonitor";

    private Context mContext;
    private ScreenStateReceiver mScreenReceiver;
    private ScreenStateListener mScreenStateListener;

    public interface ScreenStateListener
    {
        void onScreenOn();

        void onUserPresent();

        void onScreenOff();
    }

    public ScreenStateMonitor(Context context, ScreenStateListener listener) {
        mContext = context;
        mScreenStateListener = listener;
        mScreenReceiver = new ScreenStateReceiver();
    }

    public void startMonitor() {
        FSLogcat.d(TAG, "entry startMonitor");
        registerReceiver();
    }

    public void stopMonitor() {
        if (mScreenReceiver != null) {
            FSLogcat.d(TAG, "entry stopMonitor,mScreenReceiver != null");
            mContext.unregisterReceiver(mScreenReceiver);
            mScreenReceiver = null;
            mScreenStateListener = null;
        }
    }

    private class ScreenStateReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null listener, as after stopMonitor, makes every broadcast a no-op.
            if (mScreenStateListener != null) {
                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    // A screen that turns on while the lock screen is still showing is not
                    // reported here.
                    if (!ScreenStateUtils.isScreenLocked(context)) {
                        mScreenStateListener.onScreenOn();
                    }
                } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    mScreenStateListener.onScreenOff();
                } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    if (!ScreenStateUtils.isScreenLocked(context)) {
                        mScreenStateListener.onUserPresent();
                    }
                }
            }
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(mScreenReceiver, filter);
    }

    /**
     * Static helpers that need no monitor instance.
     */
    public static class ScreenStateUtils
    {
        /**
         * 通过反射调用PowerManager.isScreenOn判断屏幕状态
         */
        public static boolean isScreenOn(PowerManager pm) {
            // Stays false if the method lookup or the call throws.
            boolean isOn = false;
            try {
                Method mReflectScreenState = PowerManager.class.getMethod("isScreenOn");
                isOn = (Boolean)mReflectScreenState.invoke(pm);
            }
            catch (Exception e) {
                FSLogcat.e(TAG, "error:", e);
            }
            return isOn;
        }

        /**
         * 传入Context，用来获取PowerManager
         */
        public static boolean isScreenOn(Context context) {
            // Stays false if getting the service or the call throws.
            boolean isOn = false;
            try {
                PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                isOn = powerManager.isScreenOn();
            }
            catch (Exception e) {
                FSLogcat.e(TAG, "error:", e);
            }
            return isOn;
        }

        /**
         * True while the keyguard restricts input; the receiver uses it to hold back screen-on and
         * user-present events.
         */
        public static boolean isScreenLocked(Context context) {
            KeyguardManager mKeyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
            return mKeyguardManager.inKeyguardRestrictedInputMode();
        }
    }
}
