/*
 * Static helpers for installed and downloaded packages. They read the app's name and package and
 * check whether a package is installed at a version code or version name. They also check that an
 * APK file can be parsed, and start the installer, another app, a browser or the system app
 * details page. With a null context each helper returns false, "" or does nothing. The launchers
 * add FLAG_ACTIVITY_NEW_TASK so a non-activity context can start them, and they log instead of
 * throwing when no activity handles the intent.
 */
package com.torbedor.iReader.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 安装包相关
 */
public class APK {
    private static final String APK_MIME = "application/vnd.android.package-archive";

    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    /** 应用名 */
    public static String getApkName(Context context) {
        if (context == null) {
            return "";
        }
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }

    /**
     * A package that is not installed yields null instead of an exception, which both isInstalled
     * overloads read as false.
     */
    private static PackageInfo getInstalledInfo(Context context, String packageName) {
        if (context == null || STR.isEmpty(packageName)) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** 已安装且版本号不低于 versionCode */
    public static boolean isInstalled(Context context, String packageName, int versionCode) {
        PackageInfo info = getInstalledInfo(context, packageName);
        if (info == null) {
            return false;
        }
        // From API 28 the long version code is read; older releases only have the int field.
        // Example: installed 120 with required 100 gives true, and equal codes also give true.
        long installed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        return installed >= versionCode;
    }

    /** 已安装，且 version 为空或与已装版本名相同 */
    public static boolean isInstalled(Context context, String packageName, String version) {
        PackageInfo info = getInstalledInfo(context, packageName);
        if (info == null) {
            return false;
        }
        // An empty version accepts any installed version; otherwise the names must match exactly,
        // so "1.2" does not match "1.2.0".
        return STR.isEmpty(version) || version.equals(info.versionName);
    }

    /** 下载的安装包能否被系统解析 */
    public static boolean onVerifyApk(Context context, String apkPath) {
        if (context == null || !FILE.isExist(apkPath)) {
            return false;
        }
        // The package manager returns null for a file it cannot parse, which gives false.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info != null && info.packageName != null;
    }

    public static void install(Context context, String apkPath) {
        if (context == null || !FILE.isExist(apkPath)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(apkPath);
        Uri uri;
        // From Android N a file Uri may not be handed to another app, so the APK is shared through
        // the FileProvider with authority packageName + ".fileprovider" and a read grant; older
        // releases use the file Uri directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, APK_MIME);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public static void openApk(Context context, String packageName) {
        if (context == null || STR.isEmpty(packageName)) {
            return;
        }
        // Null when the package is not installed or has no launcher activity; in that case nothing
        // is started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LOG.e(e);
        }
    }

    public static void openBrower(Context context, String url) {
        if (context == null || STR.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LOG.e(e);
        }
    }

    /** 打开系统设置里该应用的详情页（在那里卸载） */
    public static void uninstallInSetting(Context context, String packageName) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme Uri points the settings screen at this one app's details page.
        intent.setData(Uri.fromParts("package", packageName, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LOG.e(e);
        }
    }
}
