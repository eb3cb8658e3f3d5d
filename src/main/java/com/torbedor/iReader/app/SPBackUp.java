/*
 * Stores single string values in per-type files in the backup directory and reads them back as
 * UTF-8. backUpToFile overwrites the whole file. readFromFile returns "" when the file is absent
 * or cannot be read, so an empty stored value looks the same as no backup.
 */
package com.torbedor.iReader.app;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 把少量 SharedPreferences 值另存到备份目录的文件里，清除应用数据后还能找回。
 * type：1 用户名，2 已运行过的版本号。
 */
public class SPBackUp {

    public static final int TYPE_USER = 1;
    public static final int TYPE_VERSION = 2;

    private static String getFile(int type) {
        // The type number becomes the suffix: type 2 gives ".sp_backup_2" in the backup dir.
        return PATH.getBackupDir() + ".sp_backup_" + type;
    }

    public static boolean backUpToFile(int type, String value) {
        if (value == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            // FileOutputStream truncates the file, so each backup replaces the previous value.
            out = new FileOutputStream(getFile(type));
            out.write(value.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /** 读出备份的值，没有备份时为空串 */
    public static String readFromFile(int type) {
        File file = new File(getFile(type));
        if (!file.isFile()) {
            return "";
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            // Loops because read may return fewer bytes than asked for; at end of stream (-1) it
            // stops, and only the bytes read are decoded.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
