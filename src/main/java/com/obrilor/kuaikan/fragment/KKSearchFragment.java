/*
 * Shows paged video search results for a query passed in the fragment arguments, and drives inline
 * playback, full-screen playback, sharing and tagging for the listed videos. onAttach keeps the
 * host KKSearchActivity, then onActivityCreated runs initView, initData and setViewListener in
 * that order. getMediaData asks FSDas for page pg, and only the response whose url matches the
 * last request is appended to mVideos and shown through KKSubChannelAdapter. The scroll listener
 * fetches the next page near the list end, and on scroll stop it posts the centre item to mHandler
 * for playback. pg, isFirstRequset, mIsCanLoadMore and mIsScrolled are shared between the request,
 * response and scroll paths to keep one page load in flight at a time.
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
import android.widget.Toast;

import com.obrilor.http.FSHttpParams;
import com.obrilor.kuaikan.activity.KKFullPlayerDailog;
import com.obrilor.kuaikan.activity.KKMainActivity;
import com.obrilor.kuaikan.activity.KKSearchActivity;
import com.obrilor.kuaikan.activity.KKTagActivity;
import com.obrilor.kuaikan.adapter.KKSubChannelAdapter;
import com.obrilor.kuaikan.adapter.TagItemAdapter;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.utils.FSKKUmengReporter;
import com.obrilor.kuaikan.utils.FSUMeng;
import com.obrilor.kuaikan.utils.StringUtils;
import com.obrilor.kuaikan.widget.SharePopuWindow;
import com.obrilor.kuaikan.widget.TagGroup;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSKKSubStanceEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.util.FSScreen;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class KKSearchFragment extends KKSubChannelBaseFragment implements
        KKSubChannelAdapter.OnPlayClickListener, TagGroup.OnTagViewClick, KKFullPlayerDailog.OnDailogCallBack {

    /**
     * Also used as the page name for FSUMeng, joined with the query, in onPause and onResume.
     */
    private final String TAG = "KKSearchFragment";
    private ListView mAbsListView;

    private List<FSKKSubStanceEntity.KKVideo> mVideos = new ArrayList<FSKKSubStanceEntity.KKVideo>();
    private KKSubChannelAdapter mAdapter;
    /**
     * Identifies the most recent request: onFSHandlerSuccess ignores any response whose url
     * differs, so a late reply for an older page is dropped.
     */
    private String url = "";

    private SharePopuWindow mSharePopuWindow;
    /**
     * Adapter position currently chosen for playback; compared on scroll stop to avoid re-posting
     * the same item, and used to stop playback on pause, hide and destroy.
     */
    private int mPlayPos = 0;
    private final int PLAY_MASG = 1;
    private final int ONBACK = 4;
    /**
     * Page number sent as "pg"; it starts at 1, onScroll raises it before each load, and
     * onFSHandlerFailed lowers it again so a retry asks for the same page.
     */
    private int pg = 1;

    private boolean mIsSlidePlay = false;
    private KKFullPlayerDailog mPlayerDailog;
    /**
     * Row whose player is shown in the full-screen dialog; null when no dialog playback is active,
     * which also tells the dismiss listener whether to restore the row.
     */
    private KKSubChannelAdapter.ViewHolder mDailogHolder;
    private KKSearchActivity mSearchActivity;
    private ImageView newTagButton;
    private EditText newTagContent;
    private LinearLayout popTagLayout;
    /**
     * Video and row of the last tag popup toggle; submitTag posts against currentVideo and
     * hidePopLayout resets this row's icon.
     */
    private FSKKSubStanceEntity.KKVideo currentVideo;
    private KKSubChannelAdapter.ViewHolder holder;
    private ListView tagListView;
    /**
     * Set once initDataFrist has run, after which visibility changes only play or stop instead of
     * loading again.
     */
    private boolean mIsInit;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host is not a KKSearchActivity the cast fails, the error is logged and
            // mSearchActivity stays null; the load-more check in onScroll tests for that.
            mSearchActivity = (KKSearchActivity) activity;
        } catch (ClassCastException e) {
            FSLogcat.e(TAG, "onAttach", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kk_fragment_search,
                container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(getView());
        initData();
        // A threshold of 2 starts the next page load once the last visible row is within two items
        // of the end.
        setViewListener(2);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mAbsListView = (ListView) view.findViewById(R.id.subchannel_listview);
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
        newTagContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Switches the send icon between its normal and focused drawable depending on
                // whether the typed text is empty.
                newTagButton.setImageResource(StringUtils.isEmpty(s.toString()) ? R.drawable.icon_send_normal : R.drawable.icon_send_focus);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The search query; it is sent as "q" with every page request and passed to the
            // adapter.
            mSubTitleName = bundle.getString("searchContent");
        }
        // Loads only when already visible; otherwise setUserVisibleHint starts the first load when
        // the fragment becomes visible.
        if (getUserVisibleHint()) {
            initDataFrist();
        }
    }

    private void setMediaDataViewVisible(boolean visible) {
        showView(mAbsListView, visible);
    }

    /**
     * A non-empty page is appended and reopens paging; an empty page on the first request shows
     * error view 1. An empty or null page after the first leaves mIsCanLoadMore false, as onScroll
     * set it, so no further pages are requested.
     */
    private void analyzeData(FSHandler.SResp resp) {
        FSKKSubStanceEntity channelJson = (FSKKSubStanceEntity) resp
                .getEntity();

        if (null != channelJson) {
            List<FSKKSubStanceEntity.KKVideo> movies = channelJson.getContents();
            if (null != movies && !movies.isEmpty()) {
                if (isFirstRequset) {
                    removeNoDataView();
                    setMediaDataViewVisible(true);
                }
                mVideos.addAll(movies);
                updateGridViewData();
                mIsCanLoadMore = true;
            } else {
                if (isFirstRequset) {
                    setMediaDataViewVisible(false);
                    showErrorView(1);
                }
            }
        }
    }

    /**
     * The adapter is built once around the shared mVideos list. On a later first request the
     * adapter is set again so the list restarts from the top; on later pages only
     * notifyDataSetChanged is needed because mVideos was appended in place.
     */
    private void updateGridViewData() {
        if (mAdapter == null) {
            mAdapter = new KKSubChannelAdapter("subsearch", "8",
                    getActivity(), mVideos, mSubTitleName, this,
                    null, null);
            mAbsListView.setAdapter(mAdapter);
            mAdapter.setOnPlayClickListener(this);
        } else {
            if (isFirstRequset) {
                mAbsListView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void getMediaData() {
        final FSHttpParams params;
        try {
            FSLogger.getInstance().logi(FSLogger.LT.ACTION,
                    TAG + "->" + mSubTitleName + "->" + "翻页" + "->q=" + mSubTitleName + "->pg=" + pg);
            final FSDasReq req = FSDasReq.KK_PI_SEARCH;
            // For example a query "cat" on the third page sends q=cat, pg=3 and channel=1018.
            params = FSHttpParams.newParams().put("q",
                    mSubTitleName).put("pg", String.valueOf(pg))
                    .put("channel", "1018");
            // The returned url is kept so the matching response can be recognised; if
            // FSDasException is thrown the request is only logged.
            url = FSDas.getInstance().get(req, params, mChannelDasHandler);
        } catch (FSDasException e) {
            FSLogcat.e(TAG, "getMediaData", e);
        }
    }


    @Override
    protected void onFSHandlerSuccess(FSHandler.SResp resp) {
        try {
            if (!TextUtils.isEmpty(url) && url.equals(resp.getUrl())) {
                analyzeData(resp);
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, "onFSHandlerSuccess", e);
        }
    }

    @Override
    protected void onFSHandlerFailed(FSHandler.EResp eresp) {
        try {

            // Undoes the increment from onScroll, but never below 1, so the next scroll retries
            // the failed page.
            if (pg > 1) {
                pg--;
            } else {
                pg = 1;
            }
            // Only a failed first request replaces the list with an error view: code 100 selects
            // showErrorView(0), any other code showErrorView(1).
            if (isFirstRequset) {
                setMediaDataViewVisible(false);
                if (eresp.getErrCode() == 100) {
                    showErrorView(0);
                } else {
                    showErrorView(1);
                }
            } else if (eresp.getErrCode() != 100 && mIsScrolled) {
            }
            mIsScrolled = false;
            // Reopens paging after a failure so the user can trigger the load again by scrolling.
            mIsCanLoadMore = true;
        } catch (Exception e) {
            mIsCanLoadMore = true;
            FSLogcat.e(TAG, "onFailed====>", e);
        }
    }

    public void setViewListener(final int preThreshold) {

        if (mAbsListView != null) {
            mAbsListView
                    .setOnScrollListener(new AbsListView.OnScrollListener() {

                        private int mFirstVisibleItem;

                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            // Any scroll state change closes the tag popup and resets the
                            // highlighted row.
                            hidePopLayout();
                            switch (scrollState) {
                                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 滑动停止
                                    // Image loading is paused while touch-scrolling or flinging
                                    // and resumed here when the list settles.
                                    ImageLoader.getInstance().resume(); // 恢复ImageLoader加载

                                    if (mIsCanListenFristVisible) {
                                        onFirstVisibleItem(mFirstVisibleItem);
                                    }

                                    int firstVisiblePosition = mAbsListView
                                            .getFirstVisiblePosition();
                                    int childCount = mAbsListView
                                            .getChildCount();
                                    int totalCount = mAbsListView.getCount();
                                    FSLogcat.i("zzx", "onScrollStateChanged()"
                                            + " firstVisibleItem=" + firstVisiblePosition + ",visibleItemCount=" + childCount + ",totalItemCount=" + totalCount);

                                    // Picks the middle child: with 5 children starting at position
                                    // 10, firstPosition is 2 and centerPos is 1 + 2 + 10 - 1 = 12;
                                    // with 4 children it is 0 + 2 + 10 - 1 = 11.
                                    int firstPosition = childCount / 2;
                                    int centerPos = childCount % 2 + firstPosition + firstVisiblePosition - 1;
                                    // Clamps centerPos to the range 0 to totalCount before
                                    // deriving the position to play.
                                    if (centerPos < 0) {
                                        centerPos = 0;
                                    }
                                    if (centerPos > totalCount) {
                                        centerPos = totalCount;
                                    }
                                    // The position posted is one less than centerPos, so the
                                    // 5-child example above posts 11.
                                    int playPos = centerPos - 1;
                                    if (mPlayPos != playPos) {
                                        playPos(playPos); // 播放
                                    }
                                    break;

                                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                                    mIsScrolled = true;
                                    ImageLoader.getInstance().pause();
                                    break;
                                case 2:// SCROLL_STATE_FLING 当用户抛动屏幕的时候
                                    ImageLoader.getInstance().pause(); // 暂停ImageLoader加载
                                    break;
                            }
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                             int totalItemCount) {
                            mFirstVisibleItem = firstVisibleItem;
                            boolean isReachEnd = false;
                            // With 20 items, first visible 15 and 3 visible, 15 + 3 = 18 reaches
                            // 20 - 2, so the end counts as reached.
                            if (totalItemCount > 0
                                    && (firstVisibleItem + visibleItemCount >= totalItemCount
                                    - preThreshold)) {
                                isReachEnd = true;
                            }
                            // Loads only after a user touch-scroll, with no load in flight and the
                            // network usable; clearing mIsCanLoadMore first blocks repeated
                            // onScroll calls from sending the same page twice.
                            if (mIsScrolled && isReachEnd && mIsCanLoadMore
                                    && mSearchActivity!=null
                                    && mSearchActivity.isNetCanBeUsed()) {
                                mIsCanLoadMore = false;
                                isFirstRequset = false;
                                pg++;
                                getMediaData();
                            }

                        }
                    });
        }
    }

    private void playPos(int pos) {
        // Dropping any queued play message first means only the latest requested position is
        // played.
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

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Starts the posted position only when mIsSlidePlay is set, and records it as
                // mPlayPos.
                case PLAY_MASG:
                    if (mAdapter != null && mIsSlidePlay) {
                        mAdapter.setPosPlay(msg.arg1);
                        mPlayPos = msg.arg1;
                    }
                    break;
                // Posted 200 ms after the full-screen dialog is dismissed; it returns the player
                // to the list row, hides the row's play image and resumes playback.
                case ONBACK:
                    if (mDailogHolder != null) {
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
    public void onPause() {
        super.onPause();
        FSUMeng.getInstance().onPageEnd(TAG+mSubTitleName);
        if (getUserVisibleHint()) {
            // Leaving while the full-screen dialog is open detaches the player and dismisses the
            // dialog; mDailogHolder is cleared before dismiss so the dismiss listener skips the
            // black view reset and the delayed ONBACK message.
            if (mDailogHolder != null && mPlayerDailog != null && mPlayerDailog.isShowing()) {
                mSearchActivity.setContentViewBlack(false);
                mDailogHolder.player.discardExternalDisplay();
                mDailogHolder.playImage.setVisibility(View.GONE);
                mDailogHolder = null;
                mPlayerDailog.dismiss();
            }
            if (mAdapter != null) {
                KKSubChannelAdapter.ViewHolder holder = mAdapter.getViewHolder();
                // Inline playback is stopped only when the adapter's holder reports it is playing
                // and no dialog playback remains.
                if (holder != null && holder.isPlaying && mDailogHolder == null) {
                    stopPos(mPlayPos);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FSUMeng.getInstance().onPageStart(TAG+mSubTitleName);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FSLogcat.d("zzx", "setUserVisibleHint==>");
        // Before the first load, becoming visible with a non-null mSubTitleId starts it;
        // afterwards visibility only resumes or stops the current position.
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

    /**
     * Marks the request as first so analyzeData and onFSHandlerFailed handle the list and error
     * views, hides the list, then requests the first page.
     */
    private void initDataFrist() {
        isFirstRequset = true;
        setMediaDataViewVisible(false);
        firstPageRequset();
        getMediaData();
        mIsInit = true;
    }

    @Override
    public void onDestroy() {
        if (mAdapter != null) {
            // Playback at mPlayPos is stopped before the adapter releases its data, and the
            // adapter is dropped so no later call reaches it.
            mAdapter.setPosStop(mPlayPos);
            mAdapter.releaseData();
            mAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    protected void getRetryData() {
        getMediaData();
    }


    @Override
    public void onClick(boolean isFullPlayer, KKSubChannelAdapter.ViewHolder holder, int pos,
                        int id) {
        switch (id) {
            // Id 100 closes the full-screen dialog, restoring portrait orientation through onBack
            // first.
            case 100:
                if (mPlayerDailog != null && mPlayerDailog.isShowing()) {
                    onBack();
                    mPlayerDailog.dismiss();
                }
                break;
            case R.id.share:
                mSharePopuWindow = new SharePopuWindow(getActivity(), mVideos.get(pos), "subsearch", "8");
                mSharePopuWindow.showAtLocation(mAbsListView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
                break;
            case R.id.substance_time:
                FSLogcat.d("zzx", "onClick==>" + pos);
                // The row is remembered so the dismiss listener and ONBACK can move its player
                // back from the dialog.
                mDailogHolder = holder;
                mPlayerDailog = new KKFullPlayerDailog(getActivity(),
                        R.style.Dialog_Fullscreen, holder,
                        this, mVideos.get(pos));
                mPlayerDailog
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(
                                    DialogInterface dialog) {
                                // Dismissing always restores portrait and clears the activity
                                // flag; the row is restored only if mDailogHolder was not cleared
                                // by onPause.
                                getActivity()
                                        .setRequestedOrientation(
                                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                mSearchActivity.flag = false;
                                if (mDailogHolder != null) {
                                    mSearchActivity
                                            .setContentViewBlack(false);
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(ONBACK), 200);
                                }
                            }
                        });
                mPlayerDailog.show();

                // While the dialog is up the activity flag is set and its content view is blacked
                // out.
                mSearchActivity.flag = true;
                mSearchActivity.setContentViewBlack(true);
                break;
            case R.id.kandian:
                fillTag(holder, pos, mVideos.get(pos));
                break;
        }

    }

    /**
     * Toggles the tag popup for the tapped row: a second tap hides it and resets the row's icon
     * and count colour, while opening it highlights the row, sizes the popup and shows the video's
     * tags or the no-tag text.
     */
    private void fillTag(KKSubChannelAdapter.ViewHolder holder, int pos, FSKKSubStanceEntity.KKVideo kkVideo) {
        currentVideo = kkVideo;
        this.holder = holder;
        if (popTagLayout.getVisibility() == View.VISIBLE) {
            popTagLayout.setVisibility(View.GONE);
            holder.kandian.setImageResource(R.drawable.kk_substance_kandian);
            holder.kandianNum.setTextColor(getActivity().getResources().getColor(R.color.personal_edit_text_color));
        } else {
            holder.kandian.setImageResource(R.drawable.kk_substance_kandian_selected);
            holder.kandianNum.setTextColor(getActivity().getResources().getColor(R.color.kk_download_red));
            popTagLayout.setVisibility(View.VISIBLE);
            // The popup height is the screen height minus 90 dp, the status bar and one list item;
            // for example 1920 - 270 - 72 - 600 = 978 px when 90 dp is 270 px.
            popTagLayout.getLayoutParams().height = FSScreen
                    .getScreenHeight(getActivity())
                    - FSScreen.dip2px(getActivity(), 90)
                    - KKMainActivity.statusBarHeight
                    - KKSubChannelAdapter.itemHeight;
            List<FSKKSubStanceEntity.Tag> tags = kkVideo.getTagList();
            if (tags == null || tags.size() == 0) {
                getView().findViewById(R.id.tv_no_tag).setVisibility(View.VISIBLE);
                tagListView.setVisibility(View.GONE);
            } else {
                getView().findViewById(R.id.tv_no_tag).setVisibility(View.GONE);
                tagListView.setVisibility(View.VISIBLE);
                tagListView.setAdapter(new TagItemAdapter(getActivity(), kkVideo, tags, "subcollect", "5"));
            }
            // Scrolls the tapped row into place above the popup.
            mAbsListView.setSelection(pos);
        }
    }

    private void hidePopLayout() {
        if (popTagLayout != null) {
            if (popTagLayout.getVisibility() == View.VISIBLE) {
                popTagLayout.setVisibility(View.GONE);

            }
        }
        // Resets the last toggled row even when the popup was already hidden.
        if (holder != null && holder.kandian != null && holder.kandianNum != null) {
            holder.kandian.setImageResource(R.drawable.kk_substance_kandian);
            holder.kandianNum.setTextColor(getActivity().getResources().getColor(R.color.personal_edit_text_color));
        }
    }

    private void submitTag() {
        try {
            // Trimmed input that is empty only shows a toast; otherwise the tag is posted for
            // currentVideo with the stored user id, token and device id.
            String input = newTagContent.getText().toString().trim();
            if (TextUtils.isEmpty(input)) {
                Toast.makeText(getActivity(), R.string.input_no_content, Toast.LENGTH_SHORT).show();
            } else {
                FSKKUmengReporter.getInstance().addtagReport(getActivity(), "subcollect", "5");
                FSHttpParams fsHttpParams = FSHttpParams.newParams();
                fsHttpParams.put("vid", currentVideo.getId());
                fsHttpParams.put("uid", FSPreference.getInstance().getString(FSPreference.PrefID.PREF_USER_ID));
                fsHttpParams.put("token", FSPreference.getInstance().getString(FSPreference.PrefID.PREF_USER_TOKEN));
                fsHttpParams.put("fudid", FSUdid.getInstance().get());
                fsHttpParams.put("tag", newTagContent.getText().toString().trim());
                FSDas.getInstance().post(FSDasReq.KK_PI_USER_ADDTAG, fsHttpParams, new FSHandler() {
                    @Override
                    public void onSuccess(SResp sResp) {
                        try {
                            // Clearing the field on success also switches the send icon back
                            // through the text watcher.
                            newTagContent.setText("");
                            Toast.makeText(getActivity(), R.string.input_success, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            FSLogcat.e(
                                    TAG,
                                    "onSuccess===>",
                                    e);
                        }
                    }

                    @Override
                    public void onFailed(EResp eResp) {
                        // The response can arrive after the fragment has left its activity, so the
                        // toast is skipped when getActivity is null.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.input_fialed, Toast.LENGTH_SHORT).show();
                        }
                        FSLogcat.e(
                                TAG,
                                "onFailed====>"
                                        + eResp.getErrMsg());

                    }
                });
            }

        } catch (FSDasException e) {
            FSLogcat.e(TAG, "submitTag====>", e);
        }
    }

    @Override
    public void onBack() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onPlayClick(int pos) {
        // Recording the tapped position keeps scroll-stop autoplay from re-posting it and lets
        // pause, hide and destroy stop the right item.
        mPlayPos = pos;
    }

    @Override
    public void onClick(FSKKSubStanceEntity.Tag tag) {
        // Tapping a tag reports it and opens KKTagActivity for that tag.
        FSKKUmengReporter.getInstance().intagReport(getActivity(), tag.getId(), "subsearch", "8");
        KKTagActivity.start(getActivity(), tag);
    }

}
