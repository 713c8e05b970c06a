/*
 * Shows a pull-to-refresh list of videos for one sub-channel tag, loads newer or older pages from
 * the DAS service, and plays the row nearest the middle of the screen when scrolling stops. A
 * first load restores the paging cursors (hnum, qnum, tnum, tm) saved in FSLocal for the sub-title
 * id and sends them with the request. Each response is matched against the last request URL and
 * then parsed by analyzeData. analyzeData puts pull-to-refresh rows before the existing ones and
 * appends next-page rows, then advances the cursors. The fragment also hosts a tag panel for
 * posting a new tag, a share popup and a full-screen player dialog.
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
import com.obrilor.kuaikan.utils.FSOpen;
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
 * Receives play-position reports from the adapter rows, tag clicks from TagGroup, and the back
 * callback of the full-screen player dialog.
 */
@SuppressLint("HandlerLeak")
public class KKMainTagFragment extends KKSubChannelBaseFragment implements KKSubChannelAdapter.OnPlayClickListener,
        TagGroup.OnTagViewClick, KKFullPlayerDailog.OnDailogCallBack {
    /**
     * Used as the log tag, and combined with mSubTitleName as the page name for the Umeng page
     * start and end calls.
     */
    private final String TAG = "KKTagFragment";

    /**
     * PullToRefreshListView
     */
    private PullToRefreshListView mPtoRListView;
    /**
     * 刷新条数提示
     */
    private TextView mRefreshHint;
    /**
     * ListView 展示数据
     */
    private List<FSKKSubStanceEntity.KKVideo> mVideos = new ArrayList<FSKKSubStanceEntity.KKVideo>();
    /**
     * 播放列表适配器
     */
    private KKSubChannelAdapter mAdapter;
    /**
     * PullToRefreshListView 内部的 ListView
     */
    private ListView mAbsListView;
    /**
     * 请求资讯的URL
     */
    private String url = "";
    /**
     * 是否有缓存数据
     */
    private boolean mIsHaseCacheData = false;
    /**
     * 当前滑动播放的position
     */
    private int mPlayPos = 0;

    /**
     * Message codes for mHandler: play a row, show the refresh-count hint, hide it again, and
     * restore inline playback after the full-screen dialog closes.
     */
    private final int PLAY_MASG = 1;
    private final int SHOW_HINT = 2;
    private final int HIDE_HINT = 3;
    private final int ONBACK = 4;
    /**
     * Paging cursors sent to and returned by the server. The string "0" means no cursor, and
     * getNum maps empty or "null" values to it.
     */
    private String mHnum = "0";
    private String mQnum = "0";
    private String mTnum = "0";
    private String mTm = "0";
    /**
     * Set to 1 for a first load or pull-to-refresh and to 0 for a next-page load. analyzeData
     * reads it when the response arrives, so it decides how that response is merged.
     */
    private int action  = 1;
    /**
     * 是否滑动播放
     */
    private boolean mIsSlidePlay = false;
    /**
     * Sent as the ft parameter. It starts at "1", and getMediaData sets it to "0" on any request
     * that is not a first request.
     */
    private String mFt = "1";
    /**
     * 是否下拉刷新
     */
    private boolean mIsPulltoRefresh;
    /**
     * Stays null if the host activity is not a KKMainActivity.
     */
    private KKMainActivity mMainActivity;
    /**
     * 全屏播放窗口
     */
    private KKFullPlayerDailog mPlayerDailog;
    /**
     * 播放holder
     */
    private KKSubChannelAdapter.ViewHolder mDailogHolder;
    /**
     * Tag panel: its container, the list of the video's tags, the new-tag input and the send
     * button.
     */
    private LinearLayout popTagLayout;
    private ListView tagListView;
    private EditText newTagContent;
    private ImageView newTagButton;
    /**
     * 分享展示框
     */
    private SharePopuWindow mSharePopuWindow;
    /**
     * Tag passed in the "tag" argument. It supplies the sub-title id and name.
     */
    private FSKKSubStanceEntity.Tag mTag;
    /**
     * Video whose tag panel was opened last. submitTag posts the new tag for it.
     */
    private FSKKSubStanceEntity.KKVideo currentVideo;
    /**
     * Row whose tag button fillTag styled last, so hidePopLayout can restore that row's default
     * look.
     */
    private KKSubChannelAdapter.ViewHolder holder;
    /**
     * Set once the first load has started. After that, setUserVisibleHint switches playback on and
     * off instead of loading.
     */
    private boolean mIsInit;

    /**
     * {@link KKSubChannelTemplateFactory#registerTemplate(String, Class)}
     */
    public static void register() {
        KKSubChannelTemplateFactory.getInstance().registerTemplate(
                FSOpen.OpenSubChannel.Template.SUBSTANCE.name,
                KKMainTagFragment.class);
    }

    @Override
    public void onAttach(Activity activity) {
        // If the host is of another type, the cast fails, the error is logged and mMainActivity
        // stays null.
        super.onAttach(activity);
        try {
            mMainActivity = (KKMainActivity) activity;
        } catch (ClassCastException e) {
            FSLogcat.e(TAG, "onAttach", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.kk_fragment_subchannel, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be bound before initData, because initData may start the first load, which
        // touches the list view.
        initView(getView());
        initData();
        // Load-more fires when the last visible row is within 2 rows of the end of the list.
        setViewListener(2);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        mPtoRListView = (PullToRefreshListView) view
                .findViewById(R.id.subchannel_listview);
        mRefreshHint = (TextView) view.findViewById(R.id.refresh_hint);
        // The inner ListView receives the scroll listener and the setSelection calls.
        mAbsListView = mPtoRListView.getRefreshableView();

        popTagLayout = (LinearLayout) view.findViewById(R.id.kk_pop_tag);
        tagListView = (ListView) view.findViewById(R.id.kandian_listview_tags);
        newTagContent = (EditText) view.findViewById(R.id.kandian_new_tag_content);
        newTagButton = (ImageView) view.findViewById(R.id.kandian_new_tag);
        newTagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitTag();
            }
        });

        newTagContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text shows the normal send icon, and any other text shows the focused one.
                newTagButton.setImageResource((StringUtils.isEmpty(s.toString()) ? R.drawable.icon_send_normal : R.drawable.icon_send_focus));
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // mSubTitleId and mSubTitleName stay unset when there is no tag argument.
            mTag = (FSKKSubStanceEntity.Tag) bundle.getSerializable("tag");
            if(mTag != null) {
                mSubTitleId = mTag.getId();
                mSubTitleName = mTag.getName();
            }
        }
        // A fragment that is not visible yet defers the first load to setUserVisibleHint.
        if (getUserVisibleHint()) {
            initDataFrist();
        }
    }

    @SuppressWarnings("deprecation")
    private void setMediaDataViewVisible(boolean flag) {
        showView(mPtoRListView, flag);
    }

    /**
     * 解析播放列表
     *
     * @param sResp
     */
    private void analyzeData(FSHandler.SResp sResp) {
        // The response entity carries the new rows and the next cursor values. A null entity is
        // ignored.
        FSKKSubStanceEntity contentEntity = (FSKKSubStanceEntity) sResp
                .getEntity();
        if (contentEntity != null) {
            List<FSKKSubStanceEntity.KKVideo> getList = contentEntity.getContents();
            // A null or empty list falls through to the no-data handling at the end.
            if (getList != null && !getList.isEmpty()) {
                if (isFirstRequset) {
                    removeNoDataView();
                    setMediaDataViewVisible(true);
                }

                // For a first load or refresh, the cursors that were sent with this request are
                // saved before the response overwrites them below. getMediaData reads them back on
                // the next first request. mTm must parse as a long; otherwise the exception
                // reaches the catch in onFSHandlerSuccess and the rest of the merge is skipped.
                if (action == 1) {
                    FSKKDbSubStanceEntity fsKKDbSubStanceEntity =
                            new FSKKDbSubStanceEntity(mSubTitleId, getNum(mHnum), getNum(mQnum), getNum(mTnum), Long.valueOf(mTm));
                    FSLocal.getInstance().saveSubStance(fsKKDbSubStanceEntity);
                }

                int size = getList.size();
                // A first load takes all four cursors from the response and clears the list,
                // because its rows replace whatever was shown.
                if (isFirstRequset) {
                    mHnum = getNum(contentEntity.getHnum());
                    mQnum = getNum(contentEntity.getQnum());
                    mTnum = getNum(contentEntity.getTnum());
                    mTm = String.valueOf(contentEntity.getTm());
                    mVideos.clear();
                } else {
                    // A refresh moves only hnum and a next-page load moves only tnum. qnum changes
                    // only on a first load.
                    if (action == 1) {
                        // 显示刷新条数
                        showHint(size);
                        // Refresh rows go in front of the playing row, so its index shifts by the
                        // batch size. For example, playing index 3 with 5 new rows becomes index
                        // 8.
                        if (mAdapter != null && mAdapter.getPlayPos() != -1) {
                            mPlayPos += size;
                            mAdapter.setPlayPos(mPlayPos);
                        }
                        mHnum = getNum(contentEntity.getHnum());
                    } else {
                        mTnum = getNum(contentEntity.getTnum());
                    }
                    mTm = String.valueOf(contentEntity.getTm());
                }
                // Once cached rows are shown, a later failure of the first request no longer hides
                // the list behind an error view.
                if (sResp.getType() == FSHandler.SResp.Type.CACHE && size > 0) {
                    mIsHaseCacheData = true;
                }
                if(action == 1) {
                    mVideos.addAll(0, getList);
                    mIsPulltoRefresh = true;
                } else {
                    mVideos.addAll(getList);
                }
                updateGridViewData(size, action);

                // Allows the scroll listener to request another page again.
                mIsCanLoadMore = true;
            } else {
                // With no rows, a first load shows error view 1 and a refresh shows the "no new
                // items" hint. An empty next-page result changes nothing, including
                // mIsCanLoadMore.
                if (isFirstRequset) {
                    setMediaDataViewVisible(false);
                    showErrorView(1);
                }
                if (!isFirstRequset && action == 1) {
                    showHint(0);
                }
            }
        }
    }
    /**
     * Shows the hint right away and hides it 2000 ms later. Removing the pending hide first
     * restarts that delay, so rapid refreshes keep the hint up for 2 s after the last one.
     */
    private void showHint(int size) {
        Message msg = mHandler.obtainMessage();
        msg.what = SHOW_HINT;
        msg.arg1 = size;
        mHandler.sendMessage(msg);

        mHandler.removeMessages(HIDE_HINT);
        mHandler.sendEmptyMessageDelayed(HIDE_HINT, 2000);
    }

    /**
     * 更新播放列表数据
     *
     * @param size
     */
    private void updateGridViewData(int size, int action) {
        // The adapter is created on the first data and shares the mVideos list, so later merges
        // only need a notify. A first request sets the adapter again because the list was cleared
        // and refilled.
        if (mAdapter == null) {
            mAdapter = new KKSubChannelAdapter("substance", mSubTitleId, getActivity(), mVideos, mSubTitleName, this, null, mTag);
            mPtoRListView.setAdapter(mAdapter);
            mAdapter.setOnPlayClickListener(this);
        } else {
            if (isFirstRequset) {
                mPtoRListView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
        // List positions are data indexes plus one, as in onScrollStateChanged. After 5 new rows,
        // setSelection(6) keeps the previously first row (data index 5) at the top and plays it.
        if (!isFirstRequset && mIsPulltoRefresh && action == 1) {
            mAbsListView.setSelection(size + 1);
            playPos(size);
        }
    }

    /**
     * ＤＡＳ播放列表
     */
    protected void getMediaData(int action) {
        try {
            mIsPulltoRefresh = false;
            // A first request resets the cursors to "0" when nothing is stored for this sub-title
            // id, so the server returns the newest rows.
            if(isFirstRequset) {
                FSKKDbSubStanceEntity fsKKDbSubStanceEntity = FSLocal.getInstance().getDbSubStance(mSubTitleId);
                if (fsKKDbSubStanceEntity == null) {
                    mHnum = "0";
                    mQnum = "0";
                    mTnum = "0";
                    mTm = "0";
                } else {
                    mHnum = getNum(fsKKDbSubStanceEntity.getHnum());
                    mQnum = getNum(fsKKDbSubStanceEntity.getQnum());
                    mTnum = getNum(fsKKDbSubStanceEntity.getTnum());
                    mTm = String.valueOf(fsKKDbSubStanceEntity.getTm());
                }
            } else {
                mFt = "0";
            }
            // A refresh asks for newer rows using hnum and a next-page load asks for older rows
            // using tnum. qnum is only logged.
            if(action == 1) {
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, "快看频道页->" + mSubTitleName + "->下拉刷新->hnum|" + mHnum+"->qnum|" + mQnum + "->tnum|" + mTnum + "->tm|" + mTm);
                url = FSDas.getInstance().get(
                        FSDasReq.KK_PI_VIDEO_HSTANCE,
                        FSHttpParams.newParams()
                                .put("fudid", FSUdid.getInstance().get())
                                .put("id", mSubTitleId)
                                .put("hnum",mHnum).put("tm", mTm)
                                .put("ft", mFt),
                        mChannelDasHandler);
            } else {
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, "快看频道页->" + mSubTitleName + "->翻页->hnum|" + mHnum+"->qnum|" + mQnum + "->tnum|" + mTnum + "->tm|" + mTm);
                url = FSDas.getInstance().get(
                        FSDasReq.KK_PI_VIDEO_TSTANCE,
                        FSHttpParams.newParams()
                                .put("fudid", FSUdid.getInstance().get())
                                .put("id", mSubTitleId)
                                .put("tnum", mTnum).put("tm", mTm)
                                .put("ft", mFt),
                        mChannelDasHandler);
            }

        } catch (FSDasException e) {
            // If the request cannot be built, only a log entry is made and url keeps its previous
            // value.
            FSLogcat.e(TAG, "getMediaData", e);
        }
    }

    /**
     * Maps null, "" and the literal "null" to "0". For example, "null" gives "0" and "12" stays
     * "12".
     */
    private String getNum(String num) {
        return (TextUtils.isEmpty(num) || num.equals("null")) ? "0" : num;
    }

    @Override
    protected void onFSHandlerSuccess(FSHandler.SResp sResp) {
        try {
            // The refresh animation is stopped before any checks, so it never stays spinning.
            onRefreshComplete(mPtoRListView);
            // An empty url means no request has been sent yet, and a different url means the
            // response belongs to an earlier request. Both are dropped.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (url.equals(sResp.getUrl())) {
                analyzeData(sResp);
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, "onFSHandlerSuccess", e);
        }
    }

    @Override
    protected void onFSHandlerFailed(FSHandler.EResp eResp) {
        try {
            onRefreshComplete(mPtoRListView);
            // Only a failed first request with nothing cached replaces the list. It shows error
            // view 0 for error code 100 and error view 1 otherwise.
            if (isFirstRequset && !mIsHaseCacheData) {
                setMediaDataViewVisible(false);
                if (eResp.getErrCode() == 100) {
                    showErrorView(0);
                } else {
                    showErrorView(1);
                }

            } else if (eResp.getErrCode() != 100) {
                if (mIsScrolled) {
                }
            }
            // Resets the scroll flag and re-enables load-more, so the next user scroll can try the
            // page again.
            mIsScrolled = false;
            mIsCanLoadMore = true;
        } catch (Exception e) {
            mIsCanLoadMore = true;
            FSLogcat.e(TAG, "onFailed====>", e);
        }
    }

    /**
     * preThreshold is the number of rows before the end of the list at which the next page is
     * requested.
     */
    public void setViewListener(final int preThreshold) {
        if (mAbsListView != null) {
            mPtoRListView
                    .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                        @Override
                        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                            // A pull-to-refresh is never a first request, so the shown rows are
                            // kept and new ones go in front.
                            isFirstRequset = false;
                            action = 1;
                            getMediaData(action);
                        }
                    });
            mAbsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                private int mFirstVisibleItem;

                @Override
                public void onScrollStateChanged(AbsListView view,
                                                 int scrollState) {
                    // Any change in scroll state closes the tag panel.
                    hidePopLayout();
                    switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            // Image loading resumes when the list stops and pauses while it is
                            // dragged or flung.
                            ImageLoader.getInstance().resume();
                            if (mIsCanListenFristVisible) {
                                onFirstVisibleItem(mFirstVisibleItem);
                            }
                            int firstVisibleItem = mAbsListView.getFirstVisiblePosition();
                            int visibleItemCount = mAbsListView.getChildCount();
                            int totalItemCount = mAbsListView.getCount();
                            FSLogcat.i("zzx", "onScrollStateChanged() firstVisibleItem=" + firstVisibleItem +
                                    ",visibleItemCount=" + visibleItemCount + ",totalItemCount=" + totalItemCount);
                            // Picks the middle visible row: ceil(visible/2) + first - 1. The
                            // result is clamped to 0..total, then reduced by 1 to turn a list
                            // position into a data index. For example, first=4 and visible=5 give
                            // 3+4-1 = 6, so data index 5 is played.
                            int pos = visibleItemCount / 2 + visibleItemCount % 2 +
                                    firstVisibleItem - 1;
                            if (pos < 0) {
                                pos = 0;
                            }
                            if (pos > totalItemCount) {
                                pos = totalItemCount;
                            }
                            pos = pos - 1;
                            // A new play message is sent only when the middle row changed.
                            if (mPlayPos != pos) {
                                playPos(pos);
                            }
                            break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                            // Marks a user-started scroll. Load-more only fires after one, so
                            // layout passes alone never trigger it.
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
                    // Kept for the idle case, which reports the first visible item to the base
                    // class.
                    mFirstVisibleItem = firstVisibleItem;
                    // True when the last visible row reaches total minus preThreshold. For
                    // example, with total 20 and threshold 2, first 13 plus visible 5 gives 18 >=
                    // 18.
                    boolean loadMore = totalItemCount > 0
                            && (firstVisibleItem + visibleItemCount >= totalItemCount
                            - preThreshold);
                    if (mIsScrolled && loadMore && mIsCanLoadMore
                            && mMainActivity != null
                            && mMainActivity.isNetCanBeUsed()) {
                        // Blocks further page requests until a response or a failure sets the flag
                        // again.
                        mIsCanLoadMore = false;
                        isFirstRequset = false;
                        action = 0;
                        getMediaData(action);
                    }
                }
            });
        }
    }

    /**
     * Removes any play message still pending, so only the latest position reaches the adapter.
     */
    private void playPos(int pos) {
        mHandler.removeMessages(PLAY_MASG);
        Message msg = mHandler.obtainMessage();
        msg.what = PLAY_MASG;
        msg.arg1 = pos;
        mHandler.sendMessage(msg);
    }

    private void stopPos(int pos) {
        if (mAdapter != null) {
            mAdapter.setPosStop(pos);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page that onResume started under the same name.
        FSUMeng.getInstance().onPageEnd(TAG + mSubTitleName);
        // Cleanup runs only for the fragment the user is looking at.
        if (getUserVisibleHint()) {
            // An open full-screen dialog is closed here. mDailogHolder is cleared before dismiss,
            // so the dismiss listener skips the delayed ONBACK resume.
            if (mDailogHolder != null && mPlayerDailog != null && mPlayerDailog.isShowing()) {
                mMainActivity.setContentViewBlack(false);
                mDailogHolder.player.discardExternalDisplay();
                mDailogHolder.playImage.setVisibility(View.GONE);
                mDailogHolder = null;
                mPlayerDailog.dismiss();
            }
            if (mAdapter != null) {
                KKSubChannelAdapter.ViewHolder holder = mAdapter.getViewHolder();
                if (holder != null && holder.isPlaying) {
                    // Stops the playing row only when no dialog holder remains. After the block
                    // above that is the usual case.
                    if (mDailogHolder == null) {
                        stopPos(mPlayPos);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FSUMeng.getInstance().onPageStart(TAG + mSubTitleName);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FSLogcat.d("zzx", "setUserVisibleHint==>");
        // Before the first load, becoming visible starts it if the arguments have already supplied
        // an id. After that, visibility only resumes or stops the row at mPlayPos.
        if (!mIsInit) {
            if (isVisibleToUser) {
                if (mSubTitleId != null) {
                    initDataFrist();
                }
            }
        } else {
            if (isVisibleToUser) {
                playPos(mPlayPos);
            } else {
                stopPos(mPlayPos);
            }
        }
        // Tells the host which fragment is selected, or null when this one is hidden.
        if (mMainActivity != null) {
            if (isVisibleToUser) {
                mMainActivity.setSelectedFragment(this);
            } else {
                mMainActivity.setSelectedFragment(null);
            }
        }
    }

    private void initDataFrist() {
        // Sets the first-request state before getMediaData runs, so that it restores the stored
        // cursors and the response replaces the list.
        isFirstRequset = true;
        setMediaDataViewVisible(false);
        firstPageRequset();
        action = 1;
        getMediaData(action);
        mIsInit = true;
    }
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PLAY_MASG:
                    // A queued position is applied and recorded only when slide play is enabled.
                    if (mAdapter != null && mIsSlidePlay) {
                        mAdapter.setPosPlay(msg.arg1);
                        mPlayPos = msg.arg1;
                    }
                    break;
                case SHOW_HINT:
                    String refreshTittle = "";
                    // A positive count shows the number of new items, and zero shows the "nothing
                    // new" text.
                    if (msg.arg1 > 0) {
                        refreshTittle = getActivity().getString(R.string.refresh_num, msg.arg1);
                    } else {
                        refreshTittle = getActivity().getString(R.string.refresh_no);
                    }

                    mRefreshHint.setText(refreshTittle);
                    mRefreshHint.setVisibility(View.VISIBLE);
                    FSAnimationProvider.showTranslateView(mRefreshHint);
                    break;
                case HIDE_HINT:
                    FSAnimationProvider.hideTranslateView(mRefreshHint, true);
                    break;
                case ONBACK:
                    // Runs 200 ms after the dialog closes. It takes the player back from the
                    // dialog, hides the play image and resumes inline playback in the row.
                    if(mDailogHolder != null) {
                        mDailogHolder.player.discardExternalDisplay();
                        mDailogHolder.playImage.setVisibility(View.GONE);
                        mDailogHolder.player.resume();
                        mDailogHolder = null;
                    }
                    break;
            }
        }
    };


    @Override
    public void onDestroy() {
        // Stops the row, releases the adapter data and drops the adapter, so any later data builds
        // a new one.
        if (mAdapter != null) {
            mAdapter.setPosStop(mPlayPos);
            mAdapter.releaseData();
            mAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    protected void getRetryData() {
        // Repeats the request type that was last started, either a refresh or a next page.
        getMediaData(action);
    }

    @Override
    public void onClick(boolean isClick, KKSubChannelAdapter.ViewHolder holder, int pos, int id) {
        switch (id) {
            // Id 100 closes an open full-screen dialog after setting the orientation back to
            // portrait.
            case 100:
                if(mPlayerDailog != null && mPlayerDailog.isShowing()) {
                    onBack();
                    mPlayerDailog.dismiss();
                }
                break;
            case R.id.share:
                // The share popup is created for the clicked row's video and anchored at the
                // bottom-left of the list.
                mSharePopuWindow = new SharePopuWindow(getActivity(), mVideos.get(pos), "substance", mSubTitleId);
                mSharePopuWindow.showAtLocation(mPtoRListView, Gravity.LEFT | Gravity.BOTTOM, 0, 0);
                break;
            case R.id.substance_time:
                FSLogcat.d("zzx", "onClick==>" + pos);
                // Keeps the row holder so that onPause, the dismiss listener and ONBACK can return
                // playback to that row.
                mDailogHolder = holder;
                mPlayerDailog = new KKFullPlayerDailog(getActivity(), R.style.Dialog_Fullscreen, holder, this, mVideos.get(pos));
                mPlayerDailog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // 返回竖屏
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        mMainActivity.flag = false;
                        // The holder is null here when onPause already handled the close, so the
                        // delayed resume is skipped in that case.
                        if(mDailogHolder != null) {
                            mMainActivity.setContentViewBlack(false);
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(ONBACK), 200);
                        }
                    }
                });
                mPlayerDailog.show();
                // The host flag and black content view stay set while the dialog is showing. The
                // dismiss listener and onPause undo them.
                mMainActivity.flag = true;
                mMainActivity.setContentViewBlack(true);
                break;
            case R.id.kandian:
                fillTag(holder, pos, mVideos.get(pos));
                break;
            default:
                break;
        }
    }

    private void fillTag(KKSubChannelAdapter.ViewHolder holder, int pos, FSKKSubStanceEntity.KKVideo video) {
        // The typed tag text is kept only while the panel is reopened for the same video.
        if (video != currentVideo) {
            newTagContent.setText("");
        }
        currentVideo = video;
        this.holder = holder;

        // Tapping the row's tag button again closes the panel and restores the button's default
        // look.
        if (popTagLayout.getVisibility() == View.VISIBLE) {
            popTagLayout.setVisibility(View.GONE);
            holder.kandian.setImageResource(R.drawable.kk_substance_kandian);
            holder.kandianNum.setTextColor(getActivity().getResources().getColor(R.color.personal_edit_text_color));
        } else {
            holder.kandian.setImageResource(R.drawable.kk_substance_kandian_selected);
            holder.kandianNum.setTextColor(getActivity().getResources().getColor(R.color.kk_download_red));
            popTagLayout.setVisibility(View.VISIBLE);
            // The panel fills the screen below the status bar, a 48 dp bar and one row. For
            // example, 1920 px minus 144 (48 dp at density 3) minus 72 minus a 600 px row leaves
            // 1104 px.
            popTagLayout.getLayoutParams().height = FSScreen.getScreenHeight(getActivity()) - FSScreen.dip2px(getActivity(), 48) - KKMainActivity.statusBarHeight - KKSubChannelAdapter.itemHeight;
            List<FSKKSubStanceEntity.Tag> tags = video.getTagList();
            // A video with no tags shows the "no tags" text instead of the list.
            if (tags == null || tags.size() == 0) {
                getView().findViewById(R.id.tv_no_tag).setVisibility(View.VISIBLE);
                tagListView.setVisibility(View.GONE);
            } else {
                getView().findViewById(R.id.tv_no_tag).setVisibility(View.GONE);
                tagListView.setVisibility(View.VISIBLE);
                tagListView.setAdapter(new TagItemAdapter(getActivity(), video, tags, mTemplate, mSubTitleId));
            }
            // Moves the clicked row to the top of the list (list position = data index + 1), so it
            // sits above the panel.
            mAbsListView.setSelection(pos + 1);
        }
    }

    private void hidePopLayout() {
        if (popTagLayout != null && popTagLayout.getVisibility() == View.VISIBLE) {
            popTagLayout.setVisibility(View.GONE);
        }
        // Resets the styling of the last row that fillTag touched, even when the panel was already
        // closed.
        if (holder != null && holder.kandian != null && holder.kandianNum != null) {
            holder.kandian.setImageResource(R.drawable.kk_substance_kandian);
            holder.kandianNum.setTextColor(getActivity().getResources().getColor(R.color.personal_edit_text_color));
        }
    }

    private void submitTag() {
        try {
            String tag = newTagContent.getText().toString().trim();
            // Text that is empty after trimming only shows a toast.
            if (TextUtils.isEmpty(tag)) {
                Toast.makeText(getActivity(), R.string.input_no_content, Toast.LENGTH_SHORT).show();
            } else {
                FSKKUmengReporter.getInstance().addtagReport(getActivity(), "subcollect", "5");
                FSHttpParams fsHttpParams = FSHttpParams.newParams();
                // Posts the tag for currentVideo together with the stored user id, token and
                // device id.
                fsHttpParams.put("vid", currentVideo.getId());
                fsHttpParams.put("uid", FSPreference.getInstance().getString(FSPreference.PrefID.PREF_USER_ID));
                fsHttpParams.put("token", FSPreference.getInstance().getString(FSPreference.PrefID.PREF_USER_TOKEN));
                fsHttpParams.put("fudid", FSUdid.getInstance().get());
                fsHttpParams.put("tag", newTagContent.getText().toString().trim());
                FSDas.getInstance().post(FSDasReq.KK_PI_USER_ADDTAG, fsHttpParams, new FSHandler() {
                    @Override
                    public void onSuccess(FSHandler.SResp sResp) {
                        try {
                            // On success the input is cleared, so the next tag starts from empty.
                            newTagContent.setText("");
                            Toast.makeText(getActivity(), R.string.input_success, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            FSLogcat.e(TAG, "onSuccess===>", e);
                        }
                    }

                    @Override
                    public void onFailed(FSHandler.EResp eResp) {
                        // A failure that arrives after the fragment has detached is only logged.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.input_fialed, Toast.LENGTH_SHORT).show();
                        }
                        FSLogcat.e(TAG, "onFailed====>" + eResp.getErrMsg());
                    }
                });
            }
        } catch (FSDasException e) {
            FSLogcat.e(TAG, "submitTag====>", e);
        }
    }

    @Override
    public void onBack() {
        // Dialog callback. It returns the screen to portrait before the dialog is dismissed.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onPlayClick(int pos) {
        // Records the row the user started, so scroll checks, visibility changes and onPause use
        // it.
        mPlayPos = pos;
    }

    @Override
    protected void getMediaData() {

    }

    @Override
    public void onClick(FSKKSubStanceEntity.Tag tag) {
        // Reports the tag click and opens the tag's own page.
        FSKKUmengReporter.getInstance().intagReport(getActivity(), tag.getId(), "substance", "tagID");
        KKTagActivity.start(getActivity(), tag);
    }

    @Override
    public boolean onBackPressed() {
        boolean isHandle = false;

        // An open tag panel takes the back press and closes. Otherwise the base class decides.
        if(popTagLayout != null && popTagLayout.getVisibility() == View.VISIBLE) {
            hidePopLayout();
            isHandle = true;
        } else {
            isHandle = super.onBackPressed();
        }

        return isHandle;
    }
}
