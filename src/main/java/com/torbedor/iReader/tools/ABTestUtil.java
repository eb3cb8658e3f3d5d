/*
 * Keeps the app's A/B experiment assignments in a static in-memory map keyed by experiment id, and
 * answers feature checks from it. fetcherABGroup fills the map from the last saved server
 * response, from three VIP values held separately in SPHelper, and from an asynchronous POST that
 * lists the experiment ids the app asks about. parseCfg turns a response into map entries, saves
 * successful network responses and sends app messages. Many experiments pair a sandbox id and a
 * release id chosen per call from DgConfig.sUrlType, with a getter that reads the map and a
 * predicate that compares the value with a group string such as "bt1" or "new".
 */
package com.torbedor.iReader.tools;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.torbedor.commonbusiness.techtrace.CustomCommonTechTrace;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DgConfig;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.manager.ReaderVipManager;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AB实验
 */
public class ABTestUtil {
    private static final String TAG = "ABTestUtil";

    /**
     * STYLE_BOOKSTORE_527_0, VALUE_CONTROL_GROUP and CLOSE_BT0 all hold "bt0", and the
     * VALUE_EXP_GROUP_n and CLOSE_BTn constants repeat "bt1" to "bt3". String comparisons
     * therefore cannot tell these names apart, and changing one of them changes none of the
     * others.
     */
    public static final String STYLE_BOOKSTORE_527_0 = "bt0";

    public static final String VALUE_CONTROL_GROUP = "bt0";

    public static final String VALUE_ONLINE_GROUP = "online_group";

    public static final String VALUE_NEWSTYLE_GROUP = "newstyle_group";

    public static final String VALUE_NON_GROUP = "non_group";

    public static final String VALUE_EXP_GROUP_1 = "bt1";
    public static final String VALUE_EXP_GROUP_2 = "bt2";
    public static final String VALUE_EXP_GROUP_3 = "bt3";
    public static final String VALUE_EXP_GROUP_4 = "bt4";

    public static final String CLOSE_BT0 = "bt0";
    public static final String CLOSE_BT1 = "bt1";
    public static final String CLOSE_BT2 = "bt2";
    public static final String CLOSE_BT3 = "bt3";

    /**
     * Shared store that every getter reads. It is written by parseCfg, putDataFormOther,
     * showShortPlay and outside callers of putGroupEventMap. ConcurrentHashMap allows reads and
     * writes from several threads without locking, but it rejects null keys and null values.
     */
    private static ConcurrentHashMap<String, String> groupEventMap = new ConcurrentHashMap<>();

    /**
     * A null or empty key is ignored, and a repeated key overwrites the earlier value. A null
     * value makes ConcurrentHashMap throw NullPointerException, so callers must pass a non-null
     * value, even an empty one.
     */
    public static void putGroupEventMap(String key, String value) {
        if (TextUtils.isEmpty(key))
            return;

        if (groupEventMap == null) {
            groupEventMap = new ConcurrentHashMap<>();
        }

        groupEventMap.put(key, value);
    }

    private static ConcurrentHashMap<String, String> abCacheFirstMap = new ConcurrentHashMap<>();

    /**
     * Stores a value only when the key has none yet, so the first value seen for each key is kept
     * until clearAbCacheFirstVaule empties the map.
     */
    private static void putAbCacheFirstMap(String key, String value) {
        if (TextUtils.isEmpty(key))
            return;

        if (abCacheFirstMap == null) {
            abCacheFirstMap = new ConcurrentHashMap<>();
        }

        if (!abCacheFirstMap.containsKey(key)) {
            abCacheFirstMap.put(key, value);
        }
    }


    /**
     * 清除首次值
     */
    private static void clearAbCacheFirstVaule() {
        if (abCacheFirstMap != null)
            abCacheFirstMap.clear();
    }

    /**
     * 获取首次值
     */
    public static String getAbCacheFirstValue(String key) {
        // Returns null when the key has never been recorded.
        if (abCacheFirstMap != null)
            return abCacheFirstMap.get(key);
        return null;
    }

    /**
     * 从其他地方获得的数据
     */
    public static void putDataFormOther() {
        // These three keys are the same strings as KEY_VIP_ENTRANCE, KEY_VIP_EXPIRE and
        // KEY_VIP_PAGE. fetcherABGroup runs this after parsing the cached response, so these
        // values replace any same-named entries from that cache. The default passed in is "", so a
        // missing preference is stored as "" and empty checks treat it as unset.
        putGroupEventMap("vipEntrance", SPHelper.getInstance().getString("sp_key_user_group_vip_entrance",""));
        putGroupEventMap("vipExpire", SPHelper.getInstance().getString("sp_key_user_group_vip_expire",""));
        putGroupEventMap("vipPage", SPHelper.getInstance().getString("sp_key_user_group_vip_page",""));


    }

    //double press back key
    public static final String KEY_DOUBLE_PRESS_BACK_HOME = DgConfig.isHuiDu()? "f_8E1F426CE17F4B62BAF6CD1B6EA20183" : "f_5155B4C2C4E844A59493ABE247508A24";

    /**
     * Like KEY_DOUBLE_PRESS_BACK_HOME, this is chosen once, when the class initializes, from
     * DgConfig.isHuiDu(), so a later change of that flag does not switch the id.
     */
    public static final String KEY_WELFARE_HALF_PAGE_STYLE = DgConfig.isHuiDu()? "f_9B6BB80BE49747B7B704D70FD927E9D6" : "f_9E4396493ADC409A8CAB25750A8B4C04";

    private static String getDoublePressValue() {
        return getUserGroupEventKey(KEY_DOUBLE_PRESS_BACK_HOME);
    }

    public static boolean isDoublePressBack() {
        // TextUtils.equals accepts null, so a missing entry gives false. Only the exact value
        // "bt1" enables the feature.
        return TextUtils.equals(getDoublePressValue(), "bt1");
    }

    //书架登录
    public static final String KEY_BOOKSHELF_LOGIN_VIEW = "f_36A8D71C988A41E5B21FEB60F09DA24F";

    @Deprecated
    public static final String KEY_UNLOGIN_OPEN_VIP = "f_D43A6D77A09F4DB8904BBEB5F4D21F95";

    @Deprecated
    public static final String KEY_TAB_LABEL = "f_2CC432BFC28646A4BACB3D288142E932";

    // 关闭广告动作变更实验
    public static final String KEY_CLOSE_AD_ACTION_CHANGE_RELEASE = "f_3A4D32B3E87547EDBCAEE781D1213D7E";
    public static final String KEY_CLOSE_AD_ACTION_CHANGE_SANDBOX = "f_435CD1CD676F461EB6534EB0083FF4D3";

    public static String getCloseAdActionChangeKey() {
        // Evaluated on every call, unlike the static keys chosen at class load. An sUrlType of 1
        // selects the SANDBOX id and any other value the RELEASE id. The other
        // KEY_*_SANDBOX/RELEASE getters below follow the same rule.
        return DgConfig.sUrlType == 1 ? KEY_CLOSE_AD_ACTION_CHANGE_SANDBOX : KEY_CLOSE_AD_ACTION_CHANGE_RELEASE;
    }

