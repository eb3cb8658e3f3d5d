/*
 * Describes one entry in a local file browser: either a file or folder on disk, or a plain label
 * row that has no file. setFile fills the entry by reading the File: for folders it counts the
 * direct children, and for files it splits off the extension, maps it to a numeric book type and
 * reads the byte size. It also computes a pinyin sort key through the native core. The nested
 * comparators sort entries with folders first, then by pinyin, newest modification time or
 * smallest size. The static helpers map extensions or type codes to formats and are usable without
 * an instance.
 */
package com.torbedor.iReader.bookshelf.item;

import com.torbedor.iReader.JNI.core;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

/**
 * 文件项
 */
public final class FileItem implements Serializable, BookFormat {

    private static final long serialVersionUID = -856572194359751574L;
    public static final int UI_TYPE_CONTENT = 0;// 内容类型
    /**
     * An item built with the no-argument constructor keeps this value (see mUIType), so it acts as
     * a label until setFile runs.
     */
    public static final int UI_TYPE_TITLE = 1;// 标签类型

    /**
     * Null for label items; getFullPath handles that, but getAbsolutePath and the comparators
     * dereference it directly.
     */
    public File mFile;
    public String mFileName;// 文件名、用于显示
    /**
     * Sort key read by PinyinComparator, where an entry with a null key sorts ahead of one that
     * has a key.
     */
    public String mPY;// 拼音、用于排序
    /**
     * Holds the number of direct children for a folder and the byte length for a file.
     */
    public long mFileSize;
    public int mUIType = UI_TYPE_TITLE;// UI类型 0：文件 1：分类
    public boolean mIsFileDir = false;// 是否是文件夹 true：是, false：文件
    public String mTitle;
    /**
     * Code returned by getBookType for the extension; it is -1 when the extension is not in that
     * table.
     */
    public int mBookType; // 文件内容格式
    /**
     * The extension without its dot as found on disk, case kept; it is the whole name when the
     * name has no dot.
     */
    public String mStrType; // 文件后缀名
    public boolean mSelected; // 选中状态
    public boolean mImport = false; // true：已导入 false：未导入

    public FileItem() {
    }

    public FileItem(File file) {
        setFile(file, null);
        mSelected = false;
    }

    /**
     * Switches the item to content type, then fills the folder or file fields. Passing a
     * precomputed py skips the native pinyin call; passing null computes the key from mFileName.
     */
    public void setFile(File file, String py) {
        try {
            mUIType = UI_TYPE_CONTENT;
            mFile = file;
            if (file.isDirectory()) {
                mIsFileDir = true;
                // 不作筛选, 直接统计所有文件数量
                File[] files = mFile.listFiles();
                // listFiles can return null, for example when the folder cannot be read. In that
                // case mFileSize keeps its previous value, which is 0 on a new item.
                if (files != null) {
                    mFileSize = files.length;
                }
                mFileName = mFile.getName();
            } else {
                mIsFileDir = false;
                String str = mFile.getName();
                // Takes the text after the last dot, so "Novel.TXT" becomes "TXT", which
                // getBookType lowercases and maps to 1.
                if (-1 != str.lastIndexOf('.')) {
                    str = str.substring(str.lastIndexOf('.') + 1);
                }
                mBookType = getBookType(str);
                mStrType = str;
                mFileName = mFile.getName();
                // Drops only the final extension: "a.b.txt" is shown as "a.b".
                mFileName = mFileName.substring(0, mFileName.lastIndexOf("."));
                mFileSize = mFile.length();
            }
            if (null == py)
                mPY = core.getPinYinStr(mFileName);
            else
                mPY = py;
        } catch (Exception e) {
            // Any exception is only logged; fields assigned before the failure keep their values
            // and the later ones stay unset.
            e.printStackTrace();
        }
    }

    /**
     * Puts folders before files. Among entries of the same kind it orders by mPY, with null keys
     * first and non-null keys compared by String.compareTo.
     */
    public static class PinyinComparator implements Comparator<FileItem> {
        @Override
        public int compare(FileItem o1, FileItem o2) {
            if (o1.isDirectory() && !o2.isDirectory()) {
                return -1;
            } else if (o2.isDirectory() && !o1.isDirectory()) {
                return 1;
            }
            if (o1.mPY == null && o2.mPY == null)
                return 0;
            if (o1.mPY == null)
                return -1;
            if (o2.mPY == null)
                return 1;
            return o1.mPY.compareTo(o2.mPY);
        }
    }

