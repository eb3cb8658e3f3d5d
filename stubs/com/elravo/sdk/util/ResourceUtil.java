// Stand-in for the resource-by-name helper (looks names up in the app's resources) of the Noah (Elravo) ad SDK (the SDK is not shipped).
package com.elravo.sdk.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.elravo.sdk.business.engine.SdkEngine;

public class ResourceUtil {
    private static Context context() {
        return SdkEngine.getApplicationContext();
    }

    private static int id(String name, String type) {
        Context context = context();
        return context == null ? 0 : context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(String name) { return id(name, "layout"); }
    public static int getId(String name) { return id(name, "id"); }
    public static int getDrawableId(String name) { return id(name, "drawable"); }

    public static int getViewId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static String getString(String name, Object... args) {
        int id = id(name, "string");
        return id == 0 ? "" : context().getString(id, args);
    }

    public static Drawable getDrawable(String name) {
        int id = getDrawableId(name);
        return id == 0 ? null : context().getDrawable(id);
    }

    public static int getColor(String name) {
        int id = id(name, "color");
        return id == 0 ? 0 : context().getColor(id);
    }
}
