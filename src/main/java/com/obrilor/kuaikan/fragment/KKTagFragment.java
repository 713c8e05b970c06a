/*
 * Shows a pull-to-refresh list of videos for one tag and pages it in both directions from a remote
 * service. A pull-down (action 1) asks for newer items with the hnum/tm cursors and puts them at
 * the top. Scrolling near the end (action 0) asks for older items with tnum/tm and adds them at
 * the bottom. Each response updates the cursors, and a refresh also stores cursors in the local
 * store so a later first request can resume from them. A Handler queues row playback and the
 * refresh-count banner. Rows can open a full-screen player dialog, a share popup, or a tag panel
 * where the user can submit a new tag.
 */
package com.obrilor.kuaikan.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.http.FSHttpParams;
import com.obrilor.kuaikan.activity.KKFullPlayerDailog;
import com.obrilor.kuaikan.activity.KKMainActivity;
import com.obrilor.kuaikan.activity.KKTagActivity;
import com.obrilor.kuaikan.adapter.KKSubChannelAdapter;
import com.obrilor.kuaikan.adapter.TagItemAdapter;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.utils.FSAnimationProvider;
import com.obrilor.kuaikan.utils.FSKKUmengReporter;
import com.obrilor.kuaikan.utils.FSUMeng;
import com.obrilor.kuaikan.utils.StringUtils;
import com.obrilor.kuaikan.widget.SharePopuWindow;
import com.obrilor.kuaikan.widget.TagGroup;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.db.FSKKDbSubStanceEntity;
import com.obrilor.video.entity.FSKKSubStanceEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.util.FSScreen;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 快看标签页
 */
