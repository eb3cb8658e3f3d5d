/*
 * Turns book ids and ISBNs into detail-page URLs and opens them, and also formats book names,
 * share JSON and dates for the book-list detail screens. Each opener builds one URL string and
 * picks a route from the current activity. If that activity is an ActivityBase, the URL goes
 * through DynamicPluginLauncher.launchUrl; otherwise it goes through EntranceRouter.openUrl with
 * an empty second argument. All methods are static and keep no state between calls.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.os.Bundle;
import android.text.TextUtils;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ============================================
 *
 * @ClassName BookDetailNavigator
 * 书单详情页入口导流
 * ============================================
 */
public class BookDetailNavigator {
    public static final int BOOKLIST_DETAIL_CODE_31219 = 31219;
    public static final int BOOKLIST_DETAIL_CODE_31218 = 31218;
    public static final int BOOKLIST_DETAIL_CODE_31217 = 31217;
    public static final int BOOKLIST_DETAIL_CODE_31216 = 31216;
    public static final int BOOKLIST_DETAIL_CODE_31215 = 31215;
    public static final int BOOKLIST_DETAIL_CODE_31214 = 31214;
    public static final int BOOKLIST_DETAIL_CODE_31213 = 31213;
    public static final int BOOKLIST_DETAIL_CODE_31207 = 31207;
    public static final int BOOKLIST_DETAIL_CODE_31206 = 31206;
    public static final int BOOKLIST_DETAIL_CODE_31205 = 31205;
    public static final int BOOKLIST_DETAIL_CODE_31204 = 31204;
    public static final int BOOKLIST_DETAIL_CODE_31203 = 31203;
    public static final int BOOKLIST_DETAIL_CODE_31202 = 31202;
    public static final int BOOKLIST_DETAIL_CODE_31201 = 31201;
    public static final int BOOKLIST_DETAIL_CODE_31200 = 31200;
    public static final int BOOKLIST_DETAIL_CODE_31220 = 31220;

    /**
     * Returns "" for a null or empty list. Otherwise it returns a leading newline followed by
     * every book name, each followed by one space, so books "A" and "B" give "\nA B ".
     */
    public static String joinBookNames(ArrayList<BeanReplenishBook> books) {
        String str = "";
        if (books == null || books.size() <= 0) {
            return str;
        }
        StringBuilder sb = new StringBuilder();
        Iterator it = books.iterator();
        while (it.hasNext()) {
            sb.append(((BeanReplenishBook) it.next()).mBookName + " ");
        }
        return "\n" + sb.toString();
    }

    /**
     * Returns true and shows the network-error toast only when DeviceInfor reports net type -1;
     * callers should stop their action on true.
     */
    public static boolean showNetErrorIfOffline() {
        if (DeviceInfor.getNetType(APP.getAppContext()) == -1) {
            APP.showToast(R.string.tip_net_error);
            return true;
        }
        return false;
    }

    /**
     * The URL is DETAIL1 plus bookId, then "&previous_page=" plus kocValue only when kocValue is
     * non-empty; neither value is encoded, so they are appended exactly as passed.
     */
    public static void openBookDetailWithPrevPage(String bookId, String kocValue) {
        StringBuilder url = new StringBuilder();
        url.append(URL.URL_BOOK_ONLINE_DETAIL1);
        url.append(bookId);
        if (!TextUtils.isEmpty(kocValue)) {
            url.append("&previous_page=");
            url.append(kocValue);
        }
        // A null current activity also fails the instanceof test, so both the null case and any
        // non-ActivityBase activity fall back to EntranceRouter.
        if (APP.getCurrActivity() == null || !(APP.getCurrActivity() instanceof ActivityBase)) {
            com.torbedor.iReader.Entrance.EntranceRouter.openUrl(url.toString(), "");
        } else {
            com.torbedor.iReader.plugin.dync.DynamicPluginLauncher.launchUrl((ActivityBase) APP.getCurrActivity(), url.toString(), null);
        }
    }

    /**
     * Builds the same URL as openBookDetailWithPrevPage, then appends "&kocValueLocal=" with the
     * bundle's "kocValue" string when it is non-empty, so previous_page always comes first if both
     * are present.
     */
    public static void openBookDetailWithKoc(String bookId, String kocValue, Bundle bundle) {
        StringBuilder url = new StringBuilder();
        url.append(URL.URL_BOOK_ONLINE_DETAIL1);
        url.append(bookId);
        if (!TextUtils.isEmpty(kocValue)) {
            url.append("&previous_page=");
            url.append(kocValue);
        }
        String kocValueLocal = null;
        // A null bundle leaves kocValueLocal null, which TextUtils.isEmpty treats as empty, so no
        // extra parameter is added.
        if (bundle != null) {
            kocValueLocal = bundle.getString("kocValue");
        }
        if (!TextUtils.isEmpty(kocValueLocal)) {
            url.append("&kocValueLocal=");
            url.append(kocValueLocal);
        }
        if (APP.getCurrActivity() == null || !(APP.getCurrActivity() instanceof ActivityBase)) {
            com.torbedor.iReader.Entrance.EntranceRouter.openUrl(url.toString(), "");
        } else {
            com.torbedor.iReader.plugin.dync.DynamicPluginLauncher.launchUrl((ActivityBase) APP.getCurrActivity(), url.toString(), null);
        }
    }

    /**
     * False whenever str1 is null or empty, even if str2 matches it; otherwise this is plain
     * String.equals, which gives false for a null str2.
     */
    public static boolean isNonEmptyEqual(String str1, String str2) {
        return !TextUtils.isEmpty(str1) && str1.equals(str2);
    }