    /**
     * Puts folders first, then the newest first: a larger lastModified value returns -1.
     */
    public static class ModifiedComparator implements Comparator<FileItem> {
        @Override
        public int compare(FileItem o1, FileItem o2) {
            long o1Modify = o1.mFile.lastModified();
            long o2Modify = o2.mFile.lastModified();
            if (o1.isDirectory() && !o2.isDirectory())
                return -1;
            else if (o2.isDirectory() && !o1.isDirectory())
                return 1;

            if (o1Modify < o2Modify)
                return 1;
            if (o1Modify > o2Modify)
                return -1;
            return 0;
        }
    }

    /**
     * Puts folders first, then sorts in ascending order of File.length() read live from disk. It
     * does not use mFileSize, so a folder's child count plays no part.
     */
    public static class SizeComparator implements Comparator<FileItem> {
        @Override
        public int compare(FileItem o1, FileItem o2) {
            long o1Size = o1.mFile.length();
            long o2Size = o2.mFile.length();

            if (o1.isDirectory() && !o2.isDirectory())
                return -1;
            else if (o2.isDirectory() && !o1.isDirectory())
                return 1;

            if (o1Size > o2Size)
                return 1;
            if (o1Size < o2Size)
                return -1;
            return 0;
        }
    }

    public boolean isLabel() {
        // True for entries that never went through setFile.
        return mUIType == UI_TYPE_TITLE;
    }

    public boolean isFile() {
        return !mIsFileDir;
    }

    public int getViewMode() {
        return mBookType;
    }

    @Override
    public String getAbsolutePath() {
        return mFile.getAbsolutePath();
    }

    @Override
    public int getBookType() {
        return mBookType;
    }

    public String getName() {
        return mFileName;
    }

    @Override
    public String getFullPath() {
        // Returns "" instead of failing when the item has no file, which keeps getDirName usable
        // on label rows.
        if (mFile == null)
            return "";
        return mFile.getAbsolutePath();
    }
    public boolean isDirectory() {
        return mIsFileDir;
    }

    public String getDirName() {
        String path = getFullPath();
        // Keeps everything up to and including the last slash: "/sdcard/books/a.txt" gives
        // "/sdcard/books/". A path with no slash gives "".
        return path.substring(0, path.lastIndexOf("/") + 1);
    }

    public boolean isTxt() {
        return mBookType == 1;
    }

    public boolean isUmd() {
        return mBookType == 2;
    }

    @Override
    public boolean isCHM() {
        return mBookType == 3;
    }

    @Override
    public boolean isHTML() {
        return mBookType == 4;
    }

    public final boolean isEpub() {
        return mBookType == 5;
    }

    @Override
    public boolean isHWN() {
        return mBookType == 29;
    }

    @Override
    public boolean isOffice() {
        // The codes 14 to 22 are the document, spreadsheet and presentation extensions that
        // getBookType maps, from doc up to dps.
        return mBookType == 14
                || mBookType == 15
                || mBookType == 16
                || mBookType == 17
                || mBookType == 18
                || mBookType == 19
                || mBookType == 20
                || mBookType == 21
                || mBookType == 22;
    }

    @Override
    public boolean isPDF() {
        return mBookType == 12;
    }

    public final boolean isImage() {
        return mBookType == 6;
    }

    public boolean canImport() {
        // Only real files can be imported; labels and folders cannot.
        return mUIType == UI_TYPE_CONTENT && isFile();
    }

