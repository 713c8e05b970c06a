package com.obrilor.fwidget;

public final class R {

    public static final class attr {
        public static final int border = 2130772064;
        public static final int border_color = 2130772065;
        public static final int border_width = 2130772066;
        public static final int circularImageViewStyle = 2130772063;
        public static final int default_detail_text = 2130772084;
        public static final int default_detail_text_size = 2130772085;
        public static final int default_detail_textcolor = 2130772086;
        public static final int default_image_bg = 2130772082;
        public static final int default_text = 2130772083;
        public static final int default_text_size = 2130772081;
        public static final int detail_text_top_space = 2130772087;
        public static final int detail_text_visibility = 2130772088;
        public static final int errortext_size = 2130772075;
        public static final int hsradiobtn_width = 2130772080;
        public static final int index_gravity = 2130772074;
        public static final int index_size = 2130772073;
        public static final int moreVisibility = 2130772097;
        public static final int more_src = 2130772096;
        public static final int more_text = 2130772093;
        public static final int more_textColor = 2130772094;
        public static final int more_textSize = 2130772095;
        public static final int no_data_src = 2130772079;
        public static final int no_net_src = 2130772078;
        public static final int radiobtn_width = 2130772089;
        public static final int retrybutton_size = 2130772077;
        public static final int retrytext_size = 2130772076;
        public static final int selector = 2130772067;
        public static final int selector_color = 2130772068;
        public static final int selector_stroke_color = 2130772069;
        public static final int selector_stroke_width = 2130772070;
        public static final int shadow = 2130772071;
        public static final int spacing = 2130772098;
        public static final int title_text = 2130772090;
        public static final int title_textColor = 2130772091;
        public static final int title_textSize = 2130772092;
        public static final int view_height = 2130772072;
    }

    public static final class color {
        public static final int background_section_mark = 2131165191;
        public static final int black = 2131165192;
        public static final int blue = 2131165193;
        public static final int cyan = 2131165199;
        public static final int darkgray = 2131165200;
        public static final int green = 2131165213;
        public static final int orange = 2131165260;
        public static final int red = 2131165271;
        public static final int textcolor_black = 2131165283;
        public static final int textcolor_fire_red = 2131165288;
        public static final int textcolor_grey = 2131165289;
        public static final int textcolor_recommend = 2131165290;
        public static final int textcolor_recommend_mark = 2131165291;
        public static final int textcolor_section_more = 2131165292;
        public static final int textcolor_section_more_press = 2131165293;
        public static final int textcolor_section_title = 2131165294;
        public static final int textcolor_white = 2131165295;
        public static final int white = 2131165308;
        public static final int yellow = 2131165309;
    }

    public static final class dimen {
        public static final int default_text_size = 2131296304;
        public static final int error_retry_size = 2131296309;
        public static final int error_retry_text_size = 2131296310;
        public static final int error_text_size = 2131296311;
        public static final int fontsize_1 = 2131296321;
        public static final int fontsize_2 = 2131296322;
        public static final int fontsize_3 = 2131296323;
        public static final int fontsize_4 = 2131296324;
        public static final int fontsize_startup_copyright = 2131296325;
        public static final int margin_recommend = 2131296369;
        public static final int section_item_spacing = 2131296419;
        public static final int section_margin = 2131296420;
        public static final int section_padding = 2131296421;
        public static final int startup_adbottom_height = 2131296432;
        public static final int startup_timer_fontsize = 2131296433;
    }

    public static final class drawable {
        public static final int background = 2130838124;
        public static final int background_actionbar = 2130838125;
        public static final int background_circle_stroke = 2130837615;
        public static final int background_section = 2130837636;
        public static final int background_topbar = 2130838127;
        public static final int background_topbar_divider = 2130838128;
        public static final int background_window = 2130838129;
        public static final int btn_retry_normal = 2130837668;
        public static final int btn_retry_press = 2130837669;
        public static final int color_divider_horizontal = 2130838130;
        public static final int color_divider_radbtnlist = 2130838131;
        public static final int color_divider_vertical = 2130838132;
        public static final int cycleview_radiobutton_selector = 2130837698;
        public static final int error_retry_selector = 2130837720;
        public static final int guide_radiobutton_selector = 2130837724;
        public static final int guide_ring = 2130837725;
        public static final int guide_ring_press = 2130837726;
        public static final int icon = 2130837732;
        public static final int icon_cycle_default = 2130837736;
        public static final int icon_cycle_radio = 2130837737;
        public static final int icon_cycle_radio_press = 2130837738;
        public static final int icon_default_bg = 2130837739;
        public static final int icon_function_logo = 2130837740;
        public static final int icon_logo_default = 2130837743;
        public static final int icon_more = 2130837744;
        public static final int icon_no_data = 2130837772;
        public static final int icon_no_wlan = 2130837773;
        public static final int textcolor_radiobtn_button_selector = 2130838107;
        public static final int textcolor_section_more = 2130838108;
    }

