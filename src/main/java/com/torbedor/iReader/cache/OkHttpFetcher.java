/*
 * Fetches image bytes over OkHttp for the image loading pipeline. loadData sends a blocking
 * request with the URL's headers and returns the body stream, and cleanup closes that stream and
 * body afterwards. getId supplies the URL's cache key.
 */
package com.torbedor.iReader.cache;

import com.torbedor.iReader.cache.glide.Priority;
import com.torbedor.iReader.cache.glide.load.data.DataFetcher;
import com.torbedor.iReader.cache.glide.load.model.GlideUrl;
import com.torbedor.iReader.cache.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 使用OkHttp作为底层的 Glide图片加载 请求类
 */
public class OkHttpFetcher implements DataFetcher<InputStream> {

    // 网络请求
    private final OkHttpClient client;

    // 图片地址
    private final GlideUrl url;

    // 图片相应参数
    private InputStream stream;

    // 网络请求返回实体
    private ResponseBody responseBody;

    public OkHttpFetcher(OkHttpClient client, GlideUrl url) {
        this.client = client;
        this.url = url;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        // 构建请求实体
        // 添加url,header信息
        Request.Builder requestBuilder = new Request.Builder().url(url.toStringUrl());
        for (Map.Entry<String, String> headerEntry : url.getHeaders().entrySet()) {
            requestBuilder.addHeader(headerEntry.getKey(), headerEntry.getValue());
        }
        Request request = requestBuilder.build();

        // 获取返回信息,校验返回值
        Response response = client.newCall(request).execute();
        // The body is stored before the status check so cleanup can still close it when loadData
        // throws.
        responseBody = response.body();
        // 判断返回结果,不正确抛异常
        if (!response.isSuccessful()) {
            throw new IOException("Request failed with code: " + response.code());
        }

        long contentLength = responseBody.contentLength();
        // Wrapped with the declared content length; the stream stays open for the caller and is
        // released only in cleanup.
        stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
        return stream;
    }

    @Override
    public void cleanup() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            // Ignored
        }
        // The body is closed after the stream, even if closing the stream failed.
        if (responseBody != null) {
            responseBody.close();
        }
    }

    @Override
    public String getId() {
        return url.getCacheKey();
    }

    @Override
    public void cancel() {
    }
}
