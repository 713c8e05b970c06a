/*
 * Abstract entry point for the share module: getInstance creates one FSShareImpl on first use and
 * returns that same object afterwards. Callers are expected to call init with an app type before
 * using the platform getters, because the implementation creates the Weixin, QQ and Weibo handles
 * only there.
 */
package com.obrilor.share;

import android.content.Context;

import com.obrilor.share.ui.FSShareView;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

public abstract class FSShare
{
   private static FSShare mInstance = null;
   
   public static FSShare getInstance()
   {
      if(mInstance == null)
         mInstance = new FSShareImpl();
      
      return mInstance;
   }
   
   /**
    * Registers the Weixin, QQ and Weibo clients for the ids tied to shareAppType; the client
    * getters return null until this has run.
    */
   public abstract void init(Context context, ShareConstants.ShareAppType shareAppType);
   
   public abstract void initShareData(ShareParam shareData);
   
   public abstract void setShareViewPlace(FSShareView.ShareViewPlaceType shareViewPlaceType);
   
   public abstract BaseUiListener getTencentIUiListener();
   
   public abstract IWXAPI getWeiXinAPI();
   
   public abstract WeiboAuth getWeiboAuth();
   
   public abstract IWeiboShareAPI getWeiBoAPI();
   
   public abstract Tencent getTencentAPI();
   
   public abstract ShareConstants.ShareAppType getShareAppType();
   
   public abstract void destroy();
   

}
