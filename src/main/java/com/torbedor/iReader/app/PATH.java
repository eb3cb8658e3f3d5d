/*
 * Builds the app's directory and file paths. Everything under the work root hangs off getWorkDir,
 * which computes the root once and re-creates the folder on each call. Sub-directory getters go
 * through sub, so each returned directory has been created if missing and ends in "/". File-name
 * helpers join a directory getter with a name, often the base name plus a hex hash of the full
 * source path, so equally named books in different folders get different names.
 */
package com.torbedor.iReader.app;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * 应用的目录与文件路径。工作目录在应用的外部文件目录下（没有时用内部 files 目录），
 * 目录名都以 "/" 结尾，取目录时按需创建。
 */
public class PATH {

    private static final String WORK_DIR_NAME = "iReader/";

    /** 在线章节文件的后缀 */
    private static final String CHAP_POSTFIX = ".zyc";
    /** 序列化 epub 章节与资源的后缀 */
    private static final String EPUB_CHAP_POSTFIX = ".zyepubc";
    private static final String EPUB_RES_POSTFIX = ".zyepubr";

    /**
     * Cached work root, filled on the first getWorkDir call.
     */
    private static String sWorkDir;

    private static Context context() {
        return APP.getAppContext();
    }

    /**
     * Creates the whole directory chain only when it is missing, and returns the same path string
     * either way.
     */
    private static String ensure(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    /**
     * Adds a trailing "/" so names can be appended directly: "/data/x" becomes "/data/x/".
     */
    private static String withSlash(String path) {
        return path.endsWith("/") ? path : path + "/";
    }

    /** 工作根目录 */
    public static String getWorkDir() {
        if (sWorkDir == null) {
            // Prefers app-specific external storage; getExternalFilesDir returns null when that
            // storage is unavailable, so the internal files dir is used instead.
            File base = context().getExternalFilesDir(null);
            if (base == null) {
                base = context().getFilesDir();
            }
            sWorkDir = withSlash(base.getAbsolutePath()) + WORK_DIR_NAME;
        }
        return ensure(sWorkDir);
    }

    private static String sub(String name) {
        return ensure(getWorkDir() + name + "/");
    }

    /** 创建常用目录 */
    static void createDirs() {
        getBookDir();
        getCacheDir();
        getCoverDir();
        getFontDir();
        getBackupDir();
        getChapDir();
        getSkinDir();
    }

    public static String getDataDataRoot() {
        return withSlash(context().getApplicationInfo().dataDir);
    }

    public static String getDataBaseDir() {
        // The database path of a dummy name is taken only for its parent, which is the app's
        // database directory.
        File db = context().getDatabasePath("x").getParentFile();
        return ensure(withSlash(db.getAbsolutePath()));
    }

    public static String getCacheDirInternal() {
        return ensure(withSlash(context().getCacheDir().getAbsolutePath()));
    }

    public static String getCacheDir() {
        return sub("cache");
    }

    public static String getBookDir() {
        return sub("books");
    }

    public static String getCoverDir() {
        return sub("covers");
    }

    public static String getFontDir() {
        return sub("fonts");
    }

    public static String getBackupDir() {
        return sub("backup");
    }

    public static String getSkinDir() {
        return sub("skins");
    }

    public static String getEmotDir() {
        return sub("emot");
    }

    public static String getChapDir() {
        return sub("chap");
    }

    public static String getChapVoteDir() {
        return sub("chapvote");
    }

    public static String getLogDir() {
        return sub("log");
    }

    public static String getMarketDir() {
        return sub("market");
    }

    public static String getPluginBaseDir() {
        return sub("plugins");
    }

    public static String getImageSaveDir() {
        return sub("images");
    }

    public static String getRecommend() {
        return sub("recommend");
    }

    public static String getNoteBook() {
        return sub("notebook");
    }

    public static String getMonitorLogPath() {
        // The nested name makes mkdirs create both "monitor" and its child folder.
        return sub("monitor/log");
    }

    public static String getMonitorHttpChannelErrLogPath() {
        return sub("monitor/channel");
    }

    public static String getDownloadAtt() {
        return getWorkDir() + "download.att";
    }

    public static String getGuideFilePath() {
        return getWorkDir() + "guide.json";
    }

    public static String getConfigZipFile_Baidu() {
        return getBackupDir() + "config.zip";
    }

    /** 用户头像缓存 */
    public static String getUsrHeadPicPath(String userName) {
        // No separator is added, so user name "u1" gives ".../cache/head_u1".
        return getCacheDir() + "head_" + userName;
    }

    /** SharedPreferences 文件 */
    public static String getSharePrefsPathName(String name) {
        return getDataDataRoot() + "shared_prefs/" + name + ".xml";
    }

    // ------------------------------------------------------------------ book files

    private static String fileNameNoPostfix(String path) {
        // Drops the directory and the last extension: "/a/b/book.txt" gives "book". A name like
        // ".cfg" keeps its dot because dot > 0 fails.
        if (path == null) {
            return "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** 去掉书名两侧的书名号和引号 */
    public static String getBookNameNoQuotation(String bookName) {
        if (TextUtils.isEmpty(bookName)) {
            return bookName;
        }
        String name = bookName.trim();
        // Strips any run of leading opening marks, then any run of trailing closing marks; the
        // ASCII quotes belong to both sets. So "《Title》" becomes "Title", and null or empty input
        // is returned unchanged.
        while (name.length() > 0 && "《\"“'".indexOf(name.charAt(0)) >= 0) {
            name = name.substring(1);
        }
        while (name.length() > 0 && "》\"”'".indexOf(name.charAt(name.length() - 1)) >= 0) {
            name = name.substring(0, name.length() - 1);
        }
        return name;
    }

    /** 书籍封面路径，按书籍文件路径区分 */
    public static String getCoverPathName(String bookPath) {
        // String.valueOf lets a null path still be hashed (as the text "null"), and
        // fileNameNoPostfix gives "" for null, so the result is "_<hex>.cov".
        return getCoverDir() + fileNameNoPostfix(bookPath) + "_" + Integer.toHexString(String.valueOf(bookPath).hashCode()) + ".cov";
    }

    public static String getBookCoverPath(String bookPath) {
        return getCoverPathName(bookPath);
    }

    /** 网络封面的本地缓存 */
    public static String getCover(String coverUrl) {
        // Only the hash of the URL names the file, so two URLs with the same hashCode share one
        // cache entry.
        return getCoverDir() + Integer.toHexString(String.valueOf(coverUrl).hashCode()) + ".jpg";
    }

    /** 书籍排版缓存 */
    public static String getBookCachePathNamePostfix(String bookPath) {
        return getCacheDir() + fileNameNoPostfix(bookPath) + "_" + Integer.toHexString(String.valueOf(bookPath).hashCode()) + ".bcache";
    }

    /** 打开失败的标记文件 */
    public static String getBookNameCheckOpenFail(String bookPath) {
        return getCacheDir() + Integer.toHexString(String.valueOf(bookPath).hashCode()) + ".openfail";
    }

    /** chm 书籍的目录索引 */
    public static String getHHCFilePathName(String chmFile) {
        return getCacheDir() + fileNameNoPostfix(chmFile) + "_" + Integer.toHexString(String.valueOf(chmFile).hashCode()) + ".hhc";
    }

    // ------------------------------------------------------------------ online chapters

    /** 在线章节：chap/书籍id_章节序号.zyc */
    public static String getChapPathName(int bookId, int chapIndex) {
        // Book 1200, chapter 5 gives ".../chap/1200_5.zyc"; getBookIDByChapPathName reverses this.
        return getChapDir() + bookId + "_" + chapIndex + CHAP_POSTFIX;
    }

    public static boolean isChapPathName(String path) {
        // Needs the chap directory prefix, the .zyc suffix and a positive leading id.
        return path != null && path.startsWith(getChapDir()) && path.endsWith(CHAP_POSTFIX)
                && getBookIDByChapPathName(path) > 0;
    }

    /** 从在线章节路径取书籍id，不是章节路径时为 0 */
    public static int getBookIDByChapPathName(String path) {
        if (path == null) {
            return 0;
        }
        // Parses the text before the first underscore of the file name: "1200_5.zyc" gives 1200. A
        // missing or leading underscore, or non-digits, give 0.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int index = name.indexOf('_');
        if (index <= 0) {
            return 0;
        }
        try {
            return Integer.parseInt(name.substring(0, index));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 在线书籍的章节列表 */
    public static String getChapListPathName_New(int bookId) {
        return getChapDir() + bookId + ".chaplist";
    }

    // ------------------------------------------------------------------ serialized epub

    public static String getSerializedEpubRootDir() {
        return sub("epub");
    }

    public static String getSerializedEpubBookDir(int bookId) {
        // Each book id gets its own folder, created on demand before chapter and resource names
        // are appended.
        return ensure(getSerializedEpubRootDir() + bookId + "/");
    }

    public static String getSerializedEpubChapPathName(int bookId, int chapIndex) {
        return getSerializedEpubBookDir(bookId) + chapIndex + EPUB_CHAP_POSTFIX;
    }

    public static String getSerializedEpubResPathName(int bookId, int resIndex) {
        return getSerializedEpubBookDir(bookId) + "res_" + resIndex + EPUB_RES_POSTFIX;
    }

    // ------------------------------------------------------------------ cartoon

    public static String getCartoonDir(String cartoonId) {
        // Each cartoon id gets its own created folder; getPaintPath appends a paint folder name
        // without creating it.
        return ensure(sub("cartoon") + cartoonId + "/");
    }

    /** 漫画某话的图片目录 */
    public static String getPaintPath(String cartoonId, String paintId) {
        return getCartoonDir(cartoonId) + paintId + "/";
    }

    /** 漫画的话列表文件 */
    public static String getPaintListPath(String cartoonId) {
        return getCartoonDir(cartoonId) + "paints.list";
    }
}
