package com.torbedor.iReader.ui.extension.dialog;

/**
 * Result of a prompt dialog.
 */
public interface ListenerDialogEvent {

    /**
     * @param which 1 按钮点击，0 直接关闭
     * @param ext   是否为确定
     * @param msg   弹出时传入的数据
     * @param what  按钮序号
     */
    void onEvent(int which, Object ext, Object msg, int what);
}
