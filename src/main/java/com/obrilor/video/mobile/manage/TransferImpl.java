/*
 * Keeps an in-memory list of transfer tasks, matched case-insensitively by hash id, and drives
 * them through a P2P kernel and a command service. Play requests (type 1) and download requests
 * (type 16) both go through add, which merges a request into any task with the same hash, posts an
 * add command and then calls Schedule. Schedule moves WAITING download tasks to DOWNLOADING in
 * list order, but only while no play hash is set and the running count is under the maximum.
 * Stopping, removing and completing a task lower that count and schedule again. Public entry
 * points that touch the list are synchronized on the instance, and the NoLock helpers and Schedule
 * rely on that lock already being held. init sets the media path, the context and the download
 * cap, and it initializes the services that commands are posted to.
 */
package com.obrilor.video.mobile.manage;

import android.annotation.SuppressLint;
import android.content.Context;

import com.obrilor.video.mobile.p2p.FSP2P;
import com.obrilor.video.mobile.p2p.P2PTaskSimpleInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

@SuppressLint("DefaultLocale")
public class TransferImpl extends Transfer{
	private static final String TAG = "TransferImpl";
	
	private Context mContext;
	private String mMediaPath;
	
	/**
	 * Hash of the task now being played, stored lower-case; while it is non-null, Schedule starts
	 * no downloads.
	 */
	private String mPlayInfoHash;//当前点播的hashid                      
	/**
	 * Shared task list, guarded by the instance lock; its order decides which WAITING downloads
	 * Schedule starts first.
	 */
	private ArrayList<Task> mTasks = new ArrayList<Task>();//tasklist
	private int mMaxDownloadCount;//下载最大个数
	/**
	 * Tasks that Schedule moved to DOWNLOADING and that have not yet been stopped, removed or
	 * completed; stop(targetstate) resets it to 0.
	 */
	private int mCurrentRunningTaskCount = 0;//正在下载的个数
	/**
	 * Set by notifyAddComplete; until then, kernel reports for hashes not in the list are ignored
	 * instead of being deleted as garbage.
	 */
	boolean firstAddComplete = false;

	@Override
	public void init(final String rootPath, final String mediaPath, final int maxDownloadCount,
			final Context context, Transfer.TransferInitParam transferInitParam) {
		// Initialization order: the native callback interface first, then the P2P kernel with the
		// network parameters and root path, then the command service that later commands are
		// posted to.
		this.mContext = context;
		this.mMaxDownloadCount = maxDownloadCount;
		this.mMediaPath = mediaPath;
		
		// 初始化回调函数接口
		NativeCallback.getIntance().init();

		// 初始化内核和命令服务
		FSP2P.getInstance().init(transferInitParam.ip, transferInitParam.mac, transferInitParam.version, rootPath, context);
		CmdService.getInstance().init(context);
		
		if (TransferConstants.debug_to_file) {
			DebugFileLog.init(mMediaPath);
		}
		TransferConstants.debug_log(TAG, "start transfer******************************************");
		TransferConstants.debug_log(TAG, "root path:" + mMediaPath);
	}

	@Override
	public void destroy() {
		// The command service is shut down before the P2P kernel exits.
		CmdService.getInstance().destroy();
		FSP2P.getInstance().exitP2P();
	}
	
	@Override
	public void notifyAddComplete() {
		firstAddComplete = true;
		TransferConstants.debug_log(TAG, "add complete");
	}
	
	@Override
	public void setMaxDownloadCount(int count) {
		// The new cap takes effect on the next Schedule call, which start, stop, remove, add or a
		// completion report triggers.
		this.mMaxDownloadCount = count;
	}
	
	@Override
	public void playMedia(String hashid, String mid, String medianame,
			long filesize, String clarityname, TransferCallBack.PlayCallback callback) {
		// Builds a P2P play task with a lower-cased hash and records it as the playing hash before
		// add, so the Schedule at the end of add starts no downloads.
		Task task = new Task();
		task.setHashid(hashid.toLowerCase());
		task.setMid(mid);
		task.setMedianame(medianame);
		task.setFileSize(filesize);
		task.setClarityName(clarityname);
		task.setP2pTransfer(true);
		task.setType(1);// 点播类型
		task.setPlayStart(true);
		
		mPlayInfoHash = task.getHashid();
		add(task, callback);
	}
	
