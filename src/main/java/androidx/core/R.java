package androidx.core;

public final class R
{
    private R()
    {
    }

    public static final class style
    {
        private style()
        {
        }


        public static final int TextAppearance_Compat_Notification = 0x7f110145;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f110146;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f110148;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f11014b;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f11014d;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f1101f4;
        public static final int Widget_Compat_NotificationActionText = 0x7f1101f5;


    }

    public static final class string
    {

        private string()
        {
        }


        public static final int status_bar_notification_info_overflow = 0x7f100174;

    }

    public static final class layout
    {
        private layout()
        {
        }


        public static final int notification_action = 0x7f0c007d;
        public static final int notification_action_tombstone = 0x7f0c007e;
        public static final int notification_template_custom_big = 0x7f0c0085;
        public static final int notification_template_icon_group = 0x7f0c0086;
        public static final int notification_template_part_chronometer = 0x7f0c008a;
        public static final int notification_template_part_time = 0x7f0c008b;

    }

    public static final class integer
    {

        private integer()
        {
        }


        public static final int status_bar_notification_info_maxnum = 0x7f0a0019;

    }

    public static final class id
    {
        private id()
        {
        }


        public static final int action_container = 0x7f09000e;
        public static final int action_divider = 0x7f090010;
        public static final int action_image = 0x7f090011;
        public static final int action_text = 0x7f090017;
        public static final int actions = 0x7f090018;
        public static final int async = 0x7f090020;
        public static final int blocking = 0x7f090026;
        public static final int chronometer = 0x7f090049;
        public static final int forever = 0x7f0900bd;
        public static final int icon = 0x7f0900c7;
        public static final int icon_group = 0x7f0900c8;
        public static final int info = 0x7f0900cd;
        public static final int italic = 0x7f0900cf;
        public static final int line1 = 0x7f0900da;
        public static final int line3 = 0x7f0900db;
        public static final int normal = 0x7f090104;
        public static final int notification_background = 0x7f090105;
        public static final int notification_main_column = 0x7f090106;
        public static final int notification_main_column_container = 0x7f090107;
        public static final int right_icon = 0x7f09011e;
        public static final int right_side = 0x7f09011f;
        public static final int tag_transition_group = 0x7f090159;
        public static final int tag_unhandled_key_event_manager = 0x7f09015a;
        public static final int tag_unhandled_key_listeners = 0x7f09015b;
        public static final int text = 0x7f09015c;
        public static final int text2 = 0x7f09015d;
        public static final int time = 0x7f090165;
        public static final int title = 0x7f090166;
        public static final int accessibility_custom_action_0 = 0x7f090180;
        public static final int accessibility_custom_action_1 = 0x7f090181;
        public static final int accessibility_custom_action_2 = 0x7f090182;
        public static final int accessibility_custom_action_3 = 0x7f090183;
        public static final int accessibility_custom_action_4 = 0x7f090184;
        public static final int accessibility_custom_action_5 = 0x7f090185;
        public static final int accessibility_custom_action_6 = 0x7f090186;
        public static final int accessibility_custom_action_7 = 0x7f090187;
        public static final int accessibility_custom_action_8 = 0x7f090188;
        public static final int accessibility_custom_action_9 = 0x7f090189;
        public static final int accessibility_custom_action_10 = 0x7f09018a;
        public static final int accessibility_custom_action_11 = 0x7f09018b;
        public static final int accessibility_custom_action_12 = 0x7f09018c;
        public static final int accessibility_custom_action_13 = 0x7f09018d;
        public static final int accessibility_custom_action_14 = 0x7f09018e;
        public static final int accessibility_custom_action_15 = 0x7f09018f;
        public static final int accessibility_custom_action_16 = 0x7f090190;
        public static final int accessibility_custom_action_17 = 0x7f090191;
        public static final int accessibility_custom_action_18 = 0x7f090192;
        public static final int accessibility_custom_action_19 = 0x7f090193;
        public static final int accessibility_custom_action_20 = 0x7f090194;
        public static final int accessibility_custom_action_21 = 0x7f090195;
        public static final int accessibility_custom_action_22 = 0x7f090196;
        public static final int accessibility_custom_action_23 = 0x7f090197;
        public static final int accessibility_custom_action_24 = 0x7f090198;
        public static final int accessibility_custom_action_25 = 0x7f090199;
        public static final int accessibility_custom_action_26 = 0x7f09019a;
        public static final int accessibility_custom_action_27 = 0x7f09019b;
        public static final int accessibility_custom_action_28 = 0x7f09019c;
        public static final int accessibility_custom_action_29 = 0x7f09019d;
        public static final int accessibility_custom_action_30 = 0x7f09019e;
        public static final int accessibility_custom_action_31 = 0x7f09019f;

    }

