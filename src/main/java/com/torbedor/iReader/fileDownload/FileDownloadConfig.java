package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

/**
 * Where downloaded files and their icons live.
 */
public class FileDownloadConfig {

    public static final String ICON_DIR_NAME = "icon/";

    /** File name of a download, kept as it is, in the market folder. */
    public static String getDownloadFullPath(String fileName) {
        return PATH.getMarketDir() + fileName;
    }

    /** Same, with characters a file name can't hold replaced. */
    public static String getDownloadFullPathFix(String fileName) {
        String name = fileName == null ? "" : fileName.replaceAll("[\\\\/:*?\"<>|]", "_");
        return getDownloadFullPath(name);
    }

    /** Icon cache file of a download, named after the download's file name. */
    public static String getDownloadFullIconPath(String fileName) {
        String dir = PATH.getMarketDir() + ICON_DIR_NAME;
        FILE.createDir(dir);
        return dir + FILE.getName(fileName);
    }

    /** Icon cache file of an image URL, named by the URL's hash. */
    public static String getDownloadFullIconPathHashCode(String url) {
        String dir = PATH.getCoverDir();
        return dir + (url == null ? 0 : url.hashCode());
    }
}
