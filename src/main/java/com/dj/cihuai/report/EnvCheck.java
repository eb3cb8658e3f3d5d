/*
 * Static environment checks: storage permission, SD card presence, file existence, and network
 * reachability tested by running a ping process.
 */
package com.dj.cihuai.report;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.SDCARD;

import java.io.IOException;

public class EnvCheck {
    /**
     * don't new me
     */
    public EnvCheck() {
        // Any instantiation fails at runtime, so the class serves only through its static methods.
        throw new AssertionError();
    }

    private static final String STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * @param context 上线文
     * @return 是否拥有存储权限
     */
    private static boolean hasStoragePermission(Context context) {
        // checkCallingOrSelfPermission also passes when this app itself holds the write-storage
        // permission.
        return context.checkCallingOrSelfPermission(STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasSdcard() {
        return SDCARD.hasSdcard();
    }

    public static boolean fileExists(String path) {
        return FILE.isExist(path);
    }

    public static boolean isNetworkAvailable() {
        String url = "www.baidu.com";
        int count = 2;
        int timeout = 100;
        // Builds a command like "ping -c 2 -w 100 <host>": two echo requests, with -w as a
        // deadline in seconds for the whole run.
        String command = "ping -c " + count + " -w " + timeout + " " + url;
        boolean result = false;
        try {
            Process seq = Runtime.getRuntime().exec(command);
            // Exit status 0 means replies arrived; a failed exec or an interrupted wait leaves
            // result false.
            result = seq.waitFor() == 0;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

}
