/*
 * Runtime permission helpers: they narrow a permission list to the entries not yet granted, start
 * a request, and pass the outcome to the caller's callback, showing tip views and settings dialogs
 * along the way. requestPermissionsWithCallback stores the callback in pendingCallbacks under an
 * increasing internal code and launches PermissionActivity with the still-needed permissions.
 * onRequestPermissionsResult must later be called with that same code so the callback is taken out
 * and run once. Wrappers such as requestCameraPermission, requestStoragePermission and
 * requestSinglePermission may show an overlay tip first, remove it when the result arrives, and on
 * denial open a dialog leading to system settings. On Android R and newer, several storage paths
 * check all-files access instead. Shared static state holds two tip views, changed only in posts
 * to the application handler, and one dialog controller that each dismiss listener resets to null.
 */
package com.dj.cihuai.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.PermissionActivity;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.IDismissListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Marked for API 23 so lint accepts the runtime-permission calls; on older versions
 * needsRuntimePermission returns false and most checks here treat every permission as held.
 */
@TargetApi(Build.VERSION_CODES.M)
public class PermissionUtils {

    /** 权限请求结果回调 */
    public interface PermissionCallback {
        /**
         * Receives true when every requested permission came back granted, or when nothing needed
         * requesting; false when the result array is null or holds any non-granted entry.
         */
        void onResult(boolean granted);
    }