    public static final class id {
        public static final int centre = 2131230730;
        public static final int cycle_base = 2131231250;
        public static final int cycle_gallery = 2131231251;
        public static final int cycle_radiogroup = 2131231252;
        public static final int default_detail_text = 2131231255;
        public static final int default_image = 2131231253;
        public static final int default_retry = 2131231256;
        public static final int default_text = 2131231254;
        public static final int error_nodata_image = 2131231258;
        public static final int error_nonet_image = 2131231257;
        public static final int error_retry = 2131231261;
        public static final int error_retry_text = 2131231260;
        public static final int error_text = 2131231259;
        public static final int gone = 2131230734;
        public static final int guide_gallery = 2131231262;
        public static final int guide_radiogroup = 2131231263;
        public static final int horizontal_radiobtn_list_group = 2131231264;
        public static final int invisible = 2131230733;
        public static final int left = 2131230729;
        public static final int right = 2131230731;
        public static final int section_base = 2131231265;
        public static final int section_gridView = 2131231272;
        public static final int section_head_home = 2131231266;
        public static final int section_head_mark = 2131231267;
        public static final int section_head_more = 2131231269;
        public static final int section_head_title = 2131231268;
        public static final int section_header_divider = 2131231270;
        public static final int section_spacer = 2131231271;
        public static final int startup_adbottom = 2131230842;
        public static final int startup_adbottom_copyright = 2131230846;
        public static final int startup_adbottom_divider = 2131230844;
        public static final int startup_adbottom_logo = 2131230843;
        public static final int startup_adbottom_splash = 2131230845;
        public static final int visible = 2131230732;
    }

    public static final class layout {
        public static final int view_company_info = 2130903122;
        public static final int view_radiobtn_buttton = 2130903151;
        public static final int widget_cycle = 2130903167;
        public static final int widget_default = 2130903168;
        public static final int widget_error = 2130903169;
        public static final int widget_guide = 2130903170;
        public static final int widget_horizontal_radiobtn_list = 2130903171;
        public static final int widget_section = 2130903172;
    }

    public static final class string {
        public static final int app_name = 2131427374;
        public static final int check_retry = 2131427392;
        public static final int check_wlan = 2131427393;
        public static final int contentDescription = 2131427407;
        public static final int copy_right_obrilor_default = 2131427410;
        public static final int message_image_description = 2131427551;
        public static final int more = 2131427553;
        public static final int no_data = 2131427583;
        public static final int recommend_app = 2131427654;
        public static final int subscribeitemnull = 2131427708;
        public static final int timer = 2131427716;
        public static final int title = 2131427718;
        public static final int widget_retry = 2131427752;
        public static final int widget_retry_text = 2131427753;
    }

    public static final class styleable {
        public static final int[] CustomCircularImageViewTheme = {R.attr.circularImageViewStyle};
        public static final int CustomCircularImageViewTheme_circularImageViewStyle = 0;
        public static final int[] FSCircularImageView = {R.attr.border, R.attr.border_color, R.attr.border_width, R.attr.selector, R.attr.selector_color, R.attr.selector_stroke_color, R.attr.selector_stroke_width, R.attr.shadow};
        public static final int FSCircularImageView_border = 0;
        public static final int FSCircularImageView_border_color = 1;
        public static final int FSCircularImageView_border_width = 2;
        public static final int FSCircularImageView_selector = 3;
        public static final int FSCircularImageView_selector_color = 4;
        public static final int FSCircularImageView_selector_stroke_color = 5;
        public static final int FSCircularImageView_selector_stroke_width = 6;
        public static final int FSCircularImageView_shadow = 7;
        public static final int[] FSCycle = {R.attr.view_height, R.attr.index_size, R.attr.index_gravity};
        public static final int FSCycle_index_gravity = 2;
        public static final int FSCycle_index_size = 1;
        public static final int FSCycle_view_height = 0;
        public static final int[] FSErrorView = {R.attr.errortext_size, R.attr.retrytext_size, R.attr.retrybutton_size, R.attr.no_net_src, R.attr.no_data_src};
        public static final int FSErrorView_errortext_size = 0;
        public static final int FSErrorView_no_data_src = 4;
        public static final int FSErrorView_no_net_src = 3;
        public static final int FSErrorView_retrybutton_size = 2;
        public static final int FSErrorView_retrytext_size = 1;
        public static final int[] FSHScrollRadioBtnList = {R.attr.hsradiobtn_width};
        public static final int FSHScrollRadioBtnList_hsradiobtn_width = 0;
        public static final int[] FSNoContentView = {R.attr.default_text_size, R.attr.default_image_bg, R.attr.default_text, R.attr.default_detail_text, R.attr.default_detail_text_size, R.attr.default_detail_textcolor, R.attr.detail_text_top_space, R.attr.detail_text_visibility};
        public static final int FSNoContentView_default_detail_text = 3;
        public static final int FSNoContentView_default_detail_text_size = 4;
        public static final int FSNoContentView_default_detail_textcolor = 5;
        public static final int FSNoContentView_default_image_bg = 1;
        public static final int FSNoContentView_default_text = 2;
        public static final int FSNoContentView_default_text_size = 0;
        public static final int FSNoContentView_detail_text_top_space = 6;
        public static final int FSNoContentView_detail_text_visibility = 7;
        public static final int[] FSRadioBtnList = {R.attr.radiobtn_width};
        public static final int FSRadioBtnList_radiobtn_width = 0;
        public static final int[] FSSectionView = {R.attr.title_text, R.attr.title_textColor, R.attr.title_textSize, R.attr.more_text, R.attr.more_textColor, R.attr.more_textSize, R.attr.more_src, R.attr.moreVisibility, R.attr.spacing};
        public static final int FSSectionView_moreVisibility = 7;
        public static final int FSSectionView_more_src = 6;
        public static final int FSSectionView_more_text = 3;
        public static final int FSSectionView_more_textColor = 4;
        public static final int FSSectionView_more_textSize = 5;
        public static final int FSSectionView_spacing = 8;
        public static final int FSSectionView_title_text = 0;
        public static final int FSSectionView_title_textColor = 1;
        public static final int FSSectionView_title_textSize = 2;
    }
}
