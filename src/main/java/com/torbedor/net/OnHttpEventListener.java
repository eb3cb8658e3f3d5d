package com.torbedor.net;

/**
 * 网络事件回调，事件值见 {@link HTTP}：0 出错，4 收到响应，5 字符串，6 字节数组，7 文件完成，10 响应头。
 */
public interface OnHttpEventListener extends AbsHttpChannel.OnHttpEventListener {
}
