/*
 * Holds one play or download transfer: its identity, file details, status and progress, plus a
 * play callback. Its type is a bit set of PLAY_TYPE (1) and DOWNLOAD_TYPE (16), so one task can be
 * both. start, stop, changePlayState, delete and setTaskBitrate each wrap a ManageTaskCmd and post
 * it to CmdService. They may therefore run later on the timer thread, and none of them consults
 * canStart or canStop. Those two methods map the current status to whether a start or stop is
 * allowed.
 */
package com.obrilor.video.mobile.manage;

import android.annotation.SuppressLint;

import java.io.Serializable;

/**
 * The annotation silences lint about the default-locale toLowerCase call in setHashid.
 */
@SuppressLint("DefaultLocale")
public class Task implements Serializable, Cloneable{
	private static final long serialVersionUID = 833033735525534615L;
	public static final int NONE_TYPE = 0;
    public static final int PLAY_TYPE = 1;
    public static final int DOWNLOAD_TYPE = 16;

    
    // 任务唯一标识符
    private String hashid;
    private String mid;
    private String medianame;
    private String taskname;
    private String filePath;
    private long fileSize;
    private String clarityName;
    
    // 是否p2p下载资源
    private boolean p2pTransfer = true;
    // 任务状态
    private TransferConstants.TaskState status = TransferConstants.TaskState.INIT;
    
    /**
     * Bit set of PLAY_TYPE and DOWNLOAD_TYPE; 0 means NONE_TYPE.
     */
    private int type = 0;
    private boolean isPlayStart = false;
    private boolean isDownloadStart = false;
    private int progress;
    private int rate;
    private long downloadedSize;

	/**
	 * Receives the play URL from NativeCallback, where an empty URL signals failure.
	 */
	private TransferCallBack.PlayCallback mPlayCallback;
    
    public String getHashid() {
        return hashid;
    }

