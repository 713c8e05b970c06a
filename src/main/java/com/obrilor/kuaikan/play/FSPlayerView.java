/*
 * Android view that runs video playback by joining an on-screen FSAppPlayer (built on the inflated
 * player layout) to an FSStreamer that resolves play URLs and streams data, reporting back through
 * the StreamCallback methods. Each play entry point (playMedia, playVideo, playDownload,
 * playLocal) resets state in prePlay, records history, and either asks the streamer for a URL or
 * sets a local path. A URL reaches the player only through prepareToPlay, which waits for three
 * things: the network result stored by setVideoResult, the end of the ad phase (set here by the
 * delayed timeout message on the main-looper Timer), and a known mPlayUrl. Network flags are
 * guarded by mVideoLock and ad flags by mAdLock, and mobile-data consent gates any streaming.
 * setActivity must be called before playing, and onDestroy releases observers and the player and
 * nulls mHandler, which several methods check to tell that the view has been released.
 */
package com.obrilor.kuaikan.play;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.play.IPlayCallback.ParentType;
import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.db.FSDbType.MediaType;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.local.FSLocalType;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;
import com.obrilor.video.util.FSDevice;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FSPlayerView extends FrameLayout implements IPlayer, IController,
        OnGlobalLayoutListener, StreamCallback {

    private final String TAG = FSPlayerView.class.getSimpleName();

    /**
     * Kind of the current play: ONLINE streams from the network, DOWNLOAD plays a download record
     * (complete or still in progress), and LOCAL plays a plain file URL with no history or
     * mobile-data checks.
     */
    private enum PlayType {
        ONLINE, DOWNLOAD, LOCAL;
    }

    /**
     * Handler bound to the main looper so that ad timeout, ad hiding and the end-of-play screen
     * change run on the UI thread, whatever thread posted them.
     */
    class Timer extends Handler {

        public final int AD_TIMEOUT_GAP = 5000;

        public final int MSG_AD_TIMEOUT = 1;

        public final int MSG_REQUEST_AD = 2;

        public final int MSG_AD_START = 3;

        public final int MSG_AD_END = 4;

        public final int MSG_REQ_PAUSE_AD = 5;

        public final int MSG_CLOSE_AD = 7;

        public final int MSG_PLAY_COMPLETE = 9;

        public Timer(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // mHandler is nulled in onDestroy, so messages still queued after release are dropped
            // here instead of touching the destroyed player.
            if (null == msg || null == mHandler) {
                return;
            }

            switch (msg.what) {
            case MSG_AD_TIMEOUT: {
                adTimeoutEvent();
                break;
            }
            case MSG_CLOSE_AD:
                mAdLayout.setVisibility(View.GONE);
                break;
            case MSG_PLAY_COMPLETE:
                mPlayCallback.displaySmallScrnMode();
                break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * True when no further network data is needed (a download at 100 percent or a local file),
     * which exempts the play from the mobile-data prompt and from streamer restarts.
     */
    private boolean mIsDldComplete = false;

    /**
     * Written together with mIsNetworkBack only in setVideoResult under mVideoLock; prepareToPlay
     * first waits for mIsNetworkBack and then shows an error if this is false.
     */
    private boolean mReqPlayNtwkSucc = false;

    private boolean mIsNetworkBack = false;

    private FragmentActivity mActivity;

    private Timer mHandler;

    private Lock mVideoLock = new ReentrantLock();

    /**
     * Ad-phase flags guarded by mAdLock; prePlay clears both for each play, adTimeoutEvent sets
     * finished when no ad started, and playLocal sets finished directly so local files skip the
     * wait.
     */
    private boolean mIsAdStarted = false;

    private boolean mIsAdFinished = false;

    private Lock mAdLock = new ReentrantLock();

    /**
     * Collects playback statistics for each play; it is restarted by initReport and closed in
     * onDestroy using the player's last position.
     */
    private PlayReportKeeper mReporter = new PlayReportKeeper();

    private FSAppPlayer mPlayer;

    private int mSmallScreenWidth;

    private int mSmallScreenHeight;

    private WakeLock mWakeLock;

    /**
     * Used as a plain object monitor (synchronized), not through lock(), by setScreenMode,
     * onGlobalLayout and isFullScreen.
     */
    private Lock mScreenLock = new ReentrantLock();

    private boolean mIsFullScreen = false;

    /**
     * Set to true only by agree2useMobileData while on a mobile network and never reset here, so
     * consent lasts for the life of the view.
     */
    private boolean mUseMobileData = false;

    private VideoParam mPlayData;

    /**
     * Kept so that agree2useMobileData can restart the same download play after the user allows
     * mobile data.
     */
    private PlayDownloadData mDownloadData;

    private boolean mIsOnline = false;

    private boolean mIsCollectable = false;

    /**
     * Null until the first play call; each play method assigns it after prePlay.
     */
    private PlayType mPlayType;

    private FSStreamer mSubjectStreamer;

    /**
     * Null or empty means the stream URL is not known yet; it is cleared at the start of each play
     * and on a definition switch so a stale URL is never handed to the player.
     */
    private String mPlayUrl;

    private PlayerReceiver mReceiver;

    private IPlayCallback mPlayCallback;

    private LinearLayout mAdLayout;

    private AudioManager mAudioMnger;

    /**
     * Reacts only to an available non-wifi network; in effect any non-local play whose data is not
     * complete, with no mobile-data consent and a URL already known, has its stream paused and the
     * mobile-data prompt shown.
     */
    private FSNetObserver mNetObserver = new FSNetObserver() {
        @Override
        public void notify(NetAction action) {
            if (null == action) {
                FSLogcat.d(TAG, "notify() param action is null");
                return;
            }

            if (!action.isAvailable()) {
                FSLogcat.d(TAG, "notify() network is not available");
                return;
            }

            if (action.isWifi()) {
                FSLogcat.d(TAG, "notify() network is wifi");
                return;
            }

            // The nested checks reduce to: not LOCAL and download not complete, because the inner
            // !mIsDldComplete test also covers the DOWNLOAD case.
            if (PlayType.LOCAL != mPlayType) {
                if (!((PlayType.DOWNLOAD == mPlayType) && mIsDldComplete)) {
                    if (!mIsDldComplete) {
                        if (!mUseMobileData
                                && !TextUtils.isEmpty(mPlayUrl)) {
                            mSubjectStreamer.pause();
                            mPlayer.notifyMobileData();
                        }
                    }
                }
            }
        }
    };

    /**
     * Pauses the player when the screen turns off and restarts it on ACTION_USER_PRESENT, which
     * the system sends once the keyguard is dismissed, so playback does not resume behind the lock
     * screen.
     */
    class PlayerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent || null == mHandler) {
                return;
            }

            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            if (action.equals(Intent.ACTION_USER_PRESENT)) {
                mPlayer.reStart();

            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                mPlayer.pause();

            }
        }
    }

    public FSPlayerView(Context context) {
        super(context);
        init(context);
    }

    public FSPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public FSPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflates the player layout without a parent and then adds it with explicit MATCH_PARENT
     * centered params, because inflating with a null root drops the layout's own root params.
     */
    private void init(Context context) {
        LayoutInflater inflater = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View v = inflater.inflate(R.layout.view_player, null);

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        addView(v, flp);

        mAdLayout = (LinearLayout) v.findViewById(R.id.player_ad_layout);

        this.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // mPlayer and mSubjectStreamer take this view as their callback target, so they are
        // created after the layout is attached and before observers can deliver events.
        mPlayer = new FSAppPlayer(this, v, mReporter);
        mSubjectStreamer = new FSStreamer(this);
        mHandler = new Timer(Looper.getMainLooper());
        mAudioMnger = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);

        addObserver(context);
    }

    /**
     * Each registration has its own try block, so a failure in one, logged only, does not stop the
     * others; onDestroy undoes the network observer and the receiver.
     */
    private void addObserver(Context context) {
        try {
            // Broadcasts the music service "pause" command so that a music player listening for it
            // stops before video audio starts.
            Intent i = new Intent(
                    "com.android.music.musicservicecommand");
            i.putExtra("command", "pause");
            context.sendBroadcast(i);
        } catch (Exception e) {
            FSLogcat.d(TAG, "init()", e);
        }

        try {
            FSNetMonitor.getInstance().addObserver(mNetObserver);
        } catch (Exception e) {
            FSLogcat.d(TAG, "init() register network listener", e);
        }

        try {
            mReceiver = new PlayerReceiver();
            IntentFilter recFilter = new IntentFilter();
            recFilter.addAction(Intent.ACTION_SCREEN_OFF);
            recFilter.addAction(Intent.ACTION_USER_PRESENT);
            context.registerReceiver(mReceiver, recFilter);
        } catch (Exception e) {
            FSLogcat.d(TAG, "addObserver() ", e);
        }
    }

    /**
     * Shared reset run by every play entry point: it stops the player, saves the position of the
     * previous play if it was prepared, clears the URL, pauses streaming, clears the ad flags and
     * schedules the ad timeout. It does not reset the network flags; callers set them through
     * setVideoResult.
     */
    public void prePlay() {
        mPlayer.pause();
        if (mPlayer.isPrepared()) {
            updatePlayedTime();
        }
        mPlayer.clearUrl();
        mPlayUrl = null;
        mSubjectStreamer.pause();
        // The ad flags are cleared under mAdLock because adTimeoutEvent reads them on the main
        // thread.
        mAdLock.lock();
        mIsAdStarted = false;
        mIsAdFinished = false;
        mAdLock.unlock();
        // No ad is requested, so the ad phase ends by its timeout.
        mHandler.sendEmptyMessageDelayed(mHandler.MSG_AD_TIMEOUT, mHandler.AD_TIMEOUT_GAP);
    }

    /**
     * Starts a new report record with the current player position and player type; errors are
     * logged only, so reporting never blocks playback.
     */
    private void initReport(boolean isReported, boolean isAutoPlay) {
        try {
            mReporter.initForEveryPlay(isReported, isAutoPlay,
                    mPlayer.getCurrentPosition(), mPlayer.getPlayerTypeStr());
        } catch (Exception e) {
            FSLogcat.d(TAG, "prePlay() ", e);
        }
    }

    private void setAdSize() {
    }

    /**
     * Copies the episode and media identifiers into a history entry; failures are logged and
     * ignored so that history storage cannot stop a play.
     */
    void addHistoryForMedia(VideoParam param) {
        try {
            FSLocalType.VHistory his = new FSLocalType.VHistory();
            his.setEpisodeID(param.subjectVideoId);
            his.setEpisodeName(param.subjectVideoName);
            his.setEpisodeNum(param.episodeNum);
            his.setMediaID(param.mediaId);
            his.setMediaName(param.mediaName);
            his.setMediaType(MediaType.MEDIA.getName());
            FSLocal.getInstance().addMediaHistory(his);

        } catch (Exception e) {
            FSLogcat.d(TAG, "addHistoryForMedia() ", e);
        }
    }

    void addHistoryForVideo(String videoID, String videoName) {
        try {
            FSLocal.getInstance().addVideoHistory(videoID, videoName);
        } catch (Exception e) {
            FSLogcat.d(TAG, "addHistoryForVideo() ", e);
        }
    }

    /**
     * Moves the music stream volume by a tenth of its maximum, using integer division, and clamps
     * it to 0..max. Example: max 15 and current 7 gives a step of 1, so up reaches 8; down from 0
     * gives -1, clamped to 0. A maximum below 10 gives a step of 0 and leaves the volume
     * unchanged, and a maximum of 0 skips the call entirely.
     */
    private void adjustVolume(boolean isUp, boolean isKeyAction) {
        int curVolume = mAudioMnger
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = mAudioMnger
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        if (maxVolume > 0) {
            int targetVolume;
            if (isUp) {
                targetVolume = curVolume + maxVolume / 10;
            } else {
                targetVolume = curVolume - maxVolume / 10;
            }

            if (targetVolume > maxVolume) {
                targetVolume = maxVolume;
            }

            if (targetVolume < 0) {
                targetVolume = 0;
            }

            // Key presses also show the system volume panel and play the feedback sound; other
            // callers change the volume silently.
            if (isKeyAction) {
                // just for key action
                mAudioMnger.setStreamVolume(AudioManager.STREAM_MUSIC,
                        targetVolume, AudioManager.FLAG_PLAY_SOUND
                                | AudioManager.FLAG_SHOW_UI);
            } else {
                mAudioMnger.setStreamVolume(AudioManager.STREAM_MUSIC,
                        targetVolume, 0);
            }
        }
    }

    // -----------------------------------------------
    @Override
    public void seek(int position) {
        // Seeking is passed to the streamer, which handles positions in the stream data, not to
        // the on-screen player.
        mSubjectStreamer.seekTo(position);
    }

    @Override
    public synchronized void setMessager(IPlayCallback msger) {
        mPlayCallback = msger;
    }

    /**
     * Validates the param before prePlay, so an illegal param throws without disturbing the
     * current play.
     */
    @Override
    public synchronized void playMedia(VideoParam param) throws Exception {
        if ((null == param) || (!param.isLegal())) {
            throw new Exception("param is illegal");
        }

        // clear all status
        prePlay();
        mPlayData = param;

        addHistoryForMedia(param);

        // check whether it has downloaded
        FSDbDownloadEntity entity = DataSwapUtil.checkMediaDownload(
                param.mediaId, param.episodeNum);
        // A non-null result means the episode has a download record, and the download path plays
        // it instead of streaming.
        PlayDownloadData data = DataSwapUtil.online2Download(entity, param);
        if (null != data) {
            playDownload(data);
            mPlayType = PlayType.ONLINE;
        } else {
            initReport(true, param.isAuto);

            // Marks the network result as pending, so prepareToPlay waits until the streamer calls
            // onNtwkSuc or onFail.
            setVideoResult(false, false);
            mPlayType = PlayType.ONLINE;
            mIsDldComplete = false;

            // On a mobile network without consent nothing is requested; the prompt is shown and
            // agree2useMobileData later repeats the request.
            if (!mUseMobileData
                    && (FSDevice.Network.Type.MOBILE == FSDevice.Network
                            .getType(mActivity))) {
                mPlayer.notifyMobileData();

            } else {
                PlayParam mediaParam = new PlayParam(param);
                mSubjectStreamer.requestMedia(mediaParam);
            }
        }
    }

    @Override
    public synchronized void playVideo(VideoParam param) throws Exception {
        FSLogcat.d(TAG, "playVideo() ");
        mPlayUrl = null;
        prePlay();
        // initReport reads param.isAuto before the legality check below, so the param must be
        // non-null here.
        initReport(true, param.isAuto);

        if ((null == param) || (!param.isLegal())) {
            throw new Exception("param is illegal");
        }

        // add to history list
        addHistoryForVideo(param.subjectVideoId, param.subjectVideoName);
        mPlayData = param;

        setVideoResult(false, false);
        mPlayType = PlayType.ONLINE;
        mIsDldComplete = false;

        if (!mUseMobileData
                && (FSDevice.Network.Type.MOBILE == FSDevice.Network
                        .getType(mActivity))) {
            mPlayer.notifyMobileData();

        } else {
            PlayParam videoParam = new PlayParam(param);
            mSubjectStreamer.requestVideo(videoParam);
        }
    }

    /**
     * Plays a download record, streaming the rest when it is incomplete. The play URL is local
     * only when progress is 100; otherwise the streamer supplies it.
     */
    @Override
    public synchronized void playDownload(PlayDownloadData data)
            throws Exception {
        mPlayUrl = null;
        prePlay();

        if ((null == data) || (!data.isLegal())) {
            throw new Exception("param data is illegal");
        }

        mPlayType = PlayType.DOWNLOAD;
        mIsDldComplete = false;

        // set definition
        FSResolution definition = new FSResolution(data.definitionName,
                data.definitionCode);
        List<FSResolution> definitions = new ArrayList<FSResolution>();
        definitions.add(definition);
        // A download has exactly one definition, so the player is given a one-item list holding
        // it.
        mPlayer.setDefinition(definition, definitions);

        // if play downloaded file, the historyPosition must be set
        mPlayData = DataSwapUtil.download2PlayData(data);
        mDownloadData = data;
        // A download needs no online request, so the network result is marked successful and back
        // at once; after this only the ad phase and the URL gate prepareToPlay.
        setVideoResult(true, true);
        addHistoryForMedia(mPlayData);

        // The saved history position lets the player resume where it stopped; if the lookup fails
        // the position from download2PlayData is kept.
        try {
            int hisPos = DataSwapUtil.getMediaHistoryPos(mPlayData.mediaId,
                    mPlayData.episodeNum);
            mPlayData.historyPosition = hisPos;

        } catch (Exception e) {
            FSLogcat.d(TAG, "playDownload() ", e);
        }

        if (100 == data.downloadProgress) {
            initReport(false, false);
            mIsDldComplete = true;
            FSLogcat.d(TAG, "playDownload() it will invoke prepareToPlay method !");
            mPlayUrl = data.localPath;
            // prePlay has just cleared the ad flags, so this call normally returns at the ad
            // check, and the queued ad timeout starts the play about 5000 ms later.
            prepareToPlay();

        } else {
            if (!mUseMobileData
                    && (FSDevice.Network.Type.MOBILE == FSDevice.Network
                            .getType(mActivity))) {
                mPlayer.notifyMobileData();

            } else {
                initReport(true, true);
                mSubjectStreamer.requestDownloadMedia(data);
            }
        }
    }

    /**
     * Plays a file URL with no streaming, history or report upload (initReport is called with
     * isReported false).
     */
    @Override
    public synchronized void playLocal(String url) throws Exception {
        if (TextUtils.isEmpty(url)) {
            throw new Exception("param url is null");
        }

        prePlay();
        initReport(false, true);
        mPlayType = PlayType.LOCAL;
        mIsDldComplete = true;

        mPlayData = new VideoParam().setHistoryPosition(0);
        String subjectName = "";
        // use the decoded file name as subject name
        try {
            // The URL is decoded so the title shows readable characters; for example
            // "/sdcard/a%20b.mp4" gives the subject name "a b.mp4", the text after the last
            // separator.
            url = URLDecoder.decode(url, "UTF-8");
            int pos = url.lastIndexOf(File.separator);
            if (pos < 0) {
                subjectName = url;

            } else {
                subjectName = url.substring(pos + 1);
            }

        } catch (Exception e) {
            FSLogcat.d(TAG, "playOther()", e);
        }

        mPlayData = new VideoParam();
        mPlayData.subjectVideoName = subjectName;
        mPlayData.mediaName = "";
        mPlayData.historyPosition = 0;
        setVideoResult(true, true);
        // Marking the ad finished lets prepareToPlay below start at once; the timeout queued by
        // prePlay then finds the flag set and does nothing.
        mIsAdFinished = true;

        mPlayUrl = url;
        mPlayer.setDefinition(null, null);
        prepareToPlay();
    }

    /**
     * Pauses only the streamer and saves the position; the on-screen player is left as it is.
     */
    @Override
    public synchronized void pause() {
        mSubjectStreamer.pause();
        updatePlayedTime();
    }

    @Override
    public synchronized boolean isLockedScreen() {
        // A null mHandler means the view was destroyed, so false is returned instead of using the
        // released player.
        if (null == mHandler) {
            return false;
        }

        return mPlayer.isLockedScreen();
    }

    // -----------------------------------------------
    @Override
    public synchronized void reduceVolume() {
        // The on-screen volume panel is closed because key presses show the system volume panel
        // instead.
        mPlayer.closeVolPanel();
        adjustVolume(false, true);
    }

    @Override
    public synchronized void increaceVolume() {
        mPlayer.closeVolPanel();
        adjustVolume(true, true);
    }

    // -----------------------------------------------
    @Override
    public synchronized void setParentViewVisible(ParentType type,
            boolean isVisible) {
        mPlayer.setDataLayout(type, isVisible);
    }

    @Override
    public synchronized void setSmallScrnSize(int width, int height) {
        mSmallScreenWidth = width;
        mSmallScreenHeight = height;

        try {
            setAdSize();

        } catch (Exception e) {
            FSLogcat.d(TAG, "setSmallScrnSize() ", e);
        }
    }

    /**
     * Creates and acquires a new screen-bright wake lock on each resume, which onPause releases,
     * so the screen stays on during playback. Streaming restarts only for plays that still need
     * network data, and only when mobile data is allowed or the network is not mobile.
     */
    @Override
    public synchronized void onResume() {
        try {
            PowerManager pm = (PowerManager) mActivity
                    .getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Wakelock");
            if (null != mWakeLock) {
                mWakeLock.acquire();
            }

        } catch (Exception e) {
            FSLogcat.d(TAG, "onResume() creae wakelock ", e);
        }

        if (mUseMobileData
                || (FSDevice.Network.Type.MOBILE != FSDevice.Network
                        .getType(mActivity))) {
            if ((PlayType.ONLINE == mPlayType)
                    || ((PlayType.DOWNLOAD == mPlayType) && (!mIsDldComplete))) {
                mSubjectStreamer.reStart();
            }
        }
    }

    /**
     * Releases the wake lock taken in onResume and pauses network streaming while the activity is
     * in the background.
     */
    @Override
    public synchronized void onPause() {
        try {
            if (null != mWakeLock) {
                mWakeLock.release();
            }
        } catch (Exception e) {
            FSLogcat.d(TAG, "onDestroy()", e);
        }

        mSubjectStreamer.pause();
    }

    /**
     * Order matters: listeners are removed first so no callback arrives during teardown, and the
     * report is closed before mPlayer.destroy because it reads the player's last position and
     * type.
     */
    @Override
    public synchronized void onDestroy() {
        try {
            FSNetMonitor.getInstance().delObserver(mNetObserver);

        } catch (Exception e) {
            FSLogcat.d(TAG, "onDestroy() unregister network listener", e);
        }

        try {
            mActivity.unregisterReceiver(mReceiver);

        } catch (Exception e) {
            FSLogcat.d(TAG, "onDestroy() ", e);
        }

        mSubjectStreamer.delete();

        try {
            mReporter.exit(mPlayer.getLastTracePos(),
                    mPlayer.getPlayerTypeStr());

        } catch (Exception e) {
            FSLogcat.d(TAG, "onDestroy() ", e);
        }

        mPlayer.destroy();
        mPlayer = null;
        // Nulling mHandler and mActivity marks the view as released; the Timer, the receiver,
        // isLockedScreen, onRecievePlayURL, setScreenMode and prepareToPlay check these fields.
        mHandler = null;
        mActivity = null;
    }

    @Override
    public synchronized void setActivity(Activity activity) {
        // The cast means callers must pass a FragmentActivity; any other Activity throws
        // ClassCastException.
        mActivity = (FragmentActivity) activity;
    }

    /**
     * Holds both this object's monitor and the mScreenLock monitor, so a screen-mode change cannot
     * interleave with a size update from onGlobalLayout.
     */
    @Override
    public synchronized void setScreenMode(boolean isFullScrn) {
        synchronized (mScreenLock) {
            if (null == mHandler) {
                return;
            }

            mIsFullScreen = isFullScrn;
            mPlayer.setScreenMode(isFullScrn);

            try {
                setAdSize();

            } catch (Exception e) {
                FSLogcat.d(TAG, "setScreenMode() ", e);
            }
        }
    }

    @Override
    public synchronized void dismissParentView(ParentType type) {
        mPlayer.setDataLayoutVisible(type);
    }

    @Override
    public synchronized void setSpecialBtnVisible(boolean isOnline,
            boolean isCollect) {
        mIsOnline = isOnline;
        mIsCollectable = isCollect;
    }

    /**
     * Runs on every layout pass, so the player learns the view's new size after rotation or a
     * full/small screen change.
     */
    @Override
    public void onGlobalLayout() {
        synchronized (mScreenLock) {
            mPlayer.setRootViewSize(this.getWidth(), this.getHeight());
        }
    }

    /**
     * Streamer callback with the resolved stream URL. It reports the result, with media and
     * episode ids for media or the video id otherwise, then stores the URL under mVideoLock and
     * tries to start the play.
     */
    @Override
    public synchronized void onRecievePlayURL(String infohash, String url) {
        FSLogcat.d(TAG, "onRecievePlayURL() p2p return success, url=" + url);
        if (null == mHandler) {
            FSLogcat.w(TAG, "onRecievePlayURL() network return when object has been released!");
            return;
        }

        try {
            if (mPlayData.isMedia) {
                mReporter.videoUrlBack(infohash, mPlayData.mediaId,
                        mPlayData.subjectVideoId, null, true);

            } else {
                mReporter.videoUrlBack(infohash, null, null,
                        mPlayData.subjectVideoId, false);
            }
        } catch (Exception e) {
            FSLogcat.d(TAG, "onRecievePlayURL() ", e);
        }

        mVideoLock.lock();
        mPlayUrl = url;
        mVideoLock.unlock();

        FSLogcat.d(TAG, "onRecievePlayURL() it will invoke prepareToPlay method !");
        prepareToPlay();
    }

    /**
     * Only records success; the play itself starts when the URL arrives in onRecievePlayURL or
     * when the ad phase ends.
     */
    @Override
    public synchronized void onNtwkSuc() {
        FSLogcat.d(TAG, "onNtwkSuc() v5 response successfully");
        setVideoResult(true, true);
    }

    /**
     * Records a failed but finished request; if the ad phase is over, prepareToPlay shows the
     * error at once, otherwise the ad timeout will reach it later.
     */
    @Override
    public synchronized void onFail(Exception e) {
        FSLogcat.d(TAG, "onFail() request V5 failed");

        setVideoResult(false, true);
        if (!mIsAdFinished) {
            FSLogcat.d(TAG, "onFail() ad has not been finished state");
            return;
        }

        prepareToPlay();
    }

    @Override
    public synchronized void onResolution(FSResolution definition,
            List<FSResolution> resolutions) {
        mPlayer.setDefinition(definition, resolutions);
    }

    /**
     * Single gate that hands a URL to the player. It returns quietly until the network has
     * answered, the ad phase is over and mPlayUrl is known, so each event that can complete one
     * condition calls it again. A null mActivity also means the view was destroyed, which guards
     * the mHandler use below.
     */
    private void prepareToPlay() {
        if (null == mActivity) {
            return;
        }

        // video url has get and network has response
        mVideoLock.lock();
        try {
            // A return inside the try still runs the finally block, so mVideoLock is always
            // released.
            if (!mIsNetworkBack) {
                FSLogcat.d(TAG, "prepareToPlay() network has not response any message !");
                return;
            }

            // judge whether request V5 or parse url success
            if (!mReqPlayNtwkSucc) {
                FSLogcat.d(TAG, "prepareToPlay() network request failed, it will show error tip");
                mPlayer.showNotifyError();
                return;
            }

        } catch (Exception e) {
            FSLogcat.d(TAG, "prepareToPlay()", e);

        } finally {
            mVideoLock.unlock();
        }

        // mAdLock is a ReentrantLock, so adTimeoutEvent, which already holds it, can call this
        // method without blocking.
        mAdLock.lock();
        try {
            // ad has been in finished state
            if (!mIsAdFinished) {
                FSLogcat.d(TAG, "prepareToPlay() ad has not been finished state");
                return;
            }

            mReporter.adFinish();

            // play url is void
            if (TextUtils.isEmpty(mPlayUrl)) {
                FSLogcat.d(TAG, "prepareToPlay() ad timeout, but play url of subject video is unknow !");
                return;
            }

            // here we consider that user don't agree to use mobile data;
            // however, when user has agreed to do that, this code must not
            // be executed!
            if (!(mUseMobileData || (FSDevice.Network.Type.MOBILE != FSDevice.Network
                    .getType(mActivity)))) {
                // when the playing type isn't local and it does't finish
                // download, it will pause the p2p downloading task
                if ((!mIsDldComplete)
                        && ((PlayType.ONLINE == mPlayType) || (PlayType.DOWNLOAD == mPlayType))) {
                    FSLogcat.d(TAG, "prepareToPlay() pause p2p task by consuming mobile data");
                    mSubjectStreamer.pause();

                    // don't play, just show steam task state!!!
                    mPlayer.notifyMobileData();
                    return;
                }
            }

            FSLogcat.d(TAG, "prepareToPlay() play url is known, it will play subject video");

            // if it's requesting ad, it should be dismissed now
            mHandler.sendEmptyMessage(mHandler.MSG_CLOSE_AD);

            mPlayer.prepareToPlay(mPlayUrl, mPlayData.historyPosition);

        } catch (Exception e) {
            FSLogcat.d(TAG, "prepareToPlay()", e);
            mPlayer.showNotifyError();

        } finally {
            mAdLock.unlock();
        }
    }

    /**
     * Both flags are written under one lock so that prepareToPlay never sees a new "back" value
     * paired with an old success value.
     */
    private void setVideoResult(boolean success, boolean isNetworkBack) {
        mVideoLock.lock();
        mReqPlayNtwkSucc = success;
        mIsNetworkBack = isNetworkBack;
        mVideoLock.unlock();
    }

    /**
     * Runs on the main thread when the delayed MSG_AD_TIMEOUT from prePlay fires. If no ad has
     * started or finished, it ends the ad phase and tries to start the play.
     */
    private void adTimeoutEvent() {
        FSLogcat.d(TAG, "adTimeoutEvent()");
        mAdLock.lock();
        try {
            if (mIsAdStarted) {
                FSLogcat.d(TAG, "adTimeoutEvent() do nothing because ad has been started state when ad timeout");
                return;
            }

            if (mIsAdFinished) {
                FSLogcat.d(TAG, "adTimeoutEvent() do nothing because ad has been finished state when ad timeout");
                return;
            }

            mIsAdFinished = true;
            mIsAdStarted = false;
            FSLogcat.d(TAG, "adTimeoutEvent() it will invoke prepareToPlay method !");
            prepareToPlay();

        } catch (Exception e) {
            FSLogcat.d(TAG, "handleMessage() ", e);

        } finally {
            mAdLock.unlock();
        }
    }

    /**
     * Saves the current position and duration as play history, keyed by media id and episode for
     * media or by video id otherwise. Local files and unprepared players are skipped, since
     * neither has a position worth saving.
     */
    private void updatePlayedTime() {
        if (mPlayType == PlayType.LOCAL) {
            FSLogcat.d(TAG, "don't need to save history played position, becase playing local file currently");
            return;
        }

        if (!mPlayer.isPrepared()) {
            FSLogcat.d(TAG,
                    "updatePlayedTime() don't need to save history played position, becase player is not prepared state");
            return;
        }

        if (mPlayData.isMedia) {
            FSLogcat.d(TAG, "updatePlayedTime() save history played position for media");
            FSLocal.getInstance().updateMediaHistory(mPlayData.mediaId,
                    mPlayData.episodeNum, mPlayer.getCurrentPosition(),
                    mPlayer.getDuration());

        } else {
            FSLogcat.d(TAG, "updatePlayedTime() save history played position for video");
            FSLocal.getInstance().updateVideoHistory(mPlayData.subjectVideoId,
                    mPlayer.getCurrentPosition(), mPlayer.getDuration());
        }
    }

    // ------------------ IController callback ----------------------

    @Override
    public boolean hasNext() {
        // Synchronizes on the callback object, so setMessager must have been called first.
        synchronized (mPlayCallback) {
            return mPlayCallback.hasNext();
        }
    }

    @Override
    public void playNext(boolean isAuto) {
        synchronized (mPlayCallback) {
            if (!mPlayCallback.hasNext()) {
                FSLogcat.e(TAG, "playNext() ");
                return;
            }

            mPlayCallback.playNext(isAuto);
        }
    }

    /**
     * Download and local plays finish the hosting activity; online plays post MSG_PLAY_COMPLETE so
     * that the switch to small-screen mode runs on the UI thread.
     */
    @Override
    public void complete() {
        if (mPlayType != PlayType.ONLINE) {
            mActivity.finish();
            FSLogcat.d(TAG, "complete() it's not online play, do nothing");

        } else {

            FSLogcat.d(TAG, "complete() it's online play, turn to small screen");
            mHandler.sendEmptyMessage(mHandler.MSG_PLAY_COMPLETE);
        }
    }

    @Override
    public boolean isKeyLockedState() {
        return FSDevice.Dev.isLockScreen(mActivity);
    }

    @Override
    public void clickLayout(ViewGroup parent, ParentType type) {
        mPlayCallback.setParentView(parent, type);
    }

    @Override
    public void back2SmallMode() {
        mPlayCallback.displaySmallScrnMode();
    }

    @Override
    public void requestPausedAd() {
        // Local files never request a pause ad.
        if (PlayType.LOCAL == mPlayType) {
            FSLogcat.d(TAG, "requestPausedAd() do nothing result by local play");
            return;
        }

        sendPauseAdMsg();
    }

    @Override
    public void cancelPauseAd() {
    }

    private void sendPauseAdMsg() {
        mHandler.sendEmptyMessage(mHandler.MSG_REQ_PAUSE_AD);
    }

    @Override
    public void praise() {
        mPlayCallback.praise();
    }

    @Override
    public void share() {
        mPlayCallback.share();
    }

    @Override
    public void collect() {
        mPlayCallback.addCollection();
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public boolean isFullScreen() {
        synchronized (mScreenLock) {
            return mIsFullScreen;
        }
    }

    @Override
    public void expand2FullMode() {
        mPlayCallback.displayFullScrnMode();
    }

    @Override
    public void finish() {
        mPlayCallback.finishActivity();
    }

    /**
     * Returns the whole current play parameter object, not only a name.
     */
    @Override
    public VideoParam getVideoName() {
        return mPlayData;
    }

    /**
     * Saves the current position as historyPosition so the new definition resumes there, and
     * clears mPlayUrl so prepareToPlay waits for the new URL that the streamer delivers through
     * onRecievePlayURL.
     */
    @Override
    public void switchDefinition(String code) {
        try {
            mPlayData.historyPosition = mPlayer.getCurrentPosition();
            mReporter.switchDefinition(mPlayData.historyPosition,
                    mPlayer.getPlayerTypeStr());

        } catch (Exception e) {
            FSLogcat.d(TAG, "switchDefinition() ", e);
        }

        try {
            mPlayUrl = null;
            mSubjectStreamer.switchResolution(code, mPlayData.isMedia);

        } catch (Exception e) {
            FSLogcat.d(TAG, "switchDefinition() ", e);
            mPlayer.showNotifyError();
        }
    }

    @Override
    public boolean isNetworkSuccess() {
        boolean result;
        mVideoLock.lock();
        result = mReqPlayNtwkSucc;
        mVideoLock.unlock();

        return result;
    }

    @Override
    public boolean isOnlinePlaying() {
        // True while the play still depends on the network; for example, a DOWNLOAD play at 100
        // percent returns false.
        return ((PlayType.ONLINE == mPlayType) || (PlayType.DOWNLOAD == mPlayType && !mIsDldComplete));
    }

    /**
     * Returns 0 when the streamer has no current task or the read throws.
     */
    @Override
    public int getBufferingRate() {
        int rate = 0;
        try {
            rate = mSubjectStreamer.getCurrTask().getRate();
        } catch (Exception e) {
            FSLogcat.d(TAG, "getBufferingRate() ", e);
        }

        return rate;
    }

    @Override
    public void savePlayHistory() {
        updatePlayedTime();
    }

    /**
     * Called when the user allows mobile data. Consent is stored only while the network is
     * actually mobile. With a known URL, streaming resumes and the player either restarts or is
     * prepared; without one, the request is repeated.
     */
    @Override
    public void agree2useMobileData() {
        // set allow to use mobile data state
        if (FSDevice.Network.Type.MOBILE == FSDevice.Network
                .getType(mActivity)) {
            mUseMobileData = true;
        }

        if (!TextUtils.isEmpty(mPlayUrl)) {
            mSubjectStreamer.reStart();
            if (mPlayer.isPrepared()) {
                mPlayer.reStart();

            } else {
                prepareToPlay();
            }

        } else {
            if (PlayType.ONLINE == mPlayType) {
                // Once the ad phase is over, only the streamer request is repeated; otherwise the
                // whole play method runs again, which also reschedules the ad timeout through
                // prePlay.
                if (mIsAdFinished) {
                    PlayParam param = new PlayParam(mPlayData);
                    if (mPlayData.isMedia) {
                        mSubjectStreamer.requestMedia(param);
                    } else {
                        mSubjectStreamer.requestVideo(param);
                    }

                } else {
                    try {
                        if (mPlayData.isMedia) {
                            playMedia(mPlayData);
                        } else {
                            playVideo(mPlayData);
                        }

                    } catch (Exception e) {
                        FSLogcat.d(TAG, "agree2useMobileData() ", e);
                        mPlayer.showNotifyError();
                    }
                }

            } else if (PlayType.DOWNLOAD == mPlayType) {
                // A download play is restarted from the saved record, which repeats its history,
                // definition and progress handling.
                try {
                    playDownload(mDownloadData);

                } catch (Exception e) {
                    FSLogcat.d(TAG, "agree2useMobileData() ", e);
                    mPlayer.showNotifyError();
                }
            }
        }
    }

    @Override
    public boolean isOnline() {
        return mIsOnline;
    }

    @Override
    public boolean isCollectable() {
        return mIsCollectable;
    }

    @Override
    public boolean hasCollected() {
        return mPlayCallback.hasCollected();
    }

    @Override
    public void lockScreen(boolean isLocked) {
        mPlayCallback.lockScreen(isLocked);
    }

    /**
     * Reads the flag under mAdLock, because it is written on the main thread by adTimeoutEvent.
     */
    @Override
    public boolean isAdFinished() {
        boolean isFinished = false;
        mAdLock.lock();
        try {
            isFinished = mIsAdFinished;

        } catch (Exception e) {
            FSLogcat.d(TAG, "isAdFinished()", e);

        } finally {
            mAdLock.unlock();
        }

        return isFinished;
    }

    @Override
    public String getNextTitleStr() {
        return mPlayCallback.getNextTitleStr();
    }

    @Override
    public boolean isAvailMobileData() {
        return mUseMobileData;
    }

}
