/*
 * Lets a listener veto an account switch beforehand and hear about it afterwards.
 */
package com.torbedor.iReader.account;

/**
 * 账号切换回调：切换前可拦截（返回 false 不切换），切换后通知
 */
public interface IAccountChangeCallback {

    boolean onBeforeAccountChange(String oldUserName, String newUserName);

    boolean onAfterAccountChange(String oldUserName, String newUserName);
}
