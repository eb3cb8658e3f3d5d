package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * A VIP plan offered on a lock page: name, price per time unit, the order page, and whether it
 * renews by itself.
 */
public class VipOrderExt {
    public String name;
    public String price;
    public String timeUnitTxt;
    public String cmdUrl;
    /** 1 renews automatically */
    public int isContinue;

    public boolean isContinue() {
        return isContinue == 1;
    }

    public String getPriceBtnStr() {
        return price + "元/" + timeUnitTxt;
    }
}
