package com.obrilor.kuaikan.widget;

import android.support.v4.view.ViewPager;

/**
 * An indicator that follows the pages of a bound ViewPager.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	/**
	 * Implementations bind to the pager and track its page changes as its page-change listener.
	 */
	void setViewPager(ViewPager view);

	void setViewPager(ViewPager view, int initialPosition);

	void setCurrentItem(int item);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	void notifyDataSetChanged();

}
