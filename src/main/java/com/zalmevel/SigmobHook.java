/*
 * Wraps three methods of the com.sigmob SDK so exceptions from their original bodies are logged
 * instead of thrown. Each hook runs the original once through Origin.callVoid and adds nothing
 * before or after it.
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
@Group("SigmobProxy")
public class SigmobHook {
    @TargetClass(value = "com.sigmob.sdk.base.common.ae", scope = Scope.SELF)
    @Insert
    @TargetMethod(methodName = "b")
    public void afterSigmobCommonB() {
        try {
            Origin.callVoid();
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    @TargetClass(value = "com.sigmob.sdk.newInterstitial.i$a$1", scope = Scope.SELF)
    @Insert
    @TargetMethod(methodName = "run")
    public void afterSigmobInterstitialRun() {
        try {
            Origin.callVoid();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    @TargetClass(value = "com.sigmob.sdk.base.common.aa$c", scope = Scope.SELF)
    @Insert
    @TargetMethod(methodName = "a")
    public void afterSigmobAaCAction() {
        try {
            Origin.callVoid();
        } catch (Exception e) {
            LOG.e(e);
        }
    }
}