    public static String getCloseAdActionChangeValue() {
        String key = getCloseAdActionChangeKey();
        // Reads through PluginRely instead of getUserGroupEventKey, and logs the key and value
        // only in debuggable builds.
        String value = PluginRely.getABTestUtilUserGroupEventKey(key);
        if (PluginRely.isDebuggable()) {
            LOG.D("close_ad_action_change", ">>>>>> key: " + key + ", value: " + value);
        }
        return value;
    }

    /**
     * Writes every current assignment into json as two parallel comma-terminated strings. For
     * example, a map {a=x, b=y} gives standby1 "a,b," and standby2 "x,y,", and an empty map gives
     * "" for both. A null json is ignored.
     */
    public static void getAllKeyValue(JSONObject json) {
        if (json != null) {
            StringBuilder keys = new StringBuilder();
            StringBuilder values = new StringBuilder();
            // Iteration order is unspecified, but each step appends the key and the value from the
            // same entry, so the nth key always lines up with the nth value.
            for (Map.Entry<String, String> entry : groupEventMap.entrySet()) {
                keys.append(entry.getKey()).append(",");
                values.append(entry.getValue()).append(",");
            }
            // Failures from json.put are logged and not rethrown. If the second put fails,
            // standby1 is left in json without standby2.
            try {
                json.put("standby1", keys.toString());
                json.put("standby2", values.toString());
            } catch (Exception e) {
                LOG.e(e);
            }
        }
    }

    // 获取阅读端的缓存数据
    public static String getUserGroupEventKey(String key) {
        // Returns null for any id that was never stored. ConcurrentHashMap.get throws
        // NullPointerException on a null key, so callers must pass a real id.
        return groupEventMap != null ? groupEventMap.get(key) : null;
    }

