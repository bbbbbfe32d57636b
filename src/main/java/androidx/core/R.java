package androidx.core;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int alpha = 2130837551;
        public static final int font = 2130837681;
        public static final int fontProviderAuthority = 2130837683;
        public static final int fontProviderCerts = 2130837684;
        public static final int fontProviderFetchStrategy = 2130837685;
        public static final int fontProviderFetchTimeout = 2130837686;
        public static final int fontProviderPackage = 2130837687;
        public static final int fontProviderQuery = 2130837688;
        public static final int fontStyle = 2130837689;
        public static final int fontVariationSettings = 2130837690;
        public static final int fontWeight = 2130837691;
        public static final int ttcIndex = 2130837995;

        private attr() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2130968745;
        public static final int notification_icon_bg_color = 2130968746;
        public static final int ripple_material_light = 2130968792;
        public static final int secondary_text_default_material_light = 2130968800;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131034192;
        public static final int compat_button_inset_vertical_material = 2131034193;
        public static final int compat_button_padding_horizontal_material = 2131034194;
        public static final int compat_button_padding_vertical_material = 2131034195;
        public static final int compat_control_corner_material = 2131034196;
        public static final int compat_notification_large_icon_max_height = 2131034197;
        public static final int compat_notification_large_icon_max_width = 2131034198;
        public static final int notification_action_icon_size = 2131034687;
        public static final int notification_action_text_size = 2131034688;
        public static final int notification_big_circle_margin = 2131034689;
        public static final int notification_content_margin_start = 2131034690;
        public static final int notification_large_icon_height = 2131034691;
        public static final int notification_large_icon_width = 2131034692;
        public static final int notification_main_column_padding_top = 2131034693;
        public static final int notification_media_narrow_margin = 2131034694;
        public static final int notification_right_icon_size = 2131034695;
        public static final int notification_right_side_padding_top = 2131034696;
        public static final int notification_small_icon_background_padding = 2131034697;
        public static final int notification_small_icon_size_as_large = 2131034698;
        public static final int notification_subtext_size = 2131034699;
        public static final int notification_top_pad = 2131034700;
        public static final int notification_top_pad_large_text = 2131034701;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131100129;
        public static final int notification_bg = 2131100130;
        public static final int notification_bg_low = 2131100131;
        public static final int notification_bg_low_normal = 2131100132;
        public static final int notification_bg_low_pressed = 2131100133;
        public static final int notification_bg_normal = 2131100134;
        public static final int notification_bg_normal_pressed = 2131100135;
        public static final int notification_icon_background = 2131100136;
        public static final int notification_template_icon_bg = 2131100137;
        public static final int notification_template_icon_low_bg = 2131100138;
        public static final int notification_tile_bg = 2131100139;
        public static final int notify_panel_notification_icon_bg = 2131100140;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131165213;
        public static final int action_divider = 2131165215;
        public static final int action_image = 2131165216;
        public static final int action_text = 2131165233;
        public static final int actions = 2131165234;
        public static final int async = 2131165247;
        public static final int blocking = 2131165277;
        public static final int chronometer = 2131165340;
        public static final int forever = 2131165422;
        public static final int icon = 2131165445;
        public static final int icon_group = 2131165446;
        public static final int info = 2131165466;
        public static final int italic = 2131165468;
        public static final int line1 = 2131165518;
        public static final int line3 = 2131165519;
        public static final int normal = 2131165740;
        public static final int notification_background = 2131165741;
        public static final int notification_main_column = 2131165742;
        public static final int notification_main_column_container = 2131165743;
        public static final int right_icon = 2131165810;
        public static final int right_side = 2131165811;
        public static final int tag_transition_group = 2131165927;
        public static final int tag_unhandled_key_event_manager = 2131165928;
        public static final int tag_unhandled_key_listeners = 2131165929;
        public static final int text = 2131165930;
        public static final int text2 = 2131165931;
        public static final int time = 2131165936;
        public static final int title = 2131165939;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131230725;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131296409;
        public static final int notification_action_tombstone = 2131296410;
        public static final int notification_template_custom_big = 2131296417;
        public static final int notification_template_icon_group = 2131296418;
        public static final int notification_template_part_chronometer = 2131296422;
        public static final int notification_template_part_time = 2131296423;

        private layout() {
        }
    }


    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131493138;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131558720;
        public static final int TextAppearance_Compat_Notification_Info = 2131558721;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131558723;
        public static final int TextAppearance_Compat_Notification_Time = 2131558726;
        public static final int TextAppearance_Compat_Notification_Title = 2131558728;
        public static final int Widget_Compat_NotificationActionContainer = 2131558838;
        public static final int Widget_Compat_NotificationActionText = 2131558839;

        private style() {
        }
    }

    public static final class styleable {
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int[] ColorStateListItem = {16843173, 16843551, 2130837551};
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
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130837681, 2130837689, 2130837690, 2130837691, 2130837995};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily = {2130837683, 2130837684, 2130837685, 2130837686, 2130837687, 2130837688};
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int[] GradientColorItem = {16843173, 16844052};
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

        private styleable() {
        }
    }
}
