/*
 * Replaces the body of com.kwad.sdk.core.config.e.Fw with a check that depends on the caller.
 * findCallerClass scans the current stack for two known class names. hookFw returns false for the
 * core caller and runs the original for everyone else. Calls traced to either known class are
 * logged under GROUP_NAME.
 */
package com.zalmevel;

import com.knightboost.lancet.api.Origin;
import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.Insert;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.knightboost.lancet.api.annotations.Weaver;
import com.torbedor.iReader.tools.LOG;

@Weaver
@Group(KwadConfigProxy.GROUP_NAME)
public class KwadConfigProxy {

    public static final String GROUP_NAME = "KwadConfigEProxy";
    private static final String CORE_CALLER_CLASS = "com.kwad.components.core.e.d.c";
    private static final String FULLSCREEN_CALLER_CLASS = "com.kwad.components.ad.fullscreen.KsFullScreenVideoActivityProxy";

    public static String findCallerClass() {
        try {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            // Only the first eight frames are inspected, or fewer if the stack is shorter. The top
            // frames belong to getStackTrace, this method and the hook, so only a few real callers
            // fit in the window. The first match wins, and any exception or no match gives
            // "unknown".
            for (int i = 0; i < Math.min(stackTrace.length, 8); i++) {
                StackTraceElement element = stackTrace[i];
                String className = element.getClassName();
                if (CORE_CALLER_CLASS.equals(className)) {
                    return CORE_CALLER_CLASS;
                }
                if (FULLSCREEN_CALLER_CLASS.equals(className)) {
                    return FULLSCREEN_CALLER_CLASS;
                }
            }
        } catch (Exception e) {
        }
        return "unknown";
    }

    @Insert
    @TargetClass(value = "com.kwad.sdk.core.config.e", scope = Scope.SELF)
    @TargetMethod(methodName = "Fw")
    public static boolean hookFw() {
            try {
                String callerClass = findCallerClass();
                // A call traced to CORE_CALLER_CLASS gets false without the original body running
                // at all.
                if (CORE_CALLER_CLASS.equals(callerClass)) {
                    LOG.E(GROUP_NAME,GROUP_NAME + ": 拦截目标调用者 " + CORE_CALLER_CLASS + " -> 返回false");
                    return false;
                }
                boolean originalResult = (Boolean) Origin.call();
                if (FULLSCREEN_CALLER_CLASS.equals(callerClass)) {
                    LOG.E(GROUP_NAME,GROUP_NAME + ": 正常调用者 " + FULLSCREEN_CALLER_CLASS + " -> 返回" + originalResult);
                } else if (!"unknown".equals(callerClass)) {
                    LOG.E(GROUP_NAME,GROUP_NAME + ": 未预期调用者 " + callerClass + " -> 返回" + originalResult);
                }
                return originalResult;
            } catch (Exception e) {
                LOG.E(GROUP_NAME,GROUP_NAME + ": Hook异常", e);
                // On any exception in the checks or logging, the original result is returned as
                // the fallback.
                return (Boolean) Origin.call();
            }
    }
}
