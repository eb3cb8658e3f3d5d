/*
 * Base of a payment method: a subclass reads the server's order in initFormJson, then exec starts
 * the payment. The progress dialog is shown through APP.
 */
package com.torbedor.iReader.core.fee;

import com.torbedor.iReader.app.APP;

import org.json.JSONObject;

/**
 * 一种支付方式：initFormJson 读入服务端下发的订单，exec 调起支付。
 * 支付结果由支付方异步通知，这里不认定已支付。
 */
public abstract class BaseFee {

    /**
     * 读入订单参数，缺少必需参数时返回 false
     */
    public abstract boolean initFormJson(JSONObject json);

    /**
     * 调起支付
     */
    public abstract void exec();

    /**
     * 支付处理中的进度提示
     */
    public void showSMSProgressDialog(String dlgmsg) {
        APP.showProgressDialog(dlgmsg);
    }
}
