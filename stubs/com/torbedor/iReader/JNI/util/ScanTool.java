// Stand-in for the native reading engine: file counting and clearing in a folder.
package com.torbedor.iReader.JNI.util;

import java.io.File;

public class ScanTool {

    /** 目录（含子目录）中的文件数 */
    public static long getFileCountInDir(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return 0;
        }
        long count = 0;
        for (File f : files) {
            count += f.isDirectory() ? getFileCountInDir(f.getPath()) : 1;
        }
        return count;
    }

    /** 删除目录（含子目录）中的文件，目录本身保留 */
    public static void delFilesInDir(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                delFilesInDir(f.getPath());
            } else {
                f.delete();
            }
        }
    }
}
