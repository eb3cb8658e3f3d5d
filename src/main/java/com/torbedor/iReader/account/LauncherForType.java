/*
 * What the login page is opened to do, one constant per flow.
 */
package com.torbedor.iReader.account;

/**
 * 登录页的用途
 */
public enum LauncherForType {
    LOGIN,
    LoginByWx,
    LoginByPhone,
    BIND_PHONE,
    CHANGE_PHONE_ORIGIN,
    CHANGE_PHONE_NEW,
    CHANGE_PWD,
    NEED_VERIFY,
    NEED_BIND
}
