/*
 * Launch screen that moves on to KKMainActivity after a configured delay. onCreate sets a
 * fullscreen layout, records the screen size and reports how long that took. Each onResume calls
 * networkTip. On a non-Wi-Fi connection it shows a dialog and waits. Otherwise the private
 * onCreate runs once, guarded by onCreatedUi: it stores the guide mark when the app version is
 * newer and posts a delayed message to mHandler, which calls startNext. The dialog's negative
 * button continues the same flow, the positive one opens system settings, and back closes the
 * screen.
 */
package com.obrilor.kuaikan.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.utils.FSAppInformation;
import com.obrilor.kuaikan.utils.FSMediaScreen;
import com.obrilor.kuaikan.utils.FSUMeng;
import com.obrilor.kuaikan.utils.Utils;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.util.FSDevice;

public class KKStartActivity extends FSBaseFragmentActivity {
	private final String TAG = "KKStartActivity";
	private final int MSG_WHAT_REQUESTAD_MAXTIME = 100;
	private final int MSG_ARG_REQUESTAD_TRUE = 1;
	private Dialog mNetTipDialog = null;
	private boolean onCreatedUi = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The measured time covers the fullscreen flags, setContentView and
		// FSMediaScreen.initScreenSize, in milliseconds.
		long startTime = System.currentTimeMillis();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.kk_activity_start);
		FSMediaScreen.initScreenSize(this);
		long btime = System.currentTimeMillis() - startTime;
		// getBtype supplies "manual" when the intent has no non-empty "btype" extra.
		Utils.StartReport.getInstance().report(this, getBtype(), true, btime);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		FSUMeng.getInstance().onPageStart(TAG);
		FSUMeng.getInstance().onResume(this);
		// networkTip returns false when no tip is needed, and only then does the start flow
		// continue.
		if (!networkTip()) {
			onCreate();
		}
	}

	/**
	 * An overload with no arguments, separate from the lifecycle onCreate(Bundle). It is called
	 * from onResume and from the dialog's negative button.
	 */
	private void onCreate() {
		// The guard stops a second pass, for example a resume after the dialog already continued,
		// from posting another timeout.
		if (!onCreatedUi) {
			onCreatedUi = true;
			// For example, a stored mark of 5 and version code 6 gives true and stores 6, so the
			// next launch of the same version sees 6 < 6 as false.
			boolean reqAd = isShowGuide();
			if (reqAd) {
				FSPreference.getInstance().putInt(
						FSPreference.PrefID.PREF_GUIDE_MARK,
						FSAppInformation.getVersionCode(this));
			}
			sendReqTimeoutMsg(reqAd);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		FSUMeng.getInstance().onPageEnd(TAG);
		FSUMeng.getInstance().onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Removing the pending message keeps startNext from running after the activity is
		// destroyed.
		removeReqAdTimeoutMsg();
		super.onDestroy();
	}

	private boolean isShowGuide() {
		int guideMark = FSPreference.getInstance().getInt(
				FSPreference.PrefID.PREF_GUIDE_MARK);
		int currentVersion = FSAppInformation.getVersionCode(this);
		if (guideMark < currentVersion) {
			return true;
		}
		return false;
	}

	private void sendReqTimeoutMsg(boolean reqAd) {
		// Clears any earlier pending timeout so at most one is queued.
		removeReqAdTimeoutMsg();
		Message msg = new Message();
		msg.what = MSG_WHAT_REQUESTAD_MAXTIME;
		msg.arg1 = MSG_ARG_REQUESTAD_TRUE;
		// sendMessageDelayed takes milliseconds, so AD_LAUNCH_WAIT_TIMEOUT is read as a delay in
		// ms.
		long time = FSConfig.getInstance().getLong(
				FSConfig.ConfigID.AD_LAUNCH_WAIT_TIMEOUT);
		mHandler.sendMessageDelayed(msg, time);
	}

	private void removeReqAdTimeoutMsg() {
		mHandler.removeMessages(MSG_WHAT_REQUESTAD_MAXTIME);
	}

	private void onMsgReqTimeout(Message msg) {
		// Only arg1 equal to MSG_ARG_REQUESTAD_TRUE leads to startNext. Any other value is
		// ignored.
		switch (msg.arg1) {
		case MSG_ARG_REQUESTAD_TRUE:
			startNext();
			break;
		}
	}

	// Returns true while the start flow must wait (tip dialog shown or already started).
	private boolean networkTip() {
		// Once onCreatedUi is set the loop is skipped and true is returned, so later resumes do
		// nothing. No network or Wi-Fi gives false. A dialog already showing gives true. Otherwise
		// a new dialog is shown and true is returned.
		boolean tip = true;
		if (!onCreatedUi) {
			// do-while(false) lets each check leave early with break.
			do {
				if (!FSDevice.Network.isAvailable(this)) {
					tip = false;
					break;
				}
				if (FSDevice.Network.getType(this) == FSDevice.Network.Type.WIFI) {
					tip = false;
					break;
				}
				if (mNetTipDialog != null && mNetTipDialog.isShowing()) {
					tip = true;
					break;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.kk_start_hint))
						.setMessage(getString(R.string.kk_start_net_hint))
						.setPositiveButton(getString(R.string.kk_start_net_set),
								getNetTipPosListener())
						.setNegativeButton(getString(R.string.kk_start_net_look),
								getNetTipNegListener())
						.setOnKeyListener(getNetTipOnKeyListener())
						.setCancelable(false);
				mNetTipDialog = builder.create();
				mNetTipDialog.show();
				tip = true;
			} while (false);
		}
		return tip;
	}

	private DialogInterface.OnClickListener getNetTipPosListener() {
		return new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				FSLogger.getInstance()
						.logi(FSLogger.LT.ACTION, "点击->省着点，换网去");
				dialog.dismiss();
				// The start screen stays open underneath. On return, onResume calls networkTip
				// again, which shows a new dialog if the connection is still not Wi-Fi.
				startActivity(new Intent("android.settings.SETTINGS"));
			}
		};
	}

	private DialogInterface.OnClickListener getNetTipNegListener() {
		return new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				FSLogger.getInstance().logi(FSLogger.LT.ACTION,
						"点击->我是土豪，快看！");
				dialog.dismiss();
				// Goes straight to the start flow without checking the network again.
				onCreate();
			}
		};
	}

	private DialogInterface.OnKeyListener getNetTipOnKeyListener() {
		return new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// The dialog is not cancelable, so back is handled here. Only the first event of a
				// held key closes the screen, and false leaves the key unconsumed.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					dialog.dismiss();
					finish();
				}
				return false;
			}
		};
	}

	/**
	 * Bound to the main looper, so startNext and its activity calls run on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_WHAT_REQUESTAD_MAXTIME:
				onMsgReqTimeout(msg);
				break;
			}
		}
	};

	private String getBtype() {
		String btype = "";
		try {
			// An exception or an absent extra leaves btype at "" or null, and both are replaced
			// below.
			btype = getIntent().getStringExtra("btype");
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(btype)) {
			btype = "manual";
		}
		return btype;
	}

	private void startNext() {
		KKMainActivity.start(this);
		// Finishing after starting the main screen keeps back navigation from returning here.
		finish();
		FSLogcat.d(TAG, "start next");
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setViewData() {

	}

	public static void start(Context ctx) {
		Intent intent = new Intent(ctx, KKStartActivity.class);
		// Sets the same value getBtype falls back to.
		intent.putExtra("btype", "manual");
		ctx.startActivity(intent);
	}

	@Override
	public void setViewListener() {

	}

}
