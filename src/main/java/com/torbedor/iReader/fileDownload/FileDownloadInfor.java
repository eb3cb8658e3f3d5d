/*
 * Holds one download list entry: what the file is, where it goes, how it is shown, and its live
 * transfer state in mDownload_INFO, which the FileDownload task shares. toJson and fromJson turn
 * an entry into the record the manager saves and back again, with the extra facts nested under
 * "ext". isCRC checks a finished file against the list's checksum.
 */
package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.core.download.DOWNLOAD_INFO;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * One entry of the file download list (fonts, plugins, APKs, the update package). mType says what
 * the file is: 1 Chinese font, 7 English font, 6 APK, 17 plugin, 4096 a local font not from the
 * list. The download state itself is mDownload_INFO.
 */
public class FileDownloadInfor {

    public int mType;
    public DOWNLOAD_INFO mDownload_INFO;
    public String mDownloadURL;
    public String mIConURL;
    public String mFileName;
    public String mShowSize;
    public String mApplyVersion;
    public String mCRC;
    public String mIntroduce;
    public double mVersion;
    public String mShowName;
    /** whether the user started it; automatic tasks start by themselves on Wi-Fi */
    public boolean mIsUserStart;
    public boolean mAutoDownload;
    public DownloadExtInfo mFileInforExt;
    /** a paid font: listed first */
    public boolean mNeedBuy;
    /** when the download was last started, ms */
    public long mStartDownloadTime;
    /** download without installing */
    private boolean mIsOnlyDownload;

    public FileDownloadInfor(int type, String filePath, String url, String iconUrl, String fileName,
                             String showSize, double version, String showName, boolean isUserStart) {
        // Short form for entries without list details: status 0, an empty apply version, CRC and
        // introduction, and no extra facts.
        this(type, filePath, 0, url, iconUrl, fileName, showSize, "", "", "", version, showName, isUserStart, null);
    }

    public FileDownloadInfor(int type, String filePath, int downloadStatus, String url, String iconUrl,
                             String fileName, String showSize, String applyVersion, String crc, String introduce,
                             double version, String showName, boolean isUserStart, DownloadExtInfo ext) {
        mType = type;
        mDownload_INFO = new DOWNLOAD_INFO(url, filePath, 0, true, false);
        // The status is set after the state object is built, so a restored entry keeps its saved
        // status.
        mDownload_INFO.downloadStatus = downloadStatus;
        mDownloadURL = url;
        mIConURL = iconUrl;
        mFileName = fileName;
        mShowSize = showSize;
        mApplyVersion = applyVersion;
        mCRC = crc;
        mIntroduce = introduce;
        mVersion = version;
        mShowName = showName;
        mIsUserStart = isUserStart;
        mFileInforExt = ext;
    }

    public String getFilePath() {
        return mDownload_INFO.filePathName;
    }

    public boolean isIsOnlyDownload() {
        return mIsOnlyDownload;
    }

    public void setIsOnlyDownload(boolean onlyDownload) {
        mIsOnlyDownload = onlyDownload;
    }

    /**
     * The finished file is there and, when the list gave a CRC32 (hex), matches it.
     */
    public boolean isCRC() {
        // No file at the path means not done, whatever the CRC.
        File file = new File(getFilePath());
        if (!file.isFile()) {
            return false;
        }
        // A list without a CRC accepts any file that is there.
        if (mCRC == null || mCRC.length() == 0) {
            return true;
        }
        CRC32 crc = new CRC32();
        // The file is read 8 KB at a time, so a large file needs no big buffer. A read error
        // counts as a mismatch.
        byte[] buf = new byte[8192];
        try (InputStream in = new FileInputStream(file)) {
            int n;
            while ((n = in.read(buf)) != -1) {
                crc.update(buf, 0, n);
            }
        } catch (IOException e) {
            return false;
        }
        // Long.toHexString writes no leading zeros, so they are stripped from the list's value
        // too, keeping at least one digit. CRC 0x0A1B2C3D gives "a1b2c3d", and the list's
        // "0A1B2C3D" becomes "A1B2C3D", so the two match when case is ignored.
        return Long.toHexString(crc.getValue()).equalsIgnoreCase(mCRC.replaceFirst("^0+(?=.)", ""));
    }

    /**
     * Writes every field under a short key that fromJson reads back. Errors are swallowed, so a
     * partial object may come out.
     */
    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", mType);
            json.put("path", mDownload_INFO.filePathName);
            json.put("status", mDownload_INFO.downloadStatus);
            json.put("total", mDownload_INFO.fileTotalSize);
            json.put("url", mDownload_INFO.downloadUrl);
            json.put("icon", mIConURL);
            json.put("fileName", mFileName);
            json.put("showSize", mShowSize);
            json.put("applyVersion", mApplyVersion);
            json.put("crc", mCRC);
            json.put("introduce", mIntroduce);
            json.put("version", mVersion);
            json.put("showName", mShowName);
            json.put("userStart", mIsUserStart);
            json.put("auto", mAutoDownload);
            json.put("onlyDownload", mIsOnlyDownload);
            json.put("needBuy", mNeedBuy);
            json.put("startTime", mStartDownloadTime);
            if (mFileInforExt != null) {
                json.put("ext", mFileInforExt.toJson());
            }
        } catch (Exception ignored) {
        }
        return json;
    }

    static FileDownloadInfor fromJson(JSONObject json) {
        // Missing strings read as empty, numbers as 0 and flags as false. ext is null when the
        // record has none.
        FileDownloadInfor infor = new FileDownloadInfor(json.optInt("type"), json.optString("path"),
                json.optInt("status"), json.optString("url"), json.optString("icon"), json.optString("fileName"),
                json.optString("showSize"), json.optString("applyVersion"), json.optString("crc"),
                json.optString("introduce"), json.optDouble("version", 0), json.optString("showName"),
                json.optBoolean("userStart"), DownloadExtInfo.fromJson(json.optJSONObject("ext")));
        // Size, flags and start time are not constructor arguments, so they are set after the
        // constructor.
        infor.mDownload_INFO.fileTotalSize = json.optInt("total");
        infor.mAutoDownload = json.optBoolean("auto");
        infor.mIsOnlyDownload = json.optBoolean("onlyDownload");
        infor.mNeedBuy = json.optBoolean("needBuy");
        infor.mStartDownloadTime = json.optLong("startTime");
        return infor;
    }

    @Override
    public String toString() {
        // Returns the JSON text of the record, as saved.
        return toJson().toString();
    }
}
