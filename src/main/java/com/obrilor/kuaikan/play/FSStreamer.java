/*
 * Fetches play information for a media episode or a standalone video by id, chooses one resolution
 * from the returned list, and starts a P2P transfer for it. A request goes out asynchronously to
 * mediaHandler or videoHandler. The handler drops stale or late replies, rebuilds mResolutions,
 * reports to the StreamCallback, and calls Transfer with mP2pCallback. Transfer returns the play
 * URL through that callback, which queues a ResponseTask on a single-thread executor. The task
 * forwards the URL only if its infohash still matches mPlayInfo. Expected order: construct,
 * request, then switch, pause, seek or delete as needed, and finally destroy, which makes every
 * handler ignore later replies.
 */
package com.obrilor.kuaikan.play;

import android.text.TextUtils;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSMediaPlayEntity;
import com.obrilor.video.entity.FSVideoPlayEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.manage.Task;
import com.obrilor.video.mobile.manage.Transfer;
import com.obrilor.video.mobile.manage.TransferCallBack;
import com.obrilor.video.mobile.manage.TransferConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * @info play media stream get data streamer
 * 
 */
public class FSStreamer {
    private final String TAG = "FSStreamer";

    /** callback pointer */
    protected StreamCallback mCallback;
    /** whether the object is active */
    protected boolean mIsActive = false;
    /** Information for playing */
    protected List<FSBaseEntity.Play> mSupportEntity;
    /** Supported resolution */
    protected List<FSResolution> mResolutions;
    /** play parameter */
    protected PlayParam mParam;
    /** Selected resolution */
    protected String mSelected;
    /** Selected definition play info */
    protected FSBaseEntity.Play mPlayInfo;
    /** single thread executor for p2p responses */
    private ExecutorService mExeService;
    /** p2p transer callback*/
    private TransferCallBack.PlayCallback mP2pCallback = new TransferCallBack.PlayCallback() {
        
        /* (non-Javadoc)
         * @see com.obrilor.video.mobile.manage.TransferCallBack.PlayCallback#onRecievePlayURL(java.lang.String, java.lang.String)
         */
        @Override
        public void onRecievePlayURL(String infohash, String url) {
            // Transfer may call this on its own thread. Delivery is moved to the executor, so the
            // StreamCallback receives URLs one at a time in arrival order.
            FSLogcat.i(TAG, "onRecievePlayURL() url=" + url);
            // Holding the streamer's lock means a URL is never queued while a synchronized
            // streamer method such as destroy is running.
            synchronized (FSStreamer.this) {
                FSStreamer.this.mExeService.execute(FSStreamer.this.new ResponseTask(url, infohash));
            }
        }
    };

