/*
 * Wraps the SensorsDataAPI analytics SDK. It covers one-time setup with static and per-event super
 * properties, a session id, page tracking and many event builders for reading, popups, widgets,
 * ads and launch diagnostics. Most builders fill a JSONObject and pass it to trackEvent2, which
 * stamps page, page_type, from_page and from_page_type from the shared currentPageBundle unless
 * marker keys in the properties say otherwise. Page state moves forward through setPageInfo or
 * setCurrentPageBundle, and the outgoing page becomes the new bundle's from fields. Launch and
 * device diagnostics go through MineRely.sensorsTrack and are flushed at once; launch events
 * recorded with no user name are also copied into pendingEvents for flushPendingEvents.
 * initSensors must run before any call that uses SensorsDataAPI.sharedInstance().
 */
package com.torbedor.iReader.adThird;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.vellelor.iReader.ui.activity.PrivacyDialogs;
import com.torbedor.analytics.SAConfigOptions;
import com.torbedor.analytics.SensorsDataAPI;
import com.torbedor.analytics.SensorsDataDynamicSuperProperties;
import com.torbedor.analytics.listener.SAEventListener;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.OpenTFBookHelper;
import com.torbedor.iReader.app.P7Util;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.privilege.PrivilegeManager;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.NotificationSetUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static holder of event and property names plus the tracking calls. Several constants share one
 * value, for example CLICK_WINDOW and CLICK_WINDOW_2, GET_BOOKSHELF_CONTENT and its _2 twin, or
 * BOOKSHELF, BOOKSHELF_CN and BOOKSHELF_POSITION, so either name sends the same string. Others
 * differ only in letter case, such as GET_ITEM "get_Item" and GET_ITEM_LOWER "get_item", or
 * CLICK_PAGE "click_Page" and CLICK_PAGE2 "click_page", and the server receives those as separate
 * names.
 */
