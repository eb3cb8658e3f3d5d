/*
 * Wraps onRewardVerify in com.kwad.components.ad.reward.e.h so any Throwable from the original
 * body, Errors included, is logged through com.torbedor.utils.LOG and swallowed. The info map is
 * not read here; the original gets its arguments through Origin.callVoid.
 */
package com.zalmevel;

import com.knightboost.lancet.api.Origin;
import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.Insert;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.knightboost.lancet.api.annotations.Weaver;
import com.torbedor.utils.LOG;

import java.util.Map;

@Weaver
@Group("NoExistApiHook")
public class RewardVerifyHook {
    @TargetClass(scope = Scope.SELF, value = "com.kwad.components.ad.reward.e.h")
    @TargetMethod(methodName = "onRewardVerify")
    @Insert(mayCreateSuper = false)
    public void hookRewardVerify(Map info) {
        try {
            Origin.callVoid();
        } catch (Throwable e) {
            LOG.e(e);
        }
    }
}
