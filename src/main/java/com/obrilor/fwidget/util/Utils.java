package com.obrilor.fwidget.util;

import android.view.View;

public class Utils {
	/**
	 * Maps a visibility attribute (enum visible = 0, invisible = 1, gone = 2) or a View
	 * constant to the View constant; any other value gives defValue.
	 */
	public static int getRealVisibility(int value, int defValue) {
		switch (value) {
		case 0:
			return View.VISIBLE;
		case 1:
		case View.INVISIBLE:
			return View.INVISIBLE;
		case 2:
		case View.GONE:
			return View.GONE;
		default:
			return defValue;
		}
	}
}