    /* media handler */
    private FSHandler mediaHandler = new FSHandler() {
        
        /* (non-Javadoc)
         * @see com.obrilor.video.das.FSHandler#onSuccess(com.obrilor.video.das.FSHandler.SResp)
         */
        @Override
        public synchronized void onSuccess(FSHandler.SResp resp) {
            // Once destroy has cleared mIsActive, a reply that arrives late returns without
            // touching state or the callback.
            if (!mIsActive) {
                FSLogcat.d(TAG, "FSMediaStrmer object has been destructed");
                return;
            }
            FSMediaPlayEntity entity = null;
            try {
                // If the entity is not a media play entity, the cast fails and entity stays null.
                // The method then returns without calling onFail.
                entity = (FSMediaPlayEntity)resp.getEntity();
            } catch (Exception e) {
                FSLogcat.d(TAG, "onSuccess() ", e);
            }
            if (null == entity) {
                return;
            }
            String episode = entity.getEpisode();
            // The reply is kept only if its episode id equals the id of the latest request.
            // Replies for an earlier request, made before mParam was replaced, are dropped.
            // TextUtils.equals also accepts two nulls as equal.
            if (!TextUtils.equals(mParam.subjectId, episode)) {
                return;
            }
            FSBaseEntity.Play temp = null;
            // Remember the previous selection, so its P2P task can be removed after the new one is
            // chosen.
            if (mPlayInfo != null) {
                temp = mPlayInfo;
            }
            // The code the server marks as selected decides which entry selectPlayInfo picks.
            mSelected = entity.getSelected();
            mSupportEntity = entity.getMp4();
            // An empty list gives -1 and sets mPlayInfo to null; the failure is then reported and
            // nothing is played.
            int pos = selectPlayInfo();
            if (null != temp) {
                // With true, the old task is kept when its infohash equals the new mPlayInfo's,
                // ignoring case. A reply that reselects the same stream therefore does not restart
                // it.
                deleteSpecTask(temp.getInfohash(), true);
            }
            if (-1 == pos) {
                mCallback.onFail(new Exception("no play info returned !"));
                return;
            }
            // pos indexes mResolutions, which selectResolution built in the same order as
            // mSupportEntity. So this pair reports the chosen entry together with the full list.
            mCallback.onResolution(mResolutions.get(pos), mResolutions);
            mCallback.onNtwkSuc();
            // The play URL does not come back from this call. It arrives later through
            // mP2pCallback and ResponseTask.
            Transfer.getInstance().playMedia(mPlayInfo.getInfohash(),
                    mParam.mediaId, mParam.mediaName, mPlayInfo.getFilesize(),
                    mPlayInfo.getName(), mP2pCallback);
        }

        /* (non-Javadoc)
         * @see com.obrilor.video.das.FSHandler#onFailed(com.obrilor.video.das.FSHandler.EResp)
         */
        @Override
        public synchronized void onFailed(FSHandler.EResp resp) {
            if (!mIsActive) {
                FSLogcat.d(TAG, "FSMediaStrmer object has been destructed");
                return;
            }
            // Only an active streamer reports network failure; no state is changed.
            mCallback.onFail(new Exception("network return failed !"));
        }
    };

    /* video handler */
    private FSHandler videoHandler = new FSHandler() {
        
        /* (non-Javadoc)
         * @see com.obrilor.video.das.FSHandler#onSuccess(com.obrilor.video.das.FSHandler.SResp)
         */
        @Override
        public synchronized void onSuccess(FSHandler.SResp resp) {
            // Same lifecycle guard as the media handler: a reply after destroy is ignored.
            if (!mIsActive) {
                FSLogcat.d(TAG, "FSMediaStrmer object has been destructed");
                return;
            }
            FSVideoPlayEntity entity = null;
            try {
                entity = (FSVideoPlayEntity)resp.getEntity();
            } catch (Exception e) {
                FSLogcat.d(TAG, "onSuccess() ", e);
            }
            if (null == entity) {
                return;
            }
            String vid = entity.getVideo();
            // Video replies are matched on the video id rather than the episode id, again against
            // the id of the latest request.
            if (!TextUtils.equals(mParam.subjectId, vid)) {
                return;
            }
            FSBaseEntity.Play temp = null;
            if (mPlayInfo != null) {
                temp = mPlayInfo;
            }
            mSelected = entity.getSelected();
            mSupportEntity = entity.getMp4();
            int pos = selectPlayInfo();
            if (null != temp) {
                // With false the hash comparison is skipped. The previous task is stopped and
                // deleted even when the new selection has the same infohash, provided mPlayInfo
                // has one.
                deleteSpecTask(temp.getInfohash(), false);
            }
            if (-1 == pos) {
                mCallback.onFail(new Exception("no play info returned !"));
                return;
            }
            mCallback.onResolution(mResolutions.get(pos), mResolutions);
            mCallback.onNtwkSuc();
            // Unlike the media path, this call passes the entry's file name and no media id.
            Transfer.getInstance().playVideo(mPlayInfo.getInfohash(),
                    mPlayInfo.getInfohash(), mParam.mediaName,
                    mPlayInfo.getFilesize(), mPlayInfo.getName(),
                    mPlayInfo.getFilename(), mP2pCallback);
        }

        /* (non-Javadoc)
         * @see com.obrilor.video.das.FSHandler#onFailed(com.obrilor.video.das.FSHandler.EResp)
         */
        @Override
        public synchronized void onFailed(FSHandler.EResp resp) {
            if (!mIsActive) {
                FSLogcat.d(TAG, "FSMediaStrmer object has been destructed");
                return;
            }
            mCallback.onFail(new Exception("network return failed !"));
        }
    };