public class SensorsDataHelper {
    private static final String TAG = "SensorsDataHelp";
    private static final String PUSH_POP_UP = "push_pop_up";
    /**
     * CODE_SY, CODE_DY, FLAG_YES and FLAG_NO are public static but not final, so any caller can
     * reassign them for every other user of this class.
     */
    public static String CODE_SY = "SY";
    public static String CODE_DY = "DY";
    public static String FLAG_YES = "Y";
    public static String FLAG_NO = "N";
    public static final String V3_GET_ITEM = "v3_get_Item";
    public static final String CLICK_WINDOW = "click_window";
    public static final String IS_FIRST_TIME = "$is_first_time";
    public static final String POPUP_TOAST = "popup_Toast";
    public static final String CLICK_PAGE = "click_Page";
    public static final String CLICK_WINDOW_2 = "click_window";
    public static final String PAGE_DISPLAY_FORM = "page_display_form";
    public static final String TURNING_PAGE = "turning_page";
    public static final String BOOK_ID = "book_id";
    public static final String ENTER_PREFERENCESELECT_PAGE = "enter_preferenceselect_page";
    public static final String POPUP_WINDOW = "popup_window";
    public static final String CLICK_ITEM_NAME = "click_item_name";
    public static final String CLICK_PREFERENCE_SELECT_CONTENT = "click_preferenceselect_content";
    public static final String PREFERENCE_SELECTED = "preference_selected";
    public static final String IS_USER_ADD = "is_user_add";
    public static final String PAGE_DISPLAY_FORM_2 = "page_display_form";
    public static final String CLICK_PAGE2 = "click_page";
    public static final String PUSH_TYPE = "push_type";
    public static final String USER_TYPE = "user_type";
    public static final String AUTO_SUBSCRIBE = "auto_subscribe";
    public static final String CLICK_MOD_GUIDEBAR = "click_mod_guidebar";
    public static final String CLICK_READ_CONTENT = "click_read_content";
    public static final String READ_BACKGROUND_COLOR = "read_background_color";
    public static final String TOP_TAB = "top_tab";
    public static final String BAR_TAB = "bar_tab";
    public static final String BOOK_DETAIL_PAGE = "书籍详情页";
    public static final String BOOKSHELF_TOP_BANNER = "书架顶部banner";
    public static final String READING_PAGE = "阅读页";
    public static final String CLOUD_BOOKSHELF = "云书架";
    public static final String PAGE_TYPE = "page_type";
    public static final String PAGE = "page";
    public static final String NEWBIE_WELFARE_EXIT = "新人阅读福利-退出";
    public static final String WINDOW_NAME = "window_name";
    public static final String CLICK_AGESELECT_CONTENT = "click_ageselect_content";
    public static final String TASK_SUCCESS_TO_WELFARE = "task_success_to_welfare";
    public static final String IDEA = "想法";
    public static final String READING_EXPOSURE_CLICK = "reading_exposure_click";
    public static final String ENTER_UNLOADFEEDBACK_PAGE = "enter_unloadfeedback_page";
    public static final String CLICK_UNLOADFEEDBACK_CONTENT = "click_unloadfeedback_content";
    public static final String READING_PAGE_MOBAO_SHOW = "reading_page_mobao_show";
    public static final String READING_PAGE_MOBAO_CLICK = "reading_page_mobao_click";
    public static final String VIEW_THINK = "view_think";
    public static final String READING_EXIT_POPUP = "阅读页退出弹窗";
    public static final String CLIENT_PUSH = "客户端推送";
    public static final String IS_REAL_READ = "is_real_read";
    public static final String READ_SENTENCES = "read_sentences";
    public static final String READING_PAGE_MENU = "阅读页菜单";
    public static final String BOOK_SOURCE = "book_source";
    public static final String TTS_PLAY_PAGE = "TTS播放页";
    public static final String GET_READ_CONTENT = "get_read_content";
    public static final String ENTER_AGESELECT_PAGE = "enter_ageselect_page";
    public static final String ACTIVE_LAUNCH = "主动启动";
    public static final String PUSH_LAUNCH = "push启动";
    public static final String CLOUD_SHELF = "云书架";
    public static final String BOOKSHELF_LOGIN_REMINDER = "书架-登录提醒组件";
    public static final String GET_MOD_PENDANT = "get_mod_pendant";
    public static final String GET_BOOKMALL_CONTENT = "get_bookmall_content";
    public static final String SUCCESS_OR_NOT = "success_or_not";
    public static final String PUSH_CONTENT = "push_content";
    public static final String BOOKSHELF = "书架";
    public static final String MY_PAGE_MESSAGE = "我的页面消息";
    public static final String GET_AUDIOBOOK_TTS_CONTENT = "get_audiobookstts_content";
    public static final String PAGE_HASH_CODE = "page_hash_code";
    public static final String BOOKSHELF_GROUP = "书架分组";
    public static final String SHORT_DRAMA_EDIT = "短剧编辑";
    public static final String LAUNCH_TIME = "launch_time";
    public static final String PUSH = "push";
    public static final String IS_NIGHT_MODE = "is_night_mode";
    public static final String IS_FULLSCREEN_TURNING = "is_fullscreen_turning";
    public static final String PROGRESS_DISPLAY_RANGE = "progress_display_range";
    public static final String CLOSING_TIME = "closing_time";
    public static final String BOOKSTORE_DISPLAY_TYPE = "bookstore_display_type";
    public static final String REST_REMINDER = "rest_reminder";
    public static final String GET_BOOKSHELF_CONTENT = "get_bookshelf_content";
    public static final String V3_READ_NOVEL = "v3_read_novel";
    public static final String READ_PROGRESS = "read_progress";
    public static final String CLICK_AUDIOBOOK_TTS_CONTENT = "click_audiobookstts_content";
    public static final String IS_HORIZONTAL_SCREEN = "is_horizontal_screen";
    public static final String ENTER_FOLLOW_PAGE = "enter_follow_page";
    public static final String TOP_TAB_ID = "top_tab_id";
    public static final String CLICK_MOD_PENDANT = "click_mod_pendant";
    public static final String FORWARD_BILLBOARD = "forward_billboard";
    public static final String BUTTON_NAME = "button_name";
    public static final String SWITCH_STATUS = "switch_status";
    public static final String READ_SOURCE = "read_source";
    public static final String ELEMANT_TYPE = "elemant_type";
    public static final String SHARE_LOCATION = "share_location";
    public static final String ADD_SHELF_TASK = "加入书架任务";
    public static final String COMMENT_RESOURCE = "comment_resouce";
    public static final String CLICK_LOCATION = "click_location";
    public static final String SHOW_LOCATION = "show_location";
    public static final String PAGE_DISPLAY_PROGRESS = "page_display_progress";
    public static final String IS_HIDE_THINK = "is_hide_think";
    public static final String ITEM_SHOW = "item_show";
    public static final String LEAVE_PAGE = "leave_Page";
    public static final String IS_NIGHT_READ = "is_night_read";
    public static final String BOOK_CUR_POSITION = "book_cur_position";
    public static final String CHAPTER_END_RED_PACKET = "章尾红包";
    public static final String IS_PROTECT_EYES = "is_protect_eyes";
    public static final String V3_CLICK_ITEM = "v3_click_Item";
    public static final String RESULT = "result";
    public static final String ALIPAY_SMALL_RED_PACKET = "支付宝小额红包";
    public static final String CID = "cid";
    public static final String IS_RECOMMEND = "is_recommend";
    public static final String PUSH_CHANNEL = "push_channel";
    public static final String POSITION_NUMBER = "position_number";
    public static final String CONTENT_ID = "content_id";
    public static final String BUTTON = "button";
    public static final String CONTENT_NUMBER = "content_number";
    public static final String RESUME_FROM_BACKGROUND = "$resume_from_background";
    public static final String V3_START_READING = "v3_start_reading";
    public static final String PRESENT_PAGE = "present_page";
    public static final String TASK_AD_CLICK = "task_ad_click";
    public static final String PRESENT_PAGE_TYPE = "present_page_type";
    public static final String GET_ITEM = "get_Item";
    public static final String CLICK_ITEM = "click_Item";
    public static final String POP_PUSH = "pop_push";
    public static final String BUTTON_NUMBER = "button_number";
    public static final String IDEA_PUBLISH_BUBBLE = "发布想法成功气泡";
    public static final String MAIN_PROGRESS = "main_progress";
    public static final String MAIN_USER_DEPTH = "main_user_deepth";
    public static final String CONNSUM_USETIME = "connsum_usetime";
    public static final String TOP2_TAB = "top2_tab";
    public static final String PUSH_ID = "push_id";
    public static final String FROM_PAGE = "from_page";
    public static final String FROM_PAGE_TYPE = "from_page_type";
    public static final String CLICK_ITEM_ID = "click_item_id";
    public static final String WINDOW_TYPE = "window_type";
    public static final String AD_NAME = "ad_name";
    public static final String POPUP_WINDOW_2 = "popup_Window";
    public static final String AD_TYPE = "ad_type";
    public static final String APP_SCREEN = "app_screen";
    public static final String POSITION = "position";
    public static final String SENTENCE_ID = "sentence_id";
    public static final String PUSH_TITLE = "push_title";
    public static final String START_SOURCE = "start_source";
    public static final String IS_SYSTEM_RECOMMENDATION = "is_system_recommendation";
    public static final String START_TYPE = "start_type";
    public static final String REMAINING_TIME = "remaining_time";
    public static final String START_STEP_TYPE = "start_step_type";
    public static final String BOOK_NAME = "book_name";
    public static final String AD_TO_MAIN = "ad_to_main";
    public static final String LAUNCH_TO_AD = "launch_to_ad";
    public static final String STATUS = "status";
    public static final String V3_FINISH_READING = "v3_finish_reading";
    public static final String READ_TIME = "read_time";
    public static final String CHAPTER_NUMBER = "chapter_number";
    public static final String READ_CHAPTERS = "read_chapters";
    public static final String IS_LAST_CHAPTER = "is_last_chapter";
    public static final String V3_QUIT_READING = "v3_quit_reading";
    public static final String PUSH_TYPE_2 = "push_type";
    public static final String CLICK_BALL = "click_Ball";
    public static final String BOOKSHELF_CN = "书架";
    public static final String BROWSING_HISTORY = "浏览历史";
    public static final String DUANJU_ID = "duanju_id";
    public static final String DUANJU_NAME = "duanju_name";
    public static final String GET_ITEM_LOWER = "get_item";
    public static final String TTS_END = "tts_end";
    public static final String GET_BOOKSHELF_CONTENT_2 = "get_bookshelf_content";
    public static final String READING_COLOR_SELECTED = "reading_color_selected";
    public static final String CURRENT_LOCATION = "current_location";
    public static final String CONTAINER_TYPE = "container_type";
    public static final String START_READ_NOVEL = "start_read_novel";
    public static final String GET_BALL = "get_Ball";
    public static final String CLICK_SHARE_RESULT = "click_share_result";
    public static final String SHARE_METHOD = "share_method";
    public static final String READ_RECORD_MINE = "阅读记录_我的";
    public static final String READ_RECORD_SHELF = "阅读记录_书架";
    public static final String READ_RECORD_MALL = "阅读记录_书城";
    public static final String BUTTON_ALT = "button";
    public static final String ITEM_TYPE = "item_type";
    public static final String OPEN_BOOK_SOURCE = "open_book_source";
    public static final String READ_NOVEL = "read_novel";
    public static final String CLICK_SHARE = "click_share";
    public static final String CLOSE_WINDOW = "close_Window";
    public static final String POSITION_ID = "position_id";
    public static final String CHAPTERS_ID = "chapters_id";
    public static final String CALLER_ID = "caller_id";
    public static final String TASK_AD_SHOW = "task_ad_show";
    public static final String OPERATION_TYPE = "operation_type";
    public static final String APP_START = "app_start";
    public static final String MAIN_STATUS = "main_status";
    public static final String LAUNCH_TO_MAIN = "launch_to_main";
    public static final String CLICK_ABOUTUS_CONTENT = "click_aboutus_content";
    public static final String GET_WINDOW_CONTENT = "get_window_content";
    public static final String ADDED_TO_BOOKSTORE = "added_to_bookstore";
    public static final String CONTENT = "content";
    public static final String CONTENT_STYLE = "content_style";
    public static final String PUSH_TITLE_2 = "push_title";
    public static final String POSITION1 = "position1";
    public static final String POSITION2 = "position2";
    public static final String STANDBY1 = "standby1";
    public static final String STANDBY2 = "standby2";
    public static final String OPEN_APP_DIRECT_ENTRY = "打开app直接进入";
    public static final String SCREEN_TYPE = "screen_type";
    public static final String ITEM_ID = "item_id";
    public static final String BLOCK = "block";
    public static final String SCENE_TYPE = "scene_type";
    public static final String CUMULATIVE_READ_TIME_TASK = "累计阅读时长任务";
    public static final String BOOK = "book";
    public static final String ERR_MSG = "err_msg";
    public static final String REWARD_TYPE1 = "reward_type1";
    public static final String REWARD_AMOUNT1 = "reward_amount1";
    public static final String BOOKSHELF_CLOUD = "书架-云书架";
    public static final String REWARD_BUTTON = "reward_button";
    public static final String POPUP_BALL = "popup_Ball";
    public static final String CLICK_ITEM_LOWER = "click_item";
    public static final String PRE_LOSS_USER_COIN_EXIT = "预流失用户金币-退出";
    public static final String GET_MOD_GUIDEBAR = "get_mod_guidebar";
    public static final String BOOKSTORE_TOTAL_QUANTITY = "bookstore_total_quantity";
    public static final String BOOKSTORE_COMPLETE_QUANTITY = "bookstore_complete_quantity";
    public static final String BOOKSTORE_UNCOMPLETE_QUANTITY = "bookstore_uncomplete_quantity";
    public static final String BOOKSTORE_READING_OVER_QUANTITY = "bookstore_reading_over_quantity";
    public static final String AUTHOR_RED_PACKET = "作者红包";
    public static final String DETAIL_CASH_RED_PACKET = "详情页现金红包";
    public static final String CHAPTER_END_CASH_RED_PACKET = "章尾现金红包";
    public static final String MAIN_CHAPTER = "main_chapter";
    public static final String MAIN_CHAPTER_REMAIN = "main_chapter_remain";
    public static final String BOOKSHELF_POSITION = "书架";
    public static final String READING_EXPOSURE_BOOKSHOW = "reading_exposure_bookshow";
    public static final String READING_EXPOSURE_SHOW = "reading_exposure_show";
    public static final String PUSH_CLICK = "push_click";
    public static final String PUSH_NOTIFICATION_DELIVERY = "push_notification_delivery";
    public static final String JOIN_BOOKSHELF = "join_bookshelf";
    public static final String BOOKSHELF_CLICK = "bookshelf_click";
    public static final String BOOK_REVIEW = "书评";
    public static final String READING_PAGE_CATALOG = "阅读页目录";
    public static final String CLICK_PUSH = "click_push";
    public static final String POP_WINDOW = "pop_window";
    public static final String ACTION = "action";
    public static final String PAGE_ADD_UP = "page_add_up";
    public static final String COMMENT_TYPE = "comment_type";
    public static final String FROM_TAB = "from_tab";
    public static final String STAY_TIME = "stay_time";
    public static final String ENTER_PAGE = "enter_Page";
    public static final String IS_BUSINESS_PUT_BOOK = "is_business_put_book";
    public static final String BOOKSHELF_RECOMMEND = "书架_推荐";
    public static final String BOOKSHELF_TOOL_AREA = "书架工具区";
    public static final String BOOKSHELF_SECONDARY = "书架二级";
    public static final String BOOK_DETAIL_CATALOG = "书籍详情页_目录";
    public static final String BOOKSTORE_REC_ONCE_INSTALL = "bookstore_rec_once_install";
    public static final String CLICK_BOOKMALL_CONTENT = "click_bookmall_content";
    public static final String CLICK_BOOKSHELF_CONTENT = "click_bookshelf_content";
    public static final String TASK_TRANSSKYREADING = "task_transskyreading";
    public static final String EXP_GROUP = "exp_group";
    public static final String TASK_WARMBOOKING = "task_warmbooking";
    public static final String FONT_SIZE = "font_size";
    public static final String PAGE_NUMBER = "page_number";
    public static final String ITEM_CLICK = "item_click";
    public static final String OPERATION_WHILE_READING = "operation_while_reading";
    public static final String CLICK_BOOKCOMMENT_ACTION = "click_bookcomment_action";
    public static final String AWAKEN_BOOK = "awaken_book";
    public static final String CLICK_THINK_ACTION = "click_think_action";
    public static final String CLICK_CHAPTERCOMMENT_ACTION = "click_chaptercomment_action";
    public static final String CHAPTER_COMMENT = "章评";
    public static final String QUIT_READING = "quit_reading";
    public static final String ITEM_NAME = "item_name";
    public static final String BOOKSHELF_NEW_CATEGORY_POPUP = "书架新建分类弹窗";
    public static final String REMINDER_ENTRANCE = "reminder_entrance";
    public static final String BOOKSHELF_MENU = "书架菜单";
    public static final String READING_PAGE_MENU_2 = "阅读页菜单";
    public static final String VIDEO_ID = "video_id";
    public static final String MAIN_ITEM_ID = "main_item_id";
    /**
     * Set by the first initSensors call and never cleared in this class, so every later
     * initSensors call returns at once.
     */
    private static boolean sensorsInitialized = false;
    /**
     * volatile so the unlocked first read in getSessionId sees an id written by another thread. It
     * is null after clearOnExit until the next getSessionId call builds a new one.
     */
    private static volatile String sessionId;
    /**
     * Shared page state read by trackEvent2, putPageField and the four getters. It starts empty,
     * so before any setPageInfo every getter and every stamped page field reads "none".
     * setCurrentPageBundle replaces it with the caller's own bundle object instead of copying it.
     */
    public static Bundle currentPageBundle = new Bundle();

    /**
     * Used only for the second check in getSessionId, so two threads can't both generate an id
     * after it was cleared.
     */
    private static final Object sessionLock = new Object();

