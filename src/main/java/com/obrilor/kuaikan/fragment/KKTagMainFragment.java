/*
 * Shows one tag's page: reads the tag and its origin from the fragment arguments, titles the page
 * with "#" plus the tag name, and embeds a KKTagFragment child that gets the same argument bundle.
 * onActivityCreated runs initView, initData, setViewListener and then registers a network
 * observer, in that order, because initData and the listeners use views that initView looks up.
 * The observer shows or hides an error overlay and keeps the mNetCanBeUsed flag, and onDestroy
 * unregisters it. Clicks close the page, open the tag's comments, or toggle whether the tag is
 * saved in FSLocal, updating the collect icon and label to match.
 */
package com.obrilor.kuaikan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.kuaikan.activity.KKCommentActivity;
import com.obrilor.kuaikan.activity.KKStartActivity;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.utils.FSUMeng;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSKKSubStanceEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;

/**
 * 标签页面主页
 */
public class KKTagMainFragment extends KKSubChannelBaseFragment implements View.OnClickListener{
	protected final String TAG = "KKTagMainFragment";
	public final static String CLASS_ACTION = "标签页";
	private LinearLayout mBackLay;
	private FSKKSubStanceEntity.Tag mTag;
	private TextView mTitle;
	private String from;
	private KKTagFragment mFragment;
	private View mNetErrorView;
	/**
	 * Starts true, so isNetCanBeUsed reports the network as usable until the observer receives its
	 * first notification.
	 */
	private boolean mNetCanBeUsed = true;
	private LinearLayout collectLayout;
	private LinearLayout commentLayout;//评论按钮
	private TextView tvCollect;
	private ImageView ivCollcet;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.kk_fragment_tag_main, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must come before initData, which writes text into mTitle and tvCollect.
		initView(getView());
		initData();
		setViewListener();
		initNetErrorObserver(getView());
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same page name is passed to onPageStart here and onPageEnd in onPause, so the two
		// calls are paired.
		FSUMeng.getInstance().onPageStart("KKTagMainFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		FSUMeng.getInstance().onPageEnd("KKTagMainFragment");
	}

	@Override
	protected void initView(View view) {
		mNetErrorView = view.findViewById(R.id.net_error_layout);
		mBackLay = (LinearLayout) view.findViewById(R.id.kk_top_back);
		mTitle = (TextView) view.findViewById(R.id.kk_tag_title);
		collectLayout = (LinearLayout) view.findViewById(R.id.tag_collect_lay);
		commentLayout = (LinearLayout) view.findViewById(R.id.tag_comment_lay);
		ivCollcet = (ImageView) view.findViewById(R.id.iv_collect);
		tvCollect = (TextView) view.findViewById(R.id.tv_collect);
	}

	@Override
	protected void initData() {
		super.initData();
		Bundle bundle = getArguments();
		if (bundle != null) {
			// The whole bundle is handed on to the child below, so the child sees the same "tag"
			// and "from" entries.
			mTag = (FSKKSubStanceEntity.Tag) bundle.getSerializable("tag");
			from = bundle.getString("from");
			// For a tag named "Cat" the title reads "#Cat".
			mTitle.setText("#"+mTag.getName());
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			mFragment = new KKTagFragment();
			ft.replace(R.id.kk_tag_main_content, mFragment);
			// Arguments are set before the transaction is committed, while the child is not yet
			// attached.
			mFragment.setArguments(bundle);
			// Allows the commit even after the host's state has been saved; the child is then not
			// restored with that saved state.
			ft.commitAllowingStateLoss();
		}
		// If the tag is already saved locally, the icon is hidden and the label shows the
		// collected text; otherwise the layout defaults stay.
		if (FSLocal.getInstance().existKKTag(mTag.getId())) {
			ivCollcet.setVisibility(View.GONE);
			tvCollect.setText(R.string.kk_my_favor_collected);
		}
	}

	public void setViewListener() {
		mTitle.setOnClickListener(this);
		mBackLay.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		// Any exception from unregistering is swallowed so super.onDestroy still runs.
		try{
			FSNetMonitor.getInstance().delObserver(mNetObserver);
		}catch (Exception e){}
		super.onDestroy();
	}
	
	public boolean isNetCanBeUsed(){
		return mNetCanBeUsed;
	}
	
	private void initNetErrorObserver(View view){
    	try{
    		mNetErrorView = view.findViewById(R.id.net_error_layout);
        	FSNetMonitor.getInstance().addObserver(mNetObserver);
    	}catch(Exception e){}
    }
	
    /**
     * Created as a field initializer, so the observer exists before initNetErrorObserver registers
     * it.
     */
    private FSNetObserver mNetObserver = new FSNetObserver(){
		@Override
		public void notify(FSNetObserver.NetAction action) {
			// Notifications that arrive before the error view is found change neither the view nor
			// the flag.
			if(mNetErrorView != null){
				if(action.isAvailable()){
					mNetCanBeUsed = true;
					mNetErrorView.setVisibility(View.GONE);
				} else {
					mNetCanBeUsed = false;
					mNetErrorView.setVisibility(View.VISIBLE);
				}
			}
		}
    };

	@Override
	protected void onFSHandlerSuccess(FSHandler.SResp successResp) {

	}

	@Override
	protected void onFSHandlerFailed(FSHandler.EResp failedResp) {

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.kk_top_back:
		// Tapping the title closes the page just like the back button.
		case R.id.kk_tag_title://标签名字
			getActivity().finish();
			// With a "from" value, or once the main screen has started, finishing is enough;
			// otherwise KKStartActivity is launched, and CLEAR_TOP with SINGLE_TOP reuses an
			// existing instance instead of stacking a new one.
			if (from != null || FSApp.getInstance().isMainStartted()) {

			} else {
				Intent intent = new Intent(getActivity(), KKStartActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			break;
		case R.id.tag_comment_lay:
			KKCommentActivity.start(getActivity(),mTag);
			break;
		case R.id.tag_collect_lay:
			// Toggles the saved state: a saved tag is deleted and the icon comes back, an unsaved
			// one is saved and the icon is hidden, each with a toast.
			if (FSLocal.getInstance().existKKTag(mTag.getId())) {
				FSLocal.getInstance().deleteKKTag(mTag.getId());
				ivCollcet.setVisibility(View.VISIBLE);
				tvCollect.setText(R.string.kk_my_favor);
				Toast.makeText(getActivity(), R.string.kk_collect_cancle, Toast.LENGTH_SHORT).show();
			} else {
				FSLocal.getInstance().saveKKTag(mTag);
				ivCollcet.setVisibility(View.GONE);
				tvCollect.setText(R.string.kk_my_favor_collected);
				Toast.makeText(getActivity(), R.string.kk_collect_success, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	protected void getRetryData() {

	}

	@Override
	protected void getMediaData() {

	}

}
