/*
 * Builds and sends statistics reports as HTTP GET requests, one endpoint per Type constant. A
 * single lazily created instance keeps a set of common fields that init fills. Each report call
 * combines those with values read fresh on every call and with the caller's own fields, then sends
 * the request with the configured retry count. Send outcomes are only logged, and any exception
 * while building or sending is caught and logged, so callers never see a failure. test calls init
 * and then sends nine sample reports with fixed values.
 */
package com.obrilor.video.report;

import com.obrilor.http.FSHttp;
import com.obrilor.http.FSHttpHandler;
import com.obrilor.http.FSHttpParams;
import com.obrilor.http.FSHttpRequest;
import com.obrilor.http.FSHttpResponse;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.util.FSDevice;

public class FSReporter {
	private static FSReporter reporter = null;
	
	/**
	 * Each constant carries the endpoint that report sends to; a new report kind needs a new
	 * constant with its path.
	 */
	public enum Type {
		BOOTSTRAP("http://stat.reports.example/ecom_mobile/bootstrap"),
		EXIT("http://stat.reports.example/ecom_mobile/exit"),
		FBUFFER("http://stat.reports.example/ecom_mobile/fbuffer"),
		DBUFFER("http://stat.reports.example/ecom_mobile/dbuffer"),
		STUCK("http://stat.reports.example/ecom_mobile/stuck"),
		PLAYTM("http://stat.reports.example/ecom_mobile/playtm"),
		PLAYFAILED("http://stat.reports.example/ecom_mobile/playfailed"),
		PLAY("http://stat.reports.example/ecom_mobile/play"),
		DOWNLOAD("http://stat.reports.example/ecom_mobile/download"),
		SERVICEHB("http://stat.reports.example/ecom_mobile/servicehb"),
		PUSHCLICK("http://stat.reports.example/ecom_mobile/pushclick"),
		PUSHREACH("http://stat.reports.example/ecom_mobile/pushreach"),
		P2PTESTDUMP("http://stat.reports.example/ecom_mobile/p2ptestdump"),
		CLICK("http://stat.reports.example/ecom_mobile/click"),
		LIVEPLAY("http://stat.reports.example/ecom_mobile/liveplay"),
		LIVEFBUFFER("http://stat.reports.example/ecom_mobile/livefbuffer"),
		LIVESTUCK("http://stat.reports.example/ecom_mobile/livestuck"),
		ECOM_AD_ERROR("http://stat.reports.example/ecom-ad/appaderror"),
		FSPLAY("http://stat.reports.example/ecom_mobile/fplay");
		
		private String path;
		private Type(String value) {
			path = value;
		}
		
		public String getPath() {
			return path;
		}
	}
	
	/**
	 * Common fields for every report; empty until init runs, so a report sent before init carries
	 * only mac, nt and the caller's fields.
	 */
	private FSHttpParams publicParams = FSHttpParams.newParams();
	
	/**
	 * Every caller, including FSNativeLibraryLoader's static field, shares this one instance and
	 * its common fields.
	 */
	public static FSReporter getInstance() {
		if (reporter == null)
			reporter = new FSReporter();
		return reporter;
	}
	
	/**
	 * dev joins app type, OS version and model with underscores, e.g. type a, version 4.4 and
	 * model m give a_4.4_m. ptnr is added only when a partner is set.
	 */
	public void init() {
		publicParams.put("dev", FSApp.getInstance().getType() + "_" + FSDevice.OS.getVersion() + "_" + FSDevice.OS.getModel())
		.put("ver", FSApp.getInstance().getVersion())
		.put("fudid", FSApp.getInstance().getFudid())
		.put("sid", FSApp.getInstance().getSid());
		
		String partner = FSApp.getInstance().getPartner();
		if (null != partner)
			publicParams.put("ptnr", FSApp.getInstance().getPartner());
	}
	
