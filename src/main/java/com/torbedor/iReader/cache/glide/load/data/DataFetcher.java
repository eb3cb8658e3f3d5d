package com.torbedor.iReader.cache.glide.load.data;

import com.torbedor.iReader.cache.glide.Priority;

/**
 * 取一份图片数据（网络流等）
 *
 * @param <T> 数据类型
 */
public interface DataFetcher<T> {

    /**
     * 在后台线程取数据，失败时抛出异常
     */
    T loadData(Priority priority) throws Exception;

    /**
     * 数据用完后释放资源（流、响应体）
     */
    void cleanup();

    /**
     * 数据的唯一标识，用作缓存 key
     */
    String getId();

    /**
     * 取消还未完成的请求
     */
    void cancel();
}
