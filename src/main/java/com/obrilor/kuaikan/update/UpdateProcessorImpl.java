/*
 * Drives the in-app update flow on top of FSUpdater. init registers the two callbacks and sets the
 * state to PRECHECK, and checkUpdate starts a version check. When the check callback reports an
 * update, handleUpdateByStrategy chooses between an install prompt, a mobile-data prompt or a
 * silent Wi-Fi download. Each stage is published through the shared UpdateState. Cancelling a
 * prompt stores the current day number, which checkUpdateOnLaunch compares against THRESHOLD to
 * skip checks at launch.
 */
package com.obrilor.kuaikan.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.updater.FSUpdater;
import com.obrilor.updater.FSUpdaterCallback;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.entity.FSUpdateObrilorAppEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSDevice;

public class UpdateProcessorImpl extends UpdateProcessor {
	
	/**
	 * 1.初始化updater模块
	 * 2.处理检查后的信息
	 * 3.调用升级方法 mCheckCallback，mDownloadCallback处理回调
	 * 
	 */
	private Context mContext;
	/**
	 * Unit is whole days, matching the day numbers that getTimeDiffFromLastCancelUpdate returns.
	 */
	private final int THRESHOLD = 3;//天,间隔多少天后再提醒升级
	private final int DIALOG_3G_HINT = 0;
	private final int DIALOG_INSTALL = 1;
	private UpdateProcessor.CheckTiming mCheckTiming;

	//加载updater模块
	@Override
	public void init(Context ctx) {
		mContext = ctx;
		// The check and download results only reach this class through these two callbacks, so
		// init must run before checkUpdate.
		FSUpdater.getInstance().init(ctx, FSDirMgmt.getInstance().getPath(
				FSDirMgmt.WorkDir.UPDATE), mCheckCallback, mDownloadCallback);
		UpdateState.getInstance().setCurStateAndNotify(
				UpdateState.UpdateStateType.PRECHECK);
	}

	@Override
	public void checkUpdate(CheckTiming ct) {
		mCheckTiming = ct;
		// mCheckTiming is also read by the error callback to decide whether to show a toast.
		if (mCheckTiming == CheckTiming.onLaunch) {
			checkUpdateOnLaunching();
		} else {
			checkUpdateAndNotify();
		}
	}

	//启动时检测
	private void checkUpdateOnLaunching() {
		long timeDiff = getTimeDiffFromLastCancelUpdate();
		// A launch check runs only when the network is up and at least THRESHOLD days have passed
		// since the last cancel. For example, a cancel stored on day 100 blocks launch checks on
		// days 100 to 102 and allows them from day 103.
		if (FSDevice.Network.isAvailable(mContext) && (timeDiff >= THRESHOLD)) {
			checkUpdateAndNotify();
		}
	}

	//检查更新并通知状态
	private void checkUpdateAndNotify() {
		UpdateState.getInstance().setCurStateAndNotify(
				UpdateState.UpdateStateType.CHECKING);
		FSUpdater.getInstance().check(FSApp.getInstance().getVersion(),
				FSApp.getInstance().getType(), "",FSDevice.OS.getVersion());
	}

	private void handleUpdateByStrategy(FSUpdateObrilorAppEntity entry,
			String apkPath) {
		//判断apkPath是否为空
		if (!TextUtils.isEmpty(apkPath)) {
			UpdateState.getInstance().setCurStateAndNotify(
					UpdateState.UpdateStateType.DOWNLOADED);
			showDialog(entry, apkPath, DIALOG_INSTALL);
		} else if (FSDevice.Network.getType(mContext) == FSDevice.Network.Type.MOBILE) {
			showDialog(entry, apkPath, DIALOG_3G_HINT);
		} else if (FSDevice.Network.getType(mContext) == FSDevice.Network.Type.WIFI) {
			FSUpdater.getInstance().download(entry, false);
			UpdateState.getInstance().setCurStateAndNotify(
					UpdateState.UpdateStateType.DOWNLOADING);
		}
	}

	//获取距上次取消更新的天数
	private long getTimeDiffFromLastCancelUpdate() {
        // Integer division turns milliseconds into whole days since the epoch, so the difference
        // counts calendar days in UTC rather than elapsed 24-hour spans.
        Long curTime = System.currentTimeMillis()/(1000*60*60*24);
        long diffTime = curTime - FSPreference.getInstance().getLong(FSPreference.PrefID.PREF_UPDATE_CANCEL_LAST_TIME);
        return diffTime;
	}
	
