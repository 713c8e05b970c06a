package com.obrilor.kuaikan.dld;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obrilor.http.FSHttpParams;
import com.obrilor.kuaikan.mobile.FSKuaikanApp;
import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.local.FSLocalCallback;
import com.obrilor.video.local.FSLocalType;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.manage.Task;
import com.obrilor.video.mobile.manage.Transfer;
import com.obrilor.video.mobile.manage.TransferConstants;
import com.obrilor.video.mobile.manage.TransferConstants.TaskState;
import com.obrilor.video.report.FSReporter;
import com.obrilor.video.util.FSDevice;

import java.util.List;

/**
 * Tracks one episode download. Without an infohash, startDownload asks FSLocal to add the task,
 * and CallBack stores the returned infohash before calling download(). download() registers the
 * task with Transfer and then starts it, pauses it or marks it complete. While it runs, mHandler
 * calls setProgress every INTERNAL ms: setProgress copies the Transfer task's state, checks
 * storage and network, notifies FSDld observers and reschedules until progress reaches 100. stop,
 * cancel and the pause methods remove the pending refresh so polling ends.
 */
public class DownloadJob implements Comparable<DownloadJob> {

	private static final String TAG = "DownloadJob";

	/**
	 * The state and error constant groups share values (START and UNKNOWN are both 0). This class
	 * stores only the error codes, in mExceptionType.
	 */
	public static final int BAD = -1;
	public static final int UNKNOWN = 0;
	public static final int START = 0;
	public static final int STOP = 1;
	public static final int COMPLETE = 2;
	public static final int NET_TIMEOUT = 1;
	public static final int FILE_NOT_FOUND = 2;
	public static final int SD_SPACE_FULL = 3;
	public static final int NO_SD = 4;
	public static final int NET_SHUT_DOWN = 5;
	public static final int ADD_ERROR = 6;
	public static final int OTHER_EXCEP = 9;


	private static final int REFRESH = 0x1;
	private static final int INTERNAL = 1500;
	private int mId;

	private long mTotalSize;

	private long mDownloadedSize;

	private FSDbDownloadEntity mEntity;

	private String mDisPalyName;

	private int mProgress;

	private TransferConstants.TaskState mStatus = TransferConstants.TaskState.INIT;

	private int mRate;

	private int mExceptionType = UNKNOWN;

	private boolean isFromAdd;
	private FSLocalCallback.AddDTaskCallBack mCallBack;

	public DownloadJob(FSDbDownloadEntity entity) {
		mEntity = entity;
		mDisPalyName = DownloadHelper.constructName(entity);
		mId = entity.getRecordID();
		mTotalSize = entity.getFileSize();

	}

	public void startDownload() {
		if (TextUtils.isEmpty(mEntity.getInfohash())) {
			request();
			// Set so the download() run that comes after a successful add skips the non-WiFi
			// auto-pause.
			isFromAdd = true;
		} else {
			download();
			// An infohash is already known, so the add step is skipped.
			FSDld.getInstance().firstAddCompleted();
			isFromAdd= false;
		}

	}

	private void request() {
		FSLocalType.DTask task = new FSLocalType.DTask();
		mCallBack = new CallBack();
		task.setMediaID(mEntity.getMediaID());
		task.setEpisodeID(mEntity.getEpisodeID());
		task.setMediaName(mEntity.getMediaName());
		task.setEpisodeName(mEntity.getEpisodeName());
		task.setEpisodeNum(mEntity.getEpisodeNum());
		task.setDefinitionCode(mEntity.getDefinitionCode());
		task.setDefinitionName(mEntity.getDefinitionName());
		FSLocal.getInstance().addMediaDownload(task, mCallBack);
	}

	public void download() {

		Transfer.getInstance().download(mEntity.getInfohash(),
				mEntity.getMediaID(), mEntity.getMediaName(),
				mEntity.getFileSize(), mEntity.getDefinitionName(),
				mEntity.getEpisodeName());
		FSLogcat.d(TAG, "add:" + mEntity.getInfohash() + ":" + mDisPalyName);
		// download state 2: completed, 1: paused
		if (mEntity.getDownloadState() != 2) {
			if (FSDevice.Network.getType(FSKuaikanApp.mFSAphoneApp) != FSDevice.Network.Type.WIFI
					&& !isFromAdd) {
				pauseByOther(TaskState.NO_USER_PAUSE);
				FSDld.getInstance().notifyObservers();
			} else  {
				if(mEntity.getDownloadState() == 1){
					pauseByOther(TaskState.PAUSE);
					FSDld.getInstance().notifyObservers();
				}else{
					Transfer.getInstance().start(mEntity.getInfohash(), false,
							true);
					mExceptionType = UNKNOWN;
					// Removing first keeps a single refresh chain, so repeated starts don't speed
					// up polling.
					mHandler.removeMessages(REFRESH);
					mHandler.sendEmptyMessageDelayed(REFRESH, INTERNAL);
					
				}
				
			}

		}else{
			FSLogcat.d(TAG, "COMPLETE:" + mDisPalyName+":mTotalSize:"+mTotalSize);
			mStatus = TaskState.COMPLETE;
			mProgress = 100;
			FSDld.getInstance().notifyObservers();
			int i = FSDld.getInstance().getUnCompletedCount();
			// When no unfinished job is left, FSDld's service is stopped.
			if(i == 0){
				FSDld.getInstance().stopService();
			}
			
		}
		
	}

