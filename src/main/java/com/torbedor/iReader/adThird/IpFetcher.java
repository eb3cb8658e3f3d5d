/*
 * Keeps the client's IP address as reported by a remote address service, caching it in memory and
 * persisting it to SPHelper under "Ip". Fetches are asynchronous: the HTTP listener parses the
 * JSON reply, and saveIp stores the body when code is 0.
 */
package com.torbedor.iReader.adThird;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.NetTypeUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class IpFetcher
{
    private static String ip = "";

    /**
     * Returns the cached value at once; when it is empty a fetch is started, so this call can
     * still return the empty string.
     */
    public static String getIp()
    {
        if (TextUtils.isEmpty(ip))
        {
            fetchIp();
        }
        return ip;
    }

    public static void refreshIp()
    {
        // 从偏好设置中读取IP，如果不存在则保持当前的IP不变
        ip = SPHelper.getInstance().getString("Ip", ip);
        // 触发IP地址的获取
        fetchIp();
    }

    private static void saveIp(String newIp)
    {
        if (TextUtils.isEmpty(newIp))
        {
            return;
        }
        // An unchanged value skips the preference write.
        if (newIp.equals(ip))
        {
            return;
        }
        ip = newIp;
        SPHelper.getInstance().setString("Ip", ip);
    }

    // 解析IP接口返回的json
    private static void parseIpResponse(String data)
    {
        if (TextUtils.isEmpty(data))
        {
            return;
        }
        try
        {
            JSONObject jSONObject = new JSONObject(data);
            // Only code 0 is accepted, and malformed JSON is ignored with the old IP kept.
            int eventType = jSONObject.optInt("code");
            if (eventType == 0)
            {
                // 保存IP地址
                saveIp(jSONObject.optString("body"));
            }
        }
        catch (JSONException ignored)
        {

        }
    }

    private static void fetchIp()
    {
        // With no network nothing is requested, and the current IP stays as it is.
        if (!NetTypeUtil.isNetworkAvailable())
        {
            return;
        }
        // 地址服务
        HttpChannel channel = new HttpChannel();
        OnHttpEventListener listener = new OnHttpEventListener()
        {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int msg, Object obj)
            {
                // Only event 5 is handled, with its object cast to String, and other events are
                // ignored.
                if (msg == 5)
                {
                    parseIpResponse((String) obj);
                }
            }
        };

        channel.setOnHttpEventListener(listener);
        channel.getUrlString(URL.appendURLParam("https://api.reader.example/api/client/addr"), 2, 1);
    }

}
