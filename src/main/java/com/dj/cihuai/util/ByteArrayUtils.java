/*
 * Static helpers with no shared state. parentPath cuts a slash-separated path at its last '/'. The
 * readers build big- or little-endian 16-, 32- and 64-bit values at an offset, masking each byte
 * with 0xff so sign extension cannot reach higher bits. No bounds checks are made, so an offset
 * too near the end throws ArrayIndexOutOfBoundsException.
 */
package com.dj.cihuai.util;

public final class ByteArrayUtils {

    /**
     * Returns "" for null or a path with no '/'. "a/b/c" gives "a/b", and "/x" gives "".
     */
    public static final String parentPath(String path) {
        String fpath = "";
        if (null != path) {
            int pos = path.lastIndexOf('/');
            if (-1 != pos) {
                fpath = path.substring(0, pos);
            }
        }
        return fpath;
    }

    /**
     * Result lies in 0 to 65535. For example, bytes FF 01 give 65281.
     */
    public static int readShortBE(byte[] bs, int i) {
        return ((bs[i] & 0xff) << 8) | (bs[i + 1] & 0xff);
    }

    public static long readLongBE(byte[] bs, int i) {
        // Each byte is widened to long before shifting, because an int shift by 32 or more would
        // wrap instead of reaching the high bits.
        return (((long) bs[i] & 0xff) << 56)
                | (((long) bs[i + 1] & 0xff) << 48)
                | (((long) bs[i + 2] & 0xff) << 40)
                | (((long) bs[i + 3] & 0xff) << 32)
                | (((long) bs[i + 4] & 0xff) << 24)
                | (((long) bs[i + 5] & 0xff) << 16)
                | (((long) bs[i + 6] & 0xff) << 8)
                | (((long) bs[i + 7] & 0xff));
    }

    public static int readShortLE(byte[] bs, int i) {
        return ((bs[i + 1] & 0xff) << 8) | (bs[i] & 0xff);
    }

    public static long readLongLE(byte[] bs, int i) {
        return (((long) bs[i + 7] & 0xff) << 56)
                | (((long) bs[i + 6] & 0xff) << 48)
                | (((long) bs[i + 5] & 0xff) << 40)
                | (((long) bs[i + 4] & 0xff) << 32)
                | (((long) bs[i + 3] & 0xff) << 24)
                | (((long) bs[i + 2] & 0xff) << 16)
                | (((long) bs[i + 1] & 0xff) << 8)
                | (((long) bs[i] & 0xff));
    }

    /**
     * The result is an int, so a top byte of 0x80 or more makes it negative. For example, 00 00 00
     * 80 gives Integer.MIN_VALUE.
     */
    public static int readIntLE(byte[] data, int i) {
        return ((data[i + 3] & 0xff) << 24)
                | ((data[i + 2] & 0xff) << 16)
                | ((data[i + 1] & 0xff) << 8)
                | (data[i] & 0xff);
    }

    /**
     * Same value as readIntLE with the byte order reversed. For example, 12 34 56 78 gives
     * 0x12345678.
     */
    public static int readIntBE(byte[] data, int i) {
        return ((data[i] & 0xff) << 24)
                | ((data[i + 1] & 0xff) << 16)
                | ((data[i + 2] & 0xff) << 8)
                | (data[i + 3] & 0xff);
    }

}
