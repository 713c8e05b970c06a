/*
 * Holds the single current update stage and at most one observer. setCurStateAndNotify changes the
 * stage and then calls the observer's updateView, while setCurState changes it silently.
 */
package com.obrilor.kuaikan.update;

public class UpdateState
{
	public static enum UpdateStateType
	{
		PRECHECK,
		CHECKING,
		CHECKED,
		DOWNLOADING,
		DOWNLOADED,
		INSTALLFAILLED,
		NOUPDATE
	}
	
	public static interface UpdateObserver
	{
		public void updateView();
	}
	private static UpdateState instance = null;			
	public static UpdateState getInstance()
	{
		if(instance == null)
		{
			instance = new UpdateState();
		}
		
		return instance;
	}	
	
	/**
	 * Starts at PRECHECK until a processor changes it.
	 */
	private UpdateStateType mCurState = UpdateStateType.PRECHECK;
	private UpdateObserver observer;
	public UpdateStateType getCurState() {
		return mCurState;
	}
	public void setCurState(UpdateStateType curState) {
		this.mCurState = curState;
	}
	public void registerObserver(UpdateObserver dlObserver)
	{
		// Registering replaces any earlier observer; only the latest one is notified.
		this.observer = dlObserver;
	}
	public void unregisterObserver()
	{
		this.observer = null;
	}
	public void notifyObserver()
	{
		if(observer != null)
			observer.updateView();
	}
	
	public void setCurStateAndNotify(UpdateStateType curState)
	{
		setCurState(curState);
		notifyObserver();
	}
}