    /**
     * @info FSStreamer constructor
     * @param callback
     */
    public FSStreamer(StreamCallback callback) {
        mIsActive = true;
        mCallback = callback;
        // The single thread keeps ResponseTask deliveries strictly sequential.
        mExeService = Executors.newSingleThreadExecutor();
    }

    /**
     * @info request Media data
     */
    public synchronized void requestMedia(PlayParam param) {
        // The current task is paused before the argument is checked, so even a rejected request
        // leaves the previous stream paused.
        pauseAction();
        if (null == param) {
            FSLogcat.d(TAG, "request() param must not be null");
            // mParam is left unchanged, so replies still pending for the previous request can
            // still match it.
            mCallback.onFail(new Exception("param must not be null !"));
            return;
        }
        mParam = param;
        // The id sent here is the one mediaHandler later compares against the episode in the
        // reply.
        FSHttpParams httpParam = FSHttpParams.newParams().put("id", param.subjectId);
        try {
            // The request is asynchronous. Only an exception thrown while sending it is reported
            // from here; the outcome arrives at mediaHandler.
            FSDas.getInstance().get(FSDasReq.PM_MEDIA_PLAY, httpParam, mediaHandler);
        } catch (Exception e) {
            mCallback.onFail(e);
        }
    }

    /**
     * @info request Video data
     */
    public synchronized void requestVideo(PlayParam param) {
        pauseAction();
        if (null == param) {
            FSLogcat.d(TAG, "request() param must not be null");
            mCallback.onFail(new Exception("param must not be null !"));
            return;
        }
        mParam = param;
        FSHttpParams httpParam = FSHttpParams.newParams().put("id", param.subjectId);
        try {
            FSDas.getInstance().get(FSDasReq.PV_VIDEO_PLAY, httpParam, videoHandler);
        } catch (Exception e) {
            mCallback.onFail(e);
        }
    }

    /**
     * @info Switch resolution play
     * @param code
     */
    public synchronized void switchResolution(String code, boolean isPlayMedia) {
        // The pause comes before every check, so a null code, the same code or an unknown code
        // still leaves the current task paused.
        pauseAction();
        if (null == code) {
            FSLogcat.d(TAG, "switchResolution() param code must not be null");
            return;
        }
        if (code.equals(mSelected)) {
            FSLogcat.d(TAG, "switchResolution() the same resolution code ,don't switch");
            return;
        }
        int index = 0;
        int pos = -1;
        FSBaseEntity.Play temp = null;
        // This needs an earlier successful reply: with mSupportEntity null, the loop throws
        // NullPointerException. The first entry whose code matches exactly is taken.
        for (FSBaseEntity.Play it : mSupportEntity) {
            if (code.equals(it.getCode())) {
                pos = index;
                temp = it;
                break;
            }
            index++;
        }
        if (-1 == pos) {
            FSLogcat.d(TAG, "switchResolution() can't find out infomation of special param code !");
            return;
        }
        if (mPlayInfo != null) {
            // The old task is stopped and deleted before mPlayInfo is replaced; afterwards its
            // hash would be lost.
            delete();
        }
        // mResolutions is not rebuilt, because a switch only moves the selection within the list
        // already reported.
        mSelected = temp.getCode();
        mPlayInfo = temp;
        // The caller chooses the transfer call, since the streamer does not record which kind of
        // request produced the current list.
        if (isPlayMedia) {
            Transfer.getInstance().playMedia(mPlayInfo.getInfohash(),
                    mParam.mediaId, mParam.mediaName, mPlayInfo.getFilesize(),
                    mPlayInfo.getName(), mP2pCallback);
        } else {
            Transfer.getInstance().playVideo(mPlayInfo.getInfohash(),
                    mPlayInfo.getInfohash(), mParam.mediaName,
                    mPlayInfo.getFilesize(), mPlayInfo.getName(),
                    mPlayInfo.getFilename(), mP2pCallback);
        }
    }