    /**
     * Built from URL_BASE_ZY_SENSORS_LOG plus the same path that SENSORS_LOG_PATH holds. It is
     * read once, when initSensors builds its SAConfigOptions, so a later change has no effect on
     * the running SDK.
     */
    private static String SENSORS_SERVER_URL = URL.URL_BASE_ZY_SENSORS_LOG + "/log-agent/sensorlog";
    private static final String SENSORS_LOG_PATH = "/log-agent/sensorlog";
    /**
     * Launch events recorded while no user name was set. Each entry is the flat property set plus
     * an "eventName" key that flushPendingEvents strips off before sending. Vector synchronizes
     * single calls such as add and clear, not a whole iteration.
     */
    public static final Vector<JSONObject> pendingEvents = new Vector<>();

    /**
     * Sent as the "$project" super property on every event by registerSuperProperties2.
     */
    public static String getProjectName() {
        return "production";
    }

    /**
     * Only the first call configures the SDK. The flag is set before any setup step runs, so if a
     * later step throws, further calls still return at once and setup is not retried.
     */
    public static void initSensors(Context context) {
        if (sensorsInitialized) {
            return;
        }

        sensorsInitialized = true;
        // The session id exists before the dynamic super properties are registered, so the first
        // tracked event already carries a session_id.
        generateSessionId();

        SAConfigOptions configOptions = new SAConfigOptions(SENSORS_SERVER_URL);

        // Android ID collection follows the privacy consent as it stands at this moment.
        // enableAndroidIdCollection applies a consent that changes later to the live config.
        configOptions.setAutoTrackEventType(11)
                .enableJavaScriptBridge(false)
                .enableCollectAndroidId(PrivacyDialogs.isUserAgreedPrivacy())
                .enableLog(false);
        configOptions.enableVisualizedAutoTrack(false);
        // Starts the SDK. Every later use of sharedInstance() in this class depends on this call
        // having run.
        SensorsDataAPI.startWithConfigOptions(context, configOptions);
        // The listener only writes each tracked event to the log; its login, logout, identify and
        // reset callbacks do nothing.
        SensorsDataAPI.sharedInstance().addEventListener(new SAEventListener() {
            @Override
            public void login() {

            }

            @Override
            public void logout() {

            }

            @Override
            public void identify() {

            }

            @Override
            public void trackEvent(JSONObject eventObj) {
                // Logging is wrapped in its own catch of Throwable, so an error while printing an
                // event is caught here and does not reach the SDK call that invoked the listener.
                try {
                    LOG.I("SensorTrackEvent", String.valueOf(eventObj));
                } catch (Throwable e) {
                    LOG.E("SensorTrackEventError", e.getMessage());
                }
            }

            @Override
            public void resetAnonymousId() {

            }
        });
        // Binds the SDK to the current account name. login2 ignores an empty name, so an anonymous
        // user stays unbound until a later login2 call.
        login2(Account.getInstance().getUserName());
        // Registration goes through sharedInstance(), so it must come after
        // startWithConfigOptions.
        registerSuperProperties2();
        SensorsDataAPI.sharedInstance().trackFragmentAppViewScreen();
    }

    /**
     * Moves to a new page unless isSamePage reports a match. The incoming bundle is changed in
     * place: it gains from_page_type and from_page from the outgoing page ("none" where the old
     * bundle lacks them), then it becomes currentPageBundle itself, so later edits by the caller
     * show up in tracked events. A null bundle gets past isSamePage and then throws
     * NullPointerException at putString. Returns true only when the page changed.
     */
    public static boolean setCurrentPageBundle(Bundle pageBundle) {
        if (!isSamePage(pageBundle)) {
            pageBundle.putString("from_page_type", currentPageBundle.getString("page_type", "none"));
            pageBundle.putString ("from_page", currentPageBundle.getString("page", "none"));
            currentPageBundle = pageBundle;
            return true;
        }
        return false;
    }

    /**
     * Rewrites the page fields of the current bundle in place and leaves its from fields
     * untouched. Unlike setPageInfo, the old page is not shifted into from_page.
     */
    public static void updatePageInfo(String pageType, String pageName) {
        if (currentPageBundle != null) {
            currentPageBundle.putString(PAGE_TYPE, pageType);
            currentPageBundle.putString(PAGE, pageName);
        }
    }

    public static boolean setPageInfo(String pageType, String pageName) {

        // A fresh bundle is built so the caller never shares it. Example: the current page is type
        // "read", page "R", from "shelf"; setPageInfo("detail", "D") records detail/D with from
        // read/R and returns true.
        Bundle pageBundle = new Bundle();
        pageBundle.putString(PAGE_TYPE, pageType);
        pageBundle.putString(PAGE, pageName);
        return setCurrentPageBundle(pageBundle);
    }

    // ==================== 基础设施方法 ====================

