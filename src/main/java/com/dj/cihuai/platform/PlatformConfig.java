/*
 * Records which third-party push channel and LBS channel the app uses, through a lazily created
 * singleton backed by SPHelper string storage. Each setter updates its in-memory field and writes
 * the value under EnablePlatformPush or EnablePlatformLBS. loadPlatforms reads those same keys
 * back, so loadPlatforms must run before the getters report stored choices. Until loadPlatforms or
 * a setter runs on the instance, both getters return null. The class also gathers channel names,
 * key names and numeric flags as public constants.
 */
package com.dj.cihuai.platform;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;

public class PlatformConfig {

    private static PlatformConfig instance;
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String APP_SECRET_TOKEN = "YOUR_APP_SECRET";
    private static final String PLATFORM_APP_ID = "YOUR_PLATFORM_APP_ID";
    private static final String PUSH_APP_ID = "YOUR_PUSH_APP_ID";
    private PlatformConfig() {
    }

    /**
     * Takes the class lock on every call, so two threads making the first call at once still share
     * a single instance.
     */
    public static PlatformConfig getInstance() {

        synchronized (PlatformConfig.class) {
            if (instance == null) {
                instance = new PlatformConfig();
            }
            return instance;
        }
    }

    /**
     * LBS：百度
     */
    public static final String BAIDU_CHANNEL = "baidu";
    /**
     * 个推
     */
    public static final String IGEXIN_CHANNEL = "igexin";
    /**
     * 小米
     */
    public static final String XIAOMI_CHANNEL = "xiaomi";
    /**
     * 云巴
     */
    public static final String YUNBA_CHANNEL = "yunba";
    /**
     * 友盟
     */
    public static final String YOUMENG_CHANNEL = "youmeng";
    public static final String YOUMENG_OFF = "youmengoff";
    /**
     * 华为
     */
    public static final String HUAWEI_CHANNEL = "huawei";
    public static final String NOCKET_CHANNEL = "nocket";

    /**
     * VIVO
     */
    public static final String VIVO_CHANNEL = "vivo";

    /**
     * OPPO
     */
    public static final String OPPO_CHANNEL = "oppo";

    /**
     *  荣耀
     */
    public static final String HONOR_CHANNEL = "honor";

    public static final String IREADER_NAME = "ireader";

    public static final String NAV_INDEX = "NavIndex";

    public static final String ACTION_TYPE = "ActionType";
    public static final String URL = "Url";

    public static final String TENCENT_ACCOUNT_TYPE= "THIRDPLATFORM_ACCOUNT_TENCENT";
    public static final String SINA_ACCOUNT_TYPE= "THIRDPLATFORM_ACCOUNT_SINA";

    public static final String APP_KEY = "AppKey";

    public static final String AUTHOR_TYPE = "AuthorType";

    public static final String APP_SECRET = "AppSecret";

    public static final int SERVICE_TYPE_ONE=1;
    public static final int SERVICE_TYPE_TWO=2;

    public static final int FLAG_ENABLED=1;
    public static final int FLAG_DISABLED=0;
    /**
     * Twenty days in milliseconds: 20*24*60*60*1000 = 1,728,000,000, which is below the int
     * maximum of 2,147,483,647.
     */
    public static final int TIMEOUT_MILLIS=20*24*60*60*1000;


    private String pushPlatform;
    /**
     * LBS
     */
    private String lbsPlatform;

    /**
     * 设置第三方LBS平台
     */
    public void setLbsPlatform(String channel) {
        lbsPlatform = channel;
        // Uses the key that loadPlatforms reads, so the choice is restored on the next load.
        SPHelper.getInstance().setString("EnablePlatformLBS", lbsPlatform);
    }

    /**
     * 设置第三方推送平台
     */
    public void setPushPlatform(String platform) {
        pushPlatform = platform;
        // Uses the key that loadPlatforms reads, with youmeng as that read's default.
        SPHelper.getInstance().setString("EnablePlatformPush", pushPlatform);
    }

    /**
     * Returns the value of APP_SECRET_TOKEN, not the key name "AppSecret" held in APP_SECRET.
     */
    public static final String getSecretKey() {
        return APP_SECRET_TOKEN;
    }
    /**
     * 加载平台信息
     */
    public void loadPlatforms() {
        // Youmeng and baidu are the defaults passed to SPHelper for push and LBS.
        pushPlatform = SPHelper.getInstance().getString("EnablePlatformPush", YOUMENG_CHANNEL);
        lbsPlatform = SPHelper.getInstance().getString("EnablePlatformLBS", BAIDU_CHANNEL);
        // Only the push value gets this check, so an empty push setting becomes youmeng while the
        // LBS value is kept as read.
        if (TextUtils.isEmpty(pushPlatform)) {
            pushPlatform = YOUMENG_CHANNEL;
        }
    }

    /**
     * 重新加载平台信息
     */
    public void reloadPlatforms() {
        // Does the same as loadPlatforms and rereads both settings from SPHelper.
        loadPlatforms();
    }

    /**
     * 获取LBS平台
     */
    public String getLbsPlatform() {
        return lbsPlatform;
    }

    /**
     * 获取PUSH平台
     */
    public String getPushPlatform() {
        return pushPlatform;
    }

}
