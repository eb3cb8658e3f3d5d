/*
 * Decides where a link opens. A link that is not http, https or file goes to
 * DynamicPluginLauncher. A web link opens as a WebFragment on the current ActivityBase's cover
 * stack when one exists and no title-bar or bookshelf option is set, and otherwise in a new
 * ActivityWeb. With no current activity, ActivityWeb is started from the application context as a
 * new task. openPage serves external entrances and always uses ActivityWeb.
 */
package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.online.ui.ActivityWeb;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.WebFragment;

/**
 * Opens links inside the app: pages of the app and plug-ins through {@link DynamicPluginLauncher},
 * web pages either as a cover page of the current screen or in their own {@link ActivityWeb}.
 */
public class EntranceRouter {

    public static final String KEY_URL = "url";
    public static final String KEY_TITLE = "title";
    public static final String KEY_NEED_START_BOOKSHELF = "needStartBookShelf";
    public static final String KEY_HAVE_DOWNLOAD_MANAGER = "haveDownloadManager";
    public static final String KEY_CLOSE_BACK = "closeback";
    public static final String KEY_BACK_FROM = "backfrom";
    public static final String KEY_FROM = "from";

    private static boolean isWebUrl(String url) {
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("file://");
    }

    public static void openUrl(String url) {
        openUrl(APP.getCurrActivity(), url, false);
    }

    /**
     * @param title 页面标题，页面自己的标题到来前显示
     */
    public static void openUrl(String url, String title) {
        openWebPage(url, title);
    }

    public static void openUrl(Activity activity, String url, boolean haveDownloadManager) {
        openUrl(activity, url, haveDownloadManager, false);
    }

    /**
     * @param haveDownloadManager 页面标题栏带下载管理入口（在独立的页面里打开）
     * @param needStartBookShelf  关闭页面时回到书架（在独立的页面里打开）
     */
    public static void openUrl(Activity activity, String url, boolean haveDownloadManager, boolean needStartBookShelf) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // startUrl looks up the current activity again, or opens ActivityWeb as a new task.
        // haveDownloadManager and needStartBookShelf are dropped on this path.
        if (activity == null) {
            startUrl(url);
            return;
        }
        if (!isWebUrl(url)) {
            DynamicPluginLauncher.launch(activity, url, null);
            return;
        }
        // The fragment gets only the url, so either option being set needs ActivityWeb, which
        // reads them as extras.
        if (!haveDownloadManager && !needStartBookShelf && activity instanceof ActivityBase
                && ((ActivityBase) activity).getCoverFragmentManager() != null) {
            ((ActivityBase) activity).getCoverFragmentManager().startFragment(WebFragment.newInstanceWithUrl(url));
            return;
        }
        Intent intent = new Intent(activity, ActivityWeb.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_HAVE_DOWNLOAD_MANAGER, haveDownloadManager);
        intent.putExtra(KEY_NEED_START_BOOKSHELF, needStartBookShelf);
        activity.startActivity(intent);
        Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 在应用内打开（不交给外部浏览器），页面放在当前界面的页面栈里
     */
    public static void openUrlInApp(Activity activity, String url, boolean needStartBookShelf) {
        openUrl(activity, url, false, needStartBookShelf);
    }

    /**
     * 在独立的网页界面里打开
     */
    public static void openWebPage(Activity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The application context can start an activity only with FLAG_ACTIVITY_NEW_TASK, added
        // below. The slide transition needs an activity, so it is skipped in that case.
        Context context = activity != null ? activity : APP.getAppContext();
        Intent intent = new Intent(context, ActivityWeb.class);
        intent.putExtra(KEY_URL, url);
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (activity != null) {
            Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    public static void openWebPage(String url, String title) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Activity activity = APP.getCurrActivity();
        // Cases in order: a web link on an ActivityBase with a cover stack becomes a titled
        // WebFragment. A non-web link with any activity goes to the plug-in launcher. Everything
        // else, including a web link on another activity or a non-web link with no activity, goes
        // to ActivityWeb.
        if (activity instanceof ActivityBase && ((ActivityBase) activity).getCoverFragmentManager() != null && isWebUrl(url)) {
            Bundle bundle = new Bundle();
            bundle.putString(WebFragment.KEY_URL, url);
            bundle.putString(KEY_TITLE, title);
            ((ActivityBase) activity).getCoverFragmentManager().startFragment(WebFragment.newInstance(bundle));
        } else if (activity != null && !isWebUrl(url)) {
            DynamicPluginLauncher.launch(activity, url, null);
        } else {
            openWebPage(activity, url);
        }
    }

    /**
     * 外部入口（小组件、快捷方式、通知）打开页面
     *
     * @param closeBack 关闭页面时直接退出（回到来源应用）
     * @param backFrom  页面显示回到来源的入口
     * @param from      来源
     */
    public static void openPage(String url, boolean closeBack, boolean backFrom, String from, boolean haveDownloadManager) {
        Activity activity = APP.getCurrActivity();
        Context context = activity != null ? activity : APP.getAppContext();
        // With no url the bookshelf is brought forward. CLEAR_TOP with SINGLE_TOP reuses an
        // existing bookshelf and closes the activities above it. With no activity nothing happens.
        if (TextUtils.isEmpty(url)) {
            // 没有页面：回到首页
            if (activity != null) {
                Intent intent = new Intent(activity, com.torbedor.iReader.bookshelf.ui.ActivityBookShelf.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
            }
            return;
        }
        Intent intent = new Intent(context, ActivityWeb.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_CLOSE_BACK, closeBack);
        intent.putExtra(KEY_BACK_FROM, backFrom);
        intent.putExtra(KEY_FROM, from);
        intent.putExtra(KEY_HAVE_DOWNLOAD_MANAGER, haveDownloadManager);
        // needStartBookShelf is the inverse of closeBack: a page that closes back to its source
        // does not return to the bookshelf, and any other page does.
        intent.putExtra(KEY_NEED_START_BOOKSHELF, !closeBack);
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 打开页面：当前界面可用时在其中打开，否则新起网页界面
     */
    public static void startUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Activity activity = APP.getCurrActivity();
        if (activity != null) {
            openUrl(activity, url, false, false);
        } else {
            // The cast selects the (Activity, String) overload; a bare null would also match
            // openWebPage(String, String).
            openWebPage((Activity) null, url);
        }
    }
}
