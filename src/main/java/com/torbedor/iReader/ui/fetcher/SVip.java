package com.torbedor.iReader.ui.fetcher;

/**
 * Super-VIP part of {@link VipBean}.
 */
public class SVip {

    /** 1：购买入口可用 */
    public int vBuy;
    public boolean isVipUser;
    public boolean isVipBook;
}
