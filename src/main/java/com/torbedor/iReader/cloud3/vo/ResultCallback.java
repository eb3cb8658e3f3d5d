package com.torbedor.iReader.cloud3.vo;

import java.util.ArrayList;

/**
 * <p>
 * 操作结束的回调方法
 * </p>
 */
public interface ResultCallback {
    /**
     * <p>
     * 操作结束,将结果返回
     * </p>
     */
    public void onFinish(ArrayList results);

    /**
     * <p>
     * 操作错误时调用
     * </p>
     */
    public void onError(int errType);
}
