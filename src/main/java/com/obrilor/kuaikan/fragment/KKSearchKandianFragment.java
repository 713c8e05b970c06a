/*
 * Shows search results for the term passed in the "searchContent" argument as a paged
 * pull-to-refresh list. getData sends each request and records both its page and its url. The
 * shared handler in the base class then calls back into onFSHandlerSuccess or onFSHandlerFailed,
 * and only a reply whose url matches the latest request is parsed into mTags and shown.
 * Pull-to-refresh restarts at page 1, while a touch scroll that reaches the list bottom asks for
 * nextPage. Loading starts only once the page is visible, either at creation or later through
 * setUserVisibleHint, and mIsInit limits it to one start.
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
import com.obrilor.kuaikan.activity.KKSearchActivity;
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

/**
 * 
 * 搜索结果碎片 - 快看
 * 
 */
public class KKSearchKandianFragment extends KKSubChannelBaseFragment {

    private final String TAG = "KKSearchKandianFragment";
    private PullToRefreshListView mPtoRListView;
    private ListView mAbsListView;
    private KKKandianAdapter mAdapter;
    private KKSearchActivity mSearchActivity;
    
    /**
     * Set when a cached reply carried items; a failed first request then leaves that cached list
     * on screen instead of replacing it with the error view.
     */
    private boolean mIsHaseCacheData;
    /**
     * Url of the most recent request; onFSHandlerSuccess ignores replies for any other url.
     */
    private String url;
    private boolean mIsInit;//是否已初始化数据
    /**
     * Page that the next load-more or retry asks for; it advances only after a reply with items,
     * e.g. a reply for page 2 sets it to 3.
     */
    private int nextPage = 1;
    // Page index of the latest request, so a second reply to the same url (a refresh and a
    // load-more of page 1 both in flight) replaces that page instead of being added again.
    private int mRequestPage = 1;
    
