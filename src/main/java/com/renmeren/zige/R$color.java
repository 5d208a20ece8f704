/*
 * Resource identifiers for colors, all with type byte 0x07. The value of each field is only a
 * lookup key: the displayed color comes from resolving it through Resources, for example getColor,
 * which returns a packed ARGB int. Entries fall in two runs, 0x0000 to 0x00a5 and 0x00a6 to
 * 0x00b0. Fields from the second run are merged into the alphabetical list, so neighbouring fields
 * need not have neighbouring ids.
 */
package com.renmeren.zige;

public final class R$color {
    /**
     * These static final ints are compile-time constants that Java copies into every class that
     * reads them, so a changed id only takes effect where those dependent classes are recompiled.
     */
    public static final int FragmentIndicator_1 = 0x7f070000;
    public static final int FragmentIndicator_2 = 0x7f070001;
    public static final int act_black_txt = 0x7f070002;
    public static final int act_gray_txt = 0x7f070003;
    /**
     * If the packaged resource table has no entry for an id, Resources lookups throw
     * Resources.NotFoundException rather than returning a default color.
     */
    public static final int app_background = 0x7f070004;
    /**
     * app_bottombtn_common_text_color is the first field of the second run, entry 0x00a6, even
     * though it sits between entries 0x0004 and 0x0005 in the listing.
     */
    public static final int app_bottombtn_common_text_color = 0x7f0700a6;
    public static final int bg_activity = 0x7f070005;
    public static final int bg_activity_detail = 0x7f070006;
    public static final int bg_activity_title = 0x7f070007;
    public static final int bg_app_common = 0x7f070008;
    public static final int bg_bottom = 0x7f070009;
    public static final int bg_dark_gray = 0x7f07000a;
    public static final int bg_error_normal = 0x7f07000b;
    public static final int bg_error_pressed = 0x7f07000c;
    public static final int bg_fav_normal = 0x7f07000d;
    public static final int bg_fav_pressed = 0x7f07000e;
    public static final int bg_gray = 0x7f07000f;
    public static final int bg_green = 0x7f070010;
    public static final int bg_home_slide = 0x7f070011;
    public static final int bg_lgray = 0x7f070012;
    public static final int bg_light_blue = 0x7f070013;
    public static final int bg_lighter_gray = 0x7f070014;
    public static final int bg_pop = 0x7f070015;
    public static final int bg_random_normal = 0x7f070016;
    public static final int bg_random_pressed = 0x7f070017;
    public static final int bg_section_normal = 0x7f070018;
    public static final int bg_section_pressed = 0x7f070019;
    public static final int bg_seq_normal = 0x7f07001a;
    public static final int bg_seq_pressed = 0x7f07001b;
    public static final int bg_simulation_normal = 0x7f07001c;
    public static final int bg_simulation_pressed = 0x7f07001d;
    public static final int bg_statistic_normal = 0x7f07001e;
    public static final int bg_statistic_pressed = 0x7f07001f;
    public static final int bg_test_normal = 0x7f070020;
    public static final int bg_test_pressed = 0x7f070021;
    public static final int bg_titlebar = 0x7f070022;
    /**
     * black (0x0023) must be resolved before use as a color; handing the raw id 0x7f070023 to a
     * method that expects an ARGB value would treat the id bits as the color itself.
     */
    public static final int black = 0x7f070023;
    public static final int black_transparent = 0x7f070024;
    public static final int black_txt = 0x7f070025;
    public static final int blog_info_bg = 0x7f070026;
    public static final int blog_name_edit_bg = 0x7f070027;
    public static final int blue_txt = 0x7f070028;
    public static final int border_color = 0x7f070029;
    public static final int bottom_select = 0x7f07002a;
    public static final int bottom_unselect = 0x7f07002b;
    /**
     * bottombtn_recommend_text_color, entry 0x00a7, belongs to the second run as well.
     */
    public static final int bottombtn_recommend_text_color = 0x7f0700a7;
    public static final int btn_blue = 0x7f07002c;
    public static final int btn_blue_f = 0x7f07002d;
    public static final int btn_dark_blue = 0x7f07002e;
    public static final int btn_dark_blue_f = 0x7f07002f;
    public static final int btn_green = 0x7f070030;
    public static final int btn_green_f = 0x7f070031;
    public static final int btn_orange = 0x7f070032;
    public static final int btn_orange_f = 0x7f070033;
    public static final int btn_red = 0x7f070034;
    /**
     * btn_red_disable at 0x0035 sits between btn_red (0x0034) and btn_red_f (0x0036), so first-run
     * ids here follow the alphabetical field order.
     */
    public static final int btn_red_disable = 0x7f070035;
    public static final int btn_red_f = 0x7f070036;
    /**
     * The chat colors, chat_bottom through chat_toolbar_select, take the contiguous block 0x0037
     * to 0x0042.
     */
    public static final int chat_bottom = 0x7f070037;
    public static final int chat_btn_audio = 0x7f070038;
    public static final int chat_btn_audio_focus = 0x7f070039;
    public static final int chat_panel = 0x7f07003a;
    public static final int chat_row_focus = 0x7f07003b;
    public static final int chat_row_left_divider = 0x7f07003c;
    public static final int chat_row_right_divider = 0x7f07003d;
    public static final int chat_send = 0x7f07003e;
    public static final int chat_send_focus = 0x7f07003f;
    public static final int chat_text = 0x7f070040;
    public static final int chat_toolbar = 0x7f070041;
    public static final int chat_toolbar_select = 0x7f070042;
    /**
     * The number in common_75_percent_transparent is part of the identifier only; the stored int
     * is 0x7f070043 and carries no opacity.
     */
    public static final int common_75_percent_transparent = 0x7f070043;
    public static final int common_dialog_bkg_color = 0x7f070044;
    public static final int common_loading_text_color = 0x7f070045;
    public static final int contentimecolor = 0x7f070046;
    /**
     * dark (0x0047), dark_blue, dark_border and dark_gray occupy consecutive entries 0x0047 to
     * 0x004a.
     */
    public static final int dark = 0x7f070047;
    public static final int dark_blue = 0x7f070048;
    public static final int dark_border = 0x7f070049;
    public static final int dark_gray = 0x7f07004a;
    public static final int divider_blue = 0x7f07004b;
    public static final int divider_dark_bg = 0x7f07004c;
    public static final int divider_white_bg = 0x7f07004d;
    public static final int drop_text_default = 0x7f07004e;
    public static final int drop_text_focus = 0x7f07004f;
    public static final int feed_background = 0x7f070050;
    public static final int feed_comment = 0x7f070051;
    public static final int feed_comment_focus = 0x7f070052;
    public static final int feed_item_comment_div = 0x7f070053;
    public static final int feed_item_focus = 0x7f070054;
    public static final int gallery_toolbar_bg = 0x7f070055;
    public static final int gold = 0x7f070056;
    public static final int gold_num = 0x7f070057;
    /**
     * bg_gray (0x000f) and gray (0x0058) are distinct ids, and similar names guarantee nothing
     * about similar resolved colors.
     */
    public static final int gray = 0x7f070058;
    public static final int gray_bg = 0x7f070059;
    public static final int gray_f_white_bg = 0x7f07005a;
    public static final int gray_transparent = 0x7f07005b;
    public static final int gray_txt = 0x7f07005c;
    public static final int green = 0x7f07005d;
    public static final int group_owner_bg = 0x7f07005e;
    public static final int guide_bg = 0x7f07005f;
    public static final int half_alpha_black = 0x7f070060;
    public static final int highlight_gray = 0x7f070061;
    public static final int hint = 0x7f070062;
    public static final int home_feed_div = 0x7f070063;
    /**
     * im_btn_text (0x00a8), im_style_one_btn_text (0x00a9) and im_style_two_btn_text (0x00aa)
     * continue the second run in the same alphabetical order the first run uses.
     */
    public static final int im_btn_text = 0x7f0700a8;
    public static final int im_group_popup = 0x7f070064;
    public static final int im_group_popup_click = 0x7f070065;
    public static final int im_style_one_btn_text = 0x7f0700a9;
    public static final int im_style_two_btn_text = 0x7f0700aa;
    public static final int item_click = 0x7f070066;
    public static final int item_default = 0x7f070067;
    public static final int join_group_divider = 0x7f070068;
    public static final int light_border = 0x7f070069;
    public static final int light_gray = 0x7f07006a;
    public static final int light_gray_txt = 0x7f07006b;
    public static final int line_divider = 0x7f07006c;
    public static final int list_bg = 0x7f07006d;
    public static final int list_divider = 0x7f07006e;
    public static final int list_highlight_bg = 0x7f07006f;
    public static final int list_item_focus = 0x7f070070;
    public static final int list_light_gray = 0x7f070071;
    public static final int login_btn_bg = 0x7f070072;
    public static final int login_btn_bg_f = 0x7f070073;
    public static final int negtive = 0x7f070074;
    public static final int negtive_focus = 0x7f070075;
    public static final int orange = 0x7f070076;
    public static final int post_at = 0x7f070077;
    public static final int post_bg = 0x7f070078;
    public static final int post_btn = 0x7f070079;
    public static final int post_btn_f = 0x7f07007a;
    public static final int post_font = 0x7f07007b;
    public static final int post_image_bg = 0x7f07007c;
    public static final int post_multiimages_title = 0x7f07007d;
    public static final int post_tag = 0x7f07007e;
    public static final int profile_add_desc = 0x7f07007f;
    public static final int profile_add_title = 0x7f070080;
    public static final int profile_bg = 0x7f070081;
    public static final int profile_divider = 0x7f070082;
    public static final int profile_phone = 0x7f070083;
    public static final int profile_tab_bg = 0x7f070084;
    /**
     * The qcloud_player entries, 0x0085 to 0x0087, are consecutive because their names sort
     * together.
     */
    public static final int qcloud_player_background = 0x7f070085;
    public static final int qcloud_player_stream_name_normal = 0x7f070086;
    public static final int qcloud_player_stream_name_playing = 0x7f070087;
    /**
     * red, entry 0x0088, lies in the first run; btn_red at 0x0034 and text_red at 0x0091 are
     * separate resources.
     */
    public static final int red = 0x7f070088;
    public static final int searching_blue = 0x7f070089;
    public static final int section_bg = 0x7f07008a;
    /**
     * sel_color_black_white through sel_color_lightgray_white take entries 0x00ab to 0x00af. These
     * second-run ids are interleaved with first-run fields such as searching_blue (0x0089) and
     * side_menu_bg (0x008b).
     */
    public static final int sel_color_black_white = 0x7f0700ab;
    public static final int sel_color_bule_white = 0x7f0700ac;
    public static final int sel_color_dark_white = 0x7f0700ad;
    public static final int sel_color_gray_white = 0x7f0700ae;
    public static final int sel_color_lightgray_white = 0x7f0700af;
    public static final int side_menu_bg = 0x7f07008b;
    public static final int supplytextcolor = 0x7f07008c;
    public static final int tab_highlight = 0x7f07008d;
    /**
     * tab_indicator_text, 0x00b0, is the highest entry in this class.
     */
    public static final int tab_indicator_text = 0x7f0700b0;
    public static final int text_deep_black = 0x7f07008e;
    public static final int text_green = 0x7f07008f;
    public static final int text_mid_black = 0x7f070090;
    public static final int text_red = 0x7f070091;
    public static final int text_right = 0x7f070092;
    public static final int text_white = 0x7f070093;
    public static final int title_bg = 0x7f070094;
    public static final int title_drop = 0x7f070095;
    public static final int title_txt = 0x7f070096;
    public static final int top_item_bg = 0x7f070097;
    /**
     * transparent (0x0098) and the other transparent fields are ids like the rest; any alpha lives
     * in the resolved ARGB value, not in these numbers.
     */
    public static final int transparent = 0x7f070098;
    public static final int transparent_40_balck = 0x7f070099;
    public static final int transparent_background = 0x7f07009a;
    public static final int transparent_black = 0x7f07009b;
    public static final int txt_chat = 0x7f07009c;
    public static final int txt_desc_dark_bg = 0x7f07009d;
    public static final int txt_desc_white_bg = 0x7f07009e;
    public static final int txt_gray = 0x7f07009f;
    public static final int txt_lighter_gray = 0x7f0700a0;
    public static final int txt_link_blue = 0x7f0700a1;
    public static final int txt_main_white_bg = 0x7f0700a2;
    public static final int txt_orange = 0x7f0700a3;
    public static final int unread = 0x7f0700a4;
    /**
     * white, 0x00a5, closes the first run, and the next entry, 0x00a6, starts the second.
     */
    public static final int white = 0x7f0700a5;
}
