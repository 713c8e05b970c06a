/*
 * Wraps the loading overlay found in a given root view. show and dismiss toggle the outer layout
 * between VISIBLE and GONE, and updateLoadingRate writes the rate text. Overlayer refreshes that
 * rate each time it shows the layer.
 */
package com.obrilor.kuaikan.scrollplay;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.kuaikan.ecyuan.mobile.R;

public class Loading {
	
	private LinearLayout mRootView;
	private LinearLayout mLoadEffectLayout;
	private TextView mLoadViewName;
	private TextView mLoadingRate;
	
	public Loading(View rootView){
		// All four ids must be present in the inflated layout passed in.
		mRootView = (LinearLayout) rootView.findViewById(R.id.player_loading_layout);
		mLoadEffectLayout = (LinearLayout) rootView.findViewById(R.id.player_loading_rate_layout);
		mLoadViewName = (TextView) rootView.findViewById(R.id.player_loading_history);
		mLoadingRate = (TextView) rootView.findViewById(R.id.player_loading_rate_text);
	}
	
	public void show(){
		mRootView.setVisibility(View.VISIBLE);
	}
	
	public void dismiss(){
		mRootView.setVisibility(View.GONE);
	}
	
	/**
	 * The rate text is preformatted by the caller, and it is empty when formatting failed there.
	 */
	public void updateLoadingRate(String rate){
		mLoadingRate.setText(rate);
	}
}
