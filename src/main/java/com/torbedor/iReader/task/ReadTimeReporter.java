/*
 * Sends one read-time report over HTTP and turns the outcome into a ReadTimeReportResult for the
 * callback. The result is Success when ReadTaskUploader accepts the response body, BusinessError
 * with that body otherwise, and NetworkError when the channel reports event 0. A single shared
 * instance is reached through Companion.getInstance.
 */
package com.torbedor.iReader.task;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Zip;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;

import java.util.Map;

/**
 * 异步上报阅读时长，结果分为成功、业务失败（服务端拒绝）和网络失败
 */
public class ReadTimeReporter {

    /**
     * A static holder so callers write ReadTimeReporter.Companion.getInstance(); it returns the
     * one eagerly created instance.
     */
    public static final Companion Companion = new Companion();

    private static final ReadTimeReporter sInstance = new ReadTimeReporter();

    public static final class Companion {
        private Companion() {
        }

        public ReadTimeReporter getInstance() {
            return sInstance;
        }
    }

    public interface ReadTimeReportCallback {
        void onResult(ReadTimeReportResult result);
    }

    public abstract static class ReadTimeReportResult {

        public static final class Success extends ReadTimeReportResult {
        }

        public static final class BusinessError extends ReadTimeReportResult {
            /**
             * Keeps the raw response body so the caller can inspect what the server returned when
             * it rejected the report.
             */
            private final String responseBody;

            public BusinessError(String responseBody) {
                this.responseBody = responseBody;
            }

            public String getResponseBody() {
                return responseBody;
            }
        }

        public static final class NetworkError extends ReadTimeReportResult {
            private final String errorMsg;

            public NetworkError(String errorMsg) {
                this.errorMsg = errorMsg;
            }

            public String getErrorMsg() {
                return errorMsg;
            }
        }
    }

    /**
     * 与 TaskMgr 的同步通道相同的请求：请求参数的 JSON 经 gzip 后作为 text/plain 请求体
     */
    public void reportReadTime(String account, String postJson, final ReadTimeReportCallback callback) throws Exception {
        boolean isLogin = PluginRely.isLoginSuccess();
        // isLogin is sent as 1 or 0 from the current login state; the extra parameters are
        // appended with & after the URL returned by appendURLParamNoSign.
        String url = URL.appendURLParamNoSign(URL.URL_READ_TIME_REPORT) + "&pkgName=com.dj.cihuai&isLogin=" + (isLogin ? 1 : 0);
        Map<String, String> postParams = ReadTaskUploader.buildRequestParams(account, postJson, true);
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new AbsHttpChannel.OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int event, Object data) {
                // Only events 0 and 5 reach the callback. Event 0 passes the data as text in a
                // NetworkError, and event 5 treats the data as the response string.
                if (event == 0) {
                    callback.onResult(new ReadTimeReportResult.NetworkError(String.valueOf(data)));
                } else if (event == 5) {
                    String body = (String) data;
                    if (ReadTaskUploader.isUploadSuccess(body)) {
                        callback.onResult(new ReadTimeReportResult.Success());
                    } else {
                        callback.onResult(new ReadTimeReportResult.BusinessError(body));
                    }
                }
            }
        });
        channel.setRequestProperty("Content-Type", "text/plain");
        // The body is the JSON of the parameter map, gzip-compressed and sent as text/plain as set
        // above; the request starts here, and results arrive only through the listener.
        channel.getUrlString(url, Zip.gZip(JSON.toJSONString(postParams)));
    }
}
