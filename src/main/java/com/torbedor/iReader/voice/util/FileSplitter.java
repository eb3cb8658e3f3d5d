/*
 * Keeps one directory from growing without bound. When the regular files ending in the suffix
 * outnumber maxSize, execute sorts them oldest first by modification time and deletes from the
 * front. Each call lists the directory afresh, and nothing is kept between calls.
 */
package com.torbedor.iReader.voice.util;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 目录里某种后缀的文件超过 maxSize 个时，删掉最旧的 maxCount 个（至少删到不超过 maxSize），目录不无限变大
 */
public class FileSplitter {

    private final File dir;
    private final String suffix;
    private final int maxSize;
    private final int maxCount;

    public FileSplitter(File dir, String suffix, int maxSize, int maxCount) {
        this.dir = dir;
        this.suffix = suffix;
        this.maxSize = maxSize;
        this.maxCount = maxCount;
    }

    public void execute() {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && file.getName().endsWith(suffix);
            }
        });
        // A null listing, which File.listFiles gives when the directory cannot be read, also
        // leaves the directory as it is.
        if (files == null || files.length <= maxSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Deletes maxCount files, or more when that would still leave over maxSize. With maxSize
        // 10 and maxCount 3, 15 files give max(3, 5) = 5 and leave 10, while 12 files give 3 and
        // leave 9.
        int remove = Math.max(maxCount, files.length - maxSize);
        for (int i = 0; i < remove && i < files.length; i++) {
            files[i].delete();
        }
    }
}
