/*
 * UMediaPlayer is a MediaPlayer subclass whose playback, preparation and query calls go to native
 * methods, while listener registration, keep-screen-on and wake-lock handling stay in Java. The
 * static initializer loads the native library and calls native_init once. Each constructor picks a
 * Looper, registers codecs and hands native_setup a weak reference to itself. Native events come
 * back through postEventFromNative, which maps the 1000-range native codes onto the MsgID values
 * EventHandler understands and posts them to that Looper, so listener callbacks run on the
 * Looper's thread. start, pause, stop, reset and release keep the wake lock and the surface's
 * keep-screen-on flag in step with playback.
 */
package com.obrilor.player.natives;

import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.logger.FSLogcat;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class UMediaPlayer extends MediaPlayer {
    
    /**
     * Event codes for both sides: 1 to 5, 100, 701 and 702 are the what values EventHandler
     * switches on, while the 1000-range codes arrive from native code and are rewritten by
     * postEventFromNative before dispatch.
     */
    public class MsgID {
        public static final int MEDIA_NOP = 0;
        public static final int MEDIA_PREPARED = 1;
        public static final int MEDIA_PLAYBACK_COMPLETE = 2;
        public static final int MEDIA_BUFFERING_UPDATE = 3;
        public static final int MEDIA_SEEK_COMPLETE = 4;
        public static final int MEDIA_SET_VIDEO_SIZE = 5;
        public static final int MEDIA_ERROR = 100;
        public static final int MEDIA_INFO = 200;
        
        /**
         * Codes 701 and 702 pass through unchanged to OnInfoListener, 900 and 901 are only logged,
         * and the remaining codes in this group have no case in either switch.
         */
        public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
        public static final int MEDIA_INFO_BUFFERING_START = 701;
        public static final int MEDIA_INFO_BUFFERING_END = 702;
        public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;
        public static final int MEDIA_INFO_NOT_SEEKABLE = 801;
        public static final int MEDIA_INFO_FRAMERATE_VIDEO = 900;
        public static final int MEDIA_INFO_FRAMERATE_AUDIO = 901;
        public static final int MEIDA_INFO_METADATA_UPDATE = 802;
        public static final int MEIDA_INFO_UNKNOWN = 1;
        /**
         * Of the native codes, 1000, 1001, 1030 and 1031 become prepared, completion, video-size
         * and buffering-update events, while 1002, 1006 to 1010 and 1101 become MEDIA_ERROR with
         * the native code moved into arg1.
         */
        public static final int MEDIA_INFO_END_LOADING = 1004; //end loading event
        public static final int MEDIA_INFO_PLAYERROR = 1002;
        public static final int MEDIA_INFO_COMPLETED = 1001;
        public static final int MEDIA_INFO_PREPARED = 1000;
        public static final int MEDIA_INFO_DATA_SOURCE_ERROR = 1006;
        public static final int MEDIA_INFO_PREPARE_ERROR = 1007;
        public static final int MEDIA_INFO_NETWORK_ERROR = 1008;
        public static final int MEDIA_INFO_SEEK_ERROR = 1009;
        public static final int MEDIA_INFO_PREPARE_TIMEOUT_ERROR = 1010;
        public static final int MEDIA_INFO_SET_VIDEO_SIZE = 1030;
        public static final int MEDIA_INFO_BUFFERING_UPDATE = 1031;
        public static final int MEDIA_INFO_START_LOADING = 1003; //start loading stream data
        public static final int MEDIA_INFO_NETWORK_DISCONNECTED = 1101;//网络连接或读数据出错
        public static final int MEDIA_INFO_NETWORK_DISCONNECTED_CHECK = 1102;//检查网络
    }
    
    private final static String TAG = "UMediaPlayer";
    /**
     * Receives the same SurfaceHolder that setDisplay passes on to the native side.
     */
    private final EGLUtil mEGL = new EGLUtil();
    /**
     * EventHandler drops every event while this is 0.
     */
    private int mNativeContext = 0;
    private Surface mSurface = null;
    private SurfaceHolder mSurfaceHolder = null;
    /**
     * Bound to the Looper chosen in the constructor; while it is null, postEventFromNative
     * discards every native event.
     */
    private EventHandler mEventHandler = null;
    
    /**
     * Listener fields are read on the handler thread and all cleared by release, so events still
     * queued after release reach no listener.
     */
    private OnPreparedListener mPreparedListener;
    private OnCompletionListener mCompletionListener;
    private OnBufferingUpdateListener mBufferingUpdateListener;
    private OnSeekCompleteListener mSeekCompleteListener;
    private OnVideoSizeChangedListener mVideoSizeChangedListener;
    private OnErrorListener mErrorListener;
    private OnInfoListener mInfoListener;
    
    /**
     * Keep-screen-on is set on the holder only while both flags are true: mScreenOnWhilePlaying is
     * the caller's preference and mStayAwake follows start versus stop, pause, reset, release and
     * errors.
     */
    private boolean mScreenOnWhilePlaying;
    private boolean mStayAwake;
    /**
     * Optional; stayAwake skips it while null but still updates mStayAwake.
     */
    private PowerManager.WakeLock mWakeLock = null;
    
    static {
        // Runs once at class load: the library must be loaded before native_init can be bound, and
        // an exception from fetching the dump directory or from native_init is only logged, so
        // class loading still completes.
        String path=null;
        
        FSLogcat.i(TAG, "native_init 1");
        FSLibraryLoader.loadLibrary();
        FSLogcat.i(TAG, "native_init 2");
        
        try{
            path = FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.DUMP_FFMPEG);
            native_init(path);
        }catch (Exception e) {
            FSLogcat.i(TAG, "native_init error:"+e.toString());
        }
        
    }
    
    public class TimeoutType {
        public static final int UPLAYER_PREPARE_TIMEOUT_TYPE = 0;
        public static final int UPLAYER_NETWORK_DISCONNECTED_TIMEOUT_TYPE = 1;
    }
    
    /**
     * Parses the string form of the API level; if it is not a plain integer the exception is
     * swallowed and 0 is returned.
     */
    public static int getSDKVersionNumber() {
        int sdkVersion = 0;
        try {
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        return sdkVersion;
    }
    
    /**
     * Events are delivered on the constructing thread's Looper when it has one, otherwise on the
     * main Looper.
     */
    public UMediaPlayer() {
        Log.w(TAG, "UMediaPlayer enter");
        // get the looper
        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        
        if (looper != null) {
            mEventHandler = new EventHandler(this, looper);
        } else
            mEventHandler = null;

        // A codec registration failure is logged and construction continues to native_setup, whose
        // weak reference postEventFromNative later resolves; once this object is collected the
        // reference yields null and native events for it are dropped.
        try{
            registerAVcodec();
        }
        catch (Exception e) {
            Log.w(TAG, "Error: failed to register codecs!");
        }
        /* Native setup requires a weak reference to our object. */
        native_setup(new WeakReference<UMediaPlayer>(this));
    }
    
    public void setOnPreparedListener(OnPreparedListener listener) {
        mPreparedListener = listener;
    }
    
    public void setOnCompletionListener(OnCompletionListener listener) {
        mCompletionListener = listener;
    }
    
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mBufferingUpdateListener = listener;
    }
    
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mSeekCompleteListener = listener;
    }
    
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mVideoSizeChangedListener = listener;
    }
    
    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }
    
    public void setOnInfoListener(OnInfoListener listener) {

        mInfoListener = listener;
    }
    
    /**
     * Forces an RGB_565 pixel format on the holder before passing its Surface to the native side,
     * while a null holder passes null. Exceptions from the holder or the native call are logged,
     * and the keep-screen-on flag is recomputed either way.
     */
    public void setDisplay(SurfaceHolder sh) {
        mSurfaceHolder = sh;
        mEGL.setSurfaceHolder(mSurfaceHolder);
        try {
            if ( null != mSurfaceHolder ) {
                mSurfaceHolder.setFormat(PixelFormat.RGB_565);
                mSurface = mSurfaceHolder.getSurface();
                
            }else {
                mSurface = null;
            }
            
            _setVideoSurface(mSurface);
        } catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        updateSurfaceScreenOn();
    }
    
    /**
     * Without a holder nothing happens; with one, for example screen-on requested while paused
     * gives false, since mStayAwake is false.
     */
    private void updateSurfaceScreenOn() {
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mStayAwake);
        }
    }
    
    
    @Override
    public void start() throws IllegalStateException {
        // The wake state is switched before the native call, so if _start throws, the wake lock
        // and screen flag stay on.
        stayAwake(true);
        _start();
    }
    
    @Override
    public void stop() throws IllegalStateException {
        stayAwake(false);
        _stop();
    }
    
    @Override
    public void pause() throws IllegalStateException {
        stayAwake(false);
        _pause();
    }
    
    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        // Only a change triggers a holder update; setting the same value twice does nothing.
        if (mScreenOnWhilePlaying != screenOn) {
            mScreenOnWhilePlaying = screenOn;
            updateSurfaceScreenOn();
        }
    }
    
    /**
     * Listeners are cleared before _release, so any message already queued on the handler finds
     * null listeners and calls nothing.
     */
    public void release() {
        stayAwake(false);
        updateSurfaceScreenOn();
        mPreparedListener = null;
        mBufferingUpdateListener = null;
        mCompletionListener = null;
        mSeekCompleteListener = null;
        mErrorListener = null;
        mVideoSizeChangedListener = null;
        mInfoListener = null;
        _release();
    }

    /**
     * Pending handler messages are removed after the native reset, so events queued for the
     * previous data source are not delivered.
     */
    public void reset() {
        stayAwake(false);
        _reset();
        mEventHandler.removeCallbacksAndMessages(null);
    }
    

    /**
     * Hands off to native_finalize when the collector finalizes this object.
     */
    protected void finalize() {
        native_finalize();
    }

    /**
     * Acquires only when not held and releases only when held, so repeated start or pause calls
     * keep the lock balanced; lock errors are logged and mStayAwake and the screen flag are
     * updated regardless.
     */
    private void stayAwake(boolean awake) {
        if (mWakeLock != null) {
            try {
            if (awake && !mWakeLock.isHeld()) {
                    mWakeLock.acquire();
            } else if (!awake && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            } catch(Exception e) {
                FSLogcat.i(TAG,""+e.toString());
            }
        }
        mStayAwake = awake;
        updateSurfaceScreenOn();
    }

    /**
     * The underlying C++ function
     */
    public static native void registerAVcodec() throws RuntimeException;

    /**
     * Implemented in the loaded native library; those matching MediaPlayer signatures replace the
     * platform implementations.
     */
    public native void setDataSource(String path) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException;
    public native void prepare() throws IOException, IllegalStateException;
    public native void prepareAsync() throws IllegalStateException;
    /**
     * The underscored natives are reached only through Java wrappers that also manage wake and
     * screen state.
     */
    private native void _start() throws IllegalStateException;
    private native void _stop() throws IllegalStateException;
    private native void _pause() throws IllegalStateException;
    public native void setTimeout(int timeoutType, int timeout);
    public native void changeVideoSize(int width, int height)
            throws IllegalStateException;
    public native void setAudioStreamType(int streamtype);
    public native int getVideoWidth();
    public native int getVideoHeight();
    public native boolean isPlaying();
    public native boolean isSeeking();
    public native void seekTo(int msec) throws IllegalStateException;
    public native int getCurrentPosition();
    public native int getDuration();
    
    private native void _reset();
    private native void _release();
    private native void _setVideoSurface(Surface surface);
    private native final void native_finalize();
    private native final void native_setup(Object weakThis);
    private static native final void native_init(String strPath) throws RuntimeException;
    
    /**
     * Holds a strong reference to the player and runs on the Looper given at construction;
     * listener fields are read from the enclosing player.
     */
    private class EventHandler extends Handler {
        UMediaPlayer mp = null;
        
        public EventHandler(UMediaPlayer mp, Looper looper) {
            super(looper);
            this.mp = mp;
        }

        /**
         * Every message is dropped while mNativeContext is 0; otherwise the what value selects one
         * listener, and codes without a case, such as the frame-rate and 1102 messages, are
         * ignored.
         */
        public void handleMessage(Message msg) {
            if (mp == null || mp.mNativeContext == 0) {
                Log.w(TAG, "mediaplayer went away with unhandled events");
                return;
            }
            
            switch(msg.what) {
                case MsgID.MEDIA_PREPARED:
                    Log.d(TAG, "MEDIA_PREPARED is received");
                    if (mPreparedListener != null)
                        mPreparedListener.onPrepared(mp);
                    return;
                    
                case MsgID.MEDIA_PLAYBACK_COMPLETE:
                    Log.d(TAG, "MEDIA_PLAYBACK_COMPLETE is received");
                    if (mCompletionListener != null)
                        mCompletionListener.onCompletion(mp);
                    return;
                    
                case MsgID.MEDIA_BUFFERING_UPDATE:
                    Log.d(TAG, "MEDIA_BUFFERING_UPDATE is received");
                    if (mBufferingUpdateListener != null)
                        mBufferingUpdateListener.onBufferingUpdate(mp, msg.arg1);
                    return;
            
                case MsgID.MEDIA_SEEK_COMPLETE:
                    Log.d(TAG, "MEDIA_SEEK_COMPLETE is received");
                    if (mSeekCompleteListener != null)
                        mSeekCompleteListener.onSeekComplete(mp);
                    return;
                    
                case MsgID.MEDIA_SET_VIDEO_SIZE:
                    Log.d(TAG, "MEDIA_SET_VIDEO_SIZE is received");
                    // arg1 and arg2 go to the listener's width and height parameters.
                    if (mVideoSizeChangedListener != null)
                        mVideoSizeChangedListener.onVideoSizeChanged(mp, msg.arg1, msg.arg2);
                    return;

                case MsgID.MEDIA_ERROR:
                    Log.d(TAG, "Error: (arg1 = " + msg.arg1 + ", arg2 = " + msg.arg2 + ")");
                    // For example, a native 1008 arrives here as what 100 with arg1 1008, so
                    // onError gets (mp, 1008, native arg2); if it returns false or no error
                    // listener is set, completion fires, and in every case the wake lock is
                    // released.
                    boolean error_was_handled = false;
                    if (mErrorListener != null)
                        error_was_handled = mErrorListener.onError(mp, msg.arg1, msg.arg2);
                    if (mCompletionListener != null && !error_was_handled)
                        mCompletionListener.onCompletion(mp);
                    stayAwake(false);
                    return;
                    
                // OnInfoListener receives msg.arg1 and msg.arg2 here, not the 701 or 702 code
                // itself.
                case MsgID.MEDIA_INFO_BUFFERING_START:
                    Log.d(TAG, "MEDIA_INFO_BUFFERING_START is received");
                    if (mInfoListener != null)
                        mInfoListener.onInfo(mp, msg.arg1, msg.arg2);
                    return;
                    
                case MsgID.MEDIA_INFO_BUFFERING_END:
                    Log.d(TAG, "MEDIA_INFO_BUFFERING_END is received");
                    if (mInfoListener != null)
                        mInfoListener.onInfo(mp, msg.arg1, msg.arg2);
                    return;
                    
                default:
                    break;
            }
        }
    }

    
    /**
     * Receives the weak reference given to native_setup and returns silently if the player was
     * collected or has no handler. obtainMessage fills what, arg1, arg2 and obj from the native
     * values, the switch rewrites them, and sendMessage moves delivery onto the handler's Looper
     * thread.
     */
    private static void postEventFromNative(Object mediaplayer_ref,
            int what, int arg1, int arg2, Object obj) {
        UMediaPlayer mp = (UMediaPlayer) ((WeakReference)mediaplayer_ref).get();
        if (mp == null || mp.mEventHandler == null) {
            return;
        }
        
        Message msg = mp.mEventHandler.obtainMessage(what, arg1, arg2, obj);

        // translate native info codes into the messages the handler dispatches
        switch (msg.what) {
        // 701 and 702 are reassigned their own values, so they pass through as received.
        case MsgID.MEDIA_INFO_BUFFERING_START:
            msg.what = MsgID.MEDIA_INFO_BUFFERING_START;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            break;
            
        case MsgID.MEDIA_INFO_BUFFERING_END:
            msg.what = MsgID.MEDIA_INFO_BUFFERING_END;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            break;
            
        // Frame-rate reports are only logged; their what stays 900 or 901, which the handler
        // ignores.
        case MsgID.MEDIA_INFO_FRAMERATE_VIDEO:
            Log.d(TAG, "Video frame rate: " + arg1);
            break;
            
        case MsgID.MEDIA_INFO_FRAMERATE_AUDIO:
            Log.d(TAG, "Audio frame rate: " + arg1);
            break;
            
        // Success codes are renamed only and keep the native arg1 and arg2: 1000 becomes
        // MEDIA_PREPARED and 1001 becomes MEDIA_PLAYBACK_COMPLETE.
        case MsgID.MEDIA_INFO_PREPARED:
            Log.d(TAG, "MEDIA_INFO_PREPARED is received");
            msg.what = MsgID.MEDIA_PREPARED;
            break;
            
        case MsgID.MEDIA_INFO_COMPLETED:
            Log.d(TAG, "MEDIA_INFO_COMPLETED is received");
            msg.what = MsgID.MEDIA_PLAYBACK_COMPLETE;
            break;
            
        // Each error code becomes MEDIA_ERROR with the native code in arg1 and the native arg2
        // kept, so onError sees the specific cause as its what argument.
        case MsgID.MEDIA_INFO_PLAYERROR:
            Log.e(TAG, "MEDIA_INFO_PLAYERROR is received");
            msg.what = MsgID.MEDIA_ERROR;
            msg.arg1 = MsgID.MEDIA_INFO_PLAYERROR;
            break;
            
        case MsgID.MEDIA_INFO_DATA_SOURCE_ERROR:
            Log.e(TAG, "MEDIA_INFO_DATA_SOURCE_ERROR is received");
            msg.what = MsgID.MEDIA_ERROR;
            msg.arg1 = MsgID.MEDIA_INFO_DATA_SOURCE_ERROR;
            break;
            
        case MsgID.MEDIA_INFO_PREPARE_ERROR:
            Log.e(TAG, "MEDIA_INFO_PREPARE_ERROR is received");
            msg.what = MsgID.MEDIA_ERROR;
            msg.arg1 = MsgID.MEDIA_INFO_PREPARE_ERROR;
            break;
            
        case MsgID.MEDIA_INFO_NETWORK_ERROR:
            Log.e(TAG, "MEDIA_INFO_NETWORK_ERROR is received");
            msg.what = MsgID.MEDIA_ERROR;
            msg.arg1 = MsgID.MEDIA_INFO_NETWORK_ERROR;
            break;
            
        case MsgID.MEDIA_INFO_SEEK_ERROR:
            Log.e(TAG, "MEDIA_INFO_SEEK_ERROR is received");
            msg.what = MsgID.MEDIA_ERROR;
            msg.arg1 = MsgID.MEDIA_INFO_SEEK_ERROR;
            break;

        case MsgID.MEDIA_INFO_PREPARE_TIMEOUT_ERROR:
            Log.e(TAG, "MEDIA_INFO_PREPARE_TIMEOUT_ERROR is received");
            msg.what = MsgID.MEDIA_ERROR;
            msg.arg1 = MsgID.MEDIA_INFO_PREPARE_TIMEOUT_ERROR;
            break;
            
        // Size and buffering updates keep the native arguments and only change what.
        case MsgID.MEDIA_INFO_SET_VIDEO_SIZE:
            Log.d(TAG, "MEDIA_INFO_SET_VIDEO_SIZE is received");
            msg.what = MsgID.MEDIA_SET_VIDEO_SIZE;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            break;
            
        case MsgID.MEDIA_INFO_BUFFERING_UPDATE:
            Log.d(TAG, "MEDIA_INFO_BUFFERING_UPDATE is received");
            msg.what = MsgID.MEDIA_BUFFERING_UPDATE;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            break;
            
        case MsgID.MEDIA_INFO_NETWORK_DISCONNECTED:
            // The log shows the native arg1 because it is read before being replaced by 1101.
            Log.e(TAG, "MEDIA_INFO_NETWORK_DISSCONNECTED is received,error code:" + msg.arg1);
            msg.what = MsgID.MEDIA_ERROR;
            msg.arg1 = MsgID.MEDIA_INFO_NETWORK_DISCONNECTED;
            break;
            
        // Unlike 1101, this keeps what 1102 and only arg1 changes, so the handler's default case
        // drops it.
        case MsgID.MEDIA_INFO_NETWORK_DISCONNECTED_CHECK:
            Log.e(TAG, "MEDIA_INFO_NETWORK_DISSCONNECTED_CHECK is received,error code:" + msg.arg1);
            msg.arg1 = MsgID.MEDIA_INFO_NETWORK_DISCONNECTED_CHECK;
            break;
            
        default:
            break;
        }

        // Sent even for codes no case matched; EventHandler decides whether any listener hears it.
        mp.mEventHandler.sendMessage(msg);
    }
}
