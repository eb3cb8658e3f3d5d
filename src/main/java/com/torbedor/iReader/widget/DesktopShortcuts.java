/*
 * Keeps the app's launcher shortcuts (the list shown on a long press of the app icon, Android
 * 7.1+) in step with app state through the platform ShortcutManager. setDefaultShortcuts adds any
 * missing default entry, and the update methods later rewrite the label and deep link of the
 * welfare and recommended-book entries, so the default entries must already exist for an update to
 * show. Every entry opens WelcomeActivity with a VIEW intent whose data is a custom-scheme URI
 * built from a path plus query parameters such as shortcutLabel. The uninstall entry follows a
 * switch cached in a static field and persisted in SPHelper; refreshShortcutsAsync adds or removes
 * the entry to match it.
 */
package com.torbedor.iReader.widget;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.dj.cihuai.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.widge.widget.WidgetUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**********************
 * 桌面快捷方式
 *<p>
 * android 7.1 新特性；
 * 用来存储应用内含预置功能列表，
 * 其中动态的列表可以通过系统api添加/修改/删除，常用于应用状态的切换。
 * 访问系统预设的快捷列表，一般是通过长按launcher图标。
 * <p>
 * 该功能的实现可以通过shortcutManager类进行管理
 */
public class DesktopShortcuts {
    /**
     * Log tag used by every debug-only log call in this class.
     */
    public static final String SHORTCUT_TAG = "dj_shortcut";
    //桌面预留入口标签
    public static final String SHORTCUT_ID_CLEAR_CACHE = "shortcut_id_1";   //id是唯一标识，标识不同入口
    public static final String LABEL_CLEAR_CACHE = "手机内存不足";
    public static final String SHORTCUT_ID_WELFARE = "shortcut_id_2";      //id是唯一标识，标识不同入口
    public static final String LABEL_WELFARE = "阅读领礼包";
    public static final String SHORTCUT_ID_RECOMMEND = "shortcut_id_3";    //id是唯一标识，标识不同入口
    public static final String LABEL_RECOMMEND_BOOK = "最热内容推荐";
    public static final String SHORTCUT_ID_REMOVE_COMPONENT = "shortcut_id_4";
    public static final String LABEL_REMOVE_COMPONENT = "移除桌面组件";
    public static final String SHORTCUT_ID_UNINSTALL = "shortcut_id_5";
    public static final String LABEL_UNINSTALL = "卸载";
    /**
     * Cached uninstall switch: null means it has not been read yet, so isUninstallSwitchOn loads
     * it once from SPHelper; setUninstallSwitch overwrites both the cache and the stored value.
     */
    public static Boolean uninstallComponentSwitch = null; //卸载入口开关