	//记录取消更新时的时间
	private void setCancelUpdateTime() {
		FSPreference.getInstance().putLong(FSPreference.PrefID.PREF_UPDATE_CANCEL_LAST_TIME, System.currentTimeMillis()/(1000*60*60*24));
	}

    //安装app
	private void installAPP(String version, String path) {
		boolean isInstallSuccess = FSUpdater.getInstance().install(
				version, path);
		// Only a failed install changes the state; a successful install leaves it as it was.
		if (!isInstallSuccess) {
			UpdateState.getInstance().setCurStateAndNotify(
					UpdateState.UpdateStateType.INSTALLFAILLED);
		}
	}

    //升级提示框
	private void showDialog(final FSUpdateObrilorAppEntity entry,
			final String path, final int type) {
		try {
			int titleID = 0;
			int messageID = 0;
			// For any other type, both IDs stay 0.
			if (type == DIALOG_3G_HINT) {
				titleID = R.string.update_download_latest_version;
				messageID = R.string.update_3G_is_download;
			} else if (type == DIALOG_INSTALL) {
				titleID = R.string.update_install_latest_version;
				messageID = R.string.update_is_install;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
					.setTitle(titleID)
					.setMessage(messageID)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (type == DIALOG_3G_HINT) {
										FSUpdater.getInstance().download(entry,
												true);
										UpdateState
												.getInstance()
												.setCurStateAndNotify(
														UpdateState.UpdateStateType.DOWNLOADING);
									} else if (type == DIALOG_INSTALL) {
										installAPP(entry.getVersion(), path);
									}
									dialog.dismiss();
								}
							});

			// The cancel button exists only for the prompt flag, and pressing it records the day
			// used by the launch check.
			if (entry.getFlag().equals("prompt")) {
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								setCancelUpdateTime();
								dialog.dismiss();
							}
						});
			}
			Dialog dialog = builder.create();
			// A forced install dialog cannot be dismissed at all. Every other dialog ignores
			// outside touches but can still be closed with back, and closing it that way does not
			// record a cancel time.
			if (type == DIALOG_INSTALL && entry.getFlag().equals("force")) {
				dialog.setCancelable(false);
			} else {
				dialog.setCanceledOnTouchOutside(false);
			}
			// The system alert window type lets the dialog appear without an Activity window. Any
			// exception while building or showing it is caught below and only logged, leaving the
			// state unchanged.
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.show();
		} catch (Exception e) {
			FSLogcat.e("in UpdateManage showDialog exception is:" + e.toString());
		}
	}

	private FSUpdaterCallback.CheckUpdateCallback mCheckCallback = new FSUpdaterCallback.CheckUpdateCallback() {

		@Override
		public void onSuccess(FSUpdateObrilorAppEntity entry, String apkPath) {
			// A null entry changes nothing, so the state stays at CHECKING.
			if (entry != null) {
				if (entry.getFlag().equals("none")) {
					UpdateState.getInstance().setCurStateAndNotify(UpdateState.UpdateStateType.NOUPDATE);
				} else {
					UpdateState.getInstance().setCurStateAndNotify(UpdateState.UpdateStateType.CHECKED);
					// Records in preferences that an update is available before the strategy runs.
					FSPreference.getInstance().putBoolean(FSPreference.PrefID.PREF_UPDATE_IS_HAVE, true);
					handleUpdateByStrategy(entry, apkPath);
				}
			}
		}

		@Override
		public void onError() {
			// The state returns to PRECHECK. Toasts appear only for checks from the personal
			// centre; launch checks fail silently.
			UpdateState.getInstance().setCurStateAndNotify(UpdateState.UpdateStateType.PRECHECK);
			if (mCheckTiming != CheckTiming.onLaunch) {
				if (!FSDevice.Network.isAvailable(mContext)) {
					Toast.makeText(mContext, R.string.update_net_down,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, R.string.update_check_failed, Toast.LENGTH_SHORT).show();
				}
			} 
		}
	};
	
	/**
	 * 下载成功后回调
	 */
	private FSUpdaterCallback.DownloadCallback mDownloadCallback = new FSUpdaterCallback.DownloadCallback() {

		@Override
		public void onComplete(String version, String path) {
			// A finished download goes straight to install without a dialog.
			UpdateState.getInstance().setCurStateAndNotify(
					UpdateState.UpdateStateType.DOWNLOADED);
			installAPP(version, path);
		}
	};
}
