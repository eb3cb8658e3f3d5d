package com.dj.cihuai.gold;

import android.os.Bundle;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.tools.Util;

/**
 * 金币任务的网络请求：拉取任务配置，上报任务完成
 */
public class GoldTaskApi {

    public interface TaskCallback {
        void onSuccess(String result);

        void onFail(int errorCode, String errorMsg);
    }

    /**
     * 拉取任务配置；extras 里的键值作为查询参数附加
     */
    public void request(String struct, Bundle extras, final TaskCallback callback) {
        StringBuilder url = new StringBuilder(PluginRely.appendURLParamAndBoxId(URL.URL_GET_USR_GOLD_INFO));
        url.append("&struct=").append(Util.urlEncode(struct));
        if (extras != null) {
            for (String key : extras.keySet()) {
                url.append('&').append(key).append('=').append(Util.urlEncode(String.valueOf(extras.get(key))));
            }
        }
        get(url.toString(), callback);
    }

    /**
     * 上报一次任务完成
     */
    public void upload(GoldTasknd task, int taskId, int readerTime, final TaskCallback callback) {
        String url = PluginRely.appendURLParamAndBoxId(URL.RECEIVE_TASK_REWARD_URL) + "&type=" + task.getType()
                + "&incrId=" + taskId + "&readTime=" + readerTime;
        get(url, callback);
    }

    private void get(String url, final TaskCallback callback) {
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object data, Object... params) {
                if (callback == null) {
                    return;
                }
                if (event == 0) {
                    callback.onFail(-2, String.valueOf(data));
                } else if (event == 5) {
                    callback.onSuccess(String.valueOf(data));
                }
            }
        }, null);
    }
}