    private static void registerSuperProperties2() {
        // Static super properties: a fixed app name and platform type, channel and version from
        // Device, and the project name. The SDK attaches them to every event. A JSONException only
        // prints the stack trace, and then none of these are registered.
        try {
            JSONObject superProperties = new JSONObject();
            superProperties.put("app_name", "com.example.reader");
            superProperties.put("platform_type", "1");
            superProperties.put("channel_id", Device.CUSTOMER_ID);
            superProperties.put("version_number", Device.APP_UPDATE_VERSION);
            superProperties.put("$project", getProjectName());
            SensorsDataAPI.sharedInstance().registerSuperProperties(superProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The SDK asks for dynamic super properties each time it tracks, so login state, VIP state
        // and the session id are read fresh for every event. If anything throws, null is returned
        // and these three keys are missing from that event.
        SensorsDataAPI.sharedInstance().registerDynamicSuperProperties(new SensorsDataDynamicSuperProperties() {
            @Override
            public JSONObject getDynamicSuperProperties() {
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("is_login", PluginRely.isLoginSuccess());
                    properties.put("is_vip", PrivilegeManager.getInstance().isVip(false));
                    // getSessionId rebuilds the id if clearOnExit emptied it, so events after a
                    // clear carry a new session.
                    properties.put("session_id", getSessionId());
                    return properties;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
    }

    private static boolean isSamePage(Bundle pageBundle) {
        // A null bundle is never the same page, so setCurrentPageBundle goes on to its putString
        // and fails there.
        if (pageBundle == null) {
            return false;
        }
        // True only when the new page_type and page equal both the current page fields and the
        // current from fields. So it matches only when the current bundle already names itself as
        // its own origin. Example: the current bundle is read/R with from shelf/S, and a new
        // read/R does not match, so the switch stores read/R with from read/R. A second identical
        // call now matches and is ignored. Keys missing from the current bundle read as null, and
        // equals(null) is false.
        return pageBundle.getString(PAGE_TYPE, "").equals(currentPageBundle.getString(PAGE_TYPE))
                && pageBundle.getString(PAGE, "").equals(currentPageBundle.getString(PAGE))
                && pageBundle.getString(PAGE_TYPE, "").equals(currentPageBundle.getString(FROM_PAGE_TYPE))
                && pageBundle.getString(PAGE, "").equals(currentPageBundle.getString(FROM_PAGE));
    }

    /**
     * The four getters read the shared bundle with "none" for a missing key. Unlike
     * getBundleString, they return a blank value exactly as stored.
     */
    public static String getPage() {
        return currentPageBundle.getString(PAGE, "none");
    }

    public static String getPageType() {
        return currentPageBundle.getString(PAGE_TYPE, "none");
    }

    public static String getFromPage() {
        return currentPageBundle.getString(FROM_PAGE, "none");
    }

    public static String getFromPageType() {
        return currentPageBundle.getString(FROM_PAGE_TYPE, "none");
    }

    public static String getSessionId() {
        // Double-checked creation. The unlocked check is the fast path when an id exists, and the
        // second check under sessionLock keeps a racing thread from replacing an id that another
        // thread has just made.
        if (TextUtils.isEmpty(sessionId)) {
            synchronized (sessionLock) {
                if (TextUtils.isEmpty(sessionId)) {
                    generateSessionId();
                }
            }
        }
        return sessionId;
    }

    private static void generateSessionId() {
        try {
            // The id is the MD5 of a random UUID joined to the current millis. If MD5 throws, the
            // joined string itself is used, so the fallback id is longer and not hashed.
            sessionId = MD5.getMD5(UUID.randomUUID().toString() + System.currentTimeMillis());
        } catch (Exception e) {
            sessionId = UUID.randomUUID().toString() + System.currentTimeMillis();
        }
    }

    // ==================== 用户操作方法 ====================

    public static void login2(String userId) {
        // A null or empty id returns without calling login, so the SDK keeps whatever identity it
        // already had.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        SensorsDataAPI.sharedInstance().login(userId);
    }

    public static void profileSetSingle(String key, Object value) {
        // Wraps one key-value pair and sends it through profileSetWithPackage, which adds
        // package_id. Only a JSONException from put is caught.
        try {
            JSONObject properties = new JSONObject();
            properties.put(key, value);
            profileSetWithPackage(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void profileSetWithPackage(JSONObject properties) {
        // package_id is added to the caller's own object, so the caller sees it afterwards. A null
        // object skips the addition and is passed to profileSet as it is.
        if (properties != null) {
            try {
                properties.put("package_id", "com.example.reader");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SensorsDataAPI.sharedInstance().profileSet(properties);
    }

    public static void clearOnExit() {
        // Clearing the id means the next getSessionId, including the one inside the dynamic super
        // properties, generates a new session.
        sessionId = null;
        SensorsDataAPI.sharedInstance().onAppExitClearData();
    }

    public static void flushEvents() {
        // Asks the SDK to send its queued events now instead of waiting for its own schedule.
        SensorsDataAPI.sharedInstance().flush();
    }

    public static void flushPendingEvents() {
        // Resends every stored launch event through MineRely.sensorsTrack. An entry without
        // eventName throws JSONException, is skipped and is still dropped by clear. Flush runs
        // once after the loop. clear comes last, so if a send throws a non-JSON exception the loop
        // stops and the list stays as it was.
        if (pendingEvents.size() > 0) {
            for (JSONObject obj : pendingEvents) {
                try {
                    String eventName = obj.getString("eventName");
                    // Removal changes the stored object, so the routing key is not sent as a
                    // property.
                    obj.remove("eventName");
                    MineRely.sensorsTrack(eventName, obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            flushEvents();
            pendingEvents.clear();
        }
    }

    public static void enableAndroidIdCollection() {
        // Re-reads privacy consent into the live SDK config, so a consent given after initSensors
        // takes effect. If the SDK has no config yet, it does nothing.
        SAConfigOptions config = SensorsDataAPI.getConfigOptions();
        if (config != null) {
            config.enableCollectAndroidId(PrivacyDialogs.isUserAgreedPrivacy());
        }
    }

    // ==================== 打点上报方法 ====================

    public static void trackViewScreenObject(Object activity) {
        // Accepts any object and passes it to the SDK's screen-view call; trackViewScreen2 is the
        // form typed to Activity.
        SensorsDataAPI.sharedInstance().trackViewScreen(activity);
    }

    public static void trackViewScreen2(Activity activity) {
        SensorsDataAPI.sharedInstance().trackViewScreen(activity);
    }

    public static void resumeTimer(String event) {
        // The timer helpers pass event names straight to the SDK. startTimer begins timing,
        // pauseTimer and resumeTimer suspend and continue it, and trackTimerEnd2 sends the event
        // with its properties.
        SensorsDataAPI.sharedInstance().trackTimerResume(event);
    }

    public static void pauseTimer(String event) {
        SensorsDataAPI.sharedInstance().trackTimerPause(event);
    }

    public static String startTimer(String event) {
        // Returns whatever value the SDK gives for the started timer.
        return SensorsDataAPI.sharedInstance().trackTimerStart(event);
    }

    public static void trackTimerEnd2(String event, JSONObject properties) {
        SensorsDataAPI.sharedInstance().trackTimerEnd(event, properties);
    }

    public static void trackEvent2(String eventName, JSONObject properties) {
        // Page fields are overwritten from currentPageBundle unless the event's page is one of
        // four fixed exempt page names, the event is click_freq_content or get_freq_content, or
        // the caller set isNotReplacePage___. From fields are overwritten unless
        // __custom_from_page is true. A null properties object throws NullPointerException inside
        // the try, and the event is dropped with a printed stack trace.
        try {
            if (!"视频频道页".equals(properties.optString("page")) &&
                    !"广告点击行为会员插页".equals(properties.optString("page")) &&
                    !"福利商城".equals(properties.optString("page")) &&
                    !"体验会员到期提醒会员插页".equals(properties.optString("page")) &&
                    !"click_freq_content".equals(eventName) &&
                    !"get_freq_content".equals(eventName) &&
                    !properties.optBoolean("isNotReplacePage___")) {
                // Example: trackCommentEditPopup sets page_type "read", page "阅读器" and
                // isNotReplacePage___, so these two are kept here. from_page and from_page_type
                // still come from the bundle.
                putPageField(properties, "page_type");
                putPageField(properties, "page");
            }
            if (!properties.optBoolean("__custom_from_page", false)) {
                putPageField(properties, "from_page_type");
                putPageField(properties, "from_page");
            }
            // Both marker keys are removed before sending, so they never reach the server,
            // whichever branch ran above.
            properties.remove("isNotReplacePage___");
            properties.remove("__custom_from_page");
            SensorsDataAPI.sharedInstance().track(eventName, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackWithPage(String eventName, JSONObject properties, String pageType, String page) {
        try {
            // The given page is used only when both values are non-empty, the current page type
            // differs from pageType, and the current from_page_type equals it. That is the state
            // right after leaving a page of that type. Example: the bundle holds page_type
            // "detail", page "D", from_page_type "read". A call with ("read", "阅读器") sends page
            // 阅读器/read with from D/detail. In every other case the event gets trackEvent2's usual
            // page handling.
            if (!TextUtils.isEmpty(pageType) && !TextUtils.isEmpty(page)
                    && !TextUtils.equals(getPageType(), pageType)
                    && TextUtils.equals(getFromPageType(), pageType)) {
                properties.put("isNotReplacePage___", true);
                properties.put("__custom_from_page", true);
                properties.put("page", page);
                properties.put("page_type", pageType);
                properties.put("from_page", getPage());
                properties.put("from_page_type", getPageType());
                properties.remove("isNotReplacePage___");
                properties.remove("__custom_from_page");
                // Sent straight to the SDK, not through trackEvent2, so the page and from values
                // set just above are kept as they are.
                SensorsDataAPI.sharedInstance().track(eventName, properties);
            } else {
                trackEvent2(eventName, properties);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackRawEvent(String eventName, JSONObject properties) {
        // Like trackEvent2, except page and page_type are never rewritten. Only the from fields
        // are filled from the bundle, unless __custom_from_page is set, and both markers are
        // stripped.
        try {
            if (!properties.optBoolean("__custom_from_page", false)) {
                putPageField(properties, "from_page_type");
                putPageField(properties, "from_page");
            }
            properties.remove("isNotReplacePage___");
            properties.remove("__custom_from_page");
            SensorsDataAPI.sharedInstance().track(eventName, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void putPageField(JSONObject properties, String key) throws Exception {
        // Can throw only what JSONObject.put throws; every caller here calls it inside a try.
        properties.put(key, getBundleString(currentPageBundle, key));
    }

    private static String getBundleString(Bundle bundle, String key) {
        // Returns "none" for a null bundle, an empty key, a missing key, or a value that is blank
        // after trim. For example, "  " becomes "none", so a stamped page field is never sent
        // empty.
        if (bundle == null || TextUtils.isEmpty(key)) {
            return "none";
        }
        String value = bundle.getString(key, "none");
        if (TextUtils.isEmpty(value.trim())) {
            return "none";
        }
        return value;
    }

    public static long getIncrementId() {
        // Returns -1 when the SDK call throws, so callers must read -1 as "no id".
        try {
            return SensorsDataAPI.getIncrementId();
        } catch (Exception e) {
            LOG.e(e);
        }
        return -1L;
    }

    private static void trackTaskResult(String eventName, String result, String msg) {
        // Two-field result event shared by trackTtsFirst and trackTtsDay. Any failure is swallowed
        // silently. The public six-argument overload near the end of the class adds book fields
        // and err_msg.
        try {
            JSONObject properties = new JSONObject();
            properties.put("result", result);
            properties.put("msg", msg);
            trackEvent2(eventName, properties);
        } catch (Exception e) {
        }
    }

    public static void trackPushPopup(String popupName, String pushPopupType) {
        // An empty name ends early, which also keeps the switch below from running on null. Two
        // events follow, each in its own try, so a failure in the first does not stop the second:
        // push_pop_up with the name as action, then a window event through AdEntryManager.track.
        if (TextUtils.isEmpty(popupName)) {
            return;
        }
        try {
            JSONObject properties = new JSONObject();
            properties.put("action", popupName);
            trackEvent2("push_pop_up", properties);
        } catch (Exception e) {
        }
        try {
            JSONObject properties = new JSONObject();
            properties.put("push_popup_type", pushPopupType);
            // "立即开启" sends click_window with that text as content. "取消" sends click_window with
            // content "关闭". "曝光" sends pop_window with no content. Any other name sends nothing in
            // this second step, and push_popup_type rides along in every case.
            switch (popupName) {
                case "立即开启":
                    properties.put("window_name", "push_pop_up");
                    properties.put("position", "书架");
                    properties.put("content", "立即开启");
                    AdEntryManager.track("click_window", properties);
                    break;
                case "取消":
                    properties.put("window_name", "push_pop_up");
                    properties.put("position", "书架");
                    properties.put("content", "关闭");
                    AdEntryManager.track("click_window", properties);
                    break;
                case "曝光":
                    properties.put("window_name", "push_pop_up");
                    properties.put("position", "书架");
                    AdEntryManager.track("pop_window", properties);
                    break;
            }
        } catch (Exception e) {
        }
    }

    public static void trackItemClick(String eventName, String itemId, String itemType) {
        // An empty event name skips tracking. itemId and itemType are put as given and sent
        // through trackEvent2, so page fields come from the bundle.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        try {
            JSONObject properties = new JSONObject();
            properties.put("item_id", itemId);
            properties.put("item_type", itemType);
            trackEvent2(eventName, properties);
        } catch (Exception e) {
        }
    }

    public static void trackUnlockAdGet(String position, String bookId, int chapterId, int clickNum, String skuId) {
        try {
            // Exposure of the unlock ad on the reading page. block, position and content are
            // fixed. clickNum goes to position_number, the position argument to button, the book
            // to item_id and skuId to position_id, and the event is get_Item.
            JSONObject adUnlock = new JSONObject();
            adUnlock.put("block", "阅读页");
            adUnlock.put("position", "阅读页内容解锁广告位");
            adUnlock.put("content", "内容解锁按钮");
            adUnlock.put("position_number", clickNum);
            adUnlock.put("button", position);
            adUnlock.put("item_id", bookId);
            adUnlock.put("chapters_id", chapterId);
            adUnlock.put("position_id", skuId);
            trackEvent2("get_Item", adUnlock);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackUnlockAdClick(String button, String bookId, int chapterId, int clickNum,
                                          String contentNumber) {
        // Click counterpart of trackUnlockAdGet with the same fixed block, position and content.
        // It sends content_number where the exposure sends position_id, and the event is
        // click_Item.
        try {
            JSONObject adUnlock = new JSONObject();
            adUnlock.put("block", "阅读页");
            adUnlock.put("position", "阅读页内容解锁广告位");
            adUnlock.put("content", "内容解锁按钮");
            adUnlock.put("position_number", clickNum);
            adUnlock.put("button", button);
            adUnlock.put("item_id", bookId);
            adUnlock.put("chapters_id", chapterId);
            adUnlock.put("content_number", contentNumber);
            trackEvent2("click_Item", adUnlock);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackGetItem(String page, String block, String position, String content, String button) {
        // Goes through MineRely.sensorsTrack, not trackEvent2, so this method does not replace the
        // given page with currentPageBundle's.
        try {
            JSONObject properties = new JSONObject();
            properties.put("page", page);
            properties.put("block", block);
            properties.put("position", position);
            properties.put("content", content);
            properties.put("button", button);
            MineRely.sensorsTrack("get_Item", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackBrowsingHistoryShow(String position, String barTab, String topTab, String top2Tab,
                                                String duanjuName, String duanjuId) {
        // Exposure of a browsing-history entry. It carries three tab levels plus the drama name
        // and id, and page fields come from trackEvent2.
        try {
            JSONObject properties = new JSONObject();
            properties.put("position", position);
            properties.put("bar_tab", barTab);
            properties.put("top_tab", topTab);
            properties.put("top2_tab", top2Tab);
            properties.put("duanju_name", duanjuName);
            properties.put("duanju_id", duanjuId);
            trackEvent2("get_browsinghistory_content", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackPopupWindow(String position, String content) {
        // Sent under POPUP_WINDOW_2, "popup_Window" with a capital W, which differs from
        // POPUP_WINDOW's lowercase name. block is fixed to "Page", and failures are swallowed.
        try {
            JSONObject properties = new JSONObject();
            properties.put("position", position);
            properties.put("block", "Page");
            properties.put("content", content);
            trackEvent2(POPUP_WINDOW_2, properties);
        } catch (Exception e) {
        }
    }

    public static void trackPageButton(String eventName, String page, String position, String button,
                                       String content) {
        // The caller chooses the event name; trackPageClick forwards here unchanged. Exceptions
        // are swallowed without logging.
        try {
            JSONObject properties = new JSONObject();
            properties.put("page", page);
            properties.put("position", position);
            properties.put("button", button);
            properties.put("content", content);
            trackEvent2(eventName, properties);
        } catch (Exception e) {
        }
    }

    public static void trackUnlockClick(String bookId, int chapterId) {
        // cid is the chapter id plus one, so chapterId 4 is sent as cid 5. The event is
        // click_read_content with fixed position and content.
        try {
            JSONObject unlockClick = new JSONObject();
            unlockClick.put("position", "阅读器普通解锁");
            unlockClick.put("content", "开通会员 免费畅读");
            unlockClick.put("book_id", bookId);
            unlockClick.put("cid", chapterId + 1);
            trackEvent2(CLICK_READ_CONTENT, unlockClick);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackRewardClick(String eventName, String playItemId, String itemId, String rewardType) {
        // An empty event name skips tracking. item_type is always "book"; playItemId goes to
        // item_id and itemId to click_item_id.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        try {
            JSONObject properties = new JSONObject();
            properties.put("item_id", playItemId);
            properties.put("item_type", "book");
            properties.put("click_item_id", itemId);
            properties.put("reward_type1", rewardType);
            trackEvent2(eventName, properties);
        } catch (Exception e) {
        }
    }

    public static void trackOaidGet(String oaidStatus, String deviceIdStatus, String errorMsg,
                                    long launchTime, long timeMillis) {
        // Each status and error key is added only when non-empty, so a missing outcome leaves the
        // key out instead of sending an empty value. imei and imei_v2 both take getIMEI(false),
        // and the Android ID is passed through P7Util.encryptP7 first. The event goes through
        // MineRely and is flushed at once.
        try {
            JSONObject properties = new JSONObject();
            if (!TextUtils.isEmpty(oaidStatus)) {
                properties.put("oaid_get_status", oaidStatus);
            }
            if (!TextUtils.isEmpty(deviceIdStatus)) {
                properties.put("oaid_nget_status", deviceIdStatus);
            }
            if (!TextUtils.isEmpty(errorMsg)) {
                properties.put("oaid_err_msg", errorMsg);
            }
            properties.put("launch_time", launchTime);
            properties.put("oaid_get_time", timeMillis);
            properties.put("imei", PluginRely.getIMEI(false));
            properties.put("imei_v2", PluginRely.getIMEI(false));
            properties.put("oaid", PluginRely.getOaid());
            properties.put("android_id", P7Util.encryptP7(DeviceInfor.getAndroidId()));
            MineRely.sensorsTrack("task_toufang_get_userid", properties);
            flushEvents();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public static void trackDeviceInfo(String type, String status, String errorMsg,
                                       long launchTime, long timeMillis, String finalError) {
        // Carries the same device identifiers as trackOaidGet. oaid_is_final_err is true exactly
        // when finalError is non-empty: "timeout" gives true, null or "" gives false. Flushed at
        // once; errors are logged.
        try {
            JSONObject properties = new JSONObject();
            properties.put("device_info_type", type);
            properties.put("get_status", status);
            if (!TextUtils.isEmpty(errorMsg)) {
                properties.put("oaid_err_msg", errorMsg);
            }
            properties.put("launch_time", launchTime);
            properties.put("device_info_get_time", timeMillis);
            if (!TextUtils.isEmpty(finalError)) {
                properties.put("oaid_is_final_err", true);
            } else {
                properties.put("oaid_is_final_err", false);
            }
            properties.put("imei", PluginRely.getIMEI(false));
            properties.put("imei_v2", PluginRely.getIMEI(false));
            properties.put("oaid", PluginRely.getOaid());
            properties.put("android_id", P7Util.encryptP7(DeviceInfor.getAndroidId()));
            MineRely.sensorsTrack("task_toufang_oaid_imei", properties);
            flushEvents();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public static void trackAppInstall2() {
        // App-install event through the SDK's own install call, with channel and version ids;
        // errors print stack traces.
        try {
            JSONObject properties = new JSONObject();
            properties.put("channel_id", Device.CUSTOMER_ID);
            properties.put("version_id", Device.APP_UPDATE_VERSION);
            SensorsDataAPI.sharedInstance().trackAppInstall(properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackDeviceProfile() {
        // Sets device details as user profile properties, and profileSetWithPackage adds
        // package_id. Notification status is checked only when SDK_INT is above 19; at 19 or below
        // false is sent. Only JSONException is caught, so an exception from NotificationSetUtil
        // reaches the caller.
        try {
            JSONObject properties = new JSONObject();
            properties.put("channel_id", Device.CUSTOMER_ID);
            properties.put("version_id", Device.APP_UPDATE_VERSION);
            properties.put("platform", "Android");
            properties.put("phone_type", Build.MODEL);
            properties.put("system_version", Build.VERSION.RELEASE);
            if (Build.VERSION.SDK_INT > 19) {
                properties.put("is_open_notification", NotificationSetUtil.isNotificationEnabled(IreaderApplication.getInstance().getAppContext()));
            } else {
                properties.put("is_open_notification", false);
            }
            profileSetWithPackage(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void trackThirtyDayPopup(String result, String msg, String errMsg) {
        // Returns unless Device.CUSTOMER_ID occurs in this comma-separated literal. Otherwise it
        // sends get_Item with a fixed content label plus result, msg and err_msg, and logs the
        // properties only in debuggable builds.
        String thirtyTaskIds = "124002,131131";
        if (!thirtyTaskIds.contains(Device.CUSTOMER_ID)) {
            return;
        }
        try {
            JSONObject properties = new JSONObject();
            properties.put("content", "30日任务关书弹窗");
            properties.put("result", result);
            properties.put("msg", msg);
            properties.put("err_msg", errMsg);
            trackEvent2(GET_ITEM, properties);
            if (PluginRely.isDebuggable()) {
                LOG.D("thirty_task_event", properties.toString());
            }
        } catch (Exception e) {
        }
    }

    public static void trackTtsFirst(String result, String msg) {
        // trackTtsFirst and trackTtsDay differ only in the event name handed to the private
        // two-field trackTaskResult.
        trackTaskResult("task_ttsfirst", result, msg);
    }

    public static void trackTtsDay(String result, String msg) {
        trackTaskResult("task_ttsday", result, msg);
    }

    public static void trackTimerBubble(String timeText) {
        // Timer bubble shown: get_read_content with a fixed position and the displayed time text
        // as content.
        try {
            JSONObject properties = new JSONObject();
            properties.put("position", "计时器气泡");
            properties.put("content", timeText);
            trackEvent2(GET_READ_CONTENT, properties);
        } catch (Exception ignored) {
        }
    }

    public static void trackLoadToken(int bookId, int chapterId, int tokenLen, String tempSb) {
        // load_token goes through MineRely with book, chapter, token length and tempSb sent as
        // given; errors print stack traces.
        try {
            JSONObject properties = new JSONObject();
            properties.put("book_id", bookId);
            properties.put("chapter_id", chapterId);
            properties.put("token_len", tokenLen);
            properties.put("tempSb", tempSb);
            MineRely.sensorsTrack("load_token", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackRegisterTime(long duration, int retry,
                                         boolean success, String channelId,
                                         String errCode) {
        // register_time through MineRely. The duration goes to use_time, the retry count to
        // retry_num, channelId to "account" and errCode to "errorMsg".
        try {
            JSONObject properties = new JSONObject();
            properties.put("use_time", duration);
            properties.put("retry_num", retry);
            properties.put("is_success", success);
            properties.put("account", channelId);
            properties.put("errorMsg", errCode);
            MineRely.sensorsTrack("register_time", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackAddContinueReadPopup(String from, String source, boolean switchOn) {
        // pop_window for a fixed window name. from goes to location_type, switchOn to is_direct
        // and source to content; failures are swallowed.
        try {
            JSONObject properties = new JSONObject();
            properties.put(WINDOW_NAME, "添加续读组件弹窗");
            properties.put("location_type", from);
            properties.put("is_direct", switchOn);
            properties.put("content", source);
            trackEvent2(POP_WINDOW, properties);
        } catch (Exception e) {
        }
    }

    public static void trackWidgetCreate(String from, String source) {
        // The widget events in this and the next three methods share a fixed widget_type and go
        // through trackEvent2 under their own task_widget_* names.
        try {
            JSONObject properties = new JSONObject();
            properties.put("widget_type", "续读组件");
            properties.put("location_type", from);
            properties.put("content", source);
            trackEvent2("task_widget_create", properties);
        } catch (Exception e) {
        }
    }

    public static void trackWidgetDelete(String userType, String source) {
        try {
            // userType is sent as book_detail_type and source as content.
            JSONObject properties = new JSONObject();
            properties.put("widget_type", "续读组件");
            properties.put("book_detail_type", userType);
            properties.put("content", source);
            trackEvent2("task_widget_delete", properties);
        } catch (Exception e) {
        }
    }

    public static void trackWidgetState(String locationType, String pageType, String content) {
        // Arguments map by position: locationType to widget_state, pageType to content, content to
        // book_detail_type.
        try {
            JSONObject properties = new JSONObject();
            properties.put("widget_type", "续读组件");
            properties.put("widget_state", locationType);
            properties.put("content", pageType);
            properties.put("book_detail_type", content);
            trackEvent2("task_widget_state", properties);
        } catch (Exception e) {
        }
    }

    public static void trackWidgetLaunch(String bookDetailType, String content, int bookId, String bookName) {
        // Launch of the app from the widget, carrying the book's id and name along with the detail
        // type and content.
        try {
            JSONObject properties = new JSONObject();
            properties.put("widget_type", "续读组件");
            properties.put("book_detail_type", bookDetailType);
            properties.put("book_id", bookId);
            properties.put("book_name", bookName);
            properties.put("content", content);
            trackEvent2("task_widget_launch_app", properties);
        } catch (Exception e) {
        }
    }

    public static void trackWindowClick(String action, String from, String button) {
        // click_window with block fixed to "Item". action goes to position, from to content and
        // button to button.
        try {
            JSONObject properties = new JSONObject();
            properties.put("position", action);
            properties.put("block", "Item");
            properties.put("content", from);
            properties.put("button", button);
            trackEvent2(CLICK_WINDOW, properties);
        } catch (Exception e) {
        }
    }

    public static void trackSingleBookClick(String button, String title, String eventKey,
                                            int accTimes, int pageType) {
        // Click in the single-book continue-read popup. title goes to elemant_type, eventKey to
        // content, accTimes to last_read_day_num and pageType to accumulate_readtime.
        try {
            JSONObject properties = new JSONObject();
            properties.put(WINDOW_NAME, "单本续读弹窗");
            properties.put("continue_read_type", button);
            properties.put("elemant_type", title);
            properties.put("content", eventKey);
            properties.put("last_read_day_num", accTimes);
            properties.put("accumulate_readtime", pageType);
            trackEvent2(CLICK_WINDOW, properties);
        } catch (Exception e) {
        }
    }

    public static void trackSingleBookPopup(String button, String title,
                                            int accTimes, int pageType) {
        // Exposure counterpart of trackSingleBookClick: the same keys without content, sent as
        // pop_window.
        try {
            JSONObject properties = new JSONObject();
            properties.put(WINDOW_NAME, "单本续读弹窗");
            properties.put("continue_read_type", button);
            properties.put("elemant_type", title);
            properties.put("last_read_day_num", accTimes);
            properties.put("accumulate_readtime", pageType);
            trackEvent2(POP_WINDOW, properties);
        } catch (Exception e) {
        }
    }

    public static void trackTurningPage(String from, String source, String isDirect) {
        // Passes -1 as the book source, which trackItemClickEvent treats as absent, so no
        // book_source key is sent. The event name is item_click, not turning_page.
        trackItemClickEvent(from, source, isDirect, -1);
    }

    public static void trackRedPacketPopup(String button, int position) {
        // pop_window for a fixed red-packet window and task name; position is sent as config_id.
        try {
            JSONObject properties = new JSONObject();
            properties.put(WINDOW_NAME, "阅读惊喜红包弹窗");
            properties.put("task_name", "阅读惊喜红包弹窗任务");
            properties.put("button", button);
            properties.put("config_id", position);
            trackEvent2(POP_WINDOW, properties);
        } catch (Exception e) {
        }
    }

    public static void trackRedPacketClientPopup() {
        // Client-side variant of the red-packet popup with its own fixed window and task names and
        // no button.
        try {
            JSONObject properties = new JSONObject();
            properties.put(WINDOW_NAME, "惊喜红包客户端弹窗");
            properties.put("task_name", "惊喜红包");
            trackEvent2(POP_WINDOW, properties);
        } catch (Exception e) {
        }
    }

    public static void trackLuckyRedPacketClick(String s) {
        // Click counterpart of trackRedPacketPopup with the same window and task names and the
        // chosen button; no config_id.
        try {
            JSONObject properties = new JSONObject();
            properties.put(WINDOW_NAME, "阅读惊喜红包弹窗");
            properties.put("task_name", "阅读惊喜红包弹窗任务");
            properties.put("button", s);
            trackEvent2("click_window", properties);
        } catch (Exception e) {
        }
    }

    public static void trackRedPacketClientClick(String s) {
        // Click counterpart of trackRedPacketClientPopup with the chosen button.
        try {
            JSONObject properties = new JSONObject();
            properties.put(WINDOW_NAME, "惊喜红包客户端弹窗");
            properties.put("task_name", "惊喜红包");
            properties.put("button", s);
            trackEvent2("click_window", properties);
        } catch (Exception e) {
        }
    }

    public static void trackCommentEditPopup(int bid, String bookName, int chapterId) {
        // Sets reader page labels with isNotReplacePage___, so trackEvent2 keeps page "阅读器" and
        // type "read" instead of the bundle's. The marker is stripped before sending.
        try {
            JSONObject properties = new JSONObject();
            properties.put(WINDOW_NAME, "正文评论编辑弹窗");
            properties.put("book_id", bid);
            properties.put("book_name", bookName);
            properties.put("cid", chapterId);
            properties.put("page_type", "read");
            properties.put("page", "阅读器");
            properties.put("isNotReplacePage___", true);
            trackEvent2(POP_WINDOW, properties);
        } catch (Exception e) {
        }
    }

    public static void trackCommentPublishClick(int bid, String bookName, int chapterId, String content) {
        // Publish click in the same comment dialog. Like the popup event, it keeps the reader page
        // labels through the marker and adds the written content and a fixed position.
        try {
            JSONObject properties = new JSONObject();
            properties.put(WINDOW_NAME, "正文评论编辑弹窗");
            properties.put("content", content);
            properties.put("position", "发布");
            properties.put("book_id", bid);
            properties.put("book_name", bookName);
            properties.put("cid", chapterId);
            properties.put("page_type", "read");
            properties.put("page", "阅读器");
            properties.put("isNotReplacePage___", true);
            trackEvent2(CLICK_WINDOW, properties);
        } catch (Exception e) {
        }
    }

    public static void trackNotificationVoiceClick(int configId, String title, String source) {
        // configId is sent as page_key and title as block. Unlike most builders, the exception is
        // logged instead of swallowed.
        try {
            JSONObject properties = new JSONObject();
            properties.put("block", title);
            properties.put("page_key", configId);
            properties.put("page_type", source);
            trackEvent2("click_notification_voice", properties);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public static void trackFloatAdClick(String id, String page, String source, String view) {
        // Click on the floating ad, sent as click_Item with block "Item". id goes to position,
        // page to position_id, source to content_id and view to button.
        try {
            JSONObject properties = new JSONObject();
            properties.put("position", id);
            properties.put("block", "Item");
            properties.put("content", "广告浮层");
            properties.put("position_id", page);
            properties.put("content_id", source);
            properties.put("button", view);
            trackEvent2(CLICK_ITEM, properties);
        } catch (Exception e) {
        }
    }

    public static void trackFloatAdExposure(String id, String page, String source) {
        // Exposure counterpart of trackFloatAdClick with the same keys except button, sent as
        // get_Item.
        try {
            JSONObject properties = new JSONObject();
            properties.put("position", id);
            properties.put("block", "Item");
            properties.put("content", "广告浮层");
            properties.put("position_id", page);
            properties.put("content_id", source);
            trackEvent2(GET_ITEM, properties);
        } catch (Exception ignored) {
        }
    }

    public static void trackReaderCoinClick(String type, String bookId, String bookName,
    String page, String pageType, String fromPageType) {
        // Each optional argument is added only when non-empty, so null or "" leaves its key out.
        // Sent as click_reading_content through trackEvent2.
        try {
            JSONObject properties = new JSONObject();
            properties.put("position", "阅读器右上角金币触点");
            properties.put("content", type);
            if (!TextUtils.isEmpty(page)) {
                properties.put("page", page);
            }
            if (!TextUtils.isEmpty(pageType)) {
                properties.put("page_type", pageType);
            }
            if (!TextUtils.isEmpty(fromPageType)) {
                properties.put("from_page_type", fromPageType);
            }
            if (!TextUtils.isEmpty(bookId)) {
                properties.put("book_id", bookId);
            }
            if (!TextUtils.isEmpty(bookName)) {
                properties.put("book_name", bookName);
            }
            trackEvent2("click_reading_content", properties);
        } catch (Exception ignored) {
        }
    }

    public static void trackReaderCoinTouch(String type, String chapterId, String bookName) {
        // The chapterId argument is sent as book_id when non-empty; bookName is likewise optional.
        try {
            JSONObject properties = new JSONObject();
            properties.put("position", "阅读器右上角金币触点");
            properties.put("content", type);
            if (!TextUtils.isEmpty(chapterId)) {
                properties.put("book_id", chapterId);
            }
            if (!TextUtils.isEmpty(bookName)) {
                properties.put("book_name", bookName);
            }
            trackEvent2("get_reading_content", properties);
        } catch (Exception ignored) {
        }
    }

    public static void trackReadingOperationSimple(String readType, String bid, String chapterId, String pageType) {
        // Arguments map by position: readType to item_id, bid to item_type, chapterId to
        // operation_type, pageType to button_name.
        try {
            JSONObject properties = new JSONObject();
            properties.put("item_id", readType);
            properties.put("item_type", bid);
            properties.put("operation_type", chapterId);
            properties.put("button_name", pageType);
            trackEvent2("operation_while_reading", properties);
        } catch (Exception ignored) {
        }
    }

    public static void trackReadingOperation(String readType, String bid, String chapterId, String pageType, int source) {
        // Same mapping as trackReadingOperationSimple, plus source as button_number.
        try {
            JSONObject properties = new JSONObject();
            properties.put("item_id", readType);
            properties.put("item_type", bid);
            properties.put("operation_type", chapterId);
            properties.put("button_name", pageType);
            properties.put("button_number", source);
            trackEvent2("operation_while_reading", properties);
        } catch (Exception ignored) {
        }
    }

    public static void trackReadLongPressHint(int bid, String pageType, int chapterId, boolean source) {
        // content_style comes from the flag, naming whether a listen button was present. Reader
        // page labels are kept through isNotReplacePage___, and pageType is sent as book_name.
        try {
            JSONObject properties = new JSONObject();
            properties.put("page_type", "read");
            properties.put("position", "阅读页长按提示");
            properties.put("page", "阅读器");
            properties.put("content_style", source ? "有听书按钮" : "无听书按钮");
            properties.put("book_id", bid);
            properties.put("book_name", pageType);
            properties.put("cid", chapterId);
            properties.put("isNotReplacePage___", true);
            trackEvent2("get_read_content", properties);
        } catch (Exception ignored) {
        }
    }

    public static void trackReadLongPressClick(int bid, String pageType, int chapterId, String source) {
        // Click counterpart of trackReadLongPressHint with the chosen content, sent as
        // click_read_content with the same page labels kept.
        try {
            JSONObject properties = new JSONObject();
            properties.put("page_type", "read");
            properties.put("position", "阅读页长按提示");
            properties.put("page", "阅读器");
            properties.put("content", source);
            properties.put("book_id", bid);
            properties.put("book_name", pageType);
            properties.put("cid", chapterId);
            properties.put("isNotReplacePage___", true);
            trackEvent2(CLICK_READ_CONTENT, properties);
        } catch (Exception ignored) {
        }
    }

    public static void trackPageTurnGuide() {
        // Page-turn guide shown: get_read_content with only a fixed position.
        try {
            JSONObject adUnlock = new JSONObject();
            adUnlock.put("position", "翻页引导");
            trackEvent2(GET_READ_CONTENT, adUnlock);
        } catch (Exception e) {
        }
    }

    public static void trackEnterReadPage(int enterType, String source, int openType,
                                          ConfigChanger changer,
                                          String configName, int readType, int pageType) {
        // Arguments map by position: enterType to book_id, source to book_name, openType to cid,
        // readType to last_read_day_num, pageType to accumulate_readtime. auto_open_book is "" for
        // a null or empty configName. Eye-protection and night settings are read from ConfigMgr at
        // call time. Background color and font size are added only when changer is non-null.
        try {
            JSONObject properties = new JSONObject();
            properties.put("book_id", enterType);
            properties.put("book_name", source);
            properties.put(CID, openType);
            properties.put("auto_open_book", TextUtils.isEmpty(configName) ? "" : configName);
            properties.put("last_read_day_num", readType);
            properties.put("accumulate_readtime", pageType);
            properties.put(IS_PROTECT_EYES, ConfigMgr.getInstance().getReadConfig().mProtectEyes);
            properties.put(IS_NIGHT_READ, ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
            if (changer != null) {
                properties.put(READ_BACKGROUND_COLOR, changer.getRenderConfig().getBgColor());
                properties.put("font_size", changer.getRenderConfig().getFontSize());
            }
            trackEvent2("enter_read_page", properties);
        } catch (Exception ignored) {
        }
    }

    public static void trackEnterPreferencePage(String fromType) {
        try {
            // Applies only to the enter_preferenceselect_page event when neither a from page nor a
            // from type has been recorded. It then names the startup page as origin and sets
            // __custom_from_page, so trackEvent2 keeps these values instead of the bundle's
            // "none".
            JSONObject properties = new JSONObject();

            // 仅当【关键字段为none】时，才认为是从启动页直接进入，补充来源信息
            // 条件：from_page_type=none 且 from_page=none
            if (TextUtils.equals("enter_preferenceselect_page",fromType)
                    && TextUtils.equals("none", getFromPageType())
                    && TextUtils.equals("none", getFromPage())) {
                properties.put(FROM_PAGE, "启动页");
                properties.put(FROM_PAGE_TYPE, "firing");
                properties.put("__custom_from_page", true);
            }

            trackEvent2(fromType, properties);
        } catch (JSONException e) {
            // Unlike most builders, a JSONException is rethrown as an unchecked exception to the
            // caller.
            throw new RuntimeException(e);
        }
    }

    public static void trackPreferenceClick(String eventName, String position,String content) {
        // Same rule as trackEnterPreferencePage, for the click_preferenceselect_content event;
        // position and content are always sent, and a JSONException is rethrown.
        try {
            JSONObject properties = new JSONObject();
            properties.put("position", position);
            properties.put("content", content);
            if (TextUtils.equals("click_preferenceselect_content",eventName)
                    && TextUtils.equals("none", getFromPageType())
                    && TextUtils.equals("none", getFromPage())) {
                properties.put(FROM_PAGE, "启动页");
                properties.put(FROM_PAGE_TYPE, "firing");
                properties.put("__custom_from_page", true);
            }
            trackEvent2(eventName, properties);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static void trackItemShow(String name, String page, String source, int view) {
        // item_show with page as show_location, name as item_id, source as item_type and the int
        // view as book_source.
        try {
            JSONObject properties = new JSONObject();
            properties.put(SHOW_LOCATION, page);
            properties.put(ITEM_ID, name);
            properties.put("item_type", source);
            properties.put("book_source", view);
            trackEvent2(ITEM_SHOW, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackItemClickEvent(String name, String page, String source, int view) {
        // A view of -1 means no source, and book_source is left out; any other value is sent, for
        // example 3 gives book_source 3.
        try {
            JSONObject properties = new JSONObject();
            properties.put("click_location", page);
            properties.put(ITEM_ID, name);
            properties.put("item_type", source);
            if (view != -1) {
                properties.put("book_source", view);
            }
            trackEvent2("item_click", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackJoinBookshelf(String name, boolean isUserAdd, String source) {
        // current_location is sent only when the user added the book; automatic additions carry
        // is_user_add false and no location.
        try {
            JSONObject properties = new JSONObject();
            properties.put(IS_USER_ADD, isUserAdd);
            if (isUserAdd) {
                properties.put("current_location", source);
            }
            properties.put(ITEM_ID, name);
            properties.put("item_type", "book");
            trackEvent2("join_bookshelf", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackReadItemClick(String name, int pageType, String source) {
        // click_Item on the reading page; pageType is sent as chapters_id and source as button.
        try {
            JSONObject properties = new JSONObject();
            properties.put("position", "阅读页");
            properties.put(ITEM_ID, name);
            properties.put(CHAPTERS_ID, pageType);
            properties.put("button", source);
            trackEvent2(CLICK_ITEM, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackCloseWindow(String name, String source) {
        // close_Window with name as item_id and source as button_name.
        try {
            JSONObject properties = new JSONObject();
            properties.put("item_id", name);
            properties.put("button_name", source);
            trackEvent2(CLOSE_WINDOW, properties);
        } catch (Exception e) {
        }
    }

    public static void trackClickItemName(String type, String title, String name) {
        // The event name is the caller's type argument; title goes to click_page.
        try {
            JSONObject properties = new JSONObject();
            properties.put("click_page", title);
            properties.put(CLICK_ITEM_NAME, name);
            trackEvent2(type, properties);
        } catch (Exception e) {
        }
    }

    public static void trackBookshowExposure(int bookId, String name, String source) {
        // reading_exposure_bookshow. The int bookId goes to chapters_id, name to item_id and
        // source to click_item_id.
        try {
            JSONObject properties = new JSONObject();
            properties.put(CHAPTERS_ID, bookId);
            properties.put(ITEM_ID, name);
            properties.put(CLICK_ITEM_ID, source);
            trackEvent2(READING_EXPOSURE_BOOKSHOW, properties);
        } catch (Exception e) {
        }
    }

    public static void unusedTrack(int bookId, int source, String view, String pageType,
                                   String from, int name) {
    }

    public static void trackLaunchRequest(int bookId, int source, String view, String pageType,
                                          String from, int name) {
        // launch_req through MineRely. Arguments map by position: bookId to req_num, source to
        // req_step, view to req_result, pageType to err_msg, name to type, from to bookid. Device
        // identifiers as in trackOaidGet are added.
        try {
            JSONObject properties = new JSONObject();
            properties.put("req_num", bookId);
            properties.put("req_step", source);
            properties.put("req_result", view);
            properties.put(ERR_MSG, pageType);
            properties.put("imei", PluginRely.getIMEI(false));
            properties.put("imei_v2", PluginRely.getIMEI(false));
            properties.put("oaid", PluginRely.getOaid());
            properties.put("android_id", P7Util.encryptP7(DeviceInfor.getAndroidId()));
            properties.put("type", name);
            properties.put("bookid", from);
            MineRely.sensorsTrack("launch_req", properties);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public static void trackEventWithParams(String name, int page, String source, String view,
                                            String pageType, Map<String, String> from) {
        // Forwards by position: source becomes result, view errMsg and pageType bookId, and both
        // extra maps are passed as null.
        trackLaunchEventFull(name, page, source, view, pageType, null, null);
    }

    public static void trackLaunchEvent(String name, Map<String, String> page) {
        try {
            // Launch-diagnostic event through MineRely, flushed at once; any exception is logged
            // and nothing is sent.
            long launchTime = IreaderApplication.getApplicationAttachTime();
            JSONObject properties = new JSONObject();
            properties.put("imei", PluginRely.getIMEI(false));
            properties.put("oaid", PluginRely.getOaid());
            properties.put("launch_time", launchTime);
            long hotLaunchTime = OpenTFBookHelper.hotLaunchTime;
            // A positive hot-launch time wins for launch_time_new; otherwise the application
            // attach time is used.
            if (hotLaunchTime > 0) {
                properties.put("launch_time_new", hotLaunchTime);
            } else {
                properties.put("launch_time_new", launchTime);
            }
            // Elapsed time since attach: attach at 1000 and now 3500 gives 2500.
            long duration = System.currentTimeMillis() - launchTime;
            properties.put(CONNSUM_USETIME, duration);
            properties.put("fromRTA", OpenTFBookHelper.fromRTA);
            properties.put("event_time", System.currentTimeMillis());
            // Extra entries with non-empty keys are put after the built-in keys, so a map key such
            // as "launch_time" replaces the value computed above.
            if (page != null && page.size() > 0) {
                for (String key : page.keySet()) {
                    if (!TextUtils.isEmpty(key)) {
                        properties.put(key, page.get(key));
                    }
                }
            }
            if (!TextUtils.isEmpty(OpenTFBookHelper.TXT_AB)) {
                properties.put("txtAB", OpenTFBookHelper.TXT_AB);
            }
            // Without a logged-in user, keep a copy so it can be re-sent later
            if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
                // The copy is made before sending and is an extra entry. The event is still sent
                // immediately below, and flushPendingEvents rebuilds the copy from its eventName
                // key.
                JSONObject event = new JSONObject();
                event.put("eventName", name);
                for (Iterator<String> iterator = properties.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    event.put(key, properties.get(key));
                }
                pendingEvents.add(event);
            }
            MineRely.sensorsTrack(name, properties);
            flushEvents();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public static void trackLaunchEventFull(String name, int page, String result,
                                            String errMsg, String bookId,
                                            Map<String, String> from, Map<String, String> args2) {
        try {
            // Fuller launch event: it adds err_msg, result, optional book_id and per-stage timing
            // from getStageDuration, then sends through MineRely with an immediate flush.
            long launchTime = IreaderApplication.getApplicationAttachTime();
            JSONObject properties = new JSONObject();
            properties.put("imei", PluginRely.getIMEI(false));
            properties.put("oaid", PluginRely.getOaid());
            properties.put(ERR_MSG, errMsg);
            properties.put("launch_time", launchTime);
            long hotLaunchTime = OpenTFBookHelper.hotLaunchTime;
            if (hotLaunchTime > 0) {
                properties.put("launch_time_new", hotLaunchTime);
            } else {
                properties.put("launch_time_new", launchTime);
            }
            // On success this is the time of the named stage alone; for any other result it is the
            // total time since attach.
            long connsum_usetime = getStageDuration(name, result);
            properties.put(CONNSUM_USETIME, connsum_usetime);
            if (!TextUtils.isEmpty(bookId)) {
                properties.put("book_id", bookId);
            }
            properties.put("result", result);
            properties.put("fromRTA", OpenTFBookHelper.fromRTA);
            properties.put("event_time", System.currentTimeMillis());
            // Entries of from are put for any non-empty key, even with a null or empty value.
            if (from != null && from.size() > 0) {
                for (String key : from.keySet()) {
                    if (!TextUtils.isEmpty(key)) {
                        properties.put(key, from.get(key));
                    }
                }
            }
            // args2 entries need a non-empty key and value. They are put after from, so args2 wins
            // when both maps share a key.
            if (args2 != null && args2.size() > 0) {
                for (String key : args2.keySet()) {
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(args2.get(key))) {
                        properties.put(key, args2.get(key));
                    }
                }
            }
            if (!TextUtils.isEmpty(OpenTFBookHelper.TXT_AB)) {
                properties.put("txtAB", OpenTFBookHelper.TXT_AB);
            }
            // Without a logged-in user, keep a copy so it can be re-sent later
            if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
                JSONObject event = new JSONObject();
                event.put("eventName", name);
                for (Iterator<String> iterator = properties.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    event.put(key, properties.get(key));
                }
                pendingEvents.add(event);
            }
            MineRely.sensorsTrack(name, properties);
            flushEvents();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    // Time spent in one launch stage: end of the stage minus end of the previous one
    private static long getStageDuration(String steps, String view) {
        // On success each known step measures from the end of the step before it: attach, request,
        // get book, chapter, open book, engine, report. Example: task_toufang_distribution_req
        // with requestTime 1200 and getBookTime 1500 gives 300. An unknown step on success gives
        // 0. Any other result, null included, gives now minus attach: attach 1000 and now 4000
        // gives 3000.
        if (("success").equals(view)) {
            if (("task_toufang_launch_req").equals(steps)) {
                return PluginRely.requestTime - IreaderApplication.getApplicationAttachTime();
            } else if (("task_toufang_distribution_req").equals(steps)) {
                return PluginRely.getBookTime - PluginRely.requestTime;
            } else if (("task_toufang_getchapter_req").equals(steps)) {
                return IreaderApplication.getChapterTime() - PluginRely.getBookTime;
            } else if (("task_toufang_openbook").equals(steps)) {
                return IreaderApplication.getOpenBookTime() - IreaderApplication.getChapterTime();
            } else if (("task_toufang_engineiniti_req").equals(steps)) {
                return IreaderApplication.getEngineSucessTime() - IreaderApplication.getOpenBookTime();
            } else if (("task_toufang_report").equals(steps)) {
                return IreaderApplication.getReportTime() - IreaderApplication.getEngineSucessTime();
            } else {
                return 0;
            }
        } else {
            return System.currentTimeMillis() - IreaderApplication.getApplicationAttachTime();
        }
    }

    public static void copyFields(JSONObject target, JSONObject payload, String... keys) throws JSONException {
        // No keys copies nothing. A key that is missing from payload reads null from opt and is
        // skipped, so target keeps its own value for that key. Only put can throw.
        if (keys.length == 0) {
            return;
        }
        for (String key : keys) {
            Object value = payload.opt(key);
            if (value != null) {
                target.put(key, value);
            }
        }
    }

    /**
     * Same as trackEvent2.
     */
    public static void trackEvent(String eventName, JSONObject properties) {
        trackEvent2(eventName, properties);
    }

    /**
     * A dialog event: the window and the button or content chosen in it.
     */
    public static void trackEvent(String eventName, String windowName, String content) {
        // Sent through trackEvent2, so page and from fields come from the current bundle;
        // exceptions are swallowed.
        try {
            JSONObject properties = new JSONObject();
            properties.put(WINDOW_NAME, windowName);
            properties.put(CONTENT, content);
            trackEvent2(eventName, properties);
        } catch (Exception e) {
        }
    }

    /**
     * Same as trackPageButton.
     */
    public static void trackPageClick(String eventName, String page, String position, String button, String content) {
        trackPageButton(eventName, page, position, button, content);
    }

    /**
     * The dictionary row of the selection popup was shown; hasTts tells whether listening was
     * offered beside it.
     */
    public static void trackDictShow(int bookId, String bookName, String chapterId, boolean hasTts) {
        try {
            // Sent as get_Item with a fixed dictionary position. The int bookId goes to item_id
            // and the chapter string to chapters_id.
            JSONObject properties = new JSONObject();
            properties.put(POSITION, "词典");
            properties.put(ITEM_ID, bookId);
            properties.put(BOOK_NAME, bookName);
            properties.put(CHAPTERS_ID, chapterId);
            properties.put("has_tts", hasTts);
            trackEvent2(GET_ITEM, properties);
        } catch (Exception e) {
        }
    }

    /**
     * A word of the book was looked up in the dictionary.
     */
    public static void trackDictQuery(int bookId, String bookName, String chapterId, String text) {
        try {
            // Sent as click_Item with the same position and book keys as trackDictShow, plus the
            // looked-up text as content.
            JSONObject properties = new JSONObject();
            properties.put(POSITION, "词典");
            properties.put(ITEM_ID, bookId);
            properties.put(BOOK_NAME, bookName);
            properties.put(CHAPTERS_ID, chapterId);
            properties.put(CONTENT, text);
            trackEvent2(CLICK_ITEM, properties);
        } catch (Exception e) {
        }
    }

    /**
     * An action on the reading page: which book, what kind of item, where and what.
     */
    public static void trackReadingEvent(String bookId, String itemType, String position, String content) {
        try {
            // Sent as click_Item through trackEvent2; failures are swallowed.
            JSONObject properties = new JSONObject();
            properties.put(ITEM_ID, bookId);
            properties.put(ITEM_TYPE, itemType);
            properties.put(POSITION, position);
            properties.put(CONTENT, content);
            trackEvent2(CLICK_ITEM, properties);
        } catch (Exception e) {
        }
    }

    /**
     * A button of the reading menu, on the given page of the book.
     */
    public static void trackReadMenuClick(String bookId, int pageNumber, String button) {
        try {
            // position is fixed to READING_PAGE_MENU, and the page number is sent as page_number.
            JSONObject properties = new JSONObject();
            properties.put(POSITION, READING_PAGE_MENU);
            properties.put(ITEM_ID, bookId);
            properties.put(PAGE_NUMBER, pageNumber);
            properties.put(BUTTON, button);
            trackEvent2(CLICK_ITEM, properties);
        } catch (Exception e) {
        }
    }

    /**
     * A way of unlocking a locked chapter was chosen (gold, gift, video, VIP).
     */
    public static void trackUnlockEvent(String button, String bookId, int chapterId, int lockType, String content) {
        try {
            // Sent as click_Item with block fixed to the reading page. The numeric lockType goes
            // to lock_type.
            JSONObject properties = new JSONObject();
            properties.put("block", "阅读页");
            properties.put(BUTTON, button);
            properties.put(ITEM_ID, bookId);
            properties.put(CHAPTERS_ID, chapterId);
            properties.put("lock_type", lockType);
            properties.put(CONTENT, content);
            trackEvent2(CLICK_ITEM, properties);
        } catch (Exception e) {
        }
    }

    /**
     * A read task was shown: the task event, the book id and the book name.
     */
    public static void trackReadTaskShow(String eventName, String bookId, String bookName) {
        try {
            // The caller chooses the event name; only item_id and book_name are set here.
            JSONObject properties = new JSONObject();
            properties.put(ITEM_ID, bookId);
            properties.put(BOOK_NAME, bookName);
            trackEvent2(eventName, properties);
        } catch (Exception e) {
        }
    }

    /**
     * Same as trackReadTaskShow.
     */
    public static void trackReadTask(String eventName, String bookId, String bookName) {
        trackReadTaskShow(eventName, bookId, bookName);
    }

    /**
     * Result of a read task: the task event, the book, and result, message and error.
     */
    public static void trackTaskResult(String eventName, String bookId, String bookName, String result, String msg,
                                       String errMsg) {
        try {
            // Public six-field overload, separate from the private two-field trackTaskResult.
            // Failures are swallowed silently.
            JSONObject properties = new JSONObject();
            properties.put(ITEM_ID, bookId);
            properties.put(BOOK_NAME, bookName);
            properties.put(RESULT, result);
            properties.put("msg", msg);
            properties.put(ERR_MSG, errMsg);
            trackEvent2(eventName, properties);
        } catch (Exception e) {
        }
    }
}
