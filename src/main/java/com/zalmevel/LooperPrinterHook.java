/*
 * Replaces each woven call to Looper.setMessageLogging with an empty static method, so the Printer
 * argument, null or not, is dropped and the looper keeps whatever logging printer it already had.
 */
package com.zalmevel;

import android.util.Printer;

import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.ReplaceInvoke;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.knightboost.lancet.api.annotations.Weaver;

@Weaver
@Group("looperPrinterProxy")
public class LooperPrinterHook {

    @TargetClass(value = "android.os.Looper", scope = Scope.SELF)
    @TargetMethod(methodName = "setMessageLogging")
    @ReplaceInvoke(isStatic = true)
    public static void hookMessageLogging(Printer printer) {
        //此方法无实现，setMessageLogging 调用被直接吞掉
    }

}
