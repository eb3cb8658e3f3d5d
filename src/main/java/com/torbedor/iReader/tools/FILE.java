/*
 * java.io file helpers for the rest of the app. Most of them check for null or missing paths
 * themselves and report failure as false, null, 0 or -1, logging the exception instead of
 * throwing. writeFile writes into path + ".tmp" and then hands off to rename, which clears any old
 * file at the target, so the target is replaced in one rename rather than written in place.
 * readDecrypt and writeFileDecrypt run the same byte XOR through crypt, so one undoes the other;
 * the text methods use UTF-8 in both directions.
 */
package com.torbedor.iReader.tools;

import com.torbedor.iReader.app.PATH;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

/**
 * 文件工具
 */
public class FILE {
    /** readDecrypt / writeFileDecrypt 用的字节异或值 */
    private static final byte CRYPT_KEY = (byte) 0xA7;

    public static boolean isExist(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    public static boolean isExist(File file) {
        return file != null && file.exists();
    }

    public static boolean isDirExist(String path) {
        return path != null && path.length() > 0 && new File(path).isDirectory();
    }

    public static boolean delete(String path) {
        return path != null && path.length() > 0 && new File(path).delete();
    }

    public static boolean delete(File file) {
        return file != null && file.delete();
    }

    /** 先改名再删，避免删除中途被当成有效文件 */
    public static boolean deleteFileSafe(String path) {
        return path != null && path.length() > 0 && deleteFileSafe(new File(path));
    }

    public static boolean deleteFileSafe(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // The file is first moved to "<path>.<current millis>.del", which frees its original name
        // at once even if the delete then fails. If the rename fails, the file is deleted under
        // its own name.
        File tmp = new File(file.getAbsolutePath() + "." + System.currentTimeMillis() + ".del");
        if (file.renameTo(tmp)) {
            return tmp.delete();
        }
        return file.delete();
    }

    public static boolean deleteDirectorySafe(String path) {
        return path != null && deleteDirectorySafe(new File(path));
    }

    /** 删除目录及其内容 */
    public static boolean deleteDirectorySafe(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        File tmp = new File(dir.getAbsolutePath() + "." + System.currentTimeMillis() + ".del");
        // Same rename step as deleteFileSafe; if the rename fails, the tree is deleted under its
        // own name.
        File target = dir.renameTo(tmp) ? tmp : dir;
        return deleteRecursive(target);
    }

    private static boolean deleteRecursive(File f) {
        // Children go first because File.delete fails on a non-empty directory. Their results are
        // ignored, so the return value reflects only this file, and it is false if anything inside
        // was left behind.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteRecursive(c);
            }
        }
        return f.delete();
    }

    /** 只删目录下的文件，保留目录 */
    public static void deleteFilesInDirectory(String dir) {
        if (dir == null) {
            return;
        }
        File[] files = new File(dir).listFiles();
        // listFiles gives null when dir is not a directory or cannot be read.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Subdirectories are removed entirely, themselves included; only dir itself is
                // kept.
                deleteRecursive(f);
            } else {
                f.delete();
            }
        }
    }

    /** 删除这本书在章节目录下的所有章节缓存 */
    public static void clearChapCache(int bookId) {
        File[] files = new File(PATH.getChapDir()).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Only direct entries of the chapter directory are checked, each by the book id that
            // PATH.getBookIDByChapPathName derives from its path.
            if (PATH.getBookIDByChapPathName(f.getAbsolutePath()) == bookId) {
                f.delete();
            }
        }
    }

    public static boolean rename(String from, String to) {
        if (from == null || to == null) {
            return false;
        }
        File src = new File(from);
        if (!src.exists()) {
            return false;
        }
        File dst = new File(to);
        // An existing destination is removed and missing parents are created first, so renameTo
        // gets a free target.
        if (dst.exists()) {
            dst.delete();
        }
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return src.renameTo(dst);
    }

    public static boolean createDir(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        // Also true when the directory already exists; false when path names an existing plain
        // file.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** 建好文件所在的目录，返回该目录 */
    public static File createDirWithFile(String filePath) {
        if (filePath == null) {
            return null;
        }
        File dir = new File(filePath).getParentFile();
        // Returns the parent even if mkdirs fails; null only for null input or a path with no
        // parent, e.g. "a.txt".
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static boolean createEmptyFile(String path) {
        if (path == null) {
            return false;
        }
        try {
            createDirWithFile(path);
            File f = new File(path);
            // An existing file is left as it is and counts as success.
            return f.exists() || f.createNewFile();
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }

    /** 扩展名（不含点），没有时为 "" */
    public static String getExt(String path) {
        if (path == null) {
            return "";
        }
        String name = getName(path);
        int dot = name.lastIndexOf('.');
        // Only the last name segment is searched: "/a.b/c" gives "", and "x.tar.gz" gives "gz".
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static String getName(String path) {
        if (path == null) {
            return "";
        }
        // Only '/' is treated as a separator.
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }

    public static String getNameNoPostfix(String path) {
        String name = getName(path);
        int dot = name.lastIndexOf('.');
        // dot <= 0 keeps names that start with a dot: ".nomedia" stays ".nomedia", while "a.txt"
        // gives "a".
        return dot <= 0 ? name : name.substring(0, dot);
    }

    /** 所在目录，以 / 结尾 */
    public static String getPath(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        // "/a/b.txt" gives "/a/"; a bare "b.txt" gives "".
        return slash < 0 ? "" : path.substring(0, slash + 1);
    }

    public static long getSize(String path) {
        // File.length returns 0 for a missing file, so no existence check is needed.
        return path == null ? 0 : new File(path).length();
    }

    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        return file.isDirectory() ? getDirSize(file) : file.length();
    }

    public static long getDirSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        // A plain file counts its own length. Directories add up their contents recursively and do
        // not count their own entry.
        if (!dir.isDirectory()) {
            return dir.length();
        }
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getDirSize(f);
            }
        }
        return size;
    }

    public static void close(Closeable c) {
        // Close errors are swallowed, because this runs in finally blocks where a second exception
        // would hide the first.
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static byte[] readData(String path) {
        if (!isExist(path)) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            return readAll(in);
        } catch (Exception e) {
            LOG.e(e);
            return null;
        } finally {
            close(in);
        }
    }

    /** 从 offset 起读 length 字节到 dest[destPos] */
    public static boolean readData(String path, long offset, int length, byte[] dest, int destPos) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(path, "r");
            raf.seek(offset);
            // readFully throws EOFException when fewer than length bytes remain after offset. That
            // comes back as false, and dest may already be partly filled.
            raf.readFully(dest, destPos, length);
            return true;
        } catch (Exception e) {
            LOG.e(e);
            return false;
        } finally {
            close(raf);
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // Reads in 8 KB chunks until read returns -1; the stream is closed by the caller, not
        // here.
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    public static String read(String path) {
        byte[] data = readData(path);
        if (data == null) {
            return null;
        }
        try {
            return new String(data, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static String readPathContent(String path) {
        return read(path);
    }

    public static boolean writePathContent(String path, String content) {
        if (content == null) {
            return false;
        }
        try {
            return writeFile(content.getBytes("UTF-8"), path);
        } catch (Exception e) {
            return false;
        }
    }

    /** 先写临时文件再改名 */
    public static boolean writeFile(byte[] data, String path) {
        if (data == null || path == null) {
            return false;
        }
        createDirWithFile(path);
        // The temp name is always path + ".tmp", so two writers to the same path share one temp
        // file.
        String tmp = path + ".tmp";
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            out.write(data);
            out.flush();
        } catch (Exception e) {
            LOG.e(e);
            close(out);
            // A failed write closes the stream and then deletes the temp file; the target is not
            // touched.
            new File(tmp).delete();
            return false;
        }
        close(out);
        // The result is whatever rename reports, after rename has already deleted any older file
        // at path.
        return rename(tmp, path);
    }

    public static String readDecrypt(String path) {
        byte[] data = readData(path);
        if (data == null) {
            return null;
        }
        try {
            return new String(crypt(data), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean writeFileDecrypt(byte[] data, String path) {
        // Null data gives false; otherwise the XOR-ed copy is written, and the caller's array is
        // left unchanged.
        return data != null && writeFile(crypt(data), path);
    }

    private static byte[] crypt(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // XOR with the same byte twice restores the original, so this one method serves both
            // directions.
            out[i] = (byte) (data[i] ^ CRYPT_KEY);
        }
        return out;
    }

    public static boolean copy(String from, String to) {
        if (!isExist(from) || to == null) {
            return false;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(from);
            // The stream overload returns 0 on success, which maps to true here.
            return copy(in, to) == 0;
        } catch (Exception e) {
            LOG.e(e);
            return false;
        } finally {
            close(in);
        }
    }

    /** 流写到文件；0 成功，-1 失败 */
    public static int copy(InputStream in, String to) {
        // The stream is read to its end but not closed; whoever opened it closes it. An existing
        // file at to is overwritten.
        if (in == null || to == null) {
            return -1;
        }
        createDirWithFile(to);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(to);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.flush();
            return 0;
        } catch (Exception e) {
            LOG.e(e);
            return -1;
        } finally {
            close(out);
        }
    }

    public static boolean copyFileUsingFileChannels(String from, String to) {
        FileChannel in = null;
        FileChannel out = null;
        try {
            createDirWithFile(to);
            in = new FileInputStream(from).getChannel();
            out = new FileOutputStream(to).getChannel();
            // Transfers in.size() bytes into the target starting at position 0; opening the
            // FileOutputStream has already emptied any old target content.
            out.transferFrom(in, 0, in.size());
            return true;
        } catch (Exception e) {
            LOG.e(e);
            return false;
        } finally {
            // Closing a channel obtained by getChannel also closes its stream. A null from path
            // makes FileInputStream throw, which ends as false.
            close(in);
            close(out);
        }
    }
}
