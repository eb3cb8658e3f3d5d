/*
 * Turns app deep-link URIs into in-app navigation, analytics events and widget actions.
 * handleSchemeUri is the entry point and dispatches in two stages. The first stage matches the
 * full path to a handler that opens a web page, a book detail page, a shelf download, the reader,
 * an ad page or a tab. The second stage independently matches the last path segment to a
 * desktop-widget or shortcut action. Handlers read query parameters, add trace parameters to URLs
 * through appendTraceParams, and send an event tagged with getSchemeVersion. The only state they
 * share is the static TTS flag in WidgetUtil.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dj.cihuai.R;
import com.dj.cihuai.FileCleaner;
import com.dj.cihuai.readhistory.ReadHistoryDB;
import com.dj.cihuai.utils.FileUtils;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.EntranceRouter;
import com.torbedor.iReader.Entrance.BookEntrance;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.BookshelfNavigator;
import com.torbedor.iReader.core.serializedEpub.bean.OrderExt;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.TtsEntryUtils;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.fragment.ClearCacheFragment;
import com.torbedor.iReader.ui.fragment.UnInstallFragment;
import com.torbedor.widge.widget.WelfareWidget.WelfareWidgetUtil;
import com.torbedor.widge.widget.WidgetUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stateless holder of static handlers. The string constants are the query-parameter names and
 * path values that the handlers compare with incoming URIs.
 */
public class WidgetSchemeHandler {
    /**
     * Schemes accepted by isReaderScheme; it compares them with String.equals, so matching is
     * exact and case-sensitive.
     */
    public static final String[] SCHEME_NAMES = new String[]{"ireader", "djireadertf"};
    public static final String READER_SCHEME = "djireadertf";

    public static final String PAGE_ID = "pageid";
    public static final String TAB = "tab";
    public static final String CLEAR_CACHE = "clear_cache";
    public static final String UN_INSTALL = "un_install";
    public static final String GOTO_LOGIN = "goto_login";
    public static final String ACTION = "action";
    public static final String REMOVE_COMPONENT = "remove_component";
    public static final String OPEN_WELFARE = "open_welfare";
    public static final String TASK = "task";
    public static final String FROM_SOURCE = "fromSource";
    public static final String TYPE = "type";
    public static final String FROM = "from";
    public static final String ORIGIN = "origin";
    public static final String TRACE_ID = "traceid";
    public static final String SCENE_CODE = "sceneCode";
    public static final String USER_TOKEN = "userToken";
    public static final String TOKEN = "token";
    private static final String PVER = "pver";


    /**
     * Path constants are compared with Uri.getPath() in handleSchemeUri, so they include the
     * leading slash, unlike segment names such as RECOMMEND_BOOK or CLEAR_CACHE.
     */
    private static final String PATH_OPEN_AD_GAME = "/openadgame";
    private static final String PATH_TAB = "/tab";

    public static final String IS_TTS = "isTTS";
    public static final String READ_POSITION = "readPosition";
    public static final String RECOMMEND_BOOK = "recommend_book";
    private static final String ADD_SHELF = "addshelf";
    public static final String WELFARE = "welfare";
    public static final String CHAPTER_INDEX = "chapterIndex";
    public static final String WIDGET_TYPE_CLICK = "SCHEME_WIDGET_TYPE_CLICK";
    public static final String LAUNCH_TYPE = "launchType";

    /**
     * Compared with the last path segment, not the full path, and routed to handleWidgetReadBook.
     */
    public static final String WIDGET_READ_BOOK = "widgetreadbook";
    private static final String PATH_DOWNLOAD_BOOK = "/downloadbook";
    private static final String PATH_SHOW_DETAIL = "/showdetail";
    private static final String PATH_OPEN_URL = "/openurl";
    public static final String PATH_READ_BOOK = "/readbook";

    public static final String KEY_URL = "url";
    public static final String BOOK_ID = "bookid";
    public static final String BOOK_NAME = "bookname";
    public static final String CHAP_ID = "chapid";
    public static final String SHORTCUT_LABEL = "shortcutLabel";
    public static final String BACK_FROM = "backfrom";
    public static final String CLOSE_BACK = "closeback";
    public static final String BOOK_PATH = "bookPath";

