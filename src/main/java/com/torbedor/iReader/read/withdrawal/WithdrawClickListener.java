/*
 * onClick forwards to onWithdrawItemClick, which ignores the click unless it is overridden.
 */
package com.torbedor.iReader.read.withdrawal;

/**
 * 提现内容区按钮的点击回调，type：1 微信提现，2 支付宝提现，3 确定
 */
public interface WithdrawClickListener {

    default void onClick(int type) {
        onWithdrawItemClick(type);
    }

    default void onWithdrawItemClick(int type) {
    }
}
