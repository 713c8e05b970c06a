/*
 * Shows the locally stored play history in a list, with inline playback, a full-screen player
 * dialog, sharing and a per-row tag panel where the user can add a tag. History is read from
 * FSLocal once the activity exists, and read again whenever the tab becomes visible and the list
 * has grown; each read goes through setAdapter, which rebuilds the adapter and switches between
 * the list and the empty layout. The last played row is tracked in mPlayPos and stopped on pause,
 * hide and destroy. The full-screen dialog shares its row holder through mDailogHolder; when the
 * dialog is dismissed, the ONBACK message gives the player back to the row 200 ms later.
 */
package com.obrilor.kuaikan.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.obrilor.http.FSHttpParams;
import com.obrilor.kuaikan.activity.KKFullPlayerDailog;
import com.obrilor.kuaikan.activity.KKFullPlayerDailog.OnDailogCallBack;
import com.obrilor.kuaikan.activity.FSBaseFragmentActivity;
import com.obrilor.kuaikan.activity.KKMainActivity;
import com.obrilor.kuaikan.activity.KKTagActivity;
import com.obrilor.kuaikan.adapter.KKLocalAdapter;
import com.obrilor.kuaikan.adapter.KKSubChannelAdapter;
import com.obrilor.kuaikan.adapter.KKSubChannelAdapter.OnPlayClickListener;
import com.obrilor.kuaikan.adapter.KKSubChannelAdapter.ViewHolder;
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
import com.obrilor.video.entity.FSKKSubStanceEntity.KKVideo;
import com.obrilor.video.entity.FSKKSubStanceEntity.Tag;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSScreen;

import java.util.List;

@SuppressLint("HandlerLeak")
public class KKPlayHistoryFragment extends FSBaseFragment implements OnPlayClickListener, TagGroup.OnTagViewClick, KKLocalAdapter.OnLocalDataListener, OnDailogCallBack, OnClickListener {

