/*
 * Woven into FeedVideoManager.startPlay only (Scope.SELF). The hook runs the original body through
 * Origin.callVoid and logs any Exception instead of letting it reach the caller.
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
@Group("AliTanxProxy")
public class AliTanxProxy {

    @Insert
    @TargetClass(value = "com.alimm.tanx.core.ad.ad.feed.FeedVideoManager", scope = Scope.SELF)
    @TargetMethod(methodName = "startPlay")
    public void hookStartPlay(boolean userGesture) {
        // 调用原方法, 并吞掉其抛出的异常
        try {
            Origin.callVoid();
        } catch (Exception e) {
            // Errors are not caught, so they still propagate; after any Exception, startPlay
            // returns normally.
            LOG.e(e);
        }
    }
}
