/*
 * Builds a download dialog with one radio button per play entry; choosing one fetches that entry's
 * play list and queues the video with the download manager. The constructor sets the order: views
 * and buttons are built, initLockView uses the network type to decide whether the choice sits
 * behind a yes/no prompt about downloading without Wi-Fi, and then the network observer and prompt
 * handlers are attached. The definition listener is present only while the choice is unlocked, so
 * radio checks do nothing while it is locked. A network change re-runs the lock check until the
 * user answers yes to the prompt. Results go to an optional callback set through setCallBack.
 */
package com.obrilor.kuaikan.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.kuaikan.download.DownloadManager;
import com.obrilor.kuaikan.download.PlayListEntity;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSKKSubStanceEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.FSScreen;

import java.util.List;

public class DownloadDefinitionDialog {
	protected static final String TAG = "DownloadDefinitionDialog";
	private Dialog dialog;
	private Context mContext;
	private View view;
	private RadioGroup definationRadioGroup;
	private TextView title;
	private RadioGroup wifiRadioGroup;
	private View lockView;
	private FSKKSubStanceEntity.KKVideo mKkVideo;
	private List<FSBaseEntity.Play> mPlayList;
	/**
	 * 16dp converted to pixels, applied to all four sides of every generated radio button.
	 */
	private int padding;
	private DownloadDefinitionCallBack mCallback;
	/**
	 * Set to true when the user answers yes to the non-Wi-Fi prompt and to false when they answer
	 * no; while true, network changes no longer re-run initLockView.
	 */
	private boolean flag;

	/**
	 * Registered with FSNetMonitor in initListeners and removed when the dialog is dismissed.
	 */
	private FSNetObserver mNetObserver = new FSNetObserver() {

		@Override
		public void notify(NetAction action) {
			if(!flag){//只锁定一次
				initLockView();
			}
		}
	};
	
	/**
	 * success() fires after the video is handed to the download manager; fail() fires when the
	 * request throws, when it reports failure or when the returned list is empty. Neither fires
	 * when the returned list is null.
	 */
	public interface DownloadDefinitionCallBack {
		void success();
		void fail();
	}

	/**
	 * playList must be non-null, because its indexes become the radio button ids that the
	 * definition listener later looks up.
	 */
	public DownloadDefinitionDialog(Context context, List<FSBaseEntity.Play> playList, FSKKSubStanceEntity.KKVideo kkVideo) {
		this.mPlayList = playList;
		this.mContext = context;
		this.mKkVideo = kkVideo;
		padding = FSScreen.dip2px(context, 16);
		initViews();
		initListeners();
	}

	private void initViews() {
		view = LayoutInflater.from(mContext).inflate(R.layout.view_download_definition_alertdialog, null);
		title = (TextView) view.findViewById(R.id.definition_title);
		dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		definationRadioGroup = (RadioGroup) view.findViewById(R.id.vg_definition);
		// Clearing the group first means the group's children are only the buttons and dividers
		// built below, so ids match list positions.
		definationRadioGroup.removeAllViews();
		for (int i = 0; i < mPlayList.size(); i++) {// 添加各个清晰度到容器中
			FSBaseEntity.Play play = mPlayList.get(i);
			RadioButton radioButton = new RadioButton(mContext);
			radioButton.setButtonDrawable(android.R.color.transparent);
			radioButton.setBackgroundResource(R.drawable.background_radiobutton_item);
			Drawable rightDrawable = mContext.getResources().getDrawable(R.drawable.background_radiobutton);
			// 必须设置边界，否则不显示
			rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
			radioButton.setCompoundDrawables(null, null, rightDrawable, null);
			radioButton.setText(play.getName());
			radioButton.setTextColor(mContext.getResources().getColor(R.color.edit_text));
			radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			radioButton.setPadding(padding, padding, padding, padding);
			// The button id is the list index, so onCheckedChanged can pass it straight to
			// mPlayList.get; for example, three plays give buttons with ids 0, 1 and 2 and two
			// 1-pixel dividers between them.
			radioButton.setId(i);
			definationRadioGroup.addView(radioButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// A divider follows every button except the last, and it has no id of its own.
			if (i != mPlayList.size() - 1) {
				View view = new View(mContext);
				view.setBackgroundResource(R.color.ad_timetip);
				definationRadioGroup.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, 1);
			}
		}
		wifiRadioGroup = (RadioGroup) view.findViewById(R.id.rg_wifi_download);
		lockView = view.findViewById(R.id.view_lock);
		initLockView();
	}

