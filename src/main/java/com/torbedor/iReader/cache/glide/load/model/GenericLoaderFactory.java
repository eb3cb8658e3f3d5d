package com.torbedor.iReader.cache.glide.load.model;

/**
 * 交给 {@link ModelLoaderFactory#build} 的加载器工厂集合
 */
public class GenericLoaderFactory {
}
