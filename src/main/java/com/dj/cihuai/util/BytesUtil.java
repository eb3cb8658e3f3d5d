package com.dj.cihuai.util;

/**
 * Reads big-endian unsigned integers out of byte arrays.
 */
public class BytesUtil {

    /** The len (at most 4) bytes at off as an unsigned big-endian number. */
    public static int toInt(byte[] bytes, int off, int len) {
        int value = 0;
        for (int i = 0; i < len; i++) {
            value = (value << 8) | (bytes[off + i] & 0xFF);
        }
        return value;
    }

    /** A 16-bit value (len 2) as an unsigned number. */
    public static int toIntFromShort(byte[] bytes, int off, int len) {
        return toInt(bytes, off, len);
    }

    /** Like toInt, but 0 when the len bytes at off don't fit within the first size bytes. */
    public static int readInt(byte[] bytes, int size, int off, int len) {
        if (bytes == null || off < 0 || off + len > Math.min(size, bytes.length)) {
            return 0;
        }
        return toInt(bytes, off, len);
    }
}
