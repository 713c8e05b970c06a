/*
 * Builds a ShareParam from a video or media entity and passes it to the FSShare singleton. Both
 * methods use the entity's aword as title, name as source, share as target and still as image
 * address, leave the content empty, and load a bitmap for the still, falling back to a bundled
 * drawable. A null entity leaves the share data as it was.
 */
package com.obrilor.kuaikan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.share.FSLogcat;
import com.obrilor.share.FSShare;
import com.obrilor.share.ShareParam;
import com.obrilor.video.entity.FSKKSubStanceEntity;
import com.obrilor.video.entity.FSMediaEntity;

public class ShareDataBuildHelper {
	/**
	 * The first Context given to getInstance is kept for the instance's lifetime, and later calls
	 * ignore their argument. The public constructor still creates separate instances outside this
	 * cache.
	 */
	private static ShareDataBuildHelper mInstance;
	private Context mContext;

	public ShareDataBuildHelper(Context context) {
		this.mContext = context;
	}

	public static ShareDataBuildHelper getInstance(Context context) {
		if (null == mInstance) {
			mInstance = new ShareDataBuildHelper(context);
		}
		return mInstance;
	}

	/**
	 * 初始化快看视频分享数据
	 *
	 */
	public void initShareVideo(FSKKSubStanceEntity.KKVideo videoEntity) {

		if (videoEntity != null) {

			//分享标题
			String title = videoEntity.getAword();
			//分享内容
			String content = "";
			//分享源
			String name = videoEntity.getName();
			//分享目标地址
			String destUrl = videoEntity.getShare();
			//分享图片资源地址
			String filmImageUrl = videoEntity.getStill();
			//分享默认图片
			Bitmap filmImage = FSImageLoader.getShortCutBmp(mContext, filmImageUrl, R.drawable.kk_default);
			// When the loader returns no bitmap, the default drawable is decoded directly. A
			// decode failure, caught as a Throwable so errors are included, is only logged and
			// leaves a null bitmap, which still goes into ShareParam.
			if (filmImage == null) {
				try {
					filmImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.kk_default);
				} catch (Throwable t) {
					FSLogcat.e("initShareVideo error: " + t);
				}

			}
			ShareParam shareParam = new ShareParam(filmImageUrl, name, title, content, destUrl, filmImage);
			//初始化分享资源
			FSShare.getInstance().initShareData(shareParam);
		}

	}

	/**
	 * 初始化分享媒体对象
	 *
	 * @param mediaEntity
	 */
	public void initShareMedia(FSMediaEntity mediaEntity) {
		if (mediaEntity != null) {
			//分享标题
			String title = mediaEntity.getAword();
			//分享内容
			String content = "";
			//分享源
			String name = mediaEntity.getName();
			//分享目标地址
			String destUrl = mediaEntity.getShare();
			//分享图片资源地址
			String filmImageUrl = mediaEntity.getStill();
			//分享默认图片
			Bitmap filmImage = FSImageLoader.getShortCutBmp(mContext, filmImageUrl, R.drawable.icon_template_still_default);
			// Same fallback as initShareVideo, with the template still placeholder as the default
			// image.
			if (filmImage == null) {
				try {
					filmImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_template_still_default);
				} catch (Throwable t) {
					FSLogcat.e("initShareVideo error: " + t);
				}

			}
			ShareParam shareParam = new ShareParam(filmImageUrl, name, title, content, destUrl, filmImage);
			//初始化分享资源
			FSShare.getInstance().initShareData(shareParam);
		}
	}



}
