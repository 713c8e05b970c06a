/*
 * Base for channel list fragments that load data from the cloud service and share one no-data
 * area: a container, an error view with a retry action, and a progress bar. Subclasses send
 * requests with mChannelDasHandler, which forwards success and failure to their onFSHandlerSuccess
 * and onFSHandlerFailed. The protected flags mIsScrolled, mIsCanLoadMore and isFirstRequset hold
 * paging and error-display state that subclasses share with these helpers. initView must run
 * before retry works and before the show and hide helpers affect any view.
 */
package com.obrilor.kuaikan.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obrilor.http.FSHttpParams;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.widget.FSKKErrorView;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSKKSubChannelsEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 子频道碎片基类
 * 
 */
public abstract class KKSubChannelBaseFragment extends FSBaseFragment {

    private final String TAG = "KKSubChannelBaseFragment";

    protected final String SUBCHANNEL_TAG = "快看频道页";
    protected static final int PRESTRAIN_THRESHOLD_NORMAL = 0;// 正常的预征订阈值
    protected static final int PRESTRAIN_THRESHOLD_POSTER = 12;// 图集的预征订阈值
    protected static final int PRESTRAIN_THRESHOLD_STILL = 8;// 剧照的预征订阈值
    protected static final int PRESTRAIN_THRESHOLD_TOPICS = 6;// 专题的预征订阈值
    protected static final int TOPICS_POSTER_NUM = 3;// 专题海报剧照阈值
    protected static final int STILL_NUM = 4;// 剧照阈值
    protected static final int POSTER_NUM = 6;// 海报剧照阈值
    protected static final int RANK_POSTER_NUM = 5;// 榜单海报剧照阈值

    protected static final int PRESTRAIN_THRESHOLD_SURPLUS_1 = 1;
    protected static final int PRESTRAIN_THRESHOLD_SURPLUS_2 = 2;

    protected String mSubTitleId; // 子频道id
    protected String mSubTitleName; // 子频道名称
    protected String mTemplate;
    protected String mChannelUrl;
    protected String mChannelTemplate;
    
    /**
     * Extra query pairs that getFSHttpParams adds to every request it builds.
     */
    protected HashMap<String, String> mParams = new HashMap<String, String>();
    protected ViewPager mPager;

    protected AbsListView mAbsListView;
    protected int mPagination = 1;
    protected boolean mIsScrolled = false;
    /**
     * Starts false, so no load-more happens until a subclass sets it after receiving data.
     */
    protected boolean mIsCanLoadMore = false;
    protected boolean isFirstRequset = true;

    protected boolean mIsCanListenFristVisible = false;// 控制AbsListView 的
                                                       // onFirstVisibleItem
                                                       // 方法在第一次时不调用
    protected FrameLayout mFSNoDataView;
    protected FSKKErrorView mFSErrorView;
    protected ProgressBar mProgressBar;

    /**
     * 通知不同视频，刷新界面
     */
    protected void refreshDataByArg(Object arg) {
    }

    /**
     * 子频道 传输数据的 方法
     * 
     * @param obj
     */
    protected void transmitData(Object obj) {
    }

    /**
     * 设置子频道界面；上面有筛选的情况，需要特殊处理.
     */
    protected void setViewData() {

    }

    /**
     * 设置界面 类型
     */
    protected void setFiledType(int onFiledType) {

    }

    /**
     * This Method Show the Filter
     */
    protected void showFilterLayout() {

    }

    /**
     * 根据类型，设置我要看响应点击回调
     */

    protected void setCallBackListener(Object mTypeDialogCallBackListener) {

    }

    /**
     * 附加 频道列表 回调
     */
    public void onAttachInterface(Object obj) {

    }

    /**
     * 
     * 当ListView滑动停止后，通知第一个可见item位置，预加载子频道tab
     */
    protected void onFirstVisibleItem(int firstItem) {
    }

    /**
     * Held as a field so that subclasses pass this same handler to each request; onDestroy sets it
     * to null.
     */
    protected FSHandler mChannelDasHandler = new FSHandler() {

        @Override
        public void onSuccess(FSHandler.SResp sresp) {
            onFSHandlerSuccess(sresp);
        }

        @Override
        public void onFailed(FSHandler.EResp eresp) {
            onFSHandlerFailed(eresp);
        }

    };

    /**
     * 开始从云平台下拉获取数据
     */
    protected abstract void getMediaData();

    /**
     * 重试post的数据
     */
    protected abstract void getRetryData();

    /**
     * 云平台请求成功 数据返回时调用
     * 
     * @param sresp
     */
    protected abstract void onFSHandlerSuccess(FSHandler.SResp sresp);

