/*
 * Each createClient call builds a new OkHttpClient with connect, read and write timeouts of 15
 * seconds each.
 */
package com.torbedor.iReader.cache;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 图片加载用的 OkHttpClient
 */
public class OkHttpClientProvider {

    private static final int TIMEOUT_SECONDS = 15;

    public static OkHttpClient createClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
    }
}
