package com.obrilor.share;

/** Automatically generated file. DO NOT MODIFY */
public final class R 
{
  public static final class drawable  {
    public static final int ic_launcher=0x7f0200e1;
    public static final int qq_icon=0x7f020216;
    public static final int qq_zone_icon=0x7f020217;
    public static final int share=0x7f020239;
    public static final int share_page_cancel_background=0x7f02023b;
    public static final int share_page_view_shape=0x7f02023c;
    public static final int weibo_icon=0x7f020268;
    public static final int weixin_friend_circle_icon=0x7f020269;
    public static final int weixin_icon=0x7f02026a;
  }
  public static final class layout  {
    public static final int activity_weibo_share=0x7f03001e;
    public static final int view_share_item=0x7f030072;
    public static final int view_share_media=0x7f030073;
    public static final int view_share_template=0x7f030074;
  }
  public static final class id  {
    public static final int item_share_desc_view=0x7f0801e8;
    public static final int item_share_layout=0x7f0801e4;
    public static final int item_share_right_layout=0x7f0801e6;
    public static final int item_share_thumb_image=0x7f0801e5;
    public static final int item_share_title_view=0x7f0801e7;
    public static final int share_media_bottom_layout=0x7f08012f;
    public static final int share_media_cancel=0x7f080133;
    public static final int share_media_cancel_layout=0x7f0801e3;
    public static final int share_media_title=0x7f080130;
    public static final int share_view_layout=0x7f080131;
    public static final int view_share_item_icon=0x7f08012c;
    public static final int view_share_item_layout=0x7f08012b;
    public static final int view_share_item_name=0x7f08012d;
    public static final int view_share_page_layout=0x7f08012e;
    public static final int weibo_share_cancel_tv=0x7f080080;
    public static final int weibo_share_content=0x7f080086;
    public static final int weibo_share_editText=0x7f080084;
    public static final int weibo_share_edit_layout=0x7f080083;
    public static final int weibo_share_layout=0x7f08007f;
    public static final int weibo_share_publish_tv=0x7f080082;
    public static final int weibo_share_to_sina_tv=0x7f080081;
    public static final int weibo_share_word_number=0x7f080085;
  }
  public static final class string  {
    public static final int app_name=0x7f0b002e;
    public static final int contentDescription=0x7f0b004f;
    public static final int kk_weibo_share_default_text=0x7f0b00cf;
    public static final int kk_weibo_share_hint_content=0x7f0b00d0;
    public static final int share_app_name=0x7f0b0167;
    public static final int share_not_install_app=0x7f0b016b;
    public static final int share_page_cancel=0x7f0b016c;
    public static final int share_page_title=0x7f0b016d;
    public static final int share_plat_form_qq=0x7f0b016e;
    public static final int share_plat_form_qq_space=0x7f0b016f;
    public static final int share_plat_form_weibo=0x7f0b0170;
    public static final int share_plat_form_weixin=0x7f0b0171;
    public static final int share_plat_form_weixin_friend_circle=0x7f0b0172;
    public static final int weibo_share_cancel=0x7f0b019b;
    public static final int weibo_share_default_text=0x7f0b019c;
    public static final int weibo_share_hint_content=0x7f0b019d;
    public static final int weibo_share_max_text_len=0x7f0b019e;
    public static final int weibo_share_publish=0x7f0b019f;
    public static final int weibo_share_to_sina=0x7f0b01a0;
    public static final int weibosdk_cancel_download_weibo=0x7f0b01a1;
    public static final int weibosdk_not_support_api_hint=0x7f0b01a2;
    public static final int weibosdk_share_update_failed=0x7f0b01a3;
    public static final int weibosdk_share_update_success=0x7f0b01a4;
    public static final int weibosdk_toast_auth_canceled=0x7f0b01a5;
    public static final int weibosdk_toast_auth_failed=0x7f0b01a6;
    public static final int weibosdk_toast_auth_success=0x7f0b01a7;
  }
  public static final class color  {
    public static final int separator_line_color=0x7f07005a;
    public static final int share_item_textnormal=0x7f07005c;
    public static final int share_page_background=0x7f07005d;
    public static final int share_page_title=0x7f07005e;
    public static final int weibo_share_edit_text=0x7f070077;
    public static final int weibo_share_item_template_background=0x7f070078;
    public static final int weibo_share_item_template_desc_text=0x7f070079;
    public static final int weibo_share_item_template_title_text=0x7f07007a;
    public static final int weibo_share_title_ok=0x7f07007b;
  }
  public static final class style {
        public static final int AppBaseTheme=0x7f0c0000;
        public static final int AppTheme=0x7f0c0001;
  }
}
