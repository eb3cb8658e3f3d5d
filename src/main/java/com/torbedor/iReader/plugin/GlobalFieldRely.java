/*
 * Process-wide static flags that screens set while a dialog or shelf guide is on screen and read
 * before showing another. No synchronization or volatile is applied to them.
 */
package com.torbedor.iReader.plugin;

/**
 * 全局的界面状态标记，用于弹窗之间互斥
 */
public class GlobalFieldRely {

    /** 有全局弹窗正在展示 */
    public static boolean isShowingGlobalDialog = false;

    /** 书架引导正在展示 */
    public static boolean isShowShelfGuide = false;

    /** 书架文件夹引导正在展示 */
    public static boolean isShowingFolderGuide = false;

    /**
     * 书架上是否有引导正在展示
     */
    public static boolean isShowingDialogOnBookshelf() {
        // The global dialog flag is not part of this check; only the two shelf guide flags are.
        return isShowShelfGuide || isShowingFolderGuide;
    }
}
