/*
 * Shows the topics for the tags the user has collected. The tag list is re-read from FSLocal on
 * every resume and on every pull. getData then joins the tag ids into one request and keeps its
 * URL in url. Replies are handled in onFSHandlerSuccess and onFSHandlerFailed. A successful reply
 * replaces mTopics and feeds the adapter, and an empty tag list goes straight to the no-data
 * views. isFirstRequset is set by the first visible load and cleared by a pull; it decides whether
 * a failure or an empty reply hides the list and shows an error view.
 */
package com.obrilor.kuaikan.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obrilor.http.FSHttpParams;
import com.obrilor.kuaikan.adapter.KKMyTagAdapter;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.utils.FSUMeng;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSKKMyTags;
import com.obrilor.video.entity.FSKKSubStanceEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class KKCollectedTagFragment extends KKSubChannelBaseFragment implements
        KKMyTagAdapter.NoDataListener {
    private final String TAG = "KKCollectedTagFragment";
    private PullToRefreshListView mPtoRListView;
    private ListView mAbsListView;
    private LinearLayout noTagLay;
    private KKMyTagAdapter mAdapter;
    private List<FSKKSubStanceEntity.Tag> tags;
    private List<FSKKMyTags.KKMyTag> mTopics = new ArrayList<FSKKMyTags.KKMyTag>();
    private String url;
    /**
     * Set once a cached reply with topics has been shown. While it is true, a failed first request
     * leaves the list in place instead of switching to an error view.
     */
    private boolean mIsHaseCacheData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kk_fragment_my_tag, container, false);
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
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mPtoRListView = (PullToRefreshListView)view.findViewById(R.id.tag_listview);
        mAbsListView = mPtoRListView.getRefreshableView();
        noTagLay = (LinearLayout)view.findViewById(R.id.no_tag_layout);
    }

    @Override
    protected void initData() {
        super.initData();
        // When the fragment is visible, this only hides the list and shows progress. The request
        // itself is sent from onResume, which runs after this lifecycle step.
        if (getUserVisibleHint()) {
            initDataFrist();
        }
    }

    private void initDataFrist() {
        // Marks the next reply as the first load, so a failure or an empty reply switches to an
        // error view instead of keeping the list.
        isFirstRequset = true;
        setDataViewVisible(false);
        firstPageRequset();

    }

    private void setListener() {
        // 下拉刷新
        mPtoRListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull counts as a later request, so a failure keeps whatever list is already
                // shown.
                isFirstRequset = false;
                // Tags are re-read from local storage on every pull. With none left, the pull
                // indicator stops at once and the no-data view is shown.
                tags=FSLocal.getInstance().getKKTags();
                if (tags!=null&&tags.size()>0){
                    getData();
                }else {
                    onRefreshComplete(mPtoRListView);
                    // 无数据
                    showNoDataView();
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
    protected void getRetryData() {
        getData();
    }

    @Override
    protected void getMediaData() {
    }

    protected void getData() {
        try {
            StringBuilder builder = new StringBuilder();
            // tags must be non-null and non-empty here. Each id is followed by a comma, and the
            // next step trims the last one; for example, ids 3 and 7 give "3,7," and then "3,7".
            for (FSKKSubStanceEntity.Tag tag : tags) {
                builder.append(tag.getId()).append(",");
            }
            builder.replace(builder.length() - 1, builder.length(), "");
            // The returned request URL is stored so that only the reply to this latest request is
            // applied.
            url = FSDas.getInstance()
                    .get(FSDasReq.KK_PI_MY_TAG,
                            FSHttpParams.newParams()
                                    .put("fudid", FSUdid.getInstance().get())
                                    .put("tags", builder.toString()),
                            mChannelDasHandler);
        } catch (FSDasException e) {
            FSLogcat.e(TAG, "getData", e);
        }
    }

    @Override
    protected void onFSHandlerSuccess(FSHandler.SResp rsp) {
        try {
            onRefreshComplete(mPtoRListView);
            // A reply for any URL other than the last one requested is ignored, though the pull
            // indicator is still stopped above.
            if(!TextUtils.isEmpty(url) && url.equals(rsp.getUrl())) {
                analyzeData(rsp);

            }
        } catch (Exception e) {
            FSLogcat.e(TAG, "onFSHandlerSuccess", e);
        }
    }

    @Override
    protected void onFSHandlerFailed(FSHandler.EResp eresp) {
        try {
            onRefreshComplete(mPtoRListView);
            // An error view appears only when nothing has been shown yet, meaning a first request
            // with no cached data. Error code 100 selects error view 0; any other code selects
            // view 1.
            if (isFirstRequset && !mIsHaseCacheData) {
                setDataViewVisible(false);
                if (eresp.getErrCode() == 100) {
                    showErrorView(0);
                } else {
                    showErrorView(1);
                }
            } else {
                // A later failure keeps the current list, and only a non-100 error that follows a
                // user scroll reports no data.
                if (eresp.getErrCode() != 100 && mIsScrolled) {
                    sayNoData();
                }
            }
            // Both flags are reset on every failure so the next scroll can start another load.
            mIsScrolled = false;
            mIsCanLoadMore = true;
        } catch (Exception e) {
            mIsCanLoadMore = true;
            FSLogcat.e(TAG, "onFailed====>", e);
        }
    }

    private void analyzeData(FSHandler.SResp rsp) {
        // Each reply replaces the whole topic list rather than appending to it, because one
        // request carries every collected tag id.
        mTopics.clear();
        FSKKMyTags entity = (FSKKMyTags)rsp.getEntity();
        List<FSKKMyTags.KKMyTag> topics = entity.getContents();
        if (topics != null && !topics.isEmpty()) {
            // A cached reply with topics marks cached data as present, so a later network failure
            // on the first request does not hide it.
            if (rsp.getType() == FSHandler.SResp.Type.CACHE
                    && topics.size() > 0) {
                mIsHaseCacheData = true;
            }
            mTopics.addAll(topics);
            setAdapter();
            removeNoDataView();
            setDataViewVisible(true);
            mIsCanLoadMore = true;
        }else {
            // An empty reply hides the list and shows error view 1 only on the first request.
            if (isFirstRequset) {
                setDataViewVisible(false);
                showErrorView(1);
            }
        }
    }

    private void setAdapter() {

        // The adapter is built once, on the first reply with topics, and this fragment is
        // registered as its no-data listener. A later first request re-attaches it to the list,
        // while a pull only notifies it that mTopics changed.
        if (mAdapter == null) {

            mAdapter = new KKMyTagAdapter(getActivity(), mTopics);

            mPtoRListView.setAdapter(mAdapter);

            // 无收藏监听 回调
            mAdapter.setNoDataListener(this);
        } else {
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
        FSUMeng.getInstance().onPageStart(TAG);
        // Tags are re-read and topics requested on every resume, so the list is reloaded each time
        // the fragment returns to the foreground. With no tags, the no-data state is shown
        // instead.
        tags=FSLocal.getInstance().getKKTags();
        if (tags!=null&&tags.size()>0){
            getData();
        }else {
            showNoData();
        }
    }

    @Override
    public void showNoData() {

        // Hides the list, shows the no-tag layout, removes the base no-data view and stops the
        // progress indicator.
        setDataViewVisible(false);
        setNoDataViewVisible(true);

        removeNoDataView();

        hideProgressView();

    }

    private void setDataViewVisible(boolean isVisible) {
        showView(mPtoRListView, isVisible);
    }

    private void setNoDataViewVisible(boolean isVisible) {
        showView(noTagLay, isVisible);
    }

}
