/*
 * Shows a pull-to-refresh list of topics fetched page by page for the device id, with a tag layout
 * whose animation follows the fragment's visibility and resume state. The first load runs once,
 * either from initData or later from setUserVisibleHint, and getData sends an asynchronous request
 * whose result comes back through onFSHandlerSuccess or onFSHandlerFailed. The fields nextPage,
 * isFirstRequset, mIsCanLoadMore and mIsScrolled are shared between the scroll, refresh and
 * response paths and decide what each response does. Pulling down reloads page 1, and scrolling to
 * the bottom requests nextPage.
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
import com.obrilor.kuaikan.activity.KKMainActivity;
import com.obrilor.kuaikan.adapter.KKTopicAdapter;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.utils.FSUMeng;
import com.obrilor.kuaikan.widget.RandomTagLayout;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSKKTopics;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 玩主，已废弃
 */
@Deprecated
public class KKPersonalFragment extends KKSubChannelBaseFragment {

    /**
     * Started when the fragment resumes or becomes visible, and paused when it pauses or is
     * hidden.
     */
    private RandomTagLayout tagLayout;
    private PullToRefreshListView mPtoRListView;
    private ListView mAbsListView;
    private KKTopicAdapter mAdapter;
    private KKMainActivity mMainActivity;
    /**
     * URL of the latest request; a response with any other URL is ignored.
     */
    private String url;
    private boolean mIsInit;//判断当前子标题是否初始化
    private final String TAG = "KKPersonalFragment";
    /**
     * Page to request next; it starts at 1, advances after each non-empty page and goes back to 1
     * on pull-to-refresh.
     */
    private int nextPage = 1;
    private boolean mIsHaseCacheData;//判断是否有缓存,有重试时则不显示retryView
    /**
     * Backing list for the adapter; it is changed in place, so the adapter only needs a notify to
     * show new pages.
     */
    private List<FSKKTopics.KKTopic> mTopics = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kk_fragment_personal, container, false);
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
            // If the cast fails, mMainActivity stays null and onScroll never triggers load-more.
            this.mMainActivity = (KKMainActivity) activity;
        } catch (ClassCastException e) {
            FSLogcat.e(TAG, "onAttach", e);
        }
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        mPtoRListView = (PullToRefreshListView) rootView.findViewById(R.id.topic_listview);
        mAbsListView = mPtoRListView.getRefreshableView();
        View headerView = LayoutInflater.from(getActivity()).
                inflate(R.layout.view_personal_header, null);
        // The header counts toward totalItemCount in onScroll.
        mAbsListView.addHeaderView(headerView, null, false);//设置headerview，不可选中
        tagLayout = (RandomTagLayout) rootView.findViewById(R.id.layout_tags);
    }

    @Override
    protected void initData() {
        super.initData();
        // A fragment that is not yet visible defers its first load to setUserVisibleHint.
        if (getUserVisibleHint()) {
            initDataFrist();
        }
    }

    /**
     * 初次获取数据
     */
    private void initDataFrist() {
        // Marks the load as first so a failure shows the full error view and setAdapter
        // re-attaches the adapter.
        isFirstRequset = true;
        setDataViewVisible(false);
        firstPageRequset();
        getData(nextPage);
        // Prevents setUserVisibleHint from starting the first load again.
        mIsInit = true;
    }

    private void setListener() {
        mPtoRListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                isFirstRequset = false;
                // Resetting nextPage before the request makes analyzeData clear the old topics
                // when page 1 arrives.
                nextPage = 1;
                getData(1);
            }
        });
        mAbsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_TOUCH_SCROLL: {
                        // Only a touch scroll sets this flag, so onScroll calls that come without
                        // a user drag cannot start load-more.
                        mIsScrolled = true;
                        ImageLoader.getInstance().pause();
                    }
                    break;
                    case SCROLL_STATE_IDLE: {
                        ImageLoader.getInstance().resume();
                    }
                    break;
                    case SCROLL_STATE_FLING: {
                        ImageLoader.getInstance().pause();
                    }
                    break;
                    default:
                }
            }


            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // True once the last visible row reaches the end, e.g. first 5 plus 6 visible = 11
                // >= 11 total items.
                boolean loadMore = (totalItemCount > 0 && (firstVisibleItem + visibleItemCount) >= totalItemCount);
                if (mIsScrolled && loadMore && mIsCanLoadMore && mMainActivity != null) {//添加加载条件，是否可用
                    if (mMainActivity.isNetCanBeUsed()) {
                        // Blocks further requests while onScroll keeps firing at the bottom; the
                        // response handlers set it back to true.
                        mIsCanLoadMore = false;//不可用
                        isFirstRequset = false;
                        getData(nextPage);
                    }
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
        //加载每一页的数据
        try {
            FSLogger.getInstance().logi(FSLogger.LT.ACTION, "快看频道页->" + mSubTitleName + "->下拉刷新 -> 页数" + currentPage);
            // The returned URL is kept so the handlers can match responses to this request.
            url = FSDas.getInstance().get(FSDasReq.KK_PI_USER_TOPICS,
                    FSHttpParams.newParams().put("fudid",
                            FSUdid.getInstance().get())
                            .put("pg", String.valueOf(currentPage)),
                    mChannelDasHandler);
        } catch (FSDasException e) {
            FSLogcat.e(TAG, "getMediaData", e);
        }
    }

    @Override
    protected void onFSHandlerSuccess(FSHandler.SResp resp) {
        try {
            onRefreshComplete(mPtoRListView);
            // Drops responses from earlier requests, e.g. a load-more reply arriving after a newer
            // refresh.
            if (!TextUtils.isEmpty(url) && url.equals(resp.getUrl())) {
                analyzeData(resp);
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, "onFSHandlerSuccess", e);
        }
    }

    @Override
    protected void onFSHandlerFailed(FSHandler.EResp eResp) {
        try {
            onRefreshComplete(mPtoRListView);
            // Only a failed first load with no cached data replaces the list with an error view;
            // error code 100 selects view 0 and any other code selects view 1.
            if (isFirstRequset && !mIsHaseCacheData) {//如果是首次请求并且没有缓存
                setDataViewVisible(false);
                if (eResp.getErrCode() == 100) {
                    showErrorView(0);
                } else {
                    showErrorView(1);
                }
            } else {
                // For later loads, sayNoData is called only when the code is not 100 and the
                // request came from a user scroll.
                if (eResp.getErrCode() != 100 && mIsScrolled) {//没网时加载更多，不显示无数据视图
                    sayNoData();
                }
            }
            mIsScrolled = false;//加载更多结束后，滚动监听设置为false
            mIsCanLoadMore = true;//可以再次加载更多
        } catch (Exception e) {
            mIsCanLoadMore = true;//可以再次加载更多
            FSLogcat.e(TAG, "onFailed====>", e);
        }
    }

    private void analyzeData(FSHandler.SResp resp) {
        FSKKTopics tSeriesDetail = (FSKKTopics) resp.getEntity();
        List<FSKKTopics.KKTopic> skkTopics = tSeriesDetail.getContents();
        // An empty page returns before nextPage advances, and on the first load it swaps the list
        // for error view 1.
        if (skkTopics == null || skkTopics.isEmpty()) {
            if (isFirstRequset) {//无数据是，显示errorview
                setDataViewVisible(false);
                showErrorView(1);
            }
            return;
        }
        // Page 1 comes from the first load or a refresh, so it replaces the topics instead of
        // appending to them.
        if (nextPage == 1) {
            mTopics.clear();
        }
        // Remembers that cached data is shown, so a later first-load failure keeps the list
        // instead of showing the error view.
        if (resp.getType() == FSHandler.SResp.Type.CACHE && skkTopics.size() > 0) {
            mIsHaseCacheData = true;
        }
        mTopics.addAll(skkTopics);
        // After page 1 is added, the next scroll to the bottom requests page 2.
        nextPage++;
        setAdapter();
        removeNoDataView();
        setDataViewVisible(true);
        mIsCanLoadMore = true;//可以再次加载更多
    }

    private void setAdapter() {
        if (mAdapter == null) {
            mAdapter = new KKTopicAdapter(this.getActivity(), mTopics);
            mPtoRListView.setAdapter(mAdapter);
        } else {
            // On a first load the existing adapter is attached again; otherwise a notify is
            // enough.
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
        if (tagLayout != null) {
            tagLayout.pause();
        }
        // Ends the page record started in onResume, under the same name built from the subtitle.
        FSUMeng.getInstance().onPageEnd("KKPersonalFragment" + mSubTitleName);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tagLayout != null) {
            tagLayout.start();
        }
        FSUMeng.getInstance().onPageStart("KKPersonalFragment" + mSubTitleName);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Lazy first load: it runs only on the first time the fragment becomes visible, and only
        // once mSubTitleId is set.
        if (!mIsInit && isVisibleToUser && mSubTitleId != null) {
            initDataFrist();
        }
        if (tagLayout != null) {
            if (isVisibleToUser) {
                tagLayout.start();
            } else {
                tagLayout.pause();
            }
        }
    }

    private void setDataViewVisible(boolean flag) {
        showView(mPtoRListView, flag);
    }

    @Override
    protected void getRetryData() {
        // Requests the page that failed, since nextPage only advances after a non-empty success.
        getData(nextPage);
    }
}