	@Override
	public void playVideo(String hashid, String mid, String medianame,
			long filesize, String clarityname, String taskname, TransferCallBack.PlayCallback callback) {
		// Like playMedia, but with a task name and P2P turned off, so add posts an HTTP task
		// command and starts the task at once.
		Task task = new Task();
		task.setHashid(hashid.toLowerCase());
		task.setMid(mid);
		task.setMedianame(medianame);
		task.setFileSize(filesize);
		task.setClarityName(clarityname);
		task.setTaskname(taskname);
		task.setP2pTransfer(false);
		task.setType(1);// 点播类型
		task.setPlayStart(true);
		
		mPlayInfoHash = task.getHashid();
		add(task, callback);
	}
	
	@Override
	public void download(String hashid, String mid, String medianame,
			long filesize, String clarityname, String taskname) {
		// Status and download-start flag keep the Task defaults; add copies them onto an existing
		// play task with the same hash.
		Task task = new Task();
		task.setHashid(hashid.toLowerCase());
		task.setMid(mid);
		task.setMedianame(medianame);
		task.setFileSize(filesize);
		task.setClarityName(clarityname);
		task.setTaskname(taskname);
		task.setP2pTransfer(true);
		task.setType(16);// 下载类型
		add(task, null);
	}
	
	@Override
	public void remove(String hashid, boolean isplay) {
		// removeTask uses isplay to pick the play or the download side; deleteFile stays false, so
		// files are kept.
		removeTask(hashid.toLowerCase(), isplay, false);
	}
	
	@Override
	public void delete(String hashid, boolean isplay) {
		// Same as remove but asks Task.delete to remove files; the hash is not lower-cased here,
		// and getNoLock matches case-insensitively.
		removeTask(hashid, isplay, true);
	}


	@Override
	synchronized public Task get(String hashid) {
		return getNoLock(hashid.toLowerCase());
	}
	
	@Override
	synchronized public ArrayList<Task> get(ArrayList<String> hashids) {
		// Returns null, not an empty list, when no hash matches; tasks that are not of download
		// type are left out.
		ArrayList<Task> retTasks = null;
		for(int i = 0; i < hashids.size(); i++) {
			Task task = getNoLock(hashids.get(i));
			if (task != null && task.isDownloadType()) {
				if (retTasks == null) {
					retTasks = new ArrayList<Task>();
				}
				retTasks.add(task);
			}
		}
		return retTasks;
	}


	@Override
	synchronized public ArrayList<Task> get() {
		// Shallow copy: callers can iterate it outside the lock, but the Task objects are shared.
		ArrayList<Task> retJobs = (ArrayList<Task>) (mTasks.clone());
		return retJobs;
	}

	@Override
	public String getPlayInfoHash() {
		return mPlayInfoHash;
	}

	@Override
	synchronized public void start(String hashid, boolean isplay, boolean userStart) {
		Task task = getNoLock(hashid);
		if (task != null) {
			TransferConstants.debug_log(TAG, "start task." + task.getMedianame() + task.getTaskname() + " isplay:" + isplay + " status:" + task.getStatus() + " type:" + task.getType());
			
			// Play start marks the task as playing and starts it at once without Schedule, which
			// would return early anyway while a play hash is set.
			if (isplay) {
				task.setPlayStart(true);
				mPlayInfoHash = hashid.toLowerCase();
				task.start();
				task.changePlayState(1);
				TransferConstants.debug_log(TAG, "start task." + task.getMedianame() + task.getTaskname() + " start play task");
			}
			else {
				// A download start only queues the task as WAITING; Schedule decides whether it
				// begins, based on the play hash and the running count.
				if (task.canStart(userStart)) {
					task.setDownloadStart(true);
					task.setStatus(TransferConstants.TaskState.WAITING);
					TransferConstants.debug_log(TAG, "start task." + task.getMedianame() + task.getTaskname() + " start download task");
					Schedule();
				}
				else {
					TransferConstants.debug_log(TAG, "start task." + task.getMedianame() + task.getTaskname() + " can not start download task");
				}
			}
		}
	}

	@Override
	synchronized public void start(boolean userStart) {
		TransferConstants.debug_log(TAG, "start all task");
		// Queues each task that passes canStart(userStart), then one Schedule pass starts as many
		// as the cap allows.
		for (int i = 0; i < mTasks.size(); i++) {
			Task task = mTasks.get(i);
			if (task.canStart(userStart)) {
				task.setDownloadStart(true);
				task.setStatus(TransferConstants.TaskState.WAITING);
			}
		}
		Schedule();
	}
	
