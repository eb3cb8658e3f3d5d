package com.dj.cihuai.zipdict;

import java.io.File;

/**
 * A dictionary folder on disk that can be removed with everything in it.
 */
public class ChapListCallback {

    private final File root;

    public ChapListCallback(File root) {
        this.root = root;
    }

    /** Deletes the folder (or file) and its content; true when nothing is left. */
    public boolean delete() {
        return delete(root);
    }

    private static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
