/*
 * Replaces calls to the static method a of com.huawei.hms.aaid.b.a with getAppSignature, which
 * returns the app's own signing certificate as a character string, or null. The lookup scans the
 * installed-package list, so it is skipped when the channel appears in either channel resource
 * string.
 */
package com.zalmevel;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dj.cihuai.R;
import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.ReplaceInvoke;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.knightboost.lancet.api.annotations.Weaver;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.tools.LOG;

import java.util.List;

@Weaver
@Group("replaceInvokeChj")
public class AppSignatureHook {
    @TargetClass(value = "com.huawei.hms.aaid.b.a", scope = Scope.SELF)
    @TargetMethod(methodName = "a")
    @ReplaceInvoke(isStatic = true)
    public static String getAppSignature(Context context) {
        // This is a substring test: the channel counts as listed when Device.getChannel() occurs
        // anywhere inside either resource string.
        boolean isFreeFlowChannel = APP.getString(R.string.xm_shangdian_channel).contains(Device.getChannel()) || APP.getString(R.string.shangdian_channel).contains(Device.getChannel());
        if (!isFreeFlowChannel && context != null) {
            LOG.E("getAppList", "获取应用安装列表");
            try {
                // Any failure here, including a package with an empty signatures array, lands in
                // the catch, and the method falls through to null.
                List<PackageInfo> pn = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
                for (PackageInfo packageInfo : pn) {
                    if (packageInfo.packageName.equals(context.getPackageName())) {
                        return (packageInfo.signatures[0]).toCharsString();
                    }
                }
            } catch (Exception e) {
                LOG.e(e);
            }
        }
        return null;
    }
}
