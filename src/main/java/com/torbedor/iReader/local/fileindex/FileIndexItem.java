package com.torbedor.iReader.local.fileindex;

import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.tools.FILE;

import java.io.File;
import java.io.Serializable;

/**
 * One entry of the local file index: a book file found on the device (mUIType 0), or a group
 * header (mUIType 1) holding only mTitle.
 */
public class FileIndexItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mFilePath;
    public String mFileName;
    /** pinyin / lower-case name, for sorting and the letter groups */
    public String mPY;
    public long mFileSize;
    /** last modified time, ms */
    public long mCreateTime;
    public int mBookType;
    public char mTitle;
    public int mUIType;
    public boolean mSelect;
    public boolean mIsImport;

    public FileIndexItem() {
    }

    public FileIndexItem(File file) {
        updateFile(file);
        mUIType = 0;
    }

    /** Takes path, name, size, time and type from the file. */
    public void updateFile(File file) {
        mFilePath = file.getAbsolutePath();
        mFileName = file.getName();
        mPY = FILE.getNameNoPostfix(mFilePath).toLowerCase();
        mFileSize = file.length();
        mCreateTime = file.lastModified();
        mBookType = FileItem.getInitBookType(mFileName);
    }

    /** Name of the folder the file is in. */
    public String getDirName() {
        if (mFilePath == null) {
            return "";
        }
        File parent = new File(mFilePath).getParentFile();
        return parent == null ? "" : parent.getName();
    }

    public boolean isLabel() {
        return mUIType == 1;
    }
}
