/*
 * Collects the share module's constants: platform identifiers, per-app Weixin, QQ and Weibo ids,
 * Weibo auth settings, grid column counts and the Weibo text limit. ShareAppType names the hosting
 * app, and ShareAppId bundles the three platform ids for each such app. FSShareImpl switches on
 * the type and reads the ShareAppId constant with the same name.
 */
package com.obrilor.share;

public interface ShareConstants
{
   /**
    * Fields of an interface are implicitly public static final, so this key is constant even
    * without the final keyword.
    */
   public static String KEY_WEIBO_SHARE_PARAMS = "weibo_share_params";
   
   /**
    * Platform identifiers in Android package-name form, one for each share target.
    */
   public static final String SHARE_PLAT_FORM_WEIBO = "com.sina.weibo";
   
   public static final String  SHARE_PLAT_FORM_WEIXIN = "com.tencent.mm";
   
   public static final String SHARE_PLAT_FORM_QQ = "com.tencent.mobileqq";
   
   public static final String SHARE_PLAT_FORM_QQ_SPACE = "com.qzone";
   
   /**
    *腾讯应用请求公参 
    */
   public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
   
   /**
    * 微信应用请求公参 
    */
   public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
   
   /**
    * Per-app Weixin ids; each feeds exactly one ShareAppId constant below, with KUAIKAN using the
    * KK_ one and APHONE using WEIXIN_APP_ID.
    */
   public static final String BAIKE_WEIXIN_APP_ID = "YOUR_BAIKE_WEIXIN_APP_ID";
   
   public static final String BEAUTY_WEIXIN_APP_ID = "YOUR_BEAUTY_WEIXIN_APP_ID";
   
   public static final String FUNNY_WEIXIN_APP_ID = "YOUR_FUNNY_WEIXIN_APP_ID";
   
   public static final String KK_WEIXIN_APP_ID = "YOUR_KK_WEIXIN_APP_ID";
   
   public static final String GAME_WEIXIN_APP_ID = "YOUR_GAME_WEIXIN_APP_ID";
   
   public static final String CAR_WEIXIN_APP_ID = "YOUR_CAR_WEIXIN_APP_ID";
   
   public static final String DIGITAL_WEIXIN_APP_ID = "YOUR_DIGITAL_WEIXIN_APP_ID";
   
   public static final String DANCE_WEIXIN_APP_ID = "YOUR_DANCE_WEIXIN_APP_ID";
   
   public static final String NEWS_WEIXIN_APP_ID = "YOUR_NEWS_WEIXIN_APP_ID";
   
   public static final String ECYUAN_WEIXIN_APP_ID = "YOUR_ECYUAN_WEIXIN_APP_ID";
   
   public static final String NEIHAN_WEIXIN_APP_ID ="YOUR_NEIHAN_WEIXIN_APP_ID";
   
   /**
    * 微博应用请求公参 
    */
   public static final String WEIBO_APP_ID = "YOUR_WEIBO_APP_ID";
   
   /**
    * Passed together with WEIBO_SCOPE to every WeiboAuth that FSShareImpl creates, whatever the
    * app type.
    */
   public static final String WEIBO_REDIRECT_URL = "http://www.redirect.example";
   
   /**
    * Comma-separated permission names requested through WeiboAuth; the concatenation yields one
    * string with no spaces between entries.
    */
   public static final String WEIBO_SCOPE =
         "email,direct_messages_read,direct_messages_write,"
               +"friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
               +"follow_app_official_microblog,invitation_write";
   /**
    * APHONE的分享区
    */
   public static final int APHONE_PLAYER_SHARE_GRIDVIE_COLUMS = 4;
   /**
    * APHONE的评论区分享菜单一行的最大个数
    */
   public static final int APHONE_MEDIA_SHARE_GRIDVIE_COLUMS = 4;
   
   /**
    * Tablet counterparts of the two phone column counts above, with 6 items per row instead of 4.
    */
   public static final int APAD_PLAYER_SHARE_GRIDVIE_COLUMS = 6;
   
   public static final int APAD_MEDIA_SHARE_GRIDVIE_COLUMS = 6;
   
   /**
    * 微博最大输入长度
    */
   public static final int WEIBO_SHARE_MAX_LENGTH = 140;
   
   /**
    * Per-app QQ ids; APHONE uses QQ_APP_ID above instead of a prefixed one, and KUAIKAN uses the
    * KK_ one.
    */
   public static final String  BAIKE_QQ_APP_ID= "YOUR_BAIKE_QQ_APP_ID";
   
   public static final String  KK_QQ_APP_ID= "YOUR_KK_QQ_APP_ID";
   
   public static final String  GAME_QQ_APP_ID= "YOUR_GAME_QQ_APP_ID";
   
   public static final String  NEIHAN_QQ_APP_ID= "YOUR_NEIHAN_QQ_APP_ID";
   
   public static final String  ECYUAN_QQ_APP_ID= "YOUR_ECYUAN_QQ_APP_ID";
   
   public static final String  CAR_QQ_APP_ID= "YOUR_CAR_QQ_APP_ID";
   
   public static final String  DANCE_QQ_APP_ID= "YOUR_DANCE_QQ_APP_ID";
   
   public static final String FUNNY_QQ_APP_ID = "YOUR_FUNNY_QQ_APP_ID";

