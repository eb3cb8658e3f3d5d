/*
 * LiveData in which each value is a Msg that pairs a status code with optional text and data;
 * postStatus sends a code alone or with text, leaving data null. Because it posts through
 * MutableLiveData.postValue, several calls made before the main thread runs deliver only the last
 * one.
 */
package com.torbedor.iReader.read.TtsNew.utils;

import androidx.lifecycle.MutableLiveData;

/**
 * 带状态码的 LiveData：加载中、成功、失败等状态和数据一起发出
 */
public class MsgLiveData<T> extends MutableLiveData<MsgLiveData.Msg<T>> {

    /**
     * 一条消息。code 与 status 是同一个状态码，msg 与 message 是同一段说明
     */
    public static class Msg<T> {
        public int code;
        public int status;
        public String msg;
        public String message;
        public T data;

        public Msg(int code, String msg, T data) {
            // Each pair of fields is filled from one argument, so either name can be read.
            this.code = code;
            this.status = code;
            this.msg = msg;
            this.message = msg;
            this.data = data;
        }
    }

    public void postStatus(int code) {
        postValue(new Msg<T>(code, null, null));
    }

    public void postStatus(int code, String msg) {
        postValue(new Msg<T>(code, msg, null));
    }
}
