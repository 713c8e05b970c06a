/*
 * Builds the main screen's left sliding menu and routes taps on its items. initSlidingMenu must be
 * called first: it configures the menu, attaches it to the activity's content, sets the menu
 * layout and then calls initView, which finds the buttons and registers this object as their one
 * click listener. onClick switches on the view id. The three login icons only log and show a
 * not-available toast, home calls back into the main activity, the definition item opens a new
 * DefinitionAlertDialog, and the remaining items report, log and start their own activity.
 */
package com.obrilor.kuaikan.widget;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obrilor.kuaikan.activity.KKCollectActivity;
import com.obrilor.kuaikan.activity.KKDownloadManagementActivity;
import com.obrilor.kuaikan.activity.KKHistoryActivity;
import com.obrilor.kuaikan.activity.KKKandianActivity;
import com.obrilor.kuaikan.activity.KKMainActivity;
import com.obrilor.kuaikan.activity.KKSettingActivity;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.utils.FSKKUmengReporter;
import com.obrilor.kuaikan.widget.slidingmenu.lib.SlidingMenu;
import com.obrilor.video.logger.FSLogger;

public class DrawerView implements OnClickListener {
	/**
	 * The constructor casts the Activity it is given, so passing anything other than a
	 * KKMainActivity throws ClassCastException.
	 */
	private final KKMainActivity activity;
	SlidingMenu localSlidingMenu;
	/**
	 * 是否可以更新
	 */
	private boolean isCanUpdate = true;
	// 抽屉中界面元素
	private LinearLayout mHomeBtn, mDownloadBtn, mCollectBtn, mSettingBtn,
			mDefinationBtn, mKandianBtn, mHistoryBtn;

	private ImageView mLoginQQ, mLoginWeiBo, mLoginWeiXin;

	/**
	 * Only stores the activity; no view work happens until initSlidingMenu is called.
	 */
	public DrawerView(Activity activity){
		this.activity = (KKMainActivity) activity;
	}

