/*
 * Resource identifiers for dimensions, all with type byte 0x09. Resolving one gives a size
 * converted to pixels for the current display. Resources.getDimension returns a float,
 * getDimensionPixelOffset truncates it to an int, and getDimensionPixelSize rounds it and keeps
 * any nonzero size at least one pixel. Entries form two runs, 0x0000 to 0x005c and 0x005d to
 * 0x0068, with second-run fields merged into the alphabetical order.
 */
package com.renmeren.zige;

public final class R$dimen {
    /**
     * BasicTextSize holds entry 0x0000, and the capitalised names sort ahead of the lower-case
     * ones because uppercase letters order before lowercase.
     */
    public static final int BasicTextSize = 0x7f090000;
    /**
     * Big_TextSize (0x005d) opens the second run although it is listed second.
     */
    public static final int Big_TextSize = 0x7f09005d;
    public static final int ChattingContentMinHeight = 0x7f090001;
    public static final int ChattingTextSize = 0x7f090002;
    public static final int ConversationItemHeight = 0x7f09005e;
    public static final int LargeAvatarSize = 0x7f09005f;
    public static final int LargeTextSize = 0x7f090003;
    /**
     * LargeTextSize at 0x0003 and Large_TextSize at 0x0060 differ only by an underscore yet name
     * separate resources, so swapping them changes which size resolves. SmallTextSize (0x0005) and
     * Small_TextSize (0x0065) pair up the same way.
     */
    public static final int Large_TextSize = 0x7f090060;
    public static final int LargerTextSize = 0x7f090004;
    public static final int LargestTextSize = 0x7f090061;
    public static final int MMTwinButtonMinSize = 0x7f090062;
    public static final int Medium_TextSize = 0x7f090063;
    public static final int PreferenceItemHeight = 0x7f090064;
    public static final int SmallTextSize = 0x7f090005;
    public static final int Small_TextSize = 0x7f090065;
    public static final int SmallerTextSize = 0x7f090006;
    public static final int SmallestTextSize = 0x7f090007;
    public static final int Tiny_TextSize = 0x7f090008;
    public static final int TitleTextSize = 0x7f090009;
    public static final int UserNameMaxWidth = 0x7f09000a;
    public static final int XLargeTextSize = 0x7f09000b;
    public static final int anser_card_item_width = 0x7f09000c;
    public static final int app_line_height = 0x7f09000d;
    public static final int app_margin = 0x7f09000e;
    public static final int bg_toolbar_height = 0x7f09000f;
    public static final int blog_new_count = 0x7f090010;
    public static final int blog_new_count_small = 0x7f090011;
    public static final int btn_hight = 0x7f090012;
    public static final int chat_avatar_size = 0x7f090013;
    public static final int chat_block_divider = 0x7f090014;
    public static final int chat_desc_size = 0x7f090015;
    /**
     * chat_express_size (0x0066) is the only second-run id among the chat fields, which otherwise
     * run 0x0013 to 0x001f.
     */
    public static final int chat_express_size = 0x7f090066;
    public static final int chat_img_length = 0x7f090016;
    public static final int chat_logo_length = 0x7f090017;
    public static final int chat_min_width = 0x7f090018;
    public static final int chat_name_size = 0x7f090019;
    public static final int chat_padding_bottom = 0x7f09001a;
    public static final int chat_padding_left = 0x7f09001b;
    public static final int chat_padding_middle = 0x7f09001c;
    public static final int chat_padding_right = 0x7f09001d;
    public static final int chat_padding_top = 0x7f09001e;
    public static final int chat_title_size = 0x7f09001f;
    public static final int commen_margin = 0x7f090020;
    public static final int comment_gv_img_sapcing = 0x7f090021;
    public static final int comment_margin_left = 0x7f090022;
    public static final int comment_margin_right = 0x7f090023;
    public static final int common_checkbox_padding = 0x7f090024;
    public static final int common_checkbox_size = 0x7f090025;
    public static final int common_checkbox_small_padding = 0x7f090026;
    /**
     * The common_dialog entries run 0x0027 to 0x002d contiguously, like most first-run groups
     * whose names sort together.
     */
    public static final int common_dialog_button_height = 0x7f090027;
    public static final int common_dialog_content_margin_horizontal = 0x7f090028;
    public static final int common_dialog_content_margin_vertical = 0x7f090029;
    public static final int common_dialog_corner_radius = 0x7f09002a;
    public static final int common_dialog_margin_bottom = 0x7f09002b;
    public static final int common_dialog_titlebar_height = 0x7f09002c;
    public static final int common_dialog_width = 0x7f09002d;
    public static final int common_divider_horizontal_margin = 0x7f09002e;
    public static final int common_notification_left_icon_size = 0x7f09002f;
    public static final int common_notification_margin_horizontal = 0x7f090030;
    public static final int common_page_bottom_button_height = 0x7f090031;
    public static final int common_round_corner_radius = 0x7f090032;
    public static final int detail_avatar_size = 0x7f090033;
    public static final int div = 0x7f090034;
    public static final int dlg_height = 0x7f090035;
    public static final int dlg_width = 0x7f090036;
    public static final int emotion_size = 0x7f090037;
    /**
     * guide_bottom_margin (0x0068) is listed before homeNaviGapBottom (0x0067), so the highest
     * entry comes earlier, because the field order is by name.
     */
    public static final int guide_bottom_margin = 0x7f090068;
    /**
     * homeNaviGapBottom is in the second run (0x0067), while the other homeNaviGap fields are in
     * the first run, 0x0038 to 0x003b.
     */
    public static final int homeNaviGapBottom = 0x7f090067;
    public static final int homeNaviGapBtn = 0x7f090038;
    public static final int homeNaviGapH = 0x7f090039;
    public static final int homeNaviGapText = 0x7f09003a;
    public static final int homeNaviGapV = 0x7f09003b;
    public static final int hot_size = 0x7f09003c;
    /**
     * letterbar_width, like every id here, is a key; the width a view receives depends on the
     * device density applied when the id is resolved.
     */
    public static final int letterbar_width = 0x7f09003d;
    public static final int list_avatar_size = 0x7f09003e;
    public static final int list_avatar_v_size = 0x7f09003f;
    public static final int list_belt = 0x7f090040;
    public static final int list_divider_height = 0x7f090041;
    public static final int list_home_avatar_size = 0x7f090042;
    public static final int list_home_list_icon_size = 0x7f090043;
    public static final int list_padding = 0x7f090044;
    public static final int listview_item_padding = 0x7f090045;
    public static final int login_icon_margin = 0x7f090046;
    public static final int login_spcae_margin = 0x7f090047;
    public static final int msg_avatar_container_size = 0x7f090048;
    public static final int msg_new_count = 0x7f090049;
    public static final int nav_btn_text_size = 0x7f09004a;
    public static final int option_check_size = 0x7f09004b;
    public static final int post_express_size = 0x7f09004c;
    public static final int release_comment_img_height = 0x7f09004d;
    public static final int release_comment_img_width = 0x7f09004e;
    public static final int select_image_album_sapcing = 0x7f09004f;
    /**
     * shadow_width, 0x0050, and slidingmenu_offset, 0x0052, are dimension ids. They are not the
     * attribute ids R$attr holds for names like shadowWidth, which have type byte 0x01.
     */
    public static final int shadow_width = 0x7f090050;
    public static final int shrink_move_size = 0x7f090051;
    public static final int slidingmenu_offset = 0x7f090052;
    public static final int tab_height = 0x7f090053;
    public static final int text_large = 0x7f090054;
    public static final int text_normal = 0x7f090055;
    public static final int text_small = 0x7f090056;
    public static final int text_smaller = 0x7f090057;
    public static final int text_smallest = 0x7f090058;
    public static final int title_bar_margin = 0x7f090059;
    /**
     * title_height (0x005a) sits near the end of the first run, which ends at title_txt_size,
     * 0x005c.
     */
    public static final int title_height = 0x7f09005a;
    public static final int title_txt_btn_size = 0x7f09005b;
    public static final int title_txt_size = 0x7f09005c;
}
