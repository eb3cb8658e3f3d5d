/*
 * Classifies scanned codes and reads the app's QR answers. The format checks sort zxing results
 * into ISBN-style bar codes and QR codes; the text checks tell the app's own server pages, Wi-Fi
 * transfer addresses and other web links apart; the parse methods copy JSON fields into BookItem2,
 * LinkInfo and ErrorInfo objects. The text checks can overlap, so the caller decides their order;
 * an http address on the server host also passes isLinkUrl.
 */
package com.dj.cihuai.barcode;

import android.net.Uri;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.torbedor.iReader.app.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * What a scanned code is (ISBN bar code, QR code; the app's own QR page, a Wi-Fi transfer
 * address, a web link) and the parts of the app's QR answers.
 */
public class BarcodeTypeUtil {

    /** http://a.b.c.d:port[/] - the address a Wi-Fi transfer server shows. */
    private static final Pattern WIFI_SERVER = Pattern.compile("^https?://\\d{1,3}(\\.\\d{1,3}){3}:\\d{2,5}/?$");

    /**
     * The four retail product formats, EAN-13, EAN-8, UPC-A and UPC-E, count as ISBN codes; the
     * content itself is not checked.
     */
    public static boolean isIsbnFormat(BarcodeFormat format) {
        return format == BarcodeFormat.EAN_13 || format == BarcodeFormat.EAN_8
                || format == BarcodeFormat.UPC_A || format == BarcodeFormat.UPC_E;
    }

    public static boolean isQrFormat(BarcodeFormat format) {
        return format == BarcodeFormat.QR_CODE;
    }

    /** A page of the app's own server (its QR answers and logins). */
    public static boolean isWebQrUrl(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // Only hosts are compared, ignoring case, so scheme, port and path do not matter. Text
        // without a host, such as plain words, gives null and therefore false.
        String host = Uri.parse(text).getHost();
        String serverHost = Uri.parse(URL.URL_BASE_PHP).getHost();
        return host != null && host.equalsIgnoreCase(serverHost);
    }

    public static boolean isWifiBookUrl(String text) {
        return !TextUtils.isEmpty(text) && WIFI_SERVER.matcher(text.trim()).matches();
    }

    public static boolean isLinkUrl(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String lower = text.trim().toLowerCase();
        // Only the scheme prefix is tested, ignoring case, after trimming.
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /** The books of a QRDownload answer's Data {books:[...]}; null when there are none. */
    public static ArrayList<BookItem2> parseDownloadList(JSONObject data) {
        // A missing or non-array "books" gives null, while an array with no object entries gives
        // an empty list.
        JSONArray books = data == null ? null : data.optJSONArray("books");
        if (books == null) {
            return null;
        }
        ArrayList<BookItem2> list = new ArrayList<>();
        for (int i = 0; i < books.length(); i++) {
            JSONObject o = books.optJSONObject(i);
            if (o == null) {
                continue;
            }
            BookItem2 item = new BookItem2();
            item.data = o;
            item.bookName = o.optString("bookName");
            // fileName falls back to bookName when absent; other missing strings become "" and
            // missing ints become 0 through optString and optInt.
            item.fileName = o.optString("fileName", item.bookName);
            item.downloadUrl = o.optString("downloadUrl");
            item.bookType = o.optInt("bookType");
            item.category = o.optInt("category");
            item.subCategory = o.optInt("subCategory");
            item.resourceName = o.optString("resourceName");
            item.resourceId = o.optString("resourceId");
            item.resourceType = o.optString("resourceType");
            item.resourceVersion = o.optString("resourceVersion");
            list.add(item);
        }
        return list;
    }

    /**
     * Returns null only for null data; missing fields become empty strings.
     */
    public static LinkInfo parseLinkInfo(JSONObject data) {
        if (data == null) {
            return null;
        }
        LinkInfo info = new LinkInfo();
        info.type = data.optString("type");
        info.url = data.optString("url");
        return info;
    }

    /**
     * Returns null only for null data; a missing code becomes 0 and a missing message an empty
     * string.
     */
    public static ErrorInfo parseErrorInfo(JSONObject data) {
        if (data == null) {
            return null;
        }
        ErrorInfo info = new ErrorInfo();
        info.code = data.optInt("code");
        info.message = data.optString("message");
        return info;
    }
}
