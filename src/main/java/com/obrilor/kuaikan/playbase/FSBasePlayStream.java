/*
 * Abstract source of a play URL. After setCallback, requestURL takes the play parameters, and the
 * outcome comes back as either a URL with its type or the failure exception. Seek, pause, resume,
 * stop and a buffering-rate query act on the same stream.
 */
package com.obrilor.kuaikan.playbase;

public abstract class FSBasePlayStream {
	
	public abstract void requestURL( FSBasePlayView.FSBasePlayParam param );
	public abstract void seekTo( int startTime );
	public abstract void stop();
	public abstract void pause();
	public abstract void resume();
	public abstract int getBufferingRate();
	
	public abstract void setCallback( FSBasicPlayStreamCallback callback );
	
	public interface FSBasicPlayStreamCallback{
		void onRecievePlayURL( String play_url, String play_url_type );
		void onFailed( Exception e );
	}
	

}
