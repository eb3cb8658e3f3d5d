/*
 * Turns a link into a PluginLauncher that names the page class to open and whether it is an
 * Activity or a fragment, then either builds the fragment or starts the page from an Activity.
 * resolveLauncher is the single decision point. createFragment and launch both call it, and the
 * many wrappers only forward to those two with default arguments. A Bundle passed by the caller is
 * filled in place, so it comes back changed. Plugin links with an id always end at
 * LoadPluginFragment.
 */
package com.torbedor.iReader.plugin.dync;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.LoadPluginFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.HashMap;

/**
 * 按链接打开页面：
 * <ul>
 * <li>http(s) 链接用网页页面打开；</li>
 * <li>page://main/页面名 打开主程序自己的页面；</li>
 * <li>plugin://插件id/页面名 是插件里的页面。本程序不带插件，打开插件加载页，由它给出未安装的结果。</li>
 * </ul>
 */
public class DynamicPluginLauncher {

    private static final String TAG = "DynamicPluginLauncher";

    private static final String SCHEME_PLUGIN = "plugin";
    private static final String SCHEME_PAGE = "page";
    private static final String MAIN_PAGE_PREFIX = "page://main/";

    /** 主程序页面名 -> 类名 */
    private static final HashMap<String, String> MAIN_PAGES = new HashMap<>();

    static {
        MAIN_PAGES.put("ClubPlayerActivity", "com.torbedor.iReader.ui.activity.ClubPlayerActivity");
        MAIN_PAGES.put("ReadHistoryFragment", "com.torbedor.iReader.read.history.ui.ReadHistoryFragment");
        MAIN_PAGES.put("SubscribeMgrFragment", "com.torbedor.iReader.bookshelf.ui.SubscribeMgrFragment");
        MAIN_PAGES.put("TTSPlayerFragment", "com.torbedor.iReader.read.TtsNew.ui.fragment.TTSPlayerFragment");
        MAIN_PAGES.put("CloudFragment", "com.torbedor.iReader.cloud3.ui.CloudFragment");
        MAIN_PAGES.put("MessageFragment", "com.torbedor.iReader.ui.fragment.MessageFragment");
        MAIN_PAGES.put("LocalBookFragment", "com.torbedor.iReader.local.filelocal.LocalBookFragment");
    }

    /*---------------------------------- 链接 ----------------------------------*/

    /** 插件的根链接，页面名接在 "/" 之后 */
    public static String getPluginPath(String pluginId) {
        return SCHEME_PLUGIN + "://" + pluginId;
    }

    /**
     * Returns exactly getPluginPath(pluginId), as do the next three methods.
     */
    public static String getPluginDir(String pluginId) {
        return getPluginPath(pluginId);
    }

    public static String resolvePluginPath(String pluginId) {
        return getPluginPath(pluginId);
    }

    public static String resolvePluginDir(String pluginId) {
        return getPluginPath(pluginId);
    }

    public static String pluginEntry(String pluginId) {
        return getPluginPath(pluginId);
    }

    /** 主程序页面的链接 */
    public static String buildPluginUrl(String pageName) {
        return MAIN_PAGE_PREFIX + pageName;
    }

    public static String getPluginId(String pageName) {
        return buildPluginUrl(pageName);
    }

    /**
     * 插件里与主程序同名的替代页面。本程序不带插件，没有替代页面，返回 null。
     */
    public static String resolveFragmentClass(String className) {
        return null;
    }

    /*---------------------------------- 解析 ----------------------------------*/

