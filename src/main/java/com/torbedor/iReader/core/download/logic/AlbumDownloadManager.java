/*
 * Keeps downloaded audio album data as files under paths built by a TingPathProvider, which the
 * constructor installs and every method uses. migrateLegacyData scans the old per-book folders,
 * rewrites each book's chapter list and album info as new JSON files and deletes the old ones.
 * saveAlbumAsset and getAlbumAsset write and read a per-chapter token file and URL file, both
 * passed through Util.encrypt. The remaining methods check, filter and delete chapter audio by its
 * ".abk" path, or rewrite album info with a new timestamp on a background thread.
 */
package com.torbedor.iReader.core.download.logic;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dj.cihuai.parser.ChapterListParser;
import com.torbedor.iReader.batch.model.VoiceAlbumInfo;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.ZYJSON;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.entity.MediaBookItem;
import com.torbedor.iReader.voice.entity.MediaChapterItem;
import com.torbedor.iReader.voice.entity.MediaDataResult;
import com.torbedor.iReader.voice.media.PlayerController2;
import com.torbedor.iReader.voice.util.FileSplitter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

class AlbumDownloadManager implements AlbumDownloadService {

    private static final int MAX_COUNT = 10;
    private static final int MAX_SIZE = 1000;
    public static final String TAG = "ciHchNjiNBN";
    private static Object sLock = new Object();
    protected MediaDataResult mediaData;
    /**
     * Set once in the constructor; it fixes the on-disk layout for every read, write and delete
     * here.
     */
    private PathProvider pathProvider;

    public AlbumDownloadManager() {
        pathProvider = new TingPathProvider();
    }

    /**
     * Maps each legacy book to an album record one to one, in input order; an empty list gives an
     * empty list.
     */
    private List<VoiceAlbumInfo> convertToAlbumInfos(List<MediaBookItem> items) {
        List<VoiceAlbumInfo> albumInfos = new ArrayList<>();
        for (MediaBookItem item : items) {
            VoiceAlbumInfo info = new VoiceAlbumInfo();
            info.mVoiceAlbumId = item.mBookId;
            info.mAlbumName = item.mBookName;
            info.mTotalPrograms = String.valueOf(item.mChapterCount);
            info.mAuthor = item.mAuthor;
            info.mPicUrl = item.mPicUrl;
            info.mPlayer = item.mPlayer;
            // The cover picture reuses the book's picture URL because the legacy item has only
            // one.
            info.mCoverPic = item.mPicUrl;
            info.count = item.count;
            info.storageSpace = item.storageSpace;
            // Type 26 is the same value written into each migrated chapter and passed to
            // removeChapters in deleteAlbum.
            info.mAlbumType = String.valueOf(26);
            albumInfos.add(info);
        }
        return albumInfos;
    }

    /**
     * Rewrites a book's legacy chapter list as a response-shaped JSON envelope (code 0, empty
     * pageInfo, chapters under programList).
     */
    private void migrateChapters(int mBookId, String mBookName, List<MediaChapterItem> chapterItems) {
        List<ChapterBean> chapterBeans = new ArrayList<>();
        for (MediaChapterItem chapterItem : chapterItems) {
            ChapterBean bean = new ChapterBean();
            bean.mBookId = mBookId;
            bean.mChapterId = chapterItem.mChapterId;
            bean.mChapterName = chapterItem.mChapterName;
            bean.mBookName = mBookName;
            bean.mType = 26;
            bean.mDuration = chapterItem.getDuration();
            // A boolean flag becomes 1 or 0, and the numeric size becomes a string.
            bean.isFree = chapterItem.mIsFree ? 1 : 0;
            bean.mSize = String.valueOf(chapterItem.mSize);
            chapterBeans.add(bean);
        }
        String json = "{\"code\":0,\"msg\":\"success\",\"body\":{\"pageInfo\":{},\"programList\":" +
                JSON.toJSONString(chapterBeans) + "}}";
        // The first argument is deleted and the second written, so the old "_chapters.info" file
        // is replaced by the "_cp.a" file.
        writeJsonToFile(pathProvider.getChapterName(mBookId), pathProvider.getBookFileName(String.valueOf(mBookId)), json);
        LOG.D(TAG, "迁移节目信息 " + JSON.toJSONString(chapterBeans));
    }