@SuppressLint("HandlerLeak")
public class KKTagFragment extends KKSubChannelBaseFragment implements
        KKSubChannelAdapter.OnPlayClickListener, TagGroup.OnTagViewClick,
        KKFullPlayerDailog.OnDailogCallBack {
    private final String TAG = "KKTagFragment";
    private ListView mAbsListView;
    private TextView mRefreshHint;
    private PullToRefreshListView mPtoRListView;
    /**
     * Backing list shared with the adapter, so it is changed in place and never replaced.
     */
    private List<FSKKSubStanceEntity.KKVideo> mVideos = new ArrayList<FSKKSubStanceEntity.KKVideo>();
    /**
     * Address of the latest data request; responses whose address differs are ignored.
     */
    private String url = "";
    private KKSubChannelAdapter mAdapter;
    private FSKKSubStanceEntity.Tag mTag;
    private boolean mIsInit;
    /**
     * Set when a cached response brought items, so a later failure on the first request keeps the
     * list instead of showing an error.
     */
    private boolean mIsHaseCacheData = false;
    /**
     * Index in mVideos of the row that plays or should play; play, stop and the dialog all act on
     * this row.
     */
    private int mPlayPos = 0;
    private KKTagActivity mTagActivity;
    private final int PLAY_MASG = 1;
    private final int SHOW_HINT = 2;
    private final int HIDE_HINT = 3;
    private final int ONBACK = 4;
    private KKFullPlayerDailog mPlayerDailog;
    private KKSubChannelAdapter.ViewHolder mDailogHolder;
    /**
     * Paging cursors kept as strings, with "0" meaning none; hnum goes with pull-down requests,
     * tnum with page requests, and tm with both.
     */
    private String mHnum = "0";
    private String mQnum = "0";
    private String mTnum = "0";
    private String mTm = "0";
    /**
     * 1 for a pull-down refresh, 0 for loading the next page; analyzeData reads it to choose
     * between prepending and appending.
     */
    private int action = 1;
    private boolean mIsSlidePlay = false;
    private boolean mIsPulltoRefresh;
    /**
     * Sent as "ft"; it is "1" until the first request that is not a first request, and from then
     * on it stays "0".
     */
    private String mFt = "1";
    private SharePopuWindow mSharePopuWindow;
    private LinearLayout popTagLayout;
    private ListView tagListView;
    private EditText newTagContent;
    private FSKKSubStanceEntity.KKVideo currentVideo;
    private ImageView newTagButton;
    /**
     * Runs all playback and banner changes on the main thread, in the order they were posted.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PLAY_MASG:
                    // Playback moves only while mIsSlidePlay is true and an adapter exists; the
                    // index is kept so later stop and resume calls target the same row.
                    if (mAdapter != null && mIsSlidePlay) {
                        mAdapter.setPosPlay(msg.arg1);
                        mPlayPos = msg.arg1;
                    }
                    break;
                case SHOW_HINT: {
                    String text = "";
                    // arg1 is the number of new items; zero or less shows the "nothing new" text
                    // instead of the count.
                    if (msg.arg1 > 0) {
                        text = getActivity().getString(R.string.refresh_num,
                                msg.arg1);
                    } else {
                        text = getActivity().getString(R.string.refresh_no);
                    }
                    mRefreshHint.setText(text);
                    mRefreshHint.setVisibility(View.VISIBLE);
                    FSAnimationProvider.showTranslateView(mRefreshHint);
                }
                    break;
                case HIDE_HINT:
                    FSAnimationProvider.hideTranslateView(mRefreshHint, true);
                    break;
                case ONBACK:
                    // Posted 200 ms after the full-screen dialog closes; it takes the player back
                    // from the dialog, shows it in its row again and resumes it.
                    if (mDailogHolder != null) {
                        mDailogHolder.player.discardExternalDisplay();
                        mDailogHolder.playImage.setVisibility(View.GONE);
                        mDailogHolder.player.resume();
                        mDailogHolder = null;
                    }
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host is not a KKTagActivity, the cast fails and is only logged, so mTagActivity
        // stays null and scrolling never loads another page.
        try {
            mTagActivity = (KKTagActivity) activity;
            if (null != mTagActivity) {
                mTagActivity.setSelectedFragment(this);
            }
        } catch (ClassCastException e) {
            FSLogcat.e(TAG, "onAttach", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kk_fragment_subchannel,
                container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must exist before initData, because a visible fragment starts loading at once and
        // hides the list; the listeners go on last because they need those views.
        initView(getView());
        initData();
        // A threshold of 2 starts loading the next page when the visible rows reach two items
        // before the end.
        setViewListener(2);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mPtoRListView = (PullToRefreshListView) view
                .findViewById(R.id.subchannel_listview);
        mRefreshHint = (TextView) view.findViewById(R.id.refresh_hint);
        // The inner ListView takes scroll listeners and selection; the pull-to-refresh wrapper
        // takes the adapter and the refresh callback.
        mAbsListView = mPtoRListView.getRefreshableView();
        popTagLayout = (LinearLayout) view.findViewById(R.id.kk_pop_tag);
        tagListView = (ListView) view.findViewById(R.id.kandian_listview_tags);
        newTagContent = (EditText) view
                .findViewById(R.id.kandian_new_tag_content);
        newTagButton = (ImageView) view.findViewById(R.id.kandian_new_tag);
        newTagButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitTag();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // The "tag" argument supplies the id and name used by every request, log line and
        // analytics page name.
        Bundle bundle = getArguments();
        if (null != bundle) {
            mTag = (FSKKSubStanceEntity.Tag) bundle.getSerializable("tag");
            if (null != mTag) {
                mSubTitleId = mTag.getId();
                mSubTitleName = mTag.getName();
            }
        }
        // A hidden fragment waits; setUserVisibleHint starts the first load once it becomes
        // visible.
        if (getUserVisibleHint()) {
            initDataFrist();
        }
    }

    private void setMediaDataViewVisible(boolean flag) {
        showView(mPtoRListView, flag);
    }

    private void analyzeData(FSHandler.SResp sresp) {
        // Does nothing when the entity is null, so refresh state stays as it was.
        FSKKSubStanceEntity entity = (FSKKSubStanceEntity) sresp.getEntity();
        if (null != entity) {
            List<FSKKSubStanceEntity.KKVideo> getList = entity.getContents();
            if (null != getList && !getList.isEmpty()) {
                if (isFirstRequset) {
                    removeNoDataView();
                    setMediaDataViewVisible(true);
                }
                // On a pull-down this stores the cursors held before this response is applied,
                // keyed by the tag id.
                if (action == 1) {
                    FSKKDbSubStanceEntity entity2 = new FSKKDbSubStanceEntity(
                            mSubTitleId, getNum(mHnum), getNum(mQnum),
                            getNum(mTnum), Long.valueOf(mTm));
                    FSLocal.getInstance().saveSubStance(entity2);
                }
                int size = getList.size();
                // A first request replaces the list and takes all four cursors from the response;
                // later requests move only the cursor for their own direction plus tm.
                if (isFirstRequset) {
                    mHnum = getNum(entity.getHnum());
                    mQnum = getNum(entity.getQnum());
                    mTnum = getNum(entity.getTnum());
                    mTm = String.valueOf(entity.getTm());
                    mVideos.clear();
                } else {
                    if (action == 1) {
                        showHint(size);
                        // Prepending shifts the playing row down by the number of new items, e.g.
                        // playing index 3 with 5 new items becomes index 8.
                        if (mAdapter != null && mAdapter.getPlayPos() != -1) {
                            mPlayPos += size;
                            mAdapter.setPlayPos(mPlayPos);
                        }
                        mHnum = getNum(entity.getHnum());
                    } else {
                        mTnum = getNum(entity.getTnum());
                    }
                    mTm = String.valueOf(entity.getTm());
                }
                if (sresp.getType() == FSHandler.SResp.Type.CACHE) {
                    if (size > 0) {
                        mIsHaseCacheData = true;
                    }
                }
                // Newer items go to the top and older pages go to the bottom.
                if (action == 1) {
                    mVideos.addAll(0, getList);
                    mIsPulltoRefresh = true;
                } else {
                    mVideos.addAll(getList);
                }
                updateGridViewData(size, action);
                // Allows the next page load only after a response that had items; an empty page
                // response leaves loading off until a later response with items or a failure turns
                // it back on.
                mIsCanLoadMore = true;
            } else {
                // An empty first response shows error view 1 instead of the list, and an empty
                // pull-down shows the "nothing new" banner.
                if (isFirstRequset) {
                    setMediaDataViewVisible(false);
                    showErrorView(1);
                }
                if (!isFirstRequset
                        && action == 1) {
                    showHint(0);
                }
            }
        }
    }

    /** 显示条目数 */
    private void showHint(int size) {
        Message msg = mHandler.obtainMessage();
        msg.what = SHOW_HINT;
        msg.arg1 = size;
        mHandler.sendMessage(msg);
        // Removing the pending hide first restarts the 2-second timer, so back-to-back refreshes
        // keep the banner up for the full time.
        mHandler.removeMessages(HIDE_HINT);
        mHandler.sendEmptyMessageDelayed(HIDE_HINT, 2000);
    }

    private void updateGridViewData(int size, int action) {
        // The adapter is built once over mVideos; a first request sets it again because the list
        // was just cleared, and other requests only notify it.
        if (mAdapter == null) {
            mAdapter = new KKSubChannelAdapter("substance", mSubTitleId,
                    getActivity(), mVideos, mSubTitleName, KKTagFragment.this,
                    null, mTag);
            mPtoRListView.setAdapter(mAdapter);
            mAdapter.setOnPlayClickListener(this);
        } else {
            if (isFirstRequset) {
                mPtoRListView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
        // List positions run one ahead of mVideos indices in this class, as the pos = middle - 1
        // and pos + 1 pairs show. With 4 new items the list jumps to position 5 (index 4), the
        // item that was on top before the refresh, and that row is queued for playback.
        if (!isFirstRequset && mIsPulltoRefresh
                && action == 1) {
            mAbsListView.setSelection(size + 1);
            playPos(size);
        }
    }

    protected void getMediaData(int action) {
        try {
            // Cleared for every request and set again only when refresh data arrives, so the jump
            // and autoplay above happen only for a pull-down that brought items.
            mIsPulltoRefresh = false;
            // A first request resumes from the cursors stored for this tag, or starts from "0"
            // when none are stored.
            if (isFirstRequset) {
                FSKKDbSubStanceEntity entity = FSLocal.getInstance()
                        .getDbSubStance(mSubTitleId);
                if (null == entity) {
                    mHnum = "0";
                    mQnum = "0";
                    mTnum = "0";
                    mTm = "0";
                } else {
                    mHnum = getNum(entity.getHnum());
                    mQnum = getNum(entity.getQnum());
                    mTnum = getNum(entity.getTnum());
                    mTm = String.valueOf(entity.getTm());
                }
            } else {
                mFt = "0";
            }
            if (action == 1) {
                FSLogger.getInstance().logi(FSLogger.LT.ACTION,
                        "快看频道页->" + mSubTitleName + "->下拉刷新->hnum|" + mHnum
                                + "->qnum|" + mQnum + "->tnum|" + mTnum
                                + "->tm|" + mTm);
                // Keeping the returned address lets onFSHandlerSuccess drop responses to requests
                // that have been replaced.
                url = FSDas.getInstance().get(
                        FSDasReq.KK_PI_VIDEO_HSTANCE,
                        FSHttpParams.newParams().put("fudid", FSUdid.getInstance().get())
                                .put("id", mSubTitleId)
                                .put("hnum", mHnum)
                                .put("tm", mTm).put("ft", mFt),
                        mChannelDasHandler);
            } else {
                FSLogger.getInstance().logi(FSLogger.LT.ACTION,
                        "快看频道页->" + mSubTitleName + "->翻页->hnum|" + mHnum
                                + "->qnum|" + mQnum + "->tnum|" + mTnum
                                + "->tm|" + mTm);
                url = FSDas.getInstance().get(
                        FSDasReq.KK_PI_VIDEO_TSTANCE,
                        FSHttpParams.newParams().put("fudid", FSUdid.getInstance().get())
                                .put("id", mSubTitleId)
                                .put("tnum", mTnum)
                                .put("tm", mTm).put("ft", mFt),
                        mChannelDasHandler);
            }
        } catch (FSDasException e) {
            onRefreshComplete(mPtoRListView);
            mIsCanLoadMore = true;
            FSLogcat.e(TAG, "getMediaData", e);
        }
    }

    /**
     * Maps null, the empty string or the literal text "null" to "0", so cursors always hold a
     * usable value.
     */
    private String getNum(String num) {
        return TextUtils.isEmpty(num) || num.equals("null") ? "0" : num;

    }

    @Override
    protected void onFSHandlerSuccess(FSHandler.SResp sresp) {
        try {
            // The spinner stops for every response, including ones ignored as stale.
            onRefreshComplete(mPtoRListView);
            if (!TextUtils.isEmpty(url) && url.equals(sresp.getUrl())) {
                analyzeData(sresp);
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, "onFSHandlerSuccess", e);
        }
    }

    @Override
    protected void onFSHandlerFailed(FSHandler.EResp eresp) {
        try {
            onRefreshComplete(mPtoRListView);
            // Only a first request with no cached items replaces the list with an error view; code
            // 100 selects view 0, and any other code selects view 1.
            if (isFirstRequset && !mIsHaseCacheData) {
                setMediaDataViewVisible(false);
                if (eresp.getErrCode() == 100) {
                    showErrorView(0);
                } else {
                    showErrorView(1);
                }
            } else {
                if (eresp.getErrCode() != 100
                        && mIsScrolled) {
                }
            }
            // Both flags are reset so another drag can start a new page request after a failure.
            mIsScrolled = false;
            mIsCanLoadMore = true;
        } catch (Exception e) {
            mIsCanLoadMore = true;
            FSLogcat.e(TAG, "onFailed====>", e);
        }
    }

    public void setViewListener(int preThreshold) {
        newTagContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send icon shows its focused image only while the input has text.
                newTagButton
                        .setImageResource(StringUtils.isEmpty(s.toString()) ? R.drawable.icon_send_normal
                                : R.drawable.icon_send_focus);
            }
        });
        if (null != mAbsListView) {
            mPtoRListView
                    .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                        @Override
                        public void onRefresh(
                                PullToRefreshBase<ListView> refreshView) {
                            // A pull-down always counts as a follow-up request, so analyzeData
                            // prepends instead of replacing the list.
                            isFirstRequset = false;
                            action = 1;
                            getMediaData(action);
                        }
                    });
            mAbsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                // Last first-visible index from onScroll, passed to onFirstVisibleItem when
                // scrolling stops.
                private int mFirstVisibleItem;

                @Override
                public void onScrollStateChanged(AbsListView view,
                        int scrollState) {
                    // Any scroll state change closes the tag panel and resets the row that opened
                    // it.
                    hidePopLayout();
                    switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Image loading is paused while moving and resumed here, so thumbnails
                        // load only while the list is still.
                        ImageLoader.getInstance().resume();
                        if (mIsCanListenFristVisible) {
                            onFirstVisibleItem(mFirstVisibleItem);
                        }
                        int firstVisibleItem = mAbsListView
                                .getFirstVisiblePosition();
                        int visibleItemCount = mAbsListView.getChildCount();
                        int totalItemCount = mAbsListView.getCount();
                        FSLogcat.i("zzx", "onScrollStateChanged() "
                                + "firstVisibleItem=" + firstVisibleItem
                                + ",visibleItemCount=" + visibleItemCount
                                + ",totalItemCount=" + totalItemCount);
                        // Picks the middle visible row, i.e. first + ceil(visible / 2) - 1. For
                        // first 3 with 5 visible this gives 3 + 2 + 1 - 1 = 5, and with 4 visible
                        // it gives 4. It is then clamped to the list's range and turned into a
                        // data index.
                        int middle = firstVisibleItem + visibleItemCount / 2
                                + visibleItemCount % 2 - 1;
                        if (middle < 0) {
                            middle = 0;
                        }
                        if (middle > totalItemCount) {
                            middle = totalItemCount;
                        }
                        int pos = middle - 1;
                        if (mPlayPos != pos) {
                            playPos(pos);
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        // Only a user drag sets this, so a page load needs a drag first and never
                        // starts from layout or programmatic scrolling.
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
                    mFirstVisibleItem = firstVisibleItem;
                    boolean isLastItem = false;
                    // True when the visible rows reach the threshold before the end, e.g. 20
                    // items, threshold 2, first 15 and 3 visible gives 18 >= 18.
                    isLastItem = totalItemCount > 0
                            && (firstVisibleItem + visibleItemCount) >= (totalItemCount - preThreshold);
                    // mIsCanLoadMore is cleared before requesting, so the many onScroll calls
                    // during one fling start only one request.
                    if (mIsScrolled && isLastItem && mIsCanLoadMore && mTagActivity != null && mTagActivity.isNetCanBeUsed()) {
                        mIsCanLoadMore = false;
                        isFirstRequset = false;
                        action = 0;
                        getMediaData(action);
                    }
                }
            });
        }
    }

    private void playPos(int pos) {
        // Dropping any queued play request first means rapid calls collapse, and only the last
        // position is played.
        mHandler.removeMessages(PLAY_MASG);
        Message msg = mHandler.obtainMessage();
        msg.what = PLAY_MASG;
        msg.arg1 = pos;
        mHandler.sendMessage(msg);
    }

    private void stopPos(int pos) {
        if (null != mAdapter) {
            mAdapter.setPosStop(pos);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        FSUMeng.getInstance().onPageEnd("KKTagFragment" + mSubTitleName);
        // Only the fragment the user sees changes playback; hidden pages are handled by
        // setUserVisibleHint.
        if (getUserVisibleHint()) {
            if (mDailogHolder != null && mPlayerDailog != null
                    && mPlayerDailog.isShowing()) {
                mTagActivity.setContentViewBlack(false);
                mDailogHolder.player.discardExternalDisplay();
                mDailogHolder.playImage.setVisibility(View.GONE);
                // Clearing the holder before dismiss makes the dismiss listener skip its delayed
                // resume, so nothing starts playing again while paused.
                mDailogHolder = null;
                mPlayerDailog.dismiss();
            }
            if (mAdapter != null) {
                KKSubChannelAdapter.ViewHolder viewHolder = mAdapter.getViewHolder();
                // The row is stopped only when playback is in the list and not in the dialog.
                if (viewHolder != null && viewHolder.isPlaying
                        && mDailogHolder == null) {
                    stopPos(mPlayPos);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FSUMeng.getInstance().onPageStart("KKTagFragment" + mSubTitleName);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FSLogcat.d("zzx", "setUserVisibleHint==>");
        // Before the first load, becoming visible starts it once the tag id is known from
        // initData; after that, visibility only plays or stops the current row.
        if (!mIsInit) {
            if (isVisibleToUser && mSubTitleId != null) {
                initDataFrist();
            }
        } else {
            if (isVisibleToUser) {
                playPos(mPlayPos);
            } else {
                stopPos(mPlayPos);
            }
        }
    }

    private void initDataFrist() {
        // Marks the request as first, hides the list until data arrives, and sets mIsInit so later
        // visibility changes only toggle playback.
        isFirstRequset = true;
        setMediaDataViewVisible(false);
        firstPageRequset();
        action = 1;
        getMediaData(action);
        mIsInit = true;
    }

    @Override
    public void onDestroy() {
        if (null != mAdapter) {
            // The playing row is stopped and the adapter released before the fragment goes away.
            mAdapter.setPosStop(mPlayPos);
            mAdapter.releaseData();
            mAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    protected void getRetryData() {
        getMediaData(action);
    }

    @Override
    protected void getMediaData() {

    }

    @Override
    public void onClick(boolean flag, KKSubChannelAdapter.ViewHolder holder, int pos, int id) {
        switch (id) {
        case 100:
            if (null != mPlayerDailog && mPlayerDailog.isShowing()) {
                onBack();
                mPlayerDailog.dismiss();
            }
            break;
        case R.id.share:
            // The share popup gets the video at the tapped index, plus the source label and tag
            // id.
            mSharePopuWindow = new SharePopuWindow(getActivity(),
                    mVideos.get(pos), "substance", mSubTitleId);
            mSharePopuWindow.showAtLocation(mPtoRListView,
                    Gravity.BOTTOM | Gravity.LEFT, 0, 0);
            break;
        case R.id.substance_time:
            FSLogcat.d("zzx", "onClick==>" + pos);
            // The row's holder is passed to the dialog and kept, so ONBACK can give the player
            // back to this row afterwards.
            mDailogHolder = holder;
            mPlayerDailog = new KKFullPlayerDailog(
                    getActivity(), R.style.Dialog_Fullscreen, holder,
                    KKTagFragment.this, mVideos.get(pos));
            mPlayerDailog
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Closing the dialog always goes back to portrait and clears the
                            // activity flag; the row is restored only if onPause has not already
                            // taken it back.
                            getActivity().setRequestedOrientation(
                                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            mTagActivity.flag = false;
                            if (mDailogHolder != null) {
                                mTagActivity.setContentViewBlack(false);
                                mHandler.sendMessageDelayed(
                                        mHandler.obtainMessage(ONBACK), 200);
                            }
                        }
                    });
            mPlayerDailog.show();
            // While the dialog is open the activity flag is set and its content view is blacked
            // out.
            mTagActivity.flag = true;
            mTagActivity.setContentViewBlack(true);
            break;
        case R.id.kandian:
            fillTag(holder, pos, mVideos.get(pos));
            break;
        default:
            break;
        }
    }

    /**
     * Row whose tag icon was last highlighted; hidePopLayout resets its icon and counter color.
     */
    private KKSubChannelAdapter.ViewHolder holder;

    private void fillTag(KKSubChannelAdapter.ViewHolder holder, int pos, FSKKSubStanceEntity.KKVideo kkVideo) {

        // The typed tag is cleared only when the panel is opened for a different video; reopening
        // it for the same video keeps the text.
        if (kkVideo != currentVideo) {
            newTagContent.setText("");
        }
        currentVideo = kkVideo;
        this.holder = holder;
        // Tapping the tag button again while the panel is open closes it and resets this row's
        // icon and counter color.
        if (popTagLayout.getVisibility() == View.VISIBLE) {
            popTagLayout.setVisibility(View.GONE);
            holder.kandian.setImageResource(R.drawable.kk_substance_kandian);
            holder.kandianNum
                    .setTextColor(getActivity().getResources().getColor(
                            R.color.personal_edit_text_color));
        } else {
            holder.kandian
                    .setImageResource(R.drawable.kk_substance_kandian_selected);
            holder.kandianNum.setTextColor(getActivity().getResources()
                    .getColor(R.color.kk_download_red));
            popTagLayout.setVisibility(View.VISIBLE);
            // The panel fills the screen below one list row, e.g. a 1920 px screen minus 144 px
            // for the 48 dp, a 72 px status bar and a 600 px item leaves 1104 px.
            popTagLayout.getLayoutParams().height = FSScreen
                    .getScreenHeight(getActivity())
                    - FSScreen.dip2px(getActivity(), 48)
                    - KKMainActivity.statusBarHeight
                    - KKSubChannelAdapter.itemHeight;
            List<FSKKSubStanceEntity.Tag> tags = kkVideo.getTagList();
            // A video with no tags shows the "no tag" text instead of an empty list.
            if (tags == null || tags.size() == 0) {
                getView().findViewById(R.id.tv_no_tag).setVisibility(
                        View.VISIBLE);
                tagListView.setVisibility(View.GONE);
            } else {
                getView().findViewById(R.id.tv_no_tag)
                        .setVisibility(View.GONE);
                tagListView.setVisibility(View.VISIBLE);
                TagItemAdapter adapter = new TagItemAdapter(getActivity(),
                        kkVideo, tags, "subcollect", "5");
                tagListView.setAdapter(adapter);
            }

            // Scrolls the tapped row, list position pos + 1, to the top so it stays visible above
            // the panel.
            mAbsListView.setSelection(pos + 1);
        }
    }

    private void hidePopLayout() {
        if (popTagLayout != null
                && popTagLayout.getVisibility() == View.VISIBLE) {
            popTagLayout.setVisibility(View.GONE);

        }
        if (holder != null && holder.kandian != null
                && holder.kandianNum != null) {
            holder.kandian.setImageResource(R.drawable.kk_substance_kandian);
            holder.kandianNum.setTextColor(getActivity().getResources()
                    .getColor(R.color.personal_edit_text_color));
        }
    }

    /**
     * Posts a new tag for the video last opened in the tag panel, together with the stored user
     * id, token and device id; blank input only shows a toast.
     */
    private void submitTag() {
        try {
            String tag = newTagContent.getText().toString().trim();
            if (TextUtils.isEmpty(tag)) {
                Toast.makeText(getActivity(), R.string.input_no_content,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            FSKKUmengReporter.getInstance().addtagReport(getActivity(),
                    "subcollect", "5");
            FSHttpParams fSHttpParams = FSHttpParams.newParams();
            fSHttpParams.put("vid", currentVideo.getId());
            fSHttpParams.put("uid", FSPreference.getInstance().getString(
                    FSPreference.PrefID.PREF_USER_ID));
            fSHttpParams.put("token", FSPreference.getInstance().getString(
                    FSPreference.PrefID.PREF_USER_TOKEN));
            fSHttpParams.put("fudid", FSUdid.getInstance().get());
            fSHttpParams.put("tag", newTagContent.getText().toString().trim());
            FSDas.getInstance().post(FSDasReq.KK_PI_USER_ADDTAG, fSHttpParams,
                    new FSHandler() {
                        @Override
                        public void onSuccess(FSHandler.SResp sresp) {
                            try {
                                // Success clears the input, which also switches the send icon back
                                // to its normal image.
                                newTagContent.setText("");
                                Toast.makeText(getActivity(),
                                        R.string.input_success,
                                        Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                FSLogcat.e(TAG, "onSuccess===>", e);
                            }
                        }

                        @Override
                        public void onFailed(FSHandler.EResp eresp) {
                            // The failure toast is skipped when the fragment is no longer attached
                            // to an activity.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(),
                                        R.string.input_fialed, Toast.LENGTH_SHORT)
                                        .show();
                            }
                            FSLogcat.e(TAG, "onFailed====>" + eresp.getErrMsg());
                        }
                    });
        } catch (FSDasException e) {
            FSLogcat.e(TAG, "submitTag====>", e);
        }
    }

    @Override
    public void onBack() {
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onClick(FSKKSubStanceEntity.Tag tag) {
        FSKKUmengReporter.getInstance().intagReport(getActivity(), tag.getId(),
                "substance", "tagID");
        KKTagActivity.start(getActivity(), tag);
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes an open tag panel and consumes the press; otherwise the base class
        // decides.
        boolean flag = false;
        if (popTagLayout != null
                && popTagLayout.getVisibility() == View.VISIBLE) {
            hidePopLayout();
            flag = true;
        } else {
            flag = super.onBackPressed();
        }
        return flag;
    }

    @Override
    public void onPlayClick(int pos) {
        mPlayPos = pos;
    }
}