    /**
     * A null activity does nothing, not even the launch report. Otherwise the tab navigation is
     * handed to AccountHelper.checkLoginAndRun as a callback, so the tab named by page opens only
     * when that check runs it.
     */
    private static void gotoLogin(Activity mActivity, final String page) {
        if (mActivity == null) {
            return;
        }
        WelfareWidgetUtil.INSTANCE.reportWidgetLaunch();
        AccountHelper.checkLoginAndRun(mActivity,
                () -> BookshelfNavigator.openTabWithBundle(mActivity, page, null));
    }

    /**
     * Appends each non-empty value as appkey, traceid and pageid, in that order, each joined with
     * '&'. The input must therefore already hold a query string, and the values are appended
     * without URL encoding. Example: base 'x?a=1', from 'f', pageid 'p' and no traceId gives
     * 'x?a=1&appkey=f&pageid=p'.
     */
    private static String appendTraceParams(String traceId, String from, String pageid, String mOpenUrl) {
        // 拼接appkey,traceid,pageid 参数给webpage
        if (!TextUtils.isEmpty(from)) {
            mOpenUrl += "&appkey=" + from;
        }
        if (!TextUtils.isEmpty(traceId)) {
            mOpenUrl += "&traceid=" + traceId;
        }
        if (!TextUtils.isEmpty(pageid)) {
            mOpenUrl += "&pageid=" + pageid;
        }
        return mOpenUrl;
    }


    /**
     * Fills start-source analytics fields from the launch intent's data URI. Only a /readbook path
     * adds the book and chapter ids. For that path, launchType 'qr' and values starting with 'tf_'
     * get their own labels, and any other launchType, including none, gets the link label. A null
     * URI or any other path gets the active-launch label, because getUriPath then returns an empty
     * string or a non-matching path.
     */
    public static void putStartSource(JSONObject json, Intent intent) throws JSONException {
        Uri localUri = intent.getData();
        if (PATH_READ_BOOK.equals(getUriPath(localUri))) {
            String bookId = getQueryParam(localUri, BOOK_ID);
            String chapId = getQueryParam(localUri, CHAP_ID);
            String launchType = getQueryParam(localUri, LAUNCH_TYPE);
            json.put("item_id", bookId);
            json.put("chapters_id", chapId);
            if ("qr".equals(launchType)) {
                json.put("start_source", "二维码启动");
            } else if (launchType != null && launchType.startsWith("tf_")) {
                json.put("start_source", launchType);
            } else {
                json.put("start_source", "链接启动");
            }
        } else {
            json.put("start_source", "主动启动");
        }
    }

    /**
     * Maps the task value to an openRecentBook range: 'reading' and 'new_user_seven_reading' use
     * 1, 'ting' uses 2 and 'play' uses 3. 'new_user_seven_reading_ext' uses 1 and drops the
     * welfare flag, and any other value uses 4, also without the flag. A null URI or empty task
     * returns before the launch is reported.
     */
    private static void handleWelfareTask(Uri uri) {

        if (uri == null) {
            return;
        }
        String taskType = uri.getQueryParameter(TASK);
        String openWelfareParam = uri.getQueryParameter(OPEN_WELFARE);
        if (TextUtils.isEmpty(taskType)) {
            return;
        }
        boolean openWelfare = false;
        // Boolean.parseBoolean is true only for a case-insensitive 'true', so any other text
        // leaves openWelfare false.
        if (!TextUtils.isEmpty(openWelfareParam) && Boolean.parseBoolean(openWelfareParam)) {
            openWelfare = true;
        }

        WelfareWidgetUtil.INSTANCE.reportWidgetLaunch();
        switch (taskType) {
            case "reading":
            case "new_user_seven_reading":
                openRecentBook(1, openWelfare);
                break;
            case "ting":
                openRecentBook(2, openWelfare);
                break;
            case "play":
                openRecentBook(3, openWelfare);
                break;
            case "new_user_seven_reading_ext":
                openRecentBook(1, false);
                break;
            default:
                openRecentBook(4, false);
                break;
        }

    }

