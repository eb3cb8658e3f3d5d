/*
 * Fetches chapters of serialized books for text-to-speech by asking SerializedEpubTaskManager for
 * each chapter, then checking that the chapter file exists. fetchChapter stores the listener and
 * passes an unlock action that, when run, records the chapter index and reports a preload.
 * fetchCurrent requests the recorded chapter again without auto-load. prefetchNext requests the
 * next three chapters with auto-load, skipping those past the end or already on disk. A dialog
 * state is sent through ReservoirManager while requests run.
 */
package com.dj.cihuai.tts;

import com.dj.cihuai.logging.ChapFeeLogger;
import com.dj.cihuai.task.ChapterDocument;
import com.dj.cihuai.task.TaskInfo;
import com.dj.cihuai.unlock.UnlockAction;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.serializedEpub.task.SerializedEpubTaskManager;
import com.torbedor.iReader.read.Book.AbstractBook;
import com.torbedor.iReader.read.TtsNew.utils.ReservoirManager;
import com.torbedor.iReader.tools.FILE;

import org.json.JSONObject;

class ChapterUnlocker extends ChapterFetcher {
    /**
     * Changed only by the unlock action from fetchChapter, so fetchCurrent asks for chapter 0
     * until one is run.
     */
    private int currentChapter = 0;

    public ChapterUnlocker(AbstractBook book) {
        super(book);
    }

    private void unlockChapter(int bookId,
                               int chapIndex,
                               boolean isAutoLoad,
                               UnlockAction unlockAction,
                               FetchListener listener) {
        // The end-of-book check applies only to auto-loads without an unlock action, that is,
        // prefetches. With 10 chapters, prefetching after index 8 requests only index 9.
        if (isAutoLoad && null == unlockAction && null != book) {
            if (chapIndex >= book.getChapterCount()) {
                return;
            }
        }
        // Only auto-loads are skipped for chapters already on disk; a plain request always goes to
        // the task manager.
        if (FILE.isExist(PATH.getSerializedEpubChapPathName(bookId, chapIndex)) && isAutoLoad) {
            notifyDialog("unlock_chapter", false);
            return;
        }

        ChapFeeLogger.getInstance().reset();
        ChapFeeLogger.getInstance().log("chapFee,onSerializedEpubJNITurnChap,bookId=" + bookId + ",chapter=" + (chapIndex + 1));

        SerializedEpubTaskManager.getInstance().requestChapter(bookId, chapIndex, isAutoLoad, new ChapterDocument() {
            @Override
            public void update(TaskInfo taskInfo, boolean success, Object extra) {
                if (isAutoLoad) {  //预缓存
                    // Auto-load results are not checked; onUnlocked runs only for requests that
                    // have both a listener and an unlock action, as fetchChapter makes.
                    if (null != listener && null != unlockAction) {
                        notifyDialog("unlock_chapter", true);
                        unlockAction.onUnlocked();
                    }
                } else {
                    notifyDialog("unlock_chapter", false);
                    JSONObject object = null;
                    int errorCode = -1;
                    String errorMessage = "";
                    if (extra != null) {
                        // optInt and optString give 0 and an empty string for absent keys.
                        object = (JSONObject) extra;
                        errorCode = object.optInt("errorCode");
                        errorMessage = object.optString("errorMessage");
                    }
                    // A failure with an empty message reports nothing. A reported success without
                    // a chapter file counts as a failure: success true with extra null gives
                    // onChapterFail(-1, "", null).
                    if (success || !errorMessage.isEmpty()) {
                        boolean isExist = success && FILE.isExist(PATH.getSerializedEpubChapPathName(bookId, chapIndex));
                        if (isExist) {
                            if (null != listener) {
                                listener.onChapterReady(bookId, chapIndex);
                            }
                        } else {
                            if (null != listener) {
                                listener.onChapterFail(errorCode, errorMessage, extra);
                            }
                        }
                    }
                }
            }
        }, unlockAction);
    }

    private void notifyDialog(String dialogState, boolean isDismiss) {
        ReservoirManager.notifyShowDialog(dialogState, isDismiss);
    }

    @Override
    public void fetchCurrent() {
        unlockChapter(bookProperty.getBookId(), currentChapter, false, null, listener);
    }

    @Override
    public void fetchChapter(int bookId, int chapIndex, boolean isAutoLoad, FetchListener listener) {
        this.listener = listener;

        unlockChapter(bookId, chapIndex, isAutoLoad, new UnlockAction() {
            @Override
            public void onUnlocked() {
                currentChapter = chapIndex;
                listener.onPreloaded();
            }
        }, listener);
    }

    @Override
    public void prefetchNext(int bookId, int chapIndex) {
        if (null == bookProperty) {
            return;
        }

        // The chapter ids come from bookProperty, not from the bookId argument; each request still
        // passes the end-of-book and file checks above.
        unlockChapter(bookProperty.getBookId(), chapIndex + 1, true, null, null);
        unlockChapter(bookProperty.getBookId(), chapIndex + 2, true, null, null);
        unlockChapter(bookProperty.getBookId(), chapIndex + 3, true, null, null);
    }
}
