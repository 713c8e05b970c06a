/*
 * Sends download operation reports as HTTP GET requests. The constructor builds a fixed query
 * prefix once from report protocol, device model and OS version, MAC address, device ID, user ID
 * and app version. Each doAppOperationReport call appends network type, channel, report type, app
 * key, state, extra message and download URL. All fields are joined by "*_*".
 */
package com.obrilor.kuaikan.appdld;

import com.obrilor.http.FSHttp;
import com.obrilor.http.FSHttpClient;
import com.obrilor.kuaikan.mobile.FSKuaikanApp;
import com.obrilor.kuaikan.utils.FSAppInformation;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSDevice;

import java.net.URLEncoder;

public class AppDownloadReport {
    private String mReportUrlPrefix;
    private static final String TAG = "AppDownloadReport";
    /**
     * Separator placed between every key=value pair in the report query.
     */
    private static final String REPORT_SPLITER_STRING = "*_*";
    private static final int REPORTPROTOCOL = 1;    //上报协议版本,当前版本为1
    private FSHttpClient mHttpClient;
    private static AppDownloadReport mInstance = null;

    /**
     * Lazily creates one shared instance on first call; AppDldImpl sends its add and delete
     * reports through this instance.
     */
    public static AppDownloadReport getInstance() {
        if (mInstance == null) {
            mInstance = new AppDownloadReport();
        }
        return mInstance;
    }

    protected AppDownloadReport() {
        mHttpClient = FSHttp.defaultHttpClient();
        mReportUrlPrefix = "http://report.example/ecom_game/mobile_downloader?" + "rprotocol=" + REPORTPROTOCOL
                + REPORT_SPLITER_STRING + "apptype=Aphone_app_main" + REPORT_SPLITER_STRING + "dev=aphone_"
                + FSDevice.OS.getVersion() + "_" + FSDevice.OS.getModel() + REPORT_SPLITER_STRING + "mac="
                + FSDevice.Wifi.getMacAddress(FSKuaikanApp.mFSAphoneApp.getApplicationContext()) + REPORT_SPLITER_STRING + "fudid="
                + FSUdid.getInstance().get() + REPORT_SPLITER_STRING + "userid="
                + FSPreference.getInstance().getString(FSPreference.PrefID.PREF_USER_ID) + REPORT_SPLITER_STRING + "version="
                + FSAppInformation.getVersionName(FSKuaikanApp.mFSAphoneApp.getApplicationContext());

    }

    /**
     * The app key is built as ID_version_name, and only the name is URL-encoded; the other values
     * are inserted as given. Any exception while building or sending is logged and dropped, so
     * callers see no failure. No response handler is passed to the GET.
     */
    public void doAppOperationReport(String appID, String appVersion, String appName, String reportType, int state,
            String extMessage, String downloadURL) {
        try {
            String tmpAppName = URLEncoder.encode(appName, "UTF-8");
            String reportUrl = mReportUrlPrefix + REPORT_SPLITER_STRING + "nt="
                    + FSDevice.Network.getTypeName(FSKuaikanApp.mFSAphoneApp.getApplicationContext()) + REPORT_SPLITER_STRING + "sid="
                    + FSConfig.getInstance().getString(FSConfig.ConfigID.CHANNEL_ID) + REPORT_SPLITER_STRING + "reporttype="
                    + reportType + REPORT_SPLITER_STRING + "appkey=" + appID + "_" + appVersion + "_" + tmpAppName
                    + REPORT_SPLITER_STRING + "state=" + state + REPORT_SPLITER_STRING + "ext_msg=" + extMessage
                    + REPORT_SPLITER_STRING + "download_url=" + downloadURL;
            mHttpClient.get(reportUrl, null);
        } catch (Exception e) {
            FSLogcat.d(TAG, "reportByUrl", e);
        }

    }
}
