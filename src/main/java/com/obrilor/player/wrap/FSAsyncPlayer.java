/*
 * Runs every command for an FSStrongPlayer on one single-thread executor, so callers never drive
 * the inner player directly. Command methods store their arguments in fields under the TAG lock
 * and queue an OperatorRunnable. The runnable dispatches on its type to a private event method,
 * which reads those fields and calls the inner player. The isPlaying, getCurrentPosition and
 * isError queries each queue at most one pending refresh, then wait up to 200 ms on a condition
 * the worker signals, and return the cached value. Callbacks from the inner player update the
 * cached size, duration, position and state and forward the event to the FSPlayerCallback.
 */
package com.obrilor.player.wrap;

import android.os.Message;
import android.view.SurfaceHolder;

import com.obrilor.player.FSPlayerCallback;
import com.obrilor.player.IFSPlayer;
import com.obrilor.player.callback.FSInterfaceSet;
import com.obrilor.video.logger.FSLogcat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class FSAsyncPlayer implements IFSPlayer, FSInterfaceSet.IAsyncPlayer{

	private final String TAG = "FSAsyncPlayer";
	
	/**
	 * 200 * 1000 * 1000 ns = 200,000,000 ns = 200 ms. This is the longest a query method blocks
	 * waiting for the worker, and the product still fits in an int.
	 */
	private final int WAIT_GAP = 200 * 1000 * 1000;
	private FSStrongPlayer mPlayer;
	/**
	 * A single thread, so queued commands run one at a time in the order they were queued.
	 */
	private ExecutorService mExecutor;
	
	private boolean mIsPlaying = false;
	/**
	 * Each lock and condition pair only carries the wait and signal for one query; the cached
	 * value itself is written under TAG or without a lock.
	 */
	private ReentrantLock mStateLock = new ReentrantLock();
	private Condition mStateCdt = mStateLock.newCondition();
	private boolean mIsError = false;
	private ReentrantLock mErrorLock = new ReentrantLock();
	private Condition mErrorCdt = mErrorLock.newCondition();
	private int mCurrPosition = 0;
	private int mDuration = 0;
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	private boolean mIsSoftPlayer = false;
	private int mBuffedPositon = 0;
	private int mSeekPos = 0;
	private int mHisPos = 0;
	private String mPlayPath;
	private SurfaceHolder mHolder;
	/**
	 * These flags mark a query refresh already queued, so a caller polling in a loop adds at most
	 * one runnable per query; the worker clears the flag when it refreshes.
	 */
	private boolean mIsCalledState = false;
	private boolean mIsCalledCurrPos = false;
	private boolean mIsSeek = false;
	private boolean mIsQueryErrState = false;
	
	private ReentrantLock mCurrPosLock = new ReentrantLock();
	private Condition mCurrPosCdt = mCurrPosLock.newCondition();
	
	private FSPlayerCallback mCallback;
	public FSAsyncPlayer(FSPlayerCallback callback) {
		mCallback = callback;
		mPlayer = new FSStrongPlayer(this);
		mExecutor = Executors.newSingleThreadExecutor();
		
		FSLogcat.i(TAG,"constructor() thread id=" + Thread.currentThread().getId());
	}
	
	@Override
	public synchronized void play(String path, SurfaceHolder holder,int historyLoc) throws Exception {
		// The TAG string is the lock for fields shared with the worker thread, which reads them
		// under the same lock in play().
		synchronized (TAG) {
			mHisPos = historyLoc;
			mHolder = holder;
			mPlayPath = path;
		}
		// Once releaseEvent has shut the executor down, this and every other command call does
		// nothing.
		if (!mExecutor.isShutdown()) {
			OperatorRunnable runnable = new OperatorRunnable(OperatorRunnable.MSG_PLAY, null);
			mExecutor.execute(runnable);
			FSLogcat.d(TAG, "play()");
		}
	}
	@Override
	public synchronized void seekTo(int position) {
		synchronized (TAG) {
			mSeekPos = position;
		}
		// Only one seek is queued at a time. Further calls just overwrite mSeekPos, so the queued
		// seek uses the newest position. seekEvent clears mIsSeek as it reads the position, so a
		// position set after that queues a new seek.
		if (!mIsSeek) {
			if (!mExecutor.isShutdown()) {
				mIsSeek = true;
				OperatorRunnable runnable = new OperatorRunnable(OperatorRunnable.MSG_SEEK, null);
				mExecutor.execute(runnable);
			}
		}
		FSLogcat.d(TAG, "seekTo()");
	}
	@Override
	public synchronized void start() {
		if (!mExecutor.isShutdown()) {
			OperatorRunnable runnable = new OperatorRunnable(OperatorRunnable.MSG_START, null);
			mExecutor.execute(runnable);
			FSLogcat.d(TAG, "start()");
		}
	}
	@Override
	public synchronized void pause() {
		if (!mExecutor.isShutdown()) {
			OperatorRunnable runnable = new OperatorRunnable(OperatorRunnable.MSG_PAUSE, null);
			mExecutor.execute(runnable);
			FSLogcat.d(TAG, "pause()");
		}
	}
	@Override
	public synchronized void stop() {
		if (!mExecutor.isShutdown()) {
			OperatorRunnable runnable = new OperatorRunnable(OperatorRunnable.MSG_STOP, null);
			mExecutor.execute(runnable);
			FSLogcat.d(TAG, "stop()");
		}
	}
	@Override
	public synchronized void release() {
		if (!mExecutor.isShutdown()) {
			OperatorRunnable runnable = new OperatorRunnable(OperatorRunnable.MSG_RELEASE, null);
			mExecutor.execute(runnable);
			FSLogcat.d(TAG, "release()");
		}
	}
	@Override
	public synchronized void setDisplay(SurfaceHolder holder) {
		if (!mExecutor.isShutdown()) {
			// The holder is stored only while the executor runs; setHolder reads it on the worker.
			mHolder = holder;
			OperatorRunnable runnable = new OperatorRunnable(OperatorRunnable.MSG_SET_DISPLAY, null);
			mExecutor.execute(runnable);
			FSLogcat.d(TAG, "setDisplay()");
		}
	}
	@Override
	public synchronized void changeVideoSize(int width,int height) {
		if (!mExecutor.isShutdown()) {
			Message msg = new Message();
			// Width and height travel in arg1 and arg2 of the Message, which changeSizeEvent reads
			// back.
			msg.arg1 = width;
			msg.arg2 = height;
			OperatorRunnable runnable = new OperatorRunnable(OperatorRunnable.MSG_CHANGE_SIZE, msg);
			mExecutor.execute(runnable);
			FSLogcat.d(TAG, "changeVideoSize()");
		}
	}
	@Override
	public synchronized int getVideoWidth() {
		FSLogcat.d(TAG, "getVideoWidth()");
		return mVideoWidth;
	}
	@Override
	public synchronized int getVideoHeight() {
		FSLogcat.d(TAG, "getVideoHeight()");
		return mVideoHeight;
	}
	@Override
	public synchronized int getDuration() {
		return mDuration;
	}
	@Override
	public synchronized int getCurrentPosition() {
		// If a refresh is already pending, a second call queues nothing and waits on the same
		// signal. For example, two calls made before the worker runs queue only one runnable.
		if (!mIsCalledCurrPos) {
			if (!mExecutor.isShutdown()) {
				mIsCalledCurrPos = true;
				OperatorRunnable runnable = new OperatorRunnable(OperatorRunnable.MSG_CURR_POS, null);
				mExecutor.execute(runnable);	
			}
		}
		
		ReentrantLock lock = mCurrPosLock;
		// The object monitor stays held during this wait, so other synchronized calls on this
		// instance block for up to 200 ms. Because every query method is synchronized, at most one
		// thread waits on any condition, so the worker's signal() is enough.
		lock.lock();
		try {
			mCurrPosCdt.awaitNanos(WAIT_GAP);
		}catch(Exception e){
			FSLogcat.e(TAG,"isPlaying() ", e);
		}finally {
			lock.unlock();
		}
		
		// The value is returned whether the wait ended by signal or by timeout, so it may still be
		// the position cached by onBufferingUpdate or onPrepared.
		return mCurrPosition;
	}
	@Override
	public synchronized boolean isPlaying() {
		synchronized (TAG) {
			// isPlaying uses the same queue-once, wait, then return-cached pattern as
			// getCurrentPosition, with mIsCalledState as its pending flag.
			if (!mIsCalledState) {
				if (!mExecutor.isShutdown()) {
					mIsCalledState = true;
					OperatorRunnable runnable = new OperatorRunnable(OperatorRunnable.MSG_QUERY_STATE, null);
					mExecutor.execute(runnable);	
				}
			}
		}
		
		ReentrantLock lock = mStateLock;
		lock.lock();
		try {
			mStateCdt.awaitNanos(WAIT_GAP);
		} catch (Exception e) {
			FSLogcat.e(TAG,"isPlaying() ", e);
		}finally {
			lock.unlock();
		}
		return mIsPlaying;
	}
	@Override
	public synchronized boolean isSoftPlayer() {
		return mIsSoftPlayer;
	}
	@Override
	public synchronized int getBuffedPositon() {
		FSLogcat.d(TAG, "getBuffedPositon()");
		return mBuffedPositon;
	}
	@Override
	public void onBufferingUpdate(int percent) {
		mBuffedPositon = percent;
		// Buffering updates also refresh the cached position, read from the inner player on the
		// callback's thread rather than the worker.
		mCurrPosition = mPlayer.getCurrentPosition();
		mCallback.onBufferingUpdate(percent);
	}
	@Override
	public void onCompletion() {
		mCallback.onCompletion();
	}
	@Override
	public void onVideoSizeChanged(int width, int height) {
		mVideoHeight = height;
		mVideoWidth = width;
		mCallback.onVideoSizeChanged(width, height);
	}
	@Override
	public boolean onError(int what, int extra) {
		// Marks playback stopped, so isPlaying returns false without a fresh query, and reports
		// the error as handled.
		mIsPlaying = false;
		mCallback.onError(what, extra);
		return true;
	}
	@Override
	public void onSeekComplete() {
		mCallback.onSeekComplete();
	}
	@Override
	public boolean onInfo(int what, int extra) {
		mCallback.onInfo(what, extra);
		return true;
	}
	@Override
	public void onPrepared() {
		mDuration = mPlayer.getDuration();
		mIsSoftPlayer = mPlayer.isSoftPlayer();
		mCurrPosition = mPlayer.getCurrentPosition();
		mCallback.onPrepared();
	}
	@Override
	public SurfaceHolder getDisplay() {
		// FSStrongPlayer asks for this surface when it switches players, because it does not keep
		// the holder itself.
		return mCallback.getDisplay_2();
	}
	@Override
	public void onPlayState(boolean isPlaying) {
		// Written without a lock; queryPlayState may overwrite it on the next refresh.
		mIsPlaying = isPlaying;
	}
	
	@Override
	public void seekData(int msec) {
		mCallback.seekData(msec);
	}
	@Override
	public synchronized boolean isError() {
		synchronized (TAG) {
			// isError follows the same pattern as isPlaying, with mIsQueryErrState as its pending
			// flag.
			if (!mIsQueryErrState) {
				if (!mExecutor.isShutdown()) {
					mIsQueryErrState = true;
					OperatorRunnable runnable = new OperatorRunnable(OperatorRunnable.MSG_QUERY_ERROR, null);
					mExecutor.execute(runnable);
				}
			}
		}
		
		ReentrantLock lock = mErrorLock;
		lock.lock();
		try {
			mErrorCdt.awaitNanos(WAIT_GAP);
		}catch(Exception e){
			FSLogcat.e(TAG,"isPlaying() ", e);
		}finally {
			lock.unlock();
		}
		return mIsError;
	}
	
	/**
	 * The event methods are not synchronized. The worker must be able to run and signal while a
	 * query caller holds the monitor, or every wait would run to its timeout.
	 */
	private void seekEvent() {
		int pos;
		synchronized (TAG) {
			pos = mSeekPos;
			mIsSeek = false;
		}
		// The seek runs outside the TAG lock, so seekTo callers are not held up while the inner
		// player seeks.
		mPlayer.seekTo(pos);
	}
	
	private void changeSizeEvent(Message msg) {
		// A null message is ignored.
		if (null != msg) {
			int width = msg.arg1;
			int height = msg.arg2;
			mPlayer.changeVideoSize(width, height);
		}
	}
	
	private void play() {
		String path;
		SurfaceHolder holder;
		int hisPos;
		synchronized (TAG) {
			path = mPlayPath;
			holder = mHolder;
			hisPos = mHisPos;
		}
		// There is no caller on the worker thread to throw to, so a play failure is reported
		// through onError with the code 896 and extra 0.
		try {
			mPlayer.play(path, holder,hisPos);
		} catch (Exception e) {
			mCallback.onError(896, 0);
		}
	}
	
	private void queryErrorState() {
		synchronized (TAG) {
			// Unlike the other queries, the inner player is read while TAG is held.
			mIsError = mPlayer.isError();		
			mIsQueryErrState = false;
		}
		
		ReentrantLock lock = mErrorLock;
		lock.lock();
		try {
			mErrorCdt.signal();
		}catch(Exception e){
			FSLogcat.e(TAG,"queryErrorState() ", e);
		}finally {
			lock.unlock();
		}
	}
	
	private void queryPlayState() {
		// The state is read outside TAG; only the cached value and the flag change under the lock.
		boolean state = mPlayer.isPlaying();
		synchronized (TAG) {
			mIsCalledState = false;
			mIsPlaying = state;
		}

		ReentrantLock lock = mStateLock;
		lock.lock();
		try {
			mStateCdt.signal();
		}catch(Exception e){
			FSLogcat.e(TAG,"isPlaying() ", e);
		}finally {
			lock.unlock();
		}
	}
	
	private void queryCurrPos() {
		int pos = mPlayer.getCurrentPosition();
		synchronized (TAG) {
			mCurrPosition = pos;
		}
		// The pending flag is cleared before the signal, so a caller woken by the signal can queue
		// the next refresh.
		mIsCalledCurrPos = false;
		ReentrantLock lock = mCurrPosLock;
		lock.lock();
		try {
			mCurrPosCdt.signal();
		}catch(Exception e){
			FSLogcat.e(TAG,"isPlaying() ", e);
		}finally {
			lock.unlock();
		}
	}
	
	private void startEvent() {
		mPlayer.start();
	}
	
	private void setHolder() {
		SurfaceHolder holder;
		// Read under the TAG lock, as play() reads it; the holder may be null.
		synchronized (TAG) {
			holder = mHolder;
		}
		mPlayer.setDisplay(holder);
	}

	private void pauseEvent() {
		try {
			mPlayer.pause();
		} catch (Exception e) {
			FSLogcat.d(TAG,"pauseEvent() ", e);
		}
	}

	private void stopEvent() {
		try {
			mPlayer.stop();
		} catch (Exception e) {
			FSLogcat.d(TAG,"stopEvent() ",e);
		}
	}

	private void releaseEvent() {
		try {
			// Exceptions are only logged, so the executor is still shut down if release throws.
			// Runnables already queued still run after shutdown().
			mPlayer.release();
		} catch (Exception e) {
			FSLogcat.d(TAG,"handleMessage() ", e);
		}
		try {
			mExecutor.shutdown();
		} catch (Exception e) {
			FSLogcat.d(TAG,"handleMessage() ", e);
		}
	}
	
	/**
	 * Holds an operation type and an optional Message; run() maps each type to one event method.
	 * Types without a case, including the default -1, do nothing.
	 */
	class OperatorRunnable implements Runnable {
		public static final int MSG_RELEASE = 0;
		public static final int MSG_STOP = 1;
		public static final int MSG_PAUSE = 2;
		public static final int MSG_START = 3;
		public static final int MSG_SEEK = 4;
		public static final int MSG_CHANGE_SIZE = 5;
		public static final int MSG_SET_DISPLAY = 6;
		public static final int MSG_CURR_POS = 7;
		public static final int MSG_QUERY_STATE = 8;
		public static final int MSG_PLAY = 9;
		public static final int MSG_QUERY_ERROR = 11;
		
		private int mOperType = -1;
		private Message mMsg = null;

		public OperatorRunnable(int type, Message msg ) {
			mOperType = type;
			mMsg = msg;
		}

		@Override
		public void run() {
			switch (mOperType) {
			case MSG_CHANGE_SIZE:
				changeSizeEvent(mMsg);
				break;
			case MSG_PAUSE:
				pauseEvent();
				break;
			case MSG_RELEASE:
				releaseEvent();
				break;
			case MSG_START:
				startEvent();
				break;
			case MSG_STOP:
				stopEvent();
				break;
			case MSG_SEEK:
				seekEvent();
				break;
			case MSG_SET_DISPLAY:
				setHolder();
				break;
			case MSG_CURR_POS:
				queryCurrPos();
				break;
			case MSG_QUERY_STATE:
				queryPlayState();
				break;
			case MSG_PLAY:
				play();
				break;
			case MSG_QUERY_ERROR:
				queryErrorState();
				break;
			default:
				break;
			}
		}
	}

}
