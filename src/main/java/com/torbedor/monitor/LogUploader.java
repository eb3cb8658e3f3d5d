/*
 * Collects readable, non-empty log files with a given suffix from one directory, keeps the
 * highest-numbered ones within a file-count and byte-size limit, and uploads them as one body. The
 * chosen files are either zipped into a single entry or, without compression, only one of them is
 * copied to a temporary file. That file may then be AES-encrypted with a fresh key, whose
 * RSA-wrapped form is framed ahead of the data. configure() must run before upload(): until then
 * maxFiles is 0, and no file is ever picked. Failures are sent to ErrorReporter instead of thrown,
 * and the listener hears the start and the final result.
 */
package com.torbedor.monitor;

import android.os.Bundle;
import android.text.TextUtils;

import com.dj.cihuai.report.ErrorReporter;
import com.dj.cihuai.upload.HttpUploader;
import com.dj.cihuai.upload.UploadConstants;
import com.torbedor.iReader.Platform.UrlChecker;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.AES;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.RSA;
import com.torbedor.iReader.tools.Util;
import com.torbedor.report.ReportConfig;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

public class LogUploader {

    /**
     * 是否压缩
     */
    public static final String KEY_COMPRESS = "compress";
    /**
     * 是否加密
     */
    public static final String KEY_ENCRYPT = "encrypt";

    /**
     * 上传时的元数据
     */
    public static final String KEY_META_DATA = "metaData";
    /**
     * 单次最大上传数目
     */
    public static final String KEY_MAX_FILES = "maxFiles";
    /**
     * 单次最大上传文件大小
     */
    public static final String KEY_MAX_SIZE = "maxSize";
    protected static final String ENCODING_UTF8 = "utf-8";
    /**
     * Used by configure() when the Bundle has no maxFiles entry.
     */
    public static final int DEFAULT_MAX_FILES = 2;
    // 加密zip
    public static final String ENCRYPTED_ZIP_NAME = "menc.zip";
    // 公钥
    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCoGH8Tu/s3vsV6EIcMwHjRP3ZcOoeWW+B+Sd+dM6ekcKTDfTZD2bCH+QtorYUHL7nDYgWluapPPeol7RClS/GYOaIc5iSusOZgu2CxILE5UijsUw5jjxeXDI5UbACbUNFIMrBn76Q15ycyK5IByhuo/eYXWZc1IXGQCQttzEblZwIDAQAB";
    public static final String TAG = "MonitorUploader";
    // 临时zip
    public final static String TEMP_ZIP_NAME = "mtmp.zip";
    /**
     * Stays 0 until configure() runs, and with 0 the newest-files sublist in upload() is empty, so
     * nothing is sent.
     */
    protected int maxFiles;
    /**
     * 是否加密
     */
    protected boolean encrypt;
    /**
     * 是否压缩
     */
    protected boolean compress;
    /**
     * logPath is the directory scanned by listLogFiles(); fileSuffix is matched with endsWith
     * against each file name.
     */
    protected String logPath, fileSuffix;
    protected UploadListener listener;
    /**
     * Byte limit on the summed lengths of the files sent at once; 0 means no limit.
     */
    protected int maxSize;
    protected String appKey, uploadUrl;
    /**
     * Name of the single zip entry that holds all selected log files, written one after another.
     */
    protected static final String ZIP_ENTRY_LOG_DATA = "LogData";
    protected static final String ZIP_ENTRY_META_DATA = "MetaData";
    /**
     * Written as its own zip entry only when compressing and non-empty; the uncompressed path
     * never sends it.
     */
    protected String metaData;

    /**
     * 日志上传回调接口
     */
    public interface UploadListener {
        /**
         * Called at the start of upload(), before any file is listed.
         */
        public void onUploadStart(LogUploader sender);

        /**
         * Called from upload()'s finally block, so it also fires after early returns and
         * exceptions, with result false in those cases.
         */
        public void onUploadFinished(LogUploader sender, boolean result);
    }

