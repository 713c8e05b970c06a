/*
 * Contract for an activity that hosts a SlidingMenu. It sets the view behind the content, exposes
 * the menu, shows the content or either menu, toggles between them, and turns action-bar sliding
 * on or off.
 */
package com.obrilor.kuaikan.widget.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;

import com.obrilor.kuaikan.widget.slidingmenu.lib.SlidingMenu;

public interface SlidingActivityBase
{
	public void setBehindContentView(View v, ViewGroup.LayoutParams params);

	public void setBehindContentView(View v);

	public void setBehindContentView(int id);

	public SlidingMenu getSlidingMenu();

	public void showContent();

	public void showMenu();

	public void showSecondaryMenu();

	public void toggle();

	public void setSlidingActionBarEnabled(boolean b);
}