    /**
     * Source-only retention means the int parameter of fetcherABGroup is not checked at run time.
     * Any value other than 0 or 1 behaves like FIRST_CACHE_THEN_NET.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FetcherModel {
        int ONLY_CACHE = 0;  //代表不从服务端获得 只获得缓存
        int ONLY_NET = 1;      //代表只从服务端获取数据
        int FIRST_CACHE_THEN_NET = 2;   //之前存储过就从缓存读 之前从没存储过从网络读取并保存
    }

    // 获取AB实验的值
    public static void fetcherABGroup(int modelType) {
        // Every mode except ONLY_NET first applies the saved response and the SPHelper VIP values
        // synchronously. Predicates can then answer from the previous session's data before the
        // network reply arrives.
        if (modelType != FetcherModel.ONLY_NET) {
            parseCfg(SPHelper.getInstance().getString("sp_key_user_group", null), false);
            putDataFormOther();
        }
        // ONLY_CACHE stops here. Mode 2 goes on to the request even when a saved response exists.
        // ONLY_NET skipped the cache step, so the map keeps its current contents until the reply
        // is parsed.
        if (modelType == FetcherModel.ONLY_CACHE) {
            return;
        }

        // The swap must happen before the id list is built below and before any showShortPlay or
        // isShowShortPlay call. Otherwise those calls write or read the release id while the
        // request asks about the test id.
        if (DgConfig.isHuiDu()) {
            KEY_SHORT_PLAY = KEY_SHORT_PLAY_TEST;
        }

        String url = URL.URL_GET_USER_ABGROUP;
        url = PluginRely.appendURLParam(url);
        try {
            // Experiment ids joined by commas with no trailing comma, sent as the form field
            // ab_keys. The key getters are evaluated at this moment, so the ids follow the current
            // sUrlType and getDgValue. A new experiment whose group should come from this request
            // must be appended here.
            StringBuilder data = new StringBuilder();
            data.append("f_C145F56E73EA47C0B8DF1617BCA099C6");
            data.append(",");
            data.append(KEY_BOOKSHELF_LOGIN_VIEW);
            data.append(",");
            data.append(KEY_BOOKSHELF_CONTINUE_READ);
            data.append(",");
            data.append(KEY_BOOKSHELF_COLD_OPEN_READ);
            data.append(",");
            data.append(KEY_TTS_CONTINUE_READ_TASK);
            data.append(",");
            data.append(KEY_READ_TASK);
            data.append(",");
            data.append(KEY_SPLASH_TACTIC);
            data.append(",");
            data.append(KEY_SP_OPT_SWITCH);
            data.append(",");
            data.append(KEY_SP_OPT_SWITCH);
            data.append(",");
            data.append(KEY_JAVA_CRASH_AIR);
            data.append(",");
            data.append(KEY_FREE_AD_ENTRANCE_STYLE);
            data.append(",");
            data.append(KEY_WELFARE_TAB_TIP);
            data.append(",");
            data.append(KEY_MAIN_TAB_POSITION);
            data.append(",");
            data.append(KEY_ACTIVITY_THREAD_HOOK);
            data.append(",");
            data.append(KEY_WORD_LINK_STYLE);
            data.append(",");
            data.append(KEY_BOOK_DETAIL_REVISION);
            data.append(",");
            data.append(KEY_PLUS_BOOK_SHELF_STRATEGY);
            data.append(",");
            data.append(getReadEndRecommendKey());
            data.append(",");
            data.append(getChapterEndRecommendKey());
            data.append(",");
            data.append(getRecommendedBooksByCategoryKey());  // 分类书籍推荐
            data.append(",");
            data.append(getNaturalGrowthOpenBookKey());
            data.append(",");
            data.append(getNewUserToufangKey());
            data.append(",");
            data.append(getReaderWidgetKey());
            data.append(",");
            data.append(getNewUserDialogKey());
            data.append(",");
            data.append(KEY_DOUBLE_PRESS_BACK_HOME);
            data.append(",");
            data.append(getExitRefreshKey());
            data.append(",");
            data.append(KEY_SHORT_PLAY);
            data.append(",");
            data.append(getRecommendBookByAlgorithmKey());//  算法推荐实验
            data.append(",");
            data.append(getFloatBallKey());
            data.append(",");
            data.append(getKeyTfUserFirstExitReader());
            data.append(",");
            data.append(getTtsFloatKey());
            data.append(",");
            data.append(getCloseAdActionChangeKey());
            data.append(",");
            data.append(getListenChannelSupportTtsKey());
            data.append(",");
            data.append(getNewBookIntroductionPageKey());  // 书籍介绍页实验
            data.append(",");
            data.append(getPayBookToVipBookKey());
            data.append(",");
            data.append(getIsNewReadAndTtsDetailKey());
            data.append(",");
            data.append(getAddWidgetKey());
            data.append(",");
            data.append(getDurationTaskLoginRewardKey());
            data.append(",");
            data.append(getReadPageFontSpacingKey());
            data.append(",");
            data.append(getReadPageBgFontColorKey());
            data.append(",");
            data.append(getTTSCoinTipKey());
            data.append(",");
            data.append(getReadPageLongPressAddListenBookEntryKey()); // 长按文本-加听列表

            // Logs the id list being requested, not the URL.
            LOG.I(TAG, "url :" + data);
            String reUrl = PluginRely.appendURLParam(url);
            // The request is asynchronous: fetcherABGroup returns before the callback runs, so
            // values read right after this call still come from the cache or from earlier state.
            PluginRely.postUrlString(false, reUrl,
                    new PluginRely.IPluginHttpListener() {
                        @Override
                        public void onHttpEvent(int netType, Object eventObj, Object... eventArgs) {
                            // netType 0 only logs; the map keeps its old contents and no failure
                            // message is sent. netType 5 hands the response text to parseCfg with
                            // isNotify true. Every other type is ignored.
                            switch (netType) {
                                case 0:
                                    LOG.E(TAG, "ABTestUtil   ab 实验结果 error:");
                                    break;
                                case 5:
                                    LOG.E(TAG, "ABTestUtil#fetcherABGroup   实验结果:" + eventObj.toString());
                                    parseCfg(eventObj.toString(), true);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }, null, "ab_keys=" + data);
        } catch (UnsupportedEncodingException ignored) {
        }
    }

    /**
     * isNotify is true only for a network reply. In that case it sends message 210012 on empty
     * text, a non-zero code or unparsable JSON, and it saves successful text to SPHelper. The
     * cache path, with isNotify false, does neither.
     */
    private static void parseCfg(String content, boolean isNotify) {
        if (TextUtils.isEmpty(content)) {
            if (isNotify) {
                APP.sendEmptyMessage(210012);
            }
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(content);
            // optInt returns 0 when "code" is absent, so a response without a code is treated as
            // success.
            int code = jsonObject.optInt("code");
            if (code != 0) {
                if (isNotify) {
                    APP.sendEmptyMessage(210012);
                }
                return;
            }
            if (isNotify) {
                // Saved only after the code check, so "sp_key_user_group" always holds the last
                // successful raw reply, which the next fetcherABGroup parses with isNotify false.
                SPHelper.getInstance().setString("sp_key_user_group",content);
            }

            boolean hasBookBgColorChange = false;
            JSONObject bodyObj = jsonObject.optJSONObject("body");
            if (null != bodyObj) {
                // Entries are only added or overwritten, never removed. An experiment missing from
                // a later response keeps its old value in memory for the rest of the process.
                Iterator<String> keys = bodyObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Example: {"ab_results":[{"key":"k1","result":"bt1"}],"tfReadQuit":"new"}
                    // stores k1=bt1 from the array and tfReadQuit=new from the else branch below.
                    if ("ab_results".equals(key)) {
                        JSONArray abArray = bodyObj.optJSONArray(key);
                        if (null != abArray) {
                            int len = abArray.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject abObj = abArray.optJSONObject(i);
                                // Each array element is read as an object with "key" and "result".
                                // optString yields "" when a field is missing, so an element
                                // without a key is dropped by putGroupEventMap, and one without a
                                // result is stored as "".
                                putGroupEventMap(abObj.optString("key"), abObj.optString("result"));
                            }
                        }
                    } else {
                        // Any other top-level body field is stored under its own name.
                        // defaultFallback supplies the fallback string that optString uses for
                        // that field.
                        String defaultValue = defaultFallback(key);
                        putGroupEventMap(key, bodyObj.optString(key, defaultValue));
                    }
                }
            }
            //监测-日间/夜间 模式下背景色和字体色相关实验数据更新
            JSONObject body1Obj = jsonObject.optJSONObject("body");
            if (null != body1Obj) {
                Iterator<String> keys1 = body1Obj.keys();
                while (keys1.hasNext()) {
                    String key = keys1.next();
                    if ("ab_results".equals(key)) {
                        JSONArray abArray = body1Obj.optJSONArray(key);
                        if (null != abArray) {
                            int len = abArray.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject abObj = abArray.optJSONObject(i);
                                String newAbKey = abObj.optString("key");
                                if (getReadPageBgFontColorKey().equals(newAbKey)) {
                                    String newAbValue = abObj.optString("result");
                                    hasBookBgColorChange = true;
                                    LOG.D(TAG, "检测到背景色实验数据更新 - Key: " + newAbKey + ", Value: " + newAbValue);
                                    // This break leaves only the for loop; the while loop still
                                    // visits the remaining body keys, and the flag stays true.
                                    break;
                                }
                            }
                        }
                    } else if (getReadPageBgFontColorKey().equals(key)) {
                        hasBookBgColorChange = true;
                        String newAbValue = body1Obj.optString(key, defaultFallback(key));
                        LOG.D(TAG, "检测到背景色实验数据更新 - Key: " + key + ", Value: " + newAbValue);
                        // This break ends the while loop, because the flag is already set.
                        break;
                    }
                }
            }
            // Sent after every response that passes the code check, including the cache parse and
            // a reply without a body. It goes out before the theme refresh below.
            APP.sendEmptyMessage(210005);

            //检测到背景色实验数据更新，刷新主题 - AB实验更新后刷新主题
            if (hasBookBgColorChange) {
                // Re-applies the theme already in use with a newly built render config, so the
                // reader redraws after the map update. An empty theme name skips this. Any
                // exception is logged so that it cannot abort parsing.
                try {
                    ConfigMgr configMgr = ConfigMgr.getInstance();
                    if (configMgr != null && configMgr.getReadConfig() != null) {
                        String useTheme = configMgr.getReadConfig().mUseTheme;
                        if (!TextUtils.isEmpty(useTheme)) {
                            configMgr.getReadConfig().changeThemeTo(useTheme, configMgr.getReadConfig().buildRenderConfig());
                        }
                    }
                } catch (Exception e) {
                    LOG.E(TAG, "A/B实验更新后刷新主题失败", e);
                }
            }

        } catch (JSONException e) {
            // Among the calls in the try block, only the JSONObject constructor throws
            // JSONException; the opt* reads return defaults instead. Malformed text therefore
            // leaves both the map and the saved copy unchanged.
            if (isNotify) {
                APP.sendEmptyMessage(210012);
            }
        }

    }

    public static final String KEY_BACKGROUND_NOTICE = "noReadNoticeBar";

    //接口没有配置时候默认值 返回的value对key是需要判断是不是等于自己的值 那么这里没有给的value就给成一个不相等的
    private static String defaultFallback(String key){
        // Example: for KEY_TF_READ_QUIT or KEY_WITHDRAWPROCESS the fallback is OLD, so
        // isNewStyleTFReadQuit and isWithdrawalUseNewStyle stay false. Every other key falls back
        // to "".
        switch (key){
            case KEY_TF_READ_QUIT:
            case KEY_WITHDRAWPROCESS:
                return OLD;
            default:
                return "";
        }
    }

    /** 获取504冷启动阅读实验值 */
    public static String get504ColdOpenHistoryTest() {
        String key = KEY_BOOKSHELF_COLD_OPEN_READ;
        // Returns the raw stored value, or null before any fetch.
        return getUserGroupEventKey(key);
    }

    public static final String KEY_TTS_CONTINUE_READ_TASK = "f_1F359588CA1E458F913EB8768914F402";

    public static final String KEY_READ_TASK = "f_CAE0408DED414DD483E7CB3615BDB89F";

    public static final String KEY_BOOKSHELF_CONTINUE_READ = "f_CA1500855E7F41E0B263648F865829D3";

    public static final String KEY_BOOKSHELF_COLD_OPEN_READ = "f_E3F0E54160254DDB91B2A266F5C95618";

    public static boolean isContinueReadButtonGroup(String value) {
        String realGroup = getUserGroupEventKey(KEY_CONTINUE_READ_BUTTON);
        // A trace is reported on every call, with "empty" for a missing group. "test4" matches
        // whatever value is asked for. Otherwise the call needs a non-null value, because
        // value.equals is invoked; a null group then gives false.
        new CustomCommonTechTrace("continue_read_ab","KEY_CONTINUE_READ_BUTTON", TextUtils.isEmpty(realGroup) ? "empty": realGroup,  "", 0, 0).report(false);
        if ("test4".equals(realGroup)) {
            return true;
        }
        return value.equals(realGroup);
    }

    /**
     * 获取继续阅读实验值
     */
    public static String getContinueReadTest() {
        String continueReadGroup = getUserGroupEventKey(KEY_BOOKSHELF_CONTINUE_READ);
        // Reports a trace on each call, with "empty" standing in for a null or empty group, and
        // returns the raw value unchanged.
        new CustomCommonTechTrace("continue_read_ab", "KEY_BOOKSHELF_CONTINUE_READ", TextUtils.isEmpty(continueReadGroup) ? "empty" : continueReadGroup,  "", 0, 0).report(false);
        return continueReadGroup;
    }

    // 首次调用时记录时间，之后距记录时间满3天才返回true
    public static boolean isTimeEnough() {

        // Example: when nothing is stored yet (0), the first call saves the current time and
        // returns false. Later calls return true once DATE.getOffsetDay(now, saved) is at least 3.
        // The saved time is never reset here.
        long sevenDayTime = SPHelper.getInstance().getLong("SP_KEY_CONTINUE_READ_TIME", 0L);
        long nowTime = Util.getServerTimeOrPhoneTime();
        int offsetDay = DATE.getOffsetDay(nowTime, sevenDayTime);
        if (sevenDayTime > 0) {
            return offsetDay >= 3;
        } else {
            SPHelper.getInstance().setLong("SP_KEY_CONTINUE_READ_TIME", nowTime);
            return false;
        }
    }

    public static final String KEY_TF_READ_QUIT = "tfReadQuit";

    /**
     * 投放用户首次退出阅读器实验
     */
    public static final String KEY_TF_USER_FIRST_EXIT_READER_RELEASE = "f_EF8B6B762A0045CB81B5781E1CF852A1";
    public static final String KEY_TF_USER_FIRST_EXIT_READER_SANDBOX = "f_82013574819F4EAAA19B980D267DB7CA";
    public static String getKeyTfUserFirstExitReader() {
        String result = DgConfig.sUrlType == 1 ? KEY_TF_USER_FIRST_EXIT_READER_SANDBOX : KEY_TF_USER_FIRST_EXIT_READER_RELEASE;
        LOG.D(TAG, "getKeyContinueRead result:" + result);
        return result;
    }

    /**
     * 阅读详情以及播放详情整体重构
     */
    public static final String KEY_READ_AND_TTS_DETAIL_RELEASE = "f_8E3560F589F74B87B6B22609C66A1B96";
    public static final String KEY_READ_AND_TTS_DETAIL_SANDBOX = "f_E488A2FBDB7C408C952F0AA24CF8F964";

    public static String getIsNewReadAndTtsDetailKey(){
        return DgConfig.sUrlType == 1 ?  KEY_READ_AND_TTS_DETAIL_SANDBOX : KEY_READ_AND_TTS_DETAIL_RELEASE;
    }

    public static String getIsNewReadAndTtsDetailValue() {
        return getUserGroupEventKey(getIsNewReadAndTtsDetailKey());
    }

    public static boolean showNewReadAndTtsDetail() {
        return TextUtils.equals(getIsNewReadAndTtsDetailValue(), "bt1");
    }

    public static boolean isNewStyleTFReadQuit() {
        // Only the exact value NEW ("new") enables the feature. Null, "" and "old" all give false.
        String value = getUserGroupEventKey(KEY_TF_READ_QUIT);
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        return value.equals(NEW);
    }

    public static final String KEY_WITHDRAWPROCESS = "withdrawProcess";

    /**
     * 提现流程优化
     */
    public static boolean isWithdrawalUseNewStyle() {
        // Same rule as isNewStyleTFReadQuit: only "new" enables the new withdrawal flow.
        String value = getUserGroupEventKey(KEY_WITHDRAWPROCESS);
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        return value.equals(NEW);
    }

    /**
     * 阅读页背景色 & 文字色彩实验
     */

    public static final String KEY_READ_PAGE_BG_FONT_COLOR_RELEASE = "f_69B9E2688D3043569180996FC77A74FF";
    public static final String KEY_READ_PAGE_BG_FONT_COLOR_SANDBOX = "f_9CDE4823419D4ACD887D468C970945CA";

    public static String getReadPageBgFontColorKey(){
        return DgConfig.sUrlType == 1 ? KEY_READ_PAGE_BG_FONT_COLOR_SANDBOX : KEY_READ_PAGE_BG_FONT_COLOR_RELEASE;
    }

    public static String getReadPageBgFontColorValue() {
        // Logs the value on every call, so frequent callers produce a log line each time.
        String value = getUserGroupEventKey(getReadPageBgFontColorKey());
        LOG.D(TAG, "getReadPageBgFontColorValue value:" + value);
        return value;
    }

    public static boolean isReadPageBgFontColorNewStyle() {
        // Only "bt1" selects the new colours. This is the same experiment whose arrival makes
        // parseCfg re-apply the theme.
        String value = getReadPageBgFontColorValue();
        LOG.D(TAG, "isReadPageBgFontColorNewStyle value:" + value);
        return TextUtils.equals(value, "bt1");
    }

    /**
     * 阅读页字间距实验
     */

    public static final String KEY_READ_PAGE_FONT_SPACING_RELEASE = "f_A1DB525FECB54D84AECAA5332ADC9F9B";
    public static final String KEY_READ_PAGE_FONT_SPACING_SANDBOX ="f_96FDD325AB5342F5A1776971C9ABDE00";

    public static String getReadPageFontSpacingKey(){
        return DgConfig.sUrlType == 1 ? KEY_READ_PAGE_FONT_SPACING_SANDBOX : KEY_READ_PAGE_FONT_SPACING_RELEASE;
    }

    public static String getReadPageFontSpacingValue() {
        String value = getUserGroupEventKey(getReadPageFontSpacingKey());
        LOG.D(TAG, "getReadPageFontSpacingValue value:" + value);
        return value;
    }

    /**
     * Returns a boxed Float. Callers must check for null before unboxing, because a missing or
     * unparsable value gives null.
     */
    public static Float getReadPageFontSpacingAdjustmentFactor() {
        String value = getReadPageFontSpacingValue();
        LOG.D(TAG, "getReadPageFontSpacingAdjustmentFactor value:" + value);
        if (TextUtils.isEmpty(value)) {
            LOG.D(TAG, "getReadPageFontSpacingAdjustmentFactor 值为空，返回null");
            return null;
        }

        try {
            // The value is trimmed before parsing, so " 1.05 " gives 1.05f and "abc" gives null.
            // Float.parseFloat also accepts forms such as "NaN" or "Infinity", and no range check
            // is applied.
            float factor = Float.parseFloat(value.trim());
            LOG.D(TAG, "getReadPageFontSpacingAdjustmentFactor parsed factor:" + factor);
            return factor;
        } catch (NumberFormatException e) {
            LOG.E(TAG, "getReadPageFontSpacingAdjustmentFactor 解析失败，value:" + value, e);
            return null;
        }
    }

    /**
     * 听书频道优化，是否支持书籍听过听书
     */

    public static final String KEY_LISTEN_BOOK_ALGORITHM_RELEASE = "f_66FF73B0F7BA49B2BC8933E55B4900BA";
    public static final String KEY_LISTEN_BOOK_ALGORITHM_SANDBOX = "f_EA03220B329349888B8AAAF85A79419F";

    public static String getListenChannelSupportTtsKey() {
        return DgConfig.sUrlType == 1 ? KEY_LISTEN_BOOK_ALGORITHM_SANDBOX : KEY_LISTEN_BOOK_ALGORITHM_RELEASE;
    }

    public static String getListenChannelSupportTtsValue() {
        return getUserGroupEventKey(getListenChannelSupportTtsKey());
    }

    public static boolean isListenChannelSupportTts() {
        String value = getListenChannelSupportTtsValue();
        // Only "bt1" enables TTS support in the listen channel; a missing value gives false.
        return TextUtils.equals(value, "bt1");
    }

    /**
     * 退出App刷新策略
     */
    public static final String KEY_EXIT_APP_REFRESH_RELEASE = "f_18DA1386C1D64E71834B8BCF45432683";
    public static final String KEY_EXIT_APP_REFRESH_SANDBOX = "f_67E97699521F4AFA8BD26BDE50B75A5F";

    /** 退出App策略 */
    public static String getExitRefreshKey() {
        if (DgConfig.sUrlType == 1) {
            return KEY_EXIT_APP_REFRESH_SANDBOX;
        }
        return KEY_EXIT_APP_REFRESH_RELEASE;
    }

    /** 退出App策略 */
    public static String getExitRefreshValue() {
        return getUserGroupEventKey(getExitRefreshKey());
    }

    public static boolean needExitRefresh() {
        String realGroup = getExitRefreshValue();
        // This experiment uses "exp-1" as its enabling group, not a "btN" value.
        return TextUtils.equals(realGroup, "exp-1");
    }

    /** 长按阅读器文字-加听书架 */
    public static final String KEY_READ_PAGE_LONG_PRESS_TTS_RELEASE = "f_C7B72A45B8AA4113AB3AFB4C250813E4";
    public static final String KEY_READ_PAGE_LONG_PRESS_TTS_SANDBOX = "f_A456921713F84B539572081633E14FB6";

    public static String getReadPageLongPressAddListenBookEntryKey(){
        return DgConfig.sUrlType == 1 ? KEY_READ_PAGE_LONG_PRESS_TTS_SANDBOX :
                KEY_READ_PAGE_LONG_PRESS_TTS_RELEASE;
    }

    public static String getReadPageLongPressAddListenBookEntryValue() {
        String value = getUserGroupEventKey(getReadPageLongPressAddListenBookEntryKey());
        LOG.D(TAG, "getReadPageLongPressAddListenBookEntryValue value:" + value);
        return value;
    }

    public static final String KEY_COMPONENT_READ = "component";

    public static  boolean isShowComponentFunc() {
        // Only VALUE_EXP_GROUP_1 ("bt1") shows the component. A missing value returns false; the
        // debug logs are written only in debuggable builds.
        String value = getUserGroupEventKey(KEY_COMPONENT_READ);
        if (TextUtils.isEmpty(value)) {
            if (PluginRely.isDebuggable()) {
                LOG.D("widget_read_abTest", "AB配置为空，默认不显示");
            }
            return false;
        }else {
            if (PluginRely.isDebuggable()) {
                LOG.D("widget_read_abTest", "AB配置为：" + value + "-->显示小组件：" + value.equals(VALUE_EXP_GROUP_1));
            }
            return value.equals(VALUE_EXP_GROUP_1);
        }
    }

    /**
     * 算法推荐优化
     */
    public static String KEY_RECOMMENDED_BOOKS_BY_ALGORITHM = "f_FB6FB7EAFFB44136A1AF2FAEF13DC434";
    public static final String KEY_RECOMMENDED_BOOKS_BY_ALGORITHM_TEST = "f_FE413FA42CD94225AA158A832B316158";

    /** 获取算法推荐实验组 */
    public static String getRecommendBookByAlgorithmKey(){
        // The choice depends on PluginRely.getDgValue() == 1 instead of sUrlType, so this pair can
        // switch independently of the other sandbox/release pairs.
        return PluginRely.getDgValue() == 1 ? KEY_RECOMMENDED_BOOKS_BY_ALGORITHM_TEST : KEY_RECOMMENDED_BOOKS_BY_ALGORITHM;
    }

    public static boolean isRecommendBookByAlgorithm(){
        // Returns true whatever the map holds.
        return true;
    }

    /**
     * 浮标控制策略
     */
    public static final String KEY_FLOAT_BALL_RELEASE = "f_3DB51A4DCCC743C8A2944A440FAE933E";
    public static final String KEY_FLOAT_BALL_SANDBOX = "f_4F7FEA8673BD4689BCDC3CCB15E6B07F";

    public static String getFloatBallKey() {
        return DgConfig.sUrlType == 1 ? KEY_FLOAT_BALL_SANDBOX : KEY_FLOAT_BALL_RELEASE;
    }

    public static String getFloatBallValue() {
        return getUserGroupEventKey(getFloatBallKey());
    }

    public static boolean needPersistentFloatBall() {
        // Both this method and isShowPersistentFloatBall are true for "bt2" or "bt3".
        String value = getFloatBallValue();
        return TextUtils.equals(value, "bt2") || TextUtils.equals(value, "bt3");
    }

    public static boolean isShowPersistentFloatBall() {
        String value = getFloatBallValue();
        return TextUtils.equals(value, "bt2") || TextUtils.equals(value, "bt3");
    }

    public static boolean isUseOnlineLogic() {
        // True for "bt0" or "bt1". A missing or unknown value makes this method and the two
        // persistent-ball methods all return false.
        String value = getFloatBallValue();
        return TextUtils.equals(value, "bt0") || TextUtils.equals(value, "bt1");
    }

    public static boolean isAddWidget() {
        String value = getAddWidgetValue();
        LOG.D(TAG, "isAddWidget value:" + value);
        // Only "bt1" adds the widget; the value is logged on each call.
        return TextUtils.equals(value, "bt1");
    }

    /**
     * 从书架添加小组件
     */
    public static final String KEY_ADD_WIDGET_RELEASE = "f_D0E0DF94966E4A0C978F18147F263374";
    public static final String KEY_ADD_WIDGET_SANDBOX = "f_D4634F007C094FCE93CC5671CE9D950C";


    public static String getAddWidgetKey(){
        return DgConfig.sUrlType == 1 ? KEY_ADD_WIDGET_SANDBOX : KEY_ADD_WIDGET_RELEASE;
    }

    public static String getAddWidgetValue(){
        return getUserGroupEventKey(getAddWidgetKey());
    }

    public static final String KEY_PAY_BOOK_TO_VIP_RELEASE = "f_1E0CD7B906FA422F923DC8C6C943BB7E";
    public static final String KEY_PAY_BOOK_TO_VIP_SANDBOX = "f_A5950696A9464B1AA3C48AA2C863BE16";

    public static String getPayBookToVipBookKey(){
        return DgConfig.sUrlType == 1 ? KEY_PAY_BOOK_TO_VIP_SANDBOX : KEY_PAY_BOOK_TO_VIP_RELEASE;
    }

    public static String getPayBookToVipBookValue(){
        return getUserGroupEventKey(getPayBookToVipBookKey());
    }

    // 是否需要付费书转vip书
    public static boolean needPayBookToVipBook(){
        // Returns true whatever the map holds.
        return true;
    }

    /** 时长任务登录领奖实验 */
    public static final String KEY_DURATION_TASK_LOGIN_REWARD_RELEASE = "f_32C0BF7AF554431CAB4219958D10D3FA";
    public static final String KEY_DURATION_TASK_LOGIN_REWARD_SANDBOX = "f_C3A612FEB32E4B669B1A33F84B9AEA90";

    public static String getDurationTaskLoginRewardKey() {
        return DgConfig.sUrlType == 1? KEY_DURATION_TASK_LOGIN_REWARD_SANDBOX : KEY_DURATION_TASK_LOGIN_REWARD_RELEASE;
    }

    public static String getDurationTaskLoginRewardValue() {
        return getUserGroupEventKey(getDurationTaskLoginRewardKey());
    }

    public static boolean isDurationTaskLoginRewardNew() {
        String value = getDurationTaskLoginRewardValue();
        LOG.D(TAG, "isDurationTaskLoginRewardNew value:" + value);
        // Only "bt1" selects the new login reward; a missing value gives false.
        return TextUtils.equals(value, "bt1");
    }

    /**
     * 继续阅读实验
     */
    private static final String KEY_CONTINUE_READ2 = "continueReading3Style";
    public static final String KEY_CONTINUE_READ = "continueReading";
    public static final String CONTINUE_READ_STYLE_NEW1 = "new1";
    public static final String CONTINUE_READ_STYLE_NEW2 = "new2";
    public static final String CONTINUE_READ_STYLE_NEW3 = "new3";
    public static final String KEY_CONTINUE_READ_BUTTON = "continueReadButton";

    public static final String KEY_READ_GOLD_STYLE = "readGoldStyle";
    public static final String GOLD_STYLE_OLD = "bt0";
    public static final String GOLD_STYLE_NEW = "bt1";

    /** 阅读时长激励重构实验 */
    @Deprecated
    public static final String KEY_READ_DURATION_TASK = "f_9F316DF037DE4944A3F8CDBD53A56562";

    public static final String KEY_TTS_CONFIG_RELEASE = "f_79254DDF98E24836B1D59D5E29E2CF8F";
    public static final String KEY_TTS_CONFIG_SANDBOX = "f_ECFF3FA26FF044FC9D1678CBD2BA3C9C";

    private static String  getTTSCoinTipKey() {
        // The RELEASE id is chosen only when sUrlType is 3; every other value, 1 included, selects
        // SANDBOX.
        return DgConfig.sUrlType == 3 ? KEY_TTS_CONFIG_RELEASE : KEY_TTS_CONFIG_SANDBOX;
    }

    public static boolean isTTSCoinTipExperiment() {
        // Reads through PluginRely, like getCloseAdActionChangeValue, and enables the tip only for
        // "bt1".
        return TextUtils.equals(PluginRely.getABTestUtilUserGroupEventKey(getTTSCoinTipKey()), "bt1");
    }

    /**
     * 阅读小组件
     */
    public static final String KEY_READER_WIDGET_RELEASE = "f_F836A926118F458184D65AC2C6928506";
    public static final String KEY_READER_WIDGET_SANDBOX = "f_A91EBF7A725A49398E71A37035E475CD";

    public static String getReaderWidgetKey(){
        if(DgConfig.sUrlType == 1){
            return KEY_READER_WIDGET_SANDBOX;
        }else {
            return KEY_READER_WIDGET_RELEASE;
        }
    }

    private static String getReaderWidgetValue(){
        return getUserGroupEventKey(getReaderWidgetKey());
    }

    /** 是否是阅读小组件新样式 */
    public static boolean isReaderWidgetNew(){
        String value = getReaderWidgetValue();
        // "bt2" or "bt3" select the new widget style; "bt0", "bt1" or a missing value keep the old
        // one.
        return TextUtils.equals(value,"bt2") || TextUtils.equals(value, "bt3");
    }

    /**
     * 新人弹窗实验
     */
    public static final String KEY_NEW_USER_DIALOG_RELEASE = "f_5876C190E98D4B47B51BC298F91EF047";
    public static final String KEY_NEW_USER_DIALOG_SANDBOX = "f_2B0FC0D91E0D4345B9596960191F5F66";

    public static String getNewUserDialogKey(){
        if(DgConfig.sUrlType == 1){
            return KEY_NEW_USER_DIALOG_SANDBOX;
        }else {
            return KEY_NEW_USER_DIALOG_RELEASE;
        }
    }

    private static String getNewUserDialogValue(){
        return getUserGroupEventKey(getNewUserDialogKey());
    }

    /** 是否展示新人弹窗 */
    public static boolean needShowNewUserDialog(){
        String value = getNewUserDialogValue();
        // The dialog is shown for "bt2" or "bt3"; a missing value gives false.
        return TextUtils.equals(value,"bt2") || TextUtils.equals(value, "bt3");
    }

    /**
     * 分类书籍推荐 ab 实验
     */
    public static final String KEY_RECOMMENDED_BOOKS_BY_CATEGORY_RELEASE = "f_61C8CE9B9C864D1DBC09B45A6125C525";
    public static final String KEY_RECOMMENDED_BOOKS_BY_CATEGORY_SANDBOX = "f_2DC61D9988B146A0BA563BA475B962D2";

    public static String getRecommendedBooksByCategoryKey(){
        if(DgConfig.sUrlType == 1){
            return KEY_RECOMMENDED_BOOKS_BY_CATEGORY_SANDBOX;
        }
        return KEY_RECOMMENDED_BOOKS_BY_CATEGORY_RELEASE;
    }

    /**
     * 自然流量打开书籍 ab 实验
     */
    public static final String KEY_NATURAL_GROWTH_OPEN_BOOK_RELEASE = "f_486CC01992344A9183ABABDBB16D3E00";
    public static final String KEY_NATURAL_GROWTH_OPEN_BOOK_SANDBOX = "f_1520EF2813474E23AD7E1AC444C1A854";

    public static String getNaturalGrowthOpenBookKey(){
        if(DgConfig.sUrlType == 1) {
            return KEY_NATURAL_GROWTH_OPEN_BOOK_SANDBOX;
        }else {
            return KEY_NATURAL_GROWTH_OPEN_BOOK_RELEASE;
        }
    }

    public static boolean isNaturalGrowthOpenBookConfig(){
        String value = getUserGroupEventKey(getNaturalGrowthOpenBookKey());
        // Only "new" enables the feature; the comparison runs on the constant, so a null value is
        // allowed.
        return "new".equals(value);
    }

    public static boolean isRemoveGoldTask(){
        // Returns true whatever the map holds.
        return true;
    }

    @Deprecated
    public static boolean isSupportCashStyleWelfare() {
        // Returns true whatever the map holds.
        return true;
    }
    public static final String KEY_ACTIVITY_THREAD_HOOK = "f_E6FB454E426E463E94F4827D27F7CEDD";
    public static final String KEY_SPLASH_TACTIC        = "f_0689D395E6034A6D9BE574A3CBCECE55";
    public static final String KEY_SP_OPT_SWITCH        = "f_922EA96C73344B4CA09AAD4E249AF83D";

    public static final String KEY_JAVA_CRASH_AIR       = "f_30FABF6F7CB74A9D8B2C6D1767C4831F";

    public static final String SPLASH_TACTIC_Y = "Y";
    public static final String SPLASH_TACTIC_N = "N";

    public static boolean isOpenSpOpt() {
        String realGroup = getUserGroupEventKey(KEY_SP_OPT_SWITCH);
        // Only the exact "Y" enables the feature; a missing value gives false.
        return SPLASH_TACTIC_Y.equals(realGroup);
    }

    public static boolean isSplashTacticNo() {
        String realGroup = getUserGroupEventKey(KEY_SPLASH_TACTIC);
        // True only for the exact "N". A missing value gives false, the same answer as "Y".
        return SPLASH_TACTIC_N.equals(realGroup);
    }


    public static boolean isOpenJavaCrashAir()
    {
        // Same "Y" rule as isOpenSpOpt, applied to the crash-related switch.
        return SPLASH_TACTIC_Y.equals(getUserGroupEventKey(KEY_JAVA_CRASH_AIR));
    }

    public static final String KEY_EMOJI_INTERACTION = "emojiInteraction";

    public static final String KEY_READ_END_RECOMMEND_RELEASE = "f_6A86F201CF9D48FB8189B7EFED8CB2EB";
    public static final String KEY_READ_END_RECOMMEND_SANDBOX = "f_4166CE9CF98D4B50A00774A63FC09EE3";

    public static String getReadEndRecommendKey() {
        return DgConfig.sUrlType == 1 ? KEY_READ_END_RECOMMEND_SANDBOX : KEY_READ_END_RECOMMEND_RELEASE;
    }

    public static boolean isReadEndRecommendConfig() {
        String value = getUserGroupEventKey(getReadEndRecommendKey());
        // Only "new" enables the feature.
        return "new".equals(value);
    }

    public static final String KEY_PLUS_BOOK_SHELF_STRATEGY = "f_38AC07513AD34B388FA999475FF80121";

    /**
     * 书籍详情改版
     */
    public static final String KEY_BOOK_DETAIL_REVISION = "f_0D52CB4EA16C4EA5846A4F38CB76CD11";

    public static final String KEY_WORD_LINK_STYLE = "f_58CB1090300F4A68990DE6F6C4AF4A1D";
    public static final String KEY_BOOKEND = "bookEnd";
    public static final String KEY_BROWSE_BOOK_LIST_ENTRY = "browseTask";//浏览书籍入口的key
    public static final String KEY_SEVEN_DAYS_AD = "sevenDaysAd";
    public static final String KEY_READ_BOOK_UPDATE_REMIND = "f_ACC0B726263B41B290B3C9902E450E56";
    public static final String KEY_READ_BOOK_UPDATE_REMIND_TEST = "f_2550ECD32B3F438294EE0E69C99BAD69";

    public static String getKeyReadBookUpdateRemindKey(){
        return DgConfig.sUrlType == 1 ? KEY_READ_BOOK_UPDATE_REMIND_TEST : KEY_READ_BOOK_UPDATE_REMIND;
    }

    public static boolean needTFUserFirstExitReader(){
        // Only "bt1" enables the feature, read through the sandbox/release id from
        // getKeyTfUserFirstExitReader.
        return TextUtils.equals(getTFUserFirstExitReaderValue(),"bt1");
    }

    public static String getTFUserFirstExitReaderValue(){
        return getUserGroupEventKey(getKeyTfUserFirstExitReader());
    }

    /**
     * 听书浮标实验
     */
    public static final String KEY_TTS_FLOAT_RELEASE = "f_C139CF16A633445DA49C57C8A8E697D7";
    public static final String KEY_TTS_FLOAT_SANDBOX = "f_BDDA94FD848443CC891CFAC29E729883";

    public static boolean isTtsFloatNew(){
        // Returns true whatever the map holds.
        return true;
    }
    public static String getTtsFloatKey(){
        return DgConfig.sUrlType == 1 ? KEY_TTS_FLOAT_SANDBOX : KEY_TTS_FLOAT_RELEASE;
    }

    public static String getTtsFloatValue(){
        return getUserGroupEventKey(getTtsFloatKey());
    }

    public static boolean isEmojiValid() {
        // Only "new" enables emoji interaction.
        return "new".equals(getUserGroupEventKey(KEY_EMOJI_INTERACTION));
    }

    /**
     * 书籍末页补位页
     */
    public static boolean isShowPagePatchReadEnd(){
        // Example: getReadEndUserGroup returns "newstyle_group", which matches the first
        // case-insensitive test, so this returns false. Any group other than newstyle_group or
        // non_group would return true.
        String groupValue = getReadEndUserGroup();
        if (VALUE_NEWSTYLE_GROUP.equalsIgnoreCase(groupValue)
                || VALUE_NON_GROUP.equalsIgnoreCase(groupValue)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 书籍末页推荐书籍
     */
    public static boolean isShowBookEndRecommendBook(){
        // Same decision as isShowPagePatchReadEnd; with the fixed group from getReadEndUserGroup
        // it returns false.
        String groupValue = getReadEndUserGroup();
        if (VALUE_NEWSTYLE_GROUP.equalsIgnoreCase(groupValue)
                || VALUE_NON_GROUP.equalsIgnoreCase(groupValue)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 阅读末页是否使用新样式
     */
    public static boolean isNewStyleReadEnd() {
        String groupValue = getReadEndUserGroup();
        // Case-insensitive match; with the fixed "newstyle_group" this returns true.
        if (VALUE_NEWSTYLE_GROUP.equalsIgnoreCase(groupValue)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isNormalGroup(String group) {
        // Example: null, "", "bt0" and "bt3" count as normal, while "bt1" and "bt2" do not.
        return TextUtils.isEmpty(group) || VALUE_CONTROL_GROUP.equals(group) || VALUE_EXP_GROUP_3.equals(group);
    }

    public static boolean isCloseAndVipAllShow(String group){
        // True only for "bt2"; null gives false.
        return VALUE_EXP_GROUP_2.equals(group);
    }

    /**
     * 阅读末页使用组
     */
    private static String getReadEndUserGroup() {
        // The group is fixed and does not read the map.
        String groupValue = "newstyle_group";
        return groupValue;
    }

    public static final String KEY_FREE_AD_ENTRANCE_STYLE = "f_19F83A8D653A4E1D9295706F6675DC7A";

    public static boolean isFreeAdEntranceNewStyle() {
        String value = getFreeAdEntranceStyle();
        boolean isNewStyle = false;
        // Requires the exact value "new"; null and "" fail the first test.
        if (!TextUtils.isEmpty(value) && "new".equals(value)) {
            isNewStyle = true;
        }
        // VIP status is queried on every call, so the answer changes as soon as the user's VIP
        // state does, even without a new fetch.
        boolean isVipUser = ReaderVipManager.getInstance().isVip();

        LOG.D("[EXEMPT_AD_TIME]-[DJ_FREE_AD_ENTRANCE]", " isFreeAdEntranceNewStyle " + isNewStyle + " isVip " + isVipUser);

        //新样式并且非会员才显示
        if (isNewStyle && !isVipUser) {
            return true;
        }
        return false;
    }

    private static String getFreeAdEntranceStyle() {
        return getUserGroupEventKey(KEY_FREE_AD_ENTRANCE_STYLE);
    }

    public static boolean isShowNewVipH5() {
        // "vipWebview" is not among the keys that putDataFormOther writes. Within this class it is
        // set only by parseCfg, from a response field of that name, or by outside callers of
        // putGroupEventMap.
        return VALUE_EXP_GROUP_1.equals(getUserGroupEventKey(KEY_VIP_WEB_VIEW));
    }

    public static boolean showTTSNewHeader(){
        // Returns true whatever the map holds.
        return true;
    }

    public static boolean showTTSAdVipEntrance(){
        // Returns false whatever the map holds.
        return false;
    }


    /**
     * 福利tab提示实验
     */
    public static final String KEY_WELFARE_TAB_TIP = "f_2F0501FF48894B508EF4D4E72DFBF106";

    public static boolean isWelfareTabShowNewStyle() {
        // Only "new" shows the new tab tip.
        return "new".equals(getUserGroupEventKey(KEY_WELFARE_TAB_TIP));
    }

    public static final String KEY_NEWUSER_TOUFANG_INTENT_RELEASE = "f_A7FD7BCB9C6540A5BD297A223B654731";
    public static final String KEY_NEWUSER_TOUFANG_INTENT_SANDBOX = "f_9A8279F9BA074A8DB648A437C1295ED7";

    public static String getNewUserToufangKey() {
        return DgConfig.sUrlType == 1 ? KEY_NEWUSER_TOUFANG_INTENT_SANDBOX : KEY_NEWUSER_TOUFANG_INTENT_RELEASE;
    }

    private static String getNewUserToufangValue() {
        return getUserGroupEventKey(getNewUserToufangKey());
    }

    public static boolean needNewUserToufang() {
        String newUserDialogValue = getNewUserToufangValue();
        // "bt1" or "bt2" enable the feature; "bt0" or a missing value give false.
        return TextUtils.equals(newUserDialogValue, "bt1") || TextUtils.equals(newUserDialogValue, "bt2");
    }

    /**
     * 主页tab位置实验
     */
    public static final String KEY_MAIN_TAB_POSITION = "f_5931ECDA2FCF405CB42CE8FFF0B8ECAD";

    public static boolean isChangeMainTabPosition() {
        // Only "new" moves the main tab.
        return "new".equals(getUserGroupEventKey(KEY_MAIN_TAB_POSITION));
    }

    /**
     * 新书介绍页 实验
     */
    public static final String KEY_NEW_BOOK_INTRODUCTION_PAGE_RELEASE = "f_66D87E22FEE4413FAF4656614FA5CD90";
    public static final String KEY_NEW_BOOK_INTRODUCTION_PAGE_SANDBOX = "f_4F6086D906C742E4BAA1CD0AD046EFF9";
    public static String getNewBookIntroductionPageKey(){
        return DgConfig.sUrlType == 1 ? KEY_NEW_BOOK_INTRODUCTION_PAGE_SANDBOX : KEY_NEW_BOOK_INTRODUCTION_PAGE_RELEASE;
    }

    public static String getNewBookIntroductionPageValue() {
        return getUserGroupEventKey(getNewBookIntroductionPageKey());
    }

    public static boolean isShowNewIntroductionPage() {
        // Only "bt1" shows the new introduction page.
        return TextUtils.equals(getNewBookIntroductionPageValue(), "bt1");
    }

    /** 章末推荐实验 */
    public static final String KEY_CHAPTER_END_RECOMMEND_RELEASE = "f_E8B1F3D89B0F4D1DAC36EEC231A39A89";
    public static final String KEY_CHAPTER_END_RECOMMEND_SANDBOX = "f_ADF131E57C054198B034ABB28366077E";

    public static String getChapterEndRecommendKey() {
        return DgConfig.sUrlType == 1 ? KEY_CHAPTER_END_RECOMMEND_SANDBOX : KEY_CHAPTER_END_RECOMMEND_RELEASE;
    }

    public static boolean isChapterEndRecommendConfig() {
        // Only "new" enables chapter-end recommendations.
        String value = getUserGroupEventKey(getChapterEndRecommendKey());
        return "new".equals(value);
    }

    /**
     * These strings must stay equal to the keys written by putDataFormOther, or readers using
     * these constants will miss those values.
     */
    public static final String KEY_VIP_ENTRANCE = "vipEntrance";
    public static final String KEY_VIP_PAGE = "vipPage";
    public static final String KEY_VIP_EXPIRE = "vipExpire";
    public static final String KEY_VIP_WEB_VIEW = "vipWebview";

    /** 推荐引导策略实验 */
    public static final String KEY_RECOMMEND_GUIDE_RELEASE = "f_1CE4D72C7A8F489D81B08253503AF502";
    public static final String KEY_RECOMMEND_GUIDE_SANDBOX = "f_E97823CE44CE4F8E97A9F5CEC812A19E";

    public static String getRecommendGuideStrategyKey() {
        return DgConfig.sUrlType == 1 ? KEY_RECOMMEND_GUIDE_SANDBOX : KEY_RECOMMEND_GUIDE_RELEASE;
    }

    public static @Nullable
    String getRecommendGuideStrategy() {
        // Returns "flow2" on every call, so despite @Nullable it never returns null.
        String value = "flow2";
        return value;
    }

    /**
     * Used by isNewStyleTFReadQuit, isWithdrawalUseNewStyle and defaultFallback. Values are
     * compared exactly, so "New" would not match.
     */
    public static final String NEW = "new";
    public static final String OLD = "old";

    /**
     * Inserts "bt1" only when the id has no entry, so a value already received from the server is
     * kept. A later parseCfg that includes the id overwrites this value. It writes under the
     * current KEY_SHORT_PLAY, so calling it before fetcherABGroup's grey swap uses the release id.
     */
    public static void showShortPlay() {
        if (groupEventMap != null && !groupEventMap.containsKey(KEY_SHORT_PLAY)) {
            groupEventMap.put(KEY_SHORT_PLAY, VALUE_EXP_GROUP_1);
        }
    }

    /**
     * 非final：灰度环境下会被替换为测试环境的实验id
     */
    public static String KEY_SHORT_PLAY = "f_04756D3E768D4B9AB5FE32E15840886E";
    public static final String KEY_SHORT_PLAY_TEST = "f_E41EBCA87E1D4FBD9AE96928CC0A9268";

    public static boolean isShowShortPlay() {
        // Only "bt1" shows short plays, whether that value came from the server or from
        // showShortPlay.
        return VALUE_EXP_GROUP_1.equals(getUserGroupEventKey(KEY_SHORT_PLAY));
    }

    /**
     * Whatever the map holds, isNew1 returns false and isNew2 returns true.
     */
    public static class BookEndRecommendBookView {
        public static final String KEY_RUSH_UPDATING = "rushUpdating";

        public static final String VALUE_NEW_1 = "new-1";
        public static final String VALUE_NEW_2 = "new-2";

        public static boolean isNew1() {
            ABTestUtil.getUserGroupEventKey(KEY_RUSH_UPDATING);
            return false;
        }

        public static boolean isNew2() {
            return true;
        }
    }

}
