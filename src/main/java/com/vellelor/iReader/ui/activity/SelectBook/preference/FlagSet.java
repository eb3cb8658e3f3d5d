/*
 * Small mutable bit set; addFlags ORs bits in, removeFlags clears only the given bits, and
 * clearFlags resets to zero.
 */
package com.vellelor.iReader.ui.activity.SelectBook.preference;

public class FlagSet {
    public static final int FLAG_BIT0 = 0x1;
    public static final int FLAG_BIT1 = 0x2;
    public static final int FLAG_BIT2 = 0x4;
    public static final int FLAG_BIT3 = 0x8;
    public static final int FLAG_BIT4 = 0x10;
    public static final int FLAG_BITS_0_1 = 0x3;
    public static final int FLAG_MASK_ALL = 0x1f;

    private int flags = 0;

    public void addFlags(int flags) {
        this.flags |= flags;
    }

    public void clearFlags() {
        flags = 0;
    }

    public int getFlags() {
        return flags;
    }

    public boolean hasFlags(int flags) {
        // True only if every requested bit is set: with flags 0x5, hasFlags(0x3) is false; zero or
        // negative input is always false.
        return (flags > 0) && ((this.flags & flags) == flags);
    }

    public void removeFlags(int flags) {
        this.flags &= (~flags);
    }
}
