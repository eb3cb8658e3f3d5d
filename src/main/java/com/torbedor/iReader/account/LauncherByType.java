/*
 * Where the login page was opened from; reports use the ordinal.
 */
package com.torbedor.iReader.account;

/**
 * 打开登录页的来源（上报时用序号）
 */
public enum LauncherByType {
    Unknow,
    OnlineShop,
    ORDER,
    JSAuthor,
    JSChangePhone
}
