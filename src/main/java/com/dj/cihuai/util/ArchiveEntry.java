/*
 * Holds one entry's name, path, directory flag and index. Each constructor sets only some of
 * these, and the rest keep Java defaults (null, false, 0).
 */
package com.dj.cihuai.util;

public final class ArchiveEntry {

    /**
     * Shared marker whose path ".." makes isParentDir return true.
     */
    public static final ArchiveEntry PARENT_DIR = new ArchiveEntry("..", "..", false);

    protected String name;
    protected String path;
    protected boolean directory;
    protected int index;

    public ArchiveEntry() {
        super();
    }

    /**
     * The directory flag stays false.
     */
    public ArchiveEntry(String name, String path, int index) {
        super();
        this.name = name;
        this.path = path;
        this.index = index;
    }

    /**
     * The index stays 0 for entries built here.
     */
    public ArchiveEntry(String name, String path, boolean directory) {
        this.name = name;
        this.path = path;
        this.directory = directory;
    }

    public final int getIndex() {
        return index;
    }

    public final String getName() {
        return this.name;
    }

    public final String getPath() {
        return this.path;
    }

    public final boolean isDirectory() {
        return this.directory;
    }

    /**
     * Tests the path, not the name. It is false for a null path.
     */
    public final boolean isParentDir() {
        return (null != this.path && this.path.equals(".."));
    }

    @Override
    public final String toString() {
        // Returns null when the entry was built with the no-argument constructor.
        return this.name;
    }
}
