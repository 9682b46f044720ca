package com.allarix.paperlandlib;

public final class R {
    public static final class array {
        public static final int intervalNames = 0x7f080000;
        public static final int intervalValues = 0x7f080001;
        public static final int precipTypeNames = 0x7f080002;
        public static final int precipTypeValues = 0x7f080003;
        public static final int themeNotifyNames = 0x7f080004;
        public static final int themeNotifyValues = 0x7f080005;
        public static final int timeTypeNames = 0x7f080006;
        public static final int timeTypeValues = 0x7f080007;
    }
    public static final class attr {
        public static final int alwaysEnabled = 0x7f010002;
        public static final int label0 = 0x7f010004;
        public static final int label1 = 0x7f010005;
        public static final int label2 = 0x7f010006;
        public static final int label3 = 0x7f010007;
        public static final int label4 = 0x7f010008;
        public static final int labelSuffix = 0x7f010003;
        public static final int maximum = 0x7f010001;
        public static final int minimum = 0x7f010000;
    }
    public static final class bool {
        public static final int FloatActivity = 0x7f070000;
    }
    public static final class color {
        public static final int clear_black = 0x7f090000;
    }
    public static final class drawable {
        public static final int button_back = 0x7f020000;
        public static final int button_back_shape = 0x7f020001;
        public static final int crinkle = 0x7f020002;
        public static final int ic_action_camera = 0x7f020003;
        public static final int ic_action_check_list = 0x7f020004;
        public static final int ic_action_navigation_expand_more = 0x7f020005;
        public static final int ic_action_refresh = 0x7f020006;
        public static final int ic_launcher = 0x7f020007;
        public static final int ic_notify_theme = 0x7f020008;
        public static final int images1 = 0x7f020009;
        public static final int images2 = 0x7f02000a;
        public static final int images3 = 0x7f02000b;
        public static final int images4 = 0x7f02000c;
        public static final int land1 = 0x7f02000d;
        public static final int random_widget_icon = 0x7f02000e;
        public static final int toast_frame_holo = 0x7f02000f;
        public static final int widget_icon_settings = 0x7f020010;
        public static final int no_image = 0x7f020011;
        public static final int translucent_background = 0x7f020012;
    }
    public static final class id {
        public static final int BetaEditText = 0x7f0b0005;
        public static final int WeatherInfoButton = 0x7f0b005e;
        public static final int about_content_panel = 0x7f0b0000;
        public static final int about_message = 0x7f0b0002;
        public static final int about_scrollview = 0x7f0b0001;
        public static final int alpha_camera_button = 0x7f0b0039;
        public static final int alpha_random_button = 0x7f0b003a;
        public static final int button_bar = 0x7f0b0010;
        public static final int button_bar1 = 0x7f0b0038;
        public static final int button_bar2 = 0x7f0b003c;
        public static final int button_bar_manage = 0x7f0b0011;
        public static final int button_bar_zoom = 0x7f0b0014;
        public static final int button_cancel = 0x7f0b0013;
        public static final int button_ok = 0x7f0b0012;
        public static final int buy_button_bar = 0x7f0b0006;
        public static final int buy_market_button = 0x7f0b0007;
        public static final int buy_pic_snow = 0x7f0b000a;
        public static final int buy_scroll_view = 0x7f0b0008;
        public static final int buy_text_1 = 0x7f0b0009;
        public static final int checkbox = 0x7f0b002d;
        public static final int choose_textures_button = 0x7f0b003e;
        public static final int choose_themes_button = 0x7f0b003d;
        public static final int color_freq_1 = 0x7f0b0022;
        public static final int color_freq_2 = 0x7f0b0023;
        public static final int color_freq_3 = 0x7f0b0024;
        public static final int color_freq_4 = 0x7f0b0025;
        public static final int color_preference_layout = 0x7f0b000e;
        public static final int color_preference_widget = 0x7f0b000f;
        public static final int color_swatch = 0x7f0b000c;
        public static final int export_button_copy = 0x7f0b0018;
        public static final int export_button_email = 0x7f0b001a;
        public static final int export_button_qr = 0x7f0b001c;
        public static final int export_button_sms = 0x7f0b001b;
        public static final int export_tf_link = 0x7f0b0019;
        public static final int free_blocker_background = 0x7f0b0059;
        public static final int freq_color_holder = 0x7f0b001d;
        public static final int freq_scroll_view = 0x7f0b0021;
        public static final int freq_seekbar = 0x7f0b001e;
        public static final int freq_slider_max = 0x7f0b0020;
        public static final int freq_slider_min = 0x7f0b001f;
        public static final int icon = 0x7f0b000b;
        public static final int image = 0x7f0b002c;
        public static final int image_view = 0x7f0b0017;
        public static final int import_button_bar = 0x7f0b0026;
        public static final int import_button_import = 0x7f0b0027;
        public static final int import_edit_text = 0x7f0b002b;
        public static final int import_preview_image = 0x7f0b002a;
        public static final int import_preview_image_border = 0x7f0b0029;
        public static final int import_scroll_view = 0x7f0b0028;
        public static final int list = 0x7f0b0058;
        public static final int manager_image_current = 0x7f0b0033;
        public static final int overflow = 0x7f0b002f;
        public static final int pref_panel = 0x7f0b004b;
        public static final int profiles_save_button = 0x7f0b0034;
        public static final int random_check_list = 0x7f0b0036;
        public static final int random_double_tap_cb = 0x7f0b003f;
        public static final int random_instructions = 0x7f0b0037;
        public static final int random_switch_interval_button = 0x7f0b003b;
        public static final int randomize_helper_text = 0x7f0b0056;
        public static final int rb_mine = 0x7f0b0054;
        public static final int rb_online = 0x7f0b0055;
        public static final int resume_delete_help_text = 0x7f0b0035;
        public static final int resume_row_image = 0x7f0b0031;
        public static final int resume_row_image2 = 0x7f0b0032;
        public static final int screenshot_button_bar = 0x7f0b0044;
        public static final int screenshot_button_save = 0x7f0b0046;
        public static final int screenshot_button_share = 0x7f0b0045;
        public static final int screenshot_check_bar = 0x7f0b0049;
        public static final int screenshot_checkbox_qr = 0x7f0b004a;
        public static final int screenshot_preview_image = 0x7f0b0047;
        public static final int screenshot_qr_image = 0x7f0b0048;
        public static final int sign_in_confirm = 0x7f0b0043;
        public static final int sign_in_email = 0x7f0b0041;
        public static final int sign_in_name = 0x7f0b0040;
        public static final int sign_in_password = 0x7f0b0042;
        public static final int slider_bar = 0x7f0b004f;
        public static final int slider_cur = 0x7f0b004c;
        public static final int slider_max = 0x7f0b004e;
        public static final int slider_min = 0x7f0b004d;
        public static final int slider_preference_widget = 0x7f0b0050;
        public static final int tabs = 0x7f0b0052;
        public static final int text = 0x7f0b002e;
        public static final int text1 = 0x7f0b000d;
        public static final int text2 = 0x7f0b0030;
        public static final int theme_button_bar = 0x7f0b0051;
        public static final int theme_group = 0x7f0b0053;
        public static final int theme_switch_image = 0x7f0b005a;
        public static final int theme_switch_loading = 0x7f0b005b;
        public static final int theme_switch_message = 0x7f0b005c;
        public static final int theme_switch_spinner = 0x7f0b005d;
        public static final int tip_bar = 0x7f0b0057;
        public static final int widget_icon = 0x7f0b0004;
        public static final int widget_image = 0x7f0b0003;
        public static final int wp_disable_lw = 0x7f0b0062;
        public static final int wp_disable_sign = 0x7f0b0061;
        public static final int wp_free_section = 0x7f0b0063;
        public static final int wp_keep = 0x7f0b005f;
        public static final int wp_pro_section = 0x7f0b0060;
        public static final int wp_show_pro = 0x7f0b0064;
        public static final int zoom_in = 0x7f0b0015;
        public static final int zoom_out = 0x7f0b0016;
    }
    public static final class layout {
        public static final int about_content = 0x7f030000;
        public static final int appwidget = 0x7f030001;
        public static final int beta_dialog = 0x7f030002;
        public static final int buy_holiday_layout = 0x7f030003;
        public static final int color_list_item = 0x7f030004;
        public static final int color_preference_widget = 0x7f030005;
        public static final int crop_layout = 0x7f030006;
        public static final int export_layout = 0x7f030007;
        public static final int freq_item = 0x7f030008;
        public static final int freq_layout = 0x7f030009;
        public static final int import_layout = 0x7f03000a;
        public static final int import_lt = 0x7f03000b;
        public static final int item = 0x7f03000c;
        public static final int list_item = 0x7f03000d;
        public static final int notes_list = 0x7f03000e;
        public static final int randomize_layout = 0x7f03000f;
        public static final int register_layout = 0x7f030010;
        public static final int screenshot_layout = 0x7f030011;
        public static final int settings_layout = 0x7f030012;
        public static final int sign_in_layout = 0x7f030013;
        public static final int slider_preference = 0x7f030014;
        public static final int slider_preference_widget = 0x7f030015;
        public static final int theme_manager_layout_pro = 0x7f030016;
        public static final int theme_switch_layout = 0x7f030017;
        public static final int weather_info = 0x7f030018;
        public static final int weather_prompt = 0x7f030019;
        public static final int widget_random = 0x7f03001a;
    }
    public static final class raw {
        public static final int batch_shader_vert = 0x7f050000;
        public static final int lighted_shader_frag = 0x7f050001;
        public static final int lighted_shader_vert = 0x7f050002;
        public static final int pack = 0x7f050003;
        public static final int sky_shader_frag = 0x7f050004;
        public static final int sky_shader_vert = 0x7f050005;
        public static final int standard_shader_frag = 0x7f050006;
        public static final int standard_shader_vert = 0x7f050007;
    }
    public static final class string {
        public static final int AboutMessage = 0x7f0a0000;
        public static final int AboutTitle = 0x7f0a0001;
        public static final int BackupDir = 0x7f0a0002;
        public static final int CommunityName = 0x7f0a0003;
        public static final int CurrentNotSetFormat = 0x7f0a0004;
        public static final int CurrentNotSetFormatShort = 0x7f0a0005;
        public static final int LicenseTitle = 0x7f0a0006;
        public static final int Licenses = 0x7f0a0007;
        public static final int PackageName = 0x7f0a0008;
        public static final int PicDir = 0x7f0a0009;
        public static final int ProPackageName = 0x7f0a000a;
        public static final int ServiceName = 0x7f0a000b;
        public static final int ShowProMessage = 0x7f0a000c;
        public static final int ThemeManagerIntro = 0x7f0a000d;
        public static final int ThemeManagerIntroFree = 0x7f0a000e;
        public static final int ThemeManagerIntroFreeOnline = 0x7f0a000f;
        public static final int ThemeManagerIntroOnline = 0x7f0a0010;
        public static final int TroubleshootingMessage = 0x7f0a0011;
        public static final int TroubleshootingTitle = 0x7f0a0012;
        public static final int WhatsNew = 0x7f0a0013;
        public static final int WhatsNewVersion = 0x7f0a0014;
        public static final int descriptionText = 0x7f0a0015;
        public static final int export_prefix = 0x7f0a0016;
        public static final int export_prefix_old = 0x7f0a0017;
        public static final int randomize_version = 0x7f0a0018;
        public static final int service_display_name = 0x7f0a001a;
        public static final int settings_title = 0x7f0a001b;
        public static final int theme_list_file = 0x7f0a001c;
        public static final int title = 0x7f0a001d;
        public static final int titlePro = 0x7f0a001e;
    }
    public static final class style {
        public static final int AppTheme = 0x7f060000;
        public static final int AppThemeClear = 0x7f060001;
        public static final int AppThemeDialog = 0x7f060002;
        public static final int AppThemeFloat = 0x7f060003;
        public static final int AppThemeNoBack = 0x7f060004;
        public static final int AppThemeRandomize = 0x7f060009;
        public static final int AppThemeSettings = 0x7f06000a;
        public static final int AppThemeThemeManager = 0x7f06000b;
        public static final int AppThemeWallBack = 0x7f060005;
        public static final int MyListTextAppearanceDefault = 0x7f060006;
        public static final int MyListTextAppearanceMedium = 0x7f060007;
        public static final int MyListTextAppearanceSmall = 0x7f060008;
        public static final int Theme_Clear = 0x7f06000c;
        public static final int Theme_Translucent = 0x7f06000d;
    }
    public static final class xml {
        public static final int appwidget_info = 0x7f040000;
        public static final int settings = 0x7f040002;
    }
    public static final class styleable {
        public static final int[] MySeekBarPreference = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008 };
        public static final int MySeekBarPreference_alwaysEnabled = 2;
        public static final int MySeekBarPreference_label0 = 4;
        public static final int MySeekBarPreference_label1 = 5;
        public static final int MySeekBarPreference_label2 = 6;
        public static final int MySeekBarPreference_label3 = 7;
        public static final int MySeekBarPreference_label4 = 8;
        public static final int MySeekBarPreference_labelSuffix = 3;
        public static final int MySeekBarPreference_maximum = 1;
        public static final int MySeekBarPreference_minimum = 0;
    }
}
