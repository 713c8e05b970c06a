/*
 * A single-method callback that lets Tip ask its owner to show the loading layer before a restart.
 */
package com.obrilor.kuaikan.scrollplay;

public interface ICallback {
	
	public void startLoading();

}
