/*
 * Lists the comments for one tag page by page and lets the user post a new comment through a
 * full-screen overlay window. The tag comes from the fragment arguments, and getData requests one
 * page of its comments, keeping the request URL in url. onFSHandlerSuccess passes only the reply
 * to that URL on to analyzeData, which replaces or extends mComments and advances nextPage. A pull
 * restarts at page 1, and scrolling to the bottom fetches the next page, guarded by mIsCanLoadMore
 * so that scrolling starts one load at a time. The overlay is added to the activity's
 * WindowManager, opened and closed through mViewHandler messages, and a posted comment reports
 * back only through its own handler's toast.
 */
package com.obrilor.kuaikan.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.obrilor.http.FSHttpParams;
import com.obrilor.kuaikan.activity.KKCommentActivity;
import com.obrilor.kuaikan.adapter.KKCommentAdapter;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.utils.FSUMeng;
import com.obrilor.kuaikan.utils.StringUtils;
import com.obrilor.kuaikan.widget.WindowFrameLayout;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSKKComments;
import com.obrilor.video.entity.FSKKSubStanceEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.logger.FSLogcat;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论
 */
public class KKCommentFragment extends KKSubChannelBaseFragment implements View.OnClickListener {
    private final String TAG = "KKCommentFragment";
    private PullToRefreshListView mPtoRListView;
    private ListView mAbsListView;
    private LinearLayout noCommentLay;
    private KKCommentAdapter mAdapter;
    private String url;
    /**
     * Page number to request next. It is reset to 1 by a pull and incremented only after a page
     * that contains comments.
     */
    private int nextPage = 1;
    private List<FSKKComments.KKComment> mComments = new ArrayList<FSKKComments.KKComment>();
    /**
     * Set once a cached reply with comments has been shown. While it is true, a failed first
     * request does not replace the list with an error view.
     */
    private boolean mIsHaseCacheData;
    /**
     * Supplies the id used both to load comments and to post a new one, so it must be set from the
     * arguments before either happens.
     */
    private FSKKSubStanceEntity.Tag mTag = null;
    /**
     * Stays null if the host activity is not a KKCommentActivity; onScroll then never loads
     * further pages.
     */
    private KKCommentActivity mCommentActivity;
    // -------------评论窗体--------------
    private WindowFrameLayout mWindowLayout;
    private WindowManager mWindowManager;
    private EditText mEditContent;
    private LinearLayout newCommentLay;
    private ImageView mSendIv;

