/*
 * Collects diagnostics for one report as a string parameter map plus attached files, which build()
 * turns into an info.json file and a zip archive. build() sets the report directory and zip path,
 * fills common device and account parameters, lets the subclass hook onBuild add more, writes
 * every parameter into info.json, then zips the attached files. Each attached file carries a flag
 * telling whether it is deleted once zipping succeeds, and the running size total is capped at 4
 * MiB.
 */
package com.dj.cihuai.report;

import android.os.Build;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.repair.ClientDataUtil;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.report.Severity;
import com.torbedor.report.report.ReportField;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReportBundle {

    /**
     * Map shared with the caller; stays null when the constructor rejects its arguments, and then
     * putExtra, fillCommonParams and writeInfoJson all do nothing.
     */
    protected Map<String, String> extras;

    /**
     * report 路径
     */
    protected String reportDir;

    private ReportField reportField;

    /**
     * Running sum of attached file sizes, compared with MAX_BUNDLE_SIZE on each add.
     */
    private long totalSize;

    /**
     * Attached file or directory mapped to its delete-after-zip flag; null until the first file is
     * added.
     */
    private ArrayMap<File, Boolean> files;

    /**
     * Only stored and returned through its setter and getter; build() does not use it.
     */
    private String archivePath;

    /**
     * Set by build(); compressFiles returns null while it is still null.
     */
    private String zipPath;

    public static final String USER_ID_KEY = "user_id";

    public static final String DEVICE_ID_KEY = "device_id";

    public static final String APP_VERSION_KEY = "app_version";

    public static final String NETWORK_KEY = "network";

    public static final String CHANNEL_ID_KEY = "channel_id";

    public static final String APP_PLATFORM_KEY = "app_platform";

    public static final String BOOK_ID_KEY = "book_id";

    public static final String SCENE_KEY = "scene";

    public static final String MODEL_NUMBER_KEY = "model_number";

    public static final String ANDROID_RELEASE_KEY = "android_release";

    public static final String TIMESTAMP_KEY = "ts";
    public static final String SCENE_REASON_KEY = "scene_reason";
    public static final String ERROR_MSG_KEY = "error_msg";
    public static final String SCENE_REASON_CODE_KEY = "scene_reason_code";

    /**
     * 1024 * 1024 * 4 = 4,194,304 bytes.
     */
    private static final long MAX_BUNDLE_SIZE = 1024 * 1024 * 4L;



    private static final String ARCHIVE_SUFFIX = ".iz";


    /**
     * Fields are set only when both arguments are non-null, so extras and reportField are either
     * both set or both null.
     */
    public ReportBundle(ReportField field, Map<String, String> extras) {
        if (extras != null && field != null) {
            this.extras = extras;
            reportField = field;
        }
    }

    /**
     * Called by build() after the common parameters are filled and before info.json is written, so
     * entries put here reach info.json and files added here are zipped.
     */
    public abstract void onBuild();

    public abstract Severity getSeverity();

    /**
     * Runs only after the zip finished; deletes each file flagged true, such as the generated
     * info.json, and leaves flagged-false files in place.
     */
    private void deleteMarkedFiles() {
        if (files != null && !files.isEmpty()) {
            Set<Map.Entry<File, Boolean>> entries = files.entrySet();
            for (Map.Entry<File, Boolean> entry : entries) {
                if (entry.getValue()) {
                    File key = entry.getKey();
                    key.delete();
                }
            }
        }
    }

    private void writeInfoJson(Map<String, String> params) {
        if (params == null) {
            return;
        }
        try {
            // The scene message goes into the map itself, so it is also in the map build()
            // returns.
            params.put("scene_message", reportField.getValue());
            String fileName = reportDir + File.separator + "info.json";
            File informFile = new File(fileName);
            if (!informFile.exists()) {
                informFile.createNewFile();
            }
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            byte[] datas = jsonObject.toString().getBytes();
            FILE.writeFile(datas, informFile.getAbsolutePath());
            // Flagged for deletion, so info.json exists on disk only until it has been copied into
            // the archive.
            addFileMarked(informFile, true);
        } catch (JSONException e) {
            LOG.e("JSONException", e);
        } catch (IOException e) {
            LOG.e("IOException", e);
        }
    }

    /**
     * Plain files become one entry named base plus the file name, copied in 1 KiB chunks; a
     * directory gets no entry of its own but appends its name and a separator to base for its
     * children, e.g. logs/sub/a.txt for file a.txt in sub inside an attached directory logs.
     */
    private static void addToZip(ZipOutputStream out, File f, String base) throws Exception {
        if (!f.isDirectory()) {
            final byte[] buf = new byte[1024];
            int len;
            InputStream in = new FileInputStream(f);
            out.putNextEntry(new ZipEntry(base + f.getName()));
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.closeEntry();
            in.close();
        } else {
            File[] files = f.listFiles();
            for (File file : files) {
                addToZip(out, file, base + f.getName() + File.separator);
            }
        }
    }


    /**
     * Runs before onBuild, so these values overwrite any caller entries under the same keys while
     * subclasses can still replace them; ts is the build time in milliseconds.
     */
    private void fillCommonParams(Map<String, String> params) {
        if (params == null) {
            return;
        }
        params.put(ReportBundle.USER_ID_KEY, Account.getInstance().getUserName());
        params.put(ReportBundle.DEVICE_ID_KEY, ClientDataUtil.getDeviceId(APP.getAppContext()));
        params.put(ReportBundle.APP_VERSION_KEY, Device.APP_UPDATE_VERSION);
        params.put(NETWORK_KEY, DeviceInfor.getNetAndApnType(APP.getAppContext()) + "");
        params.put(ReportBundle.CHANNEL_ID_KEY, Device.CUSTOMER_ID);
        params.put(ReportBundle.APP_PLATFORM_KEY, "501656");
        params.put(SCENE_KEY, reportField.getCode() + "");
        params.put(MODEL_NUMBER_KEY, DeviceInfor.mModelNumber + "");
        params.put(ANDROID_RELEASE_KEY, Build.VERSION.RELEASE + "");
        params.put(BOOK_ID_KEY, "");
        params.put(TIMESTAMP_KEY, System.currentTimeMillis() + "");
    }

    public void addFile(File file) {
        addFileMarked(file, false);
    }


    /**
     * 打包完成之后会删除被标记位true的文件.
     *
     * @param file 报告文件
     * @param delayDelete true 删除被标记位文件
     */
    public void addFileMarked(File file, boolean delayDelete) {
        // Missing files are ignored. The size is added first and rolled back if the total passes 4
        // MiB, so only the oversize file is refused: with 3 MiB held, a 2 MiB file is dropped but
        // a later 1 MiB file still fits at exactly 4 MiB.
        if (file != null && file.exists()) {
            if (files == null) {
                files = new ArrayMap<>();
            }
            totalSize += FILE.getFileSize(file);
            if (totalSize <= MAX_BUNDLE_SIZE) {
                files.put(file, delayDelete);
            } else {
                totalSize -= file.length();
                LOG.d("文件过大...");
            }
        }
    }

    public String getArchivePath() {
        return archivePath;
    }

    /**
     * Returns null without writing anything when build() has not yet set zipPath or no files are
     * attached.
     */
    protected File compressFiles() {
        if (zipPath == null || files == null || files.isEmpty()) {
            return null;
        }
        File zipFile = null;
        ZipOutputStream out = null;
        try {
            zipFile = new File(zipPath);
            if (!zipFile.exists()) {
                zipFile.createNewFile();
            }
            // FileOutputStream truncates any archive left at the same path by an earlier build.
            out = new ZipOutputStream(new FileOutputStream(zipFile));
            for (Map.Entry<File, Boolean> entry : files.entrySet()) {
                File f = entry.getKey();
                if (!f.exists()) {
                    continue;
                }
                // An attached directory contributes its children under its own name rather than
                // its full path.
                if (f.isDirectory()) {
                    File[] files = f.listFiles();
                    for (File file : files) {
                        addToZip(out, file, f.getName() + File.separator);
                    }
                } else {
                    addToZip(out, f, "");
                }
            }
            // Marked files are deleted only after finish() writes the zip's central directory, so
            // a failed zip keeps them.
            out.finish();
            deleteMarkedFiles();
        } catch (Exception e) {
            // On any failure the partial archive is removed and null is returned.
            if (zipFile != null) {
                zipFile.delete();
            }
            zipFile = null;
            LOG.e("compressFile::" + e);
        } finally {
            Util.close(out);
        }
        return zipFile;
    }

    public void setArchivePath(String archivePath) {
        this.archivePath = archivePath;
    }

    /**
     * @return 压缩文件的路径
     */
    public String getZipPath() {
        return zipPath;
    }

    public void putExtra(String key, String value) {
        if (extras != null) {
            extras.put(key, value);
        }
    }

    public final Map<String, String> build() {
        // Every build uses the same report directory, and the archive name joins user name and
        // device id, so a later build for the same user and device overwrites the earlier archive.
        reportDir = PATH.getWorkDir() + "report";
        FILE.createDir(reportDir);
        zipPath = reportDir + File.separator + Account.getInstance().getUserName() + "_" + ClientDataUtil.getDeviceId(APP.getAppContext()) + ARCHIVE_SUFFIX;
        fillCommonParams(extras);
        // Order matters: common parameters before onBuild so subclasses can override them,
        // info.json after onBuild so it holds their additions, and zipping last so info.json is
        // included.
        onBuild();
        writeInfoJson(extras);
        compressFiles();
        // Returns the same extras map the constructor got, now with common parameters and
        // scene_message; null if the constructor rejected its arguments.
        return extras;
    }


}