    /**
     * 解析链接得到打开方式，不能打开时为 null
     */
    public static PluginLauncher resolveLauncher(String url, Bundle arguments) {
        // Empty or null links cannot be opened.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri;
        String scheme;
        try {
            // Parsing is guarded so that a malformed link is logged and treated as unopenable
            // instead of throwing to the caller.
            uri = Uri.parse(url);
            scheme = uri.getScheme();
        } catch (Exception e) {
            LOG.e(TAG, e);
            return null;
        }
        // A Bundle passed by the caller is filled in place and becomes the page's arguments;
        // otherwise a fresh one is used.
        Bundle args = arguments == null ? new Bundle() : arguments;
        PluginLauncher launcher = new PluginLauncher();
        launcher.arguments = args;
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            args.putString(WebFragment.KEY_URL, url);
            launcher.mode = PluginLauncher.MODE_FRAGMENT;
            launcher.targetClass = WebFragment.class;
            launcher.pluginName = "";
            return launcher;
        }
        if (SCHEME_PAGE.equalsIgnoreCase(scheme)) {
            String page = pageName(uri);
            Class<?> clazz = findMainPage(page);
            if (clazz == null) {
                return null;
            }
            // 页面放进新的容器 Activity 时，容器按 url 再找回这个页面
            args.putString("url", url);
            // The target's type chooses the mode. Activity subclasses are started as activities,
            // and every other class is hosted as a fragment.
            launcher.mode = Activity.class.isAssignableFrom(clazz) ? PluginLauncher.MODE_ACTIVITY : PluginLauncher.MODE_FRAGMENT;
            launcher.targetClass = clazz;
            // The authority is not checked, so any host part resolves through the same page table.
            // It ends up only as pluginName.
            launcher.pluginName = uri.getAuthority();
            return launcher;
        }
        if (SCHEME_PLUGIN.equalsIgnoreCase(scheme)) {
            // PluginUrlParser may fill args and return the id and version. When it returns null,
            // the link's authority becomes the id and the version is 0.
            PluginHolder holder = PluginUrlParser.resolve(url, args);
            String pluginId = holder != null ? holder.mPluginId : uri.getAuthority();
            double version = holder != null ? holder.mPluginVersion : 0;
            if (TextUtils.isEmpty(pluginId)) {
                return null;
            }
            // 插件未安装：交给加载页，它查询插件并给出结果
            args.putString("pluginId", pluginId);
            // These keys hand the request over to LoadPluginFragment, and the original link is
            // kept under "url".
            args.putDouble("pluginVersion", version);
            args.putString("url", url);
            launcher.mode = PluginLauncher.MODE_FRAGMENT;
            launcher.targetClass = LoadPluginFragment.class;
            launcher.pluginName = pluginId;
            return launcher;
        }
        // Any other scheme is not opened.
        return null;
    }

    /**
     * Strips one leading slash from the path. A link without a path gives an empty page name,
     * which the page table does not contain.
     */
    private static String pageName(Uri uri) {
        String path = uri.getPath();
        if (path == null) {
            return "";
        }
        return path.startsWith("/") ? path.substring(1) : path;
    }

    private static Class<?> findMainPage(String page) {
        String className = MAIN_PAGES.get(page);
        if (className == null) {
            return null;
        }
        try {
            // Class.forName uses this class's own loader, so only classes packaged with the host
            // app can be found.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            LOG.E(TAG, "page not found: " + page);
            return null;
        }
    }

    /*---------------------------------- 创建页面 ----------------------------------*/

    /**
     * 链接对应的页面对象；链接打开的是 Activity 或不能打开时为 null
     */
    public static BaseFragment createFragment(String url, Bundle arguments) {
        // Only fragment targets can be built here. Activity targets must go through launch, so
        // they return null.
        PluginLauncher launcher = resolveLauncher(url, arguments);
        if (launcher == null || launcher.mode != PluginLauncher.MODE_FRAGMENT) {
            return null;
        }
        return launcher.createFragment();
    }

    /**
     * This wrapper and the next two forward unchanged to createFragment.
     */
    public static BaseFragment createPluginFragment(String url, Bundle arguments) {
        return createFragment(url, arguments);
    }

    public static BaseFragment launchPlugin(String url, Bundle arguments) {
        return createFragment(url, arguments);
    }

    public static BaseFragment loadFragment(String url, Bundle arguments) {
        return createFragment(url, arguments);
    }

    /*---------------------------------- 打开页面 ----------------------------------*/

    /**
     * 打开链接对应的页面
     *
     * @param keepCurrent 在当前页面栈里打开时保留当前页面
     * @param requestCode -1 表示不要结果
     * @param showAnim    是否有转场动画
     * @return 打开了页面
     */
    public static boolean launch(boolean keepCurrent, Activity activity, String url, Bundle bundle, int requestCode, boolean showAnim) {
        // Without an Activity nothing can be started, so the link is not even resolved.
        if (activity == null) {
            return false;
        }
        PluginLauncher launcher = resolveLauncher(url, bundle);
        if (launcher == null) {
            LOG.E(TAG, "cannot open: " + url);
            return false;
        }
        // Only the off case is written. When animation is wanted, any "needAnim" value already in
        // the Bundle is left as it was.
        if (!showAnim) {
            launcher.arguments.putBoolean("needAnim", false);
        }
        // keepCurrent and requestCode pass straight to the launcher, and its result becomes this
        // method's result.
        return launcher.startPage(keepCurrent, activity, requestCode);
    }

    /**
     * The default form does not keep the current page, requests no result (-1) and animates.
     */
    public static boolean launch(Activity activity, String url, Bundle bundle) {
        return launch(false, activity, url, bundle, -1, true);
    }

    /**
     * The wrappers from here to openPlugin only forward to one of the two launch overloads and
     * fill in the same defaults.
     */
    public static boolean launchPlugin(Activity activity, String url, Bundle bundle) {
        return launch(activity, url, bundle);
    }

    public static boolean launchPlugin(Activity activity, String url, Bundle bundle, int requestCode, boolean showAnim) {
        return launch(false, activity, url, bundle, requestCode, showAnim);
    }

    public static boolean launchPlugin(boolean keepCurrent, Activity activity, String url, Bundle bundle, int requestCode, boolean showAnim) {
        return launch(keepCurrent, activity, url, bundle, requestCode, showAnim);
    }

    public static boolean launchPluginUrl(Activity activity, String url, Bundle bundle) {
        return launch(activity, url, bundle);
    }

    public static boolean launchUrl(Activity activity, String url, Bundle bundle) {
        return launch(activity, url, bundle);
    }

    public static boolean openPluginPage(Activity activity, String url, Bundle bundle) {
        return launch(activity, url, bundle);
    }

    public static boolean startPluginFragment(Activity activity, String url, Bundle bundle) {
        return launch(activity, url, bundle);
    }

    public static boolean openFragment(Activity activity, String url, Bundle bundle, int requestCode, boolean showAnim) {
        return launch(false, activity, url, bundle, requestCode, showAnim);
    }

    public static boolean startPage(Activity activity, String url, Bundle bundle, int requestCode, boolean showAnim) {
        return launch(false, activity, url, bundle, requestCode, showAnim);
    }

    public static boolean startFragmentForResult(Activity activity, String url, Bundle bundle, int requestCode, boolean showAnim) {
        return launch(false, activity, url, bundle, requestCode, showAnim);
    }

    public static boolean openUrl(Activity activity, String url, Bundle bundle, int requestCode, boolean showAnim) {
        return launch(false, activity, url, bundle, requestCode, showAnim);
    }

    public static boolean openUrl(boolean keepCurrent, Activity activity, String url, Bundle bundle, int requestCode, boolean showAnim) {
        return launch(keepCurrent, activity, url, bundle, requestCode, showAnim);
    }

    public static boolean openPlugin(boolean keepCurrent, Activity activity, String url, Bundle bundle, int requestCode, boolean showAnim) {
        return launch(keepCurrent, activity, url, bundle, requestCode, showAnim);
    }

    /**
     * 页面放在新的 Activity 里打开
     */
    public static boolean launchActivity(Activity activity, String url, Bundle bundle, int requestCode, boolean showAnim) {
        // Sets "newActivity" before the normal launch. The flag is written into the caller's
        // Bundle when one is given.
        Bundle args = bundle == null ? new Bundle() : bundle;
        args.putBoolean("newActivity", true);
        return launch(false, activity, url, args, requestCode, showAnim);
    }

    /**
     * 打开网页
     *
     * @param centerPop 以不占满屏幕的浮层打开
     */
    public static boolean openWebPage(boolean centerPop, Activity activity, String url, Bundle bundle, int requestCode, boolean showAnim) {
        // With centerPop the not-fullscreen flag is added. Without it the Bundle is passed
        // unchanged, so a flag the caller set earlier still applies.
        Bundle args = bundle == null ? new Bundle() : bundle;
        if (centerPop) {
            args.putBoolean("BUNDLE_KEY_NOT_FULLSCREEN", true);
        }
        return launch(false, activity, url, args, requestCode, showAnim);
    }

    /**
     * 网页里点到的链接：只接管主程序页面和插件页面，http(s) 链接留给网页自己加载
     */
    public static boolean tryLaunch(boolean cover, Activity activity, String url, Bundle bundle, boolean showAnim) {
        // Returns false for http(s) and every other scheme, so the web view keeps loading those
        // links itself.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.toLowerCase();
        if (!lower.startsWith(SCHEME_PLUGIN + "://") && !lower.startsWith(SCHEME_PAGE + "://")) {
            return false;
        }
        // cover is passed as keepCurrent, and no result is requested.
        return launch(cover, activity, url, bundle, -1, showAnim);
    }
}
