package com.torbedor.iReader.cloud3.vo;

/**
 * 静态资源文件实例
 *
 */
public class CloudResource {
    /**
     * 静态资源的名称
     */
    public String name;
    /**
     * 静态资源的下载地址
     */
    public String url;
    /**
     * Md5
     */
    public String md5;
    /**
     * 静态资源的类型
     */
    public int type;
}
