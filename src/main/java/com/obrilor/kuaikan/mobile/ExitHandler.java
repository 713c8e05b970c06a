/*
 * Ends the main activity when the user leaves the app. exitCheck, on an available non-WiFi
 * connection, stops all app downloads and, if FSDld has both uncompleted and running downloads,
 * asks in a dialog whether to stop them before leaving; in every other case it exits at once.
 * Every path ends in exitObrilor, which reports an EXIT event and then finishes the activity. exit
 * only acts for a KKMainActivity, either dismissing a showing mExitDialog or recording the given
 * time.
 */
package com.obrilor.kuaikan.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.obrilor.http.FSHttpParams;
import com.obrilor.kuaikan.activity.KKMainActivity;
import com.obrilor.kuaikan.appdld.AppDld;
import com.obrilor.kuaikan.dld.FSDld;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.report.FSReporter;
import com.obrilor.video.util.FSDevice;

/**
 * 退出提示控制器
 *
 */
public class ExitHandler {

	private final String CLASS_ACTION = "推出提示";
	
	/**
	 * 退出提示框
	 */
	private Dialog mExitDialog = null;
	
	/**
	 * Holds the time passed to exit; it is only updated when no exit dialog is showing.
	 */
	private long lastTime = 0;
	
	public void exit(Activity ctx , long time){
		if(ctx!=null && ctx instanceof KKMainActivity){
			if(mExitDialog!=null && mExitDialog.isShowing()){
				mExitDialog.dismiss();
				mExitDialog = null;
			}else{
				lastTime = time ;
			}
		}
	}
	
	public void exitCheck( Activity ctx ){
		// Offline or on WiFi the downloads are left alone and the app exits directly.
		if(FSDevice.Network.isAvailable(ctx) && FSDevice.Network.getType(ctx) != FSDevice.Network.Type.WIFI ){//检查网络，非wifi
			// App downloads are stopped before the check, whichever branch follows.
			AppDld.getInstance().stopAllTask();
			// Both counts must be positive: 2 uncompleted with 0 downloading skips the prompt and
			// exits.
			if(FSDld.getInstance().getUnCompletedCount() > 0 && FSDld.getInstance().getDownloadingCount() > 0){
				show3GTip(ctx);
			}else{
				exitObrilor( ctx );
			}
		}else{
			exitObrilor( ctx );
		}
	}
	
	/**
	 * Both buttons end in exitObrilor; only the positive one stops FSDld's tasks first.
	 */
	private void show3GTip( Activity ctx ){
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(ctx.getString(R.string.tip))
		.setMessage(ctx.getString(R.string.msg_close_download_3gexit))
		.setPositiveButton(ctx.getString(R.string.close), getOn3gDlgCloseBtnListener( ctx ))
		.setNegativeButton(ctx.getString(R.string.cancel_close), getOn3gDlgCancelBtnListener( ctx ));
		Dialog dialog = builder.create();
		dialog.show();
	}
	
	private DialogInterface.OnClickListener getOn3gDlgCloseBtnListener( final Activity ctx ) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, CLASS_ACTION + "->移动网络取消下载任务" );
				dialog.dismiss();
				// Stops the downloads before finishing, so they are halted when the activity ends.
				FSDld.getInstance().stopAll();
				exitObrilor( ctx );
			}
		};
	}
	
	private DialogInterface.OnClickListener getOn3gDlgCancelBtnListener( final Activity ctx ) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, CLASS_ACTION + "->移动网络不取消下载任务" );
				dialog.dismiss();
				exitObrilor( ctx );
			}
		};
	}
	
	private void exitObrilor( Activity ctx ){
		// The report is sent before the activity is finished.
		reportAppExit();//上报
		handleOnExit( ctx );
	}
	
	private void reportAppExit(){
		FSReporter.getInstance().report(FSReporter.Type.EXIT, FSHttpParams.newParams());
	}
	
	private void handleOnExit( Activity ctx ){
		try{
			//结束自己
			 ctx.finish();	
		}catch(Exception e){}
	}
	
	private View.OnClickListener getOkClickListener(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					FSLogger.getInstance().logi(FSLogger.LT.ACTION, CLASS_ACTION + "-> 确认退出" );
					// A failure here, including a null mExitDialog, is caught and ignored.
					mExitDialog.dismiss();
				}catch(Exception e){}
			}
		};
	}
	
	private View.OnClickListener getCancelClickListener(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					FSLogger.getInstance().logi(FSLogger.LT.ACTION, CLASS_ACTION + "-> 取消退出" );
					mExitDialog.dismiss();
				}catch(Exception e){}
			}
		};
	}
}
