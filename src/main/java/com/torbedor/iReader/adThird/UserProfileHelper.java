/*
 * Gathers two device ids, the Getui id under "cid" and the Umeng id under "aaid", into an
 * observable map and uploads them to the client-code report URL, with tech-trace events along the
 * way. initProfileSdk starts Getui with onGetuiIdReceived as its id callback. It then starts Umeng
 * on a background thread and schedules a main-thread read of the Umeng id 5000 ms later. Puts go
 * into profileMap, whose callback handleProfileChange reports at once when a user name exists and
 * otherwise waits for the next account change.
 */
package com.torbedor.iReader.adThird;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.getui.gs.ias.core.GsConfig;
import com.getui.gs.sdk.GsManager;
import com.umeng.commonsdk.UMConfigure;
import com.torbedor.app.tech.trace.api.AbsTechTrace;
import com.torbedor.commonbusiness.techtrace.CustomCommonTechTrace;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.BackgroundTaskExecutor;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ObservableMutableMap;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;

import kotlin.Unit;

/**
 * 用户画像数据统计
 */
public class UserProfileHelper {

    /**
     * Lazily creates the single shared instance, taking the class lock only when the first
     * unlocked check sees null.
     */
    public static UserProfileHelper getInstance() {
        if (instance == null) {
            synchronized (UserProfileHelper.class) {
                if (instance == null) {
                    instance = new UserProfileHelper();
                }
            }
        }
        return instance;
    }

    private static UserProfileHelper instance;

    private UserProfileHelper() {
        // handleProfileChange is registered as the map's change callback, and the target size is
        // set to appIdTypeSize, one slot for each of the two keys cidKey and aaidKey.
        profileMap = new ObservableMutableMap<>(new HashMap<>(), map -> handleProfileChange(map));
        int targetSize = appIdTypeSize;
        profileMap.setTargetSize(targetSize);
    }

    private static final int appIdTypeSize = 2;

    private static final String logTag = "UserProfileHelper";
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final String reportTraceName = "sls_user_profile_id_report";

    /**
     * 个推的id作为字段
     */
    private static final String cidKey = "cid";
    /**
     * 友盟的id作为字段
     */
    private static final String aaidKey = "aaid";

    /**
     * 存放要上报的数据
     */
    public ObservableMutableMap<String, String> profileMap;

    /**
     * 延迟获取友盟id
     */
    private static final Runnable reportAaidRunnable = () -> {
        AbsTechTrace techTrace = new CustomCommonTechTrace(reportTraceName, "延迟获取友盟Id", "", "", 0, 0);
        techTrace.report(false);
        // Stores whatever fetchUmengId returns, even null or empty; this run is cancelled
        // beforehand if onGetuiIdReceived already stored a non-empty id.
        getInstance().putProfileValue(aaidKey, fetchUmengId());
    };


