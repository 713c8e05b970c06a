/*
 * Wraps each downloader operation as a command object: the constructor captures the arguments, and
 * run issues one FSP2P call with them. Callers such as Task hand these commands to
 * CmdService.postCmd, which runs a command at once or queues it for its timer thread. Enum
 * arguments travel by ordinal, so the order of constants in the TransferConstants enums is part of
 * what the downloader receives.
 */
package com.obrilor.video.mobile.manage;

import android.app.ActivityManager;
import android.content.Context;

import com.obrilor.video.mobile.p2p.FSP2P;
import com.obrilor.video.mobile.p2p.P2PUtils;

public class CmdImpl {
	/**
	 * Reads ActivityManager.MemoryInfo.availMem, the available system memory in bytes, through the
	 * Context held by the Transfer singleton. Transfer must therefore have its Context before a
	 * command that needs this runs.
	 */
	private static long getSystemAvaialbeMemorySize(){  
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();  
        Context context = Transfer.getInstance().getContext();
        Transfer.getInstance().getContext();  
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
        mActivityManager.getMemoryInfo(memoryInfo);    
        long memSize = memoryInfo.availMem; 
        return memSize;  
    }  

	public static class SetGlobalParamCmd extends Cmd {
		TransferConstants.SetGlobalParamType cmd;
		int value;
		public SetGlobalParamCmd(TransferConstants.SetGlobalParamType cmd, int value) {
			super(291);
			this.cmd = cmd;
			this.value = value;
		}
		@Override
		public void run(FSP2P downloader) {
			// The ordinal is the parameter index sent to the downloader, so reordering or
			// inserting SetGlobalParamType constants changes which parameter is set.
			downloader.p2pSetGlobeParam(cmd.ordinal(), value);
		}
	}
	
	public static class SetNetTypeCmd extends Cmd {
		int netType;
		public SetNetTypeCmd(int netType) {
			super(291);
			this.netType = netType;
		}
		@Override
		public void run(FSP2P downloader) {
			downloader.p2pSetNetType(netType);
		}
	}
	
	public static class SetTaskDownloadPositionCmd extends Cmd {
		Task task;
		int position;
		public SetTaskDownloadPositionCmd(Task task, int position) {
			super(289);
			this.task = task;
			this.position = position;
		}
		@Override
		public void run(FSP2P downloader) {
			downloader.p2pSetDownloadPosition(task.getHashid(), 0, position);
		}
	}
	
	public static class ManageTaskCmd extends Cmd {
		Task task;
		TransferConstants.ManageTaskCmdType cmd;
		int value;
		public ManageTaskCmd(Task task, TransferConstants.ManageTaskCmdType cmd, int value) {
			super(289);
			this.task = task;
			this.cmd = cmd;
			this.value = value;
		}
		@Override
		public void run(FSP2P downloader) {
			TransferConstants.debug_log("TransferImpl", "p2pManageTask." + task.getMedianame() +
							task.getTaskname() + " status:" + task.getStatus() + " type:" + task.getType() + " cmd:" + cmd + " value:" + value);
			// The command type goes by ordinal, so the declaration order of ManageTaskCmdType must
			// match what the downloader expects.
			downloader.p2pManageTask(task.getHashid(), cmd.ordinal(), value, false);
		}
	}
	
	public static class AddHttpTaskCmd extends Cmd {
		Task task;
		public AddHttpTaskCmd(Task task) {
			super(297);
			this.task = task;
		}
		@Override
		public void run(FSP2P downloader) {
			TransferConstants.debug_log("TransferImpl", "p2pAddHttpTask." + task.getMedianame() + 
					task.getTaskname() + " status:" + task.getStatus() + " type:" + task.getType());
			downloader.p2pAddHttpTask(task.getHashid(), task.getTaskname());
		}
	}
	
	public static class AddVirtualTaskCmd extends Cmd {
		Task task;
		public AddVirtualTaskCmd(Task task) {
			super(289);
			this.task = task;
		}
		@Override
		public void run(FSP2P downloader) {
			// Builds a pipe-separated fsp URL from the task's hash, mid, media name and file size,
			// with the size given twice, as ts and as sz.
			final String url = "fsp://" + task.getHashid() + "|auto=4|vt=0|c=|m=" + task.getMid() + "|ts=" + task.getFileSize() + "|sz=" + task.getFileSize() +  "|td=0|crt=0|torrent=null.fsp|mn=" + task.getMedianame();  
			// Example: media path "/sdcard/media", media name "Film" and clarity "HD" give
			// "/sdcard/media/FilmHD", with no separator between name and clarity.
			final String localPath = Transfer.getInstance().getMediaPath() + "/" + task.getMedianame() + task.getClarityName();
			TransferConstants.debug_log("TransferImpl", "p2pAddVirtualTask." + task.getHashid() + task.getMedianame() + " status:" + task.getStatus() + " type:" + task.getType());
			// Only a task without the download flag whose local path lacks room for the file gets
			// 1 and the current available memory as the last two arguments. Any download task, or
			// any task with enough space, gets 0 and 0.
			if (!task.isDownloadType() && !P2PUtils.isSpaceAvailable(localPath, task.getFileSize())) {
				downloader.p2pAddVirtualTask(url, localPath, 0, 1, getSystemAvaialbeMemorySize());
			} else {
				downloader.p2pAddVirtualTask(url, localPath, 0, 0, 0L);
			}
		}
	}
}
