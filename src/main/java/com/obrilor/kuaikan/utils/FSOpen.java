/*
 * Opens an address in whatever app handles ACTION_VIEW and maps sub-channel template name strings
 * to enum constants. openBrowser cleans the address before firing the intent, and Template fills a
 * static name-to-constant lookup the first time it is used.
 */
package com.obrilor.kuaikan.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.obrilor.kuaikan.ecyuan.mobile.R;

import java.util.HashMap;
import java.util.Locale;

public class FSOpen {

	/**
	 * Opens the url in a browser
	 * 
	 */
	public static boolean openBrowser(Context ctx, String url) {
		// Returns true only once startActivity has been called; a null or empty url returns false
		// and shows no toast.
		boolean bOpen = false;
		if (!TextUtils.isEmpty(url)) {
			try {
				// remove all blank spaces in url
				String pureUrl = url.replace(" ", "");
				String lowerCaseUrl = pureUrl.toLowerCase(Locale.getDefault());
				// Put an http scheme in front of a url that has none.
				if (!TextUtils.isEmpty(lowerCaseUrl) && Uri.parse(lowerCaseUrl).getScheme() == null) {
					pureUrl = "http://" + pureUrl;
				}
				ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pureUrl)));
				bOpen = true;
			} catch (ActivityNotFoundException ee) {
				// Only a missing handler activity is caught here; any other exception from
				// startActivity reaches the caller.
				Toast.makeText(ctx, R.string.errmsg_open_browser, Toast.LENGTH_SHORT).show();
			}
		}
		return bOpen;
	}
	
	public static class OpenSubChannel {
		// 节目组模板
		public enum Template {
			// 小视频模板
			SUBSTANCE("substance", "小视频"),
			// 首页模板
			SUBSTREAM("substream", "首页"),
			
			// 无，不操作
			NONE("null", "不操作的"),
			// 未知
			UNKNOWN("unknown", "未知的");
			
			public String name;
			public String desc;
			
			private static HashMap<String, Template> map = new HashMap<String, Template>();
			
			private Template(String name, String desc) {
				this.name = name;
				this.desc = desc;
			}
			
			/**
			 * Names not in the map, including null, give UNKNOWN, so the result is never null;
			 * NONE is matched only by the literal string "null".
			 */
			public static Template getTemplate(String name) {
				initTemplates();
				
				if (map.containsKey(name)) {
					return map.get(name);
				}
				
				return UNKNOWN;
			}
			
			private static void initTemplates() {

				// The map is filled on the first lookup, and any non-empty map is taken as
				// complete.
				if (map.size() > 0) {
					return;
				}
				
				// 初始化
				Template[] list = Template.values();
				for(Template template : list) {
					map.put(template.name, template);
				}
			}
		}
	}
	
}
