package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * How a chapter's lock page charges: vipStyle 1 shows the VIP button style.
 */
public class ChargingInfo {
    public int vipStyle;

    public boolean showVipBtnStyle() {
        return vipStyle == 1;
    }
}