	@Override
	synchronized public void stop(String hashid, boolean isplay, TransferConstants.TaskState targetstate) {
		stopNoLock(hashid, isplay, targetstate);
	}
	
	@Override
	synchronized public void stop(TransferConstants.TaskState targetstate) {
		TransferConstants.debug_log(TAG, "stop all task");
		
		for (int i = 0; i < mTasks.size(); i++) {
			Task task = mTasks.get(i);
			// Only download-type tasks that canStop are stopped. The running count is then set
			// straight to 0, and no Schedule follows.
			if (task.isDownloadType() && task.canStop()) {
				task.setStatus(targetstate);
				task.stop();
			}
		}
		mCurrentRunningTaskCount = 0;
		TransferConstants.debug_log(TAG, "count = 0.");
	}

	@Override
	synchronized public void setBitrate(String hashid, int bitrate) {
		Task task = getNoLock(hashid);
		if (task != null) {
			task.setTaskBitrate(bitrate);
		}
	}

	@Override
	public void setPlayPosition(final String infohash, final int position) {
		Task task = getNoLock(infohash);
		// Only P2P tasks get a download-position command; HTTP tasks are left as they are.
		if (task != null && task.isP2pTransfer()) {
			CmdImpl.SetTaskDownloadPositionCmd setPositionCmd = new CmdImpl.SetTaskDownloadPositionCmd(task, position);
			CmdService.getInstance().postCmd(setPositionCmd);
		}
	}
	
	@Override
	synchronized public void updateInfo(ArrayList<P2PTaskSimpleInfo> p2ptaskinfos) {
		// Each kernel report is applied through the private updateInfo while this method holds the
		// lock.
		Iterator<P2PTaskSimpleInfo> iter = p2ptaskinfos.iterator();
		while (iter.hasNext()) {
			P2PTaskSimpleInfo item = iter.next();
			updateInfo(item);
		}
	}
	
	@Override
	public void setNetInfo(String localIP, TransferConstants.NetType netType) {
		// The net type command is posted before the local IP command.
		CmdImpl.SetNetTypeCmd netCmd = new CmdImpl.SetNetTypeCmd(netType.getValue());
		CmdService.getInstance().postCmd(netCmd);
		
		byte[] byteIP = new byte[4];
		String array[] = localIP.split("\\.");
		byteIP[3] = (byte) (Integer.parseInt(array[0]) & 0xff);
		byteIP[2] = (byte) (Integer.parseInt(array[1]) & 0xff);
		byteIP[1] = (byte) (Integer.parseInt(array[2]) & 0xff);
		byteIP[0] = (byte) (Integer.parseInt(array[3]) & 0xff);
		
		int iIP = byteIP[3] & 0xFF;
		// Masking after the shift drops the sign extension of bytes of 128 or more: (byte)168
		// widens to -88, and (-88<<8)&0xFF00 gives 0xA800.
		iIP |= ((byteIP[2] << 8) & 0xFF00);
		iIP |= ((byteIP[1] << 16) & 0xFF0000);
		// When the last octet is 128 or more, the top bit is set and iIP is negative.
		iIP |= ((byteIP[0] << 24) & 0xFF000000);

		CmdImpl.SetGlobalParamCmd ipCmd = new CmdImpl.SetGlobalParamCmd(TransferConstants.SetGlobalParamType.LOCAL_IP, iIP);
		CmdService.getInstance().postCmd(ipCmd);
	}
	
	@Override
	public void setDownloadSpeed(int speed) {
		CmdImpl.SetGlobalParamCmd cmd = new CmdImpl.SetGlobalParamCmd(TransferConstants.SetGlobalParamType.MAX_DOWNLOAD_RATE, speed);
		CmdService.getInstance().postCmd(cmd);
	}

	@Override
	public void setUploadSpeed(int speed) {
		CmdImpl.SetGlobalParamCmd cmd = new CmdImpl.SetGlobalParamCmd(TransferConstants.SetGlobalParamType.MAX_UPLOAD_RATE, speed);
		CmdService.getInstance().postCmd(cmd);
	}
	
	@Override
	public Context getContext() {
		return mContext;
	}

	@Override
	public String getMediaPath() {
		return mMediaPath;
	}

	@Override
	public void changeMediaPath(String mediaPath) {
		this.mMediaPath = mediaPath;
	}

	
	/**
	 * 发送p2p报告
	 */
	@Override
	public void p2pReport(String reportString) {
		// The report is dropped silently when the P2P service is not ready.
		if (FSP2P.getInstance().isServiceOk()) {
			FSP2P.getInstance().p2pReport(reportString);
		}
	}

