/*
 * Turns player events into PlaybackNotifier calls, each posted to the UI thread. Completion, media
 * errors and cancellation set the notification status to 0, a fee load sets 5, and a finished play
 * load shows a fresh notification with status 0. State changes go through update(bean, msg,
 * status), which either updates the current notification or shows a new one. Position changes feed
 * the floating TTS view's progress instead of the notification.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.read.TtsNew.floatView.TtsFloatViewManager;

public class NotificationListener extends PlayerListenerAdapter {


    @Override
    public void onPlayerStateChanged(ChapterBean bean, String msg, int status) {
        update(bean, msg, status);
    }

    @Override
    public void onPlayPositionChanged(final ChapterBean chapter, int position) {
        if (chapter != null) {
            IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Progress is a percentage from the chapter's own mPosition and mDuration, not
                    // the position argument: 30000 of 120000 gives 25, and a zero mDuration gives
                    // Infinity or NaN because float division does not throw.
                    TtsFloatViewManager.getInstance().setProgress((float) chapter.mPosition * 1f / (float) chapter.mDuration * 100f);
                }
            });
        }
    }

    @Override
    public void onCompletion(ChapterBean bean) {
        update(0);
    }

    @Override
    public void onMediaError(int status, int extra, Exception e) {
        update(0);
    }

    @Override
    public void loadPlayTaskerFinish(final ChapterBean bean, final String path) {
        showNotification(bean, path, 0);
    }

    @Override
    public void loadFeeTasker(ChapterBean bean) {
        update(5);
    }

    @Override
    public void cancel(int albumId, int reqType) {
        update(0);
    }

    private void showNotification(final ChapterBean task, final String name, final int state) {
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The bean's book name wins; the loaded path is the fallback title.
                String bname = task.mBookName;

                if (STR.isEmpty(bname))
                    bname = name;
                PlaybackNotifier.getInstance().showNotification(task.mBookId,
                        BookshelfManager.getCoverUrl(task.mType, task.mBookId), bname,
                        task.mChapterName, state, task.mType);
            }
        });
    }

    private void update(final int state) {
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                PlaybackNotifier.getInstance().updateStatus(state);
            }
        });
    }

    private void update(final ChapterBean task, final String name, final int state) {
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                PlaybackNotifier notify = PlaybackNotifier.getInstance();
                // Returns quietly when there is no notifier or no chapter.
                if (notify == null || task == null)
                    return;
                // Same book id and type means only the status changes; for another book, only
                // states 3 and 1 post a new notification and every other state is dropped.
                if (notify.isCurrent(task.mBookId, task.mType))
                    notify.updateStatus(state);
                else {
                    if (state == 3 || state == 1) {
                        String coverurl = BookshelfManager.getCoverUrl(task.mBookId, task.mType);
                        int albumId = task.mBookId;
                        String bname = name;
                        // Here the msg argument is preferred and the bean's book name is the
                        // fallback, the reverse of showNotification.
                        if (STR.isEmpty(name)) {
                            bname = task.mBookName;
                        }
                        notify.showNotification(albumId, coverurl, bname, task.mChapterName, state, task.mType);
                    }
                }
            }
        });
    }

}
