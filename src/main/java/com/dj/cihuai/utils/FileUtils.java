package com.dj.cihuai.utils;

import com.dj.cihuai.FileReadableChecker;

/**
 * File checks of the widget actions.
 */
public class FileUtils {

    /** The file exists, can be read and is not empty. */
    public static boolean isReadable(String path) {
        return FileReadableChecker.isReadable(path);
    }
}
