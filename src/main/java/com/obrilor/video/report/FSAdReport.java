/*
 * Sends ad exposure and click tracking reports, choosing for each receiver between a plain HTTP
 * GET of the tracking URL and the tracking SDK's expose or click call. A singleton wraps an
 * AdReport, which does the sending, while the outer methods add the timing rules for exposures. An
 * exposure with a non-negative point fires when the time passed equals that point, and one with a
 * negative point fires only through the end-of-play methods. Provider strings are mapped to
 * Receiver constants, and any name that matches none of them falls back to UNKNOWN.
 */
package com.obrilor.video.report;

import cn.com.mma.mobile.tracking.api.Countly;

import com.obrilor.http.FSHttp;
import com.obrilor.http.FSHttpHandler;
import com.obrilor.http.FSHttpRequest;
import com.obrilor.http.FSHttpResponse;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;

import java.util.List;

public class FSAdReport {
	private static FSAdReport mInstance = new FSAdReport();
	
	private AdReport mReport;
	
	private FSAdReport() {
		mReport = new AdReport();
	}
	
	public static FSAdReport getInstance() {
		if (null == mInstance) 
			mInstance = new FSAdReport();
		return mInstance;
	}
	
	public void reportView(String receiver, String url) {
		mReport.reportExpose(receiver, url);
	}
	
	public void reportView(Receiver receiver, String url) {
		mReport.reportExpose(receiver, url);
	}
	
	public void reportClick(String receiver, String url) {
		mReport.reportClick(receiver, url);
	}
	
	public void reportClick(Receiver receiver, String url) {
		mReport.reportClick(receiver, url);
	}
	
	/**
	 * Call once when playback ends; only entries with a negative point are sent, and OBRILOR
	 * entries get the same time parameter as timed ones.
	 */
	public void reportExposesEnd(List<FSAdEntity.View> exposes, int time) {
		for (FSAdEntity.View expose : exposes) {
	    	reportExposeEnd(expose, time);
	    }
	}
	
	public void reportExposeEnd(FSAdEntity.View expose, int time) {
		if (expose.getPoint() < 0) 
			reportExposeDirect(expose, time);			    
	}
	
	/**
	 * Each call sends only the exposures whose point equals time; for points 0, 15 and -1, time 15
	 * sends only the second, and -1 is left to reportExposesEnd. Calling twice with the same time
	 * sends that exposure twice.
	 */
	public void reportExposes(List<FSAdEntity.View> exposes, int time) {
	    for (FSAdEntity.View expose : exposes) {
	    	reportExpose(expose, time);
	    }
	}
	
	public void reportExpose(FSAdEntity.View expose, int time) {
	    if (time == expose.getPoint()) 
	    	reportExposeDirect(expose, time);
	 }
	 
	private void reportExposeDirect(FSAdEntity.View expose, int time) {
		Receiver receiver = Receiver.getReceiver(expose.getProvider());
		String url = expose.getUrl();
		
		// The OBRILOR time parameter is the given time multiplied by 1000; for example time 15
		// appends "&t=15000". It assumes the URL already has a query string.
		if (receiver == Receiver.OBRILOR)
			url += ("&t="+ time * 1000);
		
		mReport.reportExpose(receiver, url);
	}
	
	public void reportClicks(List<FSAdEntity.Click> clicks) {
	    for (FSAdEntity.Click click : clicks) {
	    	reportClick(click);
	    }
	}
	
	/**
	 * The provider string is resolved inside AdReport, so an unmatched provider is sent by URL,
	 * like UNKNOWN.
	 */
	public void reportClick(FSAdEntity.Click click) {
		mReport.reportClick(click.getProvider(), click.getUrl());
	}
	
	public enum Receiver{
		OBRILOR("obrilor"),
		ADMASTER("admaster"),
		MIAOZHEN("miaozhen"),
		GENERAL("general"),
		UNKNOWN("unknown");
		
		private Receiver(String name) {
			this.name = name;
		}
		
		/**
		 * Linear, case-sensitive match on the name field; a null or unmatched name returns UNKNOWN
		 * instead of null, so the switches below always reach a case.
		 */
		public static Receiver getReceiver(String name) {
			for(Receiver item : Receiver.values()){
		        if(item.name.equals(name)) {
		        	return item;
		        }
		    }
			
			return UNKNOWN;
		  }
		
