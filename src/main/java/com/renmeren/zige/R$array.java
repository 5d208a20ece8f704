/*
 * Nine resource identifiers share type byte 0x06, with entries running 0x0000 through 0x0008 in
 * the same order as the alphabetical field names.
 */
package com.renmeren.zige;

public final class R$array {
    public static final int big_emotion_img_emotion = 0x7f060000;
    public static final int big_emotion_img_name = 0x7f060001;
    public static final int express_drawable_name = 0x7f060002;
    public static final int express_name = 0x7f060003;
    public static final int jiucuo_leix_all = 0x7f060004;
    public static final int select_img_options = 0x7f060005;
    public static final int utils_relative_time_values = 0x7f060006;
    public static final int xht_emotion_img_emotion = 0x7f060007;
    public static final int xht_emotion_img_name = 0x7f060008;
}
