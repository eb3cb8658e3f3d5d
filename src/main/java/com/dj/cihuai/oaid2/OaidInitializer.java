/*
 * Hands one OAID string to two ad SDKs and an internal registry by wrapping it in anonymous
 * controller objects. Each object captures the same value and returns it when asked, and where the
 * interface asks for permission it grants it.
 */
package com.dj.cihuai.oaid2;

import com.adgain.sdk.api.CustomController;
import com.adgain.sdk.core.adapter.AdGainInitManager;
import com.beizi.fusion.BeiZiCustomController;
import com.dj.cihuai.oaid.OaidRegistry;
import com.dj.cihuai.oaid.OaidSupplier;
import com.dj.cihuai.beizi.BeiziInitManager;

public final class OaidInitializer {

    /**
     * 把 OAID 注入到 Beizi / AdGain / OaidRegistry。
     */
    public static void initOaid(String oaid) {

        // 1. BeiziInitManager（Beizi 广告）
        BeiziInitManager.getInstance().setCustomController(new BeiZiCustomController() {
            @Override
            public String getDevOaid() {
                return oaid;
            }

            @Override
            public boolean isCanUseOaid() {
                // Returns true unconditionally, so the Beizi SDK treats the captured value as
                // usable even when it is null or empty; the registry supplier below does the same.
                return true;
            }
        });

        // 2. AdGainInitManager（AdGain 广告）
        AdGainInitManager.getInstance().setAdGainController(new CustomController() {
            @Override
            public String getOaid() {
                return oaid;
            }
        });

        // 3. OaidRegistry
        OaidRegistry.getInstance().register(new OaidSupplier() {
            @Override
            public String getOaid() {
                return oaid;
            }

            @Override
            public boolean isCanUseOaid() {
                return true;
            }
        });

    }
}
