/*
 * Builds the same file layout as AlbumPathProvider, under a different subfolder of
 * SDCARD.getCacheSDCardDir(). The one other difference is the URL file extension ".online2".
 * AlbumDownloadManager creates this provider, so its reads, writes and deletes all resolve here.
 * Each path is rebuilt from the cache dir on every call.
 */
package com.torbedor.iReader.core.download.logic;

import com.torbedor.iReader.tools.SDCARD;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class TingPathProvider implements PathProvider {
    @Override
    public String getPlayTaskerInfoPath(int i) {
        return getTempPath() + "info/" + i + "_playtasker.info";
    }

    @Override
    public String getFilePath(String albumId, int chapterId) {
        // Per-chapter token file; AlbumDownloadManager writes and reads it in saveAlbumAsset and
        // getAlbumAsset.
        return getTempPath() + "files/" + albumId + "/" + chapterId + ".token";
    }

    @Override
    public List<Integer> getChapterIds(String albumId) {
        List<Integer> chapterIds = new ArrayList<>();
        String filePath = getTempPath() + "files/" + albumId;
        File dir = new File(filePath);
        // Returns an empty list when the album folder is absent.
        if (!dir.isDirectory()) {
            return chapterIds;
        }
        File[] files = dir.listFiles();
        for (File file : files) {
            if (file.getName().endsWith(".abk")) {
                // Parses the part before the last dot, e.g. "7.abk" gives 7; ".abk.tmp" part files
                // are excluded by the suffix test, and a non-numeric name throws.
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
        return tempPath + "cihuai/ting/";
    }

    @Override
    public String getChapterFilePath(String albumId, int chapterId) {
        // The partial-download path; deleteAudioFiles removes it by appending ".tmp" to
        // getTempFilePath.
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
                // Only album info files ("_bk.a", as built by getResourceUrl) are collected, as
                // full paths.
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
        // Deleted by AlbumDownloadManager.deleteAlbum together with the album's files folder.
        return getTempPath() + "info/" + albumId + "_playtasker.i";
    }

    @Override
    public String getVoicePath(String albumId, int chapterId) {
        // The URL file that saveAlbumAsset writes only when a URL is present.
        return getTempPath() + "files/" + albumId + "/" + chapterId + ".online2";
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
        // Target of migration and of refreshAlbumInfo's timestamp rewrite.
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
            // Same suffix as getBookName, so this lists the legacy book records.
            if (file.getName().endsWith("_book.info")) {
                list.add(file.getPath());
            }
        }
        return list;
    }
}