    @SuppressLint("HandlerLeak")
    private Handler mViewHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (mEditContent != null) {
                    InputMethodManager inputmanger = (InputMethodManager)getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(mEditContent.getWindowToken(), 0);
                }
                // The window is removed only if it is still present, and the field is then nulled,
                // so a second close message does nothing.
                if (null != mWindowManager && null != mWindowLayout) {
                    // 销毁评论 View
                    mWindowManager.removeView(mWindowLayout);
                    mWindowLayout = null;
                }
            } else if (msg.what == 1) {
                // 获取焦点并弹出键盘
                mEditContent.setFocusable(true);
                // Focus is enabled for both touch and non-touch modes before it is requested, so
                // that the soft keyboard has a target to attach to.
                mEditContent.setFocusableInTouchMode(true);
                mEditContent.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager)getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(mEditContent, 0);
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kk_fragment_comment, container, false);
        Bundle arg = getArguments();
        if (arg != null) {
            // The "tag" argument is read here, before any request that uses mTag.
            mTag = (FSKKSubStanceEntity.Tag)arg.getSerializable("tag");
        }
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
            // A failed cast is only logged, which leaves mCommentActivity null.
            mCommentActivity = (KKCommentActivity)activity;
        } catch (ClassCastException e) {
            FSLogcat.e(TAG, "onAttach", e);
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mPtoRListView = (PullToRefreshListView)view.findViewById(R.id.comment_listview);
        mAbsListView = mPtoRListView.getRefreshableView();
        noCommentLay = (LinearLayout)view.findViewById(R.id.no_comment_layout);
        newCommentLay = (LinearLayout)view.findViewById(R.id.new_comment_lay);
    }

    @Override
    protected void initData() {
        super.initData();
        if (getUserVisibleHint()) {
            initDataFrist();
        }
    }

    private void initDataFrist() {
        isFirstRequset = true;
        setDataViewVisible(false);
        firstPageRequset();
        // Unlike the pull, this first load keeps isFirstRequset true. With nextPage still at 1,
        // the reply will clear and fill mComments.
        getData(nextPage);
    }

    private void setListener() {
        // 下拉刷新 上拉加载更多 操作
        mPtoRListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                isFirstRequset = false;
                // 上下拉刷新 页数重置
                nextPage = 1;
                // Page 1 makes analyzeData clear mComments before adding the new comments, so a
                // pull replaces the list instead of appending to it.
                getData(nextPage);
            }
        });

        //  Adapter 对图片异步加载监听处理
        mAbsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                // Image loading is paused while the user drags or flings and resumed when
                // scrolling stops.
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    ImageLoader.getInstance().resume();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    // Only a touch scroll sets this flag, so a fling or layout change alone never
                    // triggers a next-page load.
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
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                boolean loadNextPage = false;
                // The bottom is reached when the visible range covers the last item. For example,
                // first 15 plus visible 5 against a total of 20 gives 20 >= 20, which is true.
                if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount) >= totalItemCount) {
                    loadNextPage = true;
                }

                // All of the following must hold: a user scroll, the bottom reached, no load
                // running, a host activity, and its network flag set.
                if (mIsScrolled && loadNextPage && mIsCanLoadMore && mCommentActivity != null && mCommentActivity.mNetCanBeUsed) {
                    // Cleared before the request so further scroll events cannot send the same
                    // page again. analyzeData or onFSHandlerFailed sets it back to true.
                    mIsCanLoadMore = false;
                    isFirstRequset = false;
                    getData(nextPage);
                }

            }
        });

        // 显示评论窗体
        newCommentLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showContentLay();
            }
        });
    }

    /**
     * 显示评论窗体
     */
    private void showContentLay() {
        WindowManager.LayoutParams mParams;
        // The overlay is added to the activity's own window manager with full-screen size, so it
        // covers the whole screen above the comment list.
        mWindowManager = getActivity().getWindowManager();

        mParams = new WindowManager.LayoutParams();
        mParams.format = PixelFormat.RGBA_8888;
        mParams.gravity = Gravity.LEFT | Gravity.BOTTOM;

        mParams.x = 0;
        mParams.y = 0;

        // 宽和高全给MATCH_PARENT，占用整个屏幕
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        mWindowLayout = (WindowFrameLayout)LayoutInflater.from(getActivity()).inflate(
                R.layout.kk_comment, null);

        mEditContent = (EditText)mWindowLayout.findViewById(R.id.comment_content);
        mSendIv = (ImageView)mWindowLayout.findViewById(R.id.comment_send);

        // The overlay layout is given the same handler, so messages it sends go to the handler
        // above.
        mWindowLayout.setViewHandler(mViewHandler);

        mWindowLayout.setOnClickListener(this);
        mSendIv.setOnClickListener(this);

        // The window is added before the keyboard message is queued, so the delayed message finds
        // mEditContent already attached.
        mWindowManager.addView(mWindowLayout, mParams); // 添加到界面

        // 延时0.5秒弹出键盘
        Message message = mViewHandler.obtainMessage(1);
        // Message 1 arrives 500 ms later and focuses the field and opens the keyboard.
        mViewHandler.sendMessageDelayed(message, 500);

        initSendEditListener();

    }

    // -------------------评论窗体：start-------------

    private void initSendEditListener() {
        // A new TextWatcher is added each time the overlay opens, but each one belongs to the
        // freshly inflated field.
        if (mEditContent != null) {
            mEditContent.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An empty field shows the normal send icon; any text switches it to the
                    // focused icon.
                    mSendIv.setImageResource(StringUtils.isEmpty(s.toString()) ? R.drawable.icon_send_normal
                            : R.drawable.icon_send_focus);
                }
            });

        }
    }

    /**
     * 隐藏评论窗体
     */
    private void hidePublishComment() {
        // Closing goes through the handler so that the keyboard and window are always removed on
        // the main thread, whatever the caller.
        Message msg = mViewHandler.obtainMessage(0);
        mViewHandler.sendMessage(msg);
    }

    // -------------------评论窗体：end-------------

    @Override
    protected void firstPageRequset() {
        showNoDataView();
        hideErrorView();
        showProgressView();
    }

    @Override
    protected void getRetryData() {
    }

    @Override
    protected void getMediaData() {
        getData(nextPage);
    }
    /**
     * The parameter shadows the field; its value is sent as "pg" together with the tag id.
     */
    protected void getData(int nextPage) {
        try {
            url = FSDas.getInstance().get(FSDasReq.KK_PI_COMMENTS,FSHttpParams.newParams()
                                    .put("fudid", FSUdid.getInstance().get())
                                    .put("id", mTag.getId())
                                    .put("pg", String.valueOf(nextPage)),mChannelDasHandler);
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
            if (!TextUtils.isEmpty(url) && url.equals(rsp.getUrl())) {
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
            // An error view appears only for a first request with nothing cached. Error code 100
            // selects error view 0; any other code selects view 1.
            if (isFirstRequset && !mIsHaseCacheData) {
                setDataViewVisible(false);
                if (eresp.getErrCode() == 100) {
                    showErrorView(0);
                } else {
                    showErrorView(1);
                }
            } else {
                // A later failure keeps the current list, and only a non-100 error after a user
                // scroll reports no data.
                if (eresp.getErrCode() != 100 && mIsScrolled) {
                    sayNoData();
                }
            }
            mIsScrolled = false;
            mIsCanLoadMore = true;
        } catch (Exception e) {
            mIsCanLoadMore = true;
            FSLogcat.e(TAG, "onFailed====>", e);
        }
    }

    private void analyzeData(FSHandler.SResp rsp) {
        FSKKComments entity = (FSKKComments)rsp.getEntity();
        List<FSKKComments.KKComment> comments = entity.getComments();
        if (comments != null && !comments.isEmpty()) {
            noCommentLay.setVisibility(View.GONE);
            // Page 1 replaces the list and later pages append to it. For example, a pull gets 20
            // comments and nextPage becomes 2; scrolling to the bottom then requests pg 2, appends
            // its comments, and nextPage becomes 3.
            if (nextPage == 1) {
                mComments.clear();
            }
            // A cached reply with comments marks cached data as present, so a later network
            // failure on the first request keeps the list.
            if (rsp.getType() == FSHandler.SResp.Type.CACHE
                    && comments.size() > 0) {
                mIsHaseCacheData = true;
            }
            mComments.addAll(comments);
            // The page advances only when comments arrived, so an empty page is requested again on
            // the next scroll.
            nextPage++;
            setAdapter();
            removeNoDataView();
            setDataViewVisible(true);
            mIsCanLoadMore = true;
        }else {
            // An empty first page shows the no-comment layout over the empty list, which stays
            // there for a pull. Empty later pages change nothing.
            if (isFirstRequset) {
                setDataViewVisible(true);
                hideProgressView();
                removeNoDataView();
                noCommentLay.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setAdapter() {

        // The adapter is built once, on the first reply with comments. A later first request
        // re-attaches it to the list, while pulls and next pages only notify it that mComments
        // changed.
        if (mAdapter == null) {

            mAdapter = new KKCommentAdapter(getActivity(),
                    mComments);

            mPtoRListView.setAdapter(mAdapter);
        } else {
            if (isFirstRequset) {
                mPtoRListView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 隐藏和显示模块
     *
     * @param isVisible
     */
    private void setDataViewVisible(boolean isVisible) {
        showView(mPtoRListView, isVisible);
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
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // A click on the view with id comment_frame closes the overlay without sending anything.
        case R.id.comment_frame:
            hidePublishComment();
            break;

        case R.id.comment_send:
            if (mEditContent != null) {
                final String content = mEditContent.getText().toString();
                // Empty input shows a toast and returns early, which leaves the overlay open for
                // editing.
                if (StringUtils.isEmpty(content)) {
                    Toast.makeText(getActivity(), R.string.input_no_content, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                try {
                    // Posts the text under the tag id with vid "0", the stored user id, an empty
                    // token and the fudid. The result is reported only through mCommentDasHandler,
                    // and the list is not reloaded.
                    FSDas.getInstance().post(
                            FSDasReq.KK_PI_SEND_COMMENTS,
                            FSHttpParams.newParams()
                            .put("id", mTag.getId()) // 动态id
                            .put("vid", "0")// 节目id
                            .put("uid",
                                 FSPreference.getInstance().getString(FSPreference.PrefID.PREF_USER_ID))
                            .put("content", content)
                            .put("token", "")
                            .put("fudid", FSUdid.getInstance().get())
                            , mCommentDasHandler);
                } catch (FSDasException e) {
                    e.printStackTrace();
                }
            }
            // The overlay closes once the post has been sent, even if sending threw.
            hidePublishComment();
            break;

        default:
            break;
        }
    }

    /**
     * Shows a success or failure toast for a posted comment and leaves the comment list unchanged.
     */
    private FSHandler mCommentDasHandler = new FSHandler() {
        @Override
        public void onSuccess(FSHandler.SResp rsp) {
            Toast.makeText(getActivity(), R.string.kk_comment_success, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailed(FSHandler.EResp emsg) {
            Toast.makeText(getActivity(), R.string.submitfail, Toast.LENGTH_SHORT).show();
        }
    };
}
