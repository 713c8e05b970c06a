/*
 * Fetches play information for an on-demand item and hands it to the Transfer manager, which later
 * reports a playable URL back through the stream callback. requestURL sends one of two data
 * requests keyed by the item id. mDasHandler picks one Play entry from the reply and starts a
 * Transfer play task, whose URL arrives in mTransferCallback. pause, resume, seekTo, stop and
 * getBufferingRate then act on that task through the current Play's infohash. mIsActived is set by
 * requestURL and cleared by stop, so replies that arrive after stop are dropped.
 */
package com.obrilor.kuaikan.playbase;

import android.text.TextUtils;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSVideoPlayEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.manage.Transfer;
import com.obrilor.video.mobile.manage.TransferCallBack;
import com.obrilor.video.mobile.manage.TransferConstants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FSVODPlayStream extends FSBasePlayStream
{
    private static final String TAG = "FSVODPlayStream";
    private static final boolean ISPLAYER = true;

    /**
     * Receives failures and the final play URL; set it before requestURL so those reports reach
     * someone.
     */
    private FSBasicPlayStreamCallback mCallback;
    private FSBasePlayView.FSBasePlayParam mParam = null;
    /**
     * Cleared by stop and set again by requestURL; mDasHandler checks it so that a reply arriving
     * after stop starts no Transfer task.
     */
    private boolean mIsActived = true;
    /**
     * The Play chosen from the last reply; its infohash keys every later Transfer call, and it is
     * null before the first reply and after stop.
     */
    private FSBaseEntity.Play mCurrentPlay;
    /**
     * Records whether pause has stopped the task, so repeated pause or resume calls reach Transfer
     * only once per change.
     */
    private boolean isPaused = false;

    @Override
    public void setCallback(FSBasicPlayStreamCallback callback) {
        this.mCallback = callback;
    }

    private FSHandler mDasHandler = new FSHandler() {
        @Override
        public void onSuccess(SResp resp) {

            try {
                // Locks the same monitor as the synchronized methods, so choosing a Play and
                // starting its task cannot interleave with stop.
                synchronized (FSVODPlayStream.this) {
                    if (!mIsActived) {
                        FSLogcat.d(TAG, "when mDasHandler onSuccess,LiveStream has been destructed");
                        return;
                    }

                    // Any exception from here on, including one from an empty mp4 list, goes to
                    // the catch below and is reported as onFailed.
                    FSVideoPlayEntity entity = (FSVideoPlayEntity)resp.getEntity();
                    mCurrentPlay = obtainSelectedPlay(entity);
                    // A new task starts running, so the pause flag is reset to match.
                    isPaused = false;
                    // Media items use playMedia with the caller's media id; other items use
                    // playVideo.
                    if (mParam.isMedia) {
                        Transfer.getInstance()
                                .playMedia(mCurrentPlay.getInfohash(), mParam.mediaID, mParam.mediaName, mCurrentPlay.getFilesize(),
                                        mCurrentPlay.getName(), mTransferCallback);
                    } else {

                        Transfer.getInstance().playVideo(mCurrentPlay.getInfohash(), mCurrentPlay.getInfohash(), mParam.mediaName,
                                mCurrentPlay.getFilesize(), mCurrentPlay.getName(), mCurrentPlay.getFilename(),
                                mTransferCallback);
                    }
                }
            }
            catch (Exception e) {
                FSLogcat.e(TAG, "when handle DasHandler onSuccess, happen exception");
                if (mCallback != null) {
                    mCallback.onFailed(e);
                }
            }
        }

        @Override
        public void onFailed(EResp resp) {
            FSLogcat.e(TAG, "FSHandler onFailed");
            if (!mIsActived) {
                FSLogcat.d(TAG, "when mDasHandler onFailed, LiveStream has been destroyed");
                return;
            }

            if (mCallback != null) {
                mCallback.onFailed(new Exception("network return failed !"));
            }
        }
    };

    /**
     * Sets the stream active before the null check, so even an ignored call re-enables replies
     * after an earlier stop. The reply itself is handled by mDasHandler; only errors thrown while
     * issuing the request are reported here.
     */
    @Override
    public synchronized void requestURL(FSBasePlayView.FSBasePlayParam param) {
        mIsActived = true;
        if (param == null) {
            FSLogcat.e(TAG, "err:request() param is null");
            return;
        }
        mParam = param;
        try {
            if (mParam.isMedia) {
                FSDas.getInstance().get(FSDasReq.PM_MEDIA_PLAY, FSHttpParams.newParams().put("id", param.mediaID), mDasHandler);
            } else {
                FSDas.getInstance().get(FSDasReq.KK_PI_VIDEO_PLAY, FSHttpParams.newParams().put("id", param.mediaID), mDasHandler);
            }
        }
        catch (Exception e) {
            FSLogcat.e(TAG, "requestURL occur exception");
            if (mCallback != null) {
                mCallback.onFailed(e);
            }
        }
    }

    /**
     * Does nothing until a Play with an infohash exists, and nothing when already paused.
     */
    @Override
    public synchronized void pause() {
        if (mCurrentPlay != null && mCurrentPlay.getInfohash() != null) {
            if (!isPaused) {
                isPaused = true;
                Transfer.getInstance().stop(mCurrentPlay.getInfohash(), ISPLAYER, TransferConstants.TaskState.PAUSE);
                FSLogcat.d(TAG, "pause() ");
            }
        }
    }

    @Override
    public synchronized void resume() {
        if (mCurrentPlay != null && mCurrentPlay.getInfohash() != null) {
            if (isPaused) {
                isPaused = false;
                Transfer.getInstance().start(mCurrentPlay.getInfohash(), ISPLAYER, true);
                FSLogcat.d(TAG, "resume() ");
            }
        }
    }

    /**
     * Removes the task before clearing mCurrentPlay, because removal needs its infohash; clearing
     * mIsActived makes a pending reply be ignored.
     */
    @Override
    public synchronized void stop() {
        deleteCurrTaskAndFile();
        mCurrentPlay = null;
        mIsActived = false;
    }

    /**
     * Returns 0 when there is no task; otherwise returns the rate that Transfer reports for the
     * current infohash.
     */
    @Override
    public int getBufferingRate() {

        return (mCurrentPlay != null && mCurrentPlay.getInfohash() != null ? Transfer.getInstance()
                .get(mCurrentPlay.getInfohash()).getRate() : 0);
    }

    /**
     * Passes the position unchanged to the Transfer task; ignored when there is no task.
     */
    @Override
    public synchronized void seekTo(int position) {
        if (mCurrentPlay != null && mCurrentPlay.getInfohash() != null) {
            Transfer.getInstance().setPlayPosition(mCurrentPlay.getInfohash(), position);
            FSLogcat.d(TAG, "seekTo position=" + position);
        }
    }

    /**
     * Stops and then deletes the task and resets the pause flag; callers clear mCurrentPlay
     * themselves.
     */
    private void deleteCurrTaskAndFile() {
        if (mCurrentPlay != null && mCurrentPlay.getInfohash() != null) {
            Transfer.getInstance().stop(mCurrentPlay.getInfohash(), ISPLAYER, TransferConstants.TaskState.PAUSE);
            Transfer.getInstance().delete(mCurrentPlay.getInfohash(), ISPLAYER);
            isPaused = false;
            FSLogcat.d(TAG, "deleteCurrTaskAndFile() stop and delete p2p task");
        }
    }

    /**
     * With no stored definition preference, the server's selected code wins as soon as it is
     * found. Otherwise an exact match wins, then hd steps down to dvd and then tv, and dvd steps
     * down to tv. For example, preference hd with codes dvd and tv returns dvd. With no match the
     * first entry is returned, which throws on an empty list.
     */
    private FSBaseEntity.Play obtainSelectedPlay(FSVideoPlayEntity entity) {
        List<FSBaseEntity.Play> plays = entity.getMp4();
        String selectedDef = entity.getSelected();

        String definition = FSPreference.getInstance().getString(FSPreference.PrefID.KK_PREF_DEFINITION);
        HashMap<String, FSBaseEntity.Play> definitionMap = new HashMap<String, FSBaseEntity.Play>();
        for (FSBaseEntity.Play play : plays) {
            definitionMap.put(play.getCode(), play);
            //如果当前默认清晰度等于服务器选择清晰度，并且系统不存在默认清晰度，那么说明目前已经是默认清晰度，直接返回
            if (TextUtils.equals(selectedDef, play.getCode()) && TextUtils.isEmpty(definition)) {
                return play;
            }
        }

        if (definitionMap.containsKey(definition)) {
            return definitionMap.get(definition);
        } else if ("hd".equals(definition)) {
            if (definitionMap.containsKey("dvd")) {
                return definitionMap.get("dvd");
            } else if (definitionMap.containsKey("tv")) {
                return definitionMap.get("tv");
            }
        } else if ("dvd".equals(definition)) {
            if (definitionMap.containsKey("tv")) {
                return definitionMap.get("tv");
            }
        } else if ("tv".equals(definition)) {
            if (definitionMap.containsKey("tv")) {
                return definitionMap.get("tv");
            }
        }

        return plays.get(0);
    }

    /**
     * Forwards the URL from Transfer to the stream callback, and turns an empty URL or infohash
     * into a failure instead.
     */
    private TransferCallBack.PlayCallback mTransferCallback = new TransferCallBack.PlayCallback() {

        @Override
        public void onRecievePlayURL(String infohash, String url) {
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(infohash)) {
                FSLogcat.e(TAG, "onRecievePlayURL url||infohash cannot be null:url(" + url + ") mInfoHash(" + infohash + ")");
                mCallback.onFailed(new Exception("url or infohash is null !"));
                return;
            }

            mCallback.onRecievePlayURL(infohash, url);
        }

    };

}
