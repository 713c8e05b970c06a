/*
 * Implements the share facade by holding one client handle per platform for the app chosen at
 * init: a Weixin API, a Tencent QQ instance with its log-only listener, and a Weibo auth object
 * plus a share API. init looks up the three ids for the app type and creates the handles in the
 * order Weixin, QQ, Weibo, and the getters then hand them out. Share data and the view placement
 * are only stored for later reads.
 */
package com.obrilor.share;

import android.content.Context;

import com.obrilor.share.ui.FSShareView;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

public class FSShareImpl extends FSShare
{
   private static final String TAG = FSShareImpl.class.getSimpleName();
   
   /**
    * Set at the start of registration, so it holds the requested type even when creating a client
    * fails.
    */
   private ShareConstants.ShareAppType mShareAppType;
   
   private IWXAPI mWeiXinAPI;
   
   private Tencent mTencent;
   
   /**
    * Created only after Tencent.createInstance returns, so it stays at its earlier value, null on
    * a first init, whenever QQ registration throws.
    */
   private BaseUiListener mBaseUiListener;
   
   private WeiboAuth mWeiboAuth;
   
   private IWeiboShareAPI mWeiboShareAPI;
   
   private ShareParam mShareParam;
   
   private FSShareView.ShareViewPlaceType mShareViewPlaceType;

   @Override
   public void init(Context context, ShareConstants.ShareAppType shareAppType)
   {
      registerToResponsePlatForm(context, shareAppType);
   }

   private void registerToResponsePlatForm(Context context, ShareConstants.ShareAppType shareAppType)
   {
      mShareAppType = shareAppType;
      // Each of the twelve ShareAppType values has a case that reads the ShareAppId constant with
      // the same name. A new app type needs a matching case here, or no client is created and the
      // fields keep their earlier or null handles. A null shareAppType makes the enum switch throw
      // NullPointerException.
      switch(shareAppType)
      {
         case APHONE:
            // Weixin is registered first and outside any try, so an exception from its SDK skips
            // QQ and Weibo for this call; calling init again overwrites every handle.
            registerToWeixin(context, ShareConstants.ShareAppId.APHONE.getWeiXinAppId());
            registerToQQ(context, ShareConstants.ShareAppId.APHONE.getQqAppId());
            initWeiBoData(context, ShareConstants.ShareAppId.APHONE.getWeiboAppId());
            break;
         case KUAIKAN:
            registerToWeixin(context, ShareConstants.ShareAppId.KUAIKAN.getWeiXinAppId());
            registerToQQ(context, ShareConstants.ShareAppId.KUAIKAN.getQqAppId());
            initWeiBoData(context, ShareConstants.ShareAppId.KUAIKAN.getWeiboAppId());
            break;
         case  NEWS:
            registerToWeixin(context, ShareConstants.ShareAppId.NEWS.getWeiXinAppId());
            registerToQQ(context, ShareConstants.ShareAppId.NEWS.getQqAppId());
            initWeiBoData(context, ShareConstants.ShareAppId.NEWS.getWeiboAppId());
            break;
         case BAIKE:
            registerToWeixin(context, ShareConstants.ShareAppId.BAIKE.getWeiXinAppId());
            registerToQQ(context, ShareConstants.ShareAppId.BAIKE.getQqAppId());
            initWeiBoData(context, ShareConstants.ShareAppId.BAIKE.getWeiboAppId());
            break;
         case BEAUTY:
            registerToWeixin(context, ShareConstants.ShareAppId.BEAUTY.getWeiXinAppId());
            registerToQQ(context, ShareConstants.ShareAppId.BEAUTY.getQqAppId());
            initWeiBoData(context, ShareConstants.ShareAppId.BEAUTY.getWeiboAppId());
            break;
         case FUNNY:
            registerToWeixin(context, ShareConstants.ShareAppId.FUNNY.getWeiXinAppId());
            registerToQQ(context, ShareConstants.ShareAppId.FUNNY.getQqAppId());
            initWeiBoData(context, ShareConstants.ShareAppId.FUNNY.getWeiboAppId());
            break;
         case CAR:
            registerToWeixin(context, ShareConstants.ShareAppId.CAR.getWeiXinAppId());
            registerToQQ(context, ShareConstants.ShareAppId.CAR.getQqAppId());
            initWeiBoData(context, ShareConstants.ShareAppId.CAR.getWeiboAppId());
            break;
         case DANCE:
            registerToWeixin(context, ShareConstants.ShareAppId.DANCE.getWeiXinAppId());
            registerToQQ(context, ShareConstants.ShareAppId.DANCE.getQqAppId());
            initWeiBoData(context, ShareConstants.ShareAppId.DANCE.getWeiboAppId());
            break;
         case DIGITAL:
            registerToWeixin(context, ShareConstants.ShareAppId.DIGITAL.getWeiXinAppId());
            registerToQQ(context, ShareConstants.ShareAppId.DIGITAL.getQqAppId());
            initWeiBoData(context, ShareConstants.ShareAppId.DIGITAL.getWeiboAppId());
            break;
         case GAME:
            registerToWeixin(context, ShareConstants.ShareAppId.GAME.getWeiXinAppId());
            registerToQQ(context, ShareConstants.ShareAppId.GAME.getQqAppId());
            initWeiBoData(context, ShareConstants.ShareAppId.GAME.getWeiboAppId());
            break;
         case  ECYUAN:
            registerToWeixin(context, ShareConstants.ShareAppId.ECYUAN.getWeiXinAppId());
            registerToQQ(context, ShareConstants.ShareAppId.ECYUAN.getQqAppId());
            initWeiBoData(context, ShareConstants.ShareAppId.ECYUAN.getWeiboAppId());
            break;
         case NEIHAN:
            registerToWeixin(context, ShareConstants.ShareAppId.NEIHAN.getWeiXinAppId());
            registerToQQ(context, ShareConstants.ShareAppId.NEIHAN.getQqAppId());
            initWeiBoData(context, ShareConstants.ShareAppId.NEIHAN.getWeiboAppId());
            break;
      }
   }
   
