/*
 * Concrete channel that sends its logging to Logcat and supplies no INetWork. CacheMode maps
 * integer request types to cache strategies by declaration order. Any unknown type maps back to
 * NET_ONLY.
 */
package com.torbedor.net;

import android.util.Log;

/**
 * 应用里通用的请求通道，日志走 Logcat。
 */
public class HttpChannel extends AbsHttpChannel {

    /**
     * 缓存模式，请求类型即序号：0 只走网络，1 只读缓存，2 缓存可用则不走网络，3 先读缓存再走网络。
     * 其它请求类型按只走网络处理。
     */
    public enum CacheMode {
        NET_ONLY,
        CACHE_ONLE,
        CACHE_ELSE_NET,
        CACHE_THEN_NET;

        /**
         * The request type is the ordinal, so reordering or inserting constants changes the
         * numbers callers send.
         */
        public int getRequstType() {
            return ordinal();
        }

        /**
         * Scans values for a match; fromRequestType(7) finds none and returns NET_ONLY.
         */
        public static CacheMode fromRequestType(int type) {
            for (CacheMode mode : values()) {
                if (mode.getRequstType() == type) {
                    return mode;
                }
            }
            return NET_ONLY;
        }
    }

    private static final ILog LOG_HANDLER = new ILog() {
        @Override
        public void E(String tag, String log) {
            Log.e(tag, log);
        }

        @Override
        public void I(String tag, String log) {
            Log.i(tag, log);
        }
    };

    public HttpChannel() {
        super();
    }

    @Override
    protected ILog getLogHandler() {
        return LOG_HANDLER;
    }

    @Override
    protected INetWork getNetWorkHandler() {
        return null;
    }
}
