/*
 * Hooks the com.baidu.mobads SDK configuration. BDAdConfig.init is skipped on devices that
 * AdDeviceUtil flags. The Builder's setAppName and setAppsid compare their argument with a fixed
 * value, report a mismatch through CodeIdErrorTechTrace, and overwrite the argument before running
 * the original setter.
 */
package com.zalmevel;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.knightboost.lancet.api.Origin;
import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.Insert;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.knightboost.lancet.api.annotations.Weaver;
import com.torbedor.iReader.adThird.AdDeviceUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.sls.tech.AdPlatform;
import com.torbedor.sls.tech.CodeIdErrorTechTrace;

/**
 * 加固百度 SDK 的 setAppName 与 setAppsid
 */
@Weaver
@Group("BdCrashReplace")
public class BaiduCrashGuard {
    private static final String logTag = "BdCrashReplace";

    @TargetClass(scope = Scope.SELF, value = "com.baidu.mobads.sdk.api.BDAdConfig")
    @Insert(mayCreateSuper = true)
    @TargetMethod(methodName = "init")
    public void handleBdAppInit() {
        // Returning before Origin.callVoid means the original init body never runs on these
        // devices, so no config initialisation happens there.
        if (AdDeviceUtil.isAndroid10HuaweiDevice()) {
            return;
        }
        Origin.callVoid();
    }

    @TargetClass(scope = Scope.SELF, value = "com.baidu.mobads.sdk.api.BDAdConfig$Builder")
    @Insert(mayCreateSuper = true)
    @TargetMethod(methodName = "setAppName")
    public BDAdConfig.Builder guardBdSetAppName(String appName) {
        // The stack trace of a fresh Throwable records which caller set the name, and it is logged
        // before any substitution.
        LOG.E(logTag, "setAppName before : " + appName + "\n" + Log.getStackTraceString(new Throwable()));
        try {
            final String theRealAppName = "com.dj.cihuai";
            if (!TextUtils.equals(theRealAppName, appName)) {
                // If reportTrace throws, the catch skips the reassignment below, so the caller's
                // name is kept, logged as the after value and passed on.
                CodeIdErrorTechTrace.Companion.reportTrace("setAppName", "-1", "非法初始化百度", AdPlatform.BD.getPlatformName(), appName);
                appName = theRealAppName;
            }
        } catch (Throwable e) {
            LOG.e(e);
        }
        LOG.E(logTag, "setAppName after : " + appName);
        return (BDAdConfig.Builder) Origin.call();
    }

    @TargetClass(value = "com.baidu.mobads.sdk.api.BDAdConfig$Builder", scope = Scope.SELF)
    @Insert(mayCreateSuper = true)
    @TargetMethod(methodName = "setAppsid")
    public BDAdConfig.Builder guardBdSetAppsid(String appId) {
        LOG.E(logTag, "setAppsid - before : " + appId);
        try {
            final String theRealAppId = "YOUR_BAIDU_APP_SID";
            // This is the same check as setAppName: any appId that differs from theRealAppId, null
            // included, is reported and overwritten before Origin.call().
            if (!TextUtils.equals(theRealAppId, appId)) {
                CodeIdErrorTechTrace.Companion.reportTrace("setAppsid", "-1", "非法初始化百度", AdPlatform.BD.getPlatformName(), appId);
                appId = theRealAppId;
            }
        } catch (Throwable e) {
            LOG.e(e);
        }
        LOG.E(logTag, "setAppsid : - after " + appId);
        return (BDAdConfig.Builder) Origin.call();
    }

}