    /**
     * Serves as the log tag and is passed to the adapter; joined with CLASS_ACTION, it also forms
     * the analytics page key.
     */
    public final String TAG = "KKFavoriteFragment";
    /**
     * Suffix of the page key. onPageStart and onPageEnd build the key the same way, so the start
     * and end events match.
     */
    public static final String CLASS_ACTION = "播放历史页";
    private ListView mListView;
    private LinearLayout mNoDataLayout;
    private KKLocalAdapter mAdapter;
    private List<KKVideo> videos;
    private KKFullPlayerDailog mPlayerDailog;
    /**
     * Row holder whose player is shown in the full-screen dialog. It is non-null only while the
     * dialog owns that player, and onPause or the ONBACK message clears it.
     */
    private ViewHolder mDailogHolder;
    // 标签列表
    private LinearLayout popTagLayout;
    private ListView tagListView;
    private EditText newTagContent;
    private ImageView newTagButton;
    /**
     * Row holder the tag panel was last opened for. hidePopLayout resets its icon and text colour.
     */
    private KKSubChannelAdapter.ViewHolder holder;
    /**
     * Video whose id submitTag posts. Only fillTag sets it.
     */
    private KKVideo currentVideo;
    /**
     * setUserVisibleHint can run before onActivityCreated, so refreshing and stopping wait until
     * initData has built the adapter.
     */
    private boolean hasInited = false;
    /**
     * Adapter position of the last started playback, as reported through onPlayClick or PLAY_MASG.
     */
    private int mPlayPos = 0;
    private SharePopuWindow mSharePopuWindow;
    /**
     * Message codes handled by mHandler. ONBACK is posted from the dialog's dismiss listener.
     */
    private final int PLAY_MASG = 1;
    private final int ONBACK = 4;
    /**
     * Gates PLAY_MASG: when false, the message changes nothing.
     */
    private boolean mIsSlidePlay = false;
    private LinearLayout mBackLay;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity is expected to be an FSBaseFragmentActivity. On any other host,
            // mMainActivity stays null, and the unguarded calls in onPause and the dialog code
            // would fail.
            mMainActivity = (FSBaseFragmentActivity) activity;
        } catch (ClassCastException e) {
            FSLogcat.e(TAG, "onAttach", e);
        }
    }
    protected FSBaseFragmentActivity mMainActivity;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Looks up every view used later here, so the other methods assume onCreateView has
        // already run.
        View mView = inflater.inflate(R.layout.kk_fragment_history, null);
        mListView = (ListView) mView.findViewById(R.id.listview_personal);
        mNoDataLayout = (LinearLayout) mView.findViewById(R.id.layout_no_loal_data);
        mBackLay = (LinearLayout)mView.findViewById(R.id.kk_top_back);
        mBackLay.setOnClickListener(this);

        popTagLayout = (LinearLayout) mView.findViewById(R.id.kk_pop_tag);
        tagListView = (ListView) mView.findViewById(R.id.kandian_listview_tags);
        newTagContent = (EditText) mView.findViewById(R.id.kandian_new_tag_content);
        newTagButton = (ImageView) mView.findViewById(R.id.kandian_new_tag);
        newTagButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitTag();
            }
        });
        // Any change of scroll state closes the tag panel, whose height is computed for the row
        // scrolled to the top.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                hidePopLayout();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        // The icon checks the untrimmed text, while submitTag trims it. So whitespace alone shows
        // the focus icon but is rejected with a toast.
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
                newTagButton.setImageResource(StringUtils.isEmpty(s.toString()) ? R.drawable.icon_send_normal : R.drawable.icon_send_focus);
            }
        });
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    /**
     * hasInited is set last, so visibility changes only refresh or stop once an adapter exists.
     */
    private void initData() {
        videos = FSLocal.getInstance().getKKHistory();
        setAdapter();
        hasInited = true;
    }

    /**
     * Each call builds a new adapter over the current videos. The "subhistory"/"7" pair is the
     * same source pair used for reports, sharing and tags. A null or empty list shows the no-data
     * layout instead of the list.
     */
    private void setAdapter() {
        mAdapter = new KKLocalAdapter("subhistory", "7", getActivity(),
                videos, TAG,this, null, null);
        mAdapter.setOnPlayClickListener(this);
        mAdapter.setOnDateChangedlistener(this);
        mListView.setAdapter(mAdapter);
        if (videos == null || videos.size() == 0) {
            showNoData();
        } else {
            showAllViews();
        }
    }

    private void showAllViews() {
        mNoDataLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNoData() {
        mListView.setVisibility(View.GONE);
        mNoDataLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public int getFragmentType() {
        return 2;
    }

    /**
     * Reports the tag tap under the same source pair, then opens the tag page.
     */
    @Override
    public void onClick(Tag tag) {
        FSKKUmengReporter.getInstance().intagReport(getActivity(), tag.getId(), "subhistory", "7");
        KKTagActivity.start(getActivity(), tag);
    }

    @Override
    public void onPause() {
        super.onPause();
        FSUMeng.getInstance().onPageEnd(TAG + CLASS_ACTION);
        // Only the fragment the user can see releases playback, so pausing a hidden tab leaves no
        // player to touch.
        if (getUserVisibleHint()) {
            if (mDailogHolder != null) {
                if (mPlayerDailog != null && mPlayerDailog.isShowing()) {
                    mMainActivity.setContentViewBlack(false);
                    mDailogHolder.player.discardExternalDisplay();
                    mDailogHolder.playImage.setVisibility(View.GONE);
                    // mDailogHolder is cleared before dismiss(), so the dismiss listener skips its
                    // own restore and the delayed ONBACK resume. Otherwise the player would resume
                    // while the fragment is paused.
                    mDailogHolder = null;
                    mPlayerDailog.dismiss();
                }
            }
            if (mAdapter != null) {
                ViewHolder viewHolder = mAdapter.getViewHolder();
                // Because the holder was just cleared, the inline player is also stopped at
                // mPlayPos. If a holder is still set, no dialog was showing, and the row is left
                // alone.
                if (viewHolder != null && viewHolder.isPlaying && mDailogHolder == null) {
                    stopPos(mPlayPos);
                }
            }
        }
    }
    @Override
    public void onDestroy() {
        // Stops the last row and releases the adapter's data. Setting mAdapter to null turns later
        // stopPos calls and PLAY_MASG messages into no-ops.
        if (mAdapter != null) {
            mAdapter.setPosStop(mPlayPos);
            mAdapter.releaseData();
            mAdapter = null;
        }
        super.onDestroy();
    }
    private void stopPos(int pos){
        if (mAdapter != null) {
            mAdapter.setPosStop(pos);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FSUMeng.getInstance().onPageStart(TAG + CLASS_ACTION);
        // If the dialog is still showing when the fragment returns, back2Small is called on it.
        if (mDailogHolder != null) {
            if (mPlayerDailog != null && mPlayerDailog.isShowing()) {
                mPlayerDailog.back2Small();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (hasInited) {
            if (isVisibleToUser) {
                List<KKVideo> tmpList = FSLocal.getInstance().getKKHistory();
                // Only a longer history triggers a refresh. If the list shrank or changed without
                // growing, the old adapter and list stay as they are. A null list (a failed read)
                // counts as empty.
                int oldSize = videos == null ? 0 : videos.size();
                if (tmpList != null && tmpList.size() > oldSize) {
                    videos = tmpList;
                    setAdapter();
                    // Selects the row at the number of added entries minus one. For example, 5 old
                    // and 8 new entries select row 2.
                    mListView.setSelection(tmpList.size() - oldSize - 1);
                }
            } else {
                // Hiding the tab stops playback at the last played position, mPlayPos. mAdapter is
                // non-null whenever hasInited is true, unless onDestroy has already cleared it.
                mAdapter.setPosStop(mPlayPos);
            }
        }
        // Runs whether or not data is loaded, so the host always knows which fragment is selected.
        if (mMainActivity != null) {
            if (isVisibleToUser) {
                mMainActivity.setSelectedFragment(this);
            } else {
                mMainActivity.setSelectedFragment(null);
            }
        }
    }

    @Override
    public void onClick(boolean flag, ViewHolder holder, int pos, int id) {
        switch (id) {
            // Id 100 closes an open dialog. onBack forces portrait before dismiss, and the dismiss
            // listener then runs as usual.
            case 100:
                if (mPlayerDailog!=null&&mPlayerDailog.isShowing()){
                    onBack();
                    mPlayerDailog.dismiss();
                }
                break;
            case R.id.share:
                // pos indexes videos, the same list the adapter was built from, so the shared
                // entry matches the tapped row.
                mSharePopuWindow = new SharePopuWindow(getActivity(), videos.get(pos), "subhistory", "7");
                mSharePopuWindow.showAtLocation(mListView, Gravity.LEFT | Gravity.BOTTOM, 0, 0);
                break;
            case R.id.substance_time:
                FSLogcat.d("zzx", "onClick==>" + pos);
                // Records the holder first, so the dismiss listener and onPause know the dialog
                // owns this row's player.
                mDailogHolder = holder;
                mPlayerDailog = new KKFullPlayerDailog(getActivity(), R.style.Dialog_Fullscreen, holder, this, videos.get(pos));
                mPlayerDailog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Forces portrait on every dismiss. Restoring the content view and the
                        // delayed resume happen only if onPause has not already cleared the
                        // holder.
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        if (mDailogHolder != null) {
                            mMainActivity.setContentViewBlack(false);
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(ONBACK),200);
                        }
                    }
                });
                mPlayerDailog.show();
                // Darkens the host content after show(), and each dismiss path turns it back off.
                mMainActivity.setContentViewBlack(true);
                break;
            case R.id.kandian:
                fillTag(holder, pos, videos.get(pos));
                break;
        }
    }
    /**
     * Toggles the tag panel. The video and holder are replaced even when the call hides the panel,
     * so a later submit or hide acts on the row tapped last.
     */
    private void fillTag(ViewHolder holder, int pos, KKVideo kkVideo) {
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
            // Fills the space below one row: screen height minus a 48 dp bar, the status bar and
            // one item height. For example, 1920 − 144 − 72 − 600 = 1104 px. setSelection(pos)
            // then scrolls that row to the top, above the panel.
            popTagLayout.getLayoutParams().height = (FSScreen.getScreenHeight(getActivity())-FSScreen.dip2px(getActivity(),48)- KKMainActivity.statusBarHeight-KKSubChannelAdapter.itemHeight);
            List<Tag> tags = kkVideo.getTagList();
            // A video with no tags shows the "no tag" text in place of the tag list.
            if (tags == null || tags.size() == 0) {
                getView().findViewById(R.id.tv_no_tag).setVisibility(View.VISIBLE);
                tagListView.setVisibility(View.GONE);
            } else {
                getView().findViewById(R.id.tv_no_tag).setVisibility(View.GONE);
                tagListView.setVisibility(View.VISIBLE);
                tagListView.setAdapter(new TagItemAdapter(getActivity(), kkVideo, tags, "subhistory", "7"));
            }
            mListView.setSelection(pos);
        }
    }


    /**
     * Both checks are null-safe, so scroll and back handling can call this before any panel has
     * been opened. The last holder's icon is reset even if the panel was already hidden.
     */
    private void hidePopLayout() {
        if (popTagLayout != null && popTagLayout.getVisibility() == View.VISIBLE) {
            popTagLayout.setVisibility(View.GONE);
        }
        if (holder != null && holder.kandian != null && holder.kandianNum != null) {
            holder.kandian.setImageResource(R.drawable.kk_substance_kandian);
            holder.kandianNum.setTextColor(getActivity().getResources().getColor(R.color.personal_edit_text_color));
        }
    }

    private void submitTag() {
        try {
            // Trimmed text is required. Blank input only shows a toast and sends nothing.
            String tag = newTagContent.getText().toString().trim();
            if (TextUtils.isEmpty(tag)) {
                Toast.makeText(getActivity(), R.string.input_no_content, Toast.LENGTH_SHORT).show();
            } else {
                FSKKUmengReporter.getInstance().addtagReport(getActivity(), "subhistory", "7");

                FSHttpParams fSHttpParams = FSHttpParams.newParams();
                fSHttpParams.put("vid", currentVideo.getId());
                fSHttpParams.put("uid", FSPreference.getInstance().getString(FSPreference.PrefID.PREF_USER_ID));
                fSHttpParams.put("token", FSPreference.getInstance().getString(FSPreference.PrefID.PREF_USER_TOKEN));
                fSHttpParams.put("fudid", FSUdid.getInstance().get());
                // Reads the field again, and the trimmed value is the same one checked above.
                fSHttpParams.put("tag", newTagContent.getText().toString().trim());
                // Posts the video id with the stored user id, token and device id. If post throws
                // an FSDasException, it is only logged below, and the user gets no toast.
                FSDas.getInstance().post(FSDasReq.KK_PI_USER_ADDTAG, fSHttpParams, new FSHandler() {
                    @Override
                    public void onSuccess(SResp sResp) {
                        // The callback may arrive after the fragment has detached. In that case
                        // getActivity() can be null, so UI work is guarded in both callbacks.
                        try {
                            // Clearing the field also switches the send icon back to normal
                            // through the text watcher.
                            newTagContent.setText("");
                            Toast.makeText(getActivity(), R.string.input_success, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            FSLogcat.e(TAG, "onSuccess===>", e);
                        }
                    }

                    @Override
                    public void onFailed(EResp eResp) {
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

    /**
     * Callback from the player dialog. It forces portrait and does nothing else.
     */
    @Override
    public void onBack() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    /**
     * Only records the position. The adapter starts playback itself, and this value is used later
     * to stop it.
     */
    @Override
    public void onPlayClick(int pos) {
        mPlayPos = pos;
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PLAY_MASG:
                    // arg1 carries the adapter position. It plays only while slide play is on and
                    // the adapter has not been released.
                    if (mAdapter != null && mIsSlidePlay) {
                        mAdapter.setPosPlay(msg.arg1);
                        mPlayPos = msg.arg1;
                    }
                    break;
                case ONBACK:
                    // Hands the player back from the dialog: drops the external display, hides the
                    // play image and resumes playback in the row. Clearing the holder keeps a
                    // later onPause from treating the row as dialog-owned.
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
    public void onClick(View v) {
        // The top back bar closes the whole host activity.
        switch (v.getId()){
            case R.id.kk_top_back:
                getActivity().finish();
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // While the tag panel is open, the back press only closes the panel and is reported as
        // handled.
        if (popTagLayout != null && popTagLayout.getVisibility() == View.VISIBLE) {
            hidePopLayout();
            return true;
        } else {
            return super.onBackPressed();
        }
    }
}
