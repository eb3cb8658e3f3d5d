/*
 * Runs on its own thread and deletes a book's downloaded chapters one id at a time. For each id it
 * removes the chapter's paint directory and download entry, reports the edit, updates the current
 * paint and records the id. Afterwards it removes the book from DownloadManager and sends message
 * 202 with the processed ids.
 */
package com.torbedor.iReader.cartoon;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cartoon.download.CartoonTaskManager;
import com.torbedor.iReader.cartoon.download.DownloadManager;
import com.torbedor.iReader.cartoon.ui.StatsReporter;
import com.torbedor.iReader.tools.FILE;

import java.io.File;
import java.util.ArrayList;

public class ChapterDeleteTask extends Thread {

    private ArrayList<Integer> chapterIds;
    /**
     * Checked before each chapter, so a chapter already started still finishes.
     */
    private boolean cancelled;
    private String bookId;

    public ChapterDeleteTask(String bookId, ArrayList<Integer> chapterIds) {
        this.bookId = bookId;
        this.chapterIds = chapterIds;
        cancelled = false;
    }

    public void cancel() {
        this.cancelled = true;
    }

    @Override
    public void run() {
        // A null list gives zero passes, but the book removal and message below still run.
        int size = chapterIds == null ? 0 : chapterIds.size();
        ArrayList<Integer> resultIds = new ArrayList<>();
        for (int i = 0; i < size && !cancelled; i++) {
            int chapterId = chapterIds.get(i);
            deletePaints(bookId, chapterId);
            DownloadManager.getInstance().removeChapter(bookId, chapterId);
            StatsReporter.report("Cartoon_Download_Edit", chapterId);
            CartoonTaskManager.getInstance().setCurrentPaint(bookId, chapterId);
            // Only finished chapters are collected, so after a cancel the message lists a leading
            // part of the input.
            resultIds.add(chapterId);
        }
        // Runs even when the loop stopped early because of a cancel.
        DownloadManager.getInstance().removeBook(bookId);
        APP.sendMessage(202, resultIds);
    }

    private void deletePaints(String bookId, int chapterId) {
        String dir = PATH.getPaintPath(bookId, String.valueOf(chapterId));
        File f = new File(dir);
        FILE.deleteFileSafe(f);
    }

}
