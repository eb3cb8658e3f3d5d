/*
 * Drives the in-app upgrade: it asks the update URL for version info, stores the parsed answer in
 * SPHelper preferences, creates download tasks for either the full APK or a .diff patch through
 * FileDownloadManager, and installs the result, patching the installed package first when only the
 * diff is present. The preferences are the shared state between calls: hasUpdateInfo,
 * getDownloadFilePath, startDownload and the show checks all read what handleUpdateResponse wrote,
 * and checkAppVersionChanged wipes them when the stored customer id or version code differs.
 * Download progress is read back from task status, with 1 treated as running and 4 as finished. At
 * most one dialog or popup is tracked, through a weak reference, and UI reactions go out as
 * toasts, progress dialogs and numbered messages sent through APP.
 */
package com.torbedor.iReader.core.softUpdate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dj.cihuai.R;
import com.dj.cihuai.dialog.UpdateDialog;
import com.dj.cihuai.download2.DownloadIdHelper;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.fileDownload.DownloadExtInfo;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.tools.APK;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.PatchUtil;
import com.torbedor.iReader.tools.SDCARD;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the dialog flags and the persisted keys below act as one process-wide
 * state shared by all callers.
 */
public class SoftUpdateManager {

    private final static String TAG = "SoftUpdate";
    /**
     * Minimum age in hours (168 = 7 × 24), counted from the stored first-start time, before a
     * non-forced popup may appear in auto mode; see shouldShowUpdatePopup.
     */
    private final static int POP_INTERVAL_HOURS = 168;
    /**
     * clearUpdatePrefs blanks seven of these keys; P2 and the version code are reset by
     * resetUpdateState and rewritten by checkAppVersionChanged, while the version name, auto flag
     * and pop-launch value are only ever overwritten.
     */
    private final static String DOWNLOAD_DES_KEY = "SoftUpdateDownloadDes";
    private final static String DOWNLOAD_VERSION_NAME_KEY = "SoftUpdateDownloadVersionName";
    private final static String DOWNLOAD_FORCE_KEY = "SoftUpdateDownloadForce";
    private final static String DOWNLOAD_P2_KEY = "SoftUpdateDownloadP2";
    private final static String DOWNLOAD_VERSION_KEY = "SoftUpdateDownloadVersion";
    private final static String AUTO_UPDATE_KEY = "SoftUpdateByAuto";
    private final static String CAN_SHOW_POP_LAUNCH_KEY = "SoftUpdateCanShowPopLaunch";
    private final static String DOWNLOAD_VERSION_CODE_KEY = "SoftUpdateDownloadVersionCode";
    private final static String DOWNLOAD_FILE_NAME_KEY = "SoftUpdateDownloadFileNAME";
    private final static String WIFI_START_DOWNLOAD_KEY = "SoftUpdateWifiStartDownload";
    private final static String DOWNLOAD_URL_KEY = "SoftUpdateDownloadURL";
    private final static String DIFF_DOWNLOAD_URL_KEY = "SoftUpdateDiffDownloadURL";
    /**
     * Cleared by suppressUpdateDialog when a popup is shown and set again by enableUpdateDialog;
     * in auto mode a non-silent canShowUpdate passes only if this is true or the update is forced.
     */
    private static boolean dialogEnabled = true;
    /**
     * The redraw is posted to the application handler, and the tracked reference is read again
     * inside the Runnable because it may have been cleared or collected between the check and the
     * run.
     */
    public static void notifyPopupStatus(FileDownloadInfor infor) {
        if (isDialogShowing()) {
            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Only UpdatePopupView has refreshStatus; a tracked UpdateDialogView is left
                    // alone here.
                    if (currentDialog != null && currentDialog.get() instanceof UpdatePopupView) {
                        UpdatePopupView view = (UpdatePopupView) currentDialog.get();
                        if (view != null) {
                            view.refreshStatus();
                        }
                    }
                }
            });
        }
    }

    static void onNetError() {
        showNetErrorTip();
    }

    private static void showNetErrorTip() {
        APP.showToast(R.string.tip_net_error);
    }

    /**
     * A non-silent check: the progress dialog is shown and false reaches handleUpdateResponse as
     * both the auto flag and the silent flag.
     */
    private static HttpChannel requestUpdate() {
        return requestUpdateCheck(false);
    }

    protected static final void suppressUpdateDialog() {
        dialogEnabled = false;
    }

    /**
     * Nothing happens while a tracked dialog or popup is showing; otherwise the new dialog is
     * tracked so refreshDialogStatus and later show calls can find it.
     */
    public static final void showUpdateDialog(Activity activity) {
        if (isDialogShowing()) {
            return;
        }
        UpdateDialogView updateDialogView = new UpdateDialogView(null);
        updateDialogView.show(activity, DialogVisibilityHelper.getDialogTitle(),
                DialogVisibilityHelper.getDialogMessage());
        currentDialog = new WeakReference<>(updateDialogView);
    }

    /**
     * The notes shown are the JSON array text written by handleUpdateResponse.
     * suppressUpdateDialog runs first, so in auto mode later non-silent canShowUpdate calls hold
     * back further prompts unless the update is forced.
     */
    public static final void showUpdatePopup(Activity activity) {
        if (!shouldShowUpdatePopup(activity)) {
            return;
        }
        String updateInfo = SPHelper.getInstance().getString(DOWNLOAD_DES_KEY, "");
        suppressUpdateDialog();
        UpdatePopupView popupView = new UpdatePopupView(null);
        popupView.showPopup(activity, updateInfo,
                SPHelper.getInstance().getString(DOWNLOAD_VERSION_NAME_KEY, ""));
        currentDialog = new WeakReference<>(popupView);
    }

    /**
     * When not silent a progress dialog is shown whose cancel aborts the channel. Message 5
     * carries the body as a String and goes to handleUpdateResponse with silent used as both the
     * auto flag and the silent flag; message 0 hides the dialog and shows the network-error toast.
     * Other message codes are ignored, so the dialog stays up until one of these two arrives.
     */
    private static HttpChannel requestUpdateCheck(final boolean silent) {
        HttpChannel httpChannel = new HttpChannel();
        if (!silent) {
            APP.showProgressDialog(
                    APP.getString(R.string.request_software_update),
                    new APP.OnDialogEventListener() {
                        @Override
                        public void onCancel(Object tag) {
                            if (httpChannel != null)
                                httpChannel.cancel();
                        }
                    }, null);
        }
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int msg, Object obj) {
                switch (msg) {
                    case 5:
                        APP.hideProgressDialog();
                        String updateResp = (String) obj;
                        if (silent) {
                            LOG.D(TAG, "\u9759\u9ed8\u68c0\u67e5\u66f4\u65b0\u5b8c\u6bd5 \u9605\u8bfb\u65f6\u957f\u6ee1\u8db3: " +
                                    DialogVisibilityHelper.getReadTimeStatus());
                        }
                        handleUpdateResponse(updateResp, silent, silent);
                        break;
                    case 0:
                        APP.hideProgressDialog();
                        onNetError();
                        break;
                }
            }
        });

        String url = URL.getUpdateURl();
        url = URL.appendURLParam(url);
        httpChannel.getUrlString(url);
        return httpChannel;
    }

    /**
     * Objects that are not a SoftUpdatePage count as force-only, so for them shouldShowUpdatePopup
     * in auto mode returns just the force flag; a SoftUpdatePage decides through
     * showUpdateOnlyForce.
     */
    private static boolean isForceOnlyPage(Object activity) {
        if (activity instanceof SoftUpdatePage) {
            return ((SoftUpdatePage) activity).showUpdateOnlyForce();
        }
        return true;
    }

    /**
     * Builds and starts the task from stored preferences. With autoFlag true and a stored diff URL
     * it fetches the patch into getDownloadFilePath() + ".diff" and records isDiffUpdate and the
     * full URL as task params; otherwise it fetches the full APK into getDownloadFilePath().
     */
    protected final static void startDownload(boolean autoFlag) {
        String filePath = getDownloadFilePath();
        FileDownloadInfor fileDownloadInfor = FileDownloadManager.getInstance().getProperty(filePath);
        // Only the full-APK path is looked up here, so a diff task in status 1 does not stop this
        // call.
        if (fileDownloadInfor != null && fileDownloadInfor.mDownload_INFO.downloadStatus == 1)
            return;

        String downloadUrl = SPHelper.getInstance().getString(DOWNLOAD_URL_KEY, "");
        String diffDownloadUrl = SPHelper.getInstance().getString(DIFF_DOWNLOAD_URL_KEY, "");
        String downloadUrlFinal = downloadUrl;

        DownloadExtInfo downloadExtInfo = new DownloadExtInfo();
        if (autoFlag && (!TextUtils.isEmpty(diffDownloadUrl))) {
            downloadUrlFinal = diffDownloadUrl;
            filePath = getDiffFilePath();
            downloadExtInfo.putParam("isDiffUpdate", "true");
            downloadExtInfo.putParam("updateURL", downloadUrl);
        }

        String strIntroduce = SPHelper.getInstance().getString(DOWNLOAD_DES_KEY, "");
        String cid = SPHelper.getInstance().getString(DOWNLOAD_VERSION_KEY, "");
        String downloadFileNamePath = SPHelper.getInstance().getString(DOWNLOAD_FILE_NAME_KEY, "");

        // Tasks made in auto mode or for a forced update get mAutoDownload; installDownloadedApk
        // and applyPatchAndInstall later read it to refresh state instead of installing.
        boolean autoDown = isAutoUpdateEnabled() || isForceUpdate();

        String downloadId = DownloadIdHelper.getDownloadId(cid);
        // Type 6 is the value cancelUpdateTasks and updateTaskAutoDownload pass to
        // getFilePropertys, so this task is found again there.
        FileDownloadInfor inforUpdate = new FileDownloadInfor(6,
                filePath, downloadUrlFinal, "", downloadFileNamePath,
                "8.2M", 0.0,
                "\u5f97\u95f4",
                true);
        inforUpdate.mAutoDownload = autoDown;
        downloadExtInfo.setTaskInfo(downloadId, "", cid, -1, true, true, false);
        downloadExtInfo.putParam("appId", cid);
        inforUpdate.mFileInforExt = downloadExtInfo;
        inforUpdate.mIntroduce = strIntroduce;

        // The task is registered first and then started by its own stored path, which in a diff
        // run is the .diff path.
        FileDownloadManager.getInstance().add(inforUpdate);
        FileDownloadManager.getInstance().start(inforUpdate.mDownload_INFO.filePathName);
    }

    /**
     * Same flow as showUpdatePopup, but shouldShowUpdatePopup receives the fragment itself, so
     * isForceOnlyPage tests the fragment rather than its activity.
     */
    public static final void showUpdatePopupForFragment(BaseFragment fragment) {
        if (!shouldShowUpdatePopup(fragment)) {
            return;
        }
        String updateInfo = SPHelper.getInstance().getString(DOWNLOAD_DES_KEY, "");
        suppressUpdateDialog();
        UpdatePopupView popupView = new UpdatePopupView(fragment);
        popupView.showInFragment(fragment.getActivity(), updateInfo,
                SPHelper.getInstance().getString(DOWNLOAD_VERSION_NAME_KEY, ""));
        currentDialog = new WeakReference<>(popupView);
    }

    /**
     * Forces auto mode, then acts only if update info is stored and neither task is in status 1.
     * When no check is flagged in progress, the helper's auto-download, read-time and popup-time
     * checks pass and the APK is complete (status 4), it sends 1111116; otherwise, if
     * canShowUpdate allows, it tries an auto download and sends 1111113.
     */
    public static void onUpdateChecked(boolean silent) {
        setAutoUpdateFlag(true);
        // Runs before hasUpdateInfo so info left over from another customer id or version code is
        // wiped and counts as no update.
        checkAppVersionChanged();
        boolean isDownloading;
        boolean hasUpdate = hasUpdateInfo();
        isDownloading = isDownloadInProgress();
        LOG.I(TAG, " \u68c0\u67e5\u6709\u66f4\u65b0\uff0c\u4e0b\u8f7d\u4e2d\uff0c\u80fd\u5426\u5c55\u793a "
                + hasUpdate + " " + isDownloading + " " + canShowUpdate(silent));

        if (hasUpdate) {
            if (isDownloading) {
                return;
            }
            // 新版本下载成功，展示更新弹窗
            if (!checkingUpdate &&
                    DialogVisibilityHelper.isAutoDownloadEnabled() &&
                    DialogVisibilityHelper.isReadDurationSatisfied() &&
                    DialogVisibilityHelper.isPopupTimeAllowed() &&
                    getDownloadStatus() == 4) {
                APP.sendEmptyMessage(1111116);
            } else if (canShowUpdate(silent)) {
                tryStartAutoDownload();
                APP.sendEmptyMessage(1111113);
            }
        }
    }

    /**
     * Only tracking is dropped; WeakReference.clear does not dismiss anything, so isDialogShowing
     * returns false afterwards even if the dialog is still on screen.
     */
    public static void clearDialog() {
        if (currentDialog != null) {
            currentDialog.clear();
        }
        currentDialog = null;
    }

    /**
     * Holds the server's IsWIFIAuth value saved by handleUpdateResponse.
     */
    private static boolean isWifiAutoDownload() {
        return SPHelper.getInstance().getBoolean(WIFI_START_DOWNLOAD_KEY, false);
    }

    public static void enableUpdateDialog() {
        dialogEnabled = true;
    }

    /**
     * A body equal to "OK" with its quotes, in any case, means no update: the dialog is refreshed
     * and all stored state and tasks are reset. Other non-empty text is parsed as JSON and saved;
     * empty or null text only runs checkAppVersionChanged. Every path ends in
     * refreshUpdateState(silent), and the auto flag is written first so all later checks see it.
     */
    public static final void handleUpdateResponse(String updateResp, boolean autoFlag, boolean silent) {
        setAutoUpdateFlag(autoFlag);
        if ("\"OK\"".equalsIgnoreCase(updateResp)) {
            if (isDialogShowing()) {
                refreshDialogStatus();
            }
            resetUpdateState();
        } else if (!STR.isEmptyNull(updateResp)) {
            try {
                // A parse failure, or the JSONException below for an empty UpdateUrl, jumps to the
                // catch before any preference is written.
                JSONObject jsonUpdate = new JSONObject(updateResp);
                String cid = jsonUpdate.optString("VesionId", "");
                String cidName = jsonUpdate.optString("VersionName", "");
                // The server name is cut to its last path element; an empty result falls back to
                // ireader_<id>.apk, e.g. VesionId 123 gives ireader_123.apk.
                String fileName = toPlainFileName(jsonUpdate.optString("FileName", ""));
                if (TextUtils.isEmpty(fileName)) {
                    fileName = "ireader_" + cid + ".apk";
                }
                String downloadULR = jsonUpdate.optString("UpdateUrl", "");
                String downloadDiffURL = jsonUpdate.optString("diffFileUrl", "");
                String downloadWay = jsonUpdate.optString("IsShowPop", "");
                if (STR.isEmpty(downloadULR) || STR.isEmpty(fileName)) {
                    throw new JSONException("---JSON Parser Fail---");
                }
                JSONArray updateArray = jsonUpdate.optJSONArray("Updateinfo");
                String finalFilePath = FileDownloadConfig.getDownloadFullPath(fileName);
                boolean dForce = jsonUpdate.optBoolean("Force", false);
                boolean downloadNet = jsonUpdate.optBoolean("IsWIFIAuth", false);
                String nameSaved = SPHelper.getInstance().getString(DOWNLOAD_FILE_NAME_KEY, "");
                if (!STR.isEmptyNull(nameSaved) &&
                        (nameSaved.equals(finalFilePath))) {
                    resetUpdateState();
                }
                // The popup-mode value is stored only by non-silent responses; silent checks keep
                // the earlier value.
                if (!silent) {
                    SPHelper.getInstance().setString(CAN_SHOW_POP_LAUNCH_KEY, downloadWay);
                }
                SPHelper.getInstance().setBoolean(WIFI_START_DOWNLOAD_KEY, downloadNet);
                SPHelper.getInstance().setBoolean(DOWNLOAD_FORCE_KEY, dForce);
                // Only the bare name is stored; getDownloadFilePath rebuilds the full path from it
                // on each call.
                SPHelper.getInstance().setString(DOWNLOAD_FILE_NAME_KEY, fileName);
                SPHelper.getInstance().setString(DOWNLOAD_VERSION_KEY, cid);
                SPHelper.getInstance().setString(DOWNLOAD_VERSION_NAME_KEY, cidName);
                // The notes are kept as the array's JSON text, which showUpdatePopup hands to the
                // popup.
                SPHelper.getInstance().setString(DOWNLOAD_DES_KEY, updateArray.toString());
                SPHelper.getInstance().setString(DOWNLOAD_URL_KEY, downloadULR);
                SPHelper.getInstance().setString(DIFF_DOWNLOAD_URL_KEY, downloadDiffURL);
                // Existing update tasks are re-flagged with the auto-or-force state that now
                // applies.
                updateTaskAutoDownload();
            } catch (Exception e) {
                // Any exception while parsing or storing still ends in the customer/version check.
                e.printStackTrace();
                checkAppVersionChanged();
            }
        } else {
            checkAppVersionChanged();
        }
        refreshUpdateState(silent);
    }

    /**
     * Clears the update preferences, then deletes the file of and cancels every type-6 task whose
     * extension info marks it an update task, full and diff downloads alike. Exceptions are
     * printed and swallowed, so a failure part-way leaves the remaining tasks as they were.
     */
    private static void cancelUpdateTasks() {
        try {
            clearUpdatePrefs();
            ArrayList<FileDownloadInfor> files = FileDownloadManager.getInstance()
                    .getFilePropertys(6);
            if (files != null && files.size() > 0) {
                for (FileDownloadInfor f : files) {
                    if (f.mFileInforExt != null && f.mFileInforExt.isUpdateTask()) {
                        String filePath = f.mDownload_INFO.filePathName;
                        FILE.delete(filePath);
                        FileDownloadManager.getInstance().cancel(filePath, true);
                    }
                }
            }
            // 清除软件更新包的旧版本
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-applies auto-or-force to mAutoDownload on each stored update task and saves it, so a task
     * started under earlier settings follows the newest response.
     */
    private static void updateTaskAutoDownload() {
        try {
            boolean autoDown = isAutoUpdateEnabled() || isForceUpdate();
            ArrayList<FileDownloadInfor> files = FileDownloadManager.getInstance()
                    .getFilePropertys(6);
            if (files != null && files.size() > 0) {
                for (FileDownloadInfor f : files) {
                    if (f.mFileInforExt != null && f.mFileInforExt.isUpdateTask()) {
                        f.mAutoDownload = autoDown;
                        String filePath = f.mDownload_INFO.filePathName;
                        FileDownloadManager.getInstance().saveTask(filePath);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Running means status 1 on the full-APK task or the diff task; a missing task or missing info
     * counts as not running.
     */
    private static boolean isDownloadInProgress() {
        boolean isDownloading;
        String filePath = getDownloadFilePath();
        FileDownloadInfor fileDownloadInfor = FileDownloadManager.getInstance().getProperty(filePath);
        String diffFilePath = getDiffFilePath();
        FileDownloadInfor diffFileInfor = FileDownloadManager.getInstance().getProperty(diffFilePath);
        if ((fileDownloadInfor != null && (fileDownloadInfor.mDownload_INFO != null) &&
                (fileDownloadInfor.mDownload_INFO.downloadStatus == 1))
                || (diffFileInfor != null && (diffFileInfor.mDownload_INFO != null) &&
                (diffFileInfor.mDownload_INFO.downloadStatus == 1))) {
            isDownloading = true;
        } else {
            isDownloading = false;
        }
        return isDownloading;
    }

    /**
     * False when nothing is tracked, when the weak reference was cleared or collected, or when the
     * tracked dialog reports it is not showing.
     */
    public static boolean isDialogShowing() {
        return (currentDialog != null && currentDialog.get() != null &&
                currentDialog.get().isShowing());
    }

    /**
     * Holds the server's Force value; false when nothing was stored or after clearUpdatePrefs.
     */
    protected static final boolean isForceUpdate() {
        return SPHelper.getInstance().getBoolean(DOWNLOAD_FORCE_KEY, false);
    }

    /**
     * Loads the Device class from the file at patchPath with a DexClassLoader (output in the app
     * data dir, system loader as parent) and compares its public APP_UPDATE_VERSION with the
     * running one as integers. If the file's value is not higher, e.g. 12 against 12, it resets
     * update state, deletes the file and returns false, while 13 against 12 returns true. A
     * missing file returns false; any Throwable, such as a non-numeric value, leaves the result
     * true.
     */
    private static boolean isPatchObsolete(Context context, String patchPath) {
        String res = Device.APP_UPDATE_VERSION;
        boolean result = true;
        try {
            String appDataPath = context.getApplicationInfo().dataDir;
            if (FILE.isExist(patchPath)) {
                DexClassLoader loader = new DexClassLoader(patchPath, appDataPath, null, ClassLoader.getSystemClassLoader());
                Class<?> loadClass = loader.loadClass("com.torbedor.iReader.app.Device");
                Object obj = loadClass.newInstance();
                Field update_version = loadClass.getField("APP_UPDATE_VERSION");
                String updateVersion = (String) update_version.get(obj);
                if (Integer.parseInt(updateVersion) <= Integer.parseInt(res)) {
                    result = false;
                    resetUpdateState();
                    FILE.delete(patchPath);
                }
            } else {
                result = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Starts a fresh server check unless the full-APK task is in status 1, in which case a
     * non-silent call only shows the downloading toast. Before requesting it clears the auto flag,
     * and with net type -1 it shows the error toast without calling the server.
     */
    public static void manualCheckUpdate(boolean silent) {
        checkAppVersionChanged();
        boolean isDownloading;
        String filePath = getDownloadFilePath();
        FileDownloadInfor fileDownloadInfor = FileDownloadManager.getInstance().getProperty(filePath);
        // Only the full-APK task is looked at here, not the diff task.
        if (fileDownloadInfor != null && fileDownloadInfor.mDownload_INFO.downloadStatus == 1) {
            isDownloading = true;
        } else {
            isDownloading = false;
        }

        if (!isDownloading) {
            setAutoUpdateFlag(false);
            if (Device.getNetType() == -1/*没网络*/) {
                showNetErrorTip();
            } else {
                requestUpdateCheck(silent);
            }
        } else if (!silent) {
            APP.showToast(R.string.soft_update_downloading_status);
        }
    }

    /**
     * Besides clearing preferences and tasks, this sets P2 to "0" and the version code to 0.
     * Because 0 never equals the fixed target code in checkAppVersionChanged, the next call there
     * stores the current values and runs cancelUpdateTasks again.
     */
    private static void resetUpdateState() {
        SPHelper.getInstance().setString(DOWNLOAD_P2_KEY, "0");
        SPHelper.getInstance().setInt(DOWNLOAD_VERSION_CODE_KEY, 0);
        clearUpdatePrefs();
        cancelUpdateTasks();
    }

    /**
     * The version id, URLs and file name blanked here are exactly what hasUpdateInfo and
     * getDownloadFilePath test for emptiness.
     */
    public static void clearUpdatePrefs() {
        SPHelper.getInstance().setBoolean(WIFI_START_DOWNLOAD_KEY, false);
        SPHelper.getInstance().setBoolean(DOWNLOAD_FORCE_KEY, false);
        SPHelper.getInstance().setString(DOWNLOAD_VERSION_KEY, "");
        SPHelper.getInstance().setString(DOWNLOAD_DES_KEY, "");
        SPHelper.getInstance().setString(DOWNLOAD_FILE_NAME_KEY, "");
        SPHelper.getInstance().setString(DOWNLOAD_URL_KEY, "");
        SPHelper.getInstance().setString(DIFF_DOWNLOAD_URL_KEY, "");
    }

    /**
     * Runs a non-silent manualCheckUpdate: the auto flag is cleared, the progress dialog is shown
     * and the response is handled with autoFlag false.
     */
    public static void autoCheckUpdate() {
        manualCheckUpdate(false);
    }

    /**
     * Acts on the current status and returns it: -1 shows the error toast, 1 shows a toast only
     * when no dialog is tracked as showing, and 4 installs. Any other status checks SD card, free
     * space and network, returning -1 with a toast on the first failure; otherwise it starts a
     * download and returns the status it read, e.g. 0.
     */
    public static int onUpdateButtonClick(Context context) {
        int status = getDownloadStatus();
        switch (status) {
            case -1:    //下载失败
                APP.showToast(R.string.update_apk_error);
                break;
            case 1: //下载中
                if (!isDialogShowing()) {
                    APP.showToast(R.string.update_downloading_msg);
                }
                break;
            case 4:  //下载完成
                installExistingPackage(context);
                break;
            default: {
                boolean hasSdcard = SDCARD.hasSdcard();
                boolean hasFreeSpace = SDCARD.hasFreeSpace();
                if (!hasSdcard) {           //没有sdcard
                    APP.showToast(R.string.tip_sdcard_error);
                    return -1;
                }
                if (!hasFreeSpace) {        //空间不足
                    APP.showToast(R.string.storage_not_min_freeSpcae);
                    return -1;
                }
                if (Device.getNetType() == -1) { //是否有网络
                    APP.showToast(R.string.tip_net_error);
                    return -1;
                }
                if (!isForceUpdate()) {
                    APP.showToast(R.string.soft_update_start_download);
                }
                // The auto flag is cleared before startDownload, so the new task gets
                // mAutoDownload only for a forced update and installDownloadedApk will install
                // rather than just refresh.
                setAutoUpdateFlag(false);
                startDownload(true);
                break;
            }
        }
        return status;
    }

    /**
     * Rebuilds the full APK from the installed package and the .diff via PatchUtil, deletes the
     * diff whatever the outcome, and accepts the output only if PackageManager can read its
     * archive info with an application section.
     */
    public static final void applyPatchAndInstall(Context context) {
        String downloadPath = getDownloadFilePath();
        String diffDowPath = getDiffFilePath();
        String oldPath = context.getPackageCodePath();
        PatchUtil.patch(oldPath, downloadPath, diffDowPath);
        FILE.deleteFileSafe(new File(diffDowPath));
        PackageManager pm = IreaderApplication.getInstance().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(downloadPath, PackageManager.GET_META_DATA);
        // 此处校验patch是否生成了正确的安装包，如果没有就删除旧包并全量更新
        boolean result = false;
        if (info != null && info.applicationInfo != null) {
            result = true;
        }
        if (result) {
            // patch成功
            boolean isAutoDownload = false;
            if (!isForceUpdate()) {
                FileDownloadInfor fileDownloadInfor = FileDownloadManager.getInstance().getProperty(downloadPath);
                if (fileDownloadInfor != null && fileDownloadInfor.mAutoDownload) {
                    isAutoDownload = true;
                }
            }
            // A non-forced task that was auto-downloaded only refreshes state here instead of
            // launching the installer.
            if (isAutoDownload) {
                refreshUpdateStatus();
            } else {
                int status = getDownloadStatus();
                if (status == -1) {
                    APP.showToast(R.string.update_apk_error);
                } else {
                    APK.install(context, downloadPath);
                    refreshDialogStatus();
                }
            }
        } else {
            // patch失败，全量重新下载
            FileDownloadInfor diffInfor = FileDownloadManager.getInstance().getProperty(diffDowPath);
            boolean autoDown = false;
            if (diffInfor != null && diffInfor.mAutoDownload) {
                autoDown = true;
            }
            // The auto flag is taken from the diff task so the replacement download keeps the same
            // auto-download marking.
            setAutoUpdateFlag(autoDown);
            // 删除生成的apk文件，取消diff和apk的下载任务
            FILE.deleteFileSafe(new File(downloadPath));
            FileDownloadManager.getInstance().cancel(diffDowPath, true);

            FileDownloadManager.getInstance().cancel(downloadPath, true);

            // false makes startDownload ignore the diff URL, so this fetches the full APK after
            // both earlier tasks were cancelled.
            startDownload(false);
        }
    }

    /**
     * Only a showing dialog that implements UpdateStatusCallback is told; any other tracked dialog
     * is left as it is.
     */
    private static void refreshDialogStatus() {
        if (isDialogShowing() &&
                (currentDialog.get() instanceof UpdateStatusCallback)) {
            ((UpdateStatusCallback) currentDialog.get()).onStatusChanged();
        }
    }

    /**
     * Never while something is tracked as showing; manual mode always shows. In auto mode a
     * force-only page shows only forced updates; elsewhere, under 168 hours since first start only
     * forced updates show, and after that forced updates or a stored IsShowPop of "1" show. E.g.
     * 200 hours with "1" shows, 100 hours without force does not.
     */
    private static boolean shouldShowUpdatePopup(Object activity) {
        if (isDialogShowing()) {
            return false;
        }
        if (!isAutoUpdateEnabled()) {
            // 手动更新
            return true;
        }
        if (isForceOnlyPage(activity)) {
            return isForceUpdate();
        }
        long firstRunTime = SPHelper.getInstance().getLong("dejian_version_first_start_time", 0);
        long time = Util.getServerTimeOrPhoneTime();
        // Milliseconds become whole hours by truncation, so 3,599,999 ms counts as 0 hours.
        int diff = (int) ((time - firstRunTime) / (1000 * 3600));
        if (diff >= POP_INTERVAL_HOURS) {
            if (isForceUpdate()) {
                return true;
            } else {
                String downloadWay = SPHelper.getInstance().getString(CAN_SHOW_POP_LAUNCH_KEY, "");
                if ("1".equals(downloadWay)) {
                    return true;
                }
            }
        } else {
            return isForceUpdate();
        }
        return false;
    }

    /**
     * With no stored update, manual mode hides the progress dialog and shows the already-updated
     * dialog, and auto mode stays quiet. With an update and no running task, canShowUpdate(false)
     * gates an auto-download attempt and, unless silent, message 1111113. With a task running,
     * manual mode gets the downloading toast and a forced update still sends 1111113.
     */
    public static void refreshUpdateState(boolean silent) {
        checkAppVersionChanged();
        boolean hasUpdate = hasUpdateInfo();
        boolean isAutoUpdate = isAutoUpdateEnabled();
        if (!hasUpdate) {
            if (!isAutoUpdate) {
                APP.hideProgressDialog();
                showUpdatedDialog();
            }
            return;
        }
        //判断是否在后台下载
        boolean isDownloading;

        String filePath = getDownloadFilePath();
        FileDownloadInfor fileDownloadInfor = FileDownloadManager.getInstance().getProperty(filePath);
        String diffFilePath = getDiffFilePath();
        FileDownloadInfor diffDownloadInfor = FileDownloadManager.getInstance().getProperty(diffFilePath);
        if ((fileDownloadInfor != null && fileDownloadInfor.mDownload_INFO.downloadStatus == 1)
                || (diffDownloadInfor != null && diffDownloadInfor.mDownload_INFO.downloadStatus == 1)) {
            isDownloading = true;
        } else {
            isDownloading = false;
        }
        if (!isDownloading) {
            if (canShowUpdate(false)) {
                // 满足条件时启动自动下载
                tryStartAutoDownload();
                if (!silent) {
                    APP.sendEmptyMessage(1111113);
                }
            }
        } else {
            if (!isAutoUpdate) {
                APP.showToast(R.string.soft_update_downloading_status);
            }
            if (isForceUpdate()) {
                APP.sendEmptyMessage(1111113);
            }
        }
    }

    /**
     * An existing APK file wins over task state and gives 4; otherwise the task's status is used,
     * or 0 without a task. A task reporting 4 whose file is gone becomes 0, so 4 is returned only
     * when the file exists.
     */
    public static int getDownloadStatus() {
        checkAppVersionChanged();
        int status = 0;
        String downLoadPath = getDownloadFilePath();
        if (FILE.isExist(downLoadPath)) {
            status = 4;
        } else {
            FileDownloadInfor infor = FileDownloadManager.getInstance().getProperty(downLoadPath);
            if (infor != null) {
                status = infor.mDownload_INFO.downloadStatus;
            } else {
                status = 0;
            }
            if (status == 4) {
                if (!FILE.isExist(downLoadPath)) status = 0;
            }
        }
        return status;
    }

    /**
     * A non-forced auto-downloaded APK only triggers refreshUpdateStatus so the prompt logic
     * decides; otherwise the APK is installed unless the status is -1, which shows the error
     * toast.
     */
    public static final void installDownloadedApk(Context context) {
        String filePath = getDownloadFilePath();
        boolean autoInstall = false;
        if (!isForceUpdate()) {
            FileDownloadInfor infor = FileDownloadManager.getInstance().getProperty(filePath);
            if (infor != null && infor.mAutoDownload) {
                autoInstall = true;
            }
        }
        if (autoInstall) {
            refreshUpdateStatus();
        } else {
            int status = getDownloadStatus();
            if (status == -1) {
                APP.showToast(R.string.update_apk_error);
            } else {
                APK.install(context, filePath);
                refreshDialogStatus();
            }
        }
    }

    private static void showUpdatedDialog() {
        APP.showDialog_OK(APP.getString(R.string.tanks_tip), APP.getString(R.string.updated), null, null);
    }

    /**
     * This flag separates auto mode from manual mode: canShowUpdate, shouldShowUpdatePopup,
     * refreshUpdateState and the tasks' auto-download marks all read it.
     */
    protected static void setAutoUpdateFlag(boolean val) {
        SPHelper.getInstance().setBoolean(AUTO_UPDATE_KEY, val);
    }

    /**
     * The stored name passes through toPlainFileName on every call, so a stored "dir/x.apk"
     * resolves through getDownloadFullPathFix from "x.apk"; a blank name returns "".
     */
    protected final static String getDownloadFilePath() {
        String filename = toPlainFileName(SPHelper.getInstance().getString(DOWNLOAD_FILE_NAME_KEY, ""));

        if (STR.isEmptyNull(filename)) {
            return "";
        } else {
            return FileDownloadConfig.getDownloadFullPathFix(filename);
        }
    }

    /**
     * Compares the stored P2 and version code with Device.CUSTOMER_ID and the fixed target code;
     * on any mismatch it stores the current pair and runs cancelUpdateTasks, which also clears the
     * update preferences. When both match nothing changes, so only the first call after a change
     * has an effect.
     */
    private static void checkAppVersionChanged() {
        String p2 = SPHelper.getInstance().getString(DOWNLOAD_P2_KEY, "0");
        int versionCode;
        try {
            // If getInt throws, the value is read as a string and parsed instead, with "0" as the
            // default.
            versionCode = SPHelper.getInstance().getInt(DOWNLOAD_VERSION_CODE_KEY, 0);
        } catch (Exception e) {
            versionCode = Integer.parseInt(SPHelper.getInstance().getString(DOWNLOAD_VERSION_CODE_KEY, "0"));
        }
        String customerId = Device.CUSTOMER_ID;
        // CUSTOMER_ID或版本号发生变化时，重置升级相关参数并清除之前下载的安装包
        int targetVersionCode = 150000256;
        if (targetVersionCode != versionCode
                || !customerId.equals(p2)) {
            SPHelper.getInstance().setString(DOWNLOAD_P2_KEY, customerId);
            SPHelper.getInstance().setInt(DOWNLOAD_VERSION_CODE_KEY, targetVersionCode);
            cancelUpdateTasks();
        }
    }

    /**
     * Keeps only the last path element: "a/b/x.apk" gives "x.apk", while null, "." and ".." give
     * "".
     */
    private static String toPlainFileName(String name) {
        if (name == null) {
            return "";
        }
        String base = new File(name).getName();
        if (".".equals(base) || "..".equals(base)) {
            return "";
        }
        return base;
    }

    /**
     * Adds the same .diff suffix that getDiffFilePath appends to the download path.
     */
    protected static final String toDiffPath(String srcFilePath) {
        return srcFilePath + ".diff";
    }

    /**
     * Manual mode always allows. In auto mode a silent caller is allowed only for a forced update,
     * and a non-silent one when the dialog is enabled or the update is forced.
     */
    private static boolean canShowUpdate(boolean silent) {
        if (!isAutoUpdateEnabled()) {
            return true;
        }

        if (silent) {
            return isForceUpdate();
        }
        return (dialogEnabled || isForceUpdate());
    }

    /**
     * Prefers an existing full APK. With only the diff present it patches the installed package
     * into the download path, removes the diff, and installs the result if PackageManager can read
     * it, deleting it otherwise. With neither file it does nothing.
     */
    public static void installExistingPackage(Context context) {
        if (FILE.isExist(getDownloadFilePath())) {
            APK.install(context, getDownloadFilePath());
        } else if (FILE.isExist(getDiffFilePath())) {
            //用diff包合成安装包，合成的安装包有效则安装，否则删除
            PatchUtil.patch(context.getPackageCodePath(), getDownloadFilePath(), getDiffFilePath());
            FILE.deleteFileSafe(new File(getDiffFilePath()));
            PackageManager pm = IreaderApplication.getInstance().getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(getDownloadFilePath(), PackageManager.GET_META_DATA);
            boolean result = false;
            if (info != null && info.applicationInfo != null) {
                result = true;
            }
            if (result) {
                APK.install(context, getDownloadFilePath());
            } else {
                FILE.deleteFileSafe(new File(getDownloadFilePath()));
            }
        }
    }

    /**
     * When getDownloadFilePath returns "", this yields ".diff" on its own.
     */
    protected final static String getDiffFilePath() {
        return getDownloadFilePath() + ".diff";
    }

    /**
     * Returns true when a task is already running or one was just started. A new download starts
     * only in auto mode, when the IsWIFIAuth flag or the helper's auto-download setting is on, no
     * full APK file exists yet and Device.getNetType() returns 3; startDownload(true) then prefers
     * a stored diff URL.
     */
    private static boolean tryStartAutoDownload() {
        if (isDownloadInProgress()) {
            // 下载中
            return true;
        }
        if (isAutoUpdateEnabled()) {
            // 是否自动下载
            if ((isWifiAutoDownload() || DialogVisibilityHelper.isAutoDownloadEnabled())
                    && !FILE.isExist(getDownloadFilePath())) {
                if (Device.getNetType() == 3) {
                    startDownload(true);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An update counts as known only with a version id, a file name and at least one of the full
     * or diff URLs.
     */
    private static boolean hasUpdateInfo() {
        String cid = SPHelper.getInstance().getString(DOWNLOAD_VERSION_KEY, "");
        String downloadULR = SPHelper.getInstance().getString(DOWNLOAD_URL_KEY, "");
        String diffDownloadULR = SPHelper.getInstance().getString(DIFF_DOWNLOAD_URL_KEY, "");
        String fileName = SPHelper.getInstance().getString(DOWNLOAD_FILE_NAME_KEY, "");
        return !(STR.isEmptyNull(cid) || (STR.isEmptyNull(downloadULR) && STR.isEmptyNull(diffDownloadULR))
                || STR.isEmptyNull(fileName));
    }

    /**
     * False until setAutoUpdateFlag has run, so without a stored value the manual-mode branches
     * apply.
     */
    private static boolean isAutoUpdateEnabled() {
        return SPHelper.getInstance().getBoolean(AUTO_UPDATE_KEY, false);
    }

    /** 启动时：版本或渠道变化则清掉旧的升级信息和安装包 */
    public static void init() {
        checkAppVersionChanged();
    }

    public static boolean needUpdate() {
        return hasUpdateInfo();
    }

    /**
     * Reports whether the full or diff download task is in status 1.
     */
    public static boolean isInstalling() {
        return isDownloadInProgress();
    }

    /**
     * The result of tryStartAutoDownload is dropped, so callers cannot tell whether a download
     * started.
     */
    public static void startUpdate() {
        tryStartAutoDownload();
    }

    /**
     * A non-silent refresh, so message 1111113 may be sent.
     */
    public static void refreshUpdateStatus() {
        refreshUpdateState(false);
    }

    /**
     * Held weakly so tracking does not keep a closed dialog reachable; readers check both the
     * reference and its referent before use.
     */
    private static WeakReference<UpdateDialog> currentDialog;
    /**
     * Read by onUpdateChecked, where true skips the ready-to-install branch and falls through to
     * the canShowUpdate path.
     */
    public static boolean checkingUpdate = false;
}
