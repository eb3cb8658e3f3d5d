package com.torbedor.iReader.ishumei.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks of the device id (box id) the anti-fraud SDK gives.
 */
public class SMUtil {

    public static final SMUtil INSTANCE = new SMUtil();

    /**
     * A box id is a long token of letters, digits and + / = _ -; anything else (empty, an error
     * code or message) is not one.
     */
    private static final Pattern BOX_ID = Pattern.compile("^[A-Za-z0-9+/=_\\-]{16,}$");

    private SMUtil() {
    }

    public boolean isBoxId(String value) {
        return !TextUtils.isEmpty(value) && BOX_ID.matcher(value).matches();
    }
}
