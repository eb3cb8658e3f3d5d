/*
 * Sends three user-scoped video reward requests and reports their outcome. claimReward and
 * reportReward tell a ReportCallback whether the server code was zero, while queryStatus reads num
 * and time into the shared static status object and hands it to an AlipayPacketCallback. Each
 * method first checks the network, then fills a map with the account user name, id, position and
 * signing parameters, appends it to an endpoint URL and issues the request through PluginRely.
 * Each reply goes to a per-call listener: result code 0 reports failure with the raw payload, and
 * 5 parses the JSON text. Only queryStatus refuses to overlap with itself, through the static
 * isQuerying flag.
 */
package com.torbedor.iReader.read.task;

import android.text.TextUtils;

import com.dj.cihuai.boxid.BoxIdManager;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayPacketFetcher
{

    private static final String TAG = "AlipayPacketReportFetch";
    /**
     * The single shared instance, created on the first getInstance call and returned to every
     * later caller.
     */
    private static AlipayPacketFetcher instance;

    /**
     * Set when queryStatus starts and cleared on its no-network exit and in its result-code 0 and
     * 5 branches; while it is set, further queryStatus calls return without calling their
     * callback.
     */
    private static boolean isQuerying;
    /**
     * Public and static, so all callers see one object; queryStatus overwrites its num and time in
     * place, so a reference handed out earlier reflects later queries.
     */
    public static AlipayPacketStatus status;

    /**
     * queryStatus passes -1 to onLoadFail in every case, together with either a network message,
     * the raw failure payload or the server msg.
     */
    public interface AlipayPacketCallback
    {
        void onStatusLoaded(AlipayPacketStatus status);

        void onLoadFail(int errorCode, String logMessage);
    }

    /**
     * onLoadFail gets -1 for no network or a transport failure, and the server's own code when the
     * reply parses with a non-zero code.
     */
    public interface ReportCallback
    {
        void onLoadSuccess();

        void onLoadFail(int errorCode, String logMessage);
    }

    public static AlipayPacketFetcher getInstance()
    {
        if (instance == null)
        {
            instance = new AlipayPacketFetcher();
        }
        return instance;
    }

    /**
     * 领取 视频红包
     *
     * @param position 位置编码
     */
    public void claimReward(String id, String position, final ReportCallback callback)
    {
        // A result of -1 from getNetTypeImmediately is treated as no network: the callback gets -1
        // with a fixed message and nothing is requested.
        if (PluginRely.getNetTypeImmediately() == -1)
        {
            if (callback != null)
            {
                callback.onLoadFail(-1, "网络不可用，上报失败");
            }
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("usr", Account.getInstance().getUserName());
        map.put("id", id);
        map.put("position", position);
        map.put("itemId", "0");
        PluginRely.addSignParam(map);

        // The box id is put after addSignParam has filled the map, and only when non-empty, so the
        // key is absent rather than blank.
        String boxId = BoxIdManager.getBoxIdForUpload();
        if (!TextUtils.isEmpty(boxId))
            map.put("smboxid", boxId);

        String url = PluginRely.appendURLParam(URL.VIDEO_WITHDRAWAL + Util.getSortedParamStr(map));
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener()
        {
            @Override
            public <T> void onHttpEvent(int nResultcode, Object nIssucce, Object... pObject)
            {
                switch (nResultcode)
                {
                    // Result code 0 ends in onLoadFail(-1, payload text), with an empty message
                    // when the payload is null.
                    case 0:
                        if (callback != null)
                        {
                            String msg = nIssucce != null ? String.valueOf(nIssucce) : "";
                            callback.onLoadFail(-1, msg);
                        }
                        break;
                    // String.valueOf turns a null payload into the text "null", which passes the
                    // emptiness check and then fails to parse.
                    case 5:
                        String result = String.valueOf(nIssucce);
                        if (PluginRely.isDebuggable())
                            LOG.I(TAG, "领取返回：" + result);
                        if (!TextUtils.isEmpty(result))
                        {
                            try
                            {
                                JSONObject json = new JSONObject(result);
                                // optInt yields 0 when code is missing or not numeric, so a reply
                                // such as {"msg":"x"} counts as success and calls onLoadSuccess.
                                int code = json.optInt("code");
                                if (code == 0)
                                {
                                    if (callback != null)
                                    {
                                        callback.onLoadSuccess();
                                    }
                                } else
                                {
                                    String msg = json.optString("msg");
                                    if (callback != null)
                                    {
                                        callback.onLoadFail(code, msg);
                                    }
                                }
                            } catch (JSONException e)
                            {
                                // A malformed reply is only printed, and neither callback method
                                // runs.
                                e.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }, null);
    }

    /**
     * 上报 视频红包
     *
     * @param position 位置编码
     */
    public void reportReward(String id, String position, final ReportCallback callback)
    {
        if (PluginRely.getNetTypeImmediately() == -1)
        {
            if (callback != null)
            {
                callback.onLoadFail(-1, "网络不可用，上报失败");
            }
            return;
        }
        Map<String, String> map = new HashMap<>(); // 请求参数
        map.put("usr", Account.getInstance().getUserName()); // 用户id
        // addSignParam runs when the map holds only usr, and id and position are put afterwards;
        // claimReward puts them before signing.
        PluginRely.addSignParam(map);
        map.put("id", id);
        map.put("position", position);
        // Here the URL goes through appendURLParamAndBoxId, and no smboxid key is put in the map.
        String url = PluginRely.appendURLParamAndBoxId(URL.URL_REWARD_VIDEO_REPORT + Util.getSortedParamStr(map));

        PluginRely.getUrlString(true, false, url, new PluginRely.IPluginHttpListener()
        {
            @Override
            public <T> void onHttpEvent(int nResultcode, Object nIssucce, Object... pObject)
            {
                switch (nResultcode)
                {
                    case 0:
                        if (callback != null)
                        {
                            String msg = nIssucce != null ? String.valueOf(nIssucce) : "";
                            callback.onLoadFail(-1, msg);
                        }
                        break;
                    case 5:
                        String result = String.valueOf(nIssucce);
                        if (PluginRely.isDebuggable())
                            LOG.I(TAG, "上报返回：" + result);
                        if (!TextUtils.isEmpty(result))
                        {
                            try
                            {
                                JSONObject json = new JSONObject(result);
                                int code = json.optInt("code");
                                if (code == 0)
                                {
                                    if (callback != null)
                                    {
                                        callback.onLoadSuccess();
                                    }
                                } else
                                {
                                    String msg = json.optString("msg");
                                    if (callback != null)
                                    {
                                        callback.onLoadFail(code, msg);
                                    }
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }, null);
    }

    public void queryStatus(String id, String position, final AlipayPacketCallback callback)
    {
        // A call made before the previous query has reached result code 0 or 5 is dropped with
        // only a debug log.
        if (isQuerying)
        {
            if (PluginRely.isDebuggable())
                LOG.I(TAG, "正在请求，不再重复请求");
            return;
        }

        // The flag is raised before the network check, so that early exit must clear it again.
        isQuerying = true;

        if (PluginRely.getNetTypeImmediately() == -1)
        {
            if (callback != null)
            {
                callback.onLoadFail(-1, "网络不可用，查询状态失败");
            }
            isQuerying = false;
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("usr", Account.getInstance().getUserName()); // 用户id
        map.put("id", id);
        map.put("position", position);
        PluginRely.addSignParam(map);

        String url = PluginRely.appendURLParam(URL.VIDEO_STATUS + Util.getSortedParamStr(map));
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener()
        {
            @Override
            public <T> void onHttpEvent(int nResultcode, Object nIssucce, Object... pObject)
            {
                switch (nResultcode)
                {
                    case 0:
                        // The flag is cleared before calling back, so the callback can start a new
                        // query itself.
                        isQuerying = false;
                        if (callback != null)
                        {
                            String msg = nIssucce != null ? String.valueOf(nIssucce) : "";
                            callback.onLoadFail(-1, msg);
                        }
                        break;
                    case 5:
                        isQuerying = false;
                        String result = String.valueOf(nIssucce);
                        if (PluginRely.isDebuggable())
                            LOG.I(TAG, "查询状态返回：" + result);
                        if (!TextUtils.isEmpty(result))
                        {
                            try
                            {
                                JSONObject json = new JSONObject(result);
                                int code = json.optInt("code");
                                if (code == 0)
                                {
                                    // optString returns the text form of body whether it is a
                                    // nested object or a string holding JSON. For example, body
                                    // {"num":3,"time":120} leaves status with num 3 and time 120.
                                    String body = json.optString("body");

                                    // The status object is created on the first successful query
                                    // and reused afterwards.
                                    if (status == null)
                                        status = new AlipayPacketStatus();

                                    // A missing or empty body makes this constructor throw, and no
                                    // callback runs.
                                    JSONObject object = new JSONObject(body);
                                    status.setNum(object.optInt("num"));
                                    status.setTime(object.optLong("time"));

                                    if (callback != null && status != null)
                                    {
                                        callback.onStatusLoaded(status);
                                    }
                                } else
                                {
                                    String msg = json.optString("msg");
                                    if (callback != null)
                                    {
                                        // Unlike the report methods, a non-zero server code is
                                        // passed on as -1, with the server msg as the text.
                                        callback.onLoadFail(-1, msg);
                                    }
                                }
                            } catch (Exception e)
                            {
                                // Catches any exception from either parse and only prints it;
                                // isQuerying was already cleared above.
                                e.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }, null);
    }
}
