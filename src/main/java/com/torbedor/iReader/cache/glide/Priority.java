/*
 * Four request priority levels, declared from IMMEDIATE down to LOW.
 */
package com.torbedor.iReader.cache.glide;

/**
 * 图片请求的优先级
 */
public enum Priority {
    IMMEDIATE,
    HIGH,
    NORMAL,
    LOW
}