   /**
    * Builds the Weibo auth object with the shared redirect URL and permission scope, plus a share
    * API for the same app id; each call replaces both fields.
    */
   private void initWeiBoData(Context context, String weiBoAppId)
   {
      // 创建WeiboAPI对象  
      mWeiboAuth  =new WeiboAuth(context,weiBoAppId,ShareConstants.WEIBO_REDIRECT_URL,ShareConstants.WEIBO_SCOPE);
      mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, weiBoAppId);
   }
   
   private void registerToQQ(Context context,  String qqAppId)
   {
      // Any exception from the Tencent SDK is only printed, leaving mTencent and mBaseUiListener
      // at their earlier values.
      try
      {
         mTencent = Tencent.createInstance(qqAppId, context);
         mBaseUiListener = new BaseUiListener();
      }
      catch  (Exception e)
      {
         e.printStackTrace();
      }
   }
   
   private void registerToWeixin(Context context, String weiXinAppId)
   {
      mWeiXinAPI  = WXAPIFactory.createWXAPI(context, weiXinAppId, true);
      // A false result is only logged; mWeiXinAPI keeps the new handle either way, so getWeiXinAPI
      // still returns it.
      boolean isSuccess = mWeiXinAPI.registerApp(weiXinAppId);
      if(isSuccess == false)
      {
         FSLogcat.d(TAG, "registerToWeixin() registerToWeixin is failed!");
      }
   }
   
   @Override
   public void initShareData(ShareParam shareParam)
   {
      // Stored as given and read back through getmShareParam, which FSShare does not declare, so
      // callers need the FSShareImpl type to reach it.
      mShareParam = shareParam;
   }
   
   @Override
   public IWXAPI getWeiXinAPI()
   {
      // The check only logs, and the method still returns null when init has not run or has
      // failed, so callers must test the result; the other platform getters work the same way.
      if(mWeiXinAPI == null)
      {
         FSLogcat.e(TAG, "getWeiXinAPI() mWeiXinAPI is null");
      }
      
      return mWeiXinAPI;
   }
   
   @Override
   public Tencent getTencentAPI()
   {
      if(mTencent == null)
      {
         FSLogcat.e(TAG, "getTencentAPI()  mTencent is null");
      }
      
      return mTencent;
   }

   public ShareParam getmShareParam()
   {
      return mShareParam;
   }

   @Override
   public IWeiboShareAPI getWeiBoAPI()
   {
      if(mWeiboShareAPI == null)
      {
         FSLogcat.e(TAG, "getWeiBoAPI() mWeiboShareAPI is null");
      }
      
      return mWeiboShareAPI;
   }

   @Override
   public WeiboAuth getWeiboAuth()
   {
      if(mWeiboAuth== null)
      {
         FSLogcat.e(TAG, "getWeiboAuth() mWeiboAuth is null");
      }
      
      return mWeiboAuth;
   }

   @Override
   public void destroy()
   {
   }

   @Override
   public BaseUiListener getTencentIUiListener()
   {
      // Unlike the other getters this one logs nothing; it is null until registerToQQ has
      // succeeded.
      return mBaseUiListener;
   }

   @Override
   public void setShareViewPlace(FSShareView.ShareViewPlaceType shareViewPlaceType)
   {
      mShareViewPlaceType = shareViewPlaceType;
   }

   public FSShareView.ShareViewPlaceType getmShareViewPlaceType()
   {
      // Logs but still returns null when setShareViewPlace has not been called.
      if(mShareViewPlaceType == null)
         FSLogcat.e(TAG, "mShareViewPlaceType is null!");
      
      return mShareViewPlaceType;
   }

@Override
public ShareConstants.ShareAppType getShareAppType()
{
   // Null until init has been called.
   return mShareAppType;
}
}