	// ////////////////////////Transfer核心函数///////////////////////
	private synchronized void add(Task task, TransferCallBack.PlayCallback callback) {
		if (task == null) {
			return;
		}
		// Makes sure the media directory exists; any failure is swallowed and the add goes on.
		try {
			File targetDir = new File(mMediaPath);
			if (!targetDir.exists()) {
				targetDir.mkdirs();
			}
		} catch (Exception e) {
		}

		// A new hash is appended to the list; a known hash merges the request into the stored
		// task.
		Task tmpTask = getNoLock(task.getHashid());
		if (tmpTask == null) {
			tmpTask = task;
			mTasks.add(tmpTask);
			TransferConstants.debug_log(TAG, "add task(not exist)." + task.getMedianame() + task.getTaskname() + " status:" + task.getStatus()  + " type:" + task.getType());
		}
		else {
			// A download request for a task that is already a download is rejected with no
			// callback, command or Schedule. A download request for a playing task copies the task
			// name (when given), the status and the download-start flag onto it.
			if (task.isDownloadType()) {
				if (tmpTask.isDownloadType()) {
					TransferConstants.debug_log(TAG, "add task faild because same task exist." + tmpTask.getMedianame() + tmpTask.getTaskname() + " status:" + tmpTask.getStatus() + " type:" + tmpTask.getType());
					return;
				}
				
				if (task.getTaskname() != null) {
					tmpTask.setTaskname(task.getTaskname());
				}
				tmpTask.setStatus(task.getStatus());
				tmpTask.setDownloadStart(task.isDownloadStart());
			}
			else {
				// A play request for a known task only updates its play-start flag.
				tmpTask.setPlayStart(task.isPlayStart());
			}
			tmpTask.setType(task.getType());
			TransferConstants.debug_log(TAG, "add task(exist)." + task.getMedianame() + task.getTaskname() + " status:" + task.getStatus() + " type:" + task.getType());
		}

		if (callback != null) {
			// 点播回调函数
			tmpTask.setPlayCallback(callback);
		}
		// P2P versus HTTP follows the stored task, not the request. A download added to a P2P task
		// that is already playing returns here, posting nothing and skipping Schedule.
		if (tmpTask.isP2pTransfer()) {
			if (task.isDownloadType() && tmpTask.isPlayStart()) {
				// 已经在点播了
				return;
			}
			// The virtual-task command is built from the request object, not from the stored task.
			CmdImpl.AddVirtualTaskCmd addVirtualTaskCmd = new CmdImpl.AddVirtualTaskCmd(task);
			CmdService.getInstance().postCmd(addVirtualTaskCmd);
		}
		else {
			// HTTP tasks are posted and started right away, outside Schedule and the download cap.
			CmdImpl.AddHttpTaskCmd addHttpTaskCmd = new CmdImpl.AddHttpTaskCmd(tmpTask);
			CmdService.getInstance().postCmd(addHttpTaskCmd);
			tmpTask.start();
		}

		Schedule();
	}

	private synchronized void removeTask(String hashid, boolean isplay, boolean deleteFile) {
		// A null or unknown hash does nothing.
		if (hashid == null) return;
		Task task = getNoLock(hashid);
		if (task == null) return;
		try {
			// Stops the requested side with PAUSE as the target state, then unsets type 1 for play
			// or 16 for download.
			stopNoLock(hashid, isplay, TransferConstants.TaskState.PAUSE);
			TransferConstants.debug_log(TAG, "removeTask." + task.getMedianame() + task.getTaskname() + " status:" + task.getStatus() + " type:" + task.getType());
			// If the task is still DOWNLOADING after the stop, the running count is decremented
			// here.
			if (!isplay) {
				if (task.getStatus() == TransferConstants.TaskState.DOWNLOADING) {
					mCurrentRunningTaskCount--;
					TransferConstants.debug_log(TAG, "--count." + mCurrentRunningTaskCount);
				}
			}
			else {
				if (mPlayInfoHash != null && task.getHashid().equals(mPlayInfoHash)) {
					mPlayInfoHash = null;
				}
			}
			if (isplay) {
				task.unsetType(1);
			}
			else {
				task.unsetType(16);
			}
		}
		catch (Exception e) {

		}
		
		// 之前是点播状态，后来转为下载状态，或者下载任务转为无状态，此时remove才是真正的删除
		if (task.isNoneType() || !isplay) {
			// A download removal always deletes the task in the kernel and drops it from the list.
			// A play removal does so only when no type remains, for example a task that was played
			// but never downloaded. Exceptions above are swallowed, so this step still runs.
			TransferConstants.debug_log(TAG, "removeTask(kernel)." + task.getMedianame() + task.getTaskname() + " status:" + task.getStatus()  + " type:" + task.getType());
			task.delete(deleteFile);
			mTasks.remove(task);
		}
		Schedule();
	}

