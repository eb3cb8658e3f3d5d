/*
 * Saves playback progress. updateChapter writes the chapter as JSON to the book type's cache path.
 * It also stores "chapterId#position#duration" and the chapter name on the shelf record, but only
 * when a book with that id and type exists. Position saves are throttled, pauses and stops always
 * save, and completion saves and resets the throttle.
 */
package com.torbedor.iReader.voice.media;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.core.download.logic.DownloadLogicManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.voice.entity.ChapterBean;

/**
 * 播放记录：在听的章节和进度存到书架的书（"章节id#位置#时长"）和本地缓存文件，
 * 下次打开这本有声书时从这里接着放
 */
class ChapListCallback extends PlayerListenerAdapter {

    /** 播放中隔这么久存一次进度（毫秒） */
    private static final int SAVE_INTERVAL = 5000;

    /**
     * -1 means nothing has been saved yet, so the first position update always saves.
     */
    private int lastSavedPosition = -1;

    /**
     * 记下在听的章节
     */
    static void updateChapter(ChapterBean bean) {
        // Null chapters and non-positive book ids are ignored.
        if (bean == null || bean.mBookId <= 0) {
            return;
        }
        // A failed file write is only logged, and the shelf update still runs.
        try {
            FILE.writeFile(JSON.toJSONString(bean).getBytes(),
                    DownloadLogicManager.getInstance().getPathProvider(bean.mType).getCachePath(bean.mBookId + ""));
        } catch (Exception e) {
            LOG.e(e);
        }
        BookItem item = DBAdapter.getInstance().queryBookID(bean.mBookId);
        // The type check keeps a shelf book of another type with the same id from being
        // overwritten.
        if (item != null && item.mType == bean.mType) {
            // For example, "345#12000#300000".
            item.mReadPosition = bean.mChapterId + "#" + bean.mPosition + "#" + bean.mDuration;
            // A null name keeps the old one.
            if (bean.mChapterName != null) {
                item.mCurChapName = bean.mChapterName;
            }
            DBAdapter.getInstance().updateBook(item);
        }
    }

    /**
     * 章节列表有了或变了：书架上的章节数跟着改
     */
    static void updateChapterCount(ChapterBean current, int count) {
        if (current == null) {
            return;
        }
        BookItem item = DBAdapter.getInstance().queryBookID(current.mBookId);
        // Writes only when the count changed.
        if (item != null && item.mTotalChapCount != count) {
            item.mTotalChapCount = count;
            DBAdapter.getInstance().updateBook(item);
        }
    }

    @Override
    public void onPlayPositionChanged(ChapterBean task, int position) {
        if (task == null) {
            return;
        }
        task.mPosition = position;
        // With 10000 last saved, a position of 14000 is skipped and 15000 saves. Because of abs, a
        // jump back of 5 s or more also saves.
        if (lastSavedPosition < 0 || Math.abs(position - lastSavedPosition) >= SAVE_INTERVAL) {
            lastSavedPosition = position;
            updateChapter(task);
        }
    }

    @Override
    public void onPlayerStateChanged(ChapterBean task, String msg, int status) {
        // 暂停、停止时存一次
        if (task != null && status != PlayerController2.STATE_PLAYING && status != PlayerController2.STATE_PREPARING) {
            // Moves the baseline, so the next throttled save comes 5 s from here.
            lastSavedPosition = task.mPosition;
            updateChapter(task);
        }
    }

    @Override
    public void onCompletion(ChapterBean task) {
        if (task != null) {
            // Marks the chapter as finished by setting its position to its duration.
            task.mPosition = task.mDuration;
            updateChapter(task);
        }
        // Reset even for a null task, so the next chapter's first update saves.
        lastSavedPosition = -1;
    }
}
