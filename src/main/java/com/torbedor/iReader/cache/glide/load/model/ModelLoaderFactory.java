/*
 * Builds ModelLoader instances from a context; teardown ends the factory's use.
 */
package com.torbedor.iReader.cache.glide.load.model;

import android.content.Context;

/**
 * 创建 {@link ModelLoader}
 */
public interface ModelLoaderFactory<T, Y> {

    ModelLoader<T, Y> build(Context context, GenericLoaderFactory factories);

    /**
     * 工厂不再使用时调用
     */
    void teardown();
}