    /**
     * @info request play download media
     * @param data
     */
    public void requestDownloadMedia(PlayDownloadData data) {
        // No network request is made. A minimal Play is built from the download data, so that
        // pause, seek, delete and the hash check in ResponseTask work on this stream. mParam and
        // mSupportEntity are left as they were.
        pauseAction();
        this.mPlayInfo = new FSBaseEntity.Play();
        this.mPlayInfo.setFilesize(data.fileSize);
        this.mPlayInfo.setInfohash(data.infoHash);
        this.mPlayInfo.setName(data.definitionName);
        this.mPlayInfo.setCode(data.definitionCode);
        Transfer.getInstance().playMedia(data.infoHash, data.mediaId,
                data.mediaName, data.fileSize, data.definitionName, mP2pCallback);
    }

    /**
     * @info pause p2p
     */
    public synchronized void pause() {
        pauseAction();
    }

    /**
     * @info inner use for pause
     */
    private void pauseAction() {
        // Without a current entry that has an infohash there is no task to pause.
        if ((null == mPlayInfo) || (null == mPlayInfo.getInfohash())) {
            return;
        }
        FSLogcat.i(TAG, "pause() p2p will pause !");
        // The task is stopped with the PAUSE state, so reStart can resume the same infohash later.
        Transfer.getInstance().stop(mPlayInfo.getInfohash(), true, TransferConstants.TaskState.PAUSE);
    }

    /**
     * @info re start p2p
     */
    public synchronized void reStart() {
        if ((null == mPlayInfo) || (null == mPlayInfo.getInfohash())) {
            return;
        }
        // This resumes only the task for the current entry; a streamer that never selected one
        // does nothing.
        Transfer.getInstance().start(mPlayInfo.getInfohash(), true, true);
    }

    /**
     * @info p2p seek to
     * @param position
     */
    public synchronized void seekTo(int position) {
        if (null == mPlayInfo) {
            return;
        }
        FSLogcat.i(TAG, "seekTo() position=" + position);
        // The position is passed to Transfer unchanged, keyed by the current infohash.
        Transfer.getInstance().setPlayPosition(mPlayInfo.getInfohash(), position);
    }

    public synchronized FSBaseEntity.Play getCurrPlayInfo() {
        
        return this.mPlayInfo;
    }
    
    /**
     * @info get supported resolutions
     */
    public synchronized List<FSResolution> getSuppResolution() {
        
        return mResolutions;
    }
    
    /**
     * @info get play parameter
     */
    public synchronized PlayParam getParam() {

        return mParam;
    }
    
    /**
     * @info get current play task
     */
    public synchronized Task getCurrTask() {
        
        
        // Returns null when nothing is selected; otherwise Transfer is looked up by the current
        // infohash.
        return null == mPlayInfo ? null : Transfer.getInstance().get(mPlayInfo.getInfohash());
    }

    /**
     * @info destroy
     */
    public synchronized void destroy() {
        // State is cleared before the flag drops. Handler replies then see mIsActive false, and
        // ResponseTask finds mPlayInfo null.
        clear();
        mIsActive = false;
    }

    /**
     * @info clear inner variable
     */
    protected void clear() {
        // mParam and mCallback survive clear, so getParam still returns the last request
        // afterwards.
        mSelected = null;
        mSupportEntity = null;
        mPlayInfo = null;
        mResolutions = null;
    }

    /**
     * @info delete the specified p2p task
     * @param infoHash
     * @param isPlayMedia
     */
    protected void deleteSpecTask(String infoHash, boolean isPlayMedia) {
        // Each guard returns without action: a null target hash, no current entry, or a current
        // entry without a hash.
        if (null == infoHash) {
            return;
        }
        if (null == mPlayInfo) {
            return;
        }
        if (null == mPlayInfo.getInfohash()) {
            return;
        }
        if (isPlayMedia) {
            // In media mode only, a target equal to the current hash, ignoring case, is the stream
            // being played and is spared.
            if (mPlayInfo.getInfohash().equalsIgnoreCase(infoHash)) {
                return;
            }
        }
        Transfer.getInstance().stop(infoHash, true, TransferConstants.TaskState.PAUSE);
        Transfer.getInstance().delete(infoHash, true);
        FSLogcat.i(TAG, "deleteCurrTask() delete p2p task");
    }