   public static final String BEAUTY_QQ_APP_ID= "YOUR_BEAUTY_QQ_APP_ID";
   
   public static final String DIGITAL_QQ_APP_ID= "YOUR_DIGITAL_QQ_APP_ID";
   
   public static final String NEWS_QQ_APP_ID= "YOUR_NEWS_QQ_APP_ID";
   
   /**
    * Per-app Weibo ids; APHONE uses WEIBO_APP_ID and KUAIKAN uses the KK_ prefix.
    */
   public static final String GAME_WEIBO_APP_ID = "YOUR_GAME_WEIBO_APP_ID";
   
   public static final String KK_WEIBO_APP_ID = "YOUR_KK_WEIBO_APP_ID";
   
   public static final String DANCE_WEIBO_APP_ID = "YOUR_DANCE_WEIBO_APP_ID";
   
   public static final String CAR_WEIBO_APP_ID = "YOUR_CAR_WEIBO_APP_ID";
   
   public static final String DIGITAL_WEIBO_APP_ID = "YOUR_DIGITAL_WEIBO_APP_ID";
   
   public static final String FUNNY_WEIBO_APP_ID = "YOUR_FUNNY_WEIBO_APP_ID";
   
   public static final String BEAUTY_WEIBO_APP_ID = "YOUR_BEAUTY_WEIBO_APP_ID";
   
   public static final String BAIKE_WEIBO_APP_ID = "YOUR_BAIKE_WEIBO_APP_ID";
   
   public static final String NEWS_WEIBO_APP_ID = "YOUR_NEWS_WEIBO_APP_ID";
   
   public static final String NEIHAN_WEIBO_APP_ID = "YOUR_NEIHAN_WEIBO_APP_ID";
   
   public static final String ECYUAN_WEIBO_APP_ID = "YOUR_ECYUAN_WEIBO_APP_ID";

   
   /**
    * Declares the same twelve names as ShareAppId in the same order. The mapping goes through an
    * explicit switch in FSShareImpl rather than ordinals, so adding a value means adding both a
    * ShareAppId constant and a switch case.
    */
   public enum ShareAppType{APHONE, KUAIKAN, NEWS, FUNNY, BAIKE, 
      BEAUTY, CAR, DIGITAL, GAME, DANCE, ECYUAN, NEIHAN};
   
   public enum ShareAppId
   {
      /**
       * Arguments run Weibo, Weixin, QQ; all three are Strings, so swapping two would still
       * compile and register the wrong id.
       */
      APHONE(WEIBO_APP_ID, 
            WEIXIN_APP_ID, QQ_APP_ID), 
      KUAIKAN(KK_WEIBO_APP_ID, KK_WEIXIN_APP_ID, KK_QQ_APP_ID),
      NEWS(NEWS_WEIBO_APP_ID, NEWS_WEIXIN_APP_ID, NEWS_QQ_APP_ID),
      FUNNY(FUNNY_WEIBO_APP_ID, FUNNY_WEIXIN_APP_ID, FUNNY_QQ_APP_ID),
      BAIKE(BAIKE_WEIBO_APP_ID, BAIKE_WEIXIN_APP_ID, BAIKE_QQ_APP_ID),
      BEAUTY(BEAUTY_WEIBO_APP_ID, BEAUTY_WEIXIN_APP_ID, BEAUTY_QQ_APP_ID),
      CAR(CAR_WEIBO_APP_ID, CAR_WEIXIN_APP_ID, CAR_QQ_APP_ID),  
      DIGITAL(DIGITAL_WEIBO_APP_ID, DIGITAL_WEIXIN_APP_ID, DIGITAL_QQ_APP_ID),  
      GAME(GAME_WEIBO_APP_ID, GAME_WEIXIN_APP_ID, GAME_QQ_APP_ID),  
      DANCE(DANCE_WEIBO_APP_ID, DANCE_WEIXIN_APP_ID, DANCE_QQ_APP_ID),
      ECYUAN(ECYUAN_WEIBO_APP_ID, ECYUAN_WEIXIN_APP_ID, ECYUAN_QQ_APP_ID),
      NEIHAN(NEIHAN_WEIBO_APP_ID, NEIHAN_WEIXIN_APP_ID, NEIHAN_QQ_APP_ID);
      
      /**
       * Not final, so the setters below change the ids for the whole process.
       */
      private String weiboAppId;
      private String weiXinAppId;
      private String qqAppId;
      
      ShareAppId(String weiboAppId, String weiXinAppId, String qqAppId)
      {
         this.weiboAppId = weiboAppId;
         this.weiXinAppId = weiXinAppId;
         this.qqAppId = qqAppId;
      }

      public String getWeiboAppId()
      {
         return weiboAppId;
      }

      /**
       * Enum constants are single shared instances, so this changes the id for every later init;
       * clients already created keep the id they were built with.
       */
      public void setWeiboAppId(String weiboAppId)
      {
         this.weiboAppId = weiboAppId;
      }

      public String getWeiXinAppId()
      {
         return weiXinAppId;
      }

      public void setWeiXinAppId(String weiXinAppId)
      {
         this.weiXinAppId = weiXinAppId;
      }

      public String getQqAppId()
      {
         return qqAppId;
      }

      public void setQqAppId(String qqAppId)
      {
         this.qqAppId = qqAppId;
      }
      
      
   }
}
