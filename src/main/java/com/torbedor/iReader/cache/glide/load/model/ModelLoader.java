package com.torbedor.iReader.cache.glide.load.model;

import com.torbedor.iReader.cache.glide.load.data.DataFetcher;

/**
 * 把模型（如图片地址）转成取数据的 {@link DataFetcher}
 *
 * @param <T> 模型类型
 * @param <Y> 数据类型
 */
public interface ModelLoader<T, Y> {

    DataFetcher<Y> getResourceFetcher(T model, int width, int height);
}
