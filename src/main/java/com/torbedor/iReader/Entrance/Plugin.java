/*
 * Starts the download manager and font manager activities, and launches plug-ins through
 * DynamicPluginLauncher at the path PluginPathUtil gives for a plug-in id.
 */
package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.fileDownload.UI.ActivityAllFont;
import com.torbedor.iReader.fileDownload.UI.ActivityDownload;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.plugin.dync.PluginPathUtil;

import java.io.File;

/**
 * Entrances to the download manager, the font manager and plug-in pages. A plug-in page goes
 * through the plug-in loader, which reports a plug-in that is not installed.
 */
public class Plugin {

    public static final String PLUGIN_PDF = "pluginwebdiff_pdf";

    /** 下载管理 */
    public static void startDownload(Activity activity, Bundle bundle) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ActivityDownload.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /**
     * 字体管理
     *
     * @param fontName    进入后选中的字体
     * @param requestCode 大于 0 时等待结果
     * @param fromReader  从阅读页进入
     */
    public static void startFont(Activity activity, String fontName, int requestCode, boolean fromReader) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ActivityAllFont.class);
        if (!TextUtils.isEmpty(fontName)) {
            intent.putExtra("fontName", fontName);
        }
        intent.putExtra("fromReader", fromReader);
        // A requestCode of 0 or below starts without waiting for a result, so a caller that needs
        // the chosen font must pass a positive code.
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /** PDF 插件 */
    public static void startPluginPDF(Activity activity) {
        DynamicPluginLauncher.launch(activity, PluginPathUtil.getPluginPath(PLUGIN_PDF), null);
    }

    /**
     * 打开下载好的插件（文件名即插件 id）
     */
    public static void startPlugin(Activity activity, String[] paths) {
        if (activity == null || paths == null || paths.length == 0 || TextUtils.isEmpty(paths[0])) {
            return;
        }
        // Only the first path names the plug-in: its file name without the last extension, e.g.
        // "/x/a.b.zip" gives "a.b". A name with no dot, or only a leading one such as ".zip", is
        // kept whole. All paths still reach the launcher in the bundle.
        String name = new File(paths[0]).getName();
        int dot = name.lastIndexOf('.');
        String pluginId = dot > 0 ? name.substring(0, dot) : name;
        Bundle bundle = new Bundle();
        bundle.putStringArray("pluginPaths", paths);
        DynamicPluginLauncher.launch(activity, PluginPathUtil.getPluginPath(pluginId), bundle);
    }
}
