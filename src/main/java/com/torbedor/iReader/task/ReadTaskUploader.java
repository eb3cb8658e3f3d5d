/*
 * Collects reading-time and reading-feature data from TaskDBAdapter, turns it into a JSON upload
 * and checks the server's reply. buildUploadJson and buildTodayReadTimeJson each read the
 * accumulated feature words, OR in bits for four current settings through setFeatureBits, and add
 * stored history and per-day read times. They wrap the result with buildPayloadJson and return an
 * empty string when there is nothing to send. buildRequestParams puts that JSON into a signed
 * parameter map, and isUploadSuccess or parseResponseData read the reply. The static
 * cachedUploadDays is the only shared mutable state.
 */
package com.torbedor.iReader.task;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.DB.TaskDBAdapter;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.thirdplatform.push.PushClient;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadTaskUploader {
    public static final int nightModeFeatureId = 9;
    public static final int protectEyesFeatureId = 4;
    public static final int appLockFeatureId = 14;
    public static final int featureId21 = 21;
    public static final int featureId17 = 17;
    public static final int featureId19 = 19;
    public static final int featureId22 = 22;
    public static final int featureId23 = 23;
    public static final int featureId18 = 18;
    public static final int featureId13 = 13;
    public static final int featureId15 = 15;
    public static final int featureId6 = 6;
    public static final int featureId20 = 20;
    public static final int featureId16 = 16;
    public static final int featureId7 = 7;
    public static final int featureId12 = 12;
    public static final int featureId8 = 8;
    public static final int featureId24 = 24;
    public static final int featureId10 = 10;
    public static final int featureId2 = 2;
    public static final int featureId11 = 11;
    public static final int featureId3 = 3;
    public static final int featureId5 = 5;
    public static final int defaultFeatureId = 1;
    /**
     * Names for the first three feature words; any further words from the database are not
     * written.
     */
    private static final String[] featureKeys = {"e1", "e2", "e3"};
    public static final String formatKey = "format";
    public static final String timeKey = "time";
    public static final String bidKey = "bid";
    public static final String resTypeKey = "resType";
    public static final String dataKey = "d1";

    private static final String userNameKey = "user_name";
    private static final String platformIdKey = "platformId";
    private static final String aliasKey = "alias";
    private static final String typeKey = "type";
    private static final String dataPayloadKey = "data";
    private static final String codeKey = "code";
    public static final String historyKey = "history";
    /**
     * XOR key shared by xorEncodeInt and xorEncode.
     */
    private static final int magicSeed = 218240570;

    private static final int uploadMessageType = 6;

    /**
     * -1 means not loaded yet; putReadTimeData fills it once from the readTimeUploadDays
     * preference, default 7, and this class never resets it.
     */
    public static int cachedUploadDays = -1;

    /**
     * Same as xorEncode on the decimal text: 42 becomes the chars '4' and '2', each XORed with
     * magicSeed and cut to 16 bits by the char cast.
     */
    public static String xorEncodeInt(int value) {
        String text = String.valueOf(value);
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < text.length(); ++i) {
            builder.append((char) (text.charAt(i) ^ magicSeed));
        }

        return builder.toString();
    }

    public static int featureIndexOf(int featureId) throws IllegalArgumentException {
        // (featureId - 1) >> 6 picks the 64-bit word that holds the feature; for every accepted
        // id, 1 to 23, the result is 0, e.g. 23 gives 22 >> 6 = 0.
        if (featureId > 0 && featureId <= 23) {
            return (featureId - 1) >> 6;
        } else {
            throw new IllegalArgumentException("Feature ID Error");
        }
    }

    /**
     * Returns [{type: 6, data: {d1: [...]}}] holding only today's entries for the book and date.
     * Features and history go into historyResult, which only decides whether that payload is
     * returned; an empty string comes back when features, history and today's list are all empty.
     */
    public static String buildTodayReadTimeJson(String bookId, String date) throws Exception {
        JSONObject historyResult = new JSONObject();
        JSONObject todayResult = new JSONObject();
        long[] featureAccumulate = TaskDBAdapter.getInstance().queryFeatureAccumulate();
        // setFeatureBits changes the array in place, so current settings count as features even
        // when the stored words are zero.
        setFeatureBits(featureAccumulate);
        boolean hasFeature = false;

        for (int i = 0; i < featureAccumulate.length && i < featureKeys.length; ++i) {
            historyResult.put(featureKeys[i], featureAccumulate[i]);
            hasFeature = hasFeature || featureAccumulate[i] != 0L;
        }

        JSONArray historyArray = TaskDBAdapter.getInstance().getHistroyReadTimeJson(bookId);
        if (historyArray.length() > 0) {
            historyResult.put("d1", historyArray);
        }

        boolean hasHistory = hasFeature || historyArray.length() > 0;
        JSONArray todayArray = TaskDBAdapter.getInstance().getTodayReadTimeJson(bookId, date);
        todayResult.put("d1", todayArray);
        if (hasHistory || todayArray.length() > 0) {
            return buildPayloadJson(todayResult);
        }
        return "";
    }

    /**
     * Expects a JSON array whose first element carries a data object; a parse error, an empty
     * array (optJSONObject(0) is null, so the next call throws) or a missing key all yield null.
     */
    public static JSONObject parseResponseData(String response) {
        JSONObject data = null;

        try {
            data = (new JSONArray(response)).optJSONObject(0).optJSONObject("data");
        } catch (Throwable e) {
            // 解析失败时返回 null
        }

        return data;
    }

    public static String buildUploadJson(String bookId) throws Exception {
        JSONObject results = new JSONObject();
        // The history key goes in first, then the day keys; |= always runs putReadTimeData and
        // keeps true from either call.
        boolean hasData = putHistoryData(bookId, results);
        LOG.D("ReadListenTag", "\u83b7\u53d6\u4e0a\u4f20\u6570\u636e \u5386\u53f2\u6570\u636e \uff1a" + results);
        hasData |= putReadTimeData(bookId, results);
        LOG.D("ReadListenTag", "\u83b7\u53d6\u4e0a\u4f20\u6570\u636e \u4e0d\u8d85\u8fc77\u5929\u6570\u636e \uff1a" + results);
        return hasData ? buildPayloadJson(results) : "";
    }

    /**
     * 设置阅读特性
     * @param bitsRecord 阅读特性记录
     * */
    private static void setFeatureBits(long[] bitsRecord) {
        if (bitsRecord != null && bitsRecord.length != 0) {
            // 护眼模式
            boolean protectedEyesMode = ConfigMgr.getInstance().getReadConfig().mProtectEyes;
            // 全屏翻页
            boolean topNavPageMode = ConfigMgr.getInstance().getReadConfig().mEnableFullScreenNextPage;
            // 夜间模式
            boolean curModeIsDarkMode = ConfigMgr.getInstance().getReadConfig().isNightMode();
            // 应用锁
            boolean appLock = ConfigMgr.getInstance().getGeneralConfig().mEnableAppLock;

            if (protectedEyesMode) {
                int id = checkFeatureId(protectEyesFeatureId);
                int index = featureIndexOf(protectEyesFeatureId);
                // 记录进数组
                long bit = 0x01L << (id - 1);
                if (index < bitsRecord.length) {
                    bitsRecord[index] |= bit;
                }
            }

            if (topNavPageMode) {
                int id = checkFeatureId(featureId15);
                int index = featureIndexOf(featureId15);
                long bit = 0x01L << (id - 1);
                if (index < bitsRecord.length) {
                    bitsRecord[index] |= bit;
                }
            }

            if (curModeIsDarkMode) {
                int id = checkFeatureId(nightModeFeatureId);
                int index = featureIndexOf(nightModeFeatureId);
                long bit = 0x01L << (id - 1);
                if (index < bitsRecord.length) {
                    bitsRecord[index] |= bit;
                }
            }

            if (appLock) {
                int id = checkFeatureId(appLockFeatureId);
                int index = featureIndexOf(appLockFeatureId);
                long bit = 0x01L << (id - 1);
                if (index < bitsRecord.length) {
                    bitsRecord[index] |= bit;
                }
            }
        }
    }

    public static int checkFeatureId(int featureId) throws IllegalArgumentException {
        // Accepts the same range as featureIndexOf, 1 to 23, and returns the id unchanged, so the
        // shifts in setFeatureBits stay between 0 and 22.
        if (featureId > 0 && featureId <= 23) {
            return featureId;
        } else {
            throw new IllegalArgumentException("Feature ID Error");
        }
    }

    /**
     * 把 json 数据用 data 包起来
     * @param data 需要发送的阅读行为数据
     * @return 数据内容
     * */
    private static String buildPayloadJson(JSONObject data) throws Exception {
        // The result is always a one-element array, [{type: 6, data: ...}].
        JSONArray payload = new JSONArray();
        JSONObject message = new JSONObject();
        // uploadMessageType = 6
        message.put(typeKey, 6);
        message.put(dataPayloadKey, data);
        payload.put(message);
        return payload.toString();
    }

    /**
     * Writes one {d1: [...]} object per day key, in the map's iteration order, until
     * cachedUploadDays non-empty days are written; with the default 7, the eighth non-empty day
     * stops the loop. Returns true whenever the map has any key, even if every list is empty and
     * nothing was added.
     */
    private static boolean putReadTimeData(String bookId, JSONObject results) throws Exception {
        Map<String, List<ReadTimeTask>> usageTime = TaskDBAdapter.getInstance().getReadTimeMap(bookId);
        if (usageTime.size() == 0) {
            return false;
        } else {
            int index = 1;

            Iterator<String> daysIterator = usageTime.keySet().iterator();
            while (true) {
                if (!daysIterator.hasNext()) {
                    break;
                } else {
                    // 以天为次的阅读数据
                    String day = daysIterator.next();
                    if (cachedUploadDays == -1) {
                        cachedUploadDays = SPHelperTemp.getInstance().getInt("readTimeUploadDays", 7);
                    }

                    // index starts at 1 and grows only for days that produced output, so empty
                    // days do not use up the limit.
                    if (index > cachedUploadDays) {
                        break;
                    }
                    // 阅读数据
                    List<ReadTimeTask> readTimeTasks = usageTime.get(day);
                    if (readTimeTasks.size() > 0) {
                        JSONObject realResult = new JSONObject();
                        JSONArray sameDayBookReadTime = new JSONArray();

                        // A failure while building one entry keeps the entries already built for
                        // that day, and the partial array is still stored.
                        try {
                            for (ReadTimeTask time : readTimeTasks) {
                                JSONObject singleData = new JSONObject();
                                singleData.put(bidKey, time.bookId);
                                singleData.put(formatKey, time.format);
                                singleData.put(timeKey, time.time);
                                // A null or empty resType is sent as an empty string.
                                singleData.put(resTypeKey, TextUtils.isEmpty(time.resType) ? "" : time.resType);
                                sameDayBookReadTime.put(singleData);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        realResult.put(dataKey, sameDayBookReadTime);
                        results.put(day, realResult);
                        ++index;
                    }
                }
            }

            return true;
        }
    }

    /**
     * Puts e1 to e3 and any stored history under the history key, and returns whether it did;
     * despite its name, empty becomes true as soon as a feature word is non-zero or history
     * exists.
     */
    private static boolean putHistoryData(String bookId, JSONObject results) throws Exception {
        JSONObject realResult = new JSONObject();
        long[] featureAccumulate = TaskDBAdapter.getInstance().queryFeatureAccumulate();
        setFeatureBits(featureAccumulate);
        boolean empty = false;

        for (int i = 0; i < featureAccumulate.length && i < featureKeys.length; ++i) {
            realResult.put(featureKeys[i], featureAccumulate[i]);
            // 是否有非空数据
            empty = empty || featureAccumulate[i] != 0;
        }
        JSONArray histroyArray = TaskDBAdapter.getInstance().getHistroyReadTimeJson(bookId);
        if (histroyArray.length() > 0) {
            realResult.put("d1", histroyArray);
        }

        if (empty || histroyArray.length() > 0) {
            empty = true;
        }

        if (empty) {
            results.put(historyKey, realResult);
        }

        return empty;
    }

    /**
     * Only a JSON object with an integer code of 0 counts as success. Null or empty input returns
     * false at once, and unparsable JSON or a missing code leaves errCode at -1, so the result is
     * false.
     */
    public static boolean isUploadSuccess(String response) {
        if (TextUtils.isEmpty(response)) return false;
        int errCode = -1;
        boolean uploadSuccess = false;
        try {
            JSONObject res = new JSONObject(response);
            errCode = res.getInt(codeKey);
        } catch (JSONException e) {
            LOG.E("LOG", "Task Upload Response JSON Error");
        }
        uploadSuccess = errCode == 0;
        if (!uploadSuccess) {
            LOG.I("LOG", "Task Upload Response Code:" + errCode);
        }
        return uploadSuccess;
    }

    /**
     * The signer receives the map with data, user_name, platformId and alias already in it;
     * withServerTimeSign picks addServerTimeSign instead of addSignatureHash.
     */
    protected static Map<String, String> buildRequestParams(String userName, String uploadJson, boolean withServerTimeSign) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put(dataPayloadKey, uploadJson);
        map.put(userNameKey, userName);
        map.put(platformIdKey, "501656");
        map.put(aliasKey, PushClient.getAlias());
        if (withServerTimeSign) {
            BaseAccountHandler.addServerTimeSign(map);
        } else {
            BaseAccountHandler.addSignatureHash(map);
        }

        return map;
    }

    /**
     * XORs each char with magicSeed and keeps the low 16 bits, so applying it twice returns the
     * input; a null text throws NullPointerException at length().
     */
    public static String xorEncode(String text) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < text.length(); ++i) {
            builder.append((char) (text.charAt(i) ^ magicSeed));
        }

        return builder.toString();
    }
}
