/*
 * Decides whether one-time guide overlays should appear, and records the new-user state they
 * depend on. A small JSON file at PATH.getGuideFilePath() holds a newUser flag, stored as the
 * string "true" or "false", plus the app version it was written for. writeNewUserState and
 * writeOldUserState overwrite that file whole, and isNewUserOfCurrentVersion and
 * shouldShowGuideForMode read it back. Each guide's "already shown" flag is a boolean in
 * SPHelperTemp under one of the key constants declared here, so each key must stay unique and
 * unchanged, or a guide users already dismissed will show again.
 */
package com.torbedor.iReader.guide;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideManager {
    /**
     * Built from the app update version and the package name, so this key differs for each app
     * version and package, and each gets its own stored value.
     */
    public static final String GUIDE_STEP_KEY = "guideStep" + Device.APP_UPDATE_VERSION + APP.getPackageName();
    // 新用户字段,初次安装时
    public static final String NEW_USER_KEY = "newUser";

    // 点击弹幕脚“了解更多” 引导
    public static final String READ_MORE_GUIDE_KEY = "read_more";

    // 漫画中点击弹幕脚“了解更多” 引导
    public static final String READ_MORE_CARTOON_GUIDE_KEY = "read_more_cartoon";

    public static final String READ_MORE_REDPOINT_GUIDE_KEY = "read_more_redpoint";

    // 高亮 引导
    public static final String HIGHLIGHT_GUIDE_KEY = "guideHighlight";

    // 引导文件中记录的版本号字段
    public static final String APP_VERSION_GUIDE_KEY = "guideAppVersion";

    // 首页 头推荐  引导
    public static final String HEAD_RECOMMEND_GUIDE_KEY = "guideHeadRecommend";

    // 电子书-字典引导
    public static final String DICT_GUIDE_KEY = "guideDict";

    // 视频频道引导
    public static final String VIDEO_CHANNEL_GUIDE_KEY = "guide_video_channel";

    public static final String HALF_WELFARE_WINDOW_GUIDE_KEY = "guide_half_welfare_window";

    public static final String AUTO_HALF_WELFARE_WINDOW_GUIDE_KEY = "auto_half_welfare_window";

    // 书架搜索框引导
    public static final String BOOK_SHELF_SEARCH_GUIDE_KEY = "book_shelf_search";

    // 在线阅读-发现
    public static final String ONLINE_DISCOVER_GUIDE_KEY = "online_discover";

    // 在线阅读-进入分类
    public static final String ENTER_CATEGORY_GUIDE_KEY = "guide_enter_category";

    // 在线阅读-进入沉浸式
    @Deprecated
    public static final String IMMERSIVE_GUIDE_KEY = "guideImmersive";

    // 在线阅读-榜单详情页
    public static final String BOOKLIST_DETAIL_GUIDE_KEY = "booklist_detail";

    // 在线阅读-添加书单
    public static final String BOOKLIST_SELF_GUIDE_KEY = "booklist_self";

    // 在线阅读-个性化添加书单
    public static final String BOOKLIST_SELF2_GUIDE_KEY = "booklist_self2";

    // 漫画送礼引导
    public static final String SEND_GIFT_CARTOON_GUIDE_KEY = "guide_send_gift_cartoon";

    // 送礼引导
    public static final String SEND_GIFT_GUIDE_KEY = "guide_send_gift";

    // 阅读器-工具条-弹幕
    @Deprecated
    public static final String IDEA_MENU_BOTTOM_GUIDE_KEY = "guide_idea_menu_bottom"; // 过期的key, 禁用

    // 阅读器-工具条-弹幕-长按隐藏弹幕功能
    public static final String LONG_PRESS_HIDE_DANMU_GUIDE_KEY = "guide_long_press_hide_danmu";

    // 阅读器-工具条-弹幕
    @Deprecated
    public static final String IDEA_MENU_TOP_GUIDE_KEY = "guide_idea_menu_top"; // 过期的key, 禁用

    // 阅读器-智能阅读按钮
    public static final String READ_TTS_GUIDE_KEY = "guide_read_tts";

    // EPUB 字体引导
    public static final String EPUB_FONT_GUIDE_KEY = "guide_epub_font";

    // 慧读-想法圈-圈子评论 引导
    public static final String IDEA_CIRCLE_COMMUNICATION_GUIDE_KEY = "guide_idea_circel_communication";

    @Deprecated
    public static final String MERGE_VOICE_CHANNEL_GUIDE_KEY = "guide_merge_voice_channel"; // 过期的key, 禁用
    public static final String MERGE_VOICE_CHANNEL_POINT_GUIDE_KEY = "guide_merge_voice_channel_point";

    // 免费频道-浮动窗口
    public static final String FREE_CHANNEL_GUIDE_KEY = "guide_free_channel";

    public static final String ONLINE_GESTURE_BACK_GUIDE_KEY = "online_gesture_back";

    // 引导 版本4
    @Deprecated
    public static final String GUIDE_NEW4_KEY = "guideNew4";
    // 引导 版本5
    @Deprecated
    public static final String GUIDE_NEW5_KEY = "guideNew5";
    // 引导 版本6
    public static final String GUIDE_NEW6_KEY = "guideNew6";
    // 引导 版本8
    public static final String GUIDE_NEW8_KEY = "guideNew8";
    // 引导 版本1
    public static final String GUIDE_NEW1_KEY = "guideNew1";
    // 引导 版本2
    public static final String GUIDE_NEW2_KEY = "guideNew2";
    // 阅读器 引导 版本12
    public static final String GUIDE_NEW12_KEY = "guideNew12";
    // 阅读器底部菜单引导
    public static final String READ_BOTTOM_MENU_GUIDE_KEY = "guideReadBottomMenu";
    public static final String GUIDE_NEW13_KEY = "guideNew13";
    public static final String GUIDE_NEW14_KEY = "guideNew14";
    // 笔记隐私模式引导
    public static final String PRIVATE_NOTE_GUIDE_KEY = "privateNoe";

    @Deprecated
    public static final String GUIDE11_KEY = "guide11";
    @Deprecated
    public static final String GUIDE10_KEY = "guide10";
    @Deprecated
    public static final String IDEA_MENU_GUIDE_KEY = "guide_idea_menu";
    @Deprecated
    public static final String GUIDE9_KEY = "guide9";

    @Deprecated
    public static final String IDEA_WINDOW_GUIDE_KEY = "guide_idea_window";

    public static final String ONLINE_HOME_GUIDE_KEY = "online_home";

    public static final String GUIDE12_KEY = "guide12";

    @Deprecated
    public static final String IDEA_VISIBLE_GUIDE_KEY = "guide_idea_visible";

    @Deprecated
    public static final String GUIDE_OLD17_KEY = "guideOld17";
    public static final String GUIDE_OLD18_KEY = "guideOld18";

    public static final String GUIDE_OLD19_KEY = "guideOld19";

    public static final String GUIDE_OLD20_KEY = "guideOld20";

    public static final String GUIDE_OLD21_KEY = "guideOld21";

    public static final String GUIDE_OLD22_KEY = "guideOld22";

    public static final String GUIDE_COMPLETE_KEY = "guideComplete";

    public static final int GUIDE_MODE_101 = 101;

    public static final int MODE_SHOW_IF_NEW_USER = 1001;  // 在新用户(或者是刚刚从老用户改为新用户)期间内显示
    public static final int MODE_SHOW_IF_OLD_USER = 1002;  // 在非新用户期间显示
    public static final int MODE_ALWAYS_SHOW = 1003;  // 不会管是否是新用户都显示

    // version 22
    public static final int GUIDE_VERSION_22 = 22;

    // version 21
    public static final int GUIDE_VERSION_21 = 21;

    // version 20
    public static final int GUIDE_VERSION_20 = 20;

    // version 19
    public static final int GUIDE_VERSION_19 = 19;

    // version 18
    public static final int GUIDE_VERSION_18 = 18;

    // version 17， 已过期，不要使用
    @Deprecated
    public static final int GUIDE_VERSION_17 = 17;

    /**
     * Treats a missing or empty "iReader_version" entry in SPHelper as a first launch; the ""
     * default makes an absent entry count as empty.
     */
    public static boolean isFirstLaunch() {
        return TextUtils.isEmpty(SPHelper.getInstance().getString("iReader_version", ""));
    }

    /**
     * Overwrites the guide file with newUser "true" tagged with the current app version. This
     * makes isNewUserOfCurrentVersion return true until the version changes or writeOldUserState
     * replaces the file. Write or encoding failures are only printed.
     */
    public static void writeNewUserState() {
        try {
            JSONObject json = new JSONObject();
            json.put(NEW_USER_KEY, "true");
            json.put(APP_VERSION_GUIDE_KEY, Device.APP_UPDATE_VERSION);
            FILE.writeFile(json.toString().getBytes("UTF-8"), PATH.getGuideFilePath());
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * Marks the user as not new; a null or empty curShowGuideVersion falls back to the current app
     * version. For example, writeOldUserState("") stores guideAppVersion equal to
     * Device.APP_UPDATE_VERSION.
     */
    public static void writeOldUserState(String curShowGuideVersion) {
        String guideVersion = TextUtils.isEmpty(curShowGuideVersion) ?
                              Device.APP_UPDATE_VERSION :
                              curShowGuideVersion;
        try {
            JSONObject json = new JSONObject();
            json.put(NEW_USER_KEY, "false");
            json.put(APP_VERSION_GUIDE_KEY, guideVersion);
            FILE.writeFile(json.toString().getBytes("UTF-8"), PATH.getGuideFilePath());
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * True only when the file says newUser "true" and its version equals the running app version.
     * A missing version key defaults to the current version, so a file without one still counts as
     * current. A null or empty read result, or unparsable JSON, gives false.
     */
    public static boolean isNewUserOfCurrentVersion() {
        String str = FILE.read(PATH.getGuideFilePath());
        if (TextUtils.isEmpty(str)) {
            return false;
        }

        // Stays false if parsing throws before it is assigned, so a corrupt file never counts as a
        // new user.
        boolean localBoolean1 = false;
        boolean localBoolean2;
        try {
            JSONObject json = new JSONObject(str.toString());
            String guideNewUser = json.optString(NEW_USER_KEY, "false");
            String guideAppVersion = json.optString(APP_VERSION_GUIDE_KEY, Device.APP_UPDATE_VERSION);
            localBoolean1 = "true".equals(guideNewUser);
            localBoolean2 = Device.APP_UPDATE_VERSION.equals(guideAppVersion);
        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
            localBoolean2 = false;
        }
        return localBoolean1 && localBoolean2;
    }

    /**
     * The gender/preference selection page was shown once; PluginRely.hasShowedSelect reads the
     * same key, so the shelf does not open it again.
     */
    public static void markSelectGuideShown() {
        SPHelper.getInstance().setBoolean("sp_key_user_has_set_preference", true);
    }

    /**
     * Uses MODE_ALWAYS_SHOW, so the result depends only on the stored flag for guideKey, and this
     * path never sets that flag itself.
     */
    public static boolean shouldShowGuide(String guideKey) {
        return shouldShowGuideForMode(guideKey, MODE_ALWAYS_SHOW);
    }

    // 1. 获取bool值 2.将改互步骤对应的bool值置为true
    public static boolean shouldShowGuideForMode(String guideKey, int mode) {
        if (SPHelperTemp.getInstance().getBoolean(guideKey, false)) {
            return false;
        }

        if (mode == MODE_ALWAYS_SHOW) {
            return true;
        }

        boolean isNewUser = false;
        try {
            // A missing guide file leaves isNewUser false, so MODE_SHOW_IF_OLD_USER guides can
            // show before any state is written.
            File localFile = new File(PATH.getGuideFilePath());
            if (localFile.exists()) {
                String str = FILE.read(PATH.getGuideFilePath());
                // An existing but empty file returns false without storing the flag, so the guide
                // is checked again on the next call.
                if (TextUtils.isEmpty(str)) {
                    return false;
                }
                JSONObject localJSONObject = new JSONObject(str.toString());
                isNewUser = "true".equals(localJSONObject.optString(NEW_USER_KEY, "false"));
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }

        if (mode == MODE_SHOW_IF_NEW_USER && isNewUser) {
            return true;
        } else if (mode == MODE_SHOW_IF_OLD_USER && !isNewUser) {
            return true;
        }

        // 其它情况记为已显示
        SPHelperTemp.getInstance().setBoolean(guideKey, true);
        return false;
    }
}