    /**
     * 只要有id值变化了，都判断，有就上报
     */
    private Unit handleProfileChange(ObservableMutableMap map) {
        //未登录就先不上报，等账号变化后再上报
        boolean isReport = true;
        // With no logged-in user name the report is deferred: accountChangeCallback is added, and
        // after its first onAfterAccountChange it reports the current profileMap and removes
        // itself.
        if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
            isReport = false;
            Account.getInstance().addAccountChangeCallback(accountChangeCallback);
        }
        if (isReport) {
            reportProfile(map);
        }
        // Returning null satisfies the Kotlin Unit return type the map's callback expects.
        return null;
    }


    /**
     * 可能登陆也可能退出，都判断，有就上报
     */
    private final IAccountChangeCallback accountChangeCallback = new IAccountChangeCallback() {
        @Override
        public boolean onBeforeAccountChange(String oldName, String newName) {
            return false;
        }

        @Override
        public boolean onAfterAccountChange(String oldName, String newName) {
            reportProfile(profileMap);
            Account.getInstance().removeAccountChangeCallback(accountChangeCallback);
            return false;
        }
    };

    /**
     * 同步获取友盟id
     */
    @Nullable
    private static String fetchUmengId() {
        String aaid = UMConfigure.getUmengZID(IreaderApplication.getInstance().getOriginAppContext());

        AbsTechTrace techTrace = new CustomCommonTechTrace(reportTraceName, "获取U盟Id", "", TextUtils.isEmpty(aaid) ? "null" : aaid, 0, 0);
        techTrace.report(false);

        LOG.D(logTag, "获取到友盟id: " + aaid);
        return aaid;
    }

    private void onGetuiIdReceived(String gtcId, String gtaId) {

        String idString = "";
        // The trace records gtcId, or gtaId when gtcId is empty, but only gtcId is stored under
        // cidKey.
        if (!TextUtils.isEmpty(gtcId)) idString = gtcId;
        else idString = gtaId;

        AbsTechTrace techTrace = new CustomCommonTechTrace(reportTraceName, "获取个推Id", "", idString, 0, 0);
        techTrace.report(false);

        LOG.D(logTag, "获取到个推id:" + gtcId);

        putProfileValue(cidKey, gtcId);
        // The Umeng id is tried at the same moment; when it is already non-empty, the delayed read
        // posted by initProfileSdk is no longer needed and is removed.
        String aaid = fetchUmengId();
        if (!TextUtils.isEmpty(aaid)) {
            putProfileValue(aaidKey, aaid);

            //取消延迟获取id
            mainHandler.removeCallbacks(reportAaidRunnable);

        }

    }

    public void putProfileValue(String key, String value) {
        profileMap.put(key, value);
    }

    public void reportProfile(ObservableMutableMap<String, String> map) {
        // Ids are read from profileMap, while the signed parameters and the query come from the
        // map argument.
        String cid = profileMap.get(cidKey);
        String aaid = profileMap.get(aaidKey);

        if (TextUtils.isEmpty(cid) && TextUtils.isEmpty(aaid)) {
            AbsTechTrace techTrace = new CustomCommonTechTrace(reportTraceName, "上传用户画像id", "", "id均为空", 0, 0);
            techTrace.report(false);
            return;
        }

        StringBuilder stringBuffer = new StringBuilder();
        // Example: cid "g1" with an empty aaid gives "cid:g1, aaid:" for the log and trace, while
        // a null id is appended as "null". Nothing is sent when both ids are empty.
        stringBuffer.append(cidKey + ":").append(cid).append(", ").append(aaidKey + ":").append(aaid);
        LOG.D(logTag, "report id:" + stringBuffer);

        AbsTechTrace techTrace = new CustomCommonTechTrace(reportTraceName, "上传用户画像id", "", stringBuffer.toString(), 0, 0);
        techTrace.report(false);

        String url = PluginRely.appendURLParam(URL.URL_REPORT_CLIENT_CODE);
        PluginRely.addSignParam(url, map);
        // The URL gets the common params first. PluginRely.addSignParam is then called with it and
        // map, before map's entries are URL-encoded into the query. In the listener, event 0 is
        // traced as a failure and event 5 as a finished upload.
        PluginRely.getUrlString(false, PluginRely.appendURLParam(url + "&" + Util.getUrledParamStr(map, "")), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object obj, Object... in) {
                // 0: 请求失败, 5: 请求完成
                if (event == 0) {
                    new CustomCommonTechTrace(reportTraceName, "上传用户画像id", "上传失败", String.valueOf(obj), 0, 0).report(false);
                } else if (event == 5) {
                    new CustomCommonTechTrace(reportTraceName, "上传用户画像id", "上传成功", stringBuffer.toString(), 0, 0).report(false);
                }
            }
        }, null);
    }

    public void initProfileSdk() {

        AbsTechTrace techTrace = new CustomCommonTechTrace(reportTraceName, "初始化用户画像", "", "start", 0, 0);
        techTrace.report(false);

        if (PluginRely.isDebuggable()) {
            GsConfig.setDebugEnable(true);// open debug
        }

        //不开启MAC地址
        GsConfig.setMacEnable(IreaderApplication.getInstance(), false);

        //取下载渠道
        GsConfig.setInstallChannel(Device.getChannel());
        // Synchronous id generation and the id callback are set before preInit and init, so the
        // callback is in place when Getui produces an id.
        GsManager.getInstance().syncGenerateGtcId(true);//开启同步生成个推Id
        GsManager.getInstance().setGtcIdCallback((gtcId, gtaId) -> onGetuiIdReceived(gtcId, gtaId));

        GsManager.getInstance().preInit(APP.getAppContext());

        GsManager.getInstance().init(APP.getAppContext());

        BackgroundTaskExecutor.execute(() -> {

            AbsTechTrace techTrace1 = new CustomCommonTechTrace(reportTraceName, "初始化用户画像", "", "初始化 友盟SDK", 0, 0);
            techTrace1.report(false);
            // After UmengHelper.init, reportAaidRunnable is posted to the main looper with a 5000
            // ms delay. onGetuiIdReceived removes it if a non-empty Umeng id was stored first.
            UmengHelper.init(IreaderApplication.getInstance().getOriginAppContext());
            //获取一遍友盟id
            mainHandler.postDelayed(reportAaidRunnable, 5000);
        });
    }

}
