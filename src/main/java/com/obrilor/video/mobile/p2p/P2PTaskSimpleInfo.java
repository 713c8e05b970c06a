package com.obrilor.video.mobile.p2p;

/**
 * Short state of one kernel task, built by the native library for the task-simple-info query
 * (the native side fills the fields by name).
 */
public class P2PTaskSimpleInfo {
    /**
     * Renaming a field breaks the native fill, because fields are matched by name.
     */
    private String mHashId;
    /**
     * Per mille: 500 means half downloaded, 1000 complete.
     */
    private int mDownloadProgress;// per mille
    private boolean mIsFspOk;// file complete and verified
    private int mDownloadSpeed;
    private String mFilePath;
    private String mFileNames;
    private int mStatus;

    public String getmHashId() {
        return mHashId;
    }

    public int getmDownloadProgress() {
        return mDownloadProgress;
    }

    public boolean getmIsFspOk() {
        return mIsFspOk;
    }

    public int getmDownloadSpeed() {
        return mDownloadSpeed;
    }

    public String getmFilePath() {
        return mFilePath;
    }

    public String getmFileNames() {
        return mFileNames;
    }

    public int getmStatus() {
        return mStatus;
    }
}
