package com.dj.cihuai.collector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Gathers files for an upload, up to maxSize bytes in all; subclasses pick the files and add
 * their sizes to collectedSize.
 */
public abstract class FileCollector {

    /** Bytes taken so far. */
    protected long collectedSize;
    /** Most bytes one upload takes: 2 MB. */
    protected long maxSize = 2L * 1024 * 1024;

    protected abstract List<File> collectFiles();

    /** The files of one upload, never null. */
    public List<File> collect() {
        collectedSize = 0;
        List<File> files = collectFiles();
        return files == null ? new ArrayList<File>() : files;
    }
}
