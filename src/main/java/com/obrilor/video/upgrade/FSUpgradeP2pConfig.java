/*
 * Downloads the p2p configuration into the config work directory as p2p_config.ini, using an HTTP
 * GET on a newly created client. Results go to a handler instance held in a field, which only
 * writes debug log lines for success, failure and error and does nothing on retry. Exceptions
 * thrown while issuing the request are swallowed, so upgrade never fails its caller.
 */
package com.obrilor.video.upgrade;

import com.obrilor.http.FSHttp;
import com.obrilor.http.FSHttpClient;
import com.obrilor.http.FSHttpHandler;
import com.obrilor.http.FSHttpRequest;
import com.obrilor.http.FSHttpResponse;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.logger.FSLogcat;

public class FSUpgradeP2pConfig implements FSUpgradeBase {
    private P2pConfigUpdateDasHandler handler = new P2pConfigUpdateDasHandler();
    
    @Override
    public void upgrade() {
        try {
            String updateUrl = "http://update.example/fpupdate/INI/config_update_funplayer.txt";
            String fileNameString = "p2p_config.ini";
            FSHttpClient client = FSHttp.newHttpClient();
            client.get(updateUrl, FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.CONFIG),
                    fileNameString, false, handler);
        } catch (Exception e) {
        }
    }

    /**
     * No callback repeats the request or records the outcome, so this class does not retry a
     * failed download.
     */
    static class P2pConfigUpdateDasHandler extends FSHttpHandler {
        @Override
        public void onSuccess(FSHttpRequest req, FSHttpResponse resp) {
            FSLogcat.d("p2p configure update success");
    
        }
    
        @Override
        public void onRetry(FSHttpRequest req, String reason) {
    
        }
    
        @Override
        public void onFailed(FSHttpRequest req, FSHttpResponse resp) {
            FSLogcat.d("p2p configure update failed");
    
        }
    
        @Override
        public void onError(FSHttpRequest req, String errMsg) {
            FSLogcat.d("p2p configure update error");
    
        }
    }
}
