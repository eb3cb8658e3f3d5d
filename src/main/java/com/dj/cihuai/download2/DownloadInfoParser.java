/*
 * Turns a download request from an intent Bundle, two JSON layouts or a query-string URI into a
 * FileDownloadInfor for an APK download. Each builder first reduces the supplied file name with
 * getFullPath and gives up when that returns null. It then attaches a DownloadExtInfo that carries
 * the package name and an id from DownloadIdHelper.buildId, except parseFromJsonObject, which
 * passes the callback URL in that first init argument. handleUriDownload goes one step further and
 * starts the download itself, or opens the market page. Parse failures come back as null, "" or a
 * silent return, not as exceptions.
 */
package com.dj.cihuai.download2;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.Entrance.EntranceRouter;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.fileDownload.DownloadExtInfo;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.apk.ApkDownloadConfig;
import com.torbedor.iReader.tools.STR;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class DownloadInfoParser {

    /**
     * Keeps only the last path element, so "a/b/app.apk" becomes "app.apk" before it reaches
     * getDownloadFullPath. "." and ".." are rejected because they name directories rather than
     * files. A null fileName gives a null name, which is still passed on.
     */
    public static final String getFullPath(String fileName) {
        String name = fileName == null ? null : new File(fileName).getName();
        if (".".equals(name) || "..".equals(name)) {
            return null;
        }
        return FileDownloadConfig.getDownloadFullPath(name);
    }

    /**
     * Reads fixed Bundle keys, and any key that is missing comes back as null. Only "URL" and
     * "FileName" are required, so the display name, icon, size and id may all be null.
     */
    public static final FileDownloadInfor parseFromBundle(Bundle extras) {
        if (extras == null) {
            return null;
        }

        try {
            String url = extras.getString("URL");
            String fileName = extras.getString("FileName");
            String pkgName = extras.getString("PackageName");
            String appName = extras.getString("ShowName");
            String iconurl = extras.getString("IconURL");
            String script = extras.getString("ApkSize");
            String appId = extras.getString("Id");

            // When the URL or the file name is empty, no record is built, so callers must handle
            // null.
            if (STR.isEmpty(url) || STR.isEmpty(fileName)) {
                return null;
            }

            String fullPath = getFullPath(fileName);
            if (fullPath == null) {
                return null;
            }
            // If "Id" is absent, appId is null here and is also stored as null under "appId"
            // below.
            String taskId = DownloadIdHelper.buildId(appId);
            DownloadExtInfo extInfo = new DownloadExtInfo();
            // The third and fourth arguments are fixed at "" and 0 here. parseFromJsonWithPackage
            // fills those same positions with a version name and version code.
            extInfo.init(taskId, pkgName, "", 0, false, true, true);
            extInfo.put("appId", appId);

            // The ApkSize string goes into the slot after the file name. The 0.0 slot is the one
            // handleUriDownload fills with -1.0.
            FileDownloadInfor infor = new FileDownloadInfor(
                    6, fullPath, url, iconurl, fileName, script, 0.0, appName, true);
            infor.mFileInforExt = extInfo;
            return infor;
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Takes the short-key JSON layout (url, file, pk, name, icon, size, appid). optString returns
     * "" for missing keys, so absent optional fields become empty strings, never null.
     */
    public static final FileDownloadInfor parseFromJson(String jsonString) {
        if (STR.isEmptyNull(jsonString)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(jsonString);
            String downloadurl = json.optString("url");
            String filename = json.optString("file");
            String pkgName = json.optString("pk");
            String appName = json.optString("name");
            String iconurl = json.optString("icon");
            String script = json.optString("size");
            String appId = json.optString("appid");

            if (TextUtils.isEmpty(downloadurl) ||
                    TextUtils.isEmpty(filename) ||
                    STR.isEmpty(downloadurl) || STR.isEmpty(filename)) {
                return null;
            }

            String fullPath = getFullPath(filename);
            if (fullPath == null) {
                return null;
            }
            String taskId = DownloadIdHelper.buildId(appId);
            DownloadExtInfo extInfo = new DownloadExtInfo();
            extInfo.init(taskId, pkgName, "", 0, false, true, true);
            extInfo.put("appId", appId);

            FileDownloadInfor infor = new FileDownloadInfor(
                    6, fullPath, downloadurl, iconurl, filename, script, 0.0, appName, true);
            infor.mFileInforExt = extInfo;
            return infor;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
        }

        return null;
    }

    /**
     * Uses the catalogue layout. "downloadurl" and "filename_apk" are read with getString, so if
     * either is missing, a JSONException is thrown and the broad catch returns null. A null json
     * ends the same way.
     */
    public static final FileDownloadInfor parseFromJsonObject(JSONObject json) {
        try {
            String downloadUrl = json.getString("downloadurl");
            String fileName = json.getString("filename_apk");
            String name = json.optString("softname");
            String pkgName = json.optString("packagename");
            // optInt gives 0 when "versioncode" is absent or not numeric.
            int versionCode = json.optInt("versioncode");
            String logoUrl = json.optString("softicon");
            String script = json.optString("size");
            String desc = json.optString("introduce");
            String callback_url = json.optString("callback_url");
            String versionName = json.optString("version");

            DownloadExtInfo extInfo = new DownloadExtInfo();
            // The callback URL takes the first init position, where the other builders pass the
            // buildId result. Here the version name and code are real values.
            extInfo.init(callback_url, pkgName, versionName, versionCode, false, true, true);

            String fullPath = getFullPath(fileName);
            if (fullPath == null) {
                return null;
            }
            // This longer constructor receives extInfo directly instead of through mFileInforExt.
            FileDownloadInfor infor = new FileDownloadInfor(6, fullPath, 0, downloadUrl,
                    logoUrl, fileName, script, "", "", desc, versionCode, name, true, extInfo);
            return infor;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns "" rather than null for empty input, malformed JSON or a missing "url" key, so
     * callers can concatenate the result without a null check.
     */
    public static String getJsonUrl(String jsonString) {
        if (TextUtils.isEmpty(jsonString))
            return "";
        String url = "";
        try {
            JSONObject json = new JSONObject(jsonString);
            url = json.optString("url", "");
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * The caller's pName goes into the constructor slot that parseFromJsonObject fills with the
     * download URL. Every field is read with optString or optInt, so missing keys never throw.
     */
    public static final FileDownloadInfor parseFromJsonWithPackage(JSONObject json, String pName) {
        try {
            String fileName = json.optString("ApkName", "");
            String appName = json.optString("ShowName", "");
            String logoUrl = json.optString("IconUrl", "");
            String script = json.optString("ApkSize", "");
            int vCode = json.optInt("versioncode");
            String pkgName = json.optString("ApkPackageName", "");
            // Only the exact string "1" counts as true. A missing IsInstall defaults to "1" and so
            // to true, while a missing Is2Manager defaults to "" and so to false. For example,
            // {"IsInstall":"0"} gives false for both.
            String isInstall = json.optString("IsInstall", "1");
            String is2Manager = json.optString("Is2Manager", "");
            String appId = json.optString("id", "");
            String versionName = json.optString("version");

            // A missing ApkName becomes "", which passes the "." and ".." check and is handed to
            // getDownloadFullPath.
            String fullPath = getFullPath(fileName);
            if (fullPath == null) {
                return null;
            }
            String taskId = DownloadIdHelper.buildId(appId);
            DownloadExtInfo extInfo = new DownloadExtInfo();
            extInfo.init(taskId, pkgName, versionName, vCode, false, isInstall.equals("1"), is2Manager.equals("1"));
            extInfo.put("appId", appId);

            FileDownloadInfor infor = new FileDownloadInfor(6, fullPath, 0, pName,
                    logoUrl, fileName, script, "", "", "", vCode, appName, true, extInfo);
            return infor;
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Acts on a URI's query parameters: type 1 opens the market page, and any other type starts an
     * APK download when appurl and filename are both present. Nothing is returned, and failing
     * cases simply end without a download.
     */
    public static final void handleUriDownload(Activity activity, String uri) {
        if (STR.isEmptyNull(uri)) {
            return;
        }

        try {
            Uri parseData = Uri.parse(uri);
            String appId = parseData.getQueryParameter("id");
            String type = parseData.getQueryParameter("type");
            String url = parseData.getQueryParameter("appurl");
            String name = parseData.getQueryParameter("appname");
            // The "filename" parameter serves as both the target file name and the constructor's
            // file-name argument. The size slot gets "".
            String script = parseData.getQueryParameter("filename");
            String pkgName = parseData.getQueryParameter("packagename");
            String logoUrl = parseData.getQueryParameter("softicon");
            String vCode = parseData.getQueryParameter("versionCode");

            // "type" must be a decimal integer, because Integer.parseInt is used and only
            // NullPointerException is caught below. For example, "?type=1" only opens URL_MARKET,
            // while "?type=2&appurl=…&filename=a.apk" downloads with the last init flag set.
            int queDownloadType = Integer.parseInt(type);
            if (queDownloadType == 1) {
                EntranceRouter.openUrl(activity, URL.URL_MARKET, true);
                return;
            }

            // If appurl or filename is empty, the method returns without doing anything or
            // reporting.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(script)) {
                String fullPath = getFullPath(script);
                if (fullPath == null) {
                    return;
                }
                FileDownloadInfor infor = new FileDownloadInfor(6, fullPath, url, logoUrl, script, "", -1.0, name, true);
                String taskId = DownloadIdHelper.buildId(appId);
                DownloadExtInfo extInfo = new DownloadExtInfo();
                // An absent or empty versionCode becomes -1. For example, "versionCode=37" gives
                // 37. The last flag is true only for type 2.
                extInfo.init(taskId, pkgName, "", STR.isEmptyNull(vCode) ? -1 : Integer.parseInt(vCode), false, true, queDownloadType == 2);
                extInfo.put("appId", appId);
                infor.mFileInforExt = extInfo;

                // Hands the finished record, with its extension info attached, to the APK download
                // path.
                ApkDownloadConfig.startApkDownload(activity, infor);
            }
        } catch (NullPointerException e) {
        }
    }
}
