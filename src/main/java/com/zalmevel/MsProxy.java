/*
 * Gates three LogUtil methods, d and two overloads of i, on AdSdk.adConfig(). The original logging
 * runs only while that returns non-null; otherwise the call does nothing.
 */
package com.zalmevel;

import com.knightboost.lancet.api.Origin;
import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.Insert;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.knightboost.lancet.api.annotations.Weaver;
import com.meishu.sdk.core.AdSdk;

@Weaver
@Group("MsProxy")
public class MsProxy {

    @Insert
    @TargetClass(value = "com.meishu.sdk.core.utils.LogUtil", scope = Scope.SELF)
    @TargetMethod(methodName = "d")
    public static void hookLogDebug(String tag, String msg) {
        // The check is repeated on every call, so logging starts as soon as adConfig() stops
        // returning null, and earlier messages are not kept.
        if (AdSdk.adConfig() != null) {
            Origin.callVoid();
        }
    }

    @Insert
    @TargetClass(value = "com.meishu.sdk.core.utils.LogUtil", scope = Scope.SELF)
    @TargetMethod(methodName = "i")
    public static void hookLogInfoWithThrowable(String tag, String msg, Throwable throwable) {
        // Applies the same gate to the overload carrying a Throwable; the throwable is dropped
        // along with the message when the check fails.
        if (AdSdk.adConfig() != null) {
            Origin.callVoid();
        }
    }

    @Insert
    @TargetClass(value = "com.meishu.sdk.core.utils.LogUtil", scope = Scope.SELF)
    @TargetMethod(methodName = "i")
    public static void hookLogInfo(String tag, String msg) {
        if (AdSdk.adConfig() != null) {
            Origin.callVoid();
        }
    }
}
