/*
 * Maps album and chapter ids to file paths under one root: a "files/<albumId>/" folder holds
 * per-chapter audio (".abk"), partial downloads (".abk.tmp"), tokens (".token") and URLs
 * (".online"). An "info/" folder holds per-album records. The root is its own subfolder of
 * SDCARD.getCacheSDCardDir(), read again on each call, so no path is cached. The directory-listing
 * methods return an empty list when their folder doesn't exist.
 */
package com.torbedor.iReader.core.download.logic;

import com.torbedor.iReader.tools.SDCARD;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class AlbumPathProvider implements PathProvider {
    public AlbumPathProvider() {}

    @Override
    public String getPlayTaskerInfoPath(int i) {
        // Ends in "_playtasker.info", a different file from getCachePath's "_playtasker.i".
        return getTempPath() + "info/" + i + "_playtasker.info";
    }

    @Override
    public String getFilePath(String albumId, int chapterId) {
        return getTempPath() + "files/" + albumId + "/" + chapterId + ".token";
    }

    @Override
    public List<Integer> getChapterIds(String albumId) {
        List<Integer> chapterIds = new ArrayList<>();
        String filePath = getTempPath() + "files/" + albumId;
        File dir = new File(filePath);
        // Missing folder gives an empty list.
        if (!dir.isDirectory()) {
            return chapterIds;
        }
        File[] files = dir.listFiles();
        for (File file : files) {
            if (file.getName().endsWith(".abk")) {
                // Takes the name before the last dot, so "12.abk" gives 12; "12.abk.tmp" doesn't
                // end in ".abk" and is skipped, and a non-numeric prefix throws
                // NumberFormatException.
                chapterIds.add(Integer.parseInt(file.getName().substring(0, file.getName().lastIndexOf("."))));
            }
        }
        return chapterIds;
    }

    @Override
    public String getSavePath() {
        return getTempPath() + "files/";
    }

    @Override
    public String getTempPath() {
        String tempPath = SDCARD.getCacheSDCardDir();
        return tempPath + "iReader/album/";
    }

    @Override
    public String getChapterFilePath(String albumId, int chapterId) {
        return getTempPath() + "files/" + albumId + "/" + chapterId + ".abk.tmp";
    }

    @Override
    public List<String> getAllFileNames() {
        List<String> list = new ArrayList<>();
        String tempPath = getTempPath() + "info/";
        File dir = new File(tempPath);
        if (!dir.isDirectory()) {
            return list;
        }
        File[] files = dir.listFiles();
        for (File file : files) {
            if (file.getName().endsWith("_bk.a")) {
                // Collects full paths, not bare names, in listing order.
                list.add(file.getPath());
            }
        }
        return list;
    }

    @Override
    @Deprecated
    public String getLegacyPath() {
        return getTempPath() + "downlist.info";
    }

    @Override
    public String getBookFileName(String albumId) {
        return getTempPath() + "info/" + albumId + "_cp.a";
    }

    @Override
    public String getCachePath(String albumId) {
        return getTempPath() + "info/" + albumId + "_playtasker.i";
    }

    @Override
    public String getVoicePath(String albumId, int chapterId) {
        // Differs from TingPathProvider, which uses ".online2".
        return getTempPath() + "files/" + albumId + "/" + chapterId + ".online";
    }

    @Override
    public String getTempFilePath(String albumId, int chapterId) {
        return getTempPath() + "files/" + albumId + "/" + chapterId + ".abk";
    }

    @Override
    @Deprecated
    public String getChapterName(int bookId) {
        return getTempPath() + "info/" + bookId + "_chapters.info";
    }

    @Override
    public String getResourceUrl(String albumId) {
        return getTempPath() + "info/" + albumId + "_bk.a";
    }

    @Override
    @Deprecated
    public String getBookName(int bookId) {
        return getTempPath() + "info/" + bookId + "_book.info";
    }

    @Override
    @Deprecated
    public List<String> getBookChapterNames() {
        List<String> list = new ArrayList<>();
        String tempPath = getTempPath() + "info/";
        File dir = new File(tempPath);
        if (!dir.isDirectory()) {
            return list;
        }
        File[] files = dir.listFiles();
        for (File file : files) {
            // Matches the same files getBookName builds.
            if (file.getName().endsWith("_book.info")) {
                list.add(file.getPath());
            }
        }
        return list;
    }
}