	/**
	 * Takes no lock of its own; within this class its callers are synchronized methods.
	 */
	public void stopNoLock(String hashid, boolean isplay, TransferConstants.TaskState targetstate) {
		if (hashid == null) {
			TransferConstants.debug_log(TAG, "stop task failed because hashid is null.");
			return;
		}
		Task task = getNoLock(hashid);
		if (task == null) {
			TransferConstants.debug_log(TAG, "stop task failed because task is null." + hashid);
			return;
		}

		TransferConstants.debug_log(TAG, "stop task." + task.getMedianame() + task.getTaskname() + " isPlay:" + isplay + " status:" + task.getStatus() + " type:" + task.getType() + " stopState:" + targetstate);
		
		// Stopping play clears the play flag. The kernel task is stopped if no download was
		// started, or if the download is not DOWNLOADING. Otherwise it keeps running, and only its
		// play state changes to 0.
		if (isplay) {
			task.setPlayStart(false);
			if (!task.isDownloadStart()) {
				// 直接停止vod
				TransferConstants.debug_log(TAG, "stop play task(no download)." + task.getMedianame() + task.getTaskname() + " status:" + task.getStatus() + " type:" + task.getType() + " stopState:" + targetstate);
				task.stop();
			} 
			else {
				if (task.getStatus() != TransferConstants.TaskState.DOWNLOADING) {
					// 如果是点播的缘故才下载的，暂停下载
					TransferConstants.debug_log(TAG, "stop play task(download is stop)." + task.getMedianame() + task.getTaskname() + " status:" + task.getStatus() + " type:" + task.getType() + " stopState:" + targetstate);
					task.stop();
				}
				task.changePlayState(0);
			}
						
			// Clearing the play hash lets the Schedule call below start queued downloads.
			if (mPlayInfoHash != null && mPlayInfoHash.equalsIgnoreCase(hashid)) {
				mPlayInfoHash = null;
			}
		}
		else {
			// Stopping a download acts only when canStop. A task that is also playing keeps
			// running under its new status, so playback is not cut off.
			if (task.canStop()) {
				if (task.getStatus() == TransferConstants.TaskState.DOWNLOADING) {
					mCurrentRunningTaskCount--;
					TransferConstants.debug_log(TAG, "--count." + mCurrentRunningTaskCount);
				}
				task.setDownloadStart(false);
				task.setStatus(targetstate);
				if (!task.isPlayStart()) {
					TransferConstants.debug_log(TAG, "stop download task(no play)." + task.getMedianame() + task.getTaskname() + " status:" + task.getStatus() + " type:" + task.getType() + " stopState:" + targetstate);
					task.stop();
				}
				else {
					TransferConstants.debug_log(TAG, "stop download task(have play)." + task.getMedianame() + task.getTaskname() + " status:" + task.getStatus() + " type:" + task.getType() + " stopState:" + targetstate);
				}
			}
		}
				
		Schedule();
	}

