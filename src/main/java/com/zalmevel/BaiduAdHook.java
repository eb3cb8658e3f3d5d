/*
 * Wraps the original body of method b in com.baidu.mobads.sdk.internal.dd and runs it through
 * Origin.callVoid, so any Exception it throws is logged and swallowed; Errors and other Throwables
 * still reach the caller.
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
@Group("BDProxy")
public class BaiduAdHook {

    @TargetClass(value = "com.baidu.mobads.sdk.internal.dd", scope = Scope.SELF)
    @Insert
    @TargetMethod(methodName = "b")
    public void hookBaiduB() {
        try {
            Origin.callVoid();
        } catch (Exception e) {
            LOG.e(e);
        }
    }
}
