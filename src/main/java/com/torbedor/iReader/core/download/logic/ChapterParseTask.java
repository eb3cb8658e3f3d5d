/*
 * Parses a chapter list JSON body on a thread started by VoiceAssetDownloader.parseChapters. Each
 * parsed chapter is stamped with the owner's book type and id, and is marked FINISH when
 * BatchDownloaderManager reports it downloaded. The result is then posted through the application
 * handler as ChapterListNotifier, or as ErrorNotifier if parsing returned null. Whichever outcome
 * was posted, the task then issues a CACHE_ELSE_NET chapter list request with no listener.
 */
package com.torbedor.iReader.core.download.logic;

import com.alibaba.fastjson.JSON;
import com.dj.cihuai.related.ChapterCountHelper;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.voice.down.DownloadStatus;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.net.HttpChannel;

import java.util.List;

class ChapterParseTask implements Runnable {
    final PluginRely.OnChapterLoadListener listener;

    /**
     * Holds the filter argument of parseChapters.
     */
    final int albumId;
    final String json;
    final VoiceAssetDownloader owner;

    ChapterParseTask(VoiceAssetDownloader downloader, String body, PluginRely.OnChapterLoadListener listener, int albumId) {
        this.owner = downloader;
        json = body;
        this.listener = listener;
        this.albumId = albumId;
    }

    @Override
    public void run() {
        List<ChapterBean> list = JSON.parseArray(json, ChapterBean.class);
        if (list != null) {
            for (ChapterBean bean : list) {
                bean.mType = owner.bookType;
                bean.mBookId = owner.bookId;
                if (BatchDownloaderManager.instance().isDownloaded(bean.mBookId, bean.mChapterId,bean.mType)){
                    bean.mStatus = DownloadStatus.FINISH;
                }
            }
            IreaderApplication.getInstance().getHandler().post(new ChapterListNotifier(this, list));
        } else {
            IreaderApplication.getInstance().getHandler().post(new ErrorNotifier(this));
        }
        //章节列表缓存
        ChapterCountHelper.requestChapterList(
                                owner.bookType, owner.bookId, albumId,0, null,HttpChannel.CacheMode.CACHE_ELSE_NET.getRequstType());
    }
}