	/**
	 * A fresh params object is built for each call in this order: common fields, then mac and the
	 * network code read at call time rather than stored by init, then the caller's fields last.
	 */
	public void report(Type type, FSHttpParams params) {
		try {
			FSHttpParams reportParams = FSHttpParams.newParams().mergeToEnd(this.publicParams);
			reportParams.put("mac", FSApp.getInstance().getMac()).put("nt", FSApp.getInstance().getNetCodeStr());
			reportParams.mergeToEnd(params);
			FSHttp.defaultHttpClient().get(type.getPath(), reportParams, FSConfig.getInstance().getInt(FSConfig.ConfigID.APP_REPORT_MAX_RETRY_COUNT), new FSHttpHandler() {
				@Override
				public void onError(FSHttpRequest req, String errMsg) {
					try {
						FSLogger.getInstance().loge(FSLogger.LT.REPORT, "report: " + req.getUrlString() + " failed, error: " + errMsg);
					} catch (Exception e) {
						FSLogger.getInstance().loge(FSLogger.LT.REPORT, "report: " + req.getUrlString() + " failed, msg: " + e.getMessage());
					}
				}
				@Override
				public void onFailed(FSHttpRequest req, FSHttpResponse resp) {
					try {
						FSLogger.getInstance().logf(FSLogger.LT.REPORT, "report: " + req.getUrlString() + " failed, time used: " + resp.getTimeUsed() + "ms");
					} catch (Exception e) {
						FSLogger.getInstance().logf(FSLogger.LT.REPORT, "report: " + req.getUrlString() + " failed, msg: " + e.getMessage());
					}
				}
				
				@Override
				public void onRetry(FSHttpRequest req, String reason) {
					try {
						FSLogger.getInstance().logf(FSLogger.LT.REPORT, "report: " + req.getUrlString() + " failed, reason: " + reason + ", will retry later.");
					} catch (Exception e) {
					}
				}
				@Override
				public void onSuccess(FSHttpRequest req, FSHttpResponse resp) {
					try {
						FSLogger.getInstance().logs(FSLogger.LT.REPORT, "report: " + req.getUrlString() + " success, time used: " + resp.getTimeUsed() + "ms");
					} catch (Exception e) {
						FSLogger.getInstance().logs(FSLogger.LT.REPORT, "report: " + req.getUrlString() + " success, msg: " + e.getMessage());
					}
				}
			});
		} catch (Exception e) {
			// Catches failures while building params or starting the request; the log uses the
			// type's path because no request object exists here.
			FSLogger.getInstance().loge(FSLogger.LT.REPORT, "report: " + type.getPath() + " failed, msg: " + e.getMessage());
		}
	}
	