    public void setHashid(String hashid) {
        // The hash is stored lowercase so lookups match whatever case callers pass. A null
        // argument throws NullPointerException.
        this.hashid = hashid.toLowerCase();
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getMedianame() {
        return medianame;
    }

    public void setMedianame(String medianame) {
        this.medianame = medianame;
    }

    public String getTaskname() {
        return taskname;
    }

    public void setTaskname(String taskname) {
        this.taskname = taskname;
    }

    public TransferConstants.TaskState getStatus() {
        return status;
    }

    public void setStatus(TransferConstants.TaskState status) {
        this.status = status;
    }
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getClarityName() {
        return clarityName;
    }

    public void setClarityName(String clarityName) {
        this.clarityName = clarityName;
    }

    public boolean isP2pTransfer() {
        return p2pTransfer;
    }

    public void setP2pTransfer(boolean p2pTransfer) {
        this.p2pTransfer = p2pTransfer;
    }
    
    public void setType(int type) {
        // ORs the flag in rather than replacing the type. For example, setType(1) then setType(16)
        // leaves 17, and a following unsetType(1) leaves 16.
        this.type |= type;
    }
    
    public void unsetType(int type) {
        this.type &= ~type;
    }
    
    public int getType() {
        return type;
    }
    
    public boolean isPlayType() {
        return (this.type & PLAY_TYPE) != 0;
    }
    
    public boolean isDownloadType() {
        return (this.type & DOWNLOAD_TYPE) != 0;
    }
    
    public boolean isNoneType() {
        // Returns true only when no flag is set at all, not when just one flag is missing.
        return this.type == NONE_TYPE;
    }
    
    public boolean isPlayStart() {
        return isPlayStart;
    }

    public void setPlayStart(boolean isPlayStart) {
        this.isPlayStart = isPlayStart;
    }
    
    public boolean isDownloadStart() {
        return isDownloadStart;
    }

    public void setDownloadStart(boolean isDownloadStart) {
        this.isDownloadStart = isDownloadStart;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
    
    public int getProgress() {
        return progress;
    }
    
    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public void setRate(int rate) {
		this.rate = rate;
	}
    public int getRate() {
        return rate;
    }
    
    public void start() {
    	CmdImpl.ManageTaskCmd cmd = new CmdImpl.ManageTaskCmd(this, TransferConstants.ManageTaskCmdType.BEGIN, 0);
    	CmdService.getInstance().postCmd(cmd);
    }
    
    public void stop() {
    	CmdImpl.ManageTaskCmd cmd = new CmdImpl.ManageTaskCmd(this, TransferConstants.ManageTaskCmdType.STOP, 0);
    	CmdService.getInstance().postCmd(cmd);
    }
    
    public void changePlayState(int value) {
    	CmdImpl.ManageTaskCmd cmd = new CmdImpl.ManageTaskCmd(this, TransferConstants.ManageTaskCmdType.SET_STATE, value);
    	CmdService.getInstance().postCmd(cmd);
    }
    
    public void delete(boolean deleteFile) {
    	CmdImpl.ManageTaskCmd cmd;
		if(deleteFile) {
			cmd = new CmdImpl.ManageTaskCmd(this, TransferConstants.ManageTaskCmdType.DELETE, 0);
		} else {
			cmd = new CmdImpl.ManageTaskCmd(this, TransferConstants.ManageTaskCmdType.REMOVE, 0);
		}
		CmdService.getInstance().postCmd(cmd);
    }
    
    public void setTaskBitrate(int rate) {
    	// Sends the rate to the downloader without touching the local rate field, which only
    	// setRate changes.
    	CmdImpl.ManageTaskCmd cmd = new CmdImpl.ManageTaskCmd(this, TransferConstants.ManageTaskCmdType.SET_RATE, rate);
    	CmdService.getInstance().postCmd(cmd);
    }
    
    public TransferCallBack.PlayCallback getPlayCallback() {
    	return mPlayCallback;
    }

    public void setPlayCallback(TransferCallBack.PlayCallback playCallback) {
    	mPlayCallback = playCallback;
    }
    
    /**
     * INIT, NO_USER_PAUSE and PAUSEONSPEED allow a start, and PAUSE allows one only when the user
     * asks. COMPLETE, DOWNLOADING and WAITING refuse. Any other state falls to default and allows
     * it.
     */
    boolean canStart(boolean userStart) {
    	boolean ret = true;
    	switch(status) {
    	case INIT:
    		ret = true;
    		break;
    	case NO_USER_PAUSE:
    		ret = true;
    		break;
    	case COMPLETE:
    		ret = false;
    		break;
    	case DOWNLOADING:
    		ret = false;
    		break;
    	case PAUSE:
    		if(userStart) {
    			ret = true;
    		} else {
    			ret = false;
			}
    		break;
    	case WAITING:
    		ret = false;
    		break;
    	case PAUSEONSPEED:
    		ret = true;
    		break;
		default:
			break;
    	}
    	
    	return ret;
    }
    
    /**
     * Only COMPLETE and PAUSE refuse a stop. Every other state allows it, including INIT and any
     * state not listed.
     */
    boolean canStop() {
    	boolean ret = true;
    	switch(status) {
    	case INIT:
    		break;
    	case NO_USER_PAUSE:
    		ret = true;
    		break;
    	case COMPLETE:
    		ret = false;
    		break;
    	case DOWNLOADING:
    		ret = true;
    		break;
    	case PAUSE:
    		ret = false;
    		break;
    	case WAITING:
    		ret = true;
    		break;
    	case PAUSEONSPEED:
    		ret = true;
    		break;
    	default:
    		break;
    	}
    	
    	return ret;
    }
    
    @Override
    public String toString() {
        // Lists identity and size fields only; status, type and progress are left out.
        return "DownloadEntity [id=" + hashid + ", mid="
                + mid + ", medianame=" + medianame + ", taskname=" + taskname
                + ", fileSize=" + fileSize + ", clarityName=" + clarityName
                + ", p2pTransfer=" + p2pTransfer + "]";
    }

    @Override
    public Task clone() throws CloneNotSupportedException {
    	// Object.clone makes a shallow copy, so the clone shares the same play callback object.
    	return (Task)super.clone();
    }
}
