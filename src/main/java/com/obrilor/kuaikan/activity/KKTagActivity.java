/*
 * Shows the content page for one tag. onCreate takes the tag from the serialized "tag" extra, or
 * else builds one from the "id" and "name" extras. It then passes the tag and "from" to a
 * KKTagMainFragment in kk_main_root. A network observer keeps mNetCanBeUsed current in the same
 * way as the search screen. Back goes first to the fragment given through setSelectedFragment. If
 * that fragment does not consume it, and the screen was opened without "from" while the main
 * screen is not running, KKStartActivity is launched before this one closes.
 */
package com.obrilor.kuaikan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.Toast;

import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.fragment.FSBaseFragment;
import com.obrilor.kuaikan.fragment.KKTagMainFragment;
import com.obrilor.kuaikan.update.UpdateState;
import com.obrilor.kuaikan.utils.FSUMeng;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.entity.FSKKSubStanceEntity;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;

public class KKTagActivity extends FSBaseFragmentActivity {
	public static final String TAG = KKTagActivity.class.getSimpleName();
	public static final String CLASS_ACTION = "标签页";
	private FSBaseFragment mSelectedFragment;
	private FSKKSubStanceEntity.Tag mTag;
	private String from;
	/**
	 * Starts as usable until the observer reports otherwise.
	 */
	private boolean mNetCanBeUsed = true; // true可用
	public boolean flag = false;

	private FSNetObserver mNetObserver = new FSNetObserver() {

		@Override
		public void notify(NetAction action) {
			// Available off Wi-Fi shows the hint toast. Any available network sets true, and no
			// network sets false.
			if (action.isAvailable()) {
				if (!action.isWifi()) {
					Toast.makeText(KKTagActivity.this,
							getString(R.string.net_change_hint),
							Toast.LENGTH_SHORT).show();
				}
				mNetCanBeUsed = true;
			} else {
				mNetCanBeUsed = false;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kk_activity_main);
		initView();
		initData();
		Intent intent= getIntent();
		mTag = (FSKKSubStanceEntity.Tag)intent.getSerializableExtra("tag");
		from = intent.getStringExtra("from");
		// When there is no tag object, the id and name extras are both required. If either is
		// missing, finish is called.
		if(mTag== null){
			mTag = new FSKKSubStanceEntity.Tag();
			String id = (String)intent.getSerializableExtra("id");
			String name = (String)intent.getSerializableExtra("name");
			if(id != null && name !=null){
				mTag.setId(id);
				mTag.setName(name);
			}else{
				finish();
			}
		}
		addMainFragment(mTag);
		initNetErrorObserver();
	}

	public static void start(Context ctx, FSKKSubStanceEntity.Tag tag) {
		Intent intent = new Intent(ctx, KKTagActivity.class);
		intent.putExtra("tag", tag);
		// start always sets "from" to the caller's class string, so the start-screen fallback in
		// onBackPressed only applies to intents built elsewhere.
		intent.putExtra("from", ctx.getClass().toString());
		ctx.startActivity(intent);
	}

	public void addMainFragment(FSKKSubStanceEntity.Tag tag) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		KKTagMainFragment fragment = new KKTagMainFragment();
		Bundle data = new Bundle();
		data.putSerializable("tag", tag);
		// from may be null here when the intent carried no "from" extra.
		data.putString("from", from);
		fragment.setArguments(data);
		ft.replace(R.id.kk_main_root, fragment);
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void onDestroy() {
		UpdateState.getInstance().unregisterObserver();
		try {
			FSNetMonitor.getInstance().delObserver(mNetObserver);
			mNetObserver = null;
		} catch (Exception e) {
		}
		super.onDestroy();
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
	protected void initView() {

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

	/**
	 * The fragment given here gets the first chance to handle back presses.
	 */
	public void setSelectedFragment(FSBaseFragment selectedFragment) {
		this.mSelectedFragment = selectedFragment;
	}

	@Override
	public void onBackPressed() {
		// A fragment whose onBackPressed returns true consumes the press, and the activity stays.
		if (mSelectedFragment == null
				|| !mSelectedFragment.onBackPressed()) {
			if (from == null
					&& !FSApp.getInstance().isMainStartted()) {
				Intent intent = new Intent(this, KKStartActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses a KKStartActivity already in the task and
				// clears the activities above it, instead of stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			// Runs after the start screen is launched, so this activity still closes.
			super.onBackPressed();
		}
	}

	public boolean isNetCanBeUsed() {
		return mNetCanBeUsed;
	}
	
	private void initNetErrorObserver() {
		try {
			// If registration throws, the error is ignored and mNetCanBeUsed keeps its initial
			// true.
			FSNetMonitor.getInstance().addObserver(mNetObserver);
		} catch (Exception e) {
		}
	}
}
