/*
 * Forwards show and dismiss for a UIShare to its showWindow and dismissSafely methods; the private
 * constructor keeps the class from being instantiated.
 */
package com.torbedor.iReader.Platform.Share;

/**
 * UIShare 的 show / dismiss 入口：真正显示、关闭窗口的只有这里
 */
class UIShareHook {

    private UIShareHook() {
    }

    static void onShowHook(UIShare dialog) {
        dialog.showWindow();
    }

    static void onDismissHook(UIShare dialog) {
        dialog.dismissSafely();
    }
}