    private List<FSKKMyTags.KKMyTag> mTags = new ArrayList<FSKKMyTags.KKMyTag>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.kk_fragment_personal, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedinstancestate) {
        super.onActivityCreated(savedinstancestate);
        initView(getView());
        initData();
        setListener();
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host is not a KKSearchActivity the cast fails and mSearchActivity stays null,
            // so load-more on scroll never fires, because onScroll checks it.
            mSearchActivity = (KKSearchActivity) activity;
        } catch (ClassCastException e) {
            FSLogcat.e(TAG, "onAttach", e);
        }
    }
    
    @Override
    protected void initView(View view) {
        super.initView(view);
        mPtoRListView = (PullToRefreshListView) view.findViewById(R.id.topic_listview);
        mAbsListView = mPtoRListView.getRefreshableView();
    }

    
    protected void initData() {
        super.initData();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The search term overrides whatever the base initData read from a subChannel
            // argument, and getData sends it as the "q" parameter.
            mSubTitleName = bundle.getString("searchContent");
        }
        // A page that is not yet visible is not loaded here; setUserVisibleHint starts the load
        // when the page is first shown.
        if(getUserVisibleHint()) {
            initDataFrist();
        } 
    }
    
    private void initDataFrist() {
        isFirstRequset = true;
        setDataViewVisible(false);
        // Shows the progress bar in the no-data container before the request, so the first screen
        // is a loading state rather than an empty list.
        firstPageRequset();
        getData(nextPage);
        mIsInit = true;
    }

    private void setListener() {
        mPtoRListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A refresh is not treated as a first request, so if it fails the current list
                // stays instead of the error view.
                isFirstRequset = false;
                nextPage = 1;
                getData(nextPage);
            }

        });
        mAbsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        // Only a finger drag marks the list as scrolled, which gates load-more: a
                        // short list whose first layout already reaches the bottom does not page
                        // by itself.
                        mIsScrolled = true;
                        ImageLoader.getInstance().pause();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        ImageLoader.getInstance().resume();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        ImageLoader.getInstance().pause();
                        break;
                    default:
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Bottom means the last item is visible, e.g. first 15, visible 5, total 20 gives
                // 20 >= 20; an empty list never counts as bottom.
                boolean isBottom = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
                if (mIsScrolled && isBottom && mIsCanLoadMore) {
                    if (mSearchActivity != null && mSearchActivity.isNetCanBeUsed()) {
                        // Cleared before the request so that further scroll callbacks send no
                        // duplicates; a reply with items or any failure sets it again.
                        mIsCanLoadMore = false;
                        isFirstRequset = false;
                        getData(nextPage);
                    }
                }
            }
        });

    }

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
            FSLogger.getInstance().logi(FSLogger.LT.ACTION, "快看频道页->" + mSubTitleName + "->" + "下拉刷新 -> " + "页数" + currentPage);
            // Must be set before the reply arrives, because analyzeData uses it to decide whether
            // to clear mTags and what nextPage becomes.
            mRequestPage = currentPage;
            url = FSDas.getInstance().get(FSDasReq.KK_PI_SEARCHTAAG,
                    FSHttpParams.newParams().put("pg", String.valueOf(currentPage)).put("q", mSubTitleName),
                    mChannelDasHandler);
        } catch (FSDasException e) {
            FSLogcat.e(TAG, "getMediaData", e);
        }
    }

    @Override
    protected void onFSHandlerSuccess(FSHandler.SResp sresp) {
        try {
            // The refresh header is closed for every reply, including one whose url no longer
            // matches and is then ignored.
            onRefreshComplete(mPtoRListView);
            if (!TextUtils.isEmpty(url) && url.equals(sresp.getUrl()))
                analyzeData(sresp);// 数据解析
        } catch (Exception e) {
            FSLogcat.e(TAG, "onFSHandlerSuccess", e);
        }

    }

    @Override
    protected void onFSHandlerFailed(FSHandler.EResp eresp) {
        try {
            onRefreshComplete(mPtoRListView);
            if (isFirstRequset && !mIsHaseCacheData) {// 第一次请求云平台
                setDataViewVisible(false);
                // Error code 100 selects error view flag 0, and any other code selects flag 1.
                if (eresp.getErrCode() == 100) {
                    showErrorView(0);
                } else {
                    showErrorView(1);
                }
            } else {
                // On a later request, code 100 shows nothing; other failures show the no-more-data
                // toast only if the user had scrolled.
                if (eresp.getErrCode() == 100) {// 判断网络
                } else if (mIsScrolled) {
                    sayNoData();
                }
            }
            // Both flags are reset on every failure, so the next drag to the bottom requests the
            // same page again.
            mIsScrolled = false;// 是否滑到列表尾部
            mIsCanLoadMore = true;// 是否能加载更多
        } catch (Exception e) {
            mIsCanLoadMore = true;// 是否能加载更多
            FSLogcat.e(TAG, "onFailed====>", e);
        }
    }
    
    private void analyzeData(FSHandler.SResp sresp) {
        FSKKMyTags entity = (FSKKMyTags) sresp.getEntity();
        List<com.obrilor.video.entity.FSKKMyTags.KKMyTag> topics = entity.getContents();
        if (topics != null && !topics.isEmpty()) {
            // Page 1 replaces the list, so a refresh does not append to old results; later pages
            // are appended.
            if (mRequestPage == 1)
                mTags.clear();

            if (sresp.getType() == FSHandler.SResp.Type.CACHE && topics.size() > 0) {
                mIsHaseCacheData = true;
            }
            mTags.addAll(topics);
            // Computed from the requested page rather than incremented, so two replies for page 1
            // both leave it at 2.
            nextPage = mRequestPage + 1;
            
            setAdapter();
            removeNoDataView();
            setDataViewVisible(true);
            mIsCanLoadMore = true;
        } else if (isFirstRequset) {// 服务器返回空数据，而且是第一次请求云平台为空，显示无数据界面
            setDataViewVisible(false);
            showErrorView(1);
        }
    }
    
    private void setAdapter() {
        if (mAdapter == null) {
            mAdapter = new KKKandianAdapter(getActivity(), mTags);
            mPtoRListView.setAdapter(mAdapter);
        } else {
           // On a first request the adapter is attached to the list again; otherwise it is only
           // told that its data changed.
           if(isFirstRequset){
                mPtoRListView.setAdapter(mAdapter);
            }else{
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
        if (!mIsInit && isVisibleToUser) {
            initDataFrist();
        }
    }

    private void setDataViewVisible(boolean flag) {
        showView(mPtoRListView, flag);
    }

    @Override
    protected void getRetryData() {
        // Retries nextPage, which still points at the failed page because it advances only on
        // success.
        getData(nextPage);
    }

}
