/*
 * Requests ad placements and their media through the FSAd singleton and adapts its callbacks to
 * simpler interfaces. requestDeliver loads a placement strategy and reports either the ad list and
 * then its first entry, or a failure text. requestMaterial downloads one ad's material and points
 * that ad at the local file. Preroll chains the two: it fetches the preroll list, reports the
 * summed duration, then loads materials one ad at a time in list order, handing each finished ad
 * to the player callback before starting the next. AdType maps type strings to constants.
 */
package com.obrilor.kuaikan.utils;

import android.text.TextUtils;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.ad.FSAd;
import com.obrilor.video.ad.FSAdCallBack;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.entity.FSAdEntity.AD;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FSPhoneAd {
	private static final String TAG = "FSAd";

	/**
	 * 
	 * @param adId 广告位
	 * @param params
	 * @param callback
	 */
	public static void requestDeliver(final FSAd.Ad adId, final PlayerAdParams params,
											final RequestDeliverCallBack callback) {
		FSHttpParams httpParams = null;
		if (params != null) {
			// With null params, loadStrategy receives null rather than an empty params object.
			httpParams = FSHttpParams.newParams().put(params);
		}
		FSAd.getInstance().loadStrategy(adId, httpParams, getDeliverHandler(callback));
	}

	public static void requestMaterial(final FSAdEntity.AD ad, final RequestMaterialCallBack callback) {
		// ad must not be null; its format selects the material type passed to the loader.
		FSAd.getInstance().loadMaterial(FSAd.getAdType(ad.getFormat()), ad.getMaterial(), getMaterialHandler(ad, callback));
	}

	private static FSAdCallBack.OnLoadStrategy getDeliverHandler(final RequestDeliverCallBack callback) {
		return new FSAdCallBack.OnLoadStrategy() {

			@Override
			public void onSuccess(FSAdEntity adData) {
				if (adData == null) {
					callback.onFailed("FSAdEntity is null");
					return;
				}

				List<AD> mAdList = adData.getAd_list();

				// A list that Utils.isEmptyArray judges empty is reported as a failure, and
				// neither onSuccess is called.
				if (Utils.isEmptyArray(mAdList)) {
					callback.onFailed("ad list is empty");
					return;
				}

				// Both overloads fire, the list first and then its first ad alone, so an
				// implementer that handles both sees the first ad twice.
				callback.onSuccess(mAdList);

				AD ad = mAdList.get(0);
				callback.onSuccess(ad);
			}

			@Override
			public void onFailed(String desc) {
				FSLogcat.e(TAG, "getAdDeliverhandler.onFailed" + desc);
				callback.onFailed(desc);
			}
		};
	}

	private static FSAdCallBack.OnLoadMaterial getMaterialHandler(final FSAdEntity.AD ad,
							final RequestMaterialCallBack callback) {
		return new FSAdCallBack.OnLoadMaterial() {

			@Override
			public void onSuccess(SLMResp resp) {
				// Replaces the material reference on the caller's AD object with the downloaded
				// file's local path before passing that same object on.
				ad.setMaterial(resp.getLocalPath());
				callback.onSuccess(ad);
			}

			@Override
			public void onFailed(ELMResp resp) {
				FSLogcat.e(TAG, "getMaterialHandler.onFailed" + FSString.wrap(resp.getErrMsg()));
				// The error text is only logged, because this onFailed takes no argument.
				callback.onFailed();
			}
		};
	}

	public interface RequestDeliverCallBack {
		void onFailed(String desc);
		void onSuccess(FSAdEntity.AD ad);
		void onSuccess(List<FSAdEntity.AD> list);
	}

	public interface RequestMaterialCallBack {
		void onSuccess(FSAdEntity.AD ad);
		void onFailed();
	}

	/**
	 * Parameters for a player ad request. All four keys exist from construction with empty
	 * strings, and put turns a null or empty value into "", so values set through put or the
	 * setters are never null.
	 */
	public static class PlayerAdParams extends HashMap<String, String> {
		private static final long serialVersionUID = 2192833011549819221L;

		/**
		 * 播放器推广
		 */
		public PlayerAdParams() {
			init();
		}

		private void init() {
			put("mid", "");	//节目组id
			put("vid", "");	//视频id
			put("mtype", "");	//节目组类型
			put("vtype", "");	//视频类型
		}

		/** 节目组id */
		public PlayerAdParams setMid(String mid) { put("mid", mid); return this; }

		/** 视频id */
		public PlayerAdParams setVid(String vid) { put("vid", vid); return this; }

		/** 节目组类型 */
		public PlayerAdParams setMtype(String mtype) { put("mtype", mtype); return this; }

		/** 视频类型 */
		public PlayerAdParams setVtype(String vtype) { put("vtype", vtype); return this; }

		@Override
		public String put(String key, String value) {
			return super.put(key, TextUtils.isEmpty(value) ? "" : value);
		}
	}

	/**
	 * One preroll session per instance: the player callback, the fetched list and the index of the
	 * next ad to load. Overlapping load calls on the same instance share this state.
	 */
	public static class Preroll {
		private static Preroll mInstance = null;
		private OnPrerollCallBack mPrerollCallBack;	//播放器对额外播放广告的回调
		private List<AD> mAdList = new ArrayList<AD>();	//广告集合
		private int mCurrentPosition = 0;	//广告当前位置

		/**
		 * Feeds requestDeliver results into the preroll flow; only the list overload does any
		 * work.
		 */
		private RequestDeliverCallBack mDeliverCallBack = new RequestDeliverCallBack() {

			@Override
			public void onSuccess(List<AD> list) {
				// clear runs first, so a new list replaces anything left from an earlier load.
				// Exceptions, including those from a callback nulled by onDestroy, are swallowed,
				// so a late response does nothing.
				try {
					clear();
					mAdList.addAll(list);
					// The duration is the sum of each ad's getTime, e.g. ads of 15 and 30 give 45,
					// and it is reported before any material is loaded.
					mPrerollCallBack.duration(computingDuration(mAdList));
					loadMaterials();
				} catch (Exception e) {
				}
			}
			private int computingDuration(List<AD> mAdList) {
				int duration = 0;
				for (AD ad : mAdList) {
					duration += ad.getTime();
				}
				return duration;
			}

			@Override
			public void onSuccess(FSAdEntity.AD ad) {
			}

			@Override
			public void onFailed(String desc) {
				onDestroy();
			}
		};

		/**
		 * Creates the shared instance lazily. newInstance also replaces it, so later
		 * defaultInstance calls return the newest one.
		 */
		public static Preroll defaultInstance() {
			if (mInstance == null) {
				mInstance = newInstance();
			}

			return mInstance;
		}

		public static Preroll newInstance() {
			return mInstance = new Preroll();
		}

		/**
		 * Online and local playback request different preroll placements. The callback is stored
		 * before the request so the response can reach it.
		 */
		public void load(boolean isOnline, final PlayerAdParams params, OnPrerollCallBack callBack) {
			mPrerollCallBack = callBack;
			FSPhoneAd.requestDeliver(isOnline ? FSAd.Ad.AD_ONLINE_PREROLL : FSAd.Ad.AD_LOCAL_PREROLL, 
									params, mDeliverCallBack);
		}

		/**
		 * Also runs on any delivery or material failure, dropping the remaining ads and the
		 * callback; later responses then fail inside the try blocks and stop.
		 */
		public void onDestroy() {
			clear();
			mPrerollCallBack = null;
		}

		private void clear() {
			mAdList.clear();
			mCurrentPosition = 0;
		}

		/**
		 * Handles at most one ad per call and post-increments the index. The chain moves on only
		 * from a successful OBRILOR material callback; a DUOMENG ad goes straight to the player,
		 * any other type is skipped, and in both of those cases no further ad is requested.
		 */
		private void loadMaterials() {
			if (mCurrentPosition < mAdList.size()) {
				AD ad = mAdList.get(mCurrentPosition++);
				AdType adType = AdType.getAdType(ad.getAd_type());
				switch (adType) {
				case OBRILOR:
					requestMaterial(ad, getRequestMaterialCallBack());
					break;
				case DUOMENG:
					try {
						mPrerollCallBack.add(ad, adType);
					} catch (Exception e) {
					}
					break;
				default:
					break;
				}
			}
		}

		private RequestMaterialCallBack getRequestMaterialCallBack() {
			return new RequestMaterialCallBack() {

				@Override
				public void onSuccess(FSAdEntity.AD ad) {
					try {
						// The subtype reported to the player comes from the material format, not
						// from the ad type string, so it is OBRILOR_VIDEO, OBRILOR_IMG or UNKNOWN.
						AdType adType = getAdType(ad);
						mPrerollCallBack.add(ad, adType);
						loadMaterials();
					} catch (Exception e) {
					}
				}

				@Override
				public void onFailed() {
					onDestroy();
				}
			};
		}

		/**
		 * Maps the material format to a OBRILOR subtype; anything but video or image becomes
		 * UNKNOWN.
		 */
		private AdType getAdType(FSAdEntity.AD ad) {
			AdType adType = null;
			switch (FSAd.getAdType(ad.getFormat())) {
			case VIDEO:
				adType = AdType.OBRILOR_VIDEO;
				break;
			case IMG:
				adType = AdType.OBRILOR_IMG;
				break;
			default:
				adType = AdType.UNKNOWN;
			}
			return adType;
		}
	}

	public interface OnPrerollCallBack {
		void add(FSAdEntity.AD ad, AdType type);
		void duration(int duration);
	}

	public enum AdType {
		OBRILOR("obrilor"),
		DUOMENG("duomeng"),
		TAOBAO("taobao"),
		OBRILOR_VIDEO("obrilor_video"),
		OBRILOR_IMG("obrilor_img"),
		UNKNOWN("unknown");

		public String name;

		private AdType(String name) {
			this.name = name;
		}

		/**
		 * Uses an exact, case-sensitive match on the type string; any other value, including null,
		 * gives UNKNOWN.
		 */
		public static AdType getAdType(String name) {
			for (AdType type : values()) {
				if (type.name.equals(name)) {
					return type;
				}
			}
			return UNKNOWN;
		}

	}
}
