/*
 * Reports an activity's task ids to the server with a signed GET, and clears the locally cached
 * share-book task info once the server answers code 0. A call with any empty argument, or with no
 * network, returns without a request. All logging happens only in debuggable builds.
 */
package com.torbedor.iReader.task;

import android.text.TextUtils;

import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Desc 上报暑期任务
 */
public class SummerTaskReporter {
    public final String logTag = "SummerTask_Report";

    /**
     * 上报加入暑期任务
     *
     * @param aid       上报活动id
     * @param idList    上报id
     * @param task_type 任务类型
     */
    public void reportSummerTask(String aid, String idList, String task_type) {
        if (TextUtils.isEmpty(aid) || TextUtils.isEmpty(idList) || TextUtils.isEmpty(task_type)) {
            if (PluginRely.isDebuggable()) {
                LOG.E(logTag, "触发上报加入暑期任务---没有未上传的任务id");
            }
            return;
        }
        if (NetUtil.isNetInvalid()) {
            if (PluginRely.isDebuggable()) {
                LOG.E(logTag, "触发上报加入暑期任务---网络不可用");
            }
            return;
        }

        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int event, Object msgObj, Object... objects) {
                switch (event) {
                    // Event 0 is only logged and nothing is cleared, so the cached task info stays
                    // for the next report.
                    case 0:
                        //请求出错
                        if (PluginRely.isDebuggable()) {
                            LOG.E(logTag, "上报加入暑期任务结果--失败");
                        }
                        break;
                    case 5:
                        //请求完成
                        try {
                            JSONObject jsonObject = new JSONObject(String.valueOf(msgObj));
                            if (PluginRely.isDebuggable()) {
                                LOG.E(logTag, "上报加入暑期任务结果：" + jsonObject.toString());
                            }
                            // getInt throws when code is missing or not numeric, and the catch
                            // then leaves the cache as it is.
                            if (jsonObject.getInt("code") == 0) {
                                //上传成功，清除任务缓存
                                SummerTaskUtil.setShareBookTaskInfo("");
                            }
                        } catch (JSONException je) {
                            break;
                        }
                        break;
                }
            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        params.put("act_id", aid);//活动id
        params.put("id", idList);
        params.put("task_type", task_type);
        //获取URL，加签
        String url = PluginRely.appendURLParam(URL.URL_RECEIVE_SUMMER_TASK);
        BaseAccountHandler.signUrlRequest(url, params);
        String data = Util.getUrledParamStr(params, "usr");
        String signUrl = url + '&' + data;
        if (PluginRely.isDebuggable()) {
            LOG.E(logTag, "触发上报加入暑期任务: " + signUrl);
        }
        // The returned handle is dropped; results arrive only through the listener above.
        PluginRely.getUrlString(false, signUrl, listener, null);
    }
}
