/*
 * Defines the string codes that identify each third-party ad platform; the helpers here pass them
 * to AdSdkInitManager, AdUtil and their init reports, and implementers also expose a code through
 * getPlatformCode.
 */
package com.torbedor.iReader.adThird;

public interface AdPlatformCodes {

    String PLATFORM_AL = "AL";
    String PLATFORM_CSJ = "CSJ";
    String PLATFORM_GDT = "GDT";
    String PLATFORM_HW = "HW";
    /**
     * Marked deprecated, as are TXGAME and PDD; the constant is kept, so existing references still
     * compile.
     */
    @Deprecated
    String PLATFORM_UM = "UM";
    @Deprecated
    String PLATFORM_TXGAME = "TXGAME";
    String PLATFORM_QM = "QM";

    String PLATFORM_DJ = "DJ";

    String PLATFORM_JD = "JD";

    String PLATFORM_TOPON = "TOPON";

    String PLATFORM_FL = "FL";

    String PLATFORM_BD = "BD";

    String PLATFORM_APPIC = "APPIC";

    String PLATFORM_CY = "CY";

    String PLATFORM_ALHC = "ALHC";

    String PLATFORM_XIAOMI = "XIAOMI";

    String PLATFORM_SIGMOB = "SIGMOB";

     String PLATFORM_TAKU = "TAKU";

    String PLATFORM_ADMATE = "ADMATE";

    String PLATFORM_ZGHD = "ZGHD";

    @Deprecated
    String PLATFORM_PDD = "PDD";

    String PLATFORM_GLXH = "GLXH";

    String PLATFORM_UBIX = "UBIX";

    String PLATFORM_SHENGYING = "SHENGYING";
    String PLATFORM_KS = "KS";

    String getPlatformCode();
}
