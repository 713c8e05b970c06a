/*
 * Wraps one Content entity and renders it through the shared FSFocusTemplate using the FOCUSE
 * template. The click and reportView methods have empty bodies, so calling them does nothing.
 */
package com.obrilor.kuaikan.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.obrilor.video.entity.FSBaseEntity;

public class FocusItemView {

	protected static final String TAG = "FocusItem";
	private FSBaseEntity.Content mContent = null;
	
	public FocusItemView(FSBaseEntity.Content content)
	{
		mContent = content;
	}
	
	public FSBaseEntity.Content getContent()
	{
		return mContent;
	}
	
	public View getView(Context ctx, View view)
	{
		return FSFocusTemplate.getInstance(ctx).getView(view, mContent, FSFocusTemplate.Template.FOCUSE);
	}
	
	public void click(Activity ctx)
	{
	}

	public void reportView(Context ctx)
	{
		
	}
}
