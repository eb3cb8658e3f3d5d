/*
 * Patches the com.kwad SDK. Two static calls into com.kwad.sdk.crash.b are replaced with empty
 * methods, and two methods of com.kwad.sdk.crash.utils.g are made to return false without running
 * their bodies. KsAdSDK.init is gated: it refuses when KsAdManagerHolder reports no support. On
 * the package-checked path it compares the config's appId with the app's own and reports and
 * rejects a mismatch instead of initialising.
 */
package com.zalmevel;

import android.content.Context;
import android.text.TextUtils;

import com.knightboost.lancet.api.Origin;
import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.Insert;
import com.knightboost.lancet.api.annotations.ReplaceInvoke;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.knightboost.lancet.api.annotations.Weaver;
import com.kwad.sdk.api.SdkConfig;
import com.kwad.sdk.crash.c;
import com.kwad.sdk.crash.model.b;
import com.torbedor.iReader.adThird.KsAdManagerHolder;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.sls.tech.CodeIdErrorTechTrace;

@Weaver
@Group("KSCrashReplace")
public class KsAdInitHook {

    @TargetClass(value = "com.kwad.sdk.crash.b", scope = Scope.SELF)
    @ReplaceInvoke(isStatic = true)
    @TargetMethod(methodName = "HR")
    public static void guardCrashHr() {
    }

    @TargetClass(value = "com.kwad.sdk.crash.b", scope = Scope.SELF)
    @ReplaceInvoke(isStatic = true)
    @TargetMethod(methodName = "a")
    public static void assertionError(c crashParam) {
    }

    @TargetClass(value = "com.kwad.sdk.crash.utils.g", scope = Scope.SELF)
    @Insert(mayCreateSuper = true)
    @TargetMethod(methodName = "a")
    public static boolean interceptCrashCheck(b crashInfo) {
        // Origin is never called, so the original body of g.a is skipped and its callers always
        // get false.
        return false;
    }

    @TargetClass(value = "com.kwad.sdk.crash.utils.g", scope = Scope.SELF)
    @Insert(mayCreateSuper = true)
    @TargetMethod(methodName = "b")
    public static boolean interceptCrashFilter(b crashInfo) {
        return false;
    }

    @TargetClass(value = "com.kwad.sdk.api.KsAdSDK", scope = Scope.SELF)
    @Insert(mayCreateSuper = true)
    @TargetMethod(methodName = "init")
    public static synchronized boolean hookKsInit(Context context, SdkConfig config) {
        if (!KsAdManagerHolder.isSupportKS()) {
            return false;
        }

        // A null config has no appId to check, so it goes straight to the original init.
        if (config == null) {
            return (Boolean) Origin.call();
        }

        boolean isDjPkg = TextUtils.equals("com.dj.cihuai", "com.vellelor.iReader.dj")
                || TextUtils.equals("com.dj.cihuai", "com.vellelor.iReader.dj.speed");
        if (!isDjPkg) {
            return (Boolean) Origin.call();
        }

        String deoAppId = config.appId;
        if (!TextUtils.equals(KsAdManagerHolder.getAppId(), deoAppId)) {
            CodeIdErrorTechTrace.Companion instance = CodeIdErrorTechTrace.Companion;
            // The stack trace is cached per appId, so repeated bad inits with the same id report
            // the first trace captured for it rather than a new one.
            String errorMsg = instance.getStackTraceByAppId(deoAppId);
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = AdUtil.getJavaStackTrace();
                instance.putStackTraceByAppId(deoAppId == null ? "" : deoAppId, errorMsg);
            }
            LOG.E("ad_SdkInit_KsAd", "init error:appId:" + deoAppId + ",errorMsg:" + errorMsg);
            instance.reportTrace("init_sdk", "10020", errorMsg, KsAdManagerHolder.getAdPlatformString(), deoAppId);
            // Returning false without Origin.call() means the SDK is not initialised with an appId
            // other than the one KsAdManagerHolder holds.
            return false;
        } else {
            return (Boolean) Origin.call();
        }
    }
}
