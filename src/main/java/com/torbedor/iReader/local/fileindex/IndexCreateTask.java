package com.torbedor.iReader.local.fileindex;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

/**
 * Builds the local file index: walks the system folders (top level) and the user's folders
 * (with their sub-folders when allPath), collecting the book files the app can import. The result
 * is kept for getLastResult, and MSG_INDEX_DONE is posted to the current page.
 */
public class IndexCreateTask implements Runnable {

    public static final int MSG_INDEX_DONE = 940101;
    private static final int MAX_DEPTH = 6;

    public static volatile boolean isRunning;

    private static volatile ArrayList<FileIndexItem> sLastResult = new ArrayList<>();

    private final String[] mSystemPaths;
    private final String[] mUserPaths;
    private final boolean mAllPath;

    public IndexCreateTask(String[] systemPaths, String[] userPaths, boolean allPath) {
        mSystemPaths = systemPaths;
        mUserPaths = userPaths;
        mAllPath = allPath;
    }

    public static ArrayList<FileIndexItem> getLastResult() {
        return new ArrayList<>(sLastResult);
    }

    @Override
    public void run() {
        isRunning = true;
        try {
            ArrayList<FileIndexItem> items = new ArrayList<>();
            HashSet<String> seen = new HashSet<>();
            if (mSystemPaths != null) {
                for (String path : mSystemPaths) {
                    scan(new File(path), 0, 0, items, seen);
                }
            }
            if (mUserPaths != null) {
                for (String path : mUserPaths) {
                    scan(new File(path), 0, mAllPath ? MAX_DEPTH : 0, items, seen);
                }
            }
            Collections.sort(items, new Comparator<FileIndexItem>() {
                @Override
                public int compare(FileIndexItem a, FileIndexItem b) {
                    return a.mPY.compareTo(b.mPY);
                }
            });
            sLastResult = items;
            APP.sendMessage(MSG_INDEX_DONE, items.size(), 0);
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            isRunning = false;
        }
    }

    private static void scan(File dir, int depth, int maxDepth, ArrayList<FileIndexItem> out, HashSet<String> seen) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                if (depth < maxDepth) {
                    scan(file, depth + 1, maxDepth, out, seen);
                }
            } else if (isBookFile(file) && seen.add(file.getAbsolutePath())) {
                out.add(new FileIndexItem(file));
            }
        }
    }

    static boolean isBookFile(File file) {
        FileItem item = new FileItem(file);
        return file.length() > 0 && item.canImport();
    }
}
