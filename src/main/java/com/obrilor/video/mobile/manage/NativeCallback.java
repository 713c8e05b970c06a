/*
 * Receives the downloader's asynchronous replies through listeners that init registers with
 * CallBackManager. Each reply is matched to a Task in Transfer by play id, and its result becomes
 * a play URL delivered through the task's PlayCallback. A virtual-task reply for a playing task
 * requests global parameter 6; that reply arrives in GetGlobleParamCallbak, which builds the local
 * URL. Each listener that looks up a task returns -1 when none is found and 0 otherwise.
 */
package com.obrilor.video.mobile.manage;

import com.obrilor.video.mobile.p2p.CallBackManager;
import com.obrilor.video.mobile.p2p.FSP2P;
import com.obrilor.video.mobile.p2p.P2PTaskSimpleInfo;

import java.util.ArrayList;

public class NativeCallback {
	private static final String TAG = "FSNativeCallback";
	private static NativeCallback mInstance;
	
	/**
	 * The instance is created on the first call.
	 */
	public static NativeCallback getIntance() {
		if(mInstance == null) {
			mInstance = new NativeCallback();
		}
		
		return mInstance;
	}
	
	static class AddHttpTaskCallbak implements CallBackManager.OnAddHttpTaskCallbakListener {

		@Override
		public int addHttpTaskCallback(int ai_result, String as_playid, int ai_port) {
			Task task = Transfer.getInstance().get(as_playid);
			if(task == null) {
				TransferConstants.debug_log(TAG, "notify play url error, task not exist. " + as_playid);
				return -1;
			}
			
			// A nonzero result sends an empty URL, which is how the play callback learns of the
			// failure.
			if(ai_result != 0) {
				TransferConstants.debug_log(TAG, "notify play url error. " + as_playid);
				NativeCallback.DoPlayCallback(task, "");
			} else {
				String url = "http://127.0.0.1:" + ai_port + "/" + task.getTaskname();
				NativeCallback.DoPlayCallback(task, url);
				TransferConstants.debug_log(TAG, "notify play url:" + url);
			}
			
			return 0;
		}
		
	}
	
	static class AddVirtualTaskCallbak implements CallBackManager.OnAddVirtualTaskCallbakListener {

		@Override
		public int addAirtualTaskCallback(int ai_result, String as_playid) {
			Task task = Transfer.getInstance().get(as_playid);
			if(task == null) {
				return -1;
			}
			
			// Results 0 and 1 both count as success. A playing task is begun and set to state 1, a
			// download task is set to state 0, and any other task is left alone.
			if(ai_result == 0 || ai_result == 1) {
				if(task.isPlayStart()) {
					TransferConstants.debug_log(TAG, "add play callback. " + as_playid);
					FSP2P.getInstance().p2pBeginTask(as_playid);
					FSP2P.getInstance().p2pSetTaskState(as_playid, 1);
					FSP2P.getInstance().p2pGetGlobeParam(6);
				} else if(task.isDownloadType()){
					TransferConstants.debug_log(TAG, "add download callback. " + as_playid);
					FSP2P.getInstance().p2pSetTaskState(as_playid, 0);
				}
			} else {
				TransferConstants.debug_log(TAG, "notify play url error. " + as_playid);
				NativeCallback.DoPlayCallback(task, "");
			}
			
			return 0;
		}
		
	}

	static class GetGlobleParamCallbak implements CallBackManager.OnGetGlobleParamCallbackLinstener {

		@Override
		public int getGlobleParamCallback(int setGlobalParamIndex, int value) {
			String as_playid = Transfer.getInstance().getPlayInfoHash();
			if(as_playid == null) {
				return -1;
			}
			Task task = Transfer.getInstance().get(as_playid);
			if(task == null) {
				return -1;
			}
			String url = "http://127.0.0.1:" +
					value + "/movie/" + as_playid + ".mp4?movie_index=0&run=false";
			DoPlayCallback(task, url);
			TransferConstants.debug_log(TAG, "notify play url:" + url);
			return 0;
		}
		
	}
	
	static class GetTaskSimpleInfoCallbak implements CallBackManager.OnGetTaskSimpleInfoCallbackLinstener {

		@Override
		public int getTaskSimpleInfo(ArrayList<P2PTaskSimpleInfo> taskInfos) {
			// The watchdog timestamp is refreshed first, so even a null list, or a reply while the
			// downloader is not ready, counts as a reply.
			CmdService.getInstance().onCheckUpdateReturn();
			if(taskInfos != null && FSP2P.getInstance().isServiceOk()) {
				Transfer.getInstance().updateInfo(taskInfos);
			}
			return 0;
		}
		
	}

	private static void DoPlayCallback(Task task, String url) {
		// Exceptions thrown by the listener are swallowed, so the native callback still returns
		// normally.
		try {
			if(task.getPlayCallback() != null) {
				task.getPlayCallback().onRecievePlayURL(task.getHashid(), url);
			}
		} catch(Exception e) {
		}
	}
	
	void init() {
		CallBackManager mgr = CallBackManager.getIntance();
		mgr.setAddHttpTaskCallbackListener(new AddHttpTaskCallbak());
		mgr.setAddVirtualTaskCallbackListener(new AddVirtualTaskCallbak());
		mgr.setOnGetGlobleParamCallbackLinstener(new GetGlobleParamCallbak());
		mgr.setOnGetTaskSimpleInfoCallbackLinstener(new GetTaskSimpleInfoCallbak());
	}
}