		public String name = null;
	}
	
	/**
	 * No public method here throws: each sending path catches Throwable and logs it.
	 */
	public static class AdReport {
		private final String TAG = "AdReport";
		
		public void reportExpose(String receiver, String url) {
			reportExpose(Receiver.getReceiver(receiver), url);
		}
		
		public void reportExpose(Receiver receiver, String url) {
			// UNKNOWN shares the URL path with OBRILOR and GENERAL, so every receiver has a
			// handler.
			switch(receiver) {
				case OBRILOR:
				case UNKNOWN:
				case GENERAL: {
					reportByUrl(url);
					break;
				}
	
				case ADMASTER:
				case MIAOZHEN: {
					reportViewBySdk(url);
					break;
				}
			}
		}
		
		public void reportClick(String receiver, String url) {
			reportClick(Receiver.getReceiver(receiver), url);
		}
		
		public void reportClick(Receiver receiver, String url) {
			switch(receiver) {
				case OBRILOR:
				case UNKNOWN:
				case GENERAL: {
					reportByUrl(url);
					break;
				}
				
				case ADMASTER:
				case MIAOZHEN: {
					reportClickBySdk(url);
					break;
				}
			}
		}
		
		/**
		 * Issues a GET with the ad retry count from config; the handler only logs each outcome,
		 * and no result goes back to the caller. Each log call is wrapped so that if building its
		 * message throws, the exception's message is logged instead.
		 */
		private void reportByUrl(String url) {
			try {
				FSHttp.defaultHttpClient().get(url, FSConfig.getInstance().getInt(FSConfig.ConfigID.AD_REPORT_MAX_RETRY_COUNT), new FSHttpHandler() {
					@Override
					public void onError(FSHttpRequest req, String errMsg) {
						try {
							FSLogger.getInstance().loge(FSLogger.LT.AD_REPORT, "report: " + req.getUrlString() + " failed, error: " + errMsg);
						} catch (Exception e) {
							FSLogger.getInstance().loge(FSLogger.LT.AD_REPORT, "report: " + req.getUrlString() + " failed, msg: " + e.getMessage());
						}
					}
					@Override
					public void onFailed(FSHttpRequest req, FSHttpResponse resp) {
						try {
							FSLogger.getInstance().logf(FSLogger.LT.AD_REPORT, "report: " + req.getUrlString() + " failed, time used: " + resp.getTimeUsed() + "ms");
						} catch (Exception e) {
							FSLogger.getInstance().logf(FSLogger.LT.AD_REPORT, "report: " + req.getUrlString() + " failed, msg: " + e.getMessage());
						}
					}
					
					@Override
					public void onRetry(FSHttpRequest req, String reason) {
						try {
							FSLogger.getInstance().logf(FSLogger.LT.AD_REPORT, "report: " + req.getUrlString() + " failed, reason: " + reason + ", will retry later.");
						} catch (Exception e) {
						}
					}
					@Override
					public void onSuccess(FSHttpRequest req, FSHttpResponse resp) {
						try {
							FSLogger.getInstance().logs(FSLogger.LT.AD_REPORT, "report: " + req.getUrlString() + " success, time used: " + resp.getTimeUsed() + "ms");
						} catch (Exception e) {
							FSLogger.getInstance().logs(FSLogger.LT.AD_REPORT, "report: " + req.getUrlString() + " success, msg: " + e.getMessage());
						}
					}
				});

			} catch (Throwable e) {
				FSLogcat.d(TAG, "reportByUrl", e);
			}
		}
		
		/**
		 * Both SDK paths go through the shared tracking instance; any error it throws is only
		 * logged.
		 */
		private void reportViewBySdk(String url) {
			try {
				Countly.sharedInstance().onExpose(url);
			} catch (Throwable e) {
				FSLogcat.d(TAG, "reportViewBySdk", e);
			}
		}
		
		private void reportClickBySdk(String url) {
			try {
				Countly.sharedInstance().onClick(url);
			} catch (Throwable e) {
				FSLogcat.d(TAG, "reportClickBySdk", e);
			}
		}
	}
}
