/*
 * Binds a list of short videos to rows that each hold a 16:9 inline player, a title, a duration
 * and size label, and buttons to collect, download, share and load tags. At most one row plays at
 * a time: mPlayPos holds the playing adapter position, or -1, and mViewHolder holds the row
 * playing it. A tap goes through OnBtnClickListener to onPlayStatus, which chooses between
 * stopView, playView and pause or resume. playView then calls playPos, whose player callbacks
 * finish or undo the change. Results that other screens must handle go to the OnPlayClickListener.
 */
package com.obrilor.kuaikan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.http.FSHttpParams;
import com.obrilor.kuaikan.download.DownloadManager;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.playbase.FSBasePlayVideoView;
import com.obrilor.kuaikan.playbase.FSBasePlayView;
import com.obrilor.kuaikan.playbase.FSScrollPlayerView;
import com.obrilor.kuaikan.utils.FSImageLoader;
import com.obrilor.kuaikan.utils.FSKKUmengReporter;
import com.obrilor.kuaikan.widget.DownloadDefinitionDialog;
import com.obrilor.kuaikan.widget.TagGroup;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSKKSubStanceEntity;
import com.obrilor.video.entity.FSKKSubStanceEntity.KKVideo;
import com.obrilor.video.entity.FSKKSubStanceEntity.PlayFile;
import com.obrilor.video.entity.FSKKTagsEntity;
import com.obrilor.video.entity.FSVideoPlayEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.logger.FSLogger.LT;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.FSScreen;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Suppresses the lint hint about the Integer-keyed HashMaps that this adapter uses to track rows.
 */
@SuppressLint("UseSparseArrays")
public class KKSubChannelAdapter extends KKSubChannelBaseAdapter<FSKKSubStanceEntity.KKVideo> {

	private static final String TAG = "KKSubChannelAdapter";
	/**
	 * Adapter position of the row that is playing, or -1 when no row plays; stopView and
	 * refreshStopStatus read the item here before they reset it.
	 */
	private int mPlayPos = -1;
	/**
	 * Shared by every instance: the height of one row in pixels, kept at 0 until a row has been
	 * laid out and measured.
	 */
	public  static int itemHeight=0;//item总体高度
	/**
	 * A single pause flag for the playing row, not for each row. It is reset to false when a new
	 * playback is prepared.
	 */
	private boolean mIsPause=false;
	private OnPlayClickListener mOnPlayClickListener;
	/**
	 * Size of the player area in pixels, set once in initSpace and applied to every row in
	 * getView.
	 */
	private float mPlayWidth = 0;
	private float mPlayHeight = 0;
	/**
	 * Holder of the row that started playing most recently, used by setPosStop and the pause or
	 * resume branch of onPlayStatus.
	 */
	private ViewHolder mViewHolder;
	/**
	 * Next id for a newly inflated row. Ids start at 1 and grow by one for each inflated view, so
	 * each id marks one physical view, not one list position.
	 */
	private int mViewHolderPos = 1;
	/**
	 * Maps a row id (ViewHolder.pos) to its holder, so releaseData can stop every player that was
	 * ever inflated.
	 */
	private HashMap<Integer, ViewHolder> viewHolders = new HashMap<Integer, ViewHolder>();
	/**
	 * Maps an adapter position to the id of the row last bound to it, which lets setPosPlay find a
	 * row from a position.
	 */
	private HashMap<Integer, Integer> posToHolder = new HashMap<Integer, Integer>();
	private String mPage,mPageid,mSubTitleName;
	
	private boolean mIsCloseFavorite = false;
	public KKSubChannelAdapter(String page,String pageid,Context context, List<FSKKSubStanceEntity.KKVideo> list,String mSubTitleName ,TagGroup.OnTagViewClick onTagViewClick,ViewPager pager, FSKKSubStanceEntity.Tag tag) {
		super(context, 1, list, null);
		this.mPage=page;
		this.mPageid=pageid;
		this.mSubTitleName=mSubTitleName;
		// Computes the player size once, from the screen width at construction time.
		initSpace(context);
	}

