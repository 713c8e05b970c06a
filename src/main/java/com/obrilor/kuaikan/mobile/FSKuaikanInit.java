/*
 * Brings up the app's modules once and tears several of them down again. init is guarded by the
 * static isInit flag and runs its steps in a fixed order: templates, the core FSKKInit with app
 * type and version, the image loader, the network monitor, Transfer, downloads, updates,
 * observers, logging, analytics and sharing. Transfer is configured with WiFi IP, MAC, app
 * version, the root and media directories, and FSDld's maximum download count. LogTransmiter
 * forwards logger messages to Transfer's p2pReport.
 */
package com.obrilor.kuaikan.mobile;

import android.content.Context;

import com.obrilor.kuaikan.appdld.AppDld;
import com.obrilor.kuaikan.dld.FSDld;
import com.obrilor.kuaikan.download.DownloadManager;
import com.obrilor.kuaikan.fragment.KKSubChannelTemplateFactory;
import com.obrilor.kuaikan.update.UpdateProcessor;
import com.obrilor.kuaikan.utils.FSAppInformation;
import com.obrilor.kuaikan.utils.FSImageLoader;
import com.obrilor.kuaikan.utils.FSUMeng;
import com.obrilor.share.FSShare;
import com.obrilor.share.ShareConstants;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.init.FSAppInfo;
import com.obrilor.video.init.FSKKInit;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.mobile.manage.Transfer;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.util.FSDevice;

/**
 * 
 * Variety initialize.
 *
 */
public class FSKuaikanInit {

	private static final String TAG = "FSKuaikanInit";
	
	/**
	 * Set only after every step succeeds, so if a step throws, the next call starts over from the
	 * first step; destroy leaves it true.
	 */
	private static boolean isInit = false;
	
	public static void init( Context context ){
		if(!isInit){
			long startTM = System.currentTimeMillis(); 
			FSLogcat.d(TAG, "initialize modules start.");	
			KKSubChannelTemplateFactory.getInstance().registerSubChannelTemplates();
			FSKKInit.init(context, new FSAppInfo(FSAppType.KUAIKAN, FSAppInformation.getVersionName(context)));
			// Images are cached in an "aimg" folder under the CACHE_IMG work directory.
			FSImageLoader.init(context, FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.CACHE_IMG) + "/aimg");
			FSNetMonitor.getInstance().init(context);
			Transfer.TransferInitParam transferParam = new Transfer.TransferInitParam();
			transferParam.ip = FSDevice.Wifi.getIPAddress(context);
			transferParam.mac = FSDevice.Wifi.getMacAddress(context);
			transferParam.version = FSAppInformation.getVersionName(context);
			// FSDld's maximum download count is read here, before FSDld.init runs on the next
			// line.
			Transfer.getInstance().init(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.ROOT), FSDirMgmt.getInstance().getPath(FSDirMgmt.MediaDir.MEDIA), FSDld.getInstance().getMaxDownloadNum(), context, transferParam );
			FSDld.getInstance().init(context);
			DownloadManager.getInstance().init(context);
			UpdateProcessor.getInstance().init(context);
			// FSApp is added as an observer only after the monitor was initialized above.
			FSNetMonitor.getInstance().addObserver(FSApp.getInstance());
			// From here on logger messages also go through LogTransmiter to Transfer.
			FSLogger.getInstance().addLogTransmit(LogTransmiter.getInstance());
			FSUMeng.getInstance().init(context);
			FSShare.getInstance().init(context, ShareConstants.ShareAppType.ECYUAN);
			isInit = true;
			long endTM = System.currentTimeMillis(); 
			FSLogcat.d(TAG, "initialize modules end. time used: " + (endTM-startTM) + "ms");
		}
	}

	/**
	 * Stops only the app downloader, image loader, network monitor and core module, in that order.
	 */
	public static void destroy(){
		AppDld.getInstance().destroy();
		FSImageLoader.onDestroy();
		FSNetMonitor.getInstance().destory();
		FSKKInit.destory();
	}
	
	public static class LogTransmiter implements FSLogger.LogTransmit {

		/**
		 * Created eagerly when the class loads, so getInstance always returns the same object.
		 */
		private static LogTransmiter instance = new LogTransmiter();
		
		public static LogTransmiter getInstance() {
			return instance;
		}

		@Override
		public void transmit(String msg) {
			// Failures in the report are swallowed so transmitting a log message never throws.
			try{
				Transfer.getInstance().p2pReport(msg);
			}catch (Exception e){}
			
		}
	}

}
