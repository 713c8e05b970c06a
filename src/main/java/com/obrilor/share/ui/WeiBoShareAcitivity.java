/*
 * Shows a compose screen for sharing a video to Sina Weibo and posts the status through the Weibo
 * SDK. startActivity packs a ShareParam into the intent. onCreate sizes the views from
 * FSShareDimens ratios, attaches listeners, then reads the parameter back to fill the preview card
 * and the hint. A text watcher keeps the typed text inside a 140-character budget that reserves
 * room for the suffix appended on send. Publishing reuses a stored access token while its session
 * is valid; otherwise it starts SSO authorization, whose result comes back through
 * onActivityResult and the mOnAuthSuccess callback, and both paths end in sendToWeiBo.
 */
package com.obrilor.share.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.share.FSLogcat;
import com.obrilor.share.FSShare;
import com.obrilor.share.FSShareDimens;
import com.obrilor.share.R;
import com.obrilor.share.ShareParam;
import com.obrilor.share.bll.FSWeiBoAuth;
import com.obrilor.share.bll.FSWeiBoTokenKeeper;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.StatusesAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享到微博.
 */
public class WeiBoShareAcitivity extends Activity {
    
    private static String TAG = WeiBoShareAcitivity.class.getSimpleName();
    
    // 微博认证授权类
    private SsoHandler mSsoHandler;
    /** 授权信息 */
    private Oauth2AccessToken mAccessToken;
    
    /** 分享参数 */
    private ShareParam mShareParam;
    
    // UI
    private WeiBoShareItemView mWbShareItemView;
    private LinearLayout mWeiBoShareLayout;
    private RelativeLayout mWeiBoShareContentLayout;
    private TextView mWeiBoShareTitle;
    private TextView  mWeiBoShareCancel;
    private TextView  mWeiBoSharePublish;
    private EditText  mWeiBoShareContent;
    private TextView  mWeiBoShareWordNumber;
    
    /**
     * 启动微博分享.
     * @param context
     * @param shareParam 分享参数.
     */
    public static void startActivity(Context context, ShareParam shareParam) {
        // The extra key must match the one read in getIntentData; if they differ, mShareParam
        // stays null and the screen shows no data.
        Intent i = new Intent(context, WeiBoShareAcitivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("weibo_share_params", shareParam);
        i.putExtras(bundle);
        context.startActivity(i);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibo_share);
        // Views are found and sized first because setViewListener and setViewData dereference the
        // fields that findView fills.
        initView();
        setViewListener();
        // A failed read is only logged and the screen stays open. Later code tolerates a null
        // mShareParam: the counter then reserves nothing, and sendToWeiBo returns without posting.
        boolean isSucc = initData();
        if (!isSucc) {
            FSLogcat.e(TAG, "onCreate() failed to initialize Data!");
        }
    }
    
    private void initView() {
        findView();
        setViewDimens();
    }
    
    private void findView() {
        mWeiBoShareLayout        = (LinearLayout) findViewById(R.id.weibo_share_layout);
        mWeiBoShareContentLayout = (RelativeLayout) findViewById(R.id.weibo_share_edit_layout);
        mWeiBoShareTitle         = (TextView) findViewById(R.id.weibo_share_to_sina_tv);
        mWeiBoShareCancel        = (TextView) findViewById(R.id.weibo_share_cancel_tv);
        mWeiBoSharePublish       = (TextView) findViewById(R.id.weibo_share_publish_tv);
        mWeiBoShareContent       = (EditText) findViewById(R.id.weibo_share_editText);
        mWbShareItemView         = (WeiBoShareItemView) findViewById(R.id.weibo_share_content);
        mWeiBoShareWordNumber    = (TextView) findViewById(R.id.weibo_share_word_number);
    }
    
    /**
     * 设置界面的大小跟背景图片比例相匹配.
     */
    private void setViewDimens() {
        setViewLayoutParams();
        setViewTextSize();
        mWbShareItemView.setViewDimens();
    }
    