	private void initSpace(Context context) {
		try {
			// Worked example: a screen 1080 pixels wide gives a height of 1080 * 9 / 16 = 607.5,
			// which getView truncates to 607. If the screen query throws, both values stay 0.
			mPlayWidth = FSScreen.getScreenWidth(context);
			mPlayHeight = mPlayWidth * 9 / 16;
		} catch (Exception e) {}
	}
	
	@Override
	public int getCount() {
		// Treats a null list as empty, so the list shows no rows instead of failing.
		return getItems() == null ? 0 : getItems().size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;
			// A new view gets its own ViewHolder and id, and is stored in viewHolders. A recycled
			// view reuses the holder it already has through its tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.kk_adapter_substance_item, null);
				holder = new ViewHolder();
				holder.rootView = convertView;
				holder.titlelay = (RelativeLayout) convertView.findViewById(R.id.title_lay);
				// Post-increment, so the first row gets id 1 and mViewHolderPos moves on to 2.
				holder.pos = mViewHolderPos++;
				holder.videoTitle = (TextView) convertView.findViewById(R.id.title);
				holder.videoImage = (ImageView) convertView.findViewById(R.id.substance_iv);
				holder.playImage = (ImageView) convertView.findViewById(R.id.substance_play_iv);
				holder.player = (FSScrollPlayerView) convertView.findViewById(R.id.scroll_player);
				holder.playLay = (RelativeLayout) convertView.findViewById(R.id.play_lay);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
				holder.videoTimeSize = (TextView) convertView.findViewById(R.id.substance_time);
				holder.restart = (ImageView) convertView.findViewById(R.id.substance_restart);
				holder.floating = convertView.findViewById(R.id.substance_floating);
				holder.share = (ImageView) convertView.findViewById(R.id.share);
				holder.praiseLay = (LinearLayout) convertView.findViewById(R.id.praise_lay);
				holder.shareLay = (LinearLayout) convertView.findViewById(R.id.share_lay);
				holder.downloadLay = (LinearLayout) convertView.findViewById(R.id.download_lay);
				holder.praise = (ImageView) convertView.findViewById(R.id.praise);
				holder.share = (ImageView) convertView.findViewById(R.id.share);
				holder.download = (ImageView) convertView.findViewById(R.id.download);
				holder.praiseNum = (TextView) convertView.findViewById(R.id.praise_num);
				holder.shareNum = (TextView) convertView.findViewById(R.id.share_num);
				holder.downloadNum = (TextView) convertView.findViewById(R.id.download_num);
				holder.kandianLay = (LinearLayout) convertView.findViewById(R.id.kandian_lay);
				holder.kandian=(ImageView) convertView.findViewById(R.id.kandian);
				holder.kandianNum=(TextView) convertView.findViewById(R.id.kandian_num);
				holder.smallToFull = (LinearLayout) convertView.findViewById(R.id.substance_small_to_full_lay);
				viewHolders.put(holder.pos, holder);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled holder now shows a different position, so curPos and the position map are
			// updated on every bind. Async callbacks compare curPos to see whether their row is
			// still the same.
			posToHolder.put(position, holder.pos);
			holder.curPos = position;
			//布局适配
			holder.playLay.getLayoutParams().height = (int) mPlayHeight;
			holder.playLay.getLayoutParams().width = (int) mPlayWidth;
			holder.videoTimeSize.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);
			holder.restart.setVisibility(View.GONE);
			// 取消屏幕覆盖
			holder.floating.setVisibility(View.GONE);
			holder.share.setVisibility(View.GONE);
			// 如果不是播放状态则显示图片
			holder.videoImage.setVisibility(holder.isPlaying ? View.GONE : View.VISIBLE);
			// The listeners are made again on every bind, so each one holds the position this view
			// shows now and not the position from its last use.
			holder.share.setOnClickListener(new OnBtnClickListener(position, holder));
			holder.playImage.setOnClickListener(new OnBtnClickListener(position, holder));
			holder.videoImage.setOnClickListener(new OnBtnClickListener(position, holder));
			holder.player.setOnClickListener(new OnBtnClickListener(position, holder));
			holder.restart.setOnClickListener(new OnBtnClickListener(position, holder));//重新开始
			holder.praiseLay.setOnClickListener(new OnBtnClickListener(position, holder));//收藏
			holder.shareLay.setOnClickListener(new OnBtnClickListener(position, holder));//分享
			holder.downloadLay.setOnClickListener(new OnBtnClickListener(position, holder));//缓存
			holder.kandianLay.setOnClickListener(new OnBtnClickListener(position, holder));//看点
			holder.restart.setClickable(true);
			holder.smallToFull.setOnTouchListener(new FSOnTouchListener(position, holder));
			holder.floating.setClickable(false);
			holder.videoImage.setClickable(true);
			// 刷新显示
			if (holder.isPlaying && mPlayPos != position) {
				// The view was recycled while its player was still running for another row, so
				// that playback is stopped here. This also clears mPlayPos, so no row is left
				// marked as playing.
				refreshStopStatus(position, holder);
			}
			//获取item的高度
			if(itemHeight==0){
				((LinearLayout) holder.rootView).getViewTreeObserver().addOnGlobalLayoutListener(new ItemOnLayoutListener(holder));
			}
			// While itemHeight is 0, each bind adds a global-layout listener that records the row
			// height. setChildView is an empty hook that subclasses can override, and setViewData
			// then fills in the content.
			setChildView(holder,position, getItems().get(position));
			setViewData(holder, position);
		} catch (Exception e) {
			// Any error during binding is logged, and the view is still returned as it is, so the
			// list does not crash.
			FSLogcat.e(TAG, "getView:erro==>",e);
		}
		return convertView;
	}

	/**
	 * Called for every bind, before setViewData; it does nothing here.
	 */
	protected void setChildView(ViewHolder contentView,int position, KKVideo video) { }

	public int getPlayPos() {
		return mPlayPos;
	}

	public void setPlayPos(int playPos) {
		mPlayPos = playPos;
	}

	/**
	 * Shifts the playing position by size and leaves -1 as it is. Example: when the row at 3 is
	 * playing, refreshPlayPos(10) makes it 13.
	 */
	public void refreshPlayPos(int size) {
		if (mPlayPos != -1) {
			mPlayPos = mPlayPos + size;
		}
	}
	
	private void setViewData(ViewHolder holder, int position) throws Exception {
		if (getItems() != null) {
			FSKKSubStanceEntity.KKVideo entity=getItems().get(position);
			if (entity != null) {
				// The collected and downloaded flags are read again from local storage on every
				// bind, so the icons follow changes made on other screens.
				entity.setCollected(FSLocal.getInstance().existKKFavorite(entity.getId()));
				entity.setDownloaded(DownloadManager.getInstance().existDownload(entity));
				holder.videoTitle.setText(entity.getName());
				setFileDurationSize(holder, entity);
				//收藏
				holder.praise.setBackgroundResource( entity.isCollected()?R.drawable.kk_substance_collected1 :R.drawable.kk_substance_collect1);
				holder.praiseNum.setText(entity.isCollected()?mContext.getResources().getString(R.string.kk_my_favor_collected):mContext.getResources().getString(R.string.kk_my_favor));
				//缓存
				holder.download.setBackgroundResource(entity.isDownloaded()?R.drawable.kk_substance_downloaded1:R.drawable.kk_substance_download1);
				holder.downloadNum.setText(entity.isDownloaded()?mContext.getResources().getString(R.string.downloaded):mContext.getResources().getString(R.string.download));
				//展示封面
				displayImage(entity.getStill(), holder.videoImage);
				// A nonzero status is set by stopView and refreshStopStatus once a row has played.
				// Such a row, when idle, shows the restart overlay and its cover stops taking
				// taps. A row with status 0 shows the play icon instead.
				if (entity.getStatus() != 0) {
					if (!holder.isPlaying) {
						holder.playImage.setVisibility(View.GONE);
						holder.floating.setVisibility(View.VISIBLE);
						holder.restart.setVisibility(View.VISIBLE);
						holder.videoImage.setClickable(false);
					}
				} else {
					if (!holder.isPlaying) {
						holder.playImage.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Shows "duration | size" for the play file whose code equals the saved definition preference.
	 * Without files it shows only the duration. If no code matches, it uses the first file.
	 * Example: with files A and B and the preference equal to B's code, the label shows B's size.
	 * The loop does not break, so the last match wins. It always returns null.
	 */
	private String setFileDurationSize(ViewHolder holder, KKVideo entity) {
		String code = FSPreference.getInstance().getString(FSPreference.PrefID.KK_PREF_DEFINITION);
		String duration = entity.getDuration();
		List<PlayFile> plays = entity.getPlays();
		if (plays == null || plays.size() == 0) {
			holder.videoTimeSize.setText(duration);
			return null;
		}
		boolean flag = false;
		for (PlayFile play : plays) {
			if (play.getCode().equals(code)) {
				holder.videoTimeSize.setText(duration + " | " + play.getSize());
				flag = true;
			}
		}
		if (!flag) {// 默认定义
			holder.videoTimeSize.setText(duration + " | " + plays.get(0).getSize());
		}
		return null;
	}

	public boolean isCloseFavorite() {
		return mIsCloseFavorite;
	}

	public void setCloseFavorite(boolean isCloseFavorite) {
		mIsCloseFavorite = isCloseFavorite;
	}

	/**
     * 获取视频关联标签
     * @param holder
     * @param position
     */
	public void getTags(ViewHolder holder, int position) {
		// Loads the tag list for this video. FSHandleTag stores the result and passes it to the
		// listener.
		FSKKSubStanceEntity.KKVideo entity=getItems().get(position);
		try {
			// A request that cannot be sent is only logged, so the user sees no response to the
			// tap.
			FSDas.getInstance().get(
			        FSDasReq.KK_PI_VIDEO_TAGS, 
			        FSHttpParams.newParams()
			        .put("fudid", FSUdid.getInstance().get())
			        .put("id", entity.getId()), 
			        new FSHandleTag(holder, position));
		} catch (FSDasException e) {
			FSLogcat.e(TAG, "getTags", e);
		}
	}
	/**
	 * 获取播放地址
	 * @param kkVideo
	 * @param holder
	 */
	private void getPlayUrl(final FSKKSubStanceEntity.KKVideo kkVideo,final ViewHolder holder) {
		try {
			// Requests the playable files for the video. An empty list, a failed request or a send
			// error all show the same "no download address" toast.
			FSDas.getInstance().get(FSDasReq.KK_PI_VIDEO_PLAY, FSHttpParams.newParams().put("id", kkVideo.getId()),new FSHandler() {
						@Override
						public void onSuccess(SResp response) {
								FSVideoPlayEntity playEntity = (FSVideoPlayEntity) response.getEntity();
								List<FSBaseEntity.Play> playList = playEntity.getMp4();
								// Only the mp4 list counts as download sources; a non-empty list
								// opens the dialog for choosing a definition.
								if (playList != null && playList.size() > 0) {
									showDownloadDialog(playList, kkVideo, holder);
								}else{
									KKSubChannelAdapter.this.makeToast(R.string.null_download_address);
								}
						}
						@Override
						public void onFailed(EResp response) {
							KKSubChannelAdapter.this.makeToast(R.string.null_download_address);
						}
					});
		} catch (FSDasException e) {
			e.printStackTrace();
			KKSubChannelAdapter.this.makeToast(R.string.null_download_address);
		}
	}
    /**
     * 定义对话框
     * 
     * @param list
     * @param video
     * @param holder
     */
	private void showDownloadDialog(List<FSBaseEntity.Play> list, final KKVideo video,final ViewHolder holder) {
		// The dialog reports the result back through the callback, which updates the entity and
		// the row that started the download.
		DownloadDefinitionDialog dialog = new DownloadDefinitionDialog(mContext, list, video);
    	dialog.setCallBack(new DownloadDefinitionDialog.DownloadDefinitionCallBack() {
			@Override
			public void success() {
				// A success turns the row's icon and label to the downloaded state at once,
				// without waiting for the next bind.
				video.setDownloaded(true);
				holder.download.setBackgroundResource(R.drawable.kk_substance_downloaded1);
				holder.downloadNum.setText(R.string.downloaded);
			}
			@Override
			public void fail() {
				video.setDownloaded(false);
			}
    		
    	});
		dialog.show();
	}

	public void setOnPlayClickListener(OnPlayClickListener onPlayClickListener) {
		mOnPlayClickListener = onPlayClickListener;
	}

	@Override
	public void displayImage(String url,ImageView imageView){
		FSImageLoader.displayStill(url,imageView);
	}

	@Override
	public int getImageWidthRatio() {
		return 16;
	}

	@Override
	public int getImageHeightRatio() {
		return 9;
	}

	/**
	 * The views of one row and its playback state. pos is the fixed id of the row, and curPos is
	 * the adapter position it shows now.
	 */
	public static class ViewHolder {
		/**
		 * True from playView until the playback is stopped; the row may still be buffering during
		 * this time.
		 */
		public boolean isPlaying;// 是否播放
		public TextView videoTitle, videoTimeSize, praiseNum, shareNum, downloadNum,kandianNum;
		public ImageView videoImage, playImage, restart, share, praise, download,kandian;
		public FSScrollPlayerView player;
		public ProgressBar progressBar;
		public RelativeLayout playLay, titlelay;
		public View floating;
		public LinearLayout kandianLay,praiseLay, shareLay, downloadLay, smallToFull;
		public int curPos, pos;// 当前位置信息

		public TextView inputTag;
		public EditText input;
		public LinearLayout inputLay;
		public View rootView;
		/**
		 * Becomes true after the player reports its first onPrepared. Pausing, resuming and the
		 * full-screen touch only work once this is true.
		 */
		public boolean isprepared;
	}

	public ViewHolder getViewHolder() {
		return mViewHolder;
	}

	/**
	 * Plays a position without a tap and reports the start as "automatic". If the position was
	 * never bound, the holder lookup gives null and onPlayStatus returns at once.
	 */
	public void setPosPlay(int pos) {
		onPlayStatus(pos, viewHolders.get(posToHolder.get(pos)),"automatic");
	}

	/**
	 * Stops the row that is playing now. pos is only used by stopView to decide whether that row
	 * shows the restart overlay.
	 */
	public void setPosStop(int pos) {
		if (mViewHolder != null && mViewHolder.isPlaying) {
			stopView(pos, mViewHolder);
		}
	}

	/**
	 * Has the same effect as the first part of stopView, but leaves out the restart overlay,
	 * because the holder is about to be bound to another row.
	 */
	private void refreshStopStatus(int pos, ViewHolder holder) {
		KKVideo entity=(KKVideo) getItem(mPlayPos);
		entity.setStatus(1);
		if (entity!=null) {
			FSLogger.getInstance().logi(LT.ACTION, mSubTitleName+"->结束播放->"+entity.getName()+"|"+entity.getId());
		}
		holder.player.stop();
		holder.isprepared = false;
		holder.isPlaying = false;
		holder.player.setVisibility(View.GONE);
		holder.progressBar.setVisibility(View.GONE);
		holder.videoImage.setVisibility(View.VISIBLE);
		mPlayPos = -1;
	}

	/**
	 * Stops the playback at mPlayPos and marks that item with status 1, which later binds use to
	 * show the restart overlay. mPlayPos must still be set when this runs, so callers stop the old
	 * row before they set a new one.
	 */
	private void stopView(int pos, ViewHolder holder) {
		KKVideo entity=(KKVideo) getItem(mPlayPos);
		entity.setStatus(1);
		if (entity!=null) {
			FSLogger.getInstance().logi(LT.ACTION, mSubTitleName+"->结束播放->"+entity.getName()+"|"+entity.getId());
		}
		holder.player.stop();
		holder.isprepared = false;
		holder.isPlaying = false;
		holder.player.setVisibility(View.GONE);
		holder.progressBar.setVisibility(View.GONE);
		holder.videoImage.setVisibility(View.VISIBLE);
		KKVideo item=(KKVideo) getItem(pos);
		// The overlay is shown only if the holder still shows the playing position; a holder that
		// was recycled in the meantime keeps its own state.
		if (item.getStatus() != 0&&holder.curPos == mPlayPos) {
			holder.playImage.setVisibility(View.GONE);
			holder.restart.setVisibility(View.VISIBLE);
			holder.floating.setVisibility(View.VISIBLE);
			holder.restart.setVisibility(View.VISIBLE);
			holder.videoImage.setClickable(false);
		}
		// Resetting here is what lets the next tap on any row start playback again through the
		// mPlayPos == -1 branch.
		mPlayPos = -1;
	}

	/**
	 * Puts the row into its loading state and makes it the one playing row. It reports the start
	 * through the logger and the listener before playPos asks the player to start.
	 */
	private void playView(int pos, ViewHolder holder,String type) {
		KKVideo entity=(KKVideo) getItem(pos);
		if (entity!=null) {
			FSLogger.getInstance().logi(LT.ACTION, mSubTitleName+"->播放->"+entity.getName()+"|"+entity.getId());
			FSKKUmengReporter.getInstance().playReport(mContext,type,mPage,mPageid);
		}
		holder.progressBar.setVisibility(View.VISIBLE);
		holder.playImage.setVisibility(View.GONE);
		holder.player.setVisibility(View.VISIBLE);
		holder.restart.setVisibility(View.GONE);
		holder.floating.setVisibility(View.GONE);
		mViewHolder = holder;
		holder.isPlaying = true;
		// mPlayPos has to be set before playPos runs, because playPos only starts the player when
		// the two match.
		mPlayPos = pos;
		if (mOnPlayClickListener != null) {
			mOnPlayClickListener.onPlayClick(pos);
		}
		playPos(pos, holder);
	}

	/**
	 * Picks what a tap does. A tap on another row stops the one playing, if any, and plays the new
	 * one. A tap on the playing row before it is prepared cancels it. Once prepared, a tap
	 * switches between pause and resume by way of mIsPause.
	 */
	private void onPlayStatus(final int pos, final ViewHolder holder,String type) {
		if(holder ==null){return;}
		if (mPlayPos != pos) {// 不同的条目，新开始
			if (mPlayPos == -1) {// 开始
				// When no row is playing but this holder still reports playing, the tap does
				// nothing.
				if (holder.isPlaying) { // 播放状态
				} else { // 停止状态
					playView(pos, holder,type);
				}
			} else {
				//先停止前一个再开启下一个
				if (mViewHolder != null && mViewHolder.isPlaying) {
					stopView(mPlayPos, mViewHolder);
				}
				playView(pos, holder,type);
			}
		} else {
			// If the player never finished preparing, a second tap stops it instead of trying to
			// pause.
			if (mViewHolder!=null&&!mViewHolder.isprepared) {
				stopView(pos, mViewHolder);
				return;
			}
			KKVideo entity=(KKVideo) getItem(pos);
			// The play icon over the video shows while it is paused and is hidden again on resume.
			if (!mIsPause) {//暂停
				if (entity!=null) {
					FSLogger.getInstance().logi(LT.ACTION, mSubTitleName+"->暂停播放->"+entity.getName()+"|"+entity.getId());
				}
				mViewHolder.playImage.setVisibility(View.VISIBLE);
				mViewHolder.player.pause();
				mIsPause=true;
			} else {
				if (entity!=null) {
					FSLogger.getInstance().logi(LT.ACTION, mSubTitleName+"->继续播放->"+entity.getName()+"|"+entity.getId());
				}
				mViewHolder.playImage.setVisibility(View.GONE);
				mViewHolder.player.resume();
				mIsPause=false;
			}
		}
	}

	/**
	 * Starts the player only when pos is still the playing position, in case another row took over
	 * between the tap and this call. Any exception is logged at debug level only.
	 */
	private void playPos(final int pos, final ViewHolder holder) {
		try {
			final KKVideo videoObj = (KKVideo) getItem(pos);
			if (mPlayPos == pos) {
				FSBasePlayView.FSBasePlayParam playParam = new FSBasePlayView.FSBasePlayParam();
				playParam.channelCode = null;
				playParam.episodeID = videoObj.getId();
				playParam.isMedia = false;
				playParam.mediaName = videoObj.getName();
				playParam.mediaID = videoObj.getId();
				holder.isPlaying = true;
				holder.player.start(playParam);
				holder.player.setOnFSBasePlayViewCallback(new FSBasePlayView.OnFSBasePlayViewCallback() {
					@Override
					public void onUpdateCurrentPosition(int currentPosition) { }
					@Override
					public void onUnlockToLocked() { }
					@Override
					public void onSmallToFullScreen() { }
					@Override
					public void onPrepared() {
						// The guard ignores late callbacks from a player whose row has stopped or
						// has been replaced by another position.
						if (!holder.isPlaying || mPlayPos != pos) { // 停止状态
							return;
						}
						// History is saved, and the cover hidden, only on the first prepare of a
						// playback. Later onPrepared calls, such as after buffering, only hide the
						// progress bar.
						if(!holder.isprepared){
							KKVideo entity=(KKVideo) getItem(pos);
							if (entity!=null) {
								FSLogger.getInstance().logi(LT.ACTION, mSubTitleName+"->开始播放->"+entity.getName()+"|"+entity.getId());
								//保存播放记录
								FSLocal.getInstance().saveKKHistory(entity);
							}
							holder.isprepared = true;
							holder.videoImage.setVisibility(View.GONE);
							mIsPause=false;
						}
						holder.progressBar.setVisibility(View.GONE);
					}
					@Override
					public void onLockedToUnlock() { }
					@Override
					public void onFullToSmallScreen() { }
					@Override
					public void onBack() { }
					@Override
					public void onADClick(FSAdEntity.AD ad) { }
					@Override
					public void onError(FSBasePlayVideoView.VideoViewError err) {
						// When a play error arrives for the row that is playing, the row goes back
						// to idle, the item is marked played, and a failure toast is shown.
						if (!holder.isPlaying || mPlayPos != pos) {
							return;
						}
						stopView(pos, holder);
						makeToast(R.string.kk_play_failed_hint);
					}
					@Override
					public void onComplete() {
						// 刷新进度条及播放闭合
						if (mOnPlayClickListener != null) {
							// The listener is told about the completion with 100 as num, before
							// the row is stopped and shows its restart overlay.
							mOnPlayClickListener.onClick(true, holder, pos, 100);
						}
						if (holder.isPlaying && mPlayPos == pos) {
							stopView(pos, mViewHolder);
						}
					}
				});
			}
		} catch (Exception e) {
			FSLogcat.d(TAG, "playPos",e);
		}
	}
	
	/**
	 * Does nothing once the adapter has no context, so late async callbacks cannot show a toast.
	 */
	private void makeToast(int content) {
		if(mContext!=null){
			Toast.makeText(mContext,mContext.getResources().getString(content),Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * num carries a view id (share, tags, full screen) or 100 when playback completes. onPlayClick
	 * is called every time a row starts playing.
	 */
	public interface OnPlayClickListener {
		public void onClick(boolean isPlaying, ViewHolder holder, int pos, int num);
		public void onPlayClick(int pos);
	}
	
	/**
	 * One class handles the clicks of all row views. It tells the clicked view by its id and keeps
	 * the position and holder that were bound when it was made.
	 */
	private class OnBtnClickListener implements View.OnClickListener {
		private int pos;
		private ViewHolder holder;

		public OnBtnClickListener(int pos, ViewHolder holder) {
			this.pos = pos;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			FSKKSubStanceEntity.KKVideo entity=(KKVideo) getItem(pos);
			String actionName="";
			// The player, the cover, the restart button and the play icon all lead to the same
			// play, pause or restart logic.
			switch (v.getId()) {
			case R.id.scroll_player:
			case R.id.substance_iv:
			case R.id.substance_restart:
			case R.id.substance_play_iv:
					onPlayStatus(pos, holder,"manual");
				break;
			// The download report is sent on every tap, but a URL is fetched only when the item is
			// not downloaded yet and the network is up.
			case R.id.download_lay://下载
					actionName="下载";
					FSKKUmengReporter.getInstance().downloadReport(mContext,entity.getId(),mPage,mPageid);
					if(entity!=null&&!entity.isDownloaded()){
						FSLogger.getInstance().logi(LT.ACTION, mSubTitleName+"->点击下载->"+actionName+"->"+entity.getId());
						if(!FSDevice.Network.isAvailable(mContext)){
							KKSubChannelAdapter.this.makeToast(R.string.msg_scanning_netdown);
							return;
						}
						getPlayUrl(entity,holder);
					}
					break;
			case R.id.praise_lay://收藏
					actionName="收藏";
					// Collecting only adds a favourite; a tap on a row that is already collected
					// does nothing.
					if(entity!=null&&!entity.isCollected()){
						FSKKUmengReporter.getInstance().collectReport(mContext,entity.getId(),mPage,mPageid);
						FSLogger.getInstance().logi(LT.ACTION, mSubTitleName+"->点击收藏->"+actionName+"->"+entity.getId());
						FSLocal.getInstance().saveKKFavorite(entity);
						entity.setCollected(true);
						holder.praise.setBackgroundResource(entity.isCollected()?R.drawable.kk_substance_collected1 :R.drawable.kk_substance_collect1);
						holder.praiseNum.setText(entity.isCollected()?mContext.getResources().getString(R.string.kk_my_favor_collected):mContext.getResources().getString(R.string.kk_my_favor));
						KKSubChannelAdapter.this.makeToast(R.string.text_collect_hint);
					}
					break;
			case R.id.share_lay://分享
					actionName="分享";
					if(entity!=null){
						FSLogger.getInstance().logi(LT.ACTION, mSubTitleName+"->点击分享->"+actionName+"->"+entity.getId());
					}
					// The app handles sharing itself through the listener, which gets R.id.share
					// as num.
					if (mOnPlayClickListener != null) {
						mOnPlayClickListener.onClick(true, holder, pos, R.id.share);
					}
					break;
			case R.id.kandian_lay://看点
					if(entity!=null){
						FSLogger.getInstance().logi(LT.ACTION, mSubTitleName+"->点击看点->"+actionName+"->"+entity.getId());
					}
					getTags(holder,pos);
					break;
			default:
					break;
			}
		}
	}

	/**
	 * Sends a touch-up on the full-screen control of a prepared row to the listener, and pauses
	 * the inline player first.
	 */
	public class FSOnTouchListener implements android.view.View.OnTouchListener {
		private int pos;
		private ViewHolder holder;
		public FSOnTouchListener(int pos, ViewHolder holder) {
			this.pos = pos;
			this.holder = holder;
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (mOnPlayClickListener != null && holder.isprepared) {
					holder.player.pause();
					mOnPlayClickListener.onClick(true, holder, pos,R.id.substance_time);
				}
			}
			// Returns true for every event, so this control consumes all its touches even when it
			// does nothing.
			return true;
		}
	}
	/**
	 * Stops the player of every inflated row and then drops both maps. It must be the last call on
	 * the adapter, because later binds or setPosPlay would use the null maps.
	 */
	@Override
	public void releaseData() {
		if (viewHolders != null) {
			Iterator<Integer> it = viewHolders.keySet().iterator();
			while (it.hasNext()) {
				ViewHolder val = viewHolders.get(it.next());
				val.player.stop();
			}
			viewHolders.clear();
			viewHolders = null;
		}
		if (posToHolder != null) {
			posToHolder.clear();
			posToHolder = null;
		}
		super.releaseData();
	}
	
	/**
	 * Copies the measured row height into the shared itemHeight. It is not removed after the first
	 * call, so it keeps updating the value on every later layout pass.
	 */
	private class ItemOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
		private ViewHolder holder;
		ItemOnLayoutListener(ViewHolder holder){
			this.holder=holder;
		}
		@Override
		public void onGlobalLayout() {
			itemHeight=holder.rootView.getHeight();
		}
	}
	
	// 视频看点标签请求回调
	@SuppressWarnings("rawtypes")
	private class FSHandleTag extends FSHandler {
		private ViewHolder holder;
		private int position;

		public FSHandleTag(ViewHolder holder,int position) {
			this.holder=holder;
			this.position=position;
		}

		/**
		 * Drops the result when the holder now shows another position. Otherwise it stores the
		 * tags on the item and tells the listener with R.id.kandian as num, even when the tag list
		 * is null.
		 */
		@Override
		public void onSuccess(SResp response) {
			FSKKTagsEntity entity = (FSKKTagsEntity) response.getEntity();
			if(entity==null||holder.curPos != position){ return; } 
			if(entity.getTags()!=null){
				getItems().get(position).setTagList(entity.getTags());
			}
			if (mOnPlayClickListener != null) {
				mOnPlayClickListener.onClick(true, holder, position, R.id.kandian);
			}
		}
		@Override
		public void onFailed(EResp response) {
		}
	}
}
