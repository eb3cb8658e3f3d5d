/*
 * Traces changes of reading position in UICore; each hook wraps one navigation method. When
 * APPInitConfig.getReadProgressIssueSwitch() is on, a hook logs the arguments and a full stack
 * dump under GROUP_NAME before running the original. The original always runs and its result is
 * returned unchanged, so with the switch off the hooks add only the switch check. Every hook is
 * synchronized and creates an override calling super where the target class lacks the method.
 */
package com.zalmevel;

import com.knightboost.lancet.api.Origin;
import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.Insert;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.knightboost.lancet.api.annotations.Weaver;
import com.torbedor.iReader.app.APPInitConfig;
import com.torbedor.iReader.tools.LOG;

@Weaver
@Group(UICoreProxy.GROUP_NAME)
public class UICoreProxy {

    public static final String GROUP_NAME = "UICoreProxy";

    /**
     * The platform line separator goes after every line of the dump, so the text splits into one
     * line per frame in the log.
     */
    public static final String LINE_SEPARATOR = System.lineSeparator();

    public static void logInfo(String msg) {
        LOG.I(GROUP_NAME, msg);
    }

    /**
     * Produces a header with the tag and the current thread's toString, then one line per stack
     * frame, top first. For example, dumpStackTrace("onGotoChap") starts with TAG:onGotoChap. Its
     * first frames are getStackTrace and this method itself, followed by the hook and its callers.
     */
    public static String dumpStackTrace(String TAG) {
        StringBuilder builder = new StringBuilder();
        builder.append("TAG:").append(TAG).append(LINE_SEPARATOR);
        builder.append("Thread:").append(Thread.currentThread()).append(LINE_SEPARATOR);
        for (StackTraceElement stackTraceElement : Thread.currentThread().getStackTrace()) {
            builder.append(stackTraceElement.toString()).append(LINE_SEPARATOR);
        }
        return builder.toString();
    }

    /**
     * Declared synchronized, so two hooked calls on the same object cannot interleave their
     * argument line and stack dump.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(value = "com.torbedor.iReader.JNI.UICore", scope = Scope.SELF)
    @TargetMethod(methodName = "onGotoPage")
    public synchronized boolean hookGotoPage(int index) {
        // 跳转到指定页
        if (APPInitConfig.getReadProgressIssueSwitch()) {
            logInfo("onGotoPage:" + index);
            logInfo(dumpStackTrace("onGotoPage"));
        }
        // Origin.call returns the original boolean boxed as Object; the cast unboxes it, so
        // callers see the same value as without the hook.
        return (Boolean) Origin.call();
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(value = "com.torbedor.iReader.JNI.UICore", scope = Scope.SELF)
    @TargetMethod(methodName = "onGotoChap")
    public synchronized boolean hookGotoChap(int index) {
        // 跳转到指定章节
        if (APPInitConfig.getReadProgressIssueSwitch()) {
            logInfo("onGotoChap:" + index);
            logInfo(dumpStackTrace("onGotoChap"));
        }
        return (Boolean) Origin.call();
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(value = "com.torbedor.iReader.JNI.UICore", scope = Scope.SELF)
    @TargetMethod(methodName = "onGotoPercent")
    public synchronized boolean hookGotoPercent(float percent) {
        // 跳转到指定百分比
        if (APPInitConfig.getReadProgressIssueSwitch()) {
            logInfo("onGotoPercent:" + percent);
            logInfo(dumpStackTrace("onGotoPercent"));
        }
        return (Boolean) Origin.call();
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(value = "com.torbedor.iReader.JNI.UICore", scope = Scope.SELF)
    @TargetMethod(methodName = "onGotoPageByChapterPageIndex")
    public synchronized boolean hookGotoPageByChapterPageIndex(int chapterID, int pageIndexInChapter) {
        // 跳转指定章节的指定页
        if (APPInitConfig.getReadProgressIssueSwitch()) {
            // Logs chapterID and then pageIndexInChapter, the second labelled var2, so a line
            // reads like onGotoPageByChapterPageIndex:12 var2:3.
            logInfo("onGotoPageByChapterPageIndex:" + chapterID + " var2:" + pageIndexInChapter);
            logInfo(dumpStackTrace("onGotoPageByChapterPageIndex"));
        }
        return (Boolean) Origin.call();
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(value = "com.torbedor.iReader.JNI.UICore", scope = Scope.SELF)
    @TargetMethod(methodName = "onPrevPage")
    public synchronized void hookNextPage(int flipAnimate, int buy) {
        // 下一页

        if (APPInitConfig.getReadProgressIssueSwitch()) {
            // The log label here is onNextPage, with flipAnimate and buy as the two values; the
            // original then runs through callVoid because the target returns nothing.
            logInfo("onNextPage:" + flipAnimate + " var2:" + buy);
            logInfo(dumpStackTrace("onNextPage"));
        }

        Origin.callVoid();
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(value = "com.torbedor.iReader.JNI.UICore", scope = Scope.SELF)
    @TargetMethod(methodName = "onPrevPage")
    public synchronized void hookPrevPage(int flipAnimate, int buy) {
        // 上一页
        if (APPInitConfig.getReadProgressIssueSwitch()) {
            // Follows the same pattern under the label onPrevPage, e.g. onPrevPage:1 var2:0
            // followed by the stack dump.
            logInfo("onPrevPage:" + flipAnimate + " var2:" + buy);
            logInfo(dumpStackTrace("onPrevPage"));
        }
        Origin.callVoid();
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(value = "com.torbedor.iReader.JNI.UICore", scope = Scope.SELF)
    @TargetMethod(methodName = "onNextChap")
    public synchronized boolean hookNextChap() {
        //下一章
        if (APPInitConfig.getReadProgressIssueSwitch()) {
            // With no arguments, only the method name is logged before the stack dump.
            logInfo("onNextChap:");
            logInfo(dumpStackTrace("onNextChap"));
        }
        return (Boolean) Origin.call();
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(value = "com.torbedor.iReader.JNI.UICore", scope = Scope.SELF)
    @TargetMethod(methodName = "onPrevChap")
    public synchronized boolean hookPrevChap() {
        //上一章
        if (APPInitConfig.getReadProgressIssueSwitch()) {
            logInfo("onPrevChap:");
            logInfo(dumpStackTrace("onPrevChap"));
        }
        return (Boolean) Origin.call();
    }

    /**
     * 跳转进度
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(value = "com.torbedor.iReader.JNI.UICore", scope = Scope.SELF)
    @TargetMethod(methodName = "openPosition")
    public synchronized boolean hookOpenPosition(String position, boolean honest) {
        if (APPInitConfig.getReadProgressIssueSwitch()) {
            // position is logged as given, including null, because string concatenation turns null
            // into the text null.
            logInfo("openPosition:" + position + " var2:" + honest);
            logInfo(dumpStackTrace("openPosition"));
        }
        return (Boolean) Origin.call();
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(value = "com.torbedor.iReader.JNI.UICore", scope = Scope.SELF)
    @TargetMethod(methodName = "onGotoPosition")
    public synchronized boolean hookGotoPosition(String position) {
        if (APPInitConfig.getReadProgressIssueSwitch()) {
            logInfo("onGotoPosition:" + position);
            logInfo(dumpStackTrace("onGotoPosition"));
        }
        return (Boolean) Origin.call();
    }

}
