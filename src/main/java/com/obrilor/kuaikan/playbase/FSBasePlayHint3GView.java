/*
 * A hint bar that becomes visible when the network is available over a non-Wi-Fi connection and
 * the user has not yet agreed to play on it. The constructor inflates the layout into this view
 * and wires the agree button. startMonitorNet registers an observer with FSNetMonitor; each
 * notification either shows the hint and calls on3GHint, or only logs. Pressing agree records
 * consent, unregisters the observer, hides the view and calls on3GAgreed. stop() unregisters and
 * drops the callback.
 */
package com.obrilor.kuaikan.playbase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;

public class FSBasePlayHint3GView extends LinearLayout {

	private static final String TAG = "Live3GHintView";

	private boolean  isAgree3GPlay = false;
	private ImageButton mAgree3GPlayBtn;
	private On3GAgreedCallback mCallback;
	/**
	 * Once stopMonitorNet clears this field, it is not recreated for a later startMonitorNet.
	 */
	private FSNetObserver mNetObserver = new FSNetObserver() {

        public void notify(FSNetObserver.NetAction action) {
            // Once isAgree3GPlay is true, later non-Wi-Fi notifications only log and never show
            // the hint again.
            if ((action != null) && action.isAvailable() && !action.isWifi() && !isAgree3GPlay) {

            	setVisibility(View.VISIBLE);
            	
            	if( mCallback != null ){
            		mCallback.on3GHint();
            	}
            	
            } else {
            	
            	FSLogcat.d(TAG, "notify() isAgree3GPlay=" + isAgree3GPlay);
            }
        }

    };
	
	public interface On3GAgreedCallback{
		
		void on3GHint();
		void on3GAgreed();
	}
	
	/**
	 * initView must run before initListener, because the button that initListener wires is looked
	 * up in initView.
	 */
	public FSBasePlayHint3GView(Context context) {
		super(context);
		initView();
		initListener();
	}
	
	public void initView(){
		LayoutInflater.from( this.getContext() ).inflate(R.layout.view_play_3g_hint, this, true);
		mAgree3GPlayBtn = (ImageButton)findViewById(R.id.play_basic_3G_play_btn);
	}
	
	public void setOn3GAgreedCallBack( On3GAgreedCallback callback ){
		mCallback = callback;
	}
	
	public void stop(){
		stopMonitorNet();
		mCallback = null;
	}	
	
	public void startMonitorNet(){
		registerNetObserver();
	}
    
    /**
     * The null check turns a second call into a no-op, so stop() after an agree click does not
     * unregister twice.
     */
    public void stopMonitorNet(){
    	if (mNetObserver != null) {
    		unregisterNetObserver();    		
    		mNetObserver = null;
    	}
    }

	public void initListener(){
		
		mAgree3GPlayBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Without a callback set, a click does nothing: agreement is not recorded and the
				// hint stays visible.
				if( mCallback != null ){
					isAgree3GPlay = true;
					stopMonitorNet();
					setVisibility(View.GONE);

					mCallback.on3GAgreed();
				}
				
			}
		});
	}
	
	/**
	 * Exceptions from the monitor are logged and swallowed, so a failed registration only means
	 * the hint never appears.
	 */
	private void registerNetObserver() {
        try {
            FSNetMonitor.getInstance().addObserver(mNetObserver);
        } catch (Exception e) {
            FSLogcat.d(TAG, "init() register network listener", e);
        }
    }
    
    private void unregisterNetObserver() {
        try {
            FSNetMonitor.getInstance().delObserver(mNetObserver);
        } catch (Exception e) {
            FSLogcat.d(TAG, "init() unregister network listener", e);
        }
    }
    
	
	
}
