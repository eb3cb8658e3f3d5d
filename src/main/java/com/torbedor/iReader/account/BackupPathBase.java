/*
 * Base for per-user backup files. setUserName stores the name, using "" for null or empty. It then
 * points both static ReadActionStats paths into the backup directory, named by the name's MD5 hash
 * with .lexp and .sexp suffixes.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.MD5;

/**
 * 初始化自己的路径
 */
public abstract class BackupPathBase{

    protected String userName;

    protected BackupPathBase() {
    }

    public void setUserName(String userName) {
        this.userName = userName;
        if(TextUtils.isEmpty(this.userName))this.userName = "";
        String hashPath = MD5.getMD5(this.userName);
        ReadActionStats.statsFilePath = PATH.getBackupDir() + hashPath + ".lexp";
        ReadActionStats.pendingFilePath = PATH.getBackupDir() + hashPath + ".sexp";
    }
}