    /**
     * Maps a path's extension to a type code using its own table. This table differs from
     * getBookType: "htm" and "html" both give 4, several extensions (ebk3, voice, album) have
     * their own codes, and unknown extensions give 11 rather than -1.
     */
    public static final int getInitBookType(String fileName) {
        String str;
        File file = new File(fileName);
        str = file.getName();
        if (-1 != str.lastIndexOf('.')) {
            str = str.substring(str.lastIndexOf('.') + 1);
        }
        str = str.toLowerCase();
        if (str.equalsIgnoreCase("htm") || str.equalsIgnoreCase("html")) {
            return 4;
        } else if (str.equalsIgnoreCase("chm")) {
            return 3;
        } else if (str.equalsIgnoreCase("txt")
                || str.equalsIgnoreCase("text")) {
            return 1;
        } else if (str.equalsIgnoreCase("epub")) {
            return 5;
        } else if (str.equalsIgnoreCase("ebk2")) {
            return 8;
        } else if (str.equalsIgnoreCase("pdf")) {
            return 12;
        } else if (str.equals("doc")) {
            return 14;
        } else if (str.equals("docx")) {
            return 15;
        } else if (str.equals("wps")) {
            return 16;
        } else if (str.equals("xls")) {
            return 17;
        } else if (str.equals("xlsx")) {
            return 18;
        } else if (str.equals("et")) {
            return 19;
        } else if (str.equals("ppt")) {
            return 20;
        } else if (str.equals("pptx")) {
            return 21;
        } else if (str.equals("dps")) {
            return 22;
        } else if (str.equals("mobi")) {
            return 25;
        } else if (str.equals("zyepub")) {
            return 24;
        } else if (str.equalsIgnoreCase("ebk3")) {
            // ebk3 files are told apart by the whole lower-cased name. Any name containing "oo"
            // gives 10, and every other name gives 9, so "book.ebk3" yields 10.
            String str2 = file.getName().toLowerCase();
            if (str2.indexOf("oo") >= 0) {
                return 10;
            }else if (str2.indexOf("ff") >= 0) {
                return 9;
            }
            return 9;
        }else if (str.equalsIgnoreCase("voice")) {
            return 26;
        }else if (str.equalsIgnoreCase("album")) {
            return 27;
        }
        return 11;
    }

    public static int getBookType(String str) {
        // Lower-cases the extension first, so "PDF" maps to 12. Callers pass only the extension,
        // without its dot.
        str = str.toLowerCase();
        if (str.equals("txt") || str.equals("text")) {
            return 1;
        } else if (str.equals("ebk3")) {
            return 9;
        } else if (str.equals("epub")) {
            return 5;
        } else if (str.equals("umd")) {
            return 2;
        } else if (str.equals("pdf")) {
            return 12;
        } else if (str.equals("doc")) {
            return 14;
        } else if (str.equals("docx")) {
            return 15;
        } else if (str.equals("wps")) {
            return 16;
        } else if (str.equals("xls")) {
            return 17;
        } else if (str.equals("xlsx")) {
            return 18;
        } else if (str.equals("et")) {
            return 19;
        } else if (str.equals("ppt")) {
            return 20;
        } else if (str.equals("pptx")) {
            return 21;
        } else if (str.equals("dps")) {
            return 22;
        } else if (str.equals("jpg") || str.equals("png") || str.equals("gif") || str.equals("bmp") || str.equals("jpeg")) {
            return 6;
        } else if (str.equals("htm")) {
            return 4;
        } else if (str.equals("chm")) {
            return 3;
        } else if (str.equals("pdb") || str.equals("prc")) {
            return 7;
        } else if (str.equals("ebk2")) {
            return 8;
        } else if (str.equals("mobi")) {
            return 25;
        }else if (str.equals("zyepub")) {
            return 24;
        }
        // Unknown extensions give -1, and so does the empty string.
        return -1;
    }

    public static boolean isOffice(int bookType) {
        return (bookType == 14 ||
                bookType == 15 ||
                bookType == 16 ||
                bookType == 17 ||
                bookType == 18 ||
                bookType == 19 ||
                bookType == 22 ||
                bookType == 21 ||
                bookType == 20);
    }

    public static boolean isOffice(String str) {
        // Compares the text exactly, so callers must lower-case it first. It accepts more
        // extensions than getBookType maps, such as csv, dot and pps.
        return str.equals("doc")
                || str.equals("docx")
                || str.equals("wps")
                || str.equals("wpt")
                || str.equals("dot")
                || str.equals("dotx")
                || str.equals("xls")
                || str.equals("xlsx")
                || str.equals("xltx")
                || str.equals("xlt")
                || str.equals("et")
                || str.equals("ett")
                || str.equals("csv")
                || str.equals("xlsm")
                || str.equals("xlsb")
                || str.equals("ppt")
                || str.equals("pptx")
                || str.equals("potx")
                || str.equals("pot")
                || str.equals("ppsx")
                || str.equals("pps")
                || str.equals("dps")
                || str.equals("dpt");
    }

    public static boolean isPDF(int bookType) {
        return bookType == 12;
    }

    public static boolean isHTML(int bookType) {
        return bookType == 4;
    }

    public static boolean isCHM(int bookType) {
        return bookType == 3;
    }
}
