/*
 * The entry point for gold tasks. pushTask triggers TaskMgr's upload and then calls the callback
 * at once, without waiting for the upload's result. pullCfgAndSave fetches the user's gold info.
 * On a response with code 0 and a body, it saves the coin total and replaces giftWinConfig. When
 * the body contains a config array, it also stores the whole response as the cached task config.
 */
package com.torbedor.iReader.task.gold.task;

import com.dj.cihuai.task.DialogVisibilityHelper;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

/**
 * 金币任务入口：把本地记录的阅读任务推给服务端，拉取用户金币信息与配置并保存
 */
public class GoldHelper {

    private static final String TAG = "GoldHelper";
    /** 用户金币总数 */
    public static final String KEY_GOLD_TOTAL = "gold_total_coin";

    /** 提现成功礼包弹窗配置，pullCfgAndSave 成功后更新 */
    public static volatile GiftWinConfig giftWinConfig;

    private static final GoldHelper sInstance = new GoldHelper();

    /**
     * Guards against overlapping pulls; it is cleared when the request reports event 0 or 5.
     */
    private volatile boolean mPulling;

    /**
     * 推送结果回调
     */
    public interface PushCallback {
        void onPushed();
    }

    public static GoldHelper getInstance() {
        return sInstance;
    }

    /**
     * 上传本地记录的阅读任务（阅读时长与功能布点），结果由 TaskMgr 处理
     */
    public void pushTask(PushCallback callback) {
        TaskMgr.getInstance().uploadTasks();
        if (callback != null) {
            callback.onPushed();
        }
    }

    /**
     * 拉取当前用户的金币信息与配置并保存
     */
    public void pullCfgAndSave() {
        // A call made while a pull is in flight returns at once instead of starting a second
        // request.
        if (mPulling) {
            return;
        }
        mPulling = true;
        String url = PluginRely.appendURLParamAndBoxId(URL.URL_GET_USR_GOLD_INFO);
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object data, Object... params) {
                if (event == 0) {
                    mPulling = false;
                } else if (event == 5) {
                    mPulling = false;
                    try {
                        JSONObject json = new JSONObject(String.valueOf(data));
                        // A missing code is read as -1, so only an explicit 0 counts as success.
                        if (json.optInt("code", -1) != 0) {
                            return;
                        }
                        JSONObject body = json.optJSONObject("body");
                        if (body == null) {
                            return;
                        }
                        SPHelper.getInstance().setInt(KEY_GOLD_TOTAL, body.optInt("coin"));
                        // 金币任务配置按 GoldTaskParser 的缓存格式保存，弹窗从这里取任务
                        if (body.optJSONArray("config") != null) {
                            // The full response is saved, not just its body, along with the
                            // current server-or-phone time under a separate key.
                            SPHelper.getInstance().setString(DialogVisibilityHelper.KEY_GOLD_CFG, json.toString());
                            SPHelper.getInstance().setLong("key_gold_cfg_ts2", Util.getServerTimeOrPhoneTime());
                        }
                        // Set to null when the body has no giftWin object.
                        giftWinConfig = GiftWinConfig.parse(body.optJSONObject("giftWin"));
                    } catch (Exception e) {
                        LOG.E(TAG, "pullCfgAndSave: " + e.getMessage());
                    }
                }
            }
        }, null);
    }
}
