package com.torbedor.iReader.tools;

/**
 * 网赚投放：首次安装启动时是否直接进入福利页
 */
public class WelfareABUtil {
    public static final WelfareABUtil INSTANCE = new WelfareABUtil();

    /** 网赚投放用户落地福利页 */
    private static boolean sGoTab = false;

    /** 首次安装后的首次启动（原生首页定位用） */
    private boolean sFirstInstallAndStartUp = false;

    /** 首次安装后的首次启动（网赚承接用） */
    private static boolean sWebFirstInstallAndStartUp = false;

    /** 本次启动带着投放书籍 */
    private boolean hasToufangBook = false;

    public void setSFirstInstallAndStartUp(boolean value) {
        sFirstInstallAndStartUp = value;
    }

    public boolean getSFirstInstallAndStartUp() {
        return sFirstInstallAndStartUp;
    }

    public static void setSWebFirstInstallAndStartUp(boolean value) {
        sWebFirstInstallAndStartUp = value;
    }

    public void setHasToufangBook(boolean value) {
        hasToufangBook = value;
    }

    public boolean getHasToufangBook() {
        return hasToufangBook;
    }

    /** 是否为网赚投放用户 */
    public static boolean goTab() {
        return sGoTab;
    }

    /** 网赚投放用户的首次启动：直接落地福利页 */
    public static boolean isNetEarning() {
        return sWebFirstInstallAndStartUp && goTab();
    }

    /** 首次启动且没有投放书籍时，按网赚配置跳福利页 */
    public boolean jump() {
        return sFirstInstallAndStartUp && !hasToufangBook && goTab();
    }
}
