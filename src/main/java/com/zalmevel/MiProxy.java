/*
 * Wraps OneTrack.a(Context) so that any Exception thrown by its original body is logged through
 * LOG.e instead of propagating; Errors still reach the caller.
 */
package com.zalmevel;

import android.content.Context;

import com.knightboost.lancet.api.Origin;
import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.Insert;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.knightboost.lancet.api.annotations.Weaver;
import com.torbedor.iReader.tools.LOG;

@Weaver
@Group("MIProxy")
public class MiProxy {

    @Insert
    @TargetClass(value = "com.xiaomi.onetrack.OneTrack", scope = Scope.SELF)
    @TargetMethod(methodName = "a")
    public static void hookOneTrack(Context context) {
        try {
            // Origin.callVoid runs the unmodified body with the context argument the caller
            // passed.
            Origin.callVoid();
        } catch (Exception e) {
            LOG.e(e);
        }
    }
}
