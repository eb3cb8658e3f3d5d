package com.dj.cihuai.file;

import com.dj.cihuai.FileReadableChecker;

/**
 * File checks of the cold-start reading entry.
 */
public class FileUtils {

    /** A book path worth passing to the reader: the file is there, readable and not empty. */
    public static boolean isBookPathValid(String path) {
        return FileReadableChecker.isReadable(path);
    }
}