	/**
	 * Sends one sample report for each of nine types with fixed field values, after running init
	 * so the common fields are set; the samples go through the same send path as real reports.
	 */
	public void test() {
		FSReporter.getInstance().init();
		
		// The sample values include sid and fudid, which are also common fields; how the duplicate
		// keys combine depends on FSHttpParams.mergeToEnd.
		FSReporter.getInstance().report(Type.BOOTSTRAP, FSHttpParams.newParams()
				.put("btype", "1")
				.put("btime", "8489")
				.put("ok", "1")
				.put("sr", "800*1280")
				.put("mem", "2015")
				.put("tdisk", "13353")
				.put("fdisk", "4321")
				.put("sid", "0002")
				.put("rt", "956591508")
				.put("ip", "192.168.160.104")
				.put("broken", "")
				.put("imei", "358882043658920")
				.put("installt", "1")
				.put("fudid", "70818F77A2E3A0E3A1E3A3E3378EA7DA966B21E795BB31AE39C52BD329F6B9D6")
				.put("messageid", ""));
		
		FSReporter.getInstance().report(Type.EXIT, FSHttpParams.newParams()
			.put("usetm", "98759")
			.put("tn", "3")
			.put("sid", "0009")
			.put("rt", "1402641361")
			.put("ip", "10.202.60.238")
			.put("fudid", "8D1B08603535373532313435EF5CAD66B2B50734B31533741E730C892E345E2A"));
		
		// This sample uses ptype 0, while FSNativeLibraryLoader's FSPLAY reports send ptype 1 with
		// the same pos and err keys.
		FSReporter.getInstance().report(Type.PLAYFAILED, FSHttpParams.newParams()
			.put("ih", "d1a81255381345214882c587aea0cda67fae9eea")
			.put("svr", "127.0.0.1")
			.put("pos", "55665")
			.put("err", "2")
			.put("sid", "0085")
			.put("ptype", "0")
			.put("rt", "956591508")
			.put("cl", "3")
			.put("fudid", "8D1B08603535373532313435EF5CAD66B2B50734B31533741E730C892E345E2A"));
		
		FSReporter.getInstance().report(Type.FBUFFER, FSHttpParams.newParams()
			.put("ih", "d1a81255381345214882c587aea0cda67fae9eea")
			.put("svr", "127.0.0.1")
			.put("ok", "0")
			.put("bpos", "4680")
			.put("btm", "16774")
			.put("drate", "-1")
			.put("sid", "1030")
			.put("nrate", "261")
			.put("msok", "0")
			.put("ptype", "0")
			.put("rt", "1402641304")
			.put("ip", "10.202.60.238")
			.put("cl", "3")
			.put("mid", "111832")
			.put("eid", "440945")
			.put("vid", "")
			.put("vt", "1")
			.put("fudid", "8D1B08603535373532313435EF5CAD66B2B50734B31533741E730C892E345E2A")
			.put("messageid", "")
			.put("type", "tv")
			.put("lian", "0")
			.put("rtm", "25576"));
		
		// The sample keys differ by type; for DBUFFER they include dpos, spos and bpos alongside
		// the ih, svr and ptype fields that the other buffering and failure samples also send.
		FSReporter.getInstance().report(Type.DBUFFER, FSHttpParams.newParams()
			.put("ih", "d1a81255381345214882c587aea0cda67fae9eea")
			.put("svr", "127.0.0.1")
			.put("ok", "0")
			.put("dpos", "22521")
			.put("spos", "11122")
			.put("bpos", "521114")
			.put("btm", "5566")
			.put("drate", "-1")
			.put("sid", "0002")
			.put("ptype", "0")
			.put("rt", "956591508")
			.put("ip", "10.202.60.238")
			.put("cl", "1")
			.put("fudid", "8D1B08603535373532313435EF5CAD66B2B50734B31533741E730C892E345E2A"));
		
		FSReporter.getInstance().report(Type.STUCK, FSHttpParams.newParams()
			.put("ih", "d1a81255381345214882c587aea0cda67fae9eea")
			.put("svr", "127.0.0.1")
			.put("ok", "0")
			.put("stkpos", "125365")
			.put("drate", "-1")
			.put("sid", "0002")
			.put("stkres", "-1")
			.put("ptype", "0")
			.put("rt", "956591508")
			.put("ip", "10.202.60.238")
			.put("cl", "1")
			.put("fudid", "8D1B08603535373532313435EF5CAD66B2B50734B31533741E730C892E345E2A"));
		
		FSReporter.getInstance().report(Type.PLAYTM, FSHttpParams.newParams()
			.put("ih", "d1a81255381345214882c587aea0cda67fae9eea")
			.put("spos", "4680")
			.put("epos", "1142080")
			.put("vtm", "53230")
			.put("sid", "1030")
			.put("pn", "0")
			.put("tu", "0")
			.put("ptype", "0")
			.put("prbe", "1")
			.put("rt", "1402641335")
			.put("ip", "10.202.60.238")
			.put("cl", "3")
			.put("fudid", "8D1B08603535373532313435EF5CAD66B2B50734B31533741E730C892E345E2A")
			.put("vt", "1")
			.put("type", "tv")
			.put("mid", "111832")
			.put("eid", "440945")
			.put("sn", "0")
			.put("st", "0"));
		
		FSReporter.getInstance().report(Type.DOWNLOAD, FSHttpParams.newParams()
			.put("mid", "104122")
			.put("ih", "a68e134309a653c11099ad83fadc660ba1c77b51")
			.put("sid", "1030")
			.put("rt", "1402641351")
			.put("ip", "10.202.60.238")
			.put("cl", "2")
			.put("fudid", "8D1B08603535373532313435EF5CAD66B2B50734B31533741E730C892E345E2A")
			.put("messageid", ""));
		
		// PUSHREACH is the only sample here that sends neither rt nor ip.
		FSReporter.getInstance().report(Type.PUSHREACH, FSHttpParams.newParams()
			.put("messagetype", "1")
			.put("messageid", "999")
			.put("videotype", "5")
			.put("ok", "1")
			.put("cmd", "3")
			.put("sid", "1030")
			.put("fudid", "8D1B08603535373532313435EF5CAD66B2B50734B31533741E730C892E345E2A"));
	}
}