    @Deprecated
    private MediaBookItem readBookItem(String bookName) {
        File file = new File(bookName);
        MediaBookItem item = null;
        // Returns null when the file is missing or empty, or when parsing fails.
        if (file.exists()) {
            String json = FILE.read(bookName);
            if (!TextUtils.isEmpty(json)) {
                try {
                    item = PluginRely.jsonToObject(json, MediaBookItem.class);
                } catch (JSONCodeException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return item;
    }

    @Deprecated
    private List<MediaBookItem> listBookItems() throws Exception {
        List<MediaBookItem> itemList = new ArrayList<>();
        String saveDir = pathProvider.getSavePath();
        if (!FILE.isDirExist(saveDir)) {
            return itemList;
        }
        File saveFile = new File(saveDir);
        Map<Integer, List<Integer>> map = new LinkedHashMap<>();
        // A folder name or ".abk" prefix that isn't an integer throws here, and
        // migrateLegacyData's catch then ends the whole migration.
        for (File f : saveFile.listFiles()) {
            if (FILE.isDirExist(f.getAbsolutePath())) {
                List<Integer> list = new ArrayList<>();
                for (File child : f.listFiles()) {
                    if (FILE.isExist(child.getAbsolutePath()) && !STR.isEmptyNull(child.getName()) && child.getName().endsWith(".abk")) {
                        list.add(Integer.parseInt(child.getName().substring(0, child.getName().lastIndexOf("."))));
                    }
                }
                if (!STR.isEmptyNull(f.getName())) {
                    map.put(Integer.parseInt(f.getName()), list);
                }

            }
        }
        if (map.isEmpty()) {
            return itemList;
        }
        // The LinkedHashMap keeps the folder listing order, so items come out in that order.
        for (Map.Entry<Integer, List<Integer>> entry : map.entrySet()) {
            MediaBookItem item = readBookItem(pathProvider.getBookName(entry.getKey()));
            if (item == null) {
                continue;
            }
            List<MediaChapterItem> chapterItems = readChapters(pathProvider.getChapterName(item.mBookId), item.mFreeChapterNum);
            if (chapterItems == null) {
                continue;
            }
            // This writes and deletes files while the list is still being built, so a later
            // exception leaves the books already processed migrated.
            migrateChapters(item.mBookId, item.mBookName, chapterItems);
            long totalSize = 0;
            // Example: folder 12 holding 4.abk (1000 bytes) and 9.abk (500 bytes) gives count 2
            // and storageSpace 1500.
            for (int chapterId : entry.getValue()) {
                String filePath = pathProvider.getTempFilePath(String.valueOf(item.mBookId), chapterId);
                totalSize += new File(filePath).length();
            }
            item.count = entry.getValue().size();
            item.storageSpace = totalSize;
            itemList.add(item);
        }
        return itemList;
    }

    @Deprecated
    private static void writeJsonToFile(String filePath, String albumName, String json) {
        FILE.deleteFileSafe(filePath);
        File dir = FILE.createDirWithFile(albumName);
        FILE.writeFile(json.getBytes(), albumName);

        // Both size constants go only to this FileSplitter run over the folder just written.
        new FileSplitter(dir, ".a", MAX_SIZE, MAX_COUNT).execute();
    }

    @Deprecated
    private List<MediaChapterItem> readChapters(String bookName, int freeCount) throws JSONCodeException, JSONException {
        if (FILE.isExist(bookName)) {
            try {
                return ChapterListParser.parseChapters(FILE.read(bookName), freeCount);
            } catch (Exception exception) {
                exception.printStackTrace();
                FILE.delete(bookName);
                return null;
            }
        }
        return null;
    }

    @Override
    public void migrateLegacyData() {
        try {
            List<MediaBookItem> items = listBookItems();
            // Returns early when there is nothing to migrate, before any file is written.
            if (items.isEmpty()) return;
            List<VoiceAlbumInfo> albumInfos = convertToAlbumInfos(items);
            for (VoiceAlbumInfo albumInfo : albumInfos) {
                String bookName = pathProvider.getBookName(albumInfo.mVoiceAlbumId);
                String json = JSON.toJSONString(albumInfo);
                // Deletes the legacy "_book.info" file and writes the album info to the "_bk.a"
                // path.
                writeJsonToFile(bookName, pathProvider.getResourceUrl(String.valueOf(albumInfo.mVoiceAlbumId)), json);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            LOG.E(TAG, "数据迁移异常 " + exception.getMessage());
        }
    }

    @Override
    public AlbumAssetBean getAlbumAsset(int mAlbumId, int mAudioId) {
        String tokenPath = null;
        String urlPath = null;
        AlbumAssetBean tokenBean = null;
        try {
            tokenPath = pathProvider.getFilePath(String.valueOf(mAlbumId), mAudioId);
            urlPath = pathProvider.getVoicePath(String.valueOf(mAlbumId), mAudioId);
            tokenBean = ZYJSON.parseObject(Util.encrypt(FILE.read(tokenPath)), AlbumAssetBean.class);
            // A parsed bean whose ids don't match the request returns null here, without the
            // plain-text fallback.
            if (tokenBean != null && tokenBean.mAlbumId == mAlbumId && tokenBean.mAudioId == mAudioId) {
                tokenBean.mUrl = Util.encrypt(FILE.read(urlPath));
                return tokenBean;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(tokenPath) && FILE.isExist(tokenPath)) {
            // 解析失败时按明文 token 文件读取
            try {
                tokenBean = new AlbumAssetBean();
                tokenBean.mToken = FILE.read(tokenPath);
                tokenBean.mAlbumId = mAlbumId;
                tokenBean.mAudioId = mAudioId;
                // The fallback marks the token type as "3" and reads the URL file as plain text
                // only if it exists.
                tokenBean.mTokenType = "3";
                if (mAlbumId == tokenBean.mAlbumId && mAudioId == tokenBean.mAudioId) {
                    if (!TextUtils.isEmpty(urlPath) && FILE.isExist(urlPath)) {
                        tokenBean.mUrl = FILE.read(urlPath);
                    }
                    return tokenBean;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If the fallback itself fails, the partly filled bean is returned rather than
                // null.
                return tokenBean;
            }
        }
        // Reached when the token path is empty or the file is missing; the bean is then null or
        // whatever the first attempt built before throwing.
        return tokenBean;
    }

    @Override
    public boolean hasAudioFile(int albumId, int chapterId) throws Exception {
        String path = pathProvider.getTempFilePath(String.valueOf(albumId), chapterId);
        return FILE.isExist(path);
    }

    @Override
    public void refreshAlbumInfo(String albumId, final BatchDownloaderManager.RefreshListener callback) {
        final String path = pathProvider.getResourceUrl(albumId);
        final File configFile = new File(path);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A missing or empty config file still ends in onSuccess, with nothing rewritten.
                if (configFile.exists()) {
                    String result = FILE.read(path);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            VoiceAlbumInfo albumInfo = PluginRely.jsonToObject(result, VoiceAlbumInfo.class);
                            albumInfo.timeStamp = System.currentTimeMillis();
                            String json = JSON.toJSONString(albumInfo);
                            File dir = FILE.createDirWithFile(path);
                            FILE.writeFile(json.getBytes(), path);
                            new FileSplitter(dir, ".a", MAX_SIZE, MAX_COUNT).execute();
                        } catch (JSONCodeException | JSONException e) {
                            e.printStackTrace();
                            callback.onFailure();
                            return;
                        }
                    }
                }
                callback.onSuccess();
            }
        }).start();
    }

    @Override
    public void saveAlbumAsset(AlbumAssetBean bean) {
        if (bean == null) {
            return;
        }
        String urlPath = pathProvider.getVoicePath(String.valueOf(bean.mAlbumId), bean.mAudioId);
        String filePath = pathProvider.getFilePath(String.valueOf(bean.mAlbumId), bean.mAudioId);
        FILE.createDir(urlPath);
        FILE.createDir(filePath);
        FILE.writeFile(Util.encrypt(ZYJSON.toJSONString(bean)).getBytes(), filePath);
        if (!STR.isEmpty(bean.mUrl)) {
            FILE.writeFile(Util.encrypt(bean.mUrl).getBytes(), urlPath);
        }
    }

    @Override
    public void deleteAlbum(String albumId) {
        String infoTempPathString = pathProvider.getTempPath();
        String saveDir = infoTempPathString + "files/" + albumId;
        infoTempPathString = pathProvider.getCachePath(albumId);
        FILE.deleteDirectorySafe(new File(saveDir));
        FILE.delete(infoTempPathString);
        if (!STR.isEmptyNull(albumId)) {
            // This runs after the files are deleted; a non-numeric albumId then throws
            // NumberFormatException.
            PlayerController2.getInstance().removeChapters(26, Integer.parseInt(albumId));
        }
    }

    @Override
    public void deleteAudioFiles(String albumId, int chapterId) {
        String filePath = pathProvider.getTempFilePath(albumId, chapterId);
        String videoFilePath = pathProvider.getFilePath(albumId, chapterId);
        // This is the same ".abk.tmp" path that getChapterFilePath builds.
        String filePath2 = filePath + ".tmp";
        FILE.delete(filePath);
        FILE.delete(videoFilePath);
        FILE.delete(filePath2);
    }

    @Override
    public List<Integer> filterExistingChapters(int bookId, List<Integer> chapterIds) {
        List<Integer> resultList = new ArrayList<>();
        for (int chapterId : chapterIds) {
            String filePath = pathProvider.getTempFilePath(String.valueOf(bookId), chapterId);
            if (FILE.isExist(filePath)) {
                resultList.add(chapterId);
            }
        }
        return resultList;
    }
}