	//判断是否是wifi,如果不是，锁定清晰度选择并询问是否继续下载
	private void initLockView() {
		// On Wi-Fi the overlay and the prompt are hidden and choices take effect at once; on any
		// other network type both are shown and the definition listener is removed.
		if (FSDevice.Network.Type.WIFI.equals(FSDevice.Network.getType(mContext))) {
			lockView.setVisibility(View.GONE);
			wifiRadioGroup.setVisibility(View.GONE);
			initDefinitionListener();
			title.setText(R.string.definition_select);
		} else {
			lockView.setVisibility(View.VISIBLE);
			wifiRadioGroup.setVisibility(View.VISIBLE);
			clearDefinationListener();
			title.setText(R.string.definition_select_wifi);
		}
	}

	private void initListeners() {
		initNetErrorObserver();

		wifiRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int id) {
				// Answering yes only lifts the overlay and attaches the listener; the prompt and
				// the Wi-Fi title stay visible.
				if (id == R.id.rb_yes) {
					flag = true;
					lockView.setVisibility(View.GONE);
					initDefinitionListener();
				} else if (id == R.id.rb_no) {
					flag = false;
					// Answering no closes the dialog without downloading and saves the video as a
					// favourite instead.
					dialog.dismiss();
					Toast.makeText(mContext, R.string.no_wifi_download_hint, Toast.LENGTH_LONG).show();
					FSLocal.getInstance().saveKKFavorite(mKkVideo);
				}
			}
		});
		// Keeps the lock overlay as tall as the definition list so that it covers every button;
		// the new height takes effect when lockView is next laid out.
		definationRadioGroup.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				int measuredHeight = definationRadioGroup.getMeasuredHeight();
				ViewGroup.LayoutParams layoutParams = lockView.getLayoutParams();
				layoutParams.height = measuredHeight;
			}
		});
	}

	private void clearDefinationListener() {
		definationRadioGroup.setOnCheckedChangeListener(null);
	}

	private void initDefinitionListener() {
		definationRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int id) {
				// id is the list index that was assigned in initViews.
				FSBaseEntity.Play play = mPlayList.get(id);
				FSLogger.getInstance().logi(FSLogger.LT.ACTION,"DownloadDefinitionDialog->点击下载->"+play.getName()+"->"+mKkVideo.getId());
				getPlayUrl(play);
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}

	private void initNetErrorObserver() {
		// Any exception from registration is swallowed, so the dialog still works without network
		// updates.
		try {
			FSNetMonitor.getInstance().addObserver(mNetObserver);
		} catch (Exception e) {

		}
		// Because the observer is removed on dismiss, it is released whichever path closes the
		// dialog.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				FSNetMonitor.getInstance().delObserver(mNetObserver);
			}
		});
	}

	/**
	 * Requests play.getHttp() asynchronously, parses the response as a PlayListEntity and
	 * downloads the first URL in it, using the file size from the chosen play entry.
	 */
	private void getPlayUrl(final FSBaseEntity.Play play) {
		try {
			FSDas.getInstance().get(play.getHttp(),
					PlayListEntity.class,
					new FSHandler() {
						@Override
						public void onSuccess(SResp sResp) {
							PlayListEntity entity = (PlayListEntity) sResp.getEntity();
							List<FSKKSubStanceEntity.PlayUrl> playUrls = entity.getPlaylist();
							if (playUrls != null) {
								if (playUrls.size() > 0) {
									FSKKSubStanceEntity.PlayUrl playUrl = playUrls.get(0);
									mKkVideo.setSize(play.getFilesize());
									mKkVideo.setPlayUrl(playUrl);
									DownloadManager.getInstance().addDownload(mKkVideo);
									if(mCallback!=null){
										mCallback.success();
									}
								}else{
									if(mCallback!=null){
										mCallback.fail();
									}
								}
							}
						}
						@Override
						public void onFailed(EResp eResp) {
							if(mCallback!=null){
								mCallback.fail();
							}

						}
					});
		} catch (FSDasException e) {
			// A request that cannot be started throws FSDasException synchronously, so the failure
			// callback runs here rather than through onFailed.
			if(mCallback!=null){
				mCallback.fail();
			}
			e.printStackTrace();
		}
	}

	/**
	 * The fetch handlers read mCallback only when a result arrives, so the callback needs to be
	 * set before the user picks a definition.
	 */
	public void setCallBack(DownloadDefinitionCallBack callback){
		mCallback = callback;
	}

	public void show() {
		dialog.show();
	}
}