    /******
     * 设置默认的快捷方式
     */
    public static void setDefaultShortcuts() {
        // Dynamic shortcuts need API 25 (N_MR1); on older systems the whole method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            if (PluginRely.isDebuggable()) {
                LOG.I(SHORTCUT_TAG, "设置默认信息");
            }
            ShortcutManager shortcutManager;
            List<ShortcutInfo> shortcutInfoList = null;
            // If the manager is null, shortcutInfoList stays null, containsShortcut then reports
            // every id as absent, and every default is queued; addDynamicShortcuts only logs in
            // that case.
            shortcutManager = APP.getAppContext().getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
                shortcutInfoList = shortcutManager.getDynamicShortcuts();
            }
            if (PluginRely.isDebuggable()) {
                if (!Util.isEmpty(shortcutInfoList)) {
                    for (ShortcutInfo shortcutInfo : shortcutInfoList) {
                        String str = "setDefaultShortcut: " + shortcutInfo.getId() + ",toString:" + shortcutInfo;
                    }
                }

                //移除LeakCanary的动态快捷方式
                if (containsShortcut(shortcutInfoList, "com.squareup.leakcanary.dynamic_shortcut")) {
                    List<String> shortcutIds = Arrays.asList("com.squareup.leakcanary.dynamic_shortcut");
                    removeDynamicShortcuts(shortcutIds);
                }
            }
            // Only ids not already registered are queued, because addDynamicShortcuts replaces any
            // shortcut with the same id; this keeps a label already set by updateWelfareShortcut
            // or updateRecommendShortcut from being reset to its default.
            List<ShortcutInfo> newShortcutInfos = new ArrayList<>();
            //桌面预埋清除缓存保存
            if (!containsShortcut(shortcutInfoList, SHORTCUT_ID_CLEAR_CACHE)) {
                newShortcutInfos.add(createShortcut(SHORTCUT_ID_CLEAR_CACHE
                        , LABEL_CLEAR_CACHE
                        , buildLabeledIntent("clear_cache", LABEL_CLEAR_CACHE)
                        , R.drawable.shortcut_icon_clear_cache));
            }
            //增值福利数据保存
            if (!containsShortcut(shortcutInfoList, SHORTCUT_ID_WELFARE)) {
                newShortcutInfos.add(createShortcut(SHORTCUT_ID_WELFARE
                        , LABEL_WELFARE
                        , buildLabeledIntent("welfare", LABEL_WELFARE)
                        , R.drawable.shortcut_icon_gift));
            }
            //桌面预埋推荐书籍数据保存
            if (!containsShortcut(shortcutInfoList, SHORTCUT_ID_RECOMMEND)) {
                newShortcutInfos.add(createShortcut(SHORTCUT_ID_RECOMMEND
                        , LABEL_RECOMMEND_BOOK
                        , buildLabeledIntent("recommend_book", LABEL_RECOMMEND_BOOK)
                        , R.drawable.shortcut_icon_recommend_book));
            }



            // The uninstall entry is seeded only while the switch is on; with it off nothing is
            // added here, and removing an existing entry is left to refreshUninstallShortcut.
            if (isUninstallSwitchOn()) {
                ShortcutInfo shortcutInfo;
                //卸载入口
                shortcutInfo = buildUninstallShortcut();
                // createShortcut returns null below N_MR1, hence the null check before the id is
                // read.
                if (shortcutInfo != null && !containsShortcut(shortcutInfoList, shortcutInfo.getId()))  {
                    newShortcutInfos.add(shortcutInfo);
                }
            }

            //移出组件
            ShortcutInfo removeComponentShortcut = buildRemoveComponentShortcut();
            // The remove-component entry is offered only while WidgetUtil reports that a widget is
            // currently on the home screen.
            if(removeComponentShortcut != null && WidgetUtil.curHasAddWidget()) {
                if ( !containsShortcut(shortcutInfoList, removeComponentShortcut.getId())) {
                    newShortcutInfos.add(removeComponentShortcut);
                }
            }
            // All missing entries go to the system in one batch; an empty list is only logged.
            addDynamicShortcuts(newShortcutInfos);
        }
    }

    /******
     * 刷新快捷方式入口
     */
    static void refreshShortcuts() {
        //卸载入口刷新
        refreshUninstallShortcut();
    }



    /*****
     * 添加动态快捷方式
     *
     * @param shortcutInfoList 快捷方式集合
     */
    public static void addDynamicShortcuts(List<ShortcutInfo> shortcutInfoList) {
        // Thin guard around ShortcutManager.addDynamicShortcuts: it skips on old systems, a
        // missing manager or an empty list, and logs each case only in debuggable builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            final ShortcutManager shortcutManager = APP.getAppContext().getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
                if (!Util.isEmpty(shortcutInfoList)) {
                    shortcutManager.addDynamicShortcuts(shortcutInfoList);
                } else {
                    if (PluginRely.isDebuggable()) {
                        LOG.I(SHORTCUT_TAG, "shortcutInfoList是空");
                    }
                }
            } else {
                if (PluginRely.isDebuggable()) {
                    LOG.I(SHORTCUT_TAG, "没有获取到ShortcutManager");
                }
            }
        } else {
            if (PluginRely.isDebuggable()) {
                LOG.I(SHORTCUT_TAG, "本版本不支持，Android7.1及以上才支持！");
            }
        }
    }

    /***************
     * 组装跳转意图
     */
    private static Intent buildWelcomeIntent(String path, Map<String, String> parmas) {
        Intent intent = new Intent();
        intent.setClass(APP.getAppContext(), WelcomeActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = buildDeepLinkUri(path, parmas);
        intent.setData(uri);
        return intent;
    }

    /*****
     * 构建卸载快捷方式
     */
    public static ShortcutInfo buildUninstallShortcut() {
        // Builds the uninstall entry with a fixed label; it returns null below N_MR1 because
        // createShortcut does.
        return createShortcut(SHORTCUT_ID_UNINSTALL
                , LABEL_UNINSTALL
                , buildLabeledIntent("un_install", LABEL_UNINSTALL)
                , R.drawable.shortcut_icon_uninstall);
    }

    /******************************************
     * 创建自定义scheme的uri
     */
    private static Uri buildDeepLinkUri(String path, Map<String, String> parmas) {
        // Query parameters come from a HashMap, so their order in the URI is not fixed; readers
        // must look them up by name.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("djireadertf");
        builder.authority("com.dj.cihuai");
        builder.appendPath(path);
        if (!Util.isEmpty(parmas)) {
            for (Map.Entry<String, String> entry : parmas.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    /*****
     * 根据动态快捷方式的id，判断是否存在
     *
     * @param shortcutId 桌面快捷方式的Id
     */
    public static boolean hasDynamicShortcut(String shortcutId) {
        // Reports false both on old systems and when the manager is unavailable, so a false result
        // does not prove the shortcut was removed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return false;
        }
        final ShortcutManager shortcutManager = APP.getAppContext().getSystemService(ShortcutManager.class);
        if (shortcutManager == null) {
            return false;
        }
        List<ShortcutInfo> shortcutInfoList;
        shortcutInfoList = shortcutManager.getDynamicShortcuts();
        boolean has = containsShortcut(shortcutInfoList, shortcutId);
        return has;
    }

    /**
     * Lazy read with default true: on a fresh install with no stored value the uninstall entry is
     * enabled. Later calls return the cached value without touching SPHelper again.
     */
    public static boolean isUninstallSwitchOn() {
        if (uninstallComponentSwitch == null) {
            uninstallComponentSwitch = SPHelper.getInstance().getBoolean(CONSTANT.SP_KEY_UNINSTALL_COMPONENT_SWITCH, true);
        }
        return uninstallComponentSwitch;
    }


    /**
     * Clears every dynamic shortcut of the app, defaults included; a later setDefaultShortcuts
     * call seeds them again with default labels.
     */
    public static void removeAllShortcuts() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            final ShortcutManager shortcutManager = APP.getAppContext().getSystemService(ShortcutManager.class);
            if (PluginRely.isDebuggable()) {
                LOG.I(SHORTCUT_TAG, "removeAllDynamicShortcuts");
            }
            if (shortcutManager != null) {
                shortcutManager.removeAllDynamicShortcuts();
            }
        }
    }

    /*****
     * 删除快捷方式
     *
     * @param shortcutIds 快捷方式Id的集合
     */
    public static void removeDynamicShortcuts(List<String> shortcutIds) {
        // Same guards as addDynamicShortcuts; ids that are not registered are passed on to the
        // system unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            final ShortcutManager shortcutManager = APP.getAppContext().getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
                if (!Util.isEmpty(shortcutIds)) {
                    shortcutManager.removeDynamicShortcuts(shortcutIds);
                } else {
                    if (PluginRely.isDebuggable()) {
                        LOG.I(SHORTCUT_TAG, "shortcutIds是空");
                    }
                }
            } else {
                if (PluginRely.isDebuggable()) {
                    LOG.I(SHORTCUT_TAG, "没有获取到ShortcutManager");
                }
            }
        } else {
            if (PluginRely.isDebuggable()) {
                LOG.I(SHORTCUT_TAG, "本版本不支持，Android7.1及以上才支持！");
            }
        }
    }



    /******
     * 判断当前快捷方式是否包含此快捷方式Id
     *
     * @param dynamicShortcuts 快捷方式集合
     * @param shortcutId       快捷方式
     */
    public static boolean containsShortcut(List<ShortcutInfo> dynamicShortcuts, String shortcutId) {
        // Returns false below N_MR1 and for a null or empty list, so callers treat "can't tell" as
        // "absent". Null entries are skipped, and TextUtils.equals also tolerates a null id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {//判断版本号
            return false;
        }
        if (Util.isEmpty(dynamicShortcuts)) {
            return false;
        }
        for (ShortcutInfo shortcutInfo : dynamicShortcuts) {
            if (shortcutInfo != null && TextUtils.equals(shortcutId, shortcutInfo.getId())) {
                return true;
            }
        }
        return false;
    }

    /*****
     * 获取数据
     */
    public static void fetchDesktopMenu() {
        // Fetches the desktop-menu config and feeds it to updateWelfareShortcut. Event 0 is
        // treated as an error and 5 as completion with the response text in msg; any other event
        // is ignored.
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel channel, int what, Object msg) {
                // 0：请求出错
                if (what == 0) {
                    if (PluginRely.isDebuggable()) {
                        LOG.I(SHORTCUT_TAG, "http:EVENT_ON_ERROR");
                    }
                    return;
                }
                switch (what) {
                    // 5：请求完成
                    case 5:
                        if (msg == null) {
                            if (PluginRely.isDebuggable()) {
                                LOG.I(SHORTCUT_TAG, "http:data是null");
                            }
                            return;
                        }
                        JSONObject jObject = null;
                        try {
                            // The payload must have code 0 and a "body" object; any other code, a
                            // missing body or malformed JSON only logs, and the shortcut is left
                            // unchanged.
                            jObject = new JSONObject((String) msg);
                            int code = jObject.optInt("code");
                            if (code == 0) {
                                JSONObject jsonObjectbody = jObject.optJSONObject("body");
                                if (jsonObjectbody != null) {
                                    if (PluginRely.isDebuggable()) {
                                        LOG.I(SHORTCUT_TAG, "http:body：" + jsonObjectbody.toString());
                                    }
                                    WelfareInfo welfareInfo = WelfareInfo.parseWelfare(jsonObjectbody);
                                    // parseWelfare returns null when body has no "withdrawConf",
                                    // and updateWelfareShortcut then resets the entry to its
                                    // default label and path.
                                    updateWelfareShortcut(welfareInfo);
                                    return;
                                } else {
                                    if (PluginRely.isDebuggable()) {
                                        LOG.I(SHORTCUT_TAG, "http:body是null");
                                    }
                                }
                            } else {
                                if (PluginRely.isDebuggable()) {
                                    LOG.I(SHORTCUT_TAG, "http:code：" + code);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (PluginRely.isDebuggable()) {
                                LOG.I(SHORTCUT_TAG, "http:data转换JSONObject异常");
                            }
                        }
                        return;
                    default:
                        break;
                }
            }
        });
        Map<String, String> params = new HashMap<String, String>();
        params.put("usr", PluginRely.getUserName());
        // The signature hash is added to the same map after "usr" and before encoding, so it
        // becomes part of the encoded query string built on the next line.
        BaseAccountHandler.addSignatureHash(params);
        String paramString = Util.getUrledParamStr(params);

        String url = URL.URL_DESKTOP_MENU + paramString;
        // Further common parameters are appended to the already signed URL, so they are not
        // covered by the signature hash.
        url = URL.appendURLParamNoSign(url);
        ch.getUrlString(url);
    }

    /*************
     * 组装快捷方式的意图
     */
    private static Intent buildLabeledIntent(String path, String name) {
        // Default entries carry only their label as a parameter; the welfare and recommend entries
        // get extra parameters only through the update methods.
        Map<String, String> parmas = new HashMap<>();
        parmas.put("shortcutLabel", name);
        Intent labeledIntent = buildWelcomeIntent(path, parmas);
        return labeledIntent;
    }

    /*****
     * 桌面预埋移除桌面组件
     */
    public static ShortcutInfo buildRemoveComponentShortcut() {
        // Built on every setDefaultShortcuts call but registered only when a widget is present.
        return createShortcut(SHORTCUT_ID_REMOVE_COMPONENT
                , LABEL_REMOVE_COMPONENT
                , buildLabeledIntent("remove_component", LABEL_REMOVE_COMPONENT)
                , R.drawable.shortcut_icon_remove_component);
    }

    /****
     * 设置卸载开关
     */
    public static void setUninstallSwitch(Boolean open) {
        // Updates the cache and the stored value but leaves the shortcut list alone; call
        // refreshShortcutsAsync afterwards to add or remove the uninstall entry.
        uninstallComponentSwitch = open;
        SPHelper.getInstance().setBoolean(CONSTANT.SP_KEY_UNINSTALL_COMPONENT_SWITCH, open);
    }


    /**
     * Welfare entry data parsed from the server: content becomes the label and url becomes a URI
     * parameter. updateWelfareShortcut reads only content and url, not jumpType.
     */
    public static class WelfareInfo {
        public static int JUMP_TYPE_DEFAULT = 1;
        public static int JUMP_TYPE_WELFARE = 2;
        private String content;
        private int jumpType;
        private String url;

        public WelfareInfo(String content, int jumpType, String url) {
            this.content = content;
            this.jumpType = jumpType;
            this.url = url;
        }

        /**
         * Reads body.withdrawConf and falls back to default values field by field. A missing
         * content gives "", jumpType defaults to 1 (JUMP_TYPE_DEFAULT) and url defaults to
         * "welfare". Returns null when body or withdrawConf is absent.
         */
        public static WelfareInfo parseWelfare(JSONObject body) {
            if (body != null) {
                JSONObject withdrawConf = body.optJSONObject("withdrawConf");

                if (withdrawConf != null) {
                    String content = withdrawConf.optString("content");
                    int jumpType = withdrawConf.optInt("jumpType", 1);
                    String url = withdrawConf.optString("url", "welfare");
                    WelfareInfo welfareInfo = new WelfareInfo(content, jumpType, url);
                    return welfareInfo;
                }
            }
            return null;
        }

        public String getContent() {
            return content;
        }

        public int getJumpType() {
            return jumpType;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setJumpType(int jumpType) {
            this.jumpType = jumpType;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /*****
     * 更新增值福利信息
     */
    public static void updateWelfareShortcut(WelfareInfo welfareInfo) {
        // Label rule: use content if it is non-empty, else LABEL_WELFARE; url is added only when
        // non-empty. For example, content "" with url "welfare" gives label 阅读领礼包 and a URI
        // .../welfare?shortcutLabel=...&url=welfare (parameter order not fixed).
        String shortLabel = LABEL_WELFARE;
        if (welfareInfo == null) {
            welfareInfo = new WelfareInfo(LABEL_WELFARE, WelfareInfo.JUMP_TYPE_WELFARE, "welfare");
        }
        String content = welfareInfo.getContent();
        if (!TextUtils.isEmpty(content)) {
            shortLabel = content;
        }

        Map<String, String> parmas = new HashMap<>();
        parmas.put("shortcutLabel", shortLabel);
        String url = welfareInfo.getUrl();
        if (!TextUtils.isEmpty(url)) {
            parmas.put("url", url);
        }
        if (PluginRely.isDebuggable()) {
            LOG.I(SHORTCUT_TAG, "updateBookInfo:" + ",shortLabel:" + shortLabel + ",url:" + url);
        }

        ShortcutInfo shortcutInfo = createShortcut(SHORTCUT_ID_WELFARE
                , shortLabel
                , buildWelcomeIntent("welfare", parmas)
                , R.drawable.shortcut_icon_gift);
        List<ShortcutInfo> newShortcutInfos = new ArrayList<>();
        newShortcutInfos.add(shortcutInfo);
        // updateShortcuts changes only shortcuts that already exist, so this has no visible effect
        // until setDefaultShortcuts has registered the welfare id.
        updateDynamicShortcuts(newShortcutInfos);
    }


    /**
     * 在UI线程刷新快捷方式
     */
    public static void refreshShortcutsAsync(){
        // Posts refreshShortcuts to the UI thread, so callers on any thread can trigger the
        // uninstall-entry reconciliation.
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshShortcuts();
            }
        });

    }
    /**********************
     * 更新推荐书籍信息
     */
    public static void updateRecommendShortcut(String bookName, String bookId, String bookPath) {

        // Both a name and an id are required; if either is empty the current recommend entry is
        // kept unchanged.
        if (TextUtils.isEmpty(bookName)) {
            if (PluginRely.isDebuggable()) {
                LOG.I(SHORTCUT_TAG, "updateBookInfo:bookName是空");
            }
            return;
        }
        if (TextUtils.isEmpty(bookId)) {
            if (PluginRely.isDebuggable()) {
                LOG.I(SHORTCUT_TAG, "updateBookInfo:bookId是空");
            }
            return;
        }
        String shortcutLabel = bookName;
        if (!TextUtils.isEmpty(bookName)) {
            shortcutLabel = bookName;
        } else {
            shortcutLabel = LABEL_RECOMMEND_BOOK;
        }
        // The URI carries the label, the book id under "bookid" and, when known, the local file
        // under "bookPath", for example .../recommend_book?shortcutLabel=<name>&bookid=123.
        Map<String, String> parmas = new HashMap<>();
        parmas.put("shortcutLabel", shortcutLabel);
        parmas.put("bookid", bookId);
        if (!TextUtils.isEmpty(bookPath)) {
            parmas.put("bookPath", bookPath);
        }
        if (PluginRely.isDebuggable()) {
            LOG.I(SHORTCUT_TAG, "updateBookInfo:" + ",bookName:" + bookName + ",bookId:" + bookId + ",bookPath:" + bookPath);
        }
        ShortcutInfo shortcutInfo;
        shortcutInfo = createShortcut(SHORTCUT_ID_RECOMMEND
                , shortcutLabel
                , buildWelcomeIntent("recommend_book", parmas)
                , R.drawable.shortcut_icon_recommend_book);
        List<ShortcutInfo> newShortcutInfos = new ArrayList<>();
        newShortcutInfos.add(shortcutInfo);
        updateDynamicShortcuts(newShortcutInfos);
    }


    /**
     * Makes the uninstall entry match the switch. When the switch is on and the entry is absent,
     * it is added; when the switch is off and the entry is present, it is removed. In the other
     * two cases the method does nothing.
     */
    private static void refreshUninstallShortcut() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager;
            List<ShortcutInfo> shortcutInfoList = null;
            shortcutManager = APP.getAppContext().getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
                shortcutInfoList = shortcutManager.getDynamicShortcuts();
            }

            boolean uninstallSwitchOn = isUninstallSwitchOn();
            ShortcutInfo shortcutInfo = buildUninstallShortcut();
            if (uninstallSwitchOn) {
                if (shortcutInfo == null || containsShortcut(shortcutInfoList, shortcutInfo.getId())) {
                    return;
                }
                List<ShortcutInfo> newShortcutInfos = new ArrayList<>();
                newShortcutInfos.add(shortcutInfo);
                addDynamicShortcuts(newShortcutInfos);

            } else {//关闭
                if (shortcutInfo == null || !containsShortcut(shortcutInfoList, shortcutInfo.getId())) {
                    return;
                }
                List<String> shortcutIds;
                shortcutIds = new ArrayList<>();
                shortcutIds.add(SHORTCUT_ID_UNINSTALL);
                removeDynamicShortcuts(shortcutIds);
            }
        }
    }

    /******
     * 书籍信息更新
     */
    public static void updateBookInfo(BookItem bookItem) {
        if (bookItem != null) {
            // The numeric book id is converted to a string, and mFile is passed as the optional
            // bookPath.
            updateRecommendShortcut(bookItem.mName, String.valueOf(bookItem.mBookID), bookItem.mFile);
        } else {
            if (PluginRely.isDebuggable()) {
                LOG.I(SHORTCUT_TAG, "updateBookInfo:BookItem是空");
            }
        }
    }

    /*******
     * 更新动态修改
     *
     * @param shortcutInfoList 快捷方式的集合
     */
    private static void updateDynamicShortcuts(List<ShortcutInfo> shortcutInfoList) {
        // Uses ShortcutManager.updateShortcuts, which ignores ids that are not yet registered, so
        // it can change an entry's label and intent but never add one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            final ShortcutManager shortcutManager = APP.getAppContext().getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
                if (!Util.isEmpty(shortcutInfoList)) {
                    shortcutManager.updateShortcuts(shortcutInfoList);
                } else {
                    if (PluginRely.isDebuggable()) {
                        LOG.I(SHORTCUT_TAG, "shortcutInfoList是空");
                    }
                }
            } else {
                if (PluginRely.isDebuggable()) {
                    LOG.I(SHORTCUT_TAG, "没有获取到ShortcutManager");
                }
            }
        } else {
            if (PluginRely.isDebuggable()) {
                LOG.I(SHORTCUT_TAG, "本版本不支持，Android7.1及以上才支持！");
            }
        }
    }

    /*****
     * android.content.pm.ShortcutInfo 创建桌面快捷方式
     *
     */
    public static ShortcutInfo createShortcut(String id, String shortLabel, Intent intent, int resId) {
        // Returns null below N_MR1, so callers check for null before reading the id or adding the
        // result to a list. The same text is used as both short and long label, and the icon is
        // loaded from the given drawable resource.
        ShortcutInfo shortcutInfo = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            shortcutInfo = new ShortcutInfo.Builder(APP.getAppContext(),id)
                    .setShortLabel(shortLabel)
                    .setLongLabel(shortLabel)
                    .setIcon(Icon.createWithResource(APP.getAppContext(), resId))
                    .setIntent(intent)
                    .build();
        }
        return shortcutInfo;
    }
}