    /**
     * 构造函数
     *
     * @param logPath    上传日志目录
     * @param fileSuffix 文件后缀
     * @param uploadUrl  上传地址
     * @param appKey     上传appKey
     */
    public LogUploader(String logPath, String fileSuffix, String uploadUrl, String appKey) {
        // The user name and timestamp are read once here, so every later upload() from this
        // instance reuses the same URL and ts value.
        this.logPath = logPath;
        this.appKey = appKey;
        this.fileSuffix = fileSuffix;
        // 两种不同的上传地址
        if (UploadConstants.APP_KEY_CUSTOM_URL.equalsIgnoreCase(appKey)) {
            // The caller's URL is used as given only when appKey equals the custom-URL key,
            // ignoring case; any other key gets the built report URL.
            this.uploadUrl = uploadUrl;
        } else {
            // user_id与ts为固定参数
            this.uploadUrl = ReportConfig.getBaseUrl() + "log_agent/pflog?user_id=" + Account.getInstance().getUserName() + "&ts=" + System.currentTimeMillis();
        }

        // Checked after the URL is chosen, so an empty custom URL also fails here with
        // IllegalArgumentException.
        if (TextUtils.isEmpty(this.logPath) || TextUtils.isEmpty(this.appKey) || TextUtils.isEmpty(this.uploadUrl)) {
            throw new IllegalArgumentException("MonitorUpload <init>");
        }
    }

    /**
     * 将需要上传的文件压缩成一个zip包待上传
     *
     * @param files     将要压缩的文件列表
     * @param outputZip 压缩生成的zip文件路径
     * @return 成功返回true，否则返回false
     */
    private boolean zipFiles(List<File> files, String outputZip) {
        ZipOutputStream zipos = null;
        BufferedInputStream bins = null;
        boolean isSuccess = true;
        try {
            byte buffer[] = new byte[4096];
            zipos = new ZipOutputStream(new FileOutputStream(outputZip));
            // Every log file is streamed into this one entry back to back, so the archive does not
            // keep the boundaries between files.
            ZipEntry zipEntry = new ZipEntry(ZIP_ENTRY_LOG_DATA);
            zipos.putNextEntry(zipEntry);
            for (File file : files) {
                LOG.E("LOG", "Write File:" + file.getAbsolutePath());
                // Each file is read through a 4096-byte buffer that matches the copy buffer.
                bins = new BufferedInputStream(new FileInputStream(file), buffer.length);
                int len;
                while ((len = bins.read(buffer)) != -1) {
                    zipos.write(buffer, 0, len);
                }
                zipos.flush();
            }
            // The metadata entry follows the log data; putNextEntry closes the LogData entry
            // first.
            if (!TextUtils.isEmpty(metaData)) {
                zipEntry = new ZipEntry(ZIP_ENTRY_META_DATA);
                zipos.putNextEntry(zipEntry);
                zipos.write(metaData.getBytes(ENCODING_UTF8));
                zipos.flush();
            }
            // Closes whichever entry is open last, LogData or MetaData.
            zipos.closeEntry();

        } catch (Exception e) {
            // Any I/O or encoding error makes the method return false; the partly written zip is
            // later removed by upload()'s finally block.
            isSuccess = false;
        } finally {
            FILE.close(zipos);
            FILE.close(bins);
        }
        return isSuccess;
    }

