/*
 * Shares a ShareParam to QQ or to Qzone when a share panel item is clicked. Both paths build a
 * Bundle with a title (media name followed by episode name), summary, target URL and image, then
 * call the Tencent API held by the FSShare singleton, passing the Activity and FSShare's shared
 * listener. mContext must be an Activity, because it is cast before each call.
 */
package com.obrilor.share.bll;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.obrilor.share.FSLogcat;
import com.obrilor.share.FSShare;
import com.obrilor.share.ShareParam;
import com.obrilor.share.ui.FSShareView;

import java.util.ArrayList;

public class FSShareQQ implements FSShareView.IshareViewItemClick {

	private static String TAG = FSShareQQ.class.getSimpleName();

	private Context mContext;

	public FSShareQQ(Context context) {
		mContext = context;
	}

	@Override
	public void clickShareViewItem(ShareParam shareParam, FSShareView.PlatFormType type) {

		// Every type other than QQ, whatever it is, goes to Qzone.
		if (type == FSShareView.PlatFormType.QQ) {
			shareToQQ(shareParam);
		} else {
			shareToQzone(shareParam);
		}
	}

	private void shareToQQ(ShareParam shareParam) {

		if (shareParam == null) {
			FSLogcat.e(TAG, "shareToQQ() shareParam is null!");
			return;
		}

		Bundle params = new Bundle();
		params.putInt("req_type", 1);

		// Java string concatenation turns a null media or episode name into the text "null" inside
		// the title.
		params.putString("title", shareParam.getMediaName()
				+ shareParam.getEpisodeName());// 分享的标题
		params.putString("summary", shareParam.getAword());
		params.putString(
				"targetUrl",
				shareParam.getVideoUrl());
		params.putString("imageUrl",
				shareParam.getPostImage());
		params.putString("appName", "示例应用");

		// A ClassCastException from a context that is not an Activity, or any error from the SDK,
		// is caught here and only logged, so the user gets no feedback.
		try {
			FSShare.getInstance()
					.getTencentAPI()
					.shareToQQ((Activity) mContext, params,
							FSShare.getInstance().getTencentIUiListener());
		} catch (Exception e) {
			FSLogcat.e(TAG, "shareToQQ error:" + e);
		}
	}

	private void shareToQzone(ShareParam shareParam) {
		if (shareParam == null) {
			FSLogcat.e(TAG, "shareToQzone() shareParam is null!");
			return;
		}

		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", shareParam.getMediaName()
				+ shareParam.getEpisodeName());// 分享的标题
		params.putString("summary", shareParam.getAword());
		params.putString(
				"targetUrl",
				shareParam.getVideoUrl());

		// Qzone receives the image as a one-element list under "imageUrl", while QQ receives a
		// single string under the same key.
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(shareParam.getPostImage());
		params.putStringArrayList("imageUrl", imageUrls);
		try {
			FSShare.getInstance()
					.getTencentAPI()
					.shareToQzone((Activity) mContext, params,
							FSShare.getInstance().getTencentIUiListener());

		} catch (Exception e) {
			FSLogcat.e(TAG, "shareToQzone error:" + e);
		}

	}

}
