// Stand-in for the Kuaishou ad SDK debug tool's storage (the tool is not shipped): kept in the app's preferences.
package com.kwad.devTools.e;

import android.content.Context;
import android.content.SharedPreferences;

public class f {
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("ksad_dev_tools", Context.MODE_PRIVATE);
    }

    /** The stored slot configs (a JSON array), or null. */
    public static String a(Context context) {
        return sp(context).getString("pos_configs", null);
    }

    public static void a(Context context, String json) {
        sp(context).edit().putString("pos_configs", json).apply();
    }

    /** The conversion types the tool offers, or null. */
    public static String b(Context context) {
        return sp(context).getString("convert_types", null);
    }

    /** The material types the tool offers, or null. */
    public static String c(Context context) {
        return sp(context).getString("material_types", null);
    }
}
