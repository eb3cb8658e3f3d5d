/*
 * Lists the folders offered as default book locations, each an absolute path built once from the
 * external storage root when the class loads.
 */
package com.dj.cihuai;

import android.os.Environment;

/**
 * 默认的书籍目录（导入、扫描时展示）
 */
public class DefaultPaths {
    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static String[] path = new String[]{
            ROOT + "/" + Environment.DIRECTORY_DOWNLOADS,
            ROOT + "/" + Environment.DIRECTORY_DOCUMENTS,
            ROOT + "/Books",
            ROOT + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv",
            ROOT + "/Android/data/com.tencent.mm/MicroMsg/Download",
    };
}
