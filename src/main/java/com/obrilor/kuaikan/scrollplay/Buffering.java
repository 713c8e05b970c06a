/*
 * Wraps the buffering indicator found in a given root view, showing or hiding it (VISIBLE or GONE)
 * and setting its rate text. Overlayer drives it.
 */
package com.obrilor.kuaikan.scrollplay;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.kuaikan.ecyuan.mobile.R;

public class Buffering {
	
	private LinearLayout mRootView;
	private TextView mBufferingRate;
	
	public Buffering(View rootView){
		// Both ids must exist in the given view's layout, or the later calls fail on null.
		mRootView = (LinearLayout) rootView.findViewById(R.id.player_buffering_layout);
		mBufferingRate = (TextView) rootView.findViewById(R.id.player_buffering_rate_text);
	}
	
	public void updateBuffRate(String rate){
		mBufferingRate.setText(rate);
	}
	
	public void show(){
		mRootView.setVisibility(View.VISIBLE);
	}
	
	public void dismiss(){
		mRootView.setVisibility(View.GONE);
	}
	
}
