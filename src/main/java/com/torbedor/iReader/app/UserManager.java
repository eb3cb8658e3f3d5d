/*
 * Returns the best known user name, preferring the signed-in account and falling back to a file
 * backup; each non-empty account name refreshes that backup.
 */
package com.torbedor.iReader.app;

import android.text.TextUtils;

import com.torbedor.iReader.account.Account;

/**
 * 本机用过的帐号：注册新帐号前找回之前的用户名
 */
public class UserManager {

    /**
     * 当前帐号的用户名；没有时取备份文件里的用户名（清除数据前用过的帐号），都没有时为空串
     */
    public static String tryLoadUser() {
        String user = Account.getInstance().getUserName();
        if (TextUtils.isEmpty(user)) {
            user = SPBackUp.readFromFile(SPBackUp.TYPE_USER);
        } else {
            SPBackUp.backUpToFile(SPBackUp.TYPE_USER, user);
        }
        return user == null ? "" : user.trim();
    }
}
