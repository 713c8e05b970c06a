package com.obrilor.kuaikan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obrilor.video.entity.FSKKSubStanceEntity;

/**
 * A row of a video's tags; a click on one tag reaches the screen through OnTagViewClick.
 */
public class TagGroup extends LinearLayout {

	/**
	 * The tag's entity is passed to the screen, so the row does not need to know the screen.
	 */
	public interface OnTagViewClick {
		void onClick(FSKKSubStanceEntity.Tag tag);
	}

	public TagGroup(Context context) {
		super(context);
	}

	public TagGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