    private static final String logTag = "PermissionUtils";
    /**
     * Tip view that showPermissionAnnouncement adds into a caller-supplied container; written and
     * cleared only inside runnables posted to the application handler.
     */
    public static View permissionView;
    /**
     * Tip view placed over an activity's content while a request is pending; cleared by
     * removeOverlayPermissionView or when the view detaches from its window.
     */
    public static View overlayPermissionView;
    public static final String cameraPermission = "android.permission.CAMERA";
    private static final String readCalendarPermission = "android.permission.READ_CALENDAR";
    public static final String readExternalStoragePermission = "android.permission.READ_EXTERNAL_STORAGE";
    public static final String writeExternalStoragePermission = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String readPhoneStatePermission = "android.permission.READ_PHONE_STATE";
    public static final String[] calendarPermissions = {"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"};
    /**
     * Zero-length public array; defaultCallback passes it through filterNeededPermissions.
     */
    public static final String[] noPermissions = new String[0];
    public static final String[] phoneStatePermissions = {readPhoneStatePermission};
    private static final String readMediaImagesPermission = "android.permission.READ_MEDIA_IMAGES";
    /**
     * Zero-length array returned by the filter methods whenever there is nothing to report, so
     * those paths allocate no new array.
     */
    private static final String[] emptyPermissions = new String[0];
    private static final String writeCalendarPermission = "android.permission.WRITE_CALENDAR";
    public static final String requestInstallPackagesPermission = "android.permission.REQUEST_INSTALL_PACKAGES";
    /**
     * Preference key names exposed to callers; no method in this class references them directly.
     */
    public static final String DISAGREE_PHONE_STATE_TIME = "disagree_phone_state_time";
    public static final String disagreePermissionTime = "disagree_permission_time";
    public static final String customPermissionDayTime = "custom_permission_day_time";
    /**
    * 请求码自增
    * */
    private static int nextRequestCode = 0;
    /**
     * One dialog controller shared by showSettingsDialog, showDefaultDialog and
     * showPermissionDialog; created lazily and set back to null by each dismiss listener, so the
     * next call builds a new one.
     */
    private static AlertDialogController permissionDialog;
    /**
    * 待处理的权限回调
    * */
    private static final SparseArray<PermissionCallback> pendingCallbacks = new SparseArray<>();
    /**
     * Substitute used by requestPermissionsWithCallback when the caller passes no callback; on
     * denial it passes the filtered noPermissions array to requestPermissionsQuietly.
     */
    private static PermissionCallback defaultCallback = new PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (!granted) {
                    requestPermissionsQuietly(filterNeededPermissions(noPermissions));
                }
            }
        };

    /**
     * Private constructor; every member is static.
     */
    private PermissionUtils() {
    }

    /**
     * 过滤出需要申请的权限
     * 
     * @param permissions 权限数组
     * @return 未授权的权限数组
     */
    public static String[] filterNeededPermissions(String[] permissions) {
        // Below API 23 everything counts as granted, and a null array or one holding only null or
        // empty names has nothing to filter; both cases return the shared empty array.
        if (!needsRuntimePermission() || isEmptyPermissions(permissions)) {
            return emptyPermissions;
        }
        ArrayList<String> results = new ArrayList<>();
        // Keeps input order. Example: {CAMERA, WRITE_EXTERNAL_STORAGE} with the camera already
        // granted yields {WRITE_EXTERNAL_STORAGE}. A name listed twice and not granted appears
        // twice.
        for (String perm : permissions) {
            if (!isPermissionGranted(perm)) {
                results.add(perm);
            }
        }
        return results.toArray(new String[results.size()]);
    }

    /** 
     * 检查是否应该提醒用户（避免频繁打扰）
     * 
     * @param key SharedPreferences中的key
     * @return 是否应该提醒
     */
    public static boolean isReminderDue(String key) {
        // A missing key reads as 0, which means no refusal was recorded.
        long lastDisagreeTime = SPHelper.getInstance().getLong(key, 0);
        // Due unless a stored time exists and is less than 2*24*60*60*1000 = 172,800,000 ms (two
        // days) old; the product fits in an int. Example: a time stored one day ago gives
        // 86,400,000, below the limit, so false; three days ago gives true. A future time gives a
        // negative difference and also false.
        return !(lastDisagreeTime > 0 && System.currentTimeMillis() - lastDisagreeTime < 2 * 24 * 60 * 60 * 1000);
    }

    /** 
     * 移除待处理的回调
     * 
     * @param requestCode 请求码
     */
    public static synchronized void removePendingCallback(int requestCode) {
        // Drops a callback without running it; a later result for that code finds nothing and
        // invokes no callback. Takes the same class lock as the other methods that touch the map.
        pendingCallbacks.remove(requestCode);
    }

    /**
     * Detaches a view from its current parent; a null view or one without a parent is left alone.
     * The parent is cast to ViewGroup.
     */
    private static void removeFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewGroup parentView = (ViewGroup)view.getParent();
        if (parentView != null) {
            parentView.removeView(view);
        }
    }

    /**
     * 请求相机权限（带回调）
     * 
     * @param activity 当前Activity
     * @param callback 权限申请结果回调
     */
    public static void requestCameraPermission(Activity activity, final Runnable callback) {
        // The full one-element array, not the filtered one, is passed on below;
        // requestPermissionsWithCallback filters again itself.
        final String[] cameraPerms = {cameraPermission};
        String[] neededPermissions = filterNeededPermissions(cameraPerms);
        // A tip is shown and a request made only when the camera is not yet granted; otherwise the
        // callback runs synchronously on the calling thread.
        if (neededPermissions != null && neededPermissions.length > 0) {
            showOverlayPermissionTip(activity, "用于拍摄、更换用户头像及反馈、上传问题图片");
            // Passes 0 as the caller's request code; the internal code that keys the callback
            // comes from nextRequestCode.
            requestPermissionsWithCallback(cameraPerms, 0, new PermissionCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        // The tip is removed on both outcomes before the follow-up step runs.
                        removeOverlayPermissionView();
                        if (granted) {
                            if (callback != null) {
                                callback.run();
                            }
                        } else {
                            // Denial leads to a dialog offering the app's details page in system
                            // settings instead of running the callback.
                            showCameraSettingsDialog();
                        }
                    }
                });
        } else {
            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * 跳转到全部文件管理权限
     *
     * @param context 上下文
     */
    public static void openAllFilesAccessSettings(Context context) {
        // The all-files-access settings action exists only from Android R, so older versions
        // return without starting anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        // The package URI uses the application context's package name, while the activity is
        // started from the given context.
        intent.setData(Uri.parse("package:" + APP.getAppContext().getPackageName()));
        context.startActivity(intent);
    }

    /**
     * The early null check only avoids a needless post; the posted runnable checks again because
     * another post may have cleared the field first.
     */
    public static void removePermissionView() {
        if (permissionView == null) {
            return;
        }
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (permissionView != null) {
                    removeView(permissionView);
                }
                // Reset even when the view was already gone, so a later showPermissionAnnouncement
                // starts from a clear field.
                permissionView = null;
            }
        });
    }

    /**
     * 请求权限
     * 
     * @param activity 当前Activity
     * @param permissions 需要请求的权限列表
     * @param requestCode 请求码
     * @param retryCount 非0时检查权限说明
     * @return 是否发起了请求（false表示权限列表为空）
     */
    public static boolean requestPermissions(Activity activity, String[] permissions, int requestCode, int retryCount) {
        // A null activity means nothing is requested and false is returned.
        if (activity == null) {
            return false;
        }
        // The array is passed on unfiltered, so permissions already granted are asked for again.
        boolean needRequest = !isEmptyPermissions(permissions);
        if (needRequest) {
            // 检查是否应该显示权限说明
            checkRationaleShown(activity, permissions, retryCount);
            // 请求权限
            activity.requestPermissions(permissions, requestCode);
        }
        // True only when a request was actually sent to the activity.
        return needRequest;
    }

    /**
     * 请求存储权限（兼容Android R及以上版本）
     * 
     * @param activity 当前Activity
     * @param callback 权限申请结果回调
     */
    public static void requestStoragePermission(Activity activity, final Runnable callback) {
        // From Android R, storage access here is judged by all-files access instead of the
        // WRITE_EXTERNAL_STORAGE runtime permission.
        if (Util.isAboveAndroidR()) {
            // Android R及以上版本请求全部文件管理权限
            if (hasAllFilesAccess()) {
                if (callback != null) {
                    callback.run();
                }
            } else {
                // Without all-files access the callback never runs on this path; the dialog only
                // offers the settings screen, and the caller gets no notice of what the user
                // chose.
                showSettingsDialog(APP.getString(R.string.permission_setting), "用于导入书籍、上传头像与背景、反馈问题及保存分享图片",
                        R.array.alert_btn_setting_permission, new IDefaultFooterListener() {
                            @Override
                            public void onEvent(int dialogID, Object data) {
                                // An id of 11 opens the all-files-access settings; 1 and every
                                // other id do nothing.
                                if (dialogID != 1) {
                                    boolean dialogSure = dialogID == 11;
                                    if (dialogSure) {
                                        openAllFilesAccessSettings(APP.getAppContext());
                                    }
                                }
                            }
                        });
            }
        } else {
            // Android R以下版本请求写存储权限
            final String[] storagePerms = {writeExternalStoragePermission};
            // Before R, a runtime request is made only when WRITE_EXTERNAL_STORAGE is still
            // missing.
            String[] neededPermissions = filterNeededPermissions(storagePerms);
            if (neededPermissions != null && neededPermissions.length > 0) {
                showOverlayPermissionTip(activity, "用于导入书籍、上传头像与背景、反馈问题及保存分享图片");
                requestPermissionsWithCallback(storagePerms, 0, new PermissionCallback() {
                        @Override
                        public void onResult(boolean granted) {
                            removeOverlayPermissionView();
                            if (granted) {
                                if (callback != null) {
                                    callback.run();
                                }
                            } else {
                                // On denial the write-storage explanation dialog is shown instead
                                // of running the callback.
                                requestWriteStoragePermission();
                            }
                        }
                    });
            } else {
                if (callback != null) {
                    callback.run();
                }
            }
        }
    }

    /**
     * 请求权限（带回调）
     * 
     * @param permissions 需要请求的权限列表
     * @param requestCode 请求码
     * @param callback 权限申请结果回调
     */
    public static synchronized void requestPermissionsWithCallback(String[] permissions, int requestCode, PermissionCallback callback) {
        // 默认回调处理
        if (callback == null) {
            // A null callback is replaced so a denial still reaches defaultCallback's handling.
            callback = defaultCallback;
        }
        // 检查是否需要申请权限
        if (!needsRuntimePermission() || isEmptyPermissions(permissions)) {
            // Below API 23, or with no permission named, the callback runs immediately with true
            // and no activity is launched.
            invokeCallback(callback, true);
            return;
        }
        // 过滤出需要申请的权限
        String[] neededPermissions = filterNeededPermissions(permissions);
        // Everything already granted gives the same immediate success without a request.
        if (isEmptyPermissions(neededPermissions)) {
            invokeCallback(callback, true);
            return;
        }
        // 保存回调并请求权限
        int permissionRequestCode = nextRequestCode++;
        // pendingCallbacks is written under the class lock; onRequestPermissionsResult and
        // removePendingCallback take the same lock.
        PermissionCallback finalCallback = callback;
        // Stored under the internal code, not the caller's requestCode; only
        // onRequestPermissionsResult called with this internal code reaches it.
        pendingCallbacks.put(permissionRequestCode, finalCallback);
        // Both codes and only the still-needed permissions go to PermissionActivity. Example: the
        // first call in a process uses internal code 0, the next 1, and so on; the counter is
        // never reset and wraps on int overflow.
        PermissionActivity.launch(permissionRequestCode, requestCode, neededPermissions);
    }

    /**
     * 打开系统写设置权限
     */
    public static void openWriteSettings() {
        // Any failure to start the write-settings screen, such as no activity handling the action,
        // is logged and swallowed.
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            Uri uri = Uri.parse("package:" + APP.getPackageName());
            intent.setData(uri);
            APP.startActivity(intent);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * 处理权限请求结果
     * 
     * @param requestCode 请求码
     * @param grantResults 授权结果数组
     */
    public static synchronized void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // A null result array counts as denied; an empty one counts as granted.
        boolean granted = allGranted(grantResults);
        
        // Looked up and removed in one locked step, so each stored callback runs at most once; an
        // unknown code yields null and nothing is invoked.
        PermissionCallback callback = pendingCallbacks.get(requestCode);
        pendingCallbacks.remove(requestCode);
        // The callback runs while the class lock is still held; if it starts another request, the
        // same thread re-enters the lock, which Java monitors allow.
        invokeCallback(callback, granted);
    }

    /**
     * 跳转到系统悬浮窗设置页面
     */
    public static void openOverlaySettings() {
        // Failures to open the overlay settings are logged and ignored, so callers cannot tell
        // whether the screen appeared.
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            Uri uri = Uri.parse("package:" + APP.getPackageName());
            intent.setData(uri);
            APP.startActivity(intent);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Same two-step null check as removePermissionView; the detach listener set in
     * showOverlayPermissionTip can also null the field first.
     */
    public static void removeOverlayPermissionView() {
        if (overlayPermissionView == null) {
            return;
        }
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (overlayPermissionView != null) {
                    removeView(overlayPermissionView);
                }
                overlayPermissionView = null;
            }
        });
    }

    /**
     * Shows the explanation dialog only if write storage is still missing, since
     * showPermissionDialog returns early on an empty list.
     */
    public static void requestWriteStoragePermission() {
        showPermissionDialog(filterNeededPermissions(new String[]{writeExternalStoragePermission}), null);
    }

    /**
     * All view work happens in a post to the application handler, so callers on any thread can use
     * this.
     */
    public static void showPermissionAnnouncement(final ViewGroup viewGroup, final String text) {
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Any previous announcement is detached before the field is replaced, so this
                // field tracks one attached view at a time.
                if (permissionView != null) {
                    BookSHUtil.removeFromParent(permissionView);
                }
                permissionView = View.inflate(APP.getAppContext(), R.layout.permission_announce, null);
                TextView checkText = (TextView)permissionView.findViewById(R.id.permission_text);
                checkText.setText(text);
                // A RelativeLayout gets centering through a layout rule; every other container
                // gets FrameLayout params with gravity. Width is the display width less 40dp, with
                // a 75dp top margin.
                if (viewGroup instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            DeviceInfor.DisplayWidth() - Util.dipToPixel2(40), RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.topMargin = Util.dipToPixel2(75);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    viewGroup.addView(permissionView, params);
                } else {
                    ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(DeviceInfor.DisplayWidth() - Util.dipToPixel2(40),
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((FrameLayout.LayoutParams)params).topMargin = Util.dipToPixel2(75);
                    ((FrameLayout.LayoutParams)params).gravity = Gravity.CENTER_HORIZONTAL;
                    viewGroup.addView(permissionView, params);
                }
            }
        });
    }

    /**
     * Null means no result and returns false.
     */
    public static boolean allGranted(int[] grantResults) {
        if (grantResults == null) {
            return false;
        }
        
        int length = grantResults.length;
        // Every entry must equal PERMISSION_GRANTED. Example: {GRANTED, DENIED} returns false at
        // index 1; an empty array skips the loop and returns true.
        for (int i = 0; i < length; ++i) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the given package's details page in system settings.
     */
    public static void openAppDetailsSettings(Context context, String packageName) {
        final Intent intent = new Intent();
        final int sdkInt = Build.VERSION.SDK_INT;
        // From Gingerbread, the public details action is used with a package URI; NEW_TASK lets a
        // non-activity context start it.
        if (sdkInt >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            final Uri uri = Uri.fromParts("package", packageName, null);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            // Older systems need the explicit InstalledAppDetails component, which is given the
            // package under the extra "pkg" on Froyo and under the long key otherwise.
            final String appPkgName = sdkInt == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName";
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(appPkgName, packageName);
        }
        context.startActivity(intent);
    }

    /**
     * Builds the overlay tip on the application handler; the field is set even when the activity
     * is null or finishing and nothing gets added.
     */
    public static void showOverlayPermissionTip(final Activity activity, final String text) {
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                overlayPermissionView = View.inflate(APP.getAppContext(), R.layout.permission_announce, null);
                TextView checkText = (TextView)overlayPermissionView.findViewById(R.id.permission_text);
                checkText.setText(text);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DeviceInfor.DisplayWidth() - Util.dipToPixel2(40),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = Util.dipToPixel2(75);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                // Clearing the field on detach keeps it from pointing at a view that has left its
                // window, for example when the activity is destroyed.
                overlayPermissionView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        overlayPermissionView = null;
                    }
                });
                // A null or finishing activity gets no view; addContentView places the tip over
                // the existing content using the FrameLayout params above.
                if (activity != null && !activity.isFinishing()) {
                    activity.addContentView(overlayPermissionView, params);
                }
            }
        });
    }

    /**
     * Shown after a camera denial; an id of 11 opens the app details page through the current
     * activity, and any other id closes without action.
     */
    public static void showCameraSettingsDialog() {
        showSettingsDialog(APP.getString(R.string.permission_setting), APP.getString(R.string.zz_tip_msg_permission_request_camera),
                R.array.alert_btn_setting_permission, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int dialogID, Object data) {
                        if (dialogID != 1) {
                            boolean dialogSure = dialogID == 11;
                            if (dialogSure) {
                                openAppDetailsSettings(APP.getCurrActivity(), APP.getPackageName());
                            }
                        }
                    }
                });
    }

    /**
     * Supplies the "pos" event value when the caller gave no position: "6" for the camera
     * permission, an empty string for any other.
     */
    private static String getPermissionPosCode(String permission) {
        if (cameraPermission.equals(permission)) {
            return "6";
        } else {
            return "";
        }
    }

    /**
     * False when no dialog was created or it was dismissed, since dismissal nulls the field.
     */
    public static boolean isPermissionDialogShowing() {
        return permissionDialog != null && permissionDialog.isShowing();
    }

    /**
     * Empty means null, zero length, or every entry null or "". Example: {null, ""} is empty; {"",
     * CAMERA} is not.
     */
    public static boolean isEmptyPermissions(String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            return true;
        }
        
        for (String permission : permissions) {
            if (permission != null && !"".equals(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检查API版本是否需要运行时权限
     * 
     * @return 是否需要动态申请权限
     */
    public static boolean needsRuntimePermission() {
        // API 23 (M) introduced runtime permissions; below it, the checks in this class treat
        // permissions as held.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 检查是否已拥有所有指定权限
     * 
     * @param permissions 权限列表
     * @return 是否已拥有所有权限
     */
    public static boolean hasAllPermissions(String[] permissions) {
        // True when nothing is left after filtering, which includes every call below API 23 and a
        // null or blank array.
        String[] neededPermissions = filterNeededPermissions(permissions);
        return neededPermissions == null || neededPermissions.length == 0;
    }

    /**
     * No current activity means no dialog. The shared controller's listener and dismiss listener
     * are set again on each call, so the newest caller's listener is the one given to the
     * controller.
     */
    public static void showSettingsDialog(String title, String message, int buttonTextsId, final IDefaultFooterListener listener) {
        if (APP.getCurrActivity() == null) {
            return;
        }
        if (permissionDialog == null) {
            permissionDialog = new AlertDialogController();
        }
        permissionDialog.setListenerResult(listener);
        permissionDialog.setDismissListener(new IDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog, Object obj) {
                permissionDialog = null;
            }
        });
        permissionDialog.showDialog(APP.getCurrActivity(), message, title, buttonTextsId);
    }

    public static boolean canDrawOverlays() {
        if (!needsRuntimePermission()) {
            return true;
        }
        // Checked against the current activity, not a passed context; with no current activity it
        // reports false.
        return APP.getCurrActivity() == null ? false : (Settings.canDrawOverlays(APP.getCurrActivity()) ? true : false);
    }

    /**
     * 检查系统写设置权限
     */
    public static boolean canWriteSettings(Context context) {
        if (!needsRuntimePermission()) {
            return true;
        }
        // A null context reports false on API 23 and newer.
        return context == null ? false : (Settings.System.canWrite(context) ? true : false);
    }

    /**
     * Passes an empty position, so events log the camera's own pos code.
     */
    public static boolean checkCameraPermission(Runnable callback) {
        return requestCameraPermissionWithTip("", callback);
    }

    /**
     * 检测是否打开 [全部文件管理] 权限
     * 
     * @return true或false或android 11以下永远返回false
     */
    public static boolean hasAllFilesAccess() {
        // Below Android R this always returns false, which is why callers test isAboveAndroidR
        // first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        } else {
            return false;
        }
    }

    /**
     * Null callbacks are skipped; this is how a result for an unknown request code ends without
     * effect.
     */
    private static void invokeCallback(PermissionCallback callback, boolean granted) {
        if (callback != null) {
            callback.onResult(granted);
        }
    }

    /**
     * 检查指定权限是否已授权
     * 
     * @param permission 权限名称
     * @return 是否已授权
     */
    public static boolean isPermissionGranted(String permission) {
        // Below API 23 permissions are granted at install, so true.
        if (!needsRuntimePermission()) {
            return true;
        }

        // A null or empty name counts as granted, which keeps blank entries out of filtered lists.
        if (TextUtils.isEmpty(permission)) {
            return true;
        }

        // Checked on the application context, so no activity is needed.
        return APP.getAppContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检查相机权限（带提示）
     * 
     * @param callback 权限申请结果回调
     * @return 是否已有权限
     */
    public static boolean requestCameraPermissionWithTip(String position, Runnable callback) {
        // Returns true only when the camera was already granted, in which case the callback has
        // already run.
        return requestPermissionWithPopup(position, cameraPermission,
                APP.getString(R.string.zz_tip_msg_permission_request_camera), callback);
    }

    /**
     * Package-private wrapper around removeFromParent, used by the posted removal runnables.
     */
    static void removeView(View view) {
        removeFromParent(view);
    }

    /**
     * Like showSettingsDialog but uses the controller's default layout with the
     * settings-permission buttons; same shared controller and the same reset to null on dismiss.
     */
    public static void showDefaultDialog(String title, String content, final IDefaultFooterListener listener) {
        if (APP.getCurrActivity() == null) {
            return;
        }
        if (permissionDialog == null) {
            permissionDialog = new AlertDialogController();
        }
        permissionDialog.setListenerResult(listener);
        permissionDialog.setDismissListener(new IDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog, Object obj) {
                permissionDialog = null;
            }
        });
        permissionDialog.showDefaultDialog(APP.getCurrActivity(), title, content, R.array.alert_btn_setting_permission, true);
    }

    /**
     * 显示权限说明弹窗
     * 
     * @param permissions 需要说明的权限列表
     */
    public static void requestPermissionsQuietly(String[] permissions) {
        // No callback is passed, so the dialog's confirm button leads to the app details page.
        showPermissionDialog(permissions, null);
    }

    /**
     * 请求单个权限
     * 
     * @param permission 权限名称
     * @return 是否已有权限
     */
    public static boolean requestPermissionWithTip(String permission, String message, Runnable callback) {
        // An empty position makes the event pos come from getPermissionPosCode.
        return requestPermissionWithPopup("", permission, message, callback);
    }

    /** 
     * 记录权限拒绝的时间
     * 
     * @param key SharedPreferences中的key
     */
    public static void saveDisagreeTime(String key) {
        // Stores wall-clock milliseconds; isReminderDue compares the current time against this
        // value.
        SPHelper.getInstance().setLong(key, System.currentTimeMillis());
    }

    /**
     * 检查是否应该显示权限说明
     * 
     * @param activity 当前Activity
     * @param permissions 权限列表
     * @return 是否应该显示权限说明
     */
    public static boolean shouldShowRationale(Activity activity, String... permissions) {
        // True as soon as any one permission should show a rationale; false when none does, which
        // includes permissions never requested.
        for (String permission : permissions) {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 请求权限（带提示和设置引导）
     * 
     * @param permissions 需要请求的权限列表
     * @param tipMessage 权限提示信息
     * @param onGranted 权限已授予时的回调
     * @param onDenied 权限被拒绝时的回调
     * @param onSettings 前往设置时的回调
     * @param onCancel 取消时的回调
     * @return 是否已有权限
     */
    public static boolean requestPermissionsWithRationale(String[] permissions, final String tipMessage, final Runnable onGranted, final Runnable onDenied,
                                                          final Runnable onSettings, final Runnable onCancel) {
        // 检查是否已有所有需要的权限
        boolean hasAllPerms = hasAllPermissions(permissions);
        // A tip, request or dialog starts only when something is missing; otherwise onGranted runs
        // at once and true is returned.
        if (!hasAllPerms) {
            if (tipMessage != null) {
                // The tip text is chosen by matching fragments of tipMessage in this order, and
                // the first match wins; unmatched messages show no tip. The two storage fragments
                // show a tip only before Android R, because on R the settings dialog below
                // replaces the runtime request.
                if (tipMessage.contains("日历")) {
                    showOverlayPermissionTip(APP.getCurrActivity(),
                        "用于每日签到的提醒，开启后每日将在固定时间提示领取相应奖励");
                } else if (tipMessage.contains("帮助反馈存储")) {
                    showOverlayPermissionTip(APP.getCurrActivity(),
                        "用于导入书籍、上传头像与背景、反馈问题及保存分享图片");
                } else if ((tipMessage.contains("图片保存")) && !Util.isAboveAndroidR()) {
                    showOverlayPermissionTip(APP.getCurrActivity(), tipMessage);
                } else if ((tipMessage.contains("本机导入")) && !Util.isAboveAndroidR()) {
                    showOverlayPermissionTip(APP.getCurrActivity(), "用于导入书籍、上传头像与背景、反馈问题及保存分享图片");
                } else if (tipMessage.contains("反馈相机拍摄图片")) {
                    showOverlayPermissionTip(APP.getCurrActivity(), "用于拍摄、更换用户头像及反馈、上传问题图片");
                }
            }
            // On R and newer, messages about saving images or local import switch to all-files
            // access, and the runtime permissions passed in are not requested on this path.
            if (Util.isAboveAndroidR() && tipMessage != null && (tipMessage.contains("图片保存") || tipMessage.contains("本机导入"))) {

                // If access is already granted, onGranted runs, yet the method still returns false
                // because hasAllPerms came from the runtime permissions.
                if (hasAllFilesAccess()) {
                    if (onGranted != null) {
                        onGranted.run();
                    }
                } else {
                    showSettingsDialog(APP.getString(R.string.permission_setting), tipMessage, R.array.alert_btn_setting_permission,
                            new IDefaultFooterListener() {
                                @Override
                                public void onEvent(int dialogID, Object data) {
                                    // 11 opens the all-files settings; any id other than 1 runs
                                    // onCancel; 1 does nothing.
                                    if (dialogID != 1) {
                                        boolean dialogSure = dialogID == 11;
                                        if (dialogSure) {
                                            openAllFilesAccessSettings(APP.getAppContext());
                                        } else {
                                            if (onCancel != null) {
                                                onCancel.run();
                                            }
                                        }
                                    }
                                }
                            });
                }
            } else {
                // Every other message goes through the runtime request, and the overlay tip shown
                // above is removed when the result arrives.
                requestPermissionsWithCallback(permissions, 0, new PermissionCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        removeOverlayPermissionView();
                        if (granted) {
                            if (onGranted != null) {
                                onGranted.run();
                            }
                        } else {
                            // Denials for these two storage messages end here with no dialog and
                            // no onDenied.
                            if (tipMessage != null && (tipMessage.contains("帮助反馈存储") || tipMessage.contains("保存图片储存"))) {
                                return;
                            }
                            // Otherwise the settings dialog opens and onDenied runs right after,
                            // without waiting for the user's choice in the dialog.
                            showSettingsDialog(APP.getString(R.string.permission_setting), tipMessage, R.array.alert_btn_setting_permission,
                                    new IDefaultFooterListener() {
                                        @Override
                                        public void onEvent(int dialogID, Object data) {
                                            if (dialogID != 1) {
                                                boolean dialogSure = dialogID == 11;
                                                if (dialogSure) {
                                                    if (onSettings != null) {
                                                        onSettings.run();
                                                    }
                                                } else {
                                                    if (onCancel != null) {
                                                        onCancel.run();
                                                    }
                                                }
                                            }
                                        }
                                    });
                            if (onDenied != null) {
                                onDenied.run();
                            }
                        }
                    }
                });
            }
        } else {
            if (onGranted != null) {
                onGranted.run();
            }
        }
        // Reports only the state before any request; the outcome of a request arrives later
        // through the callbacks.
        return hasAllPerms;
    }

    /**
     * 检查存储权限（Activity版本）
     * 
     * @param activity 当前Activity
     * @return 是否已有权限
     */
    public static boolean checkStoragePermissionForActivity(Activity activity) {
        // Passes true, so on Android R and newer all-files access is what gets checked.
        return checkStoragePermission(activity, true);
    }

    /**
     * Single-permission flow that returns whether the permission was already held; false means a
     * request was started and its outcome comes through the runnables.
     */
    public static boolean requestSinglePermission(final String position, final String permission, final String message, final Runnable callback,
                                                  final Runnable rejectedCallback, final Runnable settingsCallback, final Runnable cancelCallback) {
        if (!isPermissionGranted(permission)) {
            requestPermissionsWithCallback(new String[]{permission}, 0, new PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    if (granted) {
                        if (callback != null) {
                            callback.run();
                        }
                    } else {
                        // On denial the settings dialog is shown first, then rejectedCallback
                        // runs, then a "usPe_popup" event is logged with the caller's position or
                        // the permission's own code.
                        showSettingsDialog(APP.getString(R.string.permission_setting), message, R.array.alert_btn_setting_permission,
                                new IDefaultFooterListener() {
                                    @Override
                                    public void onEvent(int dialogID, Object data) {
                                        // 11 runs settingsCallback; any id other than 1 runs
                                        // cancelCallback; 1 runs neither.
                                        if (dialogID != 1) {
                                            boolean dialogSure = dialogID == 11;
                                            if (dialogSure) {
                                                if (settingsCallback != null) {
                                                    settingsCallback.run();
                                                }
                                            } else {
                                                if (cancelCallback != null) {
                                                    cancelCallback.run();
                                                }
                                            }
                                        }
                                    }
                                });

                        if (rejectedCallback != null) {
                            rejectedCallback.run();
                        }

                        HashMap<String, String> param = new HashMap<String, String>();
                        param.put("pos", TextUtils.isEmpty(position) ? getPermissionPosCode(permission) : position);
                        BEvent.event("usPe_popup", param);
                    }
                }
            });
            return false;
        } else {
            if (callback != null) {
                callback.run();
            }
            return true;
        }
    }

    /** 
     * 检查权限是否需要显示说明
     * 
     * @param activity 当前Activity
     * @param permissions 权限列表
     * @param requestCode 为0时直接返回
     */
    private static void checkRationaleShown(Activity activity, String[] permissions, int requestCode) {
        if (requestCode == 0) {
            return;
        }
        
        for (String permission : permissions) {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                return;
            }
        }
    }

    /**
     * Returns true when overlays are already allowed; otherwise it logs the popup with pos "9",
     * shows the dialog and returns false before any choice is made.
     */
    public static boolean requestOverlayPermission(Context context, final Runnable settingsCallback, final Runnable cancelCallback) {
        if (context == null) {
            return false;
        }

        // canDrawOverlays checks the current activity, so the passed context serves only as a null
        // guard.
        boolean canDraw = canDrawOverlays();
        if (!canDraw) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("pos", "9");
            BEvent.event("usPe_popup", param);
            showDefaultDialog(APP.getString(R.string.title_ask_permission_overlay),
                    APP.getString(R.string.zz_tip_msg_permission_request_overlay), new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int dialogID, Object data) {
                            // 11 opens overlay settings and logs tg=1; any other id except 1 logs
                            // tg=0 and runs cancelCallback; id 1 runs cancelCallback without an
                            // event.
                            if (dialogID != 1) {
                                boolean dialogSure = (dialogID == 11);
                                if (dialogSure) {
                                    openOverlaySettings();
                                    HashMap<String, String> param = new HashMap<String, String>();
                                    param.put("tg", "1");
                                    param.put("pos", "9");
                                    BEvent.event("usPe_popup_click", param);
                                    if (settingsCallback != null) {
                                        settingsCallback.run();
                                    }
                                } else {
                                    HashMap<String, String> param = new HashMap<String, String>();
                                    param.put("tg", "0");
                                    param.put("pos", "9");
                                    BEvent.event("usPe_popup_click", param);
                                    if (cancelCallback != null) {
                                        cancelCallback.run();
                                    }
                                }
                            } else {
                                if (cancelCallback != null) {
                                    cancelCallback.run();
                                }
                            }
                        }
                    });
            return false;
        }
        return true;
    }

    /**
     * Wires requestSinglePermission's settings and cancel hooks to open the app details page and
     * log click events with tg 1 or 0; no rejected callback is given.
     */
    public static boolean requestPermissionWithPopup(final String position, final String permission, final String message, final Runnable callback) {
        return requestSinglePermission(position, permission, message, callback, null, new Runnable() {
            @Override
            public void run() {
                openAppDetailsSettings(APP.getCurrActivity(), APP.getPackageName());
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("tg", "1");
                // Same pos rule as the popup event logged in requestSinglePermission.
                param.put("pos", TextUtils.isEmpty(position) ? getPermissionPosCode(permission) : position);
                BEvent.event("usPe_popup_click", param);
            }
        }, new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("tg", "0");
                param.put("pos", TextUtils.isEmpty(position) ? getPermissionPosCode(permission) : position);
                BEvent.event("usPe_popup_click", param);
            }
        });
    }

    /**
     * Returns true only when the needed storage access is already there; every other path starts a
     * request or dialog and returns false.
     */
    public static boolean checkStoragePermission(Activity activity, boolean checkAllFilesAccess) {
        // With the flag set on R and newer, all-files access decides; without the flag the runtime
        // WRITE_EXTERNAL_STORAGE path is used even on R.
        if (checkAllFilesAccess && Util.isAboveAndroidR()) {
            if (hasAllFilesAccess()) {
                return true;
            }

            showSettingsDialog(APP.getString(R.string.permission_setting), APP.getString(R.string.zz_tip_msg_permission_sdcard1),
                    R.array.alert_btn_setting_permission, new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int dialogID, Object data) {
                            if (dialogID != 1) {
                                boolean dialogSure = dialogID == 11;
                                if (dialogSure) {
                                    openAllFilesAccessSettings(APP.getAppContext());
                                }
                            }
                        }
                    });
            return false;
        } else {
            final String[] permissions = new String[]{writeExternalStoragePermission};
            String[] filteredPermissions = filterNeededPermissions(permissions);
            if (filteredPermissions != null && filteredPermissions.length > 0) {
                // When the system would show a rationale, the activity requests directly with code
                // 0, outside pendingCallbacks; otherwise the explanation dialog that leads to app
                // settings is shown.
                if (shouldShowRationale(activity, permissions)) {
                    activity.requestPermissions(permissions, 0);
                } else {
                    showPermissionDialog(filterNeededPermissions(permissions), null);
                }
                return false;
            }
            return true;
        }
    }

    /**
     * Same as requestSinglePermission but without a settings dialog: a denial runs
     * rejectedCallback and logs the popup event.
     */
    public static boolean requestPermissionWithCallbacks(final String position, final String permission, final String message, final Runnable callback,
                                                         final Runnable rejectedCallback) {
        if (!isPermissionGranted(permission)) {
            requestPermissionsWithCallback(new String[]{permission}, 0, new PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    if (granted) {
                        if (callback != null) {
                            callback.run();
                        }
                    } else {
                        if (rejectedCallback != null) {
                            rejectedCallback.run();
                        }

                        HashMap<String, String> param = new HashMap<String, String>();
                        param.put("pos", TextUtils.isEmpty(position) ? getPermissionPosCode(permission) : position);
                        BEvent.event("usPe_popup", param);
                    }
                }
            });
            return false;
        } else {
            if (callback != null) {
                callback.run();
            }
            return true;
        }
    }

    /**
     * 找出被拒绝的权限
     * 
     * @param permissions 权限列表
     * @param activity 当前Activity
     * @return 被拒绝的权限列表
     */
    public static String[] findDeniedPermissions(Activity activity, String[] permissions) {
        // Below API 23, with nothing named, or with no activity, nothing is reported as denied.
        if (!needsRuntimePermission() || isEmptyPermissions(permissions) || activity == null) {
            return emptyPermissions;
        }
        
        List<String> notGranted = new ArrayList<>();
        for (String permission : permissions) {
            LOG.I("findDeniedPermissions", "findDeniedPermissions permission:" + activity.checkSelfPermission(permission)
                    + " shouldShowRequestPermissionRationale:" + activity.shouldShowRequestPermissionRationale(permission));
            // Kept only when not granted and a rationale should be shown, which on Android means
            // it was denied before but can still be asked; permissions never asked or refused with
            // "don't ask again" are left out.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                    && activity.shouldShowRequestPermissionRationale(permission)) {
                notGranted.add(permission);
            }
        }
        return notGranted.toArray(new String[notGranted.size()]);
    }

    public static void showPermissionDialog(String[] perms, final Runnable callback) {
        // A non-null callback runs at once and no dialog is shown, so everything below runs with a
        // null callback.
        if (callback != null) {
            callback.run();
            return;
        }
        // Nothing to explain, no activity to host the dialog, or a dialog already showing each end
        // the call without logging an event.
        if (perms == null || perms.length == 0) {
            return;
        }
        if (APP.getCurrActivity() == null) {
            return;
        }
        if (permissionDialog == null) {
            permissionDialog = new AlertDialogController();
        }
        if (permissionDialog.isShowing()) {
            return;
        }

        // Confirm (id 11) opens the app details page and logs tg=1 with pos "1"; other ids do
        // nothing here.
        permissionDialog.setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int dialogID, Object data) {
                boolean dialogSure = (dialogID == 11);
                if (dialogSure) {
                    if (callback != null) {
                        callback.run();
                    } else {
                        openAppDetailsSettings(APP.getCurrActivity(), APP.getPackageName());
                        HashMap<String, String> param = new HashMap<String, String>();
                        param.put("tg", "1");
                        param.put("pos", "1");
                        BEvent.event("usPe_popup_click", param);
                    }
                }
            }
        });
        permissionDialog.setDismissListener(new IDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog, Object obj) {
                permissionDialog = null;
            }
        });
        String title = APP.getString(R.string.zz_dialog_permission_title);
        LinearLayout layout = new LinearLayout(APP.getAppContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        Util.applyAlertDialogCenterMargin(layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView text = new TextView(APP.getAppContext());
        text.setText(APP.getString(R.string.zz_tip_msg_permission_text));
        text.setTextColor(0xA6222222);
        text.setTextSize(16.0F);
        layout.addView(text, params);
        // Storage permissions add a two-line section and phone state adds another; any other
        // permission adds nothing beyond the header text.
        for (String perm : perms) {
            if (readExternalStoragePermission.equals(perm) || writeExternalStoragePermission.equals(perm)) {
                TextView sdRead = new TextView(APP.getAppContext());
                sdRead.setText(APP.getString(R.string.zz_tip_msg_permission_sdcard));
                sdRead.setTextColor(0xFF101010);
                sdRead.setTextSize(16.0F);
                layout.addView(sdRead, params);
                TextView sdWrite = new TextView(APP.getAppContext());
                sdWrite.setText(APP.getString(R.string.zz_tip_msg_permission_sdcard1));
                sdWrite.setTextColor(0xA6222222);
                sdWrite.setTextSize(16.0F);
                layout.addView(sdWrite, params);
            } else if (readPhoneStatePermission.equals(perm)) {
                TextView phoneRead = new TextView(APP.getAppContext());
                phoneRead.setText(APP.getString(R.string.zz_tip_msg_permission_phone));
                phoneRead.setTextColor(0xFF101010);
                phoneRead.setTextSize(16.0F);
                layout.addView(phoneRead, params);
                TextView phoneReadDetail2 = new TextView(APP.getAppContext());
                phoneReadDetail2.setText(APP.getString(R.string.zz_tip_msg_permission_phone1));
                phoneReadDetail2.setTextColor(0xA6222222);
                phoneReadDetail2.setTextSize(16.0F);
                layout.addView(phoneReadDetail2, params);
            }
        }
        String left = (callback != null) ? APP.getString(R.string.dialog_i_know) : APP.getString(R.string.dialog_forward_start);
        String middle = APP.getString(R.string.cancel);
        permissionDialog.showDialog(APP.getCurrActivity(), layout, title, middle, left, false, false);

        // 弹窗展示统计
        HashMap<String, String> param = new HashMap<String, String>();
        // The popup event is logged only after the dialog has been requested, with pos "1".
        param.put("pos", "1");
        BEvent.event("usPe_popup", param);
    }

    /**
     * Constant true; no condition is checked.
     */
    public static boolean isFeatureEnabled() {
        return true;
    }
    
}
