/*
 * Shows the locally stored favorite videos in a list, with inline playback, a full-screen player
 * dialog, a share popup and a tag panel for one row at a time. onActivityCreated loads the
 * favorites from FSLocal and builds a KKLocalAdapter. setUserVisibleHint reloads the list when it
 * has grown and stops playback when the page is hidden. Row actions arrive through
 * onClick(boolean, holder, pos, id). mDailogHolder ties the player dialog to the row whose player
 * it borrowed, and is cleared either in onPause or by a delayed ONBACK message after the dialog is
 * dismissed. The tag panel keeps currentVideo and holder, so submitTag posts a tag for that video
 * and hidePopLayout can reset that row's icon.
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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.obrilor.http.FSHttpParams;
import com.obrilor.kuaikan.activity.FSBaseFragmentActivity;
import com.obrilor.kuaikan.activity.KKFullPlayerDailog;
import com.obrilor.kuaikan.activity.KKMainActivity;
import com.obrilor.kuaikan.activity.KKTagActivity;
import com.obrilor.kuaikan.adapter.KKLocalAdapter;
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
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSScreen;

import java.util.List;

@SuppressLint("HandlerLeak")
public class KKFavoriteFragment extends FSBaseFragment implements
		KKSubChannelAdapter.OnPlayClickListener,TagGroup.OnTagViewClick,KKLocalAdapter.OnLocalDataListener,KKFullPlayerDailog.OnDailogCallBack {

	public static final String CLASS_ACTION = "收藏页";
	public final String TAG = "KKFavoriteFragment";
	private boolean hasInited = false;
	private ListView mListView;
	private LinearLayout mNoDataLayout;
	private KKLocalAdapter mAdapter;
	private FSBaseFragmentActivity mMainActivity;
	private List<FSKKSubStanceEntity.KKVideo> videos;
	private int mPlayPos  = 0;
	private final int PLAY_MASG = 1;
	private final int ONBACK = 4;
	private KKFullPlayerDailog mPlayerDailog;
	private boolean mIsSlidePlay = false;
	private SharePopuWindow mSharePopuWindow;
	private KKSubChannelAdapter.ViewHolder mDailogHolder;


	/**
	 * A Handler built without a Looper argument binds to the looper of the thread that constructs
	 * the fragment. Here it handles two messages: a slide-play position change and the hand-back
	 * of a row player after the dialog closes.
	 */
	private Handler mHandler;
	{
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case PLAY_MASG:
						// arg1 carries the row position; it is applied and remembered only while
						// an adapter exists and mIsSlidePlay is true.
						if (mAdapter!=null&&mIsSlidePlay) {
							mAdapter.setPosPlay(msg.arg1);
							mPlayPos = msg.arg1;
						}
						break;
					case ONBACK:
						// Returns the borrowed player to its row: drops the dialog's external
						// display, hides the play overlay and resumes inline playback. Clearing
						// mDailogHolder afterwards keeps a second ONBACK from touching the same
						// row.
						if(mDailogHolder!=null){
							mDailogHolder.player.discardExternalDisplay();
							mDailogHolder.playImage.setVisibility(View.GONE);
							mDailogHolder.player.resume();
							mDailogHolder = null;
						}
						break;
				}
			}
		};
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that is not an FSBaseFragmentActivity only logs here and leaves mMainActivity null,
			// so later uses such as onPause and the dismiss listener would then throw.
			mMainActivity = (FSBaseFragmentActivity) activity;
		} catch (ClassCastException e) {
			FSLogcat.e(TAG, "onAttach", e);
		}
	}
	private LinearLayout popTagLayout;
	private ListView tagListView;
	private EditText newTagContent;
	private ImageView newTagButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.kk_fragment_favorite, null);
		mListView = (ListView) mView.findViewById(R.id.listview_personal);
		mNoDataLayout = (LinearLayout) mView
		.findViewById(R.id.layout_no_loal_data);

		popTagLayout= (LinearLayout) mView.findViewById(R.id.kk_pop_tag);
		tagListView = (ListView) mView.findViewById(R.id.kandian_listview_tags);
		newTagContent = (EditText) mView.findViewById(R.id.kandian_new_tag_content);
		newTagButton = (ImageView) mView.findViewById(R.id.kandian_new_tag);
		// The send button is the only path that submits a new tag.
		newTagButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitTag();
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change closes the tag panel and resets the highlighted row
				// icon.
				hidePopLayout();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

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
				// The send icon shows the focus drawable only while the input is non-empty.
				newTagButton.setImageResource(StringUtils.isEmpty(s.toString()) ? R.drawable.icon_send_normal:R.drawable.icon_send_focus);
			}
		});

		return mView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}
	private void initData() {
		videos = FSLocal.getInstance().getKKFavorites();

		setAdapter();
		// hasInited is set only after the adapter exists, so setUserVisibleHint calls that arrive
		// earlier leave the list alone.
		hasInited = true;
	}
	private void setAdapter(){
		// A fresh adapter is built on each call, with this fragment as tag, play and data
		// listener. The "subcollect"/"5" pair is the same one passed to the reporters below.
		mAdapter = new KKLocalAdapter("subcollect","5",getActivity(),videos,"KKFavoriteFragment",this,null,null);
		mAdapter.setOnPlayClickListener(this);
		mAdapter.setOnDateChangedlistener(this);
		mAdapter.setCloseFavorite(true);
		mListView.setAdapter(mAdapter);

		// A null or empty favorites list shows the no-data layout instead of the list.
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
		return 1;
	}


	@Override
	public void onClick(FSKKSubStanceEntity.Tag tag) {
		// Reports the tag click before opening the tag page for it.
		FSKKUmengReporter.getInstance().intagReport(getActivity(), tag.getId(), "subcollect","5");
		KKTagActivity.start(getActivity(), tag);
	}
	@Override
	public void onPause() {
		super.onPause();
		FSUMeng.getInstance()
		.onPageEnd(TAG+CLASS_ACTION);
		// Only the page the user is currently viewing releases players on pause.
		if(getUserVisibleHint()){
			// While the dialog is showing, the row player is detached without resuming.
			// mDailogHolder is cleared before dismiss, so the dismiss listener skips the delayed
			// ONBACK hand-back.
			if(mDailogHolder!=null&&mPlayerDailog!=null&&mPlayerDailog.isShowing()){
				mMainActivity.setContentViewBlack(false);
				mDailogHolder.player.discardExternalDisplay();
				mDailogHolder.playImage.setVisibility(View.GONE);
				mDailogHolder = null;
				mPlayerDailog.dismiss();
			}
			if(mAdapter!=null){
				KKSubChannelAdapter.ViewHolder holder = mAdapter.getViewHolder();
				// Requiring mDailogHolder to be null stops inline playback at the last played
				// position only when no dialog still owns the row.
				if(holder!=null&&holder.isPlaying&&mDailogHolder == null){
					stopPos(mPlayPos);
				}
			}
		}
	}


	@Override
	public void onDestroy() {
		if(mAdapter!=null){
			// Stops the last played row before the adapter releases its data and is dropped.
			mAdapter.setPosStop(mPlayPos);
			mAdapter.releaseData();
			mAdapter = null;
		}
		super.onDestroy();
	}

	private void stopPos(int pos) {
		if(mAdapter!=null){
			mAdapter.setPosStop(pos);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		FSUMeng.getInstance()
		.onPageStart(TAG+CLASS_ACTION);
		// A player dialog still open when the fragment resumes is switched back to its small form.
		if(mDailogHolder!=null&&mPlayerDailog!=null&&mPlayerDailog.isShowing()){
			mPlayerDailog.back2Small();
		}
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (hasInited) {
			if(isVisibleToUser){
				// The list is rebuilt only when storage now holds more favorites. For example, 3
				// stored before and 5 now gives addedCount 2 and selects index 1. An equal or
				// smaller count keeps the current list.
				List<FSKKSubStanceEntity.KKVideo> tmpList = FSLocal.getInstance().getKKFavorites();
				int oldSize = videos == null ? 0 : videos.size();
				if(tmpList != null && tmpList.size()>oldSize){
					int addedCount = tmpList.size()-oldSize;
					videos = tmpList;
					setAdapter();
					mListView.setSelection(addedCount -1);
				}
			}
			else{
				// When the page is hidden, the last reported playing position is stopped.
				stopPos(mPlayPos);
			}
		}
		// The host is told which fragment is selected, and is cleared when this page is hidden.
		if (mMainActivity != null) {
			if (isVisibleToUser) {
				mMainActivity.setSelectedFragment(this);
			} else {
				mMainActivity.setSelectedFragment(null);
			}
		}
	}

	private FSKKSubStanceEntity.KKVideo currentVideo;
	private KKSubChannelAdapter.ViewHolder holder;
	@Override
	public void onClick(boolean isSlidePlay, KKSubChannelAdapter.ViewHolder holder, int pos,
			int id) {
		switch (id) {
			case R.id.substance_time:
				FSLogcat.d("zzx", "onClick==>"+pos);
				// The row holder is kept so that closing the dialog can return the player to this
				// row. The content view is blacked out while the dialog is up.
				mDailogHolder = holder;
				mPlayerDailog = new KKFullPlayerDailog(getActivity(), R.style.Dialog_Fullscreen, holder, this,videos.get(pos));
				mPlayerDailog.setOnDismissListener(new DialogInterface.OnDismissListener(){
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Dismissal always forces portrait. The black content view and the delayed
						// ONBACK (200 ms) happen only if onPause has not already taken the holder
						// back.
						getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						if(mDailogHolder!=null){
							mMainActivity.setContentViewBlack(false);
							mHandler.sendMessageDelayed(mHandler.obtainMessage(ONBACK), 200);
						}
					}
				});
				mPlayerDailog.show();
				mMainActivity.setContentViewBlack(true);
				break;
			case R.id.share:
				mSharePopuWindow = new SharePopuWindow(getActivity(), videos.get(pos),"subcollect","5");
				mSharePopuWindow.showAtLocation(mListView, Gravity.LEFT | Gravity.BOTTOM, 0, 0);
				break;
			case 100:
				// If the dialog is showing, it forces portrait through onBack and then dismisses
				// it, which runs the dismiss listener above.
				if(mPlayerDailog!=null&&mPlayerDailog.isShowing()){
					onBack();
					mPlayerDailog.dismiss();
				}
				break;
			case R.id.kandian:
				// The tag button toggles the tag panel for this row.
				fillTag(holder,pos,videos.get(pos));
				break;
		}
	}

	private void fillTag(KKSubChannelAdapter.ViewHolder holder1, int pos, FSKKSubStanceEntity.KKVideo kkVideo) {
		// The draft text is cleared only when a different video is chosen, so toggling the same
		// row keeps what was typed.
		if (kkVideo != currentVideo) {
			newTagContent.setText("");
		}
		currentVideo = kkVideo;
		holder = holder1;
		// A visible panel is closed, and the stored holder's icon and count color are reset.
		// Otherwise the new row is highlighted and the panel opens.
		if (popTagLayout.getVisibility() == View.VISIBLE) {
			popTagLayout.setVisibility(View.GONE);
			holder.kandian.setImageResource(R.drawable.kk_substance_kandian);
			holder.kandianNum.setTextColor(getActivity().getResources().getColor(R.color.personal_edit_text_color));
		} else {

			holder1.kandian.setImageResource(R.drawable.kk_substance_kandian_selected);
			holder1.kandianNum.setTextColor(getActivity().getResources().getColor(R.color.kk_download_red));
			popTagLayout.setVisibility(View.VISIBLE);
			// Panel height is the screen height minus 90dp, the status bar and one list item. For
			// example, 1920 − 270 (90dp at density 3) − 75 − 300 = 1275 px.
			popTagLayout.getLayoutParams().height = FSScreen.getScreenHeight(getActivity())
					- FSScreen.dip2px(getActivity(),90)
					- KKMainActivity.statusBarHeight - KKSubChannelAdapter.itemHeight;

			List<FSKKSubStanceEntity.Tag> tags = kkVideo.getTagList();
			// A video with no tags shows the empty-tag text instead of the tag list.
			if (tags == null || tags.size() == 0) {
				getView().findViewById(R.id.tv_no_tag).setVisibility(View.VISIBLE);
				tagListView.setVisibility(View.GONE);
			} else {
				getView().findViewById(R.id.tv_no_tag).setVisibility(View.GONE);
				tagListView.setVisibility(View.VISIBLE);
				tagListView.setAdapter(new TagItemAdapter(getActivity(), kkVideo, tags, "subcollect", "5"));
			}
			// Scrolls the list so the tapped row sits at the top above the panel.
			mListView.setSelection(pos);
		}

	}
	private void hidePopLayout() {
		if (popTagLayout != null && popTagLayout.getVisibility() == View.VISIBLE) {
			popTagLayout.setVisibility(View.GONE);
		}
		// The last row's icon is reset even when the panel was already hidden.
		if(holder!=null&&holder.kandian!=null&&holder.kandianNum!=null){
			holder.kandian.setImageResource(R.drawable.kk_substance_kandian);
			holder.kandianNum.setTextColor(getActivity().getResources().getColor(R.color.personal_edit_text_color));
		}

	}
	private void submitTag() {
		try {
			String tag = newTagContent.getText().toString().trim();
			// Input is trimmed, so whitespace-only text shows a toast and sends nothing.
			if (TextUtils.isEmpty(tag)) {
				Toast.makeText(getActivity(), R.string.input_no_content, Toast.LENGTH_SHORT).show();
			} else {
				FSKKUmengReporter.getInstance().addtagReport(getActivity(), "subcollect", "5");
				FSHttpParams fSHttpParams = FSHttpParams.newParams();
				// The request carries the video id, the user id and token from preferences, the
				// device id and the trimmed tag.
				fSHttpParams.put("vid", currentVideo.getId());
				fSHttpParams.put("uid", FSPreference.getInstance().getString(FSPreference.PrefID.PREF_USER_ID));
				fSHttpParams.put("token", FSPreference.getInstance().getString(FSPreference.PrefID.PREF_USER_TOKEN));
				fSHttpParams.put("fudid", FSUdid.getInstance().get());
				fSHttpParams.put("tag",newTagContent.getText().toString().trim());
				FSDas.getInstance().post(FSDasReq.KK_PI_USER_ADDTAG,fSHttpParams, new FSHandler() {
					@Override
					public void onSuccess(FSHandler.SResp sresp) {
						try {
							// On success the input is cleared, which also switches the send icon
							// back to normal through the text watcher.
							newTagContent.setText("");
							Toast.makeText(getActivity(), R.string.input_success, Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							FSLogcat.e("KKFavoriteFragment","onSuccess===>",e);
						}
					}

					@Override
					public void onFailed(FSHandler.EResp eresp) {
						// The failure toast is shown only while the fragment is still attached;
						// the error is logged either way.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), R.string.input_fialed, Toast.LENGTH_SHORT).show();
						}
						FSLogcat.e("KKFavoriteFragment", "onFailed====>" + eresp.getErrMsg());
					}

				});
			}
		} catch (FSDasException e) {
			FSLogcat.e(TAG,"submitTag====>",e);
		}
	}



	//== 弹框接口
	@Override
	public void onBack() {
		// Forces the host back to portrait when the dialog goes back.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onPlayClick(int pos) {
		// The recorded position is the one stopped on pause, on hide and on destroy.
		mPlayPos = pos;
	}
	@Override
	public boolean onBackPressed() {
		// While the tag panel is open, a back press only closes it and is consumed.
		if (popTagLayout != null && popTagLayout.getVisibility() == View.VISIBLE) {
			hidePopLayout();
			return true;
		} else {
			return super.onBackPressed();
		}
	}
}
