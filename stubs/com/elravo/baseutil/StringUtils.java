// Stand-in for a string helper of the Noah (Elravo) ad SDK (the SDK is not shipped).
package com.elravo.baseutil;

public class StringUtils {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }
}
