/*
 * Supplies prompt strings for the core module; two are loaded from string resources, and the rest
 * are fixed literals for authorization, cloud backup and restore messages.
 */
package com.torbedor.iReader.app;

import com.dj.cihuai.R;

/**
 * 核心模块用到的提示文字
 */
public class CoreResources {

    /**
     * Both values are resolved once, when the class is first initialised, so a later change of
     * locale is not reflected.
     */
    public static final String STR_OPENING_TIP = APP.getString(R.string.opening_tip);
    public static final String STR_DEALING_TIP = APP.getString(R.string.dealing_tip);

    public static final String STR_AUTHORIZE_SUCESS = "授权成功";

    public static final String STR_ONLINE_BACK_UP = "正在备份到云端...";
    public static final String STR_ONLINE_BACK_RESTORE = "正在从云端恢复...";
    public static final String STR_WAITING_BACKUP = "正在备份，请稍候";
    public static final String STR_WAITING_RESTORE = "正在恢复，请稍候";
    public static final String STR_BACKUP_DATA = "备份数据打包失败";
    public static final String STR_BACKUP_SUCCESS = "备份成功";
    public static final String STR_BACKUP_ERROR = "备份失败";
    public static final String STR_RESTORE_SUCCESS = "恢复成功";
    public static final String STR_RESTORE_ERROR = "恢复失败";
}
