package com.torbedor.iReader.read.task.dialog;

/**
 * 被 show/dismiss 插桩的弹窗，暴露原始的 show 与 dismiss
 */
public interface HookedDialog {
    void originalShow();

    void originalDismiss();
}
