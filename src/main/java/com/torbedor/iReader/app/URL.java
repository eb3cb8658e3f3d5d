/*
 * Holds the server's endpoint addresses and helpers that decorate request URLs. Every constant is
 * built from URL_BASE_PHP, which is computed once at class load from a system property, with a
 * local fallback. appendURLParamNoSign adds the user, device, channel and version parameters.
 * appendURLParam then reparses that URL, adds a timestamp and a sign computed over the sorted
 * parameters, and appends both. The remaining helpers are standalone string operations on the same
 * base.
 */
package com.torbedor.iReader.app;

import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.JNI.runtime.Security;
import com.torbedor.iReader.account.Account;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * 服务端地址。所有接口都挂在 URL_BASE_PHP 上，它取自系统属性 {@value #KEY_SERVER}，
 * 未设置时为本机 {@value #DEFAULT_SERVER}。
 */
public class URL {

    /**
     * System property read for the server root; if it is unset or empty, DEFAULT_SERVER is used.
     */
    public static final String KEY_SERVER = "cihuai.server";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:18080";

    /**
     * serverBase sets this during class loading, so the property must be set before URL is first
     * used; later changes have no effect.
     */
    public static final String URL_BASE_PHP = serverBase();
    /**
     * Logging reuses the main server root.
     */
    public static final String URL_BASE_ZY_SENSORS_LOG = URL_BASE_PHP;
    /**
     * Share page; getShareAPkUrl appends an act parameter to it.
     */
    public static final String URL_SHARE_BASE = URL_BASE_PHP + "/zybook3/app/app.php?ca=Share.Index";

    // 启动配置
    public static final String URL_INIT_CONFIG = URL_BASE_PHP + "/zyapi/app/initConfig?";
    // 书架系统配置
    public static final String URL_SYS_INIT = URL_BASE_PHP + "/zyapi/app/sysInit";
    // A/B 实验分组
    public static final String URL_GET_USER_ABGROUP = URL_BASE_PHP + "/zyapi/app/abGroup";
    // 底部 tab 提示
    public static final String URL_GET_TAB_TIPS_INFO = URL_BASE_PHP + "/zyapi/app/tabTips";
    public static final String URL_INIT_MSG_TASK = URL_BASE_PHP + "/zyapi/msg/initTask";
    // 设备注册
    public static final String URL_ACCOUNT_K12_REGIST = URL_BASE_PHP + "/zyapi/account/register";
    // 用户信息
    public static final String URL_ACCOUNT_USER_INFO = URL_BASE_PHP + "/zyapi/account/userInfo";
    public static final String URL_ACCOUNT_K12_USER_INFO = URL_BASE_PHP + "/zyapi/account/k12/userInfo";
    public static final String URL_ACCOUNT_K12_QR_LOGIN = URL_BASE_PHP + "/zyapi/account/k12/qrLogin";
    public static final String URL_ACCOUNT_K12_PLATFORM_LOGIN = URL_BASE_PHP + "/zyapi/account/k12/platformLogin";
    public static final String URL_ACCOUNT_K12_BINDPHONE = URL_BASE_PHP + "/zyapi/account/k12/bindPhone";
    public static final String URL_ACCOUNT_K12_CHANGE_PHONE_ORIGIN = URL_BASE_PHP + "/zyapi/account/k12/changePhoneOrigin";
    public static final String URL_ACCOUNT_K12_CHANGE_PHONE_NEW = URL_BASE_PHP + "/zyapi/account/k12/changePhoneNew";
    public static final String URL_ACCOUNT_AUTH_CODE = URL_BASE_PHP + "/zyapi/account/authCode";
    public static final String URL_ACCOUNT_AUTHOPEN_TOKEN = URL_BASE_PHP + "/zyapi/account/authOpen/token";
    public static final String URL_ACCOUNT_AUTHOPEN_CODE = URL_BASE_PHP + "/zyapi/account/authOpen/code";
    /**
     * app.php pages are chosen by the ca parameter, so further parameters must be joined with "&",
     * which appendURLParamNoSign does whenever a "?" is present.
     */
    public static final String URL_USER_INFO = URL_BASE_PHP + "/zybook3/app/app.php?ca=User.Info";
    public static final String URL_USER_CONFIG = URL_BASE_PHP + "/zyapi/user/config?";
    public static final String URL_USER_SETTING = URL_BASE_PHP + "/zyapi/user/setting?";
    public static final String URL_UNBIND_PAGE = URL_BASE_PHP + "/zybook3/app/app.php?ca=User.Unbind";
    // 书城首页
    public static final String URL_ONLINE_HOMEPAGE = URL_BASE_PHP + "/zybook3/app/app.php?ca=Store.Index";
    /**
     * Ends with "usr=", so the caller concatenates the user value directly.
     */
    public static final String URL_ONLINE_SHOP_ENTRANCE = URL_BASE_PHP + "/zybook3/app/app.php?ca=Store.Entrance&usr=";
    // 福利页
    public static final String URL_WELFARE_DEFAULT = URL_BASE_PHP + "/zybook3/app/app.php?ca=Welfare.Index";
    /**
     * Ends with "&", so appended parameters need no separator of their own.
     */
    public static final String URL_TEENAGERS_ENTRANCE = URL_BASE_PHP + "/zybook3/app/app.php?ca=Teenagers.Entrance&";
    public static final String URL_TEENAGERS_BOOKSTORE = URL_BASE_PHP + "/zybook3/app/app.php?ca=Teenagers.Store";
    public static final String URL_HELPER_CENTER = URL_BASE_PHP + "/zybook3/app/app.php?ca=Help.Index";
    public static final String URL_MY_FEEDBACK = URL_BASE_PHP + "/zybook3/app/app.php?ca=Help.Feedback";
    public static final String URL_SATISFATION = URL_BASE_PHP + "/zybook3/app/app.php?ca=Help.Satisfaction";
    public static final String URL_BUSINESS_COOPERATION = URL_BASE_PHP + "/zybook3/app/app.php?ca=About.Cooperation";
    public static final String URL_LICENSE_INFORMATION = URL_BASE_PHP + "/zybook3/app/app.php?ca=About.License";
    public static final String URL_INFO_LIST = URL_BASE_PHP + "/zybook3/app/app.php?ca=About.InfoList";
    public static final String URL_HOW_TO_REMOVE_COMPONENT = URL_BASE_PHP + "/zybook3/app/app.php?ca=Widget.Remove";
    public static final String URL_MARKET = URL_BASE_PHP + "/zybook3/app/app.php?ca=Market.Index";
    /**
     * Unlike its neighbours it is not final, so other code can reassign it at runtime.
     */
    public static String URL_NAVI_BOOKBROWSER_2_ONLINE = URL_BASE_PHP + "/zybook3/app/app.php?ca=Store.Index&from=reader";
    // 书架推荐
    public static final String URL_SHELF_RECOMMEND_BOOK_LIST = URL_BASE_PHP + "/zyapi/shelf/recommend";
    public static final String URL_SHELF_ALBUM = URL_BASE_PHP + "/zyapi/shelf/album?";
    public static final String URL_GET_ALL_SHELF_BOOKS = URL_BASE_PHP + "/zyapi/shelf/allBooks";
    public static final String URL_RECORD_UPLOAD_SHELF_BOOKS = URL_BASE_PHP + "/zyapi/shelf/record/upload";
    public static final String URL_RECORD_DOWNLOAD_SHELF_BOOKS = URL_BASE_PHP + "/zyapi/shelf/record/download";
    public static final String URL_BOOK_SHELF_TASK_REPORT = URL_BASE_PHP + "/zyapi/shelf/taskReport?";
    public static final String URL_BOOK_UPDATE_REMIND = URL_BASE_PHP + "/zyapi/shelf/updateRemind";
    public static final String URL_BOOK_UPDATE_SUBSCRIBE = URL_BASE_PHP + "/zyapi/shelf/updateSubscribe";
    public static final String URL_CHAPTER_UPDATE = URL_BASE_PHP + "/zyapi/book/chapterUpdate";
    public static final String URL_BOOK_INFO = URL_BASE_PHP + "/zyapi/book/info?";
    public static final String URL_READ_BOOK = URL_BASE_PHP + "/zyapi/book/read";
    // 封面，后接书号
    public static final String URL_COVER_DOWNLOAD = URL_BASE_PHP + "/files/cover/";
    /**
     * The detail-page variants differ only in the query that comes before the appended key or book
     * id.
     */
    public static final String URL_BOOK_ONLINE_DETAIL = URL_BASE_PHP + "/zybook3/app/app.php?ca=Detail.Index&bid=";
    public static final String URL_BOOK_ONLINE_DETAIL0 = URL_BASE_PHP + "/zybook3/app/app.php?ca=Detail.Index&type=0&key=";
    public static final String URL_BOOK_ONLINE_DETAIL1 = URL_BASE_PHP + "/zybook3/app/app.php?ca=Detail.Index&type=1&key=";
    public static final String URL_BOOK_ONLINE_DETAIL2 = URL_BASE_PHP + "/zybook3/app/app.php?ca=Detail.Index&type=2&key=";
    public static final String URL_BOOK_ONLINE_DETAIL3 = URL_BASE_PHP + "/zybook3/app/app.php?ca=Detail.Index&source=widget&bid=";
    public static final String URL_BOOK_BBS = URL_BASE_PHP + "/zybook3/app/app.php?ca=Bbs.Index&bid=";
    public static final String URL_BOOK_REWARD = URL_BASE_PHP + "/zybook3/app/app.php?ca=Reward.Index&bid=";
    public static final String URL_BOOK_REPORT = URL_BASE_PHP + "/zybook3/app/app.php?ca=Book.Report";
    public static final String URL_BUTTONINFO = URL_BASE_PHP + "/zyapi/book/buttonInfo";
    /**
     * Ends with "bid=", so the id is concatenated; appendURLParamNoSign then adds "&" before the
     * common parameters.
     */
    public static final String URL_CHAP_FEE = URL_BASE_PHP + "/zyapi/book/chapFee?bid=";
    public static final String URL_CHAP_UNLOCK_STATUS = URL_BASE_PHP + "/zyapi/book/chapUnlockStatus";
    public static final String URL_CHAP_COMMENT_ADD = URL_BASE_PHP + "/zyapi/idea/chapComment/add?";
    public static final String URL_EBK3_KEY_DOWNLOAD = URL_BASE_PHP + "/zyapi/book/drmKey?bid=";
    public static final String URL_EPUB_PUB_RES_DOWNLOAD = URL_BASE_PHP + "/zyapi/book/epubRes?type=pub";
    public static final String URL_EXIST_ASSET_BOOK = URL_BASE_PHP + "/zyapi/book/existAsset?type=book";
    public static final String URL_GET_DOWN_ONE_BOOK_INFO = URL_BASE_PHP + "/zyapi/book/downInfo?bid=";
    public static final String URL_READ_FEE_INFO = URL_BASE_PHP + "/zyapi/book/readFeeInfo?type=chapter";
    public static final String URL_PACKORDER = URL_BASE_PHP + "/zybook3/app/app.php?ca=Order.Pack";
    public static final String URL_BROWSER_NOTICE_BAR = URL_BASE_PHP + "/zyapi/read/noticeBar?";
    public static final String URL_READ_MENU_OPERATION = URL_BASE_PHP + "/zyapi/read/menuOperation?";
    public static final String URL_READ_TIME_REPORT = URL_BASE_PHP + "/zyapi/read/timeReport";
    public static final String URL_OPEN_BOOK_CONFIG = URL_BASE_PHP + "/zyapi/read/openBookConfig";
    public static final String URL_OPEN_BOOK_CONFIG_V2 = URL_BASE_PHP + "/zyapi/read/openBookConfigV2";
    /**
     * The cold-start and continue-read queries end in "?" and take their parameters directly.
     */
    public static final String URL_COLD_START_CONFIG = URL_BASE_PHP + "/zyapi/read/coldStartConfig?";
    public static final String URL_COLD_START_OPEN_BOOK_CONFIG = URL_BASE_PHP + "/zyapi/read/coldStartOpenBook?";
    public static final String URL_CONTINUE_READ_CONFIG = URL_BASE_PHP + "/zyapi/read/continueReadConfig?";
    public static final String URL_CONTINUE_READ_BOOKS = URL_BASE_PHP + "/zyapi/read/continueReadBooks?";
    public static final String URL_RECOMMEND_BOOKS = URL_BASE_PHP + "/zyapi/read/recommendBooks?";
    public static final String URL_GET_CHALLENGE_INFO = URL_BASE_PHP + "/zyapi/read/challengeInfo";
    public static final String URL_FOLLOW = URL_BASE_PHP + "/zyapi/user/follow";
    public static final String URL_SUBSCRIBE = URL_BASE_PHP + "/zyapi/subscribe/add?";
    public static final String URL_SUBSCRIBED_LIST = URL_BASE_PHP + "/zyapi/subscribe/list?";
    public static final String URL_UNSUBSCRIBE = URL_BASE_PHP + "/zyapi/subscribe/remove?";
    public static final String URL_UNSUBSCRIBED_LIST = URL_BASE_PHP + "/zyapi/subscribe/unsubscribedList?";
    public static final String URL_UNSUBSCRIBE_ALL = URL_BASE_PHP + "/zyapi/subscribe/removeAll?";
    public static final String URL_UNSUBSCRIBE_BOOKS_FILTER = URL_BASE_PHP + "/zyapi/subscribe/filter?";
    public static final String URL_GET_SEARCH_KEYS = URL_BASE_PHP + "/zyapi/search/keys";
    public static final String URL_DESKTOP_MENU = URL_BASE_PHP + "/zyapi/app/desktopMenu?";
    public static final String URL_CLIENT_PLUGIN = URL_BASE_PHP + "/zyapi/app/plugin";
    public static final String URL_OAID_CERT_VERSION = URL_BASE_PHP + "/zyapi/app/oaidCertVersion";
    public static final String URL_PRIVILEGE_SWITCH_CONFIG = URL_BASE_PHP + "/zyapi/app/privilegeSwitch";
    public static final String URL_REPORT_CLIENT_CODE = URL_BASE_PHP + "/zyapi/app/reportClientCode";
    public static final String URL_SM_REPORT = URL_BASE_PHP + "/zyapi/app/smReport";
    public static final String URL_GUIYIN_RIHUO = URL_BASE_PHP + "/zyapi/app/attribution?";
    public static final String URL_NEW_USER = URL_BASE_PHP + "/zyapi/app/newUser?";
    public static final String URL_REALTIME_BEHAVIOR_UPLOAD = URL_BASE_PHP + "/zyapi/log/realtimeBehavior";
    /**
     * The monitoring agent sits outside the /zyapi tree but on the same host.
     */
    public static final String URL_LOG_AGENT = URL_BASE_PHP + "/log-agent/monitor";
    public static final String URL_WEIXIN_SHARE = URL_BASE_PHP + "/zyapi/share/weixin";
    public static final String URL_SHARE_NOTE_CHECK = URL_BASE_PHP + "/zyapi/share/noteCheck";
    public static final String URL_BACKUP = URL_BASE_PHP + "/zyapi/cloud/backup";
    public static final String URL_RESTORE = URL_BASE_PHP + "/zyapi/cloud/restore";
    public static final String URL_CLOUD_DEL = URL_BASE_PHP + "/zyapi/cloud/delete";
    public static final String URL_CLOUD_DELBOOK = URL_BASE_PHP + "/zyapi/cloud/deleteBook";
    public static final String URL_CLOUD_MY_NOTEBOOK = URL_BASE_PHP + "/zyapi/cloud/myNotebook";
    public static final String URL_CLOUD_RESERVE = URL_BASE_PHP + "/zyapi/cloud/reserve";
    public static final String URL_CLOUDBOOKLIST = URL_BASE_PHP + "/zyapi/cloud/bookList";
    public static final String URL_CLOUDBOOKLIST_ALL = URL_BASE_PHP + "/zyapi/cloud/bookListAll";
    public static final String URL_CLOUDBOOK_DETAIL = URL_BASE_PHP + "/zyapi/cloud/bookDetail";
    public static final String URL_EXP_UPLOAD = URL_BASE_PHP + "/zyapi/exp/upload";
    public static final String URL_EXP_DOWN = URL_BASE_PHP + "/zyapi/exp/download";
    public static final String URL_EDITOR_EMOT = URL_BASE_PHP + "/zyapi/editor/emot?type=list";
    public static final String URL_EDITOR_EMOT_ORDER = URL_BASE_PHP + "/zyapi/editor/emotOrder";
    public static final String URL_EDITOR_REPLY = URL_BASE_PHP + "/zyapi/editor/reply";
    public static final String URL_BOOKLIST_DETAIL_PHP = URL_BASE_PHP + "/zyapi/booklist/detail?type=detail";
    public static final String URL_BOOKLIST_UPDATE_INFO = URL_BASE_PHP + "/zyapi/booklist/updateInfo";
    public static final String URL_BOOKLIST_SHARE = URL_BASE_PHP + "/zybook3/app/app.php?ca=Booklist.Share&bklist_id=";
    public static final String URL_BOOKLIST_ADD_BOOKLIST_TO_COLLECT = URL_BASE_PHP + "/zyapi/booklist/collect/add";
    public static final String URL_BOOKLIST_REMOVE_BOOKLIST_TO_COLLECT = URL_BASE_PHP + "/zyapi/booklist/collect/remove";
    public static final String URL_BOOKLIST_DELETE_BOOK = URL_BASE_PHP + "/zyapi/booklist/deleteBook";
    public static final String URL_BOOKLIST_DO_LIKE = URL_BASE_PHP + "/zyapi/booklist/like";
    /**
     * The ISBN lookups differ only by the type value; the ISBN itself is appended.
     */
    public static final String URL_BOOKLIST_ISBN_BOOK0 = URL_BASE_PHP + "/zyapi/booklist/isbn?type=0&isbn=";
    public static final String URL_BOOKLIST_ISBN_BOOK1 = URL_BASE_PHP + "/zyapi/booklist/isbn?type=1&isbn=";
    public static final String URL_BOOKLIST_ISBN_BOOK2 = URL_BASE_PHP + "/zyapi/booklist/isbn?type=2&isbn=";
    public static final String URL_BOOKLIST_REPLENISH_MORE = URL_BASE_PHP + "/zyapi/booklist/replenish/more";
    public static final String URL_BOOKLIST_REPLENISH2_MORE = URL_BASE_PHP + "/zyapi/booklist/replenish2/more";
    public static final String URL_BOOKLIST_REPLENISH2_DOLIKE = URL_BASE_PHP + "/zyapi/booklist/replenish2/like";
    public static final String URL_BOOKLIST_REPLENISH2_DETELE = URL_BASE_PHP + "/zyapi/booklist/replenish2/delete";
    public static final String URL_CREATE_SUPPOSITIONAL_BOOKLIST = URL_BASE_PHP + "/zyapi/booklist/create";
    public static final String URL_COMMENT_LIST = URL_BASE_PHP + "/zyapi/booklist/comment/list";
    public static final String URL_COMMENT_DETAIL = URL_BASE_PHP + "/zyapi/booklist/comment/detail";
    public static final String URL_COMMENT_DETAIL_REPLY = URL_BASE_PHP + "/zyapi/booklist/comment/replies";
    public static final String URL_COMMENT_DO_LIKE = URL_BASE_PHP + "/zyapi/booklist/comment/like";
    public static final String URL_COMMENT_DO_DETELE = URL_BASE_PHP + "/zyapi/booklist/comment/delete";
    public static final String URL_COMMENT_SUBMIT_REPLY = URL_BASE_PHP + "/zyapi/booklist/comment/reply";
    public static final String URL_CARTOON_ASSET = URL_BASE_PHP + "/zyapi/cartoon/asset?";
    public static final String URL_VOICE_ASSET = URL_BASE_PHP + "/zyapi/voice/asset";
    public static final String URL_VOICE_ASSET_LIST = URL_BASE_PHP + "/zyapi/voice/assetList";
    public static final String URL_VOICE_BATCH_FEE = URL_BASE_PHP + "/zyapi/voice/batchFee";
    public static final String URL_VOICE_RECOMMENDED = URL_BASE_PHP + "/zyapi/voice/recommended?";
    public static final String URL_TTS_GET_RELATION_INFO = URL_BASE_PHP + "/zyapi/voice/ttsRelation?";
    public static final String URL_GET_SOUND_CONFIG = URL_BASE_PHP + "/zyapi/voice/soundConfig?";
    public static final String URL_GET_OPEN_VIP_TAG = URL_BASE_PHP + "/zyapi/vip/openTag";
    public static final String URL_GET_USR_GOLD_INFO = URL_BASE_PHP + "/zyapi/gold/userInfo?";
    public static final String URL_GOLD_NEWSTYLE = URL_BASE_PHP + "/zybook3/app/app.php?ca=Gold.NewStyle";
    public static final String URL_GOLD_RECOMMEND_BOOK_PUSH = URL_BASE_PHP + "/zyapi/gold/recommendBookPush";
    public static final String URL_RECEIVE_SUMMER_TASK = URL_BASE_PHP + "/zyapi/task/summer/receive";
    public static final String RECEIVE_TASK_REWARD_URL = URL_BASE_PHP + "/zyapi/task/receiveReward";
    public static final String URL_REWARD_VIDEO_REPORT = URL_BASE_PHP + "/zyapi/task/rewardVideoReport?";
    public static final String VIDEO_STATUS = URL_BASE_PHP + "/zyapi/task/videoStatus?";
    public static final String VIDEO_WITHDRAWAL = URL_BASE_PHP + "/zyapi/task/videoWithdrawal?";
    public static final String URL_WITHDRAWAL_POPUP_INIT = URL_BASE_PHP + "/zyapi/withdraw/popupInit";
    public static final String URL_GET_ALI_AUTHOR_INFO = URL_BASE_PHP + "/zyapi/withdraw/aliAuthorInfo";
    public static final String URL_BIND_AUTHOR_INFO = URL_BASE_PHP + "/zyapi/withdraw/bindAuthor";
    public static final String URL_SURPRISE_RED_PACKET = URL_BASE_PHP + "/zybook3/app/app.php?ca=Welfare.RedPacket";
    public static final String URL_SURPRISE_RED_PACKET_DATA_ACQUISITION = URL_BASE_PHP + "/zyapi/task/redPacket";
    /**
     * The barcode search already carries type=isbn, so appended parameters get "&".
     */
    public static final String BARCODE_URL = URL_BASE_PHP + "/zyapi/search/barcode?type=isbn";

    private static String serverBase() {
        String base = System.getProperty(KEY_SERVER);
        if (TextUtils.isEmpty(base)) {
            base = DEFAULT_SERVER;
        }
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    /** 加公共参数（用户、设备、渠道、版本）并签名 */
    public static String appendURLParam(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // Signing runs on the already decorated URL, so the common parameters are covered by the
        // sign.
        String withParams = appendURLParamNoSign(url);
        // queryParams decodes the values, so the sign is computed over decoded values while the
        // returned URL keeps the encoded ones.
        Map<String, String> params = queryParams(withParams);
        addSignParam(params);
        // Only timestamp and sign are taken from the map, since the other parameters already sit
        // in withParams; "a?x=1" ends as "a?x=1&...&p3=...&timestamp=<ms>&sign=<hash>".
        return withParams + "&timestamp=" + params.get("timestamp") + "&sign=" + params.get("sign");
    }

    /** 只加公共参数，不签名 */
    public static String appendURLParamNoSign(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        // Picks the separator: with no "?" it adds "?", after a trailing "?" or "&" it adds
        // nothing, and otherwise "&". So "/a" becomes "/a?p1=..." and "/a?b=1" becomes
        // "/a?b=1&p1=...".
        if (url.indexOf('?') < 0) {
            sb.append('?');
        } else if (!url.endsWith("?") && !url.endsWith("&")) {
            sb.append('&');
        }
        String userParams = Account.getInstance().getUserUrlParams();
        // User parameters come first with their own trailing "&", so p1 follows directly.
        if (!TextUtils.isEmpty(userParams)) {
            sb.append(userParams).append('&');
        }
        // Values are URL-encoded, and encode turns null into an empty value.
        sb.append("p1=").append(encode(DeviceInfor.getIMEI()));
        sb.append("&p2=").append(encode(Device.CUSTOMER_ID));
        sb.append("&p3=").append(encode(Device.APP_UPDATE_VERSION));
        return sb.toString();
    }

    /** 给参数加 timestamp 和 sign：sign 是其余参数按键排序后拼成的串的摘要 */
    public static void addSignParam(Map<String, String> params) {
        // Any old sign is removed before hashing, and the timestamp is replaced with the current
        // time on each call.
        params.remove("sign");
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // The hash input is "k=v" pairs joined by "&" in key order, including the new timestamp;
        // {b=2, a=1, timestamp=5} gives "a=1&b=2&timestamp=5".
        params.put("sign", Security.hash(sortedParamStr(params)));
    }

    /** 是否是本应用服务端的地址 */
    public static boolean isIreaderHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Only the host is compared, ignoring case, against the configured base host or a fixed
        // suffix; URLs with no host, such as relative paths, return false.
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        return host.equalsIgnoreCase(Uri.parse(URL_BASE_PHP).getHost()) || host.endsWith("reader.example");
    }

    /** 把 url 里 key 的值换成 value，没有该参数时追加 */
    public static String replaceUrlParam(String url, String key, String value) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            return url;
        }
        // With no query at all, the pair is appended after a new "?".
        int q = url.indexOf('?');
        if (q < 0) {
            return url + "?" + key + "=" + value;
        }
        StringBuilder sb = new StringBuilder(url.substring(0, q + 1));
        boolean found = false;
        // Splits on "&" and rewrites every matching item, so duplicate keys are all replaced, and
        // a bare "key" with no "=" also matches. Replacing k with 9 in "/p?k=1&m=2" gives
        // "/p?k=9&m=2".
        String[] items = url.substring(q + 1).split("&");
        for (int i = 0; i < items.length; i++) {
            String item = items[i];
            // Matching on key + "=" keeps "kk=1" from being taken as key "k".
            if (item.equals(key) || item.startsWith(key + "=")) {
                item = key + "=" + value;
                found = true;
            }
            if (i > 0) {
                sb.append('&');
            }
            sb.append(item);
        }
        if (!found) {
            // With an empty query such as "/p?", no "&" is added and the result is "/p?k=9".
            if (sb.charAt(sb.length() - 1) != '?') {
                sb.append('&');
            }
            sb.append(key).append('=').append(value);
        }
        return sb.toString();
    }

    /** 换成当前用户的身份参数 */
    public static String toConversion(String url) {
        // Hands the whole job to UserUpdatePageManager.
        return UserUpdatePageManager.toConversion(url);
    }

    public static String getShareAPkUrl() {
        return appendURLParamNoSign(URL_SHARE_BASE + "&act=apk");
    }

    public static String getUpdateURl() {
        // Built from the base on each call instead of being stored as a constant.
        return URL_BASE_PHP + "/zyapi/app/softUpdate";
    }

    private static Map<String, String> queryParams(String url) {
        // TreeMap keeps keys sorted, and for a repeated key the last value wins.
        Map<String, String> params = new TreeMap<>();
        int q = url.indexOf('?');
        if (q < 0) {
            return params;
        }
        for (String item : url.substring(q + 1).split("&")) {
            // Empty items from "&&" or a trailing "&" are skipped; an item without "=" maps to "".
            if (item.isEmpty()) {
                continue;
            }
            int eq = item.indexOf('=');
            params.put(eq < 0 ? item : item.substring(0, eq), eq < 0 ? "" : Uri.decode(item.substring(eq + 1)));
        }
        return params;
    }

    private static String sortedParamStr(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // Copies into a TreeMap so that any map passed to addSignParam is read in key order.
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if ("sign".equals(e.getKey())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A null value is signed as empty, matching how queryParams maps bare keys.
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        return sb.toString();
    }

    private static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            // Form-encodes with UTF-8, so a space becomes "+"; if an exception is thrown, the raw
            // text is returned.
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