	public SlidingMenu initSlidingMenu() {
		// Each call creates a new menu and reassigns the field, so any menu returned by an earlier
		// call is no longer the one this object's buttons belong to.
		this.localSlidingMenu = new SlidingMenu(activity);
		// 设置菜单栏在左边
		localSlidingMenu.setMode(SlidingMenu.LEFT);
		// 设置触摸模式
		localSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		// 设置阴影宽度
		localSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		// 设置阴影样式
		localSlidingMenu.setShadowDrawable(R.drawable.shadow);
		// 设置主页面在右边显示的剩余宽度
		localSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// 设置背景透明度（1:一点也看不见了, 0：就是没变化）
		localSlidingMenu.setFadeDegree(0.35f);

		// 绑定界面到里面
		localSlidingMenu.attachToActivity(activity,
				SlidingMenu.SLIDING_CONTENT);
		// 设置菜单栏的界面
		localSlidingMenu.setMenu(R.layout.left_drawer_fragment);
		// 打开监听
		localSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			public void onOpened() {
			}
		});
		// 关闭监听
		localSlidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			public void onClosed() {
			}
		});
		// initView has to run after setMenu, because the buttons live in the menu layout; before
		// that the lookups return null and setting the listeners would throw.
		initView();
		// The caller receives the configured menu so that it can open or close it.
		return localSlidingMenu;
	}

	/**
	 * init view
	 */
	private void initView() {
		// Each view must exist in left_drawer_fragment with the expected type, or the cast or the
		// later setOnClickListener call fails.
		mHomeBtn = (LinearLayout)localSlidingMenu.findViewById(R.id.home_btn);
		mDownloadBtn = (LinearLayout)localSlidingMenu.findViewById(R.id.download_btn);
		mCollectBtn = (LinearLayout)localSlidingMenu.findViewById(R.id.collect_btn);
		mHistoryBtn = (LinearLayout)localSlidingMenu.findViewById(R.id.history_btn);
		mDefinationBtn = (LinearLayout)localSlidingMenu.findViewById(R.id.defination_btn);
		mSettingBtn = (LinearLayout)localSlidingMenu.findViewById(R.id.setting_btn);
		mKandianBtn = (LinearLayout)localSlidingMenu.findViewById(R.id.kandian_btn);
		mLoginQQ = (ImageView)localSlidingMenu.findViewById(R.id.iv_qq);
		mLoginWeiBo = (ImageView)localSlidingMenu.findViewById(R.id.iv_weibo);
		mLoginWeiXin = (ImageView)localSlidingMenu.findViewById(R.id.iv_weixin);

		// All ten views share this single listener, and onClick tells them apart by view id.
		mHomeBtn.setOnClickListener(this);
		mDownloadBtn.setOnClickListener(this);
		mCollectBtn.setOnClickListener(this);
		mHistoryBtn.setOnClickListener(this);
		mDefinationBtn.setOnClickListener(this);
		mSettingBtn.setOnClickListener(this);
		mKandianBtn.setOnClickListener(this);
		mLoginQQ.setOnClickListener(this);
		mLoginWeiBo.setOnClickListener(this);
		mLoginWeiXin.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		// The three login icons behave alike: they log the tap and show the kk_no_dev_hint toast
		// without starting any login.
		case R.id.iv_weixin:
			FSLogger.getInstance().logi(FSLogger.LT.ACTION,"点击->菜单-微信登录");
			Toast.makeText(activity, activity.getString(R.string.kk_no_dev_hint), Toast.LENGTH_SHORT).show();

			break;
		case R.id.iv_weibo:
			FSLogger.getInstance().logi(FSLogger.LT.ACTION,"点击->菜单-微博登录");
			Toast.makeText(activity, activity.getString(R.string.kk_no_dev_hint), Toast.LENGTH_SHORT).show();
			break;
		case R.id.iv_qq:
			FSLogger.getInstance().logi(FSLogger.LT.ACTION,"点击->菜单-qq登录");
			Toast.makeText(activity, activity.getString(R.string.kk_no_dev_hint), Toast.LENGTH_SHORT).show();
			break;

		case R.id.home_btn:
				// Home starts no activity; it hands control back to the main activity through
				// onMenu.
				activity.onMenu();
				FSKKUmengReporter.getInstance().drawerReport(activity,"home");
			FSLogger.getInstance().logi(FSLogger.LT.ACTION,"点击->菜单->首页");

			break;
		case R.id.kandian_btn:
			FSKKUmengReporter.getInstance().drawerReport(activity,"kandian");
			FSLogger.getInstance().logi(FSLogger.LT.ACTION,"点击->菜单->看点");
			KKKandianActivity.start(activity);
			break;
		case R.id.download_btn:
				FSKKUmengReporter.getInstance().drawerReport(activity,"download");
				FSLogger.getInstance().logi(FSLogger.LT.ACTION,"点击->菜单->下载管理");

				KKDownloadManagementActivity.start(activity);	
			break;
		case R.id.collect_btn:
					FSKKUmengReporter.getInstance().drawerReport(activity,"collect");
					FSLogger.getInstance().logi(FSLogger.LT.ACTION,"点击->菜单->我的收藏");
					KKCollectActivity.start(activity);	
					
			break;
		case R.id.history_btn:
					FSKKUmengReporter.getInstance().drawerReport(activity,"collect");
					FSLogger.getInstance().logi(FSLogger.LT.ACTION,"点击->菜单->播放历史");
					KKHistoryActivity.start(activity);	
			break;
		case R.id.defination_btn:
			FSKKUmengReporter.getInstance().drawerReport(activity,"defination");
			FSLogger.getInstance().logi(FSLogger.LT.ACTION,"点击->菜单->清晰度");

			// A fresh dialog is built on every tap, and its show() reads the saved definition each
			// time, so the current setting is always preselected.
			DefinitionAlertDialog alertDialog = new DefinitionAlertDialog(activity);
			alertDialog.show();
			break;
		case R.id.setting_btn:
			FSKKUmengReporter.getInstance().drawerReport(activity,"collect");
			FSLogger.getInstance().logi(FSLogger.LT.ACTION,"点击->菜单->设置");
			KKSettingActivity.start(activity);
			break;

		default:
			break;
		}

	}

	/**
	 * Stores isCanClick in isCanUpdate and changes no views.
	 */
	public void showWhichViewAndSetText(boolean isCanClick,int strID){
	    isCanUpdate = isCanClick;
	}
}
