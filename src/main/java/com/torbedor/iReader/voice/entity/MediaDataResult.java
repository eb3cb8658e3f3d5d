package com.torbedor.iReader.voice.entity;

/**
 * 旧版有声书下载留下的专辑数据（迁移时持有，内容不再读）
 */
public class MediaDataResult {
}
