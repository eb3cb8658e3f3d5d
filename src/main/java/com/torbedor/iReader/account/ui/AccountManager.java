/*
 * Adds each reported stretch of reading minutes to a per-user, per-day counter in SPHelperTemp.
 * The key joins KEY_PREFIX, the current Account user name and Util.getCurrDate, so a new day or a
 * different user starts again from 0.
 */
package com.torbedor.iReader.account.ui;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.tools.Util;

/**
 * 当前账号的阅读记录：按用户、按天累计阅读分钟数
 */
public class AccountManager {

    private static final String KEY_PREFIX = "account_read_minutes_";

    /**
     * Volatile so the double-checked lazy creation below publishes a fully built instance to other
     * threads.
     */
    private static volatile AccountManager instance;

    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * 记一段阅读（阅读页每分钟记一次）
     *
     * @param minutes 这段的分钟数
     */
    public synchronized void recordReading(String bookName, String bookPath, int bookId, int minutes) {
        if (minutes <= 0) {
            return;
        }
        String key = KEY_PREFIX + Account.getInstance().getUserName() + "_" + Util.getCurrDate();
        SPHelperTemp sp = SPHelperTemp.getInstance();
        // The read, add and write run under this method's lock, so two concurrent calls can't lose
        // minutes; the book arguments don't affect the key.
        sp.setInt(key, sp.getInt(key, 0) + minutes);
    }
}
