package com.obrilor.kuaikan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.Toast;

import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.fragment.FSBaseFragment;
import com.obrilor.kuaikan.fragment.KKMainFragment;
import com.obrilor.kuaikan.mobile.ExitHandler;
import com.obrilor.kuaikan.update.UpdateProcessor;
import com.obrilor.kuaikan.utils.FSUMeng;
import com.obrilor.kuaikan.widget.DrawerView;
import com.obrilor.kuaikan.widget.slidingmenu.lib.SlidingMenu;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;

/**
 * The main screen: the channel home page (KKMainFragment) with the drawer menu behind it.
 */
public class KKMainActivity extends FSBaseFragmentActivity {
	public static final String TAG = "KKMainActivity";
	/**
	 * Status bar height in px, taken from the window once it shows; fragments of other screens read
	 * it too, so it is static.
	 */
	public static int statusBarHeight = 0;
	/** True while a fragment's full-screen player dialog is open. */
	public boolean flag = false;
	private FSBaseFragment mSelectedFragment;
	private SlidingMenu mSlidingMenu;
	private ExitHandler mExitHandler = new ExitHandler();
	private boolean mNetCanBeUsed = true;

	private FSNetObserver mNetObserver = new FSNetObserver() {

		@Override
		public void notify(NetAction action) {
			if (action.isAvailable()) {
				if (!action.isWifi()) {
					Toast.makeText(KKMainActivity.this, getString(R.string.net_change_hint),
							Toast.LENGTH_SHORT).show();
				}
				mNetCanBeUsed = true;
			} else {
				mNetCanBeUsed = false;
			}
		}
	};

	/**
	 * Opens the first-run chooser instead while no choice is saved; the chooser comes back here.
	 */
	public static void start(Context ctx) {
		if (FSPreference.getInstance().getInt(FSPreference.PrefID.KK_PREF_SEX) == 0) {
			KKChosingActivity.start(ctx);
			return;
		}
		ctx.startActivity(new Intent(ctx, KKMainActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kk_activity_main);
		FSApp.getInstance().setMainStartted(true);
		initView();
		initData();
		addMainFragment();
		try {
			FSNetMonitor.getInstance().addObserver(mNetObserver);
		} catch (Exception e) {
		}
		UpdateProcessor.getInstance().checkUpdate(UpdateProcessor.CheckTiming.onLaunch);
	}

	private void addMainFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.kk_main_root, new KKMainFragment());
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			statusBarHeight = frame.top;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		FSUMeng.getInstance().onPageStart(TAG);
		FSUMeng.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		FSUMeng.getInstance().onPageEnd(TAG);
		FSUMeng.getInstance().onPause(this);
	}

	@Override
	protected void onDestroy() {
		try {
			FSNetMonitor.getInstance().delObserver(mNetObserver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Back goes to the selected fragment first, then closes an open drawer, then asks to exit.
	 */
	@Override
	public void onBackPressed() {
		if (mSelectedFragment != null && mSelectedFragment.onBackPressed()) {
			return;
		}
		if (mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.showContent();
			return;
		}
		mExitHandler.exitCheck(this);
	}

	/** Opens the drawer, or closes it when open. */
	public void onMenu() {
		mSlidingMenu.toggle();
	}

	public void setSelectedFragment(FSBaseFragment selectedFragment) {
		mSelectedFragment = selectedFragment;
	}

	public boolean isNetCanBeUsed() {
		return mNetCanBeUsed;
	}

	@Override
	protected void initView() {
		mSlidingMenu = new DrawerView(this).initSlidingMenu();
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void setViewData() {
	}

	@Override
	public void setViewListener() {
	}
}
