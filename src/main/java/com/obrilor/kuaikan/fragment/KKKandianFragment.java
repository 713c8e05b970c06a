/*
 * Shows a paged list of tags with pull-to-refresh and load-more at the bottom. The first load runs
 * once the page is visible, from initData or setUserVisibleHint. Each getData call records the
 * request url and page, and replies for any other url are ignored. analyzeData clears the list on
 * page 1, otherwise appends, then advances nextPage and re-enables load-more. The base class flags
 * isFirstRequset, mIsScrolled and mIsCanLoadMore decide whether a failure shows a full error view
 * or a short no-more message.
 */
package com.obrilor.kuaikan.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obrilor.http.FSHttpParams;
import com.obrilor.kuaikan.activity.KKKandianActivity;
import com.obrilor.kuaikan.adapter.KKKandianAdapter;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.utils.FSUMeng;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSKKMyTags;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class KKKandianFragment extends KKSubChannelBaseFragment {
	private final String TAG = "KKKandianFragment";
	private ListView mAbsListView;
	private PullToRefreshListView mPtoRListView;
	private int nextPage = 1;
	private List<FSKKMyTags.KKMyTag> mTags = new ArrayList<FSKKMyTags.KKMyTag>();
	private KKKandianAdapter mAdapter;
	private KKKandianActivity mKandianActivity;
	private boolean mIsInit;
	private String url;
	// Page index of the latest request, so a second reply to the same url (a refresh and a
	// load-more of page 1 both in flight) replaces that page instead of being added again.
	private int mRequestPage = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.kk_fragment_personal, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView(getView());
		initData();
		setListener();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mKandianActivity = (KKKandianActivity) activity;
		} catch (ClassCastException e) {
			FSLogcat.e(TAG, "onAttach", e);
		}
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		mPtoRListView = (PullToRefreshListView) view
				.findViewById(R.id.topic_listview);
		mAbsListView = mPtoRListView.getRefreshableView();
	}

	@Override
	protected void initData() {
		super.initData();
		if (getUserVisibleHint()) {
			initDataFrist();
		}
	}

	/**
	 * Marks the first request, hides the list behind the progress view and requests nextPage,
	 * which is 1 at this point. mIsInit makes this run only once.
	 */
	private void initDataFrist() {
		isFirstRequset = true;
		setDataViewVisible(false);
		firstPageRequset();
		getData(nextPage);
		mIsInit = true;
	}

	private void setListener() {
		mPtoRListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// A pull-to-refresh restarts at page 1. Because it is not a first request,
						// a failure here never replaces the list with the error view.
						isFirstRequset = false;
						nextPage = 1;
						getData(nextPage);
					}
				});
		mAbsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// Image loading pauses during touch scrolling and flinging and resumes at idle.
				// Only a touch scroll sets mIsScrolled, which load-more requires.
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

					ImageLoader.getInstance().resume();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mIsScrolled = true;
					ImageLoader.getInstance().pause();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

					ImageLoader.getInstance().pause();
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True once the last item is visible, e.g. first 10 + visible 6 >= total 16.
				// Clearing mIsCanLoadMore allows only one load-more request until a reply arrives.
				boolean b = totalItemCount > 0
						&& (firstVisibleItem + visibleItemCount >= totalItemCount);
				if (mIsScrolled && b && mIsCanLoadMore && mKandianActivity !=null
						&& mKandianActivity.isNetCanBeUsed()) {
					mIsCanLoadMore = false;
					isFirstRequset = false;
					getData(nextPage);
				}
			}
		});
	}

	@Override
	protected void firstPageRequset() {
		showNoDataView();
		hideErrorView();
		showProgressView();
	}

	@Override
	protected void getMediaData() {

	}

	protected void getData(int currentPage) {
		try {
			FSLogger
					.getInstance()
					.logi(FSLogger.LT.ACTION, "快看频道页->" + mSubTitleName + "->下拉刷新 -> 页数" + currentPage);
			// The url returned by the request is kept, so onFSHandlerSuccess can drop replies to
			// older requests.
			url = FSDas
					.getInstance()
					.get(FSDasReq.KK_PI_KANDIAN,
							FSHttpParams.newParams()
									.put("pg", String.valueOf(currentPage)),
							mChannelDasHandler);
			mRequestPage = currentPage;
		} catch (FSDasException e) {
			FSLogcat.e(TAG, "getMediaData", e);
		}
	}

	private boolean mIsHaseCacheData;
	@Override
	protected void onFSHandlerSuccess(FSHandler.SResp sresp) {
		try {
			// The refresh spinner stops before the url check, so stale replies still end the
			// pull-to-refresh.
			onRefreshComplete(mPtoRListView);
			if(TextUtils.isEmpty(url) || !url.equals(sresp.getUrl())){
				return;
			}
			analyzeData(sresp);
		} catch (Exception e) {
			FSLogcat.e(TAG, "onFSHandlerSuccess", e);
		}
	}

	@Override
	protected void onFSHandlerFailed(FSHandler.EResp eresp) {
		try {
			onRefreshComplete(mPtoRListView);
			// The full error view appears only for a first request with no cached data. Error code
			// 100 selects variant 0; any other code selects 1.
			if (isFirstRequset && !mIsHaseCacheData) {
				setDataViewVisible(false);
				if (eresp.getErrCode() == 100) {
					showErrorView(0);
				} else {
					showErrorView(1);
				}
			} else {
				if (eresp.getErrCode() != 100 && mIsScrolled) {
					sayNoData();
				}
			}
			// Both flags are reset, so the next touch scroll can request the same page again.
			mIsScrolled = false;
			mIsCanLoadMore = true;
		} catch (Exception e) {
			mIsCanLoadMore = true;
			FSLogcat.e(TAG, "onFailed====>", e);
		}
	}

	private void analyzeData(FSHandler.SResp sresp) {

		FSKKMyTags entity = (FSKKMyTags) sresp.getEntity();
		List<FSKKMyTags.KKMyTag> topics = entity.getContents();
		if (topics == null || topics.isEmpty()) {
			// An empty page changes the screen only on a first request, where it shows error view
			// 1.
			if (isFirstRequset) {
				setDataViewVisible(false);
				showErrorView(1);
			}
		} else {
			if (mRequestPage == 1) {
				mTags.clear();
			}
			// A cached reply with content marks the page as having data, so a later first-request
			// failure keeps it instead of showing the error view.
			if(sresp.getType() == FSHandler.SResp.Type.CACHE && topics.size()>0){
				mIsHaseCacheData = true;
			}
			mTags.addAll(topics);
			// The next page follows the page just received, e.g. a reply for page 2 sets nextPage
			// to 3.
			nextPage = mRequestPage + 1;
			setAdapter();
			removeNoDataView();
			setDataViewVisible(true);
			mIsCanLoadMore = true;
		}
	}

	private void setAdapter() {
		if (mAdapter == null) {
			mAdapter = new KKKandianAdapter(getActivity(), mTags);
			mPtoRListView.setAdapter(mAdapter);
		} else {
			// On a first request the adapter is attached again; later loads only notify it of the
			// changed mTags.
			if (isFirstRequset) {
				mPtoRListView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		FSUMeng.getInstance().onPageEnd(TAG + mSubTitleName);
	}

	@Override
	public void onResume() {
		super.onResume();
		FSUMeng.getInstance().onPageStart(TAG + mSubTitleName);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Loads lazily the first time the page becomes visible, and only once a sub-title id is
		// set.
		if (!mIsInit && isVisibleToUser && super.mSubTitleId != null) {
			initDataFrist();
		}
	}

	@Override
	protected void getRetryData() {
		// Retry repeats the request for nextPage, which is the page that failed.
		getData(nextPage);
	}

	/**
	 * 设置listview区域
	 * @param flag
	 */
	private void setDataViewVisible(boolean flag) {
		showView(mPtoRListView, flag);
	}
}