    /**
     * A null or empty scheme returns false before the loop. Otherwise it is a linear exact match
     * against SCHEME_NAMES.
     */
    public static boolean isReaderScheme(String scheme) {
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }
        for (int i = 0; i < SCHEME_NAMES.length; i++) {
            String name = SCHEME_NAMES[i];
            if (name.equals(scheme)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasResolvableActivity(String url) {
        List<ResolveInfo> localList = APP.getAppContext().getPackageManager().queryIntentActivities(new Intent(""), 0);
        if ((null != localList) && (localList.size() > 0)) {
            return true;
        }
        return false;
    }

    /**
     * @param uri
     * @return 构建拼凑好了的交换量相关参数（不包括token,pver）
     */
    private static String buildConvertParams(Uri uri) {
        // Every part starts with '&', so handleSchemeUri can test the result for emptiness and the
        // receiving page gets a ready query fragment. An empty result means no origin, sceneCode
        // or userToken qualified. Values are appended raw. Example: only sceneCode 's1' gives
        // '&convert_tag=s1'.
        StringBuilder mBuilder = new StringBuilder();
        String origin = uri.getQueryParameter(ORIGIN);
        // The fixed fromSource marker is added only when origin equals that exact string.
        if (!TextUtils.isEmpty(origin) && "alipay".equals(origin)) {
            LOG.I("换量", "scheme 协议拦截 --> 协议含有alipays:// 新增  &fromSource=alipay_convert");
            mBuilder.append("&fromSource=alipay_convert");
        }
        String sceneCode = uri.getQueryParameter(SCENE_CODE);
        if (!TextUtils.isEmpty(sceneCode)) {
            LOG.I("换量", "scheme 协议拦截 --> sceneCode ： " + sceneCode);
            mBuilder.append("&convert_tag=").append(sceneCode);
        }

        String userToken = uri.getQueryParameter(USER_TOKEN);
        if (!TextUtils.isEmpty(userToken)) {
            // Only the log line masks the token; the builder carries it unmasked.
            LOG.I("换量", "scheme 协议拦截 --> userToken ： ***");
            mBuilder.append("&user_token=").append(userToken);
        }
        return mBuilder.toString();
    }


    /**
     * 打开链接页面
     *
     * @param uri
     */
    private static void handleOpenUrl(Uri uri) {
        // getQueryParameter already decodes the parameter once, and Uri.decode decodes it a second
        // time before the trace parameters are appended.
        String mOpenUrl = uri.getQueryParameter(KEY_URL);
        // 解析url
        mOpenUrl = Uri.decode(mOpenUrl);
        String traceId = uri.getQueryParameter(TRACE_ID);
        String from = uri.getQueryParameter(FROM);
        String pageid = uri.getQueryParameter(PAGE_ID);
        mOpenUrl = appendTraceParams(traceId, from, pageid, mOpenUrl);
        boolean mCloseBack = uri.getBooleanQueryParameter(CLOSE_BACK, false);
        boolean mbackfrom = uri.getBooleanQueryParameter(BACK_FROM, false);
        // An empty URL, or either back flag set, goes through EntranceRouter.openPage with the
        // flags and source. Otherwise the plain web-page opener runs on the current activity.
        // Example: closeback=true forces openPage even when the URL is valid.
        if (TextUtils.isEmpty(mOpenUrl) || mCloseBack || mbackfrom) {
            EntranceRouter.openPage(mOpenUrl, mCloseBack, mbackfrom, from, false);
        } else {
            EntranceRouter.openWebPage(APP.getCurrActivity(), mOpenUrl);
        }
        // The event is sent whichever branch ran. Parameters missing from the URI are stored as
        // null values in the map.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("traceId", traceId);
        hashMap.put("from", from);
        hashMap.put("pageid", pageid);
        hashMap.put("schemeVersion", getSchemeVersion());
        BEvent.event("scm_bkstore", hashMap);
    }

    /**
     * 下载收藏书籍
     *
     * @param uri
     */
    private static void handleDownloadBook(Uri uri) {
        // When Device.getNetType() reports -1, only a network-error toast is shown: no event is
        // sent and nothing is added to the shelf.
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.tip_net_error);
            return;
        }

        String bookId = uri.getQueryParameter(BOOK_ID);
        String traceId = uri.getQueryParameter(TRACE_ID);
        String from = uri.getQueryParameter(FROM);
        String pageid = uri.getQueryParameter(PAGE_ID);

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("traceId", traceId);
        hashMap.put("from", from);
        hashMap.put("bookid", bookId);
        hashMap.put("pageid", pageid);
        hashMap.put("schemeVersion", getSchemeVersion());
        BEvent.event("scm_dlbook", hashMap);
        // The event is sent before parsing, so an empty or non-numeric bookid is still reported. A
        // parse failure is caught and printed, and the shelf is left untouched.
        if (!TextUtils.isEmpty(bookId)) {
            try {
                int bId = Integer.parseInt(bookId);
                PluginRely.addToBookShelf(bId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打开详情页面
     *
     * @param uri
     */
    private static void handleShowDetail(Uri uri) {
        // An empty bookid does nothing, not even the event.
        String bookId = uri.getQueryParameter(BOOK_ID);

        String traceId = uri.getQueryParameter(TRACE_ID);
        String from = uri.getQueryParameter(FROM);
        String pageid = uri.getQueryParameter(PAGE_ID);
        boolean mCloseBack = uri.getBooleanQueryParameter(CLOSE_BACK, false);
        boolean mbackfrom = uri.getBooleanQueryParameter(BACK_FROM, false);
        if (!TextUtils.isEmpty(bookId)) {
            // The id is concatenated straight onto the detail base URL, so the trace parameters
            // that follow start with '&' and rely on that base already carrying a query.
            String openUrl = URL.URL_BOOK_ONLINE_DETAIL3 + bookId;
            openUrl = appendTraceParams(traceId, from, pageid, openUrl);
            EntranceRouter.openPage(openUrl, mCloseBack, mbackfrom, from, false);


            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("bookid", bookId);
            hashMap.put("traceId", traceId);
            hashMap.put("from", from);
            hashMap.put("pageid", pageid);
            hashMap.put("schemeVersion", getSchemeVersion());
            BEvent.event("scm_detail", hashMap);
        }
    }

    /**
     * Reads an int from the named package's manifest metadata. It returns -1 when the package is
     * not found (logged), when there is no metadata bundle or when the key is absent.
     * Bundle.getInt returns 0 if the key holds a value that is not an int.
     */
    public static int getMetaDataInt(String pkg, String key) {
        try {
            PackageManager packageManager = APP.getAppContext().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            if (bundle != null && bundle.containsKey(key)) {
                return bundle.getInt(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getMetaDataBundle", e.getMessage(), e);
        }

        return -1;
    }

    /**
     * Stringified metadata value attached as schemeVersion to every scheme event; when it is
     * unavailable the string is '-1'.
     */
    private static String getSchemeVersion() {
        int schemeVersion = getMetaDataInt("com.dj.cihuai", "schemeVersion");
        return "" + schemeVersion;
    }

    /**
     * A null URI gives an empty string, but an absent parameter on a real URI still gives null, so
     * callers must handle both.
     */
    public static String getQueryParam(Uri uri, String name) {
        if (uri == null)
            return "";
        return uri.getQueryParameter(name);
    }

    /**
     * A null URI gives an empty string, so equality checks against the path constants simply fail.
     */
    public static String getUriPath(Uri uri) {
        if (uri == null) {
            return "";
        }
        return uri.getPath();
    }

    /**
     * 阅读书籍
     *
     * @param uri
     */
    private static void handleReadBook(Uri uri) {
        // All of the work runs inside one try. A missing or non-numeric bookid or type throws
        // while parsing, and the method stops without opening anything or sending the event.
        try {
            String bookId = uri.getQueryParameter(BOOK_ID);
            String bookName = uri.getQueryParameter(BOOK_NAME);
            String chapId = uri.getQueryParameter(CHAP_ID);
            String traceId = uri.getQueryParameter(TRACE_ID);
            String from = uri.getQueryParameter(FROM);
            String pageid = uri.getQueryParameter(PAGE_ID);

            String type = uri.getQueryParameter(TYPE);
            String addShelf = uri.getQueryParameter(ADD_SHELF);
            // Links whose from value is exactly 'rta' are ignored entirely, with no event sent.
            if (TextUtils.equals(from, "rta")) {
                return;
            }
            int mBookID = Integer.valueOf(bookId);
            int mType = Integer.parseInt(type);
            // The chapter defaults to '1' only inside the buttoninfo URL built below; the chapter
            // is not passed to the opener any other way.
            if (TextUtils.isEmpty(chapId)) {
                chapId = "1";
            }
            // Example: bookid 12, no chapid and from 'f' gives URL_BUTTONINFO +
            // '?source=toufang&bid=12&cid=1&appkey=f'.
            String mOpenUrl = URL.URL_BUTTONINFO + "?source=" + "toufang" + "&bid=" + bookId + "&cid=" + chapId;
            mOpenUrl = appendTraceParams(traceId, from, pageid, mOpenUrl);
            Bundle bundle = new Bundle();
            bundle.putString(Activity_BookBrowser_TXT.SOURCE_KEY, "toufang");
            bundle.putString(OrderExt.INTENT_EXTRA_FROM,from);
            bundle.putString(OrderExt.INTENT_EXTRA_TRACE, traceId);
            bundle.putString(OrderExt.INTENT_EXTRA_PAGE,pageid);
            // addshelf must be exactly '1' to request adding the book to the shelf. The bundle
            // carries the source, from, trace and page values under keys defined by
            // Activity_BookBrowser_TXT and OrderExt.
            SchemeBookOpener.openBook(mBookID, bookName, mType, mOpenUrl, "1".equals(addShelf),bundle);
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("traceId", traceId);
            hashMap.put("from", from);
            hashMap.put("bookid", bookId);
            hashMap.put("pageid", pageid);
            hashMap.put("schemeVersion", getSchemeVersion());
            BEvent.event("scm_rdbook", hashMap);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 按 type 取对应类型范围的最近阅读历史并打开，没有则打开书城
     *
     * @param type 1、2、3、4 对应不同的历史类型范围
     */
    public static void openRecentBook(int type, boolean openWelfare) {
        // The type selects the bounds passed to getHistoryByTypeRange for the current account's
        // user name: 1 uses -1 and 25, 2 uses 26 and 27, 3 uses 31 and 31, and 4 uses -1 and 31.
        // Any other type leaves the list null, which falls through to the bookstore branch.
        ReadHistoryDB dbHelper = ReadHistoryDB.getInstance();
        List<ReadHistoryModel> historyModelList = null;
        switch (type) {
            case 1:
                historyModelList = dbHelper.getHistoryByTypeRange(Account.getInstance().getUserName(), -1, 25);
                break;
            case 2:
                historyModelList = dbHelper.getHistoryByTypeRange(Account.getInstance().getUserName(), 26, 27);

                break;
            case 3:
                historyModelList = dbHelper.getHistoryByTypeRange(Account.getInstance().getUserName(), 31, 31);
                break;
            case 4:
                historyModelList = dbHelper.getHistoryByTypeRange(Account.getInstance().getUserName(), -1, 31);
        }
        // filterBookModels may empty the list, so both the raw and the filtered list are checked.
        // In either empty case the bookstore tab opens only if a current activity exists, and
        // nothing happens otherwise. When data remains, only the first entry is opened, which this
        // method's doc treats as the most recent one.
        if (!Util.isEmpty(historyModelList)) {
            historyModelList = dbHelper.filterBookModels(historyModelList);
            if (!Util.isEmpty(historyModelList)) {
                LOG.I("WelfareWidgetUtil", "openRecentBookOrDrama action = " + type + ", historyModelList has data");
                ReadHistoryModel readHistoryModel = historyModelList.get(0);
                WelfareWidgetUtil.INSTANCE.openBookByHistory(readHistoryModel, openWelfare);
            } else {
                Activity activity = PluginRely.getCurrActivity();
                if (activity != null) {
                    LOG.I("WelfareWidgetUtil", "openRecentBookOrDrama action = " + type + ", historyModelList no data");
                    BookshelfNavigator.openTab(PluginRely.getCurrActivity(), "bookstore");
                }

            }
        } else {
            Activity activity = PluginRely.getCurrActivity();
            if (activity != null) {
                LOG.I("WelfareWidgetUtil", "openRecentBookOrDrama action = " + type + ", historyModelList no data");
                BookshelfNavigator.openTab(PluginRely.getCurrActivity(), "bookstore");
            }
        }

    }

    /**
     * The two dispatch stages are independent: the full-path chain runs first, then the
     * last-segment chain always runs too. A null or empty path returns at once, so segment-only
     * routes still need a non-empty path. A /tab URI has last segment 'tab', which matches none of
     * the second-stage names.
     */
    public static void handleSchemeUri(Activity mActivity, Uri uri) {
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (path.equals(PATH_OPEN_URL)) {                // 打开链接页面
            handleOpenUrl(uri);
        } else if (path.equals(PATH_SHOW_DETAIL)) {        // 打开详情页面
            handleShowDetail(uri);
        } else if (path.equals(PATH_DOWNLOAD_BOOK)) {        // 下载收藏书籍
            handleDownloadBook(uri);
        } else if (path.equals(PATH_READ_BOOK)) {            // 阅读书籍
            handleReadBook(uri);
        } else if (path.equals(PATH_OPEN_AD_GAME)) {
            //广告组件跳转
            PluginRely.startActivityOrFragment(APP.getCurrActivity(), uri.getQuery(), null);
        } else if (path.equals(PATH_TAB)) {
            // For the /tab path the last segment is 'tab', so this check passes and the tab
            // parameter picks the destination.
            String last = uri.getLastPathSegment();
            String action = uri.getQueryParameter(ACTION);
            if (TextUtils.equals(last, TAB)) {
                String tabName = uri.getQueryParameter(TAB); // 指定跳转的tab
                LOG.I("换量", "scheme 协议拦截 --> " + TAB + "  : " + tabName);

                // Convert parameters take priority over action. When any are present, the tab
                // opens with them in a bundle and action is ignored. Example:
                // sceneCode=s1&action=handletask opens the tab with '&convert_tag=s1' and runs no
                // task.
                String params = buildConvertParams(uri);
                // The regex masks the user_token value up to the next '&' before logging.
                LOG.I("换量", "scheme 协议拦截 --> 拼接后参数  : "
                        + params.replaceAll("user_token=[^&]*", "user_token=***"));

                if (!TextUtils.isEmpty(params)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("param_welfare_page_token", "" + params);
                    BookshelfNavigator.openTabWithBundle(mActivity, tabName, bundle);
                } else if (TextUtils.isEmpty(action)) {
                    BookshelfNavigator.openTab(mActivity, tabName);
                } else if (action.equals("handletask")) {
                    handleWelfareTask(uri);
                } else if (action.equals("doWelfareTask")) {
                    // Forwards jumpKey, which may be null, together with a fixed no-refresh flag
                    // in the bundle given to the tab.
                    WelfareWidgetUtil.INSTANCE.reportWidgetLaunch();
                    String jumpKey = uri.getQueryParameter("jumpKey");
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("param_welfare_hot_not_refresh", true);
                    bundle.putString("param_welfare_jump_key", jumpKey);
                    WelfareWidgetUtil.log("---goto welfare page to jump task");
                    BookshelfNavigator.openTabWithBundle(mActivity, tabName, bundle);
                } else if (action.equals("goWelfareFromWidget")) {
                    WelfareWidgetUtil.INSTANCE.reportWidgetLaunch();
                    BookshelfNavigator.openTab(mActivity, tabName);
                }
            }
        }

        // The second stage keys on the final segment regardless of what the first stage did.
        String lastPathSegment = uri.getLastPathSegment();
        String shortcutLabel = uri.getQueryParameter(SHORTCUT_LABEL);
        if (TextUtils.equals(lastPathSegment, RECOMMEND_BOOK)) { //根据书籍桌面应用小部件
            String bookPath = uri.getQueryParameter(BOOK_PATH);
            String bookId = uri.getQueryParameter(BOOK_ID);
            if (PluginRely.isDebuggable()) {
                LOG.I("dj_shortcut", "recommend_book" + ",bookId:" + bookId + ",bookPath:" + bookPath);
            }
            // Fallback order for the recommend widget: the read history found by book id, then an
            // existing file path, then opening by string id through BookEntrance, and finally the
            // bookstore tab. The click is reported on every branch.
            ReadHistoryModel historyModel = null;
            if (!TextUtils.isEmpty(bookId)) {
                historyModel = ReadHistoryDB.getInstance().getHistoryByBookId(bookId);
            }
            if (historyModel != null) {
                PluginRely.openBook(historyModel);
            } else if (!TextUtils.isEmpty(bookPath) && FILE.isExist(bookPath)) {
                PluginRely.openBook(bookPath, true);
            } else if (!TextUtils.isEmpty(bookId)) {
                BookEntrance.openBookByStringId(bookId, null);
            } else {
                BookshelfNavigator.openTab(mActivity, "bookstore");
            }
            reportWidgetClick(shortcutLabel);
        } else if (TextUtils.equals(lastPathSegment, WELFARE)) {//福利中心小部件
            String url = uri.getQueryParameter(KEY_URL);
            if (PluginRely.isDebuggable()) {
                LOG.I("dj_shortcut", "welfare" + ",url:" + url);
            }
            // An empty url, or one equal to 'welfare', opens the welfare tab; any other url is
            // handed to DynamicPluginLauncher.
            if (!TextUtils.isEmpty(url) && !TextUtils.equals(url, WELFARE)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("newActivity", true);
                DynamicPluginLauncher.launch(mActivity, url, null);
            } else {
                BookshelfNavigator.openTab(mActivity, "welfare");
            }
            reportWidgetClick(shortcutLabel);
        } else if (TextUtils.equals(lastPathSegment, CLEAR_CACHE)) {

            if (PluginRely.isDebuggable()) {
                LOG.I("dj_shortcut", "clear_cache");
            }
            // The cache page can only be started from an ActivityBase. Any other activity skips
            // it, but the click is still reported.
            if (mActivity instanceof ActivityBase) {

                ((ActivityBase) mActivity).getCoverFragmentManager().startFragment(new ClearCacheFragment());
            }
            reportWidgetClick(shortcutLabel);
        } else if (TextUtils.equals(lastPathSegment, WIDGET_READ_BOOK)) {
            handleWidgetReadBook(mActivity, uri);
        } else if (TextUtils.equals(lastPathSegment, REMOVE_COMPONENT)) {

            if (PluginRely.isDebuggable()) {
                LOG.I("dj_shortcut", "remove_component");
            }
            Bundle bundle = new Bundle();
            // The removal-guide URL is opened with an empty bundle.
            PluginRely.startActivityOrFragment(mActivity, URL.URL_HOW_TO_REMOVE_COMPONENT, bundle);
            reportWidgetClick(shortcutLabel);
        } else if (TextUtils.equals(lastPathSegment, UN_INSTALL)) {
            if (PluginRely.isDebuggable()) {
                LOG.I("dj_shortcut", "un_install");
            }
            if (mActivity instanceof ActivityBase) {
                ((ActivityBase) mActivity).getCoverFragmentManager().startFragment(new UnInstallFragment());
            }
            reportWidgetClick(shortcutLabel);
        } else if (TextUtils.equals(lastPathSegment, GOTO_LOGIN)) {
            // This route sends no widget-click event; gotoLogin reports a widget launch instead.
            gotoLogin(mActivity, "welfare");
        }

    }

    private static void handleWidgetReadBook(Activity mActivity, Uri uri) {
        // Opens a book from a widget link in one of three ways: TTS playback, the club player page
        // for type 26, or the reader. bookid and type are parsed inside the outer try, so missing
        // or non-numeric values abort silently before the click event. chapterIndex has its own
        // catch and falls back to 0.
        try {
            String bookId = uri.getQueryParameter(BOOK_ID);
            String bookName = uri.getQueryParameter(BOOK_NAME);
            String chapId = uri.getQueryParameter(CHAP_ID);
            String from = uri.getQueryParameter(FROM);
            String type = uri.getQueryParameter(TYPE);
            String isTTS = uri.getQueryParameter(IS_TTS);
            String launchType = uri.getQueryParameter(LAUNCH_TYPE);
            String chapterIndex = uri.getQueryParameter(CHAPTER_INDEX);
            String readPosition = uri.getQueryParameter(READ_POSITION);
            String bookPath = uri.getQueryParameter(BOOK_PATH);
            int chaterIndex = 0;
            try {
                chaterIndex = Integer.parseInt(chapterIndex);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            int mBookID = Integer.valueOf(bookId);
            int mType = Integer.parseInt(type);
            TextUtils.isEmpty(chapId);
            try {
                // Failures in the analytics call are swallowed, so they never stop the navigation
                // below.
                JSONObject json = new JSONObject();
                json.put("position", "系统桌面");
                json.put("content", "点击推书组件");
                json.put("button", launchType);
                json.put("book_id", bookId);
                json.put("item_id", bookId);
                SensorsDataHelper.trackEvent2("click_Item", json);
            } catch (Exception e) {
            }
            // A zero or negative id opens the bookstore unless the shelf-guide flag is set, in
            // which case nothing opens.
            if (mBookID <= 0) {
                if (!GlobalFieldRely.isShowShelfGuide) {
                    BookshelfNavigator.openTab(mActivity, "bookstore");
                }
            } else {
                if ("true".equals(isTTS)) {
                    // In TTS mode, a local record for the id queried with 24, with its file still
                    // present, starts playback directly from the stored position, chapter and read
                    // time. The cover falls back to a default path when it is missing or invalid.
                    BookItem item = DBAdapter.getInstance().queryBookID(mBookID, 24);
                    if (item != null && FILE.isExist(item.mFile)) {
                        String cachePath = PATH.getBookCoverPath(item.mFile);
                        if (TextUtils.isEmpty(cachePath) || !FileCleaner.isValidCover(cachePath)) {
                            cachePath = BookshelfManager.getDefaultCoverPath(0, mBookID);
                        }
                        TTSSaveBean ttsSaveBean = TtsUtils.createSaveBean(item.mBookID, item.mFile, item.mReadPosition, item.mCurChapIndex, item.mCurChapName, false, cachePath);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(CONSTANT.TTS_OPEN_IS_FIRST, false);
                        bundle.putBoolean(CONSTANT.TTS_NEED_SYNCHRO_SERVER_READPOS, true);
                        bundle.putLong(CONSTANT.TTS_OPEN_TIME_STAMP, item.mReadTime);
                        TtsEntryUtils.showPlayerFragment(ttsSaveBean, true, true, bundle);
                    } else {
                        // 阅读器打开成功后需要开始tts播报
                        WidgetUtil.needOpenTTSOnOpenBookSuccess = true;

                        // Without a usable local record, the static flag set just above asks for
                        // TTS to start once the reader has opened the book, through the same
                        // bundle path as plain reading.
                        Bundle bundle = new Bundle();
                        // The book path is passed only when it is readable. The chapter index and
                        // read position are always put in, and the read position may be null.
                        if (FileUtils.isReadable(bookPath)) {
                            bundle.putString(Activity_BookBrowser_TXT.BOOK_PATH_KEY, bookPath);
                        }
                        bundle.putInt(Activity_BookBrowser_TXT.CHAPTER_INDEX_KEY, chaterIndex);
                        bundle.putString(Activity_BookBrowser_TXT.READ_POSITION_KEY, readPosition);

                        BookEntrance.openBookById(mBookID, bundle);
                    }
                } else {
                    // Type 26 goes to the club player fragment inside a web plugin. The Intent is
                    // only a way to build a Bundle of extras; it is never started.
                    if (26 == mType) {
                        Intent intent = new Intent(mActivity, ClubPlayerActivity.class);
                        intent.putExtra("reqType", mType);
                        intent.putExtra("albumId", mBookID);
                        intent.putExtra("isPlay", true);
                        intent.putExtra("plugin_version", 0);
                        intent.putExtra("FilePath", bookPath);
                        intent.putExtra("newActivity", true);
                        DynamicPluginLauncher.launch(mActivity,
                                DynamicPluginLauncher.getPluginPath("pluginwebdiff_djbookstore") + "/ClubPlayerFragment",
                                intent.getExtras());
                    } else {


                        Bundle bundle = new Bundle();
                        if (FileUtils.isReadable(bookPath)) {
                            bundle.putString(Activity_BookBrowser_TXT.BOOK_PATH_KEY, bookPath);
                        }
                        bundle.putInt(Activity_BookBrowser_TXT.CHAPTER_INDEX_KEY, chaterIndex);
                        bundle.putString(Activity_BookBrowser_TXT.READ_POSITION_KEY, readPosition);

                        BookEntrance.openBookById(mBookID, bundle);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null button becomes an empty string, so the payload always has that key. A JSON error is
     * swallowed, and the payload is logged at error level before being sent as click_Item.
     */
    public static void reportWidgetClick(String button) {
        if (button == null) {
            button = "";
        }
        JSONObject big = new JSONObject();
        try {
            big.put("position", "系统桌面");
            big.put("content", "系统桌面长按图标");
            big.put("button", button);
        } catch (JSONException e) {
        }
        LOG.E("test_log", big.toString());
        MineRely.sensorsTrack("click_Item", big);
    }
}