	public void stop() {

		mHandler.removeMessages(REFRESH);
		Transfer.getInstance().stop(mEntity.getInfohash(), false,
				TaskState.PAUSE);
	}

	public int getId() {
		return mId;
	}

	public long getTotalSize() {

		return mTotalSize;
	}
	public void setTotalSize(long totalSize) {
		this.mTotalSize  =totalSize;
	}

	public long getDownloadedSize() {
		return mDownloadedSize;
	}

	public void setDownloadedSize(long downloadedSize) {
		mDownloadedSize = downloadedSize;
	}

	public FSDbDownloadEntity getEntity() {
		return mEntity;
	}

	public void setEntity(FSDbDownloadEntity entity) {
		mEntity = entity;
	}

	public String getDisPalyName() {
		return mDisPalyName;
	}

	public void setDisPalyName(String disPalyName) {
		mDisPalyName = disPalyName;
	}

	public int getProgress() {

		return mProgress;
	}

	/**
	 * Refreshes the state from the transfer task and schedules the next refresh.
	 */
	public void setProgress() {

		Task task = Transfer.getInstance().get(mEntity.getInfohash());
		if (task == null) {
			// Returns without rescheduling, so polling ends once Transfer no longer knows the
			// infohash.
			return;
		}
		mProgress = task.getProgress();
		mDownloadedSize = task.getDownloadedSize();
		mTotalSize = task.getFileSize();
		mStatus = task.getStatus();
		mRate = task.getRate();

		if (TextUtils.isEmpty(mEntity.getPath())) {
			FSLocal.getInstance()
					.updateMediaDownload(mId, mEntity.getPath());
		}

		mEntity.setPath(task.getFilePath());

	
		// Storage and network are checked only while downloading. The job is then shown as
		// NO_USER_PAUSE, but only SD_SPACE_FULL actually stops the transfer. For no card or no
		// network, polling continues and the status is overwritten from the task on the next
		// refresh.
		if (TaskState.DOWNLOADING == mStatus) {
			if (isExcetpion()) {
				mStatus = TaskState.NO_USER_PAUSE;
				if (mExceptionType == SD_SPACE_FULL) {
					pauseByOther(mStatus);
				}
			} else {
				mExceptionType = UNKNOWN;
			}
		}
		FSDld.getInstance().notifyObservers();
		// notifyDownloadEnded removes pending refreshes, so polling stops at 100.
		if (mProgress == 100) {
			notifyDownloadEnded();
		} else {
			mHandler.sendEmptyMessageDelayed(REFRESH, INTERNAL);
		}

	}

	public String getRate() {

		// Rates from 1 to 999 are shown in bytes. All other rates are integer-divided by 1000, so
		// 2500 gives "2KB/s" and 0 gives "0KB/s".
		if (mRate > 0 && mRate < 1000) {
			return mRate + "B/s";

		} else {
			return mRate / 1000 + "KB/s";
		}
	}

	public void notifyDownloadStarted() {
		if (mListener != null) {
			mListener.downloadStarted(this);
		}
	}

	public void notifyDownloadEnded() {
		if (mListener != null) {
			mListener.downloadEnded(this);
		}
		mHandler.removeMessages(REFRESH);
		mProgress = 100;
		FSLocal.getInstance()
		.updateMediaDownload(mId, mEntity.getPath());
	}

	public void notifyDownloadOnPause() {
		if (mListener != null) {
			mListener.downloadPaused(this);
		}
	}

	public void start() {
		// add state 0: the task has not been added yet
		if (mEntity.getAddState() == 0) {
			request();
		} else {
			Transfer.getInstance().start(mEntity.getInfohash(), false, true);
			// Clearing a full-storage error also resets the errors of all jobs through FSDld,
			// since they share the same storage.
			if(mExceptionType == SD_SPACE_FULL){
				FSDld.getInstance().reSetAllJobsException();
			}
			mExceptionType = UNKNOWN;
			mHandler.removeMessages(REFRESH);
			// Refreshes at once instead of waiting INTERNAL ms.
			mHandler.sendEmptyMessage(REFRESH);
		}

	}

	public void cancel() {
		mStatus = TaskState.PAUSE;
		Transfer.getInstance().stop(mEntity.getInfohash(), false,
				TaskState.PAUSE);
		// Writes 1 to this job's record through FSLocal. pauseByUser does the same.
		FSLocal.getInstance()
		.updateMediaDownload(mId, 1);
		mHandler.removeMessages(REFRESH);
	}

