/*
 * Builds players from callbacks. create wraps an FSPlayerCallback in an FSAsyncPlayer behind
 * IFSPlayer.
 */
package com.obrilor.player;

import com.obrilor.player.base.FSBasePlayer;
import com.obrilor.player.base.FSFFmpegPlayer;
import com.obrilor.player.callback.FSCallback;
import com.obrilor.player.wrap.FSAsyncPlayer;

public class FSPlayerFactory {
    
    public static IFSPlayer create(FSPlayerCallback callback) {
        return new FSAsyncPlayer(callback);
    }
    
    public static FSBasePlayer createSoftPlayer(FSCallback.IBsPlayerCallback callback) {
        return new FSFFmpegPlayer(callback);
    }
    
    /**
     * Builds the same FSFFmpegPlayer type, from the same callback type, as createSoftPlayer.
     */
    public static FSBasePlayer createAdPlayer(FSCallback.IBsPlayerCallback callback) {
        return new FSFFmpegPlayer(callback);
    }
    
}