	private void updateInfo(P2PTaskSimpleInfo taskInfo) {
		Task task = getNoLock(taskInfo.getmHashId());
		
		if (task != null) {
			// Kernel progress is in tenths of a percent: 537 gives 53 here. A value of 100 is held
			// at 99 until getmIsFspOk() is true, so completion waits for that flag.
			int progress = (taskInfo.getmDownloadProgress()) / 10;

			if (progress == 100 && taskInfo.getmIsFspOk() == false) {
				progress = 99;
			}
			if (progress >= 0) {
				task.setProgress(progress);
			}
			else {
				TransferConstants.debug_log(TAG, "set progress failed");
			}
			int rate = taskInfo.getmDownloadSpeed();
			task.setRate(rate);
			
			// Downloaded bytes are the raw value as a fraction of 1000: 537 with a 2,000,000-byte
			// file gives about 1,074,000. The product is worked out in float.
			long downloadeSize = (long) (taskInfo.getmDownloadProgress() * task.getFileSize() * (0.001f));
			if (downloadeSize >= 0) {
				task.setDownloadedSize(downloadeSize);
			}
			else {
				TransferConstants.debug_log(TAG, "set downloadeSize failed");
			}
			
			String filepath = taskInfo.getmFilePath();
			String filename = taskInfo.getmFileNames();
			boolean set = true;
			// The file path is set only when both parts are non-empty and the name ends in .mp4 or
			// .MP4; /sdcard//video with a.mp4 becomes /sdcard/video/a.mp4.
			if (filepath == null || filepath.length() == 0) {
				set = false;
			}
			if (filename == null || filename.length() == 0) {
				set = false;
			}
			if (filename == null || !(filename.endsWith(".mp4") || filename.endsWith(".MP4"))) {
				set = false;
			}
			
			if (set) {
				filepath = filepath.replace("//", "/");
				if (filepath.endsWith("/")) {
					task.setFilePath(filepath + filename);
				}
				else {
					task.setFilePath(filepath + "/" + filename);
				}
			}
			
			// The first 100 report for a download task marks it COMPLETE. If it was DOWNLOADING, a
			// slot is freed and Schedule runs, which only picks WAITING tasks.
			if (progress == 100 && task.isDownloadType() && task.getStatus() != TransferConstants.TaskState.COMPLETE) {
				TransferConstants.debug_log(TAG, "task complete." + task.getMedianame() + task.getTaskname() + " status:" + task.getStatus() + " type:" + task.getType());
				if (task.getStatus() == TransferConstants.TaskState.DOWNLOADING) {
					mCurrentRunningTaskCount--;
					TransferConstants.debug_log(TAG, "--count." + mCurrentRunningTaskCount);
					Schedule();
				}
				task.setStatus(TransferConstants.TaskState.COMPLETE);
			}
		} 
		else {
			// After notifyAddComplete, a report for a hash not in the list deletes that kernel
			// task and its files through a throwaway Task that carries only the hash.
			if (firstAddComplete) {
				TransferConstants.debug_log(TAG, "delete garbage task!" 
						+ taskInfo.getmHashId() + " : " 
						+ taskInfo.getmFileNames() + " : " 
						+ (taskInfo.getmDownloadProgress()) / 10 
						+ " : " + taskInfo.getmDownloadSpeed() 
						+ " : " + taskInfo.getmStatus());
				Task garbageTask = new Task();
				garbageTask.setHashid(taskInfo.getmHashId());
				garbageTask.delete(true);
			}
		}
	}

	/**
	 * Linear, case-insensitive scan: the first match wins, and null means absent. The caller must
	 * hold the lock.
	 */
	private Task getNoLock(String infohash) {
		for (int i = 0; i < mTasks.size(); i++) {
			Task task = mTasks.get(i);
			if (task.getHashid().equalsIgnoreCase(infohash)) {
				return task;
			}
		}
		return null;
	}

	private void Schedule() {
		TransferConstants.debug_log(TAG, "Schedule start --------------------------------------");
		
		// No downloads are started while something is playing.
		if (mPlayInfoHash != null) {
			TransferConstants.debug_log(TAG, "Schedule. have play");
			return;
		}
		
		if (mCurrentRunningTaskCount >= mMaxDownloadCount) {
			TransferConstants.debug_log(TAG, "Schedule. beyond max count");
			return;
		}
		
		// Walks the list in order, starting WAITING downloads and returning once the cap is
		// reached. With a cap of 2 and one task running, only the first WAITING task starts.
		for (int i = 0; i < mTasks.size(); i++) {			
			Task task = mTasks.get(i);
			if (task.isDownloadType() && task.getStatus() == TransferConstants.TaskState.WAITING) {
				task.setStatus(TransferConstants.TaskState.DOWNLOADING);
				task.start();
				
				mCurrentRunningTaskCount++;
				TransferConstants.debug_log(TAG, "++count." + mCurrentRunningTaskCount);
				TransferConstants.debug_log(TAG, "Schedule begin task. " + task.getMedianame() + task.getTaskname() + " status:" + task.getStatus()  + " type:" + task.getType());
				if (mCurrentRunningTaskCount >= mMaxDownloadCount) {
					TransferConstants.debug_log(TAG, "Schedule. beyond max count");
					return;
				}
			}
			else {
				TransferConstants.debug_log(TAG, "Schedule. should not start" + task.getMedianame() + task.getTaskname() + " status:" + task.getStatus()  + " type:" + task.getType());
			}
		}
	}

}