    /**
     * 云平台请求失败 或者解析数据失败调用
     * 
     * @param eresp
     */
    protected abstract void onFSHandlerFailed(FSHandler.EResp eresp);

    protected void initView(View view) {
        mFSNoDataView = (FrameLayout) view.findViewById(R.id.no_data_layout);
        mFSErrorView = (FSKKErrorView) view.findViewById(R.id.no_data_errorview);
        mProgressBar = (ProgressBar) view.findViewById(R.id.no_data_progressBar);
        // The error view must be found first, because the retry listener is attached to it here.
        setRetryListener();
    }

    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Reads the "subChannel" argument; without it, the id, name and template stay unset.
            FSKKSubChannelsEntity.SubChannel subChannel = (FSKKSubChannelsEntity.SubChannel) bundle.get("subChannel");
            if (subChannel != null) {
                mSubTitleId = subChannel.getId();
                mSubTitleName = subChannel.getName();
                mTemplate = subChannel.getTemplate();
            }
        }
    }

    /**
     * Null views are skipped, so the helpers do nothing until initView has found the views.
     */
    protected void showView(View view, boolean isShow) {
        if (view != null) {
            if (isShow) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    protected void onRefreshComplete(PullToRefreshBase<?> mPtoRListView) {
        // Only a list that is currently refreshing is told to complete; otherwise the call is
        // skipped.
        if (mPtoRListView != null && mPtoRListView.isRefreshing()) {
            mPtoRListView.onRefreshComplete();
        }
    }
    
    private void setRetryListener() {
        mFSErrorView.setOnRetryClick(new FSKKErrorView.OnRetryClick() {
            @Override
            public void retry(FSKKErrorView errorView) {
                try {
                    // A visible progress bar means a request is already under way, so repeated
                    // taps send nothing; a missing bar never blocks the retry.
                    if (mProgressBar == null || !mProgressBar.isShown()) {
                        FSLogger.getInstance().logi(FSLogger.LT.ACTION, "重试点击");
                        showProgressView();
                        getRetryData();
                    }
                } catch (Exception e) {
                    FSLogcat.e(TAG, "setRetryListener", e);
                }
            }
        });
    }

    protected FSHttpParams getFSHttpParams() {
        FSHttpParams params = FSHttpParams.newParams();
        // The id is put first, then every mParams entry in the map's iteration order, which
        // HashMap leaves unspecified.
        params.put("id", mSubTitleId);
        for (@SuppressWarnings("rawtypes")
        Iterator it = mParams.entrySet().iterator(); it.hasNext();) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, String> e = (Map.Entry<String, String>) it.next(); // 中间的Entry就是一个普通的Hash里的Entry
            String value = e.getValue();
            params.put(e.getKey(), value);
        }
        return params;
    }

    
    /**
     * 第一次请求云平台时需要显示命令、隐藏其它
     */
    protected void firstPageRequset() {
        showNoDataView();
        hideErrorView();
        showProgressView();
    }

    /**
     * 没有更多数据
     */
    protected void sayNoData() {
        showToast(R.string.no_more_data);
    }
    
    /**
     * 检查网络
     */
    protected void sayCheckNetWork() {
        showToast(R.string.update_net_down);
    }
    
    /**
     * 打印提示语
     * @param resId
     */
    public void showToast(int resId) {
        // The toast is dropped when the fragment is detached and has no activity.
        if (getActivity() != null) {
            Toast toast = Toast.makeText(getActivity(), getActivity().getResources().getString(resId), Toast.LENGTH_SHORT);
            toast.show();
        }
    }
    
    /**
     * remove 无数据显示的View
     */
    protected void removeNoDataView() {
        showView(mFSNoDataView, false);
    }
    
    protected void showNoDataView() {
        showView(mFSNoDataView, true);
    }
    
    protected void showErrorView(int errorViewFlag) {
        // The error appears inside the no-data container, so that container is shown and the
        // progress bar hidden first.
        showNoDataView();
        hideProgressView();
        if (mFSErrorView != null) {
            mFSErrorView.show(errorViewFlag);
        }
    }
    
    protected void hideErrorView() {
        if (mFSErrorView != null) {
            mFSErrorView.hide();
        }
    }
    
    protected void showProgressView() {
        showView(mProgressBar, true);
    }
    
    protected void hideProgressView() {
        showView(mProgressBar, false);
    }
    

    public void setPager(ViewPager pager) {
        this.mPager = pager;
    }
    
    @Override
    public void onDestroy() {
        if (mAbsListView != null) {
            // Clears the references this base class holds before the fragment is destroyed.
            mAbsListView = null;
        }
        if (mChannelDasHandler != null) {
            mChannelDasHandler = null;
        }
        super.onDestroy();
    }
}
