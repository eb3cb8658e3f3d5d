package com.dj.cihuai.http2;

import java.util.Map;

/**
 * 表示一个HttpClient
 */
public interface HttpClient {
    /**
     * 执行一次POST请求
     *
     * @param url     URL地址
     * @param body    post内容
     * @param headers 请求头
     * @return 响应码、响应头和响应内容
     */
    HttpResponse post(String url, byte[] body, Map<String, String> headers) throws Exception;

    /**
     * 执行一次GET请求
     *
     * @param url         URL地址
     * @param headers     请求头
     * @return 响应码、响应头和响应内容
     */
    HttpResponse get(String url, Map<String, String> headers) throws Exception;
}
