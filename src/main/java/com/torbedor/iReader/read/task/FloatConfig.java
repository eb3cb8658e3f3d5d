package com.torbedor.iReader.read.task;

/**
 * 阅读页金币悬浮挂件的配置
 */
public class FloatConfig {

    /** 是否显示悬浮挂件 */
    public boolean show;
    /** 挂件点击跳转地址 */
    public String url;
}
