/*
 * Holds process-wide application identity and network state in a singleton that is created on
 * first use, and keeps that state current as a network observer. Callers are expected to run one
 * of the init overloads first. These store the context before resolving the MAC address and
 * network type, because both read from that context. The MAC comes from the Wi-Fi device when it
 * reports one and is copied into preferences; otherwise it is recovered from preferences or
 * generated there, so it stays the same across launches.
 */
package com.obrilor.video.config;

import android.content.Context;

import com.obrilor.video.net.FSNetObserver;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.FSString;

public class FSApp extends FSNetObserver {
	/**
	 * Placeholder treated the same as a missing address, both from the device and from
	 * preferences; it is also the mac value until init runs.
	 */
	private final String DEFAULT_MAC = "000000000000";
	
	private static FSApp instance = null;
	
	/* application context */
	private Context context = null;
	/* application type */
	private String type = "unknown";
	/* application version */
	private String verion = "0.0.0.0";
	
	/* partner name; */
	private String partner = null;
	/* application net interface mac address */
	private String mac = DEFAULT_MAC;
	
	private String fudid = "";
	
	/* current network */
	private NetType net = NetType.UNKNOWN;
	
	private String sid = "0";
	
	private boolean mainStartted = false;
	
	/* constructor */
	public FSApp() {
		fudid = "";
	}
	
	public static FSApp getInstance() {
		if(instance == null) {
			instance = new FSApp();
		}
		return instance;
	}
	
	/**
	 * Ignores the action and looks up the network again from the stored context, so the result
	 * only reflects the real network after init has set that context.
	 */
	public void notify(NetAction arg) {
		setNet(getNetType());
	}
	
	/**
	 * Same as the six-argument overload except that partner keeps its previous value, which is
	 * null unless it was set earlier; context is assigned first because getInitMac and getNetType
	 * both read it.
	 */
	public void init(Context context, String type, String version, String fudid, String sid) {
		this.context = context;
		this.type = type;
		this.verion = version;
		this.mac = getInitMac();
		this.fudid = fudid;
		this.net = getNetType();
		this.sid = sid;
	}
	
	public void init(Context context, String type, String version, String partner, String fudid, String sid) {
		this.context = context;
		this.type = type;
		this.verion = version;
		this.partner = partner;
		this.mac = getInitMac();
		this.fudid = fudid;
		this.net = getNetType();
		this.sid = sid;
	}
	
	private String getInitMac() {
		/* 
		 * if wifi is on, fetch mac from wifi devices directly,
		 * or , fetch wifi mac address from preference. if mac 
		 * address in preference is the default one, generate a random 
		 * mac address and store to preference. 
		 */
		String tmpMac = FSDevice.Wifi.getMacAddress(context);
		if(tmpMac == null || tmpMac.equals("") || tmpMac.equals(DEFAULT_MAC)) {
			tmpMac = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_MAC);
			if(tmpMac.equals(DEFAULT_MAC)) {
				/* generate a random mac address */
				tmpMac = FSString.randomMacAddress();
				FSPreference.getInstance().putString(FSPreference.PrefID.PREF_MAC, tmpMac);
			}
		} else {
			// A real device address wins: the preference is rewritten only when it differs
			// ignoring case, so it stays available as the fallback for when Wi-Fi is off.
			String tmpPrefMac = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_MAC);
			if(!tmpPrefMac.equalsIgnoreCase(tmpMac)) {
				FSPreference.getInstance().putString(FSPreference.PrefID.PREF_MAC, tmpMac);
			}
		}
		return tmpMac;
	}

	/**
	 * Unlike getInitMac, this never falls back to preferences and never generates an address; it
	 * only adopts a real device address that differs from the current one ignoring case, then
	 * syncs the preference the same way.
	 */
	public synchronized void refreshMac(Context context) {
		String tmpMac = FSDevice.Wifi.getMacAddress(context);
		if(tmpMac != null && !tmpMac.equals("") && !tmpMac.equals(DEFAULT_MAC)) {
			if(!mac.equalsIgnoreCase(tmpMac)) {
				mac = tmpMac;
				String tmpPrefMac = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_MAC);
				if(!tmpPrefMac.equalsIgnoreCase(mac)) {
					FSPreference.getInstance().putString(FSPreference.PrefID.PREF_MAC, mac);
				}
			}
		}
	}
	
	public synchronized void setType(String type) {
		this.type = type;
	}
	
	public synchronized void setVersion(String version) {
		this.verion = version;
	}
	
	public synchronized void setMac(String mac) {
		this.mac = mac;
	}
	
	public synchronized void setNet(NetType net) {
		this.net = net;
	}
	
	public synchronized Context getContext() {
		return this.context;
	}
	
	public synchronized String getType() {
		return this.type;
	}
	
	public synchronized String getVersion() {
		return this.verion;
	}
	
	public synchronized String getPartner() {
		return this.partner;
	}
	
	public synchronized String getMac() {
		return this.mac;
	}

	public synchronized String getFudid() {
		return this.fudid;
	}
	
	public synchronized NetType getCurrentNetType() {
		return this.net;
	}
	
	public synchronized int getNetCode() {
		return this.net.getCode();
	}
	
	/**
	 * For example, an unknown network yields the string "-1".
	 */
	public synchronized String getNetCodeStr() {
		return String.valueOf(this.net.getCode());
	}
	
	public synchronized String getNetTypeName() {
		return this.net.getName();
	}
	
	public synchronized String getSid() {
		return this.sid;
	}
	
	/**
	 * Only drops the context reference; the other fields keep their values, and a later notify
	 * passes that null context to the network lookup.
	 */
	public void destroy() {
		this.context = null;
	}
	
	public boolean isMainStartted() {
		return mainStartted;
	}
	
	public void setMainStartted(boolean mainStartted) {
		this.mainStartted = mainStartted;
	}
	
	/**
	 * Any network kind other than Wi-Fi or mobile, including no network, maps to UNKNOWN.
	 */
	private NetType getNetType() {
		NetType retType = NetType.UNKNOWN;
		FSDevice.Network.Type networkType = FSDevice.Network.getType(context);
		if(networkType == FSDevice.Network.Type.WIFI) {
			retType = NetType.WIFI;
		}else if(networkType == FSDevice.Network.Type.MOBILE) {
			retType = NetType.MOBILE;
		} else {
			retType = NetType.UNKNOWN;
		}
		return retType;
	}
	
	public enum NetType {
		WIFI(1, "wifi"), MOBILE(2, "mobile"), UNKNOWN(-1, "unknown");
		
		private int code;
		private String name;
		
		NetType(int code, String name) {
			this.code = code;
			this.name = name;
		}
		
		public int getCode() {
			return this.code;
		}
		
		public String getName() {
			return this.name;
		}
	};
}
