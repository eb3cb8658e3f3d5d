/*
 * Runnable posted by ChapterParseTask on success; it gives the listener the owner's book id and
 * type, the raw JSON and the parsed chapters.
 */
package com.torbedor.iReader.core.download.logic;

import java.util.List;

class ChapterListNotifier implements Runnable {

    final ChapterParseTask task;
    final List chapters;

    ChapterListNotifier(ChapterParseTask task, List chapters) {
        this.task = task;
        this.chapters = chapters;
    }

    @Override
    public void run() {
        task.listener.onFinish(task.owner.bookId, task.owner.bookType, task.json, chapters);
    }
}
