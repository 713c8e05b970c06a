/*
 * Shows a sub-channel's video stream as a pull-to-refresh list, with autoplay, a full-screen
 * player dialog and a tag panel. Pulling down asks the remote service for newer videos, which go
 * on top; scrolling near the end asks for older ones, which are appended. The strings mHnum,
 * mQnum, mTnum and mTm act as a paging cursor: they are restored from FSLocal on the first request
 * and saved back after each answer. An answer is merged only if its URL equals the URL of the last
 * request sent. When scrolling stops, the middle row is chosen for playback through mHandler,
 * which also shows and hides the refresh hint. The first load waits until the fragment is visible
 * to the user.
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
import com.obrilor.kuaikan.adapter.KKSubChannelAdapter.ViewHolder;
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
import com.obrilor.video.das.FSHandler.EResp;
import com.obrilor.video.das.FSHandler.SResp;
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
 * Acts as the row callback for the adapter, the click target for tags, and the callback for the
 * full-screen dialog; every delayed or repeated UI step goes through mHandler.
 */
@SuppressLint("HandlerLeak") public class KKSubChannelFragment extends KKSubChannelBaseFragment implements
		KKSubChannelAdapter.OnPlayClickListener,
		TagGroup.OnTagViewClick, KKFullPlayerDailog.OnDailogCallBack {

	/**
	 * Also used, joined with mSubTitleName, as the page name sent to FSUMeng.
	 */
	private final String TAG = "SubChannelFragment";

	private PullToRefreshListView mPtoRListView;
	private KKSubChannelAdapter mAdapter;
	private TextView mRefreshHint;
	/**
	 * The list handed to the adapter; after changes, notifyDataSetChanged or setAdapter in
	 * updateGridViewData refreshes the rows.
	 */
	private List<FSKKSubStanceEntity.KKVideo> mVideos = new ArrayList<FSKKSubStanceEntity.KKVideo>();
	/**
	 * Holds the URL returned by the last FSDas.get; an answer for any other URL is ignored, so a
	 * late reply to an older request cannot change the list.
	 */
	private String url = "";
	private ListView mAbsListView;
	/**
	 * Set once a cached answer has brought items; after that, a failed first request leaves the
	 * list on screen instead of showing the error view.
	 */
	private boolean mIsHaseCacheData = false;
	/**
	 * Data index of the row chosen for playback; a pull-down moves it forward by the number of
	 * items added on top.
	 */
	private int mPlayPos = 0;
	private SharePopuWindow mSharePopuWindow;

	/**
	 * Message codes handled by mHandler.
	 */
	private final int PLAY_MASG = 1;
	private final int SHOW_HINT = 2;
	private final int HIDE_HINT = 3;
	private final int ONBACK = 4;

	/**
	 * Values for action: PULL_DOWN loads newer items that go on top, PUSH_UP loads older items
	 * that go at the end.
	 */
	private static final int PUSH_UP = 0;
	private static final int PULL_DOWN = 1;
	/**
	 * Cursor values, "0" when unknown; hnum goes with pull-downs, tnum with paging and tm with
	 * both; qnum is only logged and saved.
	 */
	private String mHnum = "0";
	private String mQnum = "0";
	private String mTnum = "0";
	private String mTm = "0";
	private KKMainActivity mMainActivity;
	/**
	 * analyzeData reads this field when the answer arrives, so it holds the direction of the most
	 * recent request.
	 */
	private int action = 1;
	/**
	 * Cleared when each request starts and set once a pull-down answer is merged; it lets
	 * updateGridViewData scroll to the old top row.
	 */
	private boolean mIsPulltoRefresh;
	/**
	 * False until the first load has started; setUserVisibleHint uses it to choose between
	 * starting that load and playing or stopping.
	 */
	private boolean mIsInit;
    /**
     * PLAY_MASG messages are dropped while this is false.
     */
    private boolean mIsSlidePlay = false;
    /**
     * Sent as "ft"; it stays "1" until the first request that is not a first request, which sets
     * it to "0".
     */
    private String mFt = "1";


    private LinearLayout popTagLayout;
    private ListView tagListView;
    private EditText newTagContent;
    private ImageView newTagButton;
    /**
     * Row and video whose tag panel was last opened; hidePopLayout resets this row and submitTag
     * posts for this video.
     */
    private KKSubChannelAdapter.ViewHolder holder;
    private FSKKSubStanceEntity.KKVideo currentVideo;

    /**
     * 全屏播放对话框对应的条目
     */
    private KKSubChannelAdapter.ViewHolder mDailogHolder;
    private KKFullPlayerDailog mPlayerDailog;

    /**
     * Maps the SUBSTREAM template name to this class in the template factory.
     */
    public static void register() {
		KKSubChannelTemplateFactory.getInstance().registerTemplate(FSOpen.OpenSubChannel.Template.SUBSTREAM.name, KKSubChannelFragment.class);
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
        	// If the activity is not a KKMainActivity the cast fails, the error is logged and
        	// mMainActivity stays null.
        	mMainActivity = (KKMainActivity) activity;
        } catch (ClassCastException e) {
			FSLogcat.e(TAG, "onAttach", e);
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.kk_fragment_subchannel, container, false);
		return view;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	// Views must exist before initData, which may send a request at once, and before
    	// setViewListener, which does nothing while mAbsListView is null; paging starts two rows
    	// before the end.
    	super.onActivityCreated(savedInstanceState);
    	initView(getView());
		initData();
	    setViewListener(2);
    }
    
    @Override
    protected void initView(View view) {
    	super.initView(view);
    	mPtoRListView = (PullToRefreshListView) view.findViewById(R.id.subchannel_listview);
    	mRefreshHint = (TextView) view.findViewById(R.id.refresh_hint);
    	mAbsListView = mPtoRListView.getRefreshableView();

        popTagLayout = (LinearLayout)view.findViewById(R.id.kk_pop_tag);
        tagListView = (ListView)view.findViewById(R.id.kandian_listview_tags);
        newTagContent = (EditText)view.findViewById(R.id.kandian_new_tag_content);
        newTagButton = (ImageView)view.findViewById(R.id.kandian_new_tag);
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Shows the active send icon only while the box holds text.
                newTagButton.setImageResource(StringUtils.isEmpty(s.toString())?R.drawable.icon_send_normal:R.drawable.icon_send_focus);
            }
        });
    }
    
    @Override
    protected void initData() {
    	super.initData();
    	// A hidden page does not load yet; setUserVisibleHint starts the load when the page is
    	// first shown.
    	if (getUserVisibleHint()) {
    		initDataFrist();
    	} else {
    		mIsInit = false;
    	}
    }
    
    private void setMediaDataViewVisible(final boolean isVisibility) {
    	showView(mPtoRListView, isVisibility);
    }

    /**
     * Merges one answer into the list: an empty answer shows the error view on a first request or
     * a "nothing new" hint on a later pull-down. Otherwise it saves the cursor, moves it forward,
     * then prepends or appends the items.
     */
    private void analyzeData(final SResp sResp) {
		final FSKKSubStanceEntity subStanceEntity = (FSKKSubStanceEntity) sResp.getEntity();
		if (subStanceEntity == null) {	return;	}
		final List<FSKKSubStanceEntity.KKVideo> getList = subStanceEntity.getContents();
		if (getList == null || getList.isEmpty()) {
			if (isFirstRequset) {
				setMediaDataViewVisible(false);
				showErrorView(1);
			}
			if (!isFirstRequset && action == PULL_DOWN) {
				showHint(0);
			}
			return;
		} 
		if (isFirstRequset) {
			removeNoDataView();
			setMediaDataViewVisible(true);
		}
		if (action == PULL_DOWN) {
			// Saves the cursor as it stood before this answer is merged, that is the stored or "0"
			// values on a first request, or the previous values on a later pull-down.
			final FSKKDbSubStanceEntity dbSubStanceEntity = new FSKKDbSubStanceEntity(mSubTitleId, 
					getNum(mHnum), getNum(mQnum), getNum(mTnum), Long.valueOf(mTm).longValue());
			FSLocal.getInstance().saveSubStance(dbSubStanceEntity);
		} else {
			// Paging only refreshes the stored tm; the stored hnum, qnum and tnum stay as they
			// were.
			final FSKKDbSubStanceEntity dbSubStance = FSLocal.getInstance().getDbSubStance(mSubTitleId);
			dbSubStance.setTm(subStanceEntity.getTm());
			FSLocal.getInstance().saveSubStance(dbSubStance);
		}
		final int size = getList.size();
		if (isFirstRequset) {
			mHnum = getNum(subStanceEntity.getHnum());
			mQnum = getNum(subStanceEntity.getQnum());
			mTnum = getNum(subStanceEntity.getTnum());
			mTm = String.valueOf(subStanceEntity.getTm());
			mVideos.clear();
		} else {
			if (action == PULL_DOWN) {
				showHint(size);
				// A play position of -1 means nothing is playing. Otherwise the playing row moved
				// down, e.g. playing index 3 with 5 new items on top becomes 8.
				if (mAdapter != null && mAdapter.getPlayPos() != -1) {
					mPlayPos += size;
					mAdapter.setPlayPos(mPlayPos);
				}
				mHnum = getNum(subStanceEntity.getHnum());
				mTm = String.valueOf(subStanceEntity.getTm());
			} else {
				mTnum = getNum(subStanceEntity.getTnum());
				mTm = String.valueOf(subStanceEntity.getTm());
			}
		}
		if (sResp.getType() == SResp.Type.CACHE && size > 0) {
			mIsHaseCacheData = true;
		}
		if (action == PULL_DOWN) {
			mVideos.addAll(0, getList);
			mIsPulltoRefresh = true;
		} else {
			mVideos.addAll(getList);
		}
		updateGridViewData(size, action);
		// Allows the scroll listener to page again now that this answer is merged.
		mIsCanLoadMore = true;
    }
    
    private void showHint(final int hint) {
    	final Message msg = mHandler.obtainMessage();
    	msg.what = SHOW_HINT;
    	msg.arg1 = hint;
    	mHandler.sendMessage(msg);
    	// Dropping the pending hide first gives each hint a full 2000 ms on screen, even when
    	// hints follow one another.
    	mHandler.removeMessages(HIDE_HINT);
    	mHandler.sendEmptyMessageDelayed(HIDE_HINT, 2000);
    }
    
    	/**
    	 * Builds the adapter on the first answer and re-attaches it on later first requests; other
    	 * answers only notify it of the change.
    	 */
    	private void updateGridViewData(final int size, final int action) {
    		if (mAdapter == null) {
				mAdapter = new KKSubChannelAdapter("substream", mSubTitleId, getActivity(), mVideos, mSubTitleName,
                        KKSubChannelFragment.this, mPager, null);
				mPtoRListView.setAdapter(mAdapter);
                mAdapter.setOnPlayClickListener(this);
			} else {
				if (isFirstRequset) {
					mPtoRListView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
			}
    		if (!isFirstRequset && mIsPulltoRefresh && action == PULL_DOWN) {
    			// List positions run one ahead of data indexes, as the scroll listener's decrement
    			// also assumes; with 5 new items this selects position 6, the old top item, now at
    			// index 5, which is then played.
    			mAbsListView.setSelection(size + 1);
    			playPos(size);
    		}
    	}
    
     protected void getMediaData(final int action) {
 		try {
 	    	mIsPulltoRefresh = false; 
 			// Only a first request restores the cursor from storage, or resets it to "0" when this
 			// sub-channel has none saved.
 			if (isFirstRequset) {
 				final FSKKDbSubStanceEntity dbSubStanceEntity = FSLocal.getInstance().getDbSubStance(mSubTitleId);
 				if (dbSubStanceEntity == null) {
 					mHnum = "0";
 					mQnum = "0";
 					mTnum = "0";
 					mTm = "0";
 				} else {
 					mHnum = getNum(dbSubStanceEntity.getHnum());
 					mQnum = getNum(dbSubStanceEntity.getQnum());
 					mTnum = getNum(dbSubStanceEntity.getTnum());
 					mTm = String.valueOf(dbSubStanceEntity.getTm());
 				}
 			}else{
                mFt = "0";
            }
 			if (action == PULL_DOWN) {
 				FSLogger.getInstance().logi(FSLogger.LT.ACTION, "快看频道页->" + mSubTitleName + "->下拉刷新->" + "hnum" + "|" + mHnum
 						+ "->" + "qnum" + "|" + mQnum + "->" + "tnum" + "|" + mTnum + "->" + "tm" + "|" + mTm);
 				// The returned URL is kept so that onFSHandlerSuccess can match the answer to this
 				// request.
 				url = FSDas.getInstance().get(FSDasReq.KK_PI_VIDEO_HSTREAM,
                         FSHttpParams.newParams()
                                 .put("fudid", FSUdid.getInstance().get())
                                 .put("id", mSubTitleId)
                                 .put("hnum", mHnum)
								 .put("tm", mTm)
                                 .put("ft", mFt),
                         mChannelDasHandler);
			} else {
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, "快看频道页->" + mSubTitleName + "->翻页->" + "hnum" + "|" + mHnum
						+ "->" + "qnum" + "|" + mQnum + "->" + "tnum" + "|" + mTnum + "->" + "tm" + "|" + mTm);
                 url = FSDas.getInstance().get(FSDasReq.KK_PI_VIDEO_TSTREAM,
                         FSHttpParams.newParams()
                                 .put("fudid", FSUdid.getInstance().get())
                                 .put("id", mSubTitleId)
                                 .put("tnum", mTnum)
								 .put("tm", mTm)
                                 .put("ft", mFt),
                         mChannelDasHandler);
		    }
		} catch (FSDasException e) {
			// When the request fails to start, url keeps the previous value and no answer follows.
			FSLogcat.e(TAG, "getMediaData", e);
		}
    }
     
    private String getNum(final String num) {
    	// Empty text or the literal "null" becomes "0"; anything else, e.g. "12", passes through
    	// unchanged.
    	return (TextUtils.isEmpty(num) || num.equals("null"))? "0" : num;
    }
    
    @Override
    protected void onFSHandlerSuccess(SResp sResp) {
    	try {
    		// The refresh spinner is stopped for every answer, including those dropped for a URL
    		// mismatch.
    		onRefreshComplete(mPtoRListView);
    		if (!TextUtils.isEmpty(url) && url.equals(sResp.getUrl())) {
    			analyzeData(sResp);
    		}
    	} catch (Exception e) {
			FSLogcat.e(TAG, "onFSHandlerSuccess", e);
    	}
    }
    
    @Override
    protected void onFSHandlerFailed(EResp eResp) {
    	try {
    		onRefreshComplete(mPtoRListView);
    		// The error view replaces the list only for a first request with no cached items; code
    		// 100 picks error view 0, any other code error view 1.
    		if (isFirstRequset && !mIsHaseCacheData) {
				setMediaDataViewVisible(false);
    			if (eResp.getErrCode() == 100) {
    				showErrorView(0);
    			} else {
    				showErrorView(1);
    			}
    		} else {
    			if (eResp.getErrCode() != 100 && mIsScrolled) {
    			}
    		}
    		// Resets the scroll flag and re-enables paging, so the next scroll near the end tries
    		// again.
    		mIsScrolled = false;
        	mIsCanLoadMore = true;
    	} catch (Exception e) {
        	// Paging is re-enabled even when the failure handling itself throws.
        	mIsCanLoadMore = true;
			FSLogcat.e(TAG, "onFailed====>", e);
    	}
    }
    
     public void setViewListener(final int preThreshold) {
         if (mAbsListView != null) {
            // A pull-down is never a first request, so the cursor in memory is used as it stands.
            mPtoRListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                    isFirstRequset = false;
                    action = PULL_DOWN;
                    getMediaData(action);
                }
            });
            mAbsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				private int mFirstVisibleItem;

				@Override
				public void onScrollStateChanged(final AbsListView view, final int scrollState) {
						switch (scrollState) {
						case SCROLL_STATE_FLING:
                            // Image loading pauses during flings and drags and resumes when the
                            // list is idle; any scroll closes the tag panel.
                            ImageLoader.getInstance().pause();
                            hidePopLayout();
							break;
                        case SCROLL_STATE_TOUCH_SCROLL:
                            hidePopLayout();
                            // Only a drag sets this flag, which onScroll needs before it pages.
                            mIsScrolled = true;
                            ImageLoader.getInstance().pause();
                            break;
						case SCROLL_STATE_IDLE:
                        {
							ImageLoader.getInstance().resume();
                            // mFirstVisibleItem here is the field updated by onScroll.
                            if (mIsCanListenFristVisible) {
								onFirstVisibleItem(mFirstVisibleItem);
							}
                            // Reads the positions again from the list at rest instead of using the
                            // values saved during onScroll.
                            int firstVisibleItem = mAbsListView.getFirstVisiblePosition();
                            int visibleItemCount = mAbsListView.getChildCount();
                            int totalItemCount = mAbsListView.getCount();
                            FSLogcat.i("zzx", "onScrollStateChanged() firstVisibleItem="+firstVisibleItem+",visibleItemCount="+visibleItemCount+",totalItemCount="+totalItemCount);
                            // 取可见区域中间的条目作为播放位置
                            int pos = firstVisibleItem+visibleItemCount/2+(visibleItemCount%2)-1;
                            // Clamps the position to 0..totalItemCount; e.g. first 10 with 5 rows
                            // gives 10+2+1-1=12, and with 4 rows gives 10+2+0-1=11.
                            pos = pos<0?0:pos>totalItemCount?totalItemCount:pos;
                            // Turns the list position into a data index, so 12 becomes 11.
                            pos--;
                            // Posts playback only when the middle row changed.
                            if(mPlayPos != pos) {
                                playPos(pos);
                            }
							break;
                        }
					}
				}
				@Override
				public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
					// Saved for the idle case in onScrollStateChanged.
					mFirstVisibleItem = firstVisibleItem;
					boolean isVisible = false;
					// Marks the end as reached when the last visible row is within preThreshold
					// rows of the end. For example, with threshold 2 and 30 rows, it fires once
					// first+visible is 28 or more.
					if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - preThreshold)) {
                        isVisible = true;
                    }
				    // Pages only after a real drag, near the end, with no request open, with the
				    // activity attached and with the network usable.
				    if (mIsScrolled && isVisible && mIsCanLoadMore && mMainActivity != null && mMainActivity.isNetCanBeUsed()) {
				    	// Cleared before the request so that later onScroll calls do not send
				    	// duplicates; analyzeData or onFSHandlerFailed sets it back.
				    	mIsCanLoadMore = false;
						isFirstRequset = false;
						action = PUSH_UP;
				        getMediaData(action);
				    }
				}
			});
        }
    }

    private void playPos(final int pos) {
		// Drops any play request not yet handled, so only the latest position is played.
		mHandler.removeMessages(PLAY_MASG);
		final Message msg = mHandler.obtainMessage();
		msg.what = PLAY_MASG;
		msg.arg1 = pos;
		mHandler.sendMessage(msg);
	}
	
	private void stopPos(final int pos) {
		if (mAdapter != null) {
			mAdapter.setPosStop(pos);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PLAY_MASG:
				// mPlayPos changes here only when the adapter exists and slide playback is on.
				if (mAdapter != null && mIsSlidePlay) {
					mAdapter.setPosPlay(msg.arg1);
					mPlayPos = msg.arg1;
				}
				break;
			case SHOW_HINT:
		    	String string = "";
				// A positive count gives the "refresh_num" text with that count, and zero gives
				// "refresh_no"; the text stays empty when the fragment is detached.
				if (msg.arg1 > 0) {
					if (getActivity() != null) {
						string = getActivity().getString(R.string.refresh_num, msg.arg1);
					}
				} else {
					if (getActivity() != null) {
						string = getActivity().getString(R.string.refresh_no);
					}
				}
				if (mRefreshHint != null) {
					mRefreshHint.setText(string);
					mRefreshHint.setVisibility(View.VISIBLE);
					FSAnimationProvider.showTranslateView(mRefreshHint);
				}
				break;
			case HIDE_HINT:
				FSAnimationProvider.hideTranslateView(mRefreshHint, true);
				break;
			case ONBACK:
                // Runs 200 ms after the full-screen dialog closes: the row's player leaves the
                // external display, its play icon is hidden, playback resumes and the dialog row
                // is cleared.
                if(mDailogHolder!=null) {
                    mDailogHolder.player.discardExternalDisplay();
                    mDailogHolder.playImage.setVisibility(View.GONE);
                    mDailogHolder.player.resume();
                    mDailogHolder = null;
                }
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		FSUMeng.getInstance().onPageEnd(TAG + mSubTitleName);
		// Only the visible page cleans up, since only it can have a dialog open or a row playing.
		if (getUserVisibleHint()) {
            if(mDailogHolder!=null && mPlayerDailog!=null && mPlayerDailog.isShowing()) {
                mMainActivity.setContentViewBlack(false);
                mDailogHolder.player.discardExternalDisplay();
                mDailogHolder.playImage.setVisibility(View.GONE);
                // Clearing the holder before dismiss keeps the dismiss listener from queuing
                // ONBACK.
                mDailogHolder = null;
                mPlayerDailog.dismiss();
            }

			if (mAdapter != null) {
				final ViewHolder viewHolder = mAdapter.getViewHolder();
				// Stops the playing row unless a dialog row is still waiting for its ONBACK step.
				if (viewHolder != null && viewHolder.isPlaying && mDailogHolder == null) {
					stopPos(mPlayPos);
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
	public void setUserVisibleHint(final boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		FSLogcat.d("zzx", "setUserVisibleHint==>");
		// Before the first load, showing the page starts it once the sub-channel id is known;
		// after that, showing and hiding only play or stop the current row.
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
		// Tells the main activity which page is active, or that none is.
		if (mMainActivity != null) {
			if (isVisibleToUser) {
				mMainActivity.setSelectedFragment(this);
			} else {
				mMainActivity.setSelectedFragment(null);
			}
		}
	}

	private void initDataFrist() {
		 // The flag must be set before getMediaData so that it restores the cursor from storage
		 // and sends the pull-down request for newer items.
		 isFirstRequset = true;
		 setMediaDataViewVisible(false);
		 firstPageRequset();
		 action = PULL_DOWN;
		 getMediaData(action);
		 mIsInit = true;
	}

	@Override
	public void onDestroy() {
		// Stops playback and releases the adapter before the fragment is destroyed; mAdapter is
		// set to null.
		if (mAdapter != null) {
			mAdapter.setPosStop(mPlayPos);
			mAdapter.releaseData();
			mAdapter = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void getRetryData() {
		// Repeats the last request in the same direction.
		getMediaData(action);
	}
	
	@Override
	public void onClick(final boolean isPlaying, final ViewHolder viewHolder, final int pos, final int viewId) {
		switch (viewId) {
		// Code 100 from the row closes an open full-screen dialog after forcing portrait.
		case 100:
            if(mPlayerDailog!=null && mPlayerDailog.isShowing()) {
                onBack();
                mPlayerDailog.dismiss();
            }
			break;
		case R.id.share:
            mSharePopuWindow = new SharePopuWindow(getActivity(),
                    mVideos.get(pos),
                    mTemplate, mSubTitleId);
            mSharePopuWindow.showAtLocation(mPtoRListView, Gravity.LEFT | Gravity.BOTTOM, 0, 0);

			break;
		case R.id.substance_time:
            FSLogcat.d("zzx", "onClick==>"+pos);
            // Remembers the row so that ONBACK can return the player to it after the dialog
            // closes.
            mDailogHolder = viewHolder;
            mPlayerDailog = new KKFullPlayerDailog(getActivity(), R.style.Dialog_Fullscreen, viewHolder, this, mVideos.get(pos));
            mPlayerDailog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // On dismiss the screen goes back to portrait and the activity flag is
                    // cleared; if the row is still set, the content is un-blacked and ONBACK is
                    // posted 200 ms later.
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mMainActivity.flag = false;
                    if(mDailogHolder!=null) {
                        mMainActivity.setContentViewBlack(false);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(ONBACK),200);
                    }
                }
            });
			mPlayerDailog.show();
            mMainActivity.flag = true;
            mMainActivity.setContentViewBlack(true);
			break;
        case R.id.kandian:
            // Toggles the tag panel for this row.
            fillTag(viewHolder , pos, mVideos.get(pos));
            break;
		default:
			break;
		}
		
	}

    private void fillTag(KKSubChannelAdapter.ViewHolder holder, int position, FSKKSubStanceEntity.KKVideo video) {
        // The typed text is kept only when the panel is reopened for the same video.
        if(video != currentVideo) {
            newTagContent.setText("");
        }
        currentVideo = video;
        this.holder = holder;

        if(popTagLayout.getVisibility() == View.VISIBLE) {
            popTagLayout.setVisibility(View.GONE);
            holder.kandian.setImageResource(R.drawable.kk_substance_kandian);
            holder.kandianNum.setTextColor(getActivity().getResources().getColor(R.color.personal_edit_text_color));
        } else {
            holder.kandian.setImageResource(R.drawable.kk_substance_kandian_selected);
            holder.kandianNum.setTextColor(getActivity().getResources().getColor(R.color.kk_download_red));
            popTagLayout.setVisibility(View.VISIBLE);

            // Fills the space below one row, e.g. with a 1920 px screen, 144 for the 48 offset, a
            // 72 px status bar and a 400 px item, the height is 1304.
            popTagLayout.getLayoutParams().height = FSScreen.getScreenHeight(getActivity())-FSScreen.dip2px(getActivity(),48)-KKMainActivity.statusBarHeight-KKSubChannelAdapter.itemHeight;


            List<FSKKSubStanceEntity.Tag> tags = video.getTagList();
            if(tags==null || tags.size()==0) {
                getView().findViewById(R.id.tv_no_tag).setVisibility(View.VISIBLE);
                tagListView.setVisibility(View.GONE);
            } else {
                getView().findViewById(R.id.tv_no_tag).setVisibility(View.GONE);
                tagListView.setVisibility(View.VISIBLE);
                tagListView.setAdapter(new TagItemAdapter(getActivity(), video, tags, mTemplate, mSubTitleId));
            }
            // Puts the tapped row at the top, with the one-position offset, so it sits just above
            // the panel.
            mAbsListView.setSelection(position + 1);
        }
    }
    /**
     * Closes the panel and gives the last row its unselected icon and text color back.
     */
    private void hidePopLayout() {
        if(popTagLayout != null) {
            if(popTagLayout.getVisibility() == View.VISIBLE){
                popTagLayout.setVisibility(View.GONE);
            }
        }
        if(holder != null) {
            if(holder.kandian != null && holder.kandianNum != null) {
                holder.kandian.setImageResource(R.drawable.kk_substance_kandian);
                holder.kandianNum.setTextColor(getActivity().getResources().getColor(R.color.personal_edit_text_color));
            }
        }
    }

    private void submitTag() {
        try {
            String newTag = newTagContent.getText().toString().trim();
            // Whitespace alone counts as empty and only shows a toast.
            if(TextUtils.isEmpty(newTag)) {
                Toast.makeText(getActivity(), R.string.input_no_content, Toast.LENGTH_SHORT).show();
            } else {
                FSKKUmengReporter.getInstance().addtagReport(getActivity(), mTemplate, mSubTitleId);
                FSHttpParams params = FSHttpParams.newParams();
                // Needs fillTag to have set currentVideo first; the post sends the video id, user
                // id, token, device id and the trimmed tag.
                params.put("vid", currentVideo.getId());
                params.put("uid", FSPreference.getInstance().getString(FSPreference.PrefID.PREF_USER_ID));
                params.put("token", FSPreference.getInstance().getString(FSPreference.PrefID.PREF_USER_TOKEN));
                params.put("fudid", FSUdid.getInstance().get());
                params.put("tag", newTagContent.getText().toString().trim());
                FSDas.getInstance().post(FSDasReq.KK_PI_USER_ADDTAG, params,  new FSHandler() {
                    @Override
                    public void onSuccess(SResp sResp) {
                        try {
                            // The box is emptied only after the server accepts the tag.
                            newTagContent.setText("");
                            Toast.makeText(getActivity(),R.string.input_success, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            FSLogcat.e(TAG, "onSuccess===>", e);
                        }
                    }

                    @Override
                    public void onFailed(EResp eResp) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(),R.string.input_fialed,Toast.LENGTH_SHORT).show();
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
    public void onPlayClick(int pos) {
        // Records the tapped row as the play position without posting a play message.
        mPlayPos = pos;
    }

	@Override
	protected void getMediaData() {
		
	}

	@Override
	public void onClick(FSKKSubStanceEntity.Tag tag) {
		// Reports the tap, then opens the tag screen.
		FSKKUmengReporter.getInstance().intagReport(getActivity(), tag.getId(), "substream", "homeID");
		KKTagActivity.start(getActivity(), tag);
	}

	@Override
	public void onBack() {
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

    @Override
    public boolean onBackPressed() {
        boolean isOver;
        if(popTagLayout != null && popTagLayout.getVisibility() == View.VISIBLE) {
            hidePopLayout();
            isOver = true;
        } else {
            isOver = super.onBackPressed();
        }
        return isOver;
    }
}