    /**
     * Appends str directly to the DETAIL0 base with no extra query parameters, unlike the ISBN
     * openers below.
     */
    public static void openBookDetail0(String str) {
        String url = URL.URL_BOOK_ONLINE_DETAIL0 + str;
        if (APP.getCurrActivity() == null || !(APP.getCurrActivity() instanceof ActivityBase)) {
            com.torbedor.iReader.Entrance.EntranceRouter.openUrl(url, "");
        } else {
            com.torbedor.iReader.plugin.dync.DynamicPluginLauncher.launchUrl((ActivityBase) APP.getCurrActivity(), url, null);
        }
    }

    /**
     * Same as openBookDetail0 but with the DETAIL1 base.
     */
    public static void openBookDetail1(String str) {
        String url = URL.URL_BOOK_ONLINE_DETAIL1 + str;
        if (APP.getCurrActivity() == null || !(APP.getCurrActivity() instanceof ActivityBase)) {
            com.torbedor.iReader.Entrance.EntranceRouter.openUrl(url, "");
        } else {
            com.torbedor.iReader.plugin.dync.DynamicPluginLauncher.launchUrl((ActivityBase) APP.getCurrActivity(), url, null);
        }
    }

    /**
     * Same as openBookDetail0 but with the DETAIL2 base.
     */
    public static void openBookDetail2(String str) {
        String url = URL.URL_BOOK_ONLINE_DETAIL2 + str;
        if (APP.getCurrActivity() == null || !(APP.getCurrActivity() instanceof ActivityBase)) {
            com.torbedor.iReader.Entrance.EntranceRouter.openUrl(url, "");
        } else {
            com.torbedor.iReader.plugin.dync.DynamicPluginLauncher.launchUrl((ActivityBase) APP.getCurrActivity(), url, null);
        }
    }

    /**
     * After the raw ISBN is appended, the URL goes through URL.appendURLParam; the openBookDetail
     * methods skip that step.
     */
    public static void openIsbnBookPage0(String isbn) {
        String url = URL.URL_BOOKLIST_ISBN_BOOK0 + isbn;
        url = URL.appendURLParam(url);
        if (APP.getCurrActivity() == null || !(APP.getCurrActivity() instanceof ActivityBase)) {
            com.torbedor.iReader.Entrance.EntranceRouter.openUrl(url, "");
        } else {
            com.torbedor.iReader.plugin.dync.DynamicPluginLauncher.launchUrl((ActivityBase) APP.getCurrActivity(), url, null);
        }
    }

    /**
     * Same as openIsbnBookPage0 but with the ISBN_BOOK1 base.
     */
    public static void openIsbnBookPage1(String isbn) {
        String url = URL.URL_BOOKLIST_ISBN_BOOK1 + isbn;
        url = URL.appendURLParam(url);
        if (APP.getCurrActivity() == null || !(APP.getCurrActivity() instanceof ActivityBase)) {
            com.torbedor.iReader.Entrance.EntranceRouter.openUrl(url, "");
        } else {
            com.torbedor.iReader.plugin.dync.DynamicPluginLauncher.launchUrl((ActivityBase) APP.getCurrActivity(), url, null);
        }
    }

    /**
     * Same as openIsbnBookPage0 but with the ISBN_BOOK2 base.
     */
    public static void openIsbnBookPage2(String isbn) {
        String url = URL.URL_BOOKLIST_ISBN_BOOK2 + isbn;
        url = URL.appendURLParam(url);
        if (APP.getCurrActivity() == null || !(APP.getCurrActivity() instanceof ActivityBase)) {
            com.torbedor.iReader.Entrance.EntranceRouter.openUrl(url, "");
        } else {
            com.torbedor.iReader.plugin.dync.DynamicPluginLauncher.launchUrl((ActivityBase) APP.getCurrActivity(), url, null);
        }
    }

    /**
     * Produces an object with title, summary, url, picUrl, fixed shareType "none", an empty
     * Speaker and isEdit false. The "attract" object carries type, pos and an "attr" object whose
     * sub_type is "booklist".
     */
    public static JSONObject buildBookListJson(String title, String summary,
            String jsonUrl, String imgUrl, String type, String pos) {
        // jsonObject is assigned before any put, so if a JSONException is caught the method
        // returns the partly filled object rather than null.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            JSONObject jsonAttract = new JSONObject();
            JSONObject jsonAttr = new JSONObject();
            jsonAttract.put("type", type);
            jsonAttract.put("pos", pos);
            jsonAttract.put("attr", jsonAttr);
            jsonAttr.put("sub_type", "booklist");

            jsonObject.put("title", title);
            jsonObject.put("summary", summary);
            jsonObject.put("url", jsonUrl);
            jsonObject.put("picUrl", imgUrl);
            jsonObject.put("shareType", "none");
            jsonObject.put("Speaker", "");
            jsonObject.put("isEdit", false);
            jsonObject.put("attract", jsonAttract);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Shortcut that fixes type to "activity" and pos to "bookshop".
     */
    public static JSONObject buildBookshopActivityJson(String title, String summary,
            String webJson, String imgUrl) {
        return buildBookListJson(title, summary, webJson, imgUrl, "activity", "bookshop");
    }


    /**
     * Parses "yyyy-MM-dd hh:mm:ss" and keeps only the "yyyy-MM-dd" part. New formatter instances
     * are made on each call, so no SimpleDateFormat is shared between threads.
     */
    public static String formatDateOnly(String time) {
        SimpleDateFormat formatIn = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        SimpleDateFormat formatOut = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return formatOut.format(formatIn.parse(time));
        } catch (ParseException exception) {
            exception.printStackTrace();
        }
        // Reached only after a parse failure, so unparseable input is returned unchanged.
        return time;

    }
}
