/*
 * Supplies device identifiers to the ad aggregation SDK. The OAID depends on the user having
 * accepted the privacy terms, and is an empty string until then.
 */
package com.torbedor.iReader.adThird;

import com.beizi.fusion.BeiZiCustomController;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * TAKU 聚合下的设备信息接口：OAID 只在同意隐私协议后提供。
 */
public class TaKuCustomController extends BeiZiCustomController {

    @Override
    public boolean isCanUseOaid() {
        // Permission to read the OAID follows the same privacy check as getDevOaid, so the two
        // stay consistent.
        return MineRely.isAllowPrivacyAndAgreement();
    }

    @Override
    public String getDevOaid() {
        if (MineRely.isAllowPrivacyAndAgreement()) {
            return PluginRely.getOaid();
        } else {
            return "";
        }
    }
}
