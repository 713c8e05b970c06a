package com.obrilor.kuaikan.playbase;

import android.text.TextUtils;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSLivePlayEntity;
import com.obrilor.video.logger.FSLogcat;

/**
 * Stream of a live channel: asks the live play info for the channel id. A live channel has no
 * task to pause or seek, so those calls do nothing.
 */
public class FSLivePlayStream extends FSBasePlayStream {
	private static final String TAG = "FSLivePlayStream";

	private FSBasicPlayStreamCallback mCallback;
	/** Cleared by stop(), so an answer arriving later is dropped. */
	private boolean mIsActived = true;

	@Override
	public void setCallback(FSBasicPlayStreamCallback callback) {
		mCallback = callback;
	}

	private FSHandler mDasHandler = new FSHandler() {
		@Override
		public void onSuccess(SResp resp) {
			if (!mIsActived || mCallback == null) {
				return;
			}
			FSLivePlayEntity entity = (FSLivePlayEntity) resp.getEntity();
			if (TextUtils.isEmpty(entity.getUrl())) {
				mCallback.onFailed(new Exception("live play info has no play url"));
				return;
			}
			mCallback.onRecievePlayURL(entity.getInfohash(), entity.getUrl());
		}

		@Override
		public void onFailed(EResp resp) {
			FSLogcat.e(TAG, "FSHandler onFailed");
			if (mIsActived && mCallback != null) {
				mCallback.onFailed(new Exception("network return failed !"));
			}
		}
	};

	@Override
	public synchronized void requestURL(FSBasePlayView.FSBasePlayParam param) {
		mIsActived = true;
		if (param == null) {
			FSLogcat.e(TAG, "err:request() param is null");
			return;
		}
		try {
			FSDas.getInstance().get(FSDasReq.PL_LIVE_PlAY, FSHttpParams.newParams().put("id", param.mediaID), mDasHandler);
		} catch (Exception e) {
			FSLogcat.e(TAG, "requestURL occur exception");
			if (mCallback != null) {
				mCallback.onFailed(e);
			}
		}
	}

	@Override
	public void seekTo(int startTime) {
	}

	@Override
	public synchronized void stop() {
		mIsActived = false;
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public int getBufferingRate() {
		return 0;
	}
}
