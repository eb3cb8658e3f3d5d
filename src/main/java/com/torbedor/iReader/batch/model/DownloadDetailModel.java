package com.torbedor.iReader.batch.model;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the downloaded chapters of one resource (a comic, an album) off the main thread and
 * deletes chapters; the results go to the listener on the main thread.
 */
public abstract class DownloadDetailModel {

    public interface IDownloadDetailListener<T> {
        void deleteFailed();

        void deleteSuccessful();

        void onLoadChapterList(List<T> chapters, int catalogSize, String albumName);

        void onLoadChapterListFailed(Exception ex);

        void refreshView();
    }

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "download-detail");
        t.setDaemon(true);
        return t;
    });

    protected final IDownloadDetailListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mRecycled;

    protected DownloadDetailModel(IDownloadDetailListener listener) {
        mListener = listener;
    }

    /** The result of a load: chapters, the catalog's size and the resource's name. */
    protected static class Loaded {
        public List<? extends DownloadData> chapters = new ArrayList<>();
        public int catalogSize;
        public String name;
    }

    /** In the worker thread: the downloaded chapters of the resource. */
    protected abstract Loaded load(String id, int type) throws Exception;

    /** In the worker thread: removes the chapter's files; false when something stayed. */
    protected abstract boolean delete(DownloadData data);

    @SuppressWarnings("unchecked")
    public void loadChapterListById(final String id, final int type) {
        EXECUTOR.execute(() -> {
            try {
                final Loaded loaded = load(id, type);
                post(() -> mListener.onLoadChapterList((List) loaded.chapters, loaded.catalogSize, loaded.name));
            } catch (final Exception e) {
                post(() -> mListener.onLoadChapterListFailed(e));
            }
        });
    }

    public void deleteChapter(DownloadData data) {
        ArrayList<DownloadData> list = new ArrayList<>();
        list.add(data);
        deleteChapterList(list);
    }

    public void deleteChapterList(final List<DownloadData> chapters) {
        final ArrayList<DownloadData> copy = new ArrayList<>(chapters);
        EXECUTOR.execute(() -> {
            boolean ok = true;
            for (DownloadData data : copy) {
                ok &= delete(data);
            }
            final boolean result = ok;
            post(() -> {
                if (result) {
                    mListener.deleteSuccessful();
                } else {
                    mListener.deleteFailed();
                }
            });
        });
    }

    private void post(Runnable r) {
        mMainHandler.post(() -> {
            if (!mRecycled) {
                r.run();
            }
        });
    }

    /** The page is gone: later results are dropped. */
    public void recycle() {
        mRecycled = true;
    }
}
