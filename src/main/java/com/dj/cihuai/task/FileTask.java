/*
 * Base of the file-list tasks. start runs execute on a new thread named after the subclass, and
 * subclasses fill fileList and report through send. cancel sets a flag that silences send and that
 * execute may check to stop early.
 */
package com.dj.cihuai.task;

import android.os.Handler;

import com.torbedor.iReader.bookshelf.item.FileItem;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 在后台线程处理本地文件列表的任务；结果通过 Handler 消息交给页面
 */
public abstract class FileTask {

    /** 排序：1 修改时间，2 名称，3 大小 */
    public static final int SORT_MODIFIED = 1;
    public static final int SORT_NAME = 2;
    public static final int SORT_SIZE = 3;

    public ArrayList<FileItem> fileList;
    protected final Handler mHandler;
    /**
     * The flag is volatile, so a cancel set from another thread is seen by the worker thread.
     */
    protected volatile boolean mCanceled;

    protected FileTask(Handler handler) {
        mHandler = handler;
    }

    public void start(final int sortType) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                execute(sortType);
            }
        }, getClass().getSimpleName());
        thread.start();
    }

    public void cancel() {
        mCanceled = true;
    }

    protected abstract void execute(int sortType);

    /**
     * An unknown sort type leaves the list in its present order, and a name sort uses the pinyin
     * comparator.
     */
    protected static void sort(ArrayList<FileItem> list, int sortType) {
        if (list == null) {
            return;
        }
        switch (sortType) {
            case SORT_MODIFIED:
                Collections.sort(list, new FileItem.ModifiedComparator());
                break;
            case SORT_SIZE:
                Collections.sort(list, new FileItem.SizeComparator());
                break;
            case SORT_NAME:
                Collections.sort(list, new FileItem.PinyinComparator());
                break;
            default:
                break;
        }
    }

    /**
     * Messages are dropped after a cancel or when there is no handler. The message code goes in
     * what and the payload in obj.
     */
    protected void send(int what, Object obj) {
        if (!mCanceled && mHandler != null) {
            mHandler.obtainMessage(what, obj).sendToTarget();
        }
    }
}
