/*
 * Holds app-wide switches and rules taken from the server's init-config response and exposes them
 * through static getters. init first replays the last saved response from SharedPreferences, then
 * requests a fresh one; parseCfg handles both, with a flag marking the network copy. Only the
 * network copy is saved back. Only it drives the keep-alive connection, shortcuts, quit popup, ad
 * filter rules and reading-progress switch. Both copies refresh invite rules, read mode, push,
 * emoji, gold, TTS and the free-read dialogs. Most values absent from a payload keep what they
 * held before.
 */
package com.torbedor.iReader.app;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dj.cihuai.pushfrequency.QueryStringBuilder;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.bookshelf.manager.NotificationApplyManager;
import com.torbedor.iReader.bookshelf.manager.QuitPopManager;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.idea.bean.ParagraphEmoji;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.ReadMenuDialog;
import com.torbedor.iReader.read.ui.ReadMenuDialogAlt;
import com.torbedor.iReader.read.ui.bean.AdSensitive;
import com.torbedor.iReader.read.ui.bean.ReadRecallPushConfig;
import com.torbedor.iReader.read.ui.manager.ReadRecallManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fetcher.ShelfGameFetcher;
import com.torbedor.iReader.widget.DesktopShortcuts;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.paho.mqttv5.client.MqttHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APPInitConfig {

    private static final String TAG = "app_InitConfig";

    private static final int FLAG_INVITE_RULE = 1 << 1;

    /**
     * Bit FLAG_INVITE_RULE is set here once a non-empty invite rule list has been parsed.
     */
    private static int sFlag = 0;
    // 邀请规则配置
    private static List<String[]> sInviteRule;

    //是否开启app存活机制
    private static volatile boolean sSwitchWeepAlive;

    //续读A/B模式
    private static int mContinueReadType = 1;

    /**
     * The same list object is returned by getAdSensitiveList, so callers see it cleared and
     * refilled in place on each network parse.
     */
    private static final List<AdSensitive> AD_SENSITIVE_LIST = new ArrayList<>();

    //TTS在线切换模式
    private static int mTTSModeType = 0;

    //是否开启进度任务
    public static Boolean readProgressIssueSwitch = null;

    //金币开关 默认开启
    private static int mGoldSwitch = 1;

    public static List<AdSensitive> getAdSensitiveList() {
        return AD_SENSITIVE_LIST;
    }



    public static List<String[]> getInviteRuleCfg() {
        return sInviteRule;
    }

    /**
     * The boxed field uses null to mean "not loaded yet". On first use it is filled from
     * SharedPreferences, defaulting to true, and later calls read memory only.
     */
    public static boolean getReadProgressIssueSwitch() {
        if (readProgressIssueSwitch == null) {
            //默认是支持进度任务
            readProgressIssueSwitch = SPHelper.getInstance().getBoolean(CONSTANT.SP_KEY_READ_PROGRESS_ISSUE_SWITCH, true);
        }
        return readProgressIssueSwitch;
    }

    public static int getTTSModeType() {
        return mTTSModeType;
    }

    /**
     * The cached payload is applied before the request is issued, so the last stored values are in
     * place before any fresh response arrives and overwrites them.
     */
    public static void init() {
        initCache();
        initNet();
    }

    private static void initCache() {
        String jsonStr = SPHelper.getInstance().getString("sp_init_config", null);
        parseCfg(jsonStr, false);
    }

    private static void initNet() {
        String usr = PluginRely.getUserName();
        Map<String, String> params = new HashMap<>();
        params.put("usr", usr);
        // Signing happens on the map before it becomes a query string, so the signature parameters
        // end up in the URL alongside usr.
        PluginRely.addSignParam(params);
        LOG.E("sign_check", "initNet - usr:"+usr);
        String url = URL.URL_INIT_CONFIG + QueryStringBuilder.buildQuery(params, "");
        url = PluginRely.appendURLParam(url, false, false);
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int tag, Object message) {
                // 5: 请求完成
                if (tag == 5) {
                    String jsonStr = message.toString();
                    // Passing true makes parseCfg save this payload as the new cache and apply the
                    // network-only settings.
                    parseCfg(jsonStr, true);
                    afterParseNetCfg();
                }
            }
        });
        LOG.E("sign_check", "initNet - before - url:"+url);
        // Validation runs on the final URL, after the common parameters were appended, and its
        // result replaces the URL that is requested.
        url = UrlValidator.INSTANCE.validateAndModifyUrl(url, usr);
        LOG.E("sign_check", "initNet - after - url:"+url);
        httpChannel.getUrlString(url, 10, 1);
    }

    private static void afterParseNetCfg(){

    }

    /**
     * Reflects switchWeepAlive from the latest network payload only; the cached payload never sets
     * it, so it is false until a response arrives.
     */
    public static boolean isConnect() {
        return sSwitchWeepAlive;
    }

    public static boolean isContinueReadType() {
        return mContinueReadType == 1;
    }

    public static boolean isGoldSwitch() {
        return mGoldSwitch == 1;
    }


    private static void parseAdFilterRule(JSONObject body) {
        try {
            // Cleared before the key check, so a network payload without adFliterRule, or with a
            // non-array value, leaves the list empty instead of keeping old rules.
            AD_SENSITIVE_LIST.clear();
            if (!body.has("adFliterRule"))
                return;
            JSONArray array = body.optJSONArray("adFliterRule");
            if (array == null)
                return;
            int len = array.length();
            for (int i = 0; i < len; i++) {
                // Non-object entries are skipped; an exception from AdSensitive stops the loop but
                // keeps the rules already added.
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    AdSensitive sensitive = new AdSensitive(item);
                    AD_SENSITIVE_LIST.add(sensitive);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Synchronized, so the cached parse and the network callback cannot interleave their writes to
     * the static fields. A payload that is empty, not JSON, has a non-zero code or lacks a body
     * object is ignored entirely. Such a payload neither changes state nor replaces the cache.
     */
    private static synchronized void parseCfg(String jsonStr, boolean splitPlatformCfg) {
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        JSONObject root = null;
        try {
            root = new JSONObject(jsonStr);
        } catch (JSONException e) {
            return;
        }
        if (root.optInt("code") != 0) {
            return;
        }
        JSONObject body = root.optJSONObject("body");
        if (body == null) {
            return;
        }
        JSONArray array = body.optJSONArray("inviteRule");
        // A missing or empty inviteRule keeps the previous rules. Inner items that are empty or
        // not arrays are dropped, so [["a","b"],[],"x"] yields the single rule {"a","b"}.
        if (array != null && array.length() > 0) {
            if (sInviteRule == null) {
                sInviteRule = new ArrayList<String[]>();
            } else {
                sInviteRule.clear();
            }
            int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONArray item = array.optJSONArray(i);
                if (item != null && item.length() > 0) {
                    int lenOne = item.length();
                    String[] one = new String[lenOne];
                    for (int j = 0; j < lenOne; j++) {
                        one[j] = item.optString(j);
                    }
                    sInviteRule.add(one);
                }
            }
            sFlag |= FLAG_INVITE_RULE;
        }
        // optInt defaults to 0, so any accepted payload lacking readBookType turns
        // isContinueReadType false, even though the field starts at 1.
        mContinueReadType = body.optInt("readBookType");
        LOG.E("ZYStateRecover", (splitPlatformCfg ? "从服务端拿到最新的A/B模式：" : "从缓存拿到的A/B模式：") + mContinueReadType);

        if (splitPlatformCfg) {
            ShelfGameFetcher.setShelfGameSwitch(body.optInt("shelfGameSwitch") > 0);
            // Stored only after the code and body checks passed, so the cache holds a response
            // with code 0 and a body object.
            SPHelper.getInstance().setString("sp_init_config", jsonStr);
            //是否开启了app存活机制(用于启动mqtt长连接的时候)
            sSwitchWeepAlive = body.optBoolean("switchWeepAlive", false);
            int tacticReqInterval = body.optInt("tacticReqInterval", 0);
            int scheduleReqInterval = body.optInt("scheduleReqInterval", 0);
            SPHelperTemp.getInstance().setInt("init_config_tactic_req_interval", tacticReqInterval);
            SPHelperTemp.getInstance().setInt("init_config_schedule_req_interval", scheduleReqInterval);
            LOG.E("MQTT_" + TAG, "parseCfg: 长连接开关：" + sSwitchWeepAlive + ",tacticReqInterval:" + tacticReqInterval + ",scheduleReqInterval:" + scheduleReqInterval);
            //创建长连接
            if (sSwitchWeepAlive) {
                // The MQTT connection starts here only if the bookshelf screen is already alive;
                // otherwise this method leaves it unstarted.
                if (ActivityBookShelf.sShelfAlive) {
                    LOG.E("MQTT_" + TAG, "parseCfg: ActivityBookShelf已创建-> onCreate, 执行长连接初始化");
                    MqttHelper.Companion.init2schedule();
                } else {
                    LOG.E("MQTT_" + TAG, "parseCfg: ActivityBookShelf未创建-> onCreate, 不再执行长连接初始化");
                }
            }
        }

        //---------------------消息订阅，start--------------------------------
        String pushConfigJson = body.optString("push");
        if (PluginRely.isDebuggable()) {
            LOG.I("ReadNotificationManager", "配置信息：" + pushConfigJson);
        }
        if (!TextUtils.isEmpty(pushConfigJson)) {
            try {
                ReadRecallPushConfig pushConfig = JSON.parseObject(pushConfigJson, ReadRecallPushConfig.class);
                // An incrId of 0 counts as no config, so the previously set recallPushConfig stays
                // in place; parse errors are caught and logged only in debug builds.
                if (pushConfig.getIncrId() != 0) {
                    ReadRecallManager.recallPushConfig = pushConfig;
                    if (PluginRely.isDebuggable()) {
                        LOG.I("ReadNotificationManager", "解析完成：" + ReadRecallManager.recallPushConfig.toString());
                    }
                } else {
                    if (PluginRely.isDebuggable()) {
                        LOG.I("ReadNotificationManager", "无配置信息");
                    }
                }
            } catch (Exception e) {
                if (PluginRely.isDebuggable()) {
                    LOG.W("ReadNotificationManager", "解析出错" + e.getMessage());
                }
            }
        }
        //---------------------消息订阅，end--------------------------------

        //---------------表情广场相关配置，start---------------------------------
        if (body.has("emojiConfig")) {
            ParagraphEmoji.parseEmojiConfig(body.optJSONArray("emojiConfig"));
        }
        //---------------表情广场相关配置，end---------------------------------

        //金币开关处理
        if (body.has("goldSwitch")) {
            // A goldSwitch that is present but not numeric falls back to 1, which keeps
            // isGoldSwitch true.
            mGoldSwitch = body.optInt("goldSwitch", 1);
        }

        //是否开启广告过滤
        if (splitPlatformCfg) {
            // Network-only, so replaying the cache never clears the filter list.
            parseAdFilterRule(body);
        }

        if (body.has("ttsOnline")) {
            mTTSModeType = body.optInt("ttsOnline", 0);
        }

        // 免费阅读结束弹窗配置
        if (body.has("touristText")) {
            // Fields are assigned one by one with throwing getters, so a missing key stops the
            // block midway. If "text" is absent, time, nums and title are updated while text,
            // subtext and links keep their old values. A missing or non-object touristText throws
            // NullPointerException here, which is caught below.
            try {
                JSONObject touristText = body.optJSONObject("touristText");
                ReadMenuDialog.time = touristText.getInt("time");

                ReadMenuDialog.nums = touristText.getInt("nums");

                String title = touristText.getString("title");
                ReadMenuDialog.title = title;

                String text = touristText.getString("text");
                ReadMenuDialog.text = text;

                String subtext = touristText.getString("subtext");
                ReadMenuDialog.subtext = subtext;

                ArrayList<String> links = new ArrayList<>();
                JSONArray linksJsonArray = touristText.getJSONArray("links");
                for (int i=0; i<linksJsonArray.length(); i++) {
                    String link = linksJsonArray.optString(i);
                    links.add(link);
                }
                ReadMenuDialog.links = links;
                if (PluginRely.isDebuggable()) {
                    LOG.I("tryShowFreeReadEndDialog", " touristText 解析完成：" + touristText.toString());
                }
            } catch (Exception e) {
                if (PluginRely.isDebuggable()) {
                    LOG.I("tryShowFreeReadEndDialog", " touristText 解析失败：" + e);
                }
            }
        }
        if (body.has("touristText2")) {
            // Same partial-update behaviour as touristText, applied to ReadMenuDialogAlt.
            try {
                JSONObject touristText2 = body.optJSONObject("touristText2");
                ReadMenuDialogAlt.time = touristText2.getInt("time");

                ReadMenuDialogAlt.nums = touristText2.getInt("nums");

                String title = touristText2.getString("title");
                ReadMenuDialogAlt.title = title;

                String text = touristText2.getString("text");
                ReadMenuDialogAlt.text = text;

                String subtext = touristText2.getString("subtext");
                ReadMenuDialogAlt.subtext = subtext;

                ArrayList<String> links = new ArrayList<>();
                JSONArray linksJsonArray = touristText2.getJSONArray("links");
                for (int i=0; i<linksJsonArray.length(); i++) {
                    String link = linksJsonArray.optString(i);
                    links.add(link);
                }
                ReadMenuDialogAlt.links = links;
                if (PluginRely.isDebuggable()) {
                    LOG.I("tryShowFreeReadEndDialog", " touristText2 解析完成：" + touristText2.toString());
                }
            } catch (Exception e) {
                if (PluginRely.isDebuggable()) {
                    LOG.I("tryShowFreeReadEndDialog", " touristText2 解析失败：" + e);
                }
            }
        }


        // 退出拦截弹窗配置
        if (splitPlatformCfg && body.has("quitPop")) {
            // Unlike the dialog blocks, all four values are read into a fresh config before it is
            // published. A missing key therefore leaves the previous QuitPopManager.config
            // untouched and skips applyConfig.
            try {
                JSONObject quitPop = body.optJSONObject("quitPop");
                QuitPopManager.QuitPopConfig config = new QuitPopManager.QuitPopConfig();
                config.minReadTime = quitPop.getInt("minReadTime");
                config.maxReadTime = quitPop.getInt("maxReadTime");
                config.interceptCount = quitPop.getInt("interceptCount");
                config.interceptIntervalTime = quitPop.getInt("interceptIntervalTime");
                QuitPopManager.config = config;
                if (PluginRely.isDebuggable()) {
                    LOG.I("quitPop", " config 解析完成：" + config.toString());
                }
                QuitPopManager.applyConfig();
            } catch (Exception e) {
                if (PluginRely.isDebuggable()) {
                    LOG.I("quitPop", " config 解析失败：" + e);
                }
            }
        }

        if (splitPlatformCfg && body.has("unInstallComponentSwitch")) {
            DesktopShortcuts.setUninstallSwitch(body.optBoolean("unInstallComponentSwitch"));
            // The refresh follows the switch update, so it runs with the new value.
            DesktopShortcuts.refreshShortcutsAsync();
        }

        if (splitPlatformCfg && body.has("readProgressIssueSwitch")) {
            boolean value = body.optBoolean("readProgressIssueSwitch");
            // Goes through the setter, so the value is both held in memory and saved for later
            // reads by getReadProgressIssueSwitch.
            setReadProgressIssueSwitch(value);
        }

        // 通知申请相关配置
        NotificationApplyManager.INSTANCE.init(body, splitPlatformCfg);

    }

    /**
     * Writes memory and SharedPreferences together, so the value survives restarts and a later
     * getReadProgressIssueSwitch does not reload it.
     */
    public static void setReadProgressIssueSwitch(Boolean value) {
        LOG.I(TAG, "setReadProgressIssueSwitch:" + value);
        readProgressIssueSwitch = value;
        SPHelper.getInstance().setBoolean(CONSTANT.SP_KEY_READ_PROGRESS_ISSUE_SWITCH, value);
    }
}
