/*
 * Opens the personal settings screen directly from the given activity, and opens the reader
 * settings screen for a result, tagged with where the call came from.
 */
package com.torbedor.iReader.setting.ui;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.app.APP;

public class SettingNavigator {

    /**
     * 打开我的设置界面
     * @param activity
     */
    public static void openMySetting(Activity activity){
        Intent intent = new Intent(activity, ActivityMySetting.class);
        activity.startActivity(intent);
    }

    /**
     * 打开阅读设置界面
     * @param activity
     */
    public static void openReaderSetting(Activity activity,String from){
        Intent intent = new Intent(activity, ActivityReaderSetting.class);
        intent.putExtra("setting_type", from);
        // Started through APP with request code 17; the activity argument is used only to build
        // the Intent.
        APP.startActivityForResult(intent, 17);
    }
}