	public void pauseByUser() {
		mStatus = TaskState.PAUSE;
		Transfer.getInstance().stop(mEntity.getInfohash(), false,
				TaskState.PAUSE);
		FSLocal.getInstance()
		.updateMediaDownload(mId, 1);
		mHandler.removeMessages(REFRESH);
	}

	/**
	 * Unlike pauseByUser, nothing is written to the database, and the given status is passed on to
	 * Transfer.
	 */
	public void pauseByOther(TaskState status) {
		mStatus = status;
		Transfer.getInstance().stop(mEntity.getInfohash(), false, status);
		mHandler.removeMessages(REFRESH);
		FSDld.getInstance().notifyObservers();
	}

	public void handleWhenPlay() {
		// Only a paused or waiting job gets an immediate refresh.
		if (mStatus == TaskState.PAUSE || mStatus == TaskState.WAITING) {
			mHandler.removeMessages(REFRESH);
			mHandler.sendEmptyMessage(REFRESH);
		}
	}

	public TaskState getStatus() {
		return mStatus;
	}

	private DownloadJobListener mListener;

	public void setListener(DownloadJobListener listener) {
		mListener = listener;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH:
				setProgress();
				break;

			default:
				break;
			}
		}

	};

	public void setExceptionType(int type) {
		mExceptionType = type;
	}

	public int getExceptionType() {
		return mExceptionType;
	}

	public String getPath() {

		return mEntity.getPath();
	}

	private FSDbDownloadEntity getEntityFromDb() {
		List<FSDbDownloadEntity> entitys = FSLocal.getInstance()
				.getMediaDownloads(mEntity.getMediaID());
		// Returns the stored record with the same episode ID under this media, or the current
		// entity if none matches.
		for (FSDbDownloadEntity entity : entitys) {
			if (entity.getEpisodeID().equals(mEntity.getEpisodeID())) {

				return entity;
			}
		}
		return mEntity;
	}

	private boolean isExcetpion() {
		boolean isException = true;

		// Checks in priority order: no card, then no network, then low space. The first match sets
		// mExceptionType.
		if (!DownloadHelper.isSDcardExist()) {

			mExceptionType = NO_SD;

		} else if (!FSDevice.Network.isAvailable(FSKuaikanApp.mFSAphoneApp)) {

			mExceptionType = NET_SHUT_DOWN;

		} else if (DownloadHelper.isSDcardExist()
				&& DownloadHelper.isSdCardNoSpace()) {

			mExceptionType = SD_SPACE_FULL;

		} else {
			isException = false;
		}
		return isException;
	}

	@Override
	public int compareTo(DownloadJob another) {
		int result = 0;
		try {
			if(another == null || another.getEntity() == null){
				result = -1;
				return result;
			}
			// Sorts by numeric episode number in ascending order. For example "3" against "10"
			// gives -7. A null other job sorts after this one, and non-numeric numbers compare as
			// equal because the exception is swallowed.
			int anotherId = Integer.valueOf(another.getEntity()
					.getEpisodeNum());
			int curId = Integer.valueOf(mEntity.getEpisodeNum());
			result = curId - anotherId;
		} catch (Exception e) {
		}

		return result;
	}

	public class CallBack extends FSLocalCallback.AddDTaskCallBack {

		@Override
		public void onSuccess(FSLocalType.DTask task,
				FSBaseEntity.Download entityData) {

			if (TextUtils.isEmpty(entityData.getInfohash())) {
				throw new IllegalArgumentException("Argument can't be null");
			}
			FSLogcat.d(TAG,
					"onSuccess:entity.getInfohash():"
							+ entityData.getInfohash());
			mExceptionType = UNKNOWN;
			mEntity.setInfohash(entityData.getInfohash());
			mEntity.setFileSize(entityData.getFilesize());
			mTotalSize = entityData.getFilesize();
			// Reloads the entity from the database so mId matches the stored record, then marks it
			// as added before download() runs.
			mEntity= getEntityFromDb();
			mId = mEntity.getRecordID();
			mEntity.setAddState(1);
			download();

			FSReporter.getInstance().report(
					FSReporter.Type.DOWNLOAD,
					FSHttpParams.newParams()
							.put("mid", mEntity.getMediaID())
							.put("ih", mEntity.getInfohash()));
		}

		@Override
		public void onFailed(FSLocalType.DTask task, int errCode,
				String errorMsg) {
			FSLogcat.d(TAG, mDisPalyName + ":请求下载任务失败:" + errorMsg);
			mStatus = TaskState.PAUSE;
			mExceptionType = ADD_ERROR;
			mEntity= getEntityFromDb();
			mId = mEntity.getRecordID();
			// Resets the add state so a later start() requests the add again.
			mEntity.setAddState(0);
			FSDld.getInstance().notifyObservers();
		}
	}

}
