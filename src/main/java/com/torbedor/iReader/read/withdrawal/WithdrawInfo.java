/*
 * Holds the withdrawal amount, the display text and the bound account for each platform, which
 * WithdrawCashDialog reads to render itself and to build request URLs; setAccount fills in an
 * account after binding.
 */
package com.torbedor.iReader.read.withdrawal;

import android.text.TextUtils;

/**
 * 现金提现信息
 */
public class WithdrawInfo {
    public boolean giftFlag;
    public boolean bindFlag;
    public String cashAmountText;

    public String weixinNick;
    public String weixinUserId;
    public String alipayNick;
    public String alipayUserId;
    public String orderId;
    public double amount;

    public int cashType;
    public String extraText;
    public String weixinUid;
    public String baseUrl;
    public String desc;
    public String extraInfo;

    /**
     * An account counts as bound only when both the user id and the nick are non-empty; for
     * example, userId "u1" with an empty nick returns false, so the dialog goes to authorization.
     */
    public boolean isAlipayBound() {
        return !TextUtils.isEmpty(alipayUserId) && !TextUtils.isEmpty(alipayNick);
    }

    public boolean isWeixinBound() {
        return !TextUtils.isEmpty(weixinUserId) && !TextUtils.isEmpty(weixinNick);
    }

    // type 1:微信 2:支付宝
    public void setAccount(int type, String userId, String nick) {
        // Any type other than 1 or 2 changes nothing.
        if (type == 1) {
            this.weixinUserId = userId;
            this.weixinNick = nick;
        } else if (type == 2) {
            this.alipayUserId = userId;
            this.alipayNick = nick;
        }
    }
}
