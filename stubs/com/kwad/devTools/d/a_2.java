// Stand-in for the Kuaishou ad SDK debug tool's input picker (the tool is not shipped).
package com.kwad.devTools.d;

import android.content.Context;

public class a_2 {
    private final Context context;
    /** The picker's listener, set by the caller. */
    public Object b;

    public a_2(Context context) {
        this.context = context;
    }
}
