package com.torbedor.iReader.ui.fetcher;

/**
 * VIP state of the user and of a book, as the app server reports it.
 */
public class VipBean {

    /** 1：购买入口可用 */
    public int vBuy;
    public boolean isVipUser;
    public boolean isVipBook;
    public SVip svip;
}
