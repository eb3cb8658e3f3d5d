/*
 * patch logs the patch path at error level and returns -1 without reading or writing any file.
 */
package com.torbedor.iReader.tools;

/**
 * 增量升级：用差分包把旧安装包合成新安装包。
 * 差分合成原由原生库完成，本程序不带该库，所以不生成新包；调用方校验新包无效后会删掉差分包、改走全量更新。
 */
public class PatchUtil {
    private static final String TAG = "PatchUtil";

    /** @return 0 成功，-1 失败 */
    public static int patch(String oldApkPath, String newApkPath, String patchPath) {
        LOG.E(TAG, "patch not supported: " + patchPath);
        return -1;
    }
}
