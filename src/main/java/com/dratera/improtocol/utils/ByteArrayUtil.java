/*
 * Writes numbers into byte arrays in big-endian order; the caller must leave room for 8 bytes from
 * offset.
 */
package com.dratera.improtocol.utils;

public class ByteArrayUtil {

    /**
     * Writes value into buffer at offset as 8 bytes, most significant first.
     */
    public static void putLong(long value, byte[] buffer, int offset) {
        for (int i = 7; i >= 0; i--) {
            // The cast keeps only the low byte, and filling from index 7 down puts it last, so
            // 0x0102 ends as 01 02 in the final two slots.
            buffer[offset + i] = (byte) value;
            value >>>= 8;
        }
    }
}