    /**
     * 上传服务器
     *
     * @param filePath 要上传的文件路径
     * @param aesKey   加密使用的AES密钥，为空时不加密
     * @return 成功返回true，否则返回false
     */
    private boolean uploadZip(String filePath, String aesKey) {
        // Starts false, so each early return and each exception yields a failed upload.
        boolean isSuccess = false;
        String urlPath = uploadUrl;
        String key = appKey;
        byte buffer[] = new byte[4096];
        ByteArrayOutputStream out = null;
        BufferedInputStream ins = null;
        try {
            File file = new File(filePath);
            // A missing file is reported and treated as a failure rather than thrown.
            if (!file.exists()) {
                ErrorReporter.getInstance().report(uploadUrl, new NullPointerException("zip file no exists"), 0);
                return isSuccess;
            }
            // The whole file is loaded into memory, because the encrypted framing needs the data
            // length before the body is built.
            out = new ByteArrayOutputStream();
            ins = new BufferedInputStream(new FileInputStream(file));
            int len;
            while ((len = ins.read(buffer, 0, buffer.length)) > 0) {
                out.write(buffer, 0, len);
            }
            // An empty body is refused before any network call.
            if (out.size() <= 0) {
                LOG.E(TAG, "Upload empty data!");
                ErrorReporter.getInstance().report(uploadUrl, new IllegalArgumentException("Upload empty data!"), 0);
                return isSuccess;
            }
            // 校验url
            if (UrlChecker.isInvalidUrl(urlPath)) {
                // A URL rejected by UrlChecker is reported and nothing is sent.
                LOG.E(TAG, "Upload url error!");
                ErrorReporter.getInstance().report(uploadUrl, new IllegalArgumentException("Upload url error!"), 0);
                return isSuccess;
            }
            // 上传
            HttpUploader uploader = new HttpUploader();
            // The plain bytes are copied out here, before out is reset below, so the buffer can be
            // reused for the framed body.
            byte[] data = out.toByteArray();
            // Framed body: length of JSON, JSON holding the RSA-wrapped key, length of data, data.
            // Example: a 40-byte JSON and 1000 bytes of data give intToBytes(40), the JSON,
            // intToBytes(1000), then the 1000 bytes.
            if (!TextUtils.isEmpty(aesKey)) {
                // Marks the request as encrypted so the receiver can tell it to read the framed
                // layout.
                urlPath = urlPath + "&encrypt_method=1";
                LOG.log2File(urlPath);
                // 使用公钥进行加密aesKey
                String encryptKey = RSA.encrypt(aesKey, PUBLIC_KEY);
                LOG.d("aes2 doUpload encryptKey: " + encryptKey);
                // json对象上传
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("AesKey", encryptKey);
                jsonObject.put("encrypt_method", "1");
                String jsonStr = jsonObject.toString();
                // aesKey json长度
                byte[] aesKeySize = HttpUploader.intToBytes(jsonStr.getBytes().length);
                // 原始数据的长度
                byte[] contentSize = HttpUploader.intToBytes(data.length);
                out.reset();
                // 重新拼接data
                out.write(aesKeySize);
                out.write(jsonStr.getBytes());
                out.write(contentSize);
                out.write(data);
            }
            // The body is sent with appKey through HttpUploader; without encryption it is the file
            // bytes unchanged.
            String response = uploader.upload(key, urlPath, out.toByteArray());
            LOG.E(TAG, "RESPONSE:" + response);
            // Success depends only on the response JSON, not on the transport.
            isSuccess = isSuccessResponse(response);
        } catch (Exception e) {
            // Any exception, including JSON and RSA errors, is reported and leaves the result
            // false.
            ErrorReporter.getInstance().report(uploadUrl, e, 0);
            e.printStackTrace();
        } finally {
            Util.close(ins);
            Util.close(out);
        }
        return isSuccess;
    }

    /**
     * 检查返回值是否成功
     *
     * @param response 上传返回值
     * @return 成功返回true，否则返回false
     */
    private boolean isSuccessResponse(String response) {
        // Empty or null responses count as failure.
        if (TextUtils.isEmpty(response)) {
            return false;
        }
        boolean isSuccess = false;
        try {
            JSONObject obj = new JSONObject(response);
            // A missing or non-integer code throws, is swallowed below, and gives false; only code
            // 0 counts as success.
            int code = obj.getInt("code");
            if (code == 0) {
                isSuccess = true;
            }
        } catch (Exception e) {
        }
        return isSuccess;
    }

