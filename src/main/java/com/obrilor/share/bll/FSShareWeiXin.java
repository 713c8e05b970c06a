/*
 * Shares a ShareParam to WeChat as a video message. shareToWeiXin wraps the video URL in a
 * WXVideoObject, adds the title, description and a JPEG thumbnail made by compressBitmap with a 32
 * KB limit, and sends the request through the IWXAPI held by FSShare. The WEIXIN type uses scene
 * 0; any other type gets scene 1 only when the installed app reports a support level above the
 * constant. clickShareViewItem catches and logs any exception thrown along the way.
 */
package com.obrilor.share.bll;

import android.content.Context;
import android.graphics.Bitmap;

import com.obrilor.share.FSLogcat;
import com.obrilor.share.FSShare;
import com.obrilor.share.ShareParam;
import com.obrilor.share.ui.FSShareView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;

public class FSShareWeiXin implements FSShareView.IshareViewItemClick {

	private static String TAG = FSShareWeiXin.class.getSimpleName();
	private Context mContext;

	public FSShareWeiXin(Context context) {
		mContext = context;
        
	}

	@Override
	public void clickShareViewItem(ShareParam shareParam, FSShareView.PlatFormType type) {
		try {
			shareToWeiXin(shareParam, type);
		} catch (Exception e) {
			FSLogcat.e(TAG, "clickShareViewItem", e);
		}

	}

	private void shareToWeiXin(ShareParam shareParam, FSShareView.PlatFormType type) {
		
		if(shareParam == null){
			FSLogcat.e(TAG, "shareToWeiXin() shareParam is null!");
			return;
		}
		FSLogcat.e(TAG, "shareToWeiXin !");
		WXVideoObject video = new WXVideoObject();
		video.videoUrl = shareParam.getVideoUrl();
		
		// Returns without sending when the SDK rejects the video object, so nothing reaches
		// WeChat.
		if (!video.checkArgs()) {
			FSLogcat.e("shareToWeiXin  video is illegal!");
			return;
		}
		WXMediaMessage msg = new WXMediaMessage(video);
		msg.title = shareParam.getMediaName() + shareParam.getEpisodeName();
		msg.description = shareParam.getAword();
		
		// Returns null when there is no bitmap. In that case the message goes out without
		// thumbData.
		msg.thumbData = compressBitmap(shareParam.getPostBitmap(), 32);
		
		// The size check uses integer division, so a thumbnail of 32.9 KB counts as 32 and passes,
		// while 33 KB is rejected and nothing is sent.
		int pictureSize = msg.thumbData == null ?0:msg.thumbData.length/1024;
		
		if(pictureSize > 32){
			FSLogcat.e(TAG, "shareToWeiXin() the size of share iamge is too large!!!");
			return;
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("video");
		req.message = msg;
		
		IWXAPI api = FSShare.getInstance().getWeiXinAPI();
		if(api == null){
			FSLogcat.e(TAG, "shareToWeiXin weiXinAPI is null!");
			return;
		}
		// For a non-WEIXIN type on an app whose support level is not above the constant, req.scene
		// is left untouched.
		boolean isSkipWeixin = type == FSShareView.PlatFormType.WEIXIN?true:false;
		
		if (isSkipWeixin) {
			req.scene = 0;
		} else {
			if (api.getWXAppSupportAPI() > 0x21020001) {
				req.scene = 1;
			}
		}
		api.sendReq(req);
		
	}

	/**
	 * Builds a transaction string made of the type followed by the current millisecond count, for
	 * example "video" plus that number. With a null type it uses the number alone.
	 */
	public String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * 把bitmap对象，转换成字节数组byte[]
	 */
	@SuppressWarnings("unused")
	private byte[] bmpToByteArray(Bitmap bmp) {
		// Unlike compressBitmap, this encodes once at JPEG quality 50 and puts no bound on the
		// size.
		if (bmp == null) {
			FSLogcat.e(TAG, "bmpToByteArray bitmap is null !");
			return null;
		}

		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 50, output);
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * 压缩Bitmap对象
	 * 
	 * @param src
	 * @param maxSize
	 *            （单位：kb）
	 */
	public byte[] compressBitmap(Bitmap src, float maxSize) {

		// Returns the quality-100 JPEG as is when it already fits within maxSize. Otherwise
		// quality drops by 4 from 100 (96, 92, and so on) until the output fits. If even quality 4
		// is too large, options reaches 0 after the buffer is reset, and an empty array is
		// returned.
		if (src == null) {
			return null;
		}

		ByteArrayOutputStream full = new ByteArrayOutputStream();
		src.compress(Bitmap.CompressFormat.JPEG, 100, full);
		if (full.size() / 1024f <= maxSize) { // 小于目标大小，不处理
			return full.toByteArray();
		}

		int options = 100;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		src.compress(Bitmap.CompressFormat.JPEG, options, baos); // 这里压缩options%，把压缩后的数据存放到baos中

		while (baos.toByteArray().length / 1024f > maxSize) {
			options -= 4;// 每次都减少4
			baos.reset();// 重置baos即清空baos
			if (options <= 0) {

				break;
			}

			src.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
		}

		return baos.toByteArray();
	}

	public float getSizeOfBitmap(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		// The division is done in ints before conversion to float, so the fraction is dropped:
		// 1500 bytes gives 1.0.
		float kb = baos.toByteArray().length / 1024;
		return kb;
	}
}
