/*
 * Holds Android resource identifiers as int constants, each packed as 0xPPTTEEEE: package byte
 * 0x7f, a type byte of 0x04 shared by every field here, and a 16-bit entry index. Code passes
 * these ids to framework calls that look up the matching resource.
 */
package com.renmeren.zige;

public final class R$anim {
    public static final int a_push_down_in = 0x7f040000;
    public static final int a_push_down_out = 0x7f040001;
    public static final int a_push_left_in = 0x7f040002;
    public static final int a_push_left_out = 0x7f040003;
    public static final int a_push_right_in = 0x7f040004;
    public static final int a_push_right_out = 0x7f040005;
    public static final int audio_play_my = 0x7f040006;
    public static final int audio_play_their = 0x7f040007;
    public static final int btn_bar_down = 0x7f040008;
    public static final int btn_bar_up = 0x7f040009;
    /**
     * Entry 0x000a here, so 0x7f04000a splits into package 0x7f, type 0x04, entry 10.
     */
    public static final int hold = 0x7f04000a;
    public static final int hyperspace_in = 0x7f04000b;
    public static final int hyperspace_out = 0x7f04000c;
    public static final int push_bottom_in = 0x7f04000d;
    public static final int push_down_in = 0x7f04000e;
    public static final int push_down_out = 0x7f04000f;
    public static final int push_left_in = 0x7f040010;
    public static final int push_left_out = 0x7f040011;
    public static final int push_right_in = 0x7f040012;
    public static final int push_right_out = 0x7f040013;
    public static final int push_up_in = 0x7f040014;
    public static final int push_up_out = 0x7f040015;
}
