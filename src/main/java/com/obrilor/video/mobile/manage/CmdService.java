/*
 * Serializes commands to the FSP2P downloader and watches its callbacks from a one-second Timer
 * that init starts and destroy cancels. postCmd runs a command inline only when the downloader is
 * ready and nothing is queued; otherwise it queues the command. Each tick starts or probes the
 * downloader until it is ready. After that, each tick polls task info, checks the callback
 * watchdog and runs at most one queued command. onCheckUpdateReturn feeds the watchdog whenever
 * task info arrives.
 */
package com.obrilor.video.mobile.manage;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.obrilor.video.config.FSConfig;
import com.obrilor.video.mobile.p2p.FSP2P;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

public class CmdService {
	private static CmdService mInstance = new CmdService();
	Context mContext;
	Timer mTimer;
	private ConcurrentLinkedQueue<Cmd> mCmds = new ConcurrentLinkedQueue<Cmd>();
	private FSP2P mDonwloader = FSP2P.getInstance();
	private long mFirstCheckTime = 0;
	private long mLastCheckTime = 0;
	private long mP2pCallbackTimeout = FSConfig.getInstance().getLong(FSConfig.ConfigID.P2P_CALLBACK_TIMEOUT);
	/**
	 * Holds the uptime of the latest task-info reply. It is also reset while the downloader is
	 * being started or probed, so that waiting time does not count toward a timeout.
	 */
	private AtomicLong mLastCallBackReturnTime = new AtomicLong(SystemClock.uptimeMillis());
	private long mLastTimerRun = 0;
	
	public static CmdService getInstance() {
		return mInstance;
	}
	
	private CmdService() {
		
	}
	
	public void init(Context context) {
		mContext = context;
		mTimer = new Timer();
		mTimer.schedule(new TransferTimer(), 0, 1000);
	}
	
	public void destroy() {
		if(mTimer != null) {
			mTimer.cancel();
		}
	}

	public void postCmd(Cmd cmd) {
		// The empty-queue check keeps FIFO order, so a new command never overtakes commands
		// already waiting.
		if(mDonwloader.isServiceOk() && mCmds.size() == 0) {
			cmd.run(mDonwloader);
		} else {
			mCmds.add(cmd);
		}
	}

	public class TransferTimer extends TimerTask {
		@Override
		public void run() {
			// The catch keeps the Timer thread alive, since that thread stops for good on an
			// uncaught exception.
			try {
				if(!mDonwloader.isServiceStart()) {
					mLastCallBackReturnTime.set(SystemClock.uptimeMillis());
					mDonwloader.startP2P();
				} else if(!mDonwloader.isServiceOk()) {
					mLastCallBackReturnTime.set(SystemClock.uptimeMillis());
					mDonwloader.p2pQueryEnumTasksInfo(null);
				} else {
					checkUpdate();
					// Only one command runs per tick, so five queued commands take about five
					// seconds to drain.
					Cmd cmd = mCmds.poll();
					if(cmd != null) {
						cmd.run(mDonwloader);
					}
				}
			} catch(Exception e) {
			}
		}
	}

	public void onCheckUpdateReturn() {
		mLastCallBackReturnTime.set(SystemClock.uptimeMillis());
	}
	
	private void checkUpdate() {
		long timeNow = SystemClock.uptimeMillis();
		boolean checkP2p = true;
		// If uptime reads lower than at the last tick, every mark is reset and the watchdog is
		// skipped for this tick.
		if(timeNow < mLastTimerRun) {
			checkP2p = false;
			mLastCallBackReturnTime.set(timeNow);
			mLastCheckTime = timeNow;
			mFirstCheckTime = timeNow;
		} else if(mLastCheckTime - mFirstCheckTime >= mP2pCallbackTimeout && !TextUtils.isEmpty(Transfer.getInstance().getPlayInfoHash())) {
			// a long gap between timer runs is not counted as a callback timeout
			if(timeNow - mLastTimerRun > 5000) { 
				checkP2p = false;
				mLastCallBackReturnTime.set(timeNow);
				TransferConstants.debug_log("TransferImpl", "timer error");
			}
		} else {
			// The watchdog is armed only when both of these hold: polling has run for at least the
			// timeout since the first poll, and a play hash is set. A gap of more than 5000 ms
			// between ticks also disarms it.
			checkP2p = false;
		}
		mLastTimerRun = timeNow;
		
		long lastCallBackReturnTime = mLastCallBackReturnTime.get();
		// Example: with a 30000 ms timeout and the last reply at uptime 100000, a tick at 131000
		// sees a 31000 ms gap and calls TestP2pDump(0).
		if(checkP2p && timeNow > lastCallBackReturnTime && timeNow - lastCallBackReturnTime > mP2pCallbackTimeout) {
			TransferConstants.debug_log("TransferImpl", "p2p callback timeout, then crash");
			mDonwloader.TestP2pDump(0);
		}
		
		// Polls task info once more than 1000 ms have passed since the last poll. The first poll
		// also fixes mFirstCheckTime, which starts the window measured above.
		if (timeNow > mLastCheckTime && timeNow - mLastCheckTime > 1000) {
			mLastCheckTime = timeNow;
			if(mFirstCheckTime == 0) {
				mFirstCheckTime = timeNow;
			}
			mDonwloader.p2pQueryTaskSimpleInfo("");
		}
	}
}
