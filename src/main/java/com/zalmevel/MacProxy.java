/*
 * Replaces three third-party methods outright. Each hook returns an empty string and never calls
 * Origin, so the original bodies do not run.
 */
package com.zalmevel;

import android.content.Context;

import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.Insert;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.knightboost.lancet.api.annotations.Weaver;

@Weaver
@Group("MacProxy")
public class MacProxy {

    @Insert
    @TargetClass(value = "com.getui.gtc.dim.c.a", scope = Scope.SELF)
    @TargetMethod(methodName = "g")
    public static String hookGetuiDeviceInfo(Context context) {
        return "";
    }

    @Insert
    @TargetClass(value = "com.anythink.china.c.d", scope = Scope.SELF)
    @TargetMethod(methodName = "a")
    public static String hookAnythinkInfo(Context context) {
        return "";
    }

    /**
     * Has the same target class and method name as the hook above. Its empty parameter list makes
     * it apply to the no-argument a, not the overload taking a Context.
     */
    @Insert
    @TargetClass(value = "com.anythink.china.c.d", scope = Scope.SELF)
    @TargetMethod(methodName = "a")
    public static String hookAnythinkInfoNoContext() {
        return "";
    }
}
