package com.torbedor.iReader.read.ui.bean;

/**
 * The new user's greeting gift ("new_greeting_gift_warn"): whether it is shown, the cash it
 * gives and the cash that can be withdrawn in all.
 */
public class GreetingGiftInfo {

    private boolean show;
    private double cashAmount;
    private String allCash;

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public double getCashAmount() {
        return cashAmount;
    }

    public void setCashAmount(double cashAmount) {
        this.cashAmount = cashAmount;
    }

    public String getAllCash() {
        return allCash;
    }

    public void setAllCash(String allCash) {
        this.allCash = allCash;
    }
}
