/*
 * Hosts the 看点 screen. It inflates a layout with a title and a back row, and places a
 * KKKandianFragment child into the content container. It also shows or hides a network-error
 * layout as the net monitor reports availability. onActivityCreated binds the views, adds the
 * child, wires the clicks and then registers the observer, which onDestroy removes again. Tapping
 * either the title or the back row finishes the host activity. The retry, media and handler
 * callbacks do nothing here.
 */
package com.obrilor.kuaikan.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.utils.FSUMeng;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;

/**
 * 看点
 */
public class KKKandianMainFragment extends KKSubChannelBaseFragment implements View.OnClickListener{
	 public static final String CLASS_ACTION = "看点";
	protected final String TAG = "KKKandianMainFragment";

	private LinearLayout mBackLay;
	private TextView mTitle;
	private KKKandianFragment mFragment;
	
	private View mNetErrorView;
	/**
	 * Starts true and only changes when the observer reports. isNetCanBeUsed returns it.
	 */
	private boolean mNetCanBeUsed = true;
	
	public KKKandianMainFragment(){
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.kk_fragment_kandian_main, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first, because initData and setViewListener dereference mTitle and
		// mBackLay.
		initView(getView());
		initData();
		setViewListener();
		initNetErrorObserver(getView());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page start here and page end in onPause use the same TAG, so the analytics session is
		// paired per resume.
		FSUMeng.getInstance().onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		FSUMeng.getInstance().onPageEnd(TAG);
	}
	
	@Override
	protected void initView(View view) {
		mNetErrorView = view.findViewById(R.id.net_error_layout);
		
		mBackLay = (LinearLayout) view.findViewById(R.id.kk_top_back);
		mTitle = (TextView) view.findViewById(R.id.kk_tag_title);
	}

	@Override
	protected void initData() {
		super.initData();
		mTitle.setText(R.string.kk_kandian);
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		mFragment = new KKKandianFragment();
		ft.replace(R.id.kk_tag_main_content, mFragment);
		// commitAllowingStateLoss does not throw if the fragment state was already saved, but the
		// child may then be missing after a restore.
		ft.commitAllowingStateLoss();
	}

	public void setViewListener(){
		mTitle.setOnClickListener(this);
		mBackLay.setOnClickListener(this);
	}
	
	@Override
	protected void getRetryData() {
		
	}

	@Override
	public void onDestroy() {
		try {
			// Any failure while unregistering is swallowed so that super.onDestroy still runs.
			FSNetMonitor.getInstance().delObserver(mNetObserver);
		} catch (Exception e) {
		}
		
		super.onDestroy();
	}
	
	public boolean isNetCanBeUsed(){
		return mNetCanBeUsed;
	}

	@Override
	protected void getMediaData() {
		
	}
	
	/**
	 * 無網監聽
	 */
	private FSNetObserver mNetObserver = new FSNetObserver(){

		@Override
		public void notify(FSNetObserver.NetAction action) {
			// mNetErrorView is only set once the view lookups have run, so a notification that
			// arrives earlier changes neither the flag nor the view.
			if (null != mNetErrorView){
				if (action.isAvailable()){
					mNetCanBeUsed = true;
					mNetErrorView.setVisibility(View.GONE);
				}else{
					mNetCanBeUsed = false;
					mNetErrorView.setVisibility(View.VISIBLE);
				}
			}
		}
		
	};
	
	private void initNetErrorObserver(View view){
		try {
			// Looks up the same view initView already stored, so the observer has its target even
			// if initView changes.
			mNetErrorView = view.findViewById(R.id.net_error_layout);
			FSNetMonitor.getInstance().addObserver(mNetObserver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onFSHandlerSuccess(FSHandler.SResp resp) {
	}

	@Override
	protected void onFSHandlerFailed(FSHandler.EResp eresp) {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both ids fall through to the same branch, so either control closes the activity.
		case R.id.kk_top_back:
		case R.id.kk_tag_title:
			getActivity().finish();
			break;
		}
	}
}