    /**
     * aes加密
     *
     * @param srcPath   源文件路径
     * @param decs      加密后文件路径
     * @param randomKey AES密钥
     * @return 成功返回true，否则返回false
     */
    private boolean encryptFile(String srcPath, String decs, String randomKey) throws Exception {
        // Writes the encrypted copy to decs and leaves srcPath in place, so the caller must delete
        // both.
        return AES.encryptFile(randomKey, srcPath, decs);
    }

    /**
     * 获取要上传的匹配日志文件列表
     *
     * @return 返回要上传的文件列表，目录不存在时返回null
     */
    protected List<File> listLogFiles() {
        final File path = new File(logPath);
        // Returns null, not an empty list, when the directory does not exist.
        if (!path.exists())
            return null;
        final List<File> files = new ArrayList<File>();
        // The filter fills the list as a side effect, so the return value of listFiles is not
        // used.
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file == null) {
                    return false;
                }
                // Empty files, and entries whose length reads as 0, are skipped.
                if (file.length() <= 0) {
                    return false;
                }
                if (file.getName().endsWith(fileSuffix) && file.canRead()) {
                    files.add(file);
                    return true;
                }
                return false;
            }
        };
        path.listFiles(filter);
        return files;
    }

    /**
     * 配置发送参数
     *
     * @param data 配置
     */
    public void configure(Bundle data) {
        // Missing booleans default to false, so compression and encryption are off unless asked
        // for.
        compress = data.getBoolean(KEY_COMPRESS);
        encrypt = data.getBoolean(KEY_ENCRYPT);
        metaData = data.getString(KEY_META_DATA);
        maxFiles = data.getInt(KEY_MAX_FILES, DEFAULT_MAX_FILES);
        // Default 0 turns the size limit off in upload().
        maxSize = data.getInt(KEY_MAX_SIZE, 0);
    }

    /**
     * 做实际的文件上传操作
     */
    public void upload() {
        // 单次单个上传文件最大值
        boolean limitSize = maxSize != 0;
        LOG.E("LOG", "MonitorLogPath:" + logPath);
        LOG.E("LOG", "MonitorLogUploadUrl:" + uploadUrl);
        LOG.E("LOG", "MonitorLogMaxSize:" + maxSize);
        LOG.E("LOG", "MonitorLogCompress:" + compress);
        LOG.E("LOG", "MonitorLogEncrypt:" + encrypt);

        // The temporary copy lives in the internal cache; the encrypted copy goes to the general
        // cache directory.
        String tempZipPath = PATH.getCacheDirInternal() + TEMP_ZIP_NAME;
        String encZipPath = PATH.getCacheDir() + ENCRYPTED_ZIP_NAME;

        String generatedZipPath = null;
        String temptPath = null;
        boolean isSuccess = false;
        try {
            if (listener != null) {
                listener.onUploadStart(this);
            }
            List<File> files = listLogFiles();

            // An empty match list is reported and upload stops; the finally block still notifies
            // the listener.
            if (files != null && files.isEmpty()) {
                LOG.E("LOG", "No file to upload");
                ErrorReporter.getInstance().report(uploadUrl, new NullPointerException("No file to upload"), 0);
                return;
            }
            // 排序
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    // Names are compared as integers, giving ascending order with the highest
                    // number last. Example: "12" vs "5" gives 7, so "12" sorts after "5". If a
                    // name does not parse, the ids keep whatever was set, 0 by default.
                    int idl = 0;
                    int idr = 0;
                    try {
                        idl = Integer.parseInt(lhs.getName());
                        idr = Integer.parseInt(rhs.getName());
                    } catch (Exception e) {
                    }
                    // Equal File objects compare as 0 even when their names parse to different
                    // values.
                    return lhs.equals(rhs) ? 0 : idl - idr;
                }
            });
            // 筛排序过后的文件，找出最新的几个文件，若限制单次上传数量则从最新文件开始，安照这个数量进行上传
            int count = files.size();
            // Keeps the last maxFiles entries. Example: 5 files and maxFiles 2 give subList(3, 5);
            // 1 file gives subList(0, 1).
            List<File> sizeableFiles = files.subList(count - (count <= maxFiles ? count : maxFiles), count);
            // Only reached when maxFiles is 0, so that no file is taken.
            if (sizeableFiles.isEmpty()) {
                ErrorReporter.getInstance().report(uploadUrl, new NullPointerException("sizeableFiles.isEmpty()"), 0);
                return;
            }

            // 从末尾开始依次验证单次是否超过上传大小限制
            count = sizeableFiles.size();
            // Walks from the newest file backwards, counting files until the running total passes
            // maxSize. Example: sizes [300, 500] with maxSize 600: 500 fits (count 1), 800
            // exceeds, so only the newest is sent.
            int fileCount = 0;
            int size = 0;
            for (int i = count - 1; i >= 0; --i) {
                size += sizeableFiles.get(i).length();
                if (limitSize && size > maxSize) {
                    break;
                }
                ++fileCount;
            }
            // 计算单次上传的大小满足单次上传文件，检查是否可以上传
            List<File> needToSend;
            // Zero means the newest file alone is larger than maxSize.
            if (fileCount == 0) {
                LOG.E("LOG", "file is too large for upload");
                ErrorReporter.getInstance().report(uploadUrl, new IllegalArgumentException("file is too large for upload"), 0);
                return;
            }
            // The newest fileCount files, still in ascending order.
            needToSend = sizeableFiles.subList(count - fileCount, count);

            if (compress) {
                // 多个文件压缩成zip包上传
                if (!zipFiles(needToSend, tempZipPath)) {
                    LOG.E("LOG", "file compress fail for upload");
                    ErrorReporter.getInstance().report(uploadUrl, new IllegalArgumentException("file compress fail for upload"), 0);
                    return;
                }
            } else if (needToSend.size() > 0) {
                // 只上传第一个文件
                generatedZipPath = needToSend.get(0).getAbsolutePath();
                // 复制到临时文件
                FILE.copyFileUsingFileChannels(generatedZipPath, tempZipPath);
            }

            if (encrypt) {
                // AES密钥生成
                String aesKey = AES.getRandomKey();
                if (!encryptFile(tempZipPath, encZipPath, aesKey)) {
                    LOG.E("LOG", "file encrypt fail for upload");
                    ErrorReporter.getInstance().report(uploadUrl, new IllegalArgumentException("file encrypt fail for upload"), 0);
                    return;
                }
                generatedZipPath = encZipPath;
                // temptPath records the file actually uploaded, so the finally block deletes it
                // along with the temporary zip.
                temptPath = generatedZipPath;
                isSuccess = uploadZip(generatedZipPath, aesKey);
            } else {
                // The unencrypted path uploads the temporary file directly.
                generatedZipPath = tempZipPath;
                temptPath = generatedZipPath;
                isSuccess = uploadZip(generatedZipPath, null);
            }
        } catch (Exception e) {
            // Runtime errors from sorting, copying or encrypting end here and are reported.
            e.printStackTrace();
            ErrorReporter.getInstance().report(uploadUrl, e, 0);
        } finally {
            // 删除生成的临时文件
            FILE.delete(tempZipPath);
            FILE.delete(temptPath);
            if (listener != null) {
                // Receives the upload result, which is false for every early exit.
                listener.onUploadFinished(this, isSuccess);
            }
        }
    }

    /**
     * Must be set before upload() for the start callback to fire.
     */
    public void setListener(UploadListener listener) {
        this.listener = listener;
    }


    /**
     * Returns the resolved URL, including the timestamp fixed at construction.
     */
    public String getUploadUrl() {
        return uploadUrl;
    }
}
