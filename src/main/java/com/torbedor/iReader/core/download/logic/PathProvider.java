/*
 * Declares the storage paths and resource URL lookups for one book type's downloads;
 * VoiceAssetDownloader gets an implementation per book type from DownloaderFactory.
 */
package com.torbedor.iReader.core.download.logic;

import com.torbedor.iReader.reject.VersionCode;

import java.util.List;

public interface PathProvider {
    String getSavePath();

    String getTempPath();

    String getFilePath(String bookName, int type);

    List<String> getAllFileNames();

    List<Integer> getChapterIds(String bookName);

    String getChapterFilePath(String bookName, int type);

    String getResourceUrl(String bookId);

    String getBookFileName(String bookName);

    String getCachePath(String bookName);

    String getVoicePath(String bookName, int type);

    String getTempFilePath(String bookName, int type);

    /**
     * Deprecated methods are still part of the interface, so every implementation must still
     * provide them.
     */
    @Deprecated
    String getChapterName(int chapterId);

    @Deprecated
    String getBookName(int id);

    @Deprecated
    List<String> getBookChapterNames();

    @Deprecated
    @VersionCode(710)
    String getLegacyPath();

    @Deprecated
    String getPlayTaskerInfoPath(int bookId);
}