    private void setViewLayoutParams() {
        // Design sizes are scaled by the window ratios and truncated. For example, with
        // mWindowWidthRatio 2.0 the margin becomes 30 pixels and the top bar height 146.
        int margin = (int) (15.0F * FSShareDimens.mWindowWidthRatio);
        LinearLayout.LayoutParams shareLayoutParams = (LinearLayout.LayoutParams) mWeiBoShareLayout.getLayoutParams();
        shareLayoutParams.setMargins(margin, 0, margin, 0);
        shareLayoutParams.height =
                (int) (73.0F * FSShareDimens.mWindowWidthRatio);
        mWeiBoShareLayout.setLayoutParams(shareLayoutParams);
        
        // The cast requires the preview card's parent in the layout to be a LinearLayout; any
        // other parent type throws ClassCastException here.
        LinearLayout.LayoutParams itemViewParams = 
                (LinearLayout.LayoutParams) mWbShareItemView.getLayoutParams();
        itemViewParams.width = FSShareDimens.mWindowWidth;
        // The card spans the full window width, and its height follows the stored ratio. For
        // example, a width of 1080 with mHeightWidthRatio 0.2 gives 216.
        itemViewParams.height = (int) (itemViewParams.width * FSShareDimens.mHeightWidthRatio);
        mWbShareItemView.setLayoutParams(itemViewParams);
        mWbShareItemView.setPadding(margin, 0, margin, 0);
        
        RelativeLayout.LayoutParams contentParams = 
                (RelativeLayout.LayoutParams) mWeiBoShareContent.getLayoutParams();
        // Only the edit box height is scaled by the height ratio; the other sizes here use the
        // width ratio.
        contentParams.height = 
            (int) (163.0F * FSShareDimens.mWindowHeigtRatio);
        mWeiBoShareContent.setLayoutParams(contentParams);
        
        
        LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) mWeiBoShareContentLayout.getLayoutParams();
        contentLayoutParams.setMargins(margin, margin, margin, 0);
        mWeiBoShareContentLayout.setLayoutParams(contentLayoutParams);
    }
    
    /**
     * 设置字体大小.
     */
    private void setViewTextSize() {
        // All three title-bar labels share one size, so they stay aligned whatever the ratios are.
        int controlTextSize = getTextSize(27);
        mWeiBoShareCancel.setTextSize(controlTextSize);
        mWeiBoSharePublish.setTextSize(controlTextSize);
        mWeiBoShareTitle.setTextSize(controlTextSize);
        
        mWeiBoShareWordNumber.setTextSize(getTextSize(21));
        mWeiBoShareContent.setTextSize(getTextSize(24));
    }
    
    /**
     * 获取适合的字体大小.
     * @param textSize 文字大小
     * @return 适合的字体大小.
     */
    private int getTextSize(int textSize) {
        // The integer overload of setTextSize takes sp, so dividing the scaled pixel size by
        // mScaleDensity makes the text render at about textSize times the ratio in pixels. For
        // example, 27 with ratio 2.0 and scale density 3.0 gives 18 sp, which is 54 pixels. The
        // cast truncates, so 20.25 becomes 20.
        return (int) (textSize * FSShareDimens.mWindowWidthRatio / FSShareDimens.mScaleDensity);
    }

    
    private void setViewListener() {
        // Each button gets its own listener instance, and the listener dispatches on the view id.
        mWeiBoShareCancel.setOnClickListener(getOnClickListener());
        mWeiBoSharePublish.setOnClickListener(getOnClickListener());
        mWeiBoShareContent.addTextChangedListener(getOnTextWatcherListener());
    }
    
    private boolean initData() {
        // 获取分享参数信息.
        mShareParam = getIntentData();
        if (mShareParam == null) {
            FSLogcat.e(TAG, "initData() mShareParam is null !");
            return false;
        }
        setViewData(mShareParam);
        return true;
    }
    
    private ShareParam getIntentData() {
        ShareParam shareParam = null;
        try {
            Intent intent = getIntent();
            // getExtras returns null when the intent has no extras. The resulting
            // NullPointerException, like a ClassCastException from the cast, is caught, so the
            // method returns null instead of crashing.
            Parcelable param = intent.getExtras().getParcelable("weibo_share_params");
            shareParam = (ShareParam) param;
        } catch (Exception e) {
            FSLogcat.e(TAG, "getIntentData() error:" + e);
        }
        return shareParam;
    }
    
    private void setViewData(ShareParam shareParam) {
        if (shareParam == null) {
            FSLogcat.e(TAG, "setViewData() shareParam is null !");
            return;
        }
        
        Drawable drawable = new BitmapDrawable(getResources(), shareParam.getPostBitmap());
        // The title joins the media name and the episode name with no separator between them.
        mWbShareItemView.initWithData(drawable, shareParam.getMediaName() +
                shareParam.getEpisodeName(), shareParam.getAword());
        mWeiBoShareContent.setHint(getHintText(shareParam.getMediaName(), shareParam.getEpisodeName()));
    }
    
    private String getHintText(String media, String episode) {
        String hintText = null;
        try {
            String hintStr = getResources().getString(R.string.kk_weibo_share_hint_content);
            // The media and episode names fill the resource pattern in that order. If the pattern
            // throws, the error is logged and null is returned, which leaves the field with no
            // hint.
            hintText = String.format(hintStr, media, episode);
        } catch (Exception e) {
            FSLogcat.e(TAG, "getHintText() error:" + e);
        }
        return hintText;
    }
    
    private TextWatcher getOnTextWatcherListener() {
        return new TextWatcher() {
            private int editStart;
            private int editEnd;
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) { }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) { }
            
            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) { return; }
                
                // The selection is captured before any trimming, because deleting text moves the
                // cursor.
                editStart = mWeiBoShareContent.getSelectionStart();
                editEnd = mWeiBoShareContent.getSelectionEnd();
                
                int restLength = getRestTextLength(s.length());
                if (restLength >= 0) {
                    mWeiBoShareWordNumber.setText(String.valueOf(restLength));
                } else {
                     // 删除多余输入的字（不会显示出来）
                    Toast.makeText(WeiBoShareAcitivity.this,
                        R.string.weibo_share_max_text_len, Toast.LENGTH_SHORT).show();
                    // Deleting from one position before the selection start to the selection end
                    // removes the character just typed at the cursor. The deletion fires
                    // afterTextChanged again, so a long paste is trimmed one character per nested
                    // call until the remainder fits. That nested call also refreshes the counter.
                    s.delete(editStart - 1, editEnd); 
                }
            }
        };
    }
    
    private int getRestTextLength(int length) {
        int defaultLenght = getDefaultLenght(mShareParam);
        // The budget is 140 characters, minus the suffix appended when sending, minus the typed
        // text. For example, a 30-character video URL plus a 10-character default text, with 90
        // typed characters, leaves 10. Any overflow collapses to -1.
        int restLength = 140 - defaultLenght - length;
        return (restLength < 0) ? -1 : restLength;
    }
    
    private int getDefaultLenght(ShareParam shareParam) {
        int defaultLenght = 0;
        // The video URL and the default text are reserved only when a post image exists. Without
        // one, the whole 140 characters are available.
        if (shareParam != null && shareParam.getPostImage() != null) {
            // String.valueOf turns a null URL into "null", which counts as 4 characters. This
            // matches what the string concatenation in sendToWeiBo appends.
            defaultLenght += String.valueOf(shareParam.getVideoUrl()).length();
            defaultLenght += getDefaultText().length();
        }
        return defaultLenght;
    }
    
    private View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.weibo_share_cancel_tv) {
                    excuteCancelClick();
                } else if (id == R.id.weibo_share_publish_tv) {
                    excutePublishClick();
                }
            }
        };
    }
    
    /**
     * 处理发布按钮的点击.
     */
    protected void excutePublishClick() {
        try {
            // Publishing goes ahead only when the Weibo app is installed and the environment check
            // passes. Any exception, including a null API object, is logged and the click does
            // nothing.
            IWeiboShareAPI weiboAPI = FSShare.getInstance().getWeiBoAPI();
            if (weiboAPI.isWeiboAppInstalled() && weiboAPI.checkEnvironment(true)) {
                ShareToWeiBo(mShareParam);
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, "excutePublishClick() error:" + e);
        }
    }
    
    private void excuteCancelClick() {
        // The keyboard is hidden before finishing, while a focused view still has a window token.
        dismissSoftInput();
        this.finish();
    }
    
    private void ShareToWeiBo(ShareParam shareParam) {
        if (shareParam == null) {
            FSLogcat.e(TAG, "ShareToWeiBo shareParam is null!");
        }
        
        // 获取微博授权信息.
        mAccessToken = FSWeiBoTokenKeeper.readAccessToken(WeiBoShareAcitivity.this);
        if (null != mAccessToken && mAccessToken.isSessionValid()) {
            sendToWeiBo(shareParam, mAccessToken);
            FSLogcat.e(TAG, "ShareToWeiBo mAccessToken is session valid! ");
            return ;
        }
        // 没有授权过，重新认证.
        // 获取认证信息.
        mSsoHandler = new SsoHandler(WeiBoShareAcitivity.this, FSShare.getInstance().getWeiboAuth());
        FSWeiBoAuth weiBoAuth = new FSWeiBoAuth(WeiBoShareAcitivity.this);
        // The token obtained by authorization reaches mOnAuthSuccess, which posts through the same
        // path as a stored token.
        weiBoAuth.initWeiBoAuthorize(mSsoHandler, mOnAuthSuccess);
        FSLogcat.e(TAG, "ShareToWeiBo initWeiBoAuthorize!");
    }
    
    // 微博授权认证的回调.
    FSWeiBoAuth.OnAuthSuccess mOnAuthSuccess = new FSWeiBoAuth.OnAuthSuccess() {

        @Override
        public void handleOnAuthSuccess(Oauth2AccessToken accessToken) {
            // A null or expired token is ignored, so the screen stays open without posting.
            if (accessToken != null && accessToken.isSessionValid()) {
                // 验证成功后，直接发送消息去微博.
                sendToWeiBo(mShareParam, accessToken);
            }
        }
        
    };
    
    /**
     * 分享到微博.
     * @param shareParam 分享参数.
     * @param accessToken 微博验证信息.
     */
    private void sendToWeiBo(ShareParam shareParam, 
        Oauth2AccessToken accessToken) {
        if (shareParam == null) {
            return;
        }
        // Text is trimmed, so input made only of whitespace falls back to the hint sentence built
        // from the media and episode names.
        String text = mWeiBoShareContent.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            text = getHintText(shareParam.getMediaName(), shareParam.getEpisodeName());
        }
        // The video URL and the default text are appended with no separator. For example, typed
        // text "Hi", URL u and default text d give "Hi" + u + d. This is the suffix that
        // getDefaultLenght reserves when a post image is set.
        text += shareParam.getVideoUrl() + getDefaultText();
        String imgUrl = shareParam.getPostImage();
        
        StatusesAPI statusesAPI = new StatusesAPI(accessToken);
        WeiBoRequestListener requestListener = new WeiBoRequestListener();
        // The three nulls fill the optional arguments of uploadUrlText. The server reply is
        // delivered to requestListener.
        statusesAPI.uploadUrlText(text, imgUrl, null, null, null, requestListener);
        Toast.makeText(getApplicationContext(), "发送成功！", Toast.LENGTH_SHORT).show();
        finish();
    }
    
    // 分享微博的请求监听.
    class WeiBoRequestListener implements RequestListener {

        @Override
        public void onComplete(String response) {
            FSLogcat.e(TAG, "onComplete" + response);
            // Only an empty reply or one containing "error_code" is handled. An empty reply makes
            // the JSONObject constructor throw, and that exception is printed without a toast.
            if (TextUtils.isEmpty(response) || response.contains("error_code")) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String error = obj.optString("error");
                    String errorCode = obj.optString("error_code");
                    // The code and the error_message label are joined with no space between them.
                    // An absent field reads as an empty string because optString is used.
                    String message = "error_code: " + errorCode + "error_message: " + error;
                    FSLogcat.e(TAG, message+"");
                    
                    showToast(false, message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onComplete4binary(ByteArrayOutputStream responseOS) {
            FSLogcat.e(TAG, "onComplete4binary ");
            // A binary reply is reported as a failure, showing the stream's toString text.
            showToast(false, responseOS + "");
        }

        @Override
        public void onError(WeiboException e) {
            // SDK errors are only logged; no toast is shown.
            FSLogcat.e(TAG, "onError " + e.getMessage());
        }

        @Override
        public void onIOException(IOException e) {
            FSLogcat.e(TAG, "onIOException " + e.getMessage());
            // Network I/O failures show the exception message in the failure toast.
            showToast(false, e.getMessage());
        }

    }
    
    /**
     * 获取默认文字.
     */
    private String getDefaultText() {
        return getString(R.string.kk_weibo_share_default_text);
    }
    
    private void showToast(boolean isSucceed, String message) {
        // show Toast message
        String launchMsg = isSucceed ? getString(R.string.weibosdk_share_update_success) 
                : getString(R.string.weibosdk_share_update_failed);
        // Every caller shown passes false, so the failed text is used. A non-empty detail is added
        // after a full-width colon.
        if (!TextUtils.isEmpty(message)) {
            launchMsg += "：" + message;
        }
        Toast.makeText(this, launchMsg, Toast.LENGTH_LONG).show();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 授权
        if (mSsoHandler != null) {
            FSLogcat.e(TAG, "onActivityResult");
            // Results are forwarded only once an authorization has created the handler.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
    
    @Override
    protected void onDestroy() {
        // The keyboard is dismissed before super.onDestroy, while the window still exists.
        dismissSoftInput();
        super.onDestroy();
    }
    
    private void dismissSoftInput() {
        try {
            InputMethodManager m = (InputMethodManager) WeiBoShareAcitivity.this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when nothing holds focus. The resulting
            // NullPointerException is caught and logged, so hiding the keyboard is best-effort.
            m.hideSoftInputFromWindow(WeiBoShareAcitivity.this.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            FSLogcat.e(TAG, "error:", e);
        }
    }
}