    /**
     * @info delete the current p2p task
     */
    public synchronized void delete() {
        // An empty hash is treated like a missing entry.
        if ((null == mPlayInfo) || TextUtils.isEmpty(mPlayInfo.getInfohash())) {
            return;
        }
        // Exceptions from Transfer are logged and swallowed, so callers such as switchResolution
        // carry on.
        try {
            Transfer.getInstance().stop(mPlayInfo.getInfohash(), true, TransferConstants.TaskState.PAUSE);
            Transfer.getInstance().delete(mPlayInfo.getInfohash(), true);
            FSLogcat.i(TAG, "delete() delete p2p task");
        } catch (Exception e) {
            FSLogcat.d(TAG, "delete()", e);
        }
    }

    /**
     * @info select the play inner
     */
    protected int selectPlayInfo() {
        // Returns the index of the chosen entry in mResolutions, or -1 when the reply carried no
        // entries. For -1, mPlayInfo is also cleared.
        int pos = -1;
        if (null == mSupportEntity || mSupportEntity.size() < 1) {
            mPlayInfo = null;
            return pos;
        }
        // Without a selected code from the server the match step is skipped, and the first entry
        // is always taken.
        if (null == mSelected) {
            pos = selectResolution(false);
        } else {
            pos = selectResolution(true);
        }
        return pos;
    }

    /**
     * @info select the resolution play
     */
    private int selectResolution(boolean isExist) {
        // Builds one FSResolution per entry and keeps the entry whose code equals mSelected. The
        // loop does not stop early, so with duplicate codes the last match wins. For codes [A, B,
        // C] and mSelected B, pos is 1 and mPlayInfo is B. For mSelected X, pos falls back to 0,
        // mPlayInfo becomes A, and mSelected is rewritten to A.
        int pos = 0;
        int count = 0;
        List<FSResolution> resolutions = new ArrayList<FSResolution>();
        FSResolution res;
        boolean bFound = false;
        for (FSBaseEntity.Play it : mSupportEntity) {
            res = new FSResolution();
            res.code = it.getCode();
            res.name = it.getName();
            if (isExist && TextUtils.equals(mSelected, it.getCode())) {
                mPlayInfo = it;
                bFound = true;
                pos = count;
            }
            resolutions.add(res);
            count++;
        }
        // The list is replaced rather than merged, so getSuppResolution always reflects the latest
        // reply.
        mResolutions = resolutions;
        if (!bFound) {
            pos = 0;
            mPlayInfo = mSupportEntity.get(0);
            // mSelected is rewritten to the fallback's code, so a later switchResolution compares
            // against the entry actually playing.
            mSelected = mPlayInfo.getCode();
        }
        return pos;
    }

    /**
     * 
     * @info task for response
     * 
     */
    class ResponseTask implements Runnable {
        /* play url */
        private String mUrl;
        /* info hash */
        private String mInfoHash;

        /**
         * @info ResponseTask constructor
         * @param url
         * @param infoHash
         */
        ResponseTask(String url, String infoHash) {
            this.mUrl = url;
            this.mInfoHash = infoHash;
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {
            // A URL or infohash that is empty or null is logged and dropped.
            if (TextUtils.isEmpty(mUrl) || TextUtils.isEmpty(mInfoHash)) {
                FSLogcat.i(TAG, "run() mUrl(" + mUrl + ") mInfoHash(" + mInfoHash + ") is null");
                return;
            }
            // mPlayInfo is read once into a local variable, so the check and the delivery below
            // use the same entry even if the field changes meanwhile.
            FSBaseEntity.Play playInfo = FSStreamer.this.mPlayInfo;
            if (null == playInfo) {
                // With no current entry, for example after clear, the URL is forwarded without any
                // hash check.
                FSStreamer.this.mCallback.onRecievePlayURL(mInfoHash, mUrl);
                return;
            }
            synchronized (playInfo) {
                // Compared ignoring case, a URL whose hash differs from the current entry's
                // belongs to a stream replaced by a switch or a new request. Such a URL is logged
                // and not delivered.
                if (!mInfoHash.equalsIgnoreCase(playInfo.getInfohash())) {
                    FSLogcat.i(TAG, "run() p2p return data is not lastest request !");
                } else {
                    FSLogcat.d(TAG, "run() p2p return play url=" + mUrl);
                    FSStreamer.this.mCallback.onRecievePlayURL(mInfoHash, mUrl);
                }
            }
        }
    }
}
