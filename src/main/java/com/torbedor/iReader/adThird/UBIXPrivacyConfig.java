/*
 * Privacy settings handed to the ad SDK: location and phone-state access are always refused, and
 * the OAID is only returned once the privacy terms are accepted, otherwise an empty string.
 */
package com.torbedor.iReader.adThird;

import com.zaltelio.core.api.UMNPrivacyConfig;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * UBIX 隐私配置：禁止获取位置、手机状态；OAID 只在同意隐私协议后提供。
 */
public class UBIXPrivacyConfig extends UMNPrivacyConfig {

    @Override
    public boolean isCanUseLocation() {
        return false;
    }

    @Override
    public boolean isCanUsePhoneState() {
        //禁止获取phoneCode
        return false;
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
