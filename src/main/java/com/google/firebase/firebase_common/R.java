package com.google.firebase.firebase_common;

public final class R {

    private R() {
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;

        private bool() {
        }
    }

    public static final class attr {
        public static final int font = 2130903274;
        public static final int fontProviderAuthority = 2130903276;
        public static final int fontProviderCerts = 2130903277;
        public static final int fontProviderFetchStrategy = 2130903278;
        public static final int fontProviderFetchTimeout = 2130903279;
        public static final int fontProviderPackage = 2130903280;
        public static final int fontProviderQuery = 2130903281;
        public static final int fontStyle = 2130903282;
        public static final int fontWeight = 2130903284;

        private attr() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034248;
        public static final int notification_icon_bg_color = 2131034249;
        public static final int notification_material_background_media_default_color = 2131034250;
        public static final int primary_text_default_material_dark = 2131034255;
        public static final int ripple_material_light = 2131034260;
        public static final int secondary_text_default_material_dark = 2131034261;
        public static final int secondary_text_default_material_light = 2131034262;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099727;
        public static final int compat_button_inset_vertical_material = 2131099728;
        public static final int compat_button_padding_horizontal_material = 2131099729;
        public static final int compat_button_padding_vertical_material = 2131099730;
        public static final int compat_control_corner_material = 2131099731;
        public static final int notification_action_icon_size = 2131099842;
        public static final int notification_action_text_size = 2131099843;
        public static final int notification_big_circle_margin = 2131099844;
        public static final int notification_content_margin_start = 2131099845;
        public static final int notification_large_icon_height = 2131099846;
        public static final int notification_large_icon_width = 2131099847;
        public static final int notification_main_column_padding_top = 2131099848;
        public static final int notification_media_narrow_margin = 2131099849;
        public static final int notification_right_icon_size = 2131099850;
        public static final int notification_right_side_padding_top = 2131099851;
        public static final int notification_small_icon_background_padding = 2131099852;
        public static final int notification_small_icon_size_as_large = 2131099853;
        public static final int notification_subtext_size = 2131099854;
        public static final int notification_top_pad = 2131099855;
        public static final int notification_top_pad_large_text = 2131099856;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165411;
        public static final int notification_bg = 2131165412;
        public static final int notification_bg_low = 2131165413;
        public static final int notification_bg_low_normal = 2131165414;
        public static final int notification_bg_low_pressed = 2131165415;
        public static final int notification_bg_normal = 2131165416;
        public static final int notification_bg_normal_pressed = 2131165417;
        public static final int notification_icon_background = 2131165418;
        public static final int notification_template_icon_bg = 2131165419;
        public static final int notification_template_icon_low_bg = 2131165420;
        public static final int notification_tile_bg = 2131165421;
        public static final int notify_panel_notification_icon_bg = 2131165422;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 2131230726;
        public static final int action_container = 2131230734;
        public static final int action_divider = 2131230736;
        public static final int action_image = 2131230737;
        public static final int action_text = 2131230743;
        public static final int actions = 2131230744;
        public static final int async = 2131230753;
        public static final int blocking = 2131230757;
        public static final int cancel_action = 2131230779;
        public static final int chronometer = 2131230790;
        public static final int end_padder = 2131230820;
        public static final int forever = 2131230836;
        public static final int icon = 2131230848;
        public static final int icon_group = 2131230849;
        public static final int info = 2131230857;
        public static final int italic = 2131230860;
        public static final int line1 = 2131230895;
        public static final int line3 = 2131230896;
        public static final int media_actions = 2131230906;
        public static final int normal = 2131230916;
        public static final int notification_background = 2131230917;
        public static final int notification_main_column = 2131230918;
        public static final int notification_main_column_container = 2131230919;
        public static final int right_icon = 2131230961;
        public static final int right_side = 2131230962;
        public static final int status_bar_latest_event_content = 2131231013;
        public static final int text = 2131231023;
        public static final int text2 = 2131231024;
        public static final int time = 2131231039;
        public static final int title = 2131231040;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131296260;
        public static final int google_play_services_version = 2131296264;
        public static final int status_bar_notification_info_maxnum = 2131296271;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131427406;
        public static final int notification_action_tombstone = 2131427407;
        public static final int notification_media_action = 2131427408;
        public static final int notification_media_cancel_action = 2131427409;
        public static final int notification_template_big_media = 2131427410;
        public static final int notification_template_big_media_custom = 2131427411;
        public static final int notification_template_big_media_narrow = 2131427412;
        public static final int notification_template_big_media_narrow_custom = 2131427413;
        public static final int notification_template_custom_big = 2131427414;
        public static final int notification_template_icon_group = 2131427415;
        public static final int notification_template_lines_media = 2131427416;
        public static final int notification_template_media = 2131427417;
        public static final int notification_template_media_custom = 2131427418;
        public static final int notification_template_part_chronometer = 2131427419;
        public static final int notification_template_part_time = 2131427420;

        private layout() {
        }
    }

    public static final class string {
        public static final int common_google_play_services_unknown_issue = 2131689547;
        public static final int status_bar_notification_info_overflow = 2131689677;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755299;
        public static final int TextAppearance_Compat_Notification_Info = 2131755300;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131755301;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755302;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755303;
        public static final int TextAppearance_Compat_Notification_Media = 2131755304;
        public static final int TextAppearance_Compat_Notification_Time = 2131755305;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131755306;
        public static final int TextAppearance_Compat_Notification_Title = 2131755307;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131755308;
        public static final int Widget_Compat_NotificationActionContainer = 2131755476;
        public static final int Widget_Compat_NotificationActionText = 2131755477;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = new int[]{2130903276, 2130903277, 2130903278, 2130903279, 2130903280, 2130903281};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903274, 2130903282, 2130903283, 2130903284, 2130903591};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;

        private styleable() {
        }
    }

}
