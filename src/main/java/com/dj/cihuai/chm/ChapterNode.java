package com.dj.cihuai.chm;

/**
 * One file inside a CHM archive: its path, the content section it is stored in, and where.
 */
public class ChapterNode {

    public String path;
    public int section;
    public long offset;
    public int length;
}
