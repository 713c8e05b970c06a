/*
 * Declares the transfer API and hands out a single TransferImpl instance, created when the class
 * loads. Commands and callbacks rely on it for several things: task lookup by hash, the Context,
 * the media path, the playing task's hash and task-info updates.
 */
package com.obrilor.video.mobile.manage;

import android.content.Context;

import com.obrilor.video.mobile.p2p.P2PTaskSimpleInfo;

import java.util.ArrayList;

public abstract class Transfer {
	private static Transfer mInstance = new TransferImpl();
	
	static public Transfer getInstance() {
		return mInstance;
	}

	public static class TransferInitParam {
		/**
		 * These defaults are kept unless the caller sets the fields.
		 */
		public String ip = "255.255.255.255";
		public String mac = "111111111111";
		public String version = "0.0.0.0";
	}
	
	public abstract void init(String rootPath, String mediaPath, int maxDownloadCount, Context context, TransferInitParam initParam);
	public abstract void destroy();
	public abstract void start(String hashid, boolean isPlay, boolean userStart);
	public abstract void start(boolean userStart);
	public abstract void stop(String hashid, boolean isPlay, TransferConstants.TaskState taskState);
	public abstract void stop(TransferConstants.TaskState taskState);
	public abstract void delete(String hashid, boolean isPlay);
	public abstract void remove(String hashid, boolean isPlay);
	/**
	 * The native callbacks call this by play id and return -1 when it yields null.
	 */
	public abstract Task get(String hashid);
	@Deprecated
	public abstract ArrayList<Task> get();
	public abstract ArrayList<Task> get(ArrayList<String> taskids);
	public abstract void playMedia(String hashid, String mid, String mediaName, long fileSize, String clarityName, TransferCallBack.PlayCallback cb);
	public abstract void playVideo(String hashid, String mid, String mediaName, long fileSize, String clarityName, String taskName, TransferCallBack.PlayCallback cb);
	public abstract void download(String hashid, String mid, String mediaName, long fileSize, String clarityName, String taskName);
	public abstract void setMaxDownloadCount(int count);
	public abstract void setDownloadSpeed(int maxSpeed);
	public abstract void setUploadSpeed(int maxSpeed);
	public abstract void setBitrate(String hashid, int rate);
	/**
	 * Prefix of each virtual task's local path.
	 */
	public abstract String getMediaPath();
	public abstract void changeMediaPath(String path);
	public abstract void setNetInfo(String ip, TransferConstants.NetType netType);
	/**
	 * A non-empty value arms CmdService's callback watchdog. GetGlobleParamCallbak builds its URL
	 * from this hash and gives up on null.
	 */
	public abstract String getPlayInfoHash();
	public abstract void notifyAddComplete();
	/**
	 * Supplies the Context used to read available memory when a virtual task is added.
	 */
	public abstract Context getContext();
	public abstract void setPlayPosition(String hashid, int playPosition);
	public abstract void p2pReport(String message);
	/**
	 * Called from the task-info callback only when the list is non-null and the downloader reports
	 * ready.
	 */
	public abstract void updateInfo(ArrayList<P2PTaskSimpleInfo> taskInfos);
}
