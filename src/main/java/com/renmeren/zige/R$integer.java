/*
 * Three integer resource identifiers, type byte 0x0a, resolved through Resources.getInteger.
 */
package com.renmeren.zige;

public final class R$integer {
    public static final int fling_divider = 0x7f0a0000;
    public static final int frag_anim_duration = 0x7f0a0001;
    public static final int num_cols = 0x7f0a0002;
}