    public static final class drawable
    {

        private drawable()
        {
        }


        public static final int notification_action_background = 0x7f08014d;
        public static final int notification_bg = 0x7f08014e;
        public static final int notification_bg_low = 0x7f08014f;
        public static final int notification_bg_low_normal = 0x7f080150;
        public static final int notification_bg_low_pressed = 0x7f080151;
        public static final int notification_bg_normal = 0x7f080152;
        public static final int notification_bg_normal_pressed = 0x7f080153;
        public static final int notification_icon_background = 0x7f080154;
        public static final int notification_template_icon_bg = 0x7f080155;
        public static final int notification_template_icon_low_bg = 0x7f080156;
        public static final int notification_tile_bg = 0x7f080157;
        public static final int notify_panel_notification_icon_bg = 0x7f080158;

    }

    public static final class dimen
    {
        private dimen()
        {
        }


        public static final int compat_button_inset_horizontal_material = 0x7f070072;
        public static final int compat_button_inset_vertical_material = 0x7f070073;
        public static final int compat_button_padding_horizontal_material = 0x7f070074;
        public static final int compat_button_padding_vertical_material = 0x7f070075;
        public static final int compat_control_corner_material = 0x7f070076;
        public static final int compat_notification_large_icon_max_height = 0x7f070077;
        public static final int compat_notification_large_icon_max_width = 0x7f070078;
        public static final int notification_action_icon_size = 0x7f070119;
        public static final int notification_action_text_size = 0x7f07011a;
        public static final int notification_big_circle_margin = 0x7f07011b;
        public static final int notification_content_margin_start = 0x7f07011c;
        public static final int notification_large_icon_height = 0x7f07011d;
        public static final int notification_large_icon_width = 0x7f07011e;
        public static final int notification_main_column_padding_top = 0x7f07011f;
        public static final int notification_media_narrow_margin = 0x7f070120;
        public static final int notification_right_icon_size = 0x7f070121;
        public static final int notification_right_side_padding_top = 0x7f070122;
        public static final int notification_small_icon_background_padding = 0x7f070123;
        public static final int notification_small_icon_size_as_large = 0x7f070124;
        public static final int notification_subtext_size = 0x7f070125;
        public static final int notification_top_pad = 0x7f070126;
        public static final int notification_top_pad_large_text = 0x7f070127;

    }

    public static final class color
    {
        private color()
        {
        }


        public static final int notification_action_color_filter = 0x7f0600ae;
        public static final int notification_icon_bg_color = 0x7f0600af;
        public static final int ripple_material_light = 0x7f0600bd;
        public static final int secondary_text_default_material_light = 0x7f0600bf;

    }

    public static final class attr
    {
        private attr()
        {
        }


        public static final int alpha = 0x7f040027;
        public static final int font = 0x7f040117;
        public static final int fontProviderAuthority = 0x7f040119;
        public static final int fontProviderCerts = 0x7f04011a;
        public static final int fontProviderFetchStrategy = 0x7f04011b;
        public static final int fontProviderFetchTimeout = 0x7f04011c;
        public static final int fontProviderPackage = 0x7f04011d;
        public static final int fontProviderQuery = 0x7f04011e;
        public static final int fontStyle = 0x7f04011f;
        public static final int fontVariationSettings = 0x7f040120;
        public static final int fontWeight = 0x7f040121;
        public static final int ttcIndex = 0x7f04024d;

    }

    public static final class styleable
    {

        private styleable()
        {
        }


        public static final int ColorStateListItem[] = {
            0x10101a5, 0x101031f, 0x7f040027
        };
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_alpha = 2;
        public static final int FontFamily[] = {
            0x7f040119, 0x7f04011a, 0x7f04011b, 0x7f04011c, 0x7f04011d, 0x7f04011e
        };
        public static final int FontFamilyFont[] = {
            0x1010532, 0x1010533, 0x101053f, 0x101056f, 0x1010570, 0x7f040117, 0x7f04011f, 0x7f040120, 0x7f040121, 0x7f04024d
        };
        public static final int GradientColor[] = {
            0x101019d, 0x101019e, 0x10101a1, 0x10101a2, 0x10101a3, 0x10101a4, 0x1010201, 0x101020b, 0x1010510, 0x1010511, 
            0x1010512, 0x1010513
        };
        public static final int GradientColorItem[] = {
            0x10101a5, 0x1010514
        };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_type = 2;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;


    }

}
