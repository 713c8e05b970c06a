/*
 * Base class for fragment-hosting activities. It declares four setup hooks that subclasses
 * implement, an optional black overlay toggled through setContentViewBlack, and the same
 * resume/pause visibility flag as FSBaseActivity. Its lifecycle overrides only call super.
 * setSelectedFragment is empty here, so it only has an effect where a subclass overrides it.
 */
package com.obrilor.kuaikan.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.obrilor.kuaikan.fragment.FSBaseFragment;

public abstract class FSBaseFragmentActivity extends FragmentActivity {
	/**
	 * False only between onPause and the next onResume.
	 */
	private boolean isShowing = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Nothing in this class calls these hooks, so a subclass must invoke them itself.
	 */
	protected abstract void initData();

	protected abstract void initView();

	protected abstract void setViewData();
	
	public abstract void setViewListener();
	
	/**
	 * @param isBlack
	 *            if set the main view black
	 */
	public void setContentViewBlack(boolean isBlack) {
		// mBlackView is never assigned here; until a subclass sets it, this call has no effect.
		if (null != mBlackView) {
			// GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
			mBlackView.setVisibility(isBlack ? View.VISIBLE : View.GONE);
		}
	}
	
	protected View mBlackView;

	/** The fragment pages tell their host which one is selected; KKLocalDataActivity keeps it. */
	public void setSelectedFragment(FSBaseFragment selectedFragment) {
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		isShowing = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		isShowing = false;
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public boolean isShowing() {
		return isShowing;
	}
}
