/*
 * Builds an IntentFilter for broadcast receivers from a list of action strings.
 */
package com.torbedor.iReader.app;

import android.content.IntentFilter;

/**
 * 广播 action 工具
 */
public class ACTION {

    public static IntentFilter getIntentFilter(String... actions) {
        IntentFilter filter = new IntentFilter();
        // A null varargs array gives an empty filter that matches no action rather than throwing.
        if (actions != null) {
            for (String action : actions) {
                filter.addAction(action);
            }
        }
        return filter;
    }
}
