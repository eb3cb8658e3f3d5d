package com.torbedor.iReader.office;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.util.Locale;

/**
 * Office documents on the shelf (doc, xls, ppt, pdf, ...; book types 14 to 22) are not read in the
 * app: they are handed to an app of the system that views them.
 */
public class OfficeOpener {

    private static final String TAG = "OfficeOpener";

    /**
     * @param bookSrc where the book came from (kept for the record)
     */
    public static void open(String path, int bookSrc) {
        openFile(path, bookSrc);
    }

    public static void openFile(String path, int bookSrc) {
        if (path == null || !FILE.isExist(path)) {
            APP.showToast("文件不存在");
            return;
        }
        Activity activity = APP.getCurrActivity();
        Context context = activity != null ? activity : APP.getAppContext();
        Uri uri = Util.getFileUrl(context, new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, getMimeType(path));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LOG.E(TAG, "no viewer for " + path + " (src " + bookSrc + ")");
            APP.showToast("没有可以打开此文件的应用");
        }
    }

    static String getMimeType(String path) {
        int dot = path.lastIndexOf('.');
        String ext = dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return mime == null ? "*/*" : mime;
    }
}
