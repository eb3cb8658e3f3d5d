package com.torbedor.iReader.bookshelf.ui.Interface;

/**
 * 登录引导状态回调接口
 */
public interface LoginGuideCallback {
    /**
     * 判断登录引导是否正在显示
     * @return true=正在显示，false=未显示
     */
    boolean isLoginGuideShowing();
}
