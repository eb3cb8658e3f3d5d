package com.torbedor.iReader.core.serializedEpub;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.core.serializedEpub.task.EpubTaskManager;

/**
 * Download of a serialized EPUB book's shell file (the book path the shelf shows); the chapters
 * come later one by one. Lives in EpubTaskManager's download manager.
 */
public class SerializedEpubDownload extends Download {

    private final boolean mOpenWhenDone;

    public SerializedEpubDownload(boolean openWhenDone) {
        mOpenWhenDone = openWhenDone;
    }

    public void init(String url, String bookPath, int fileSize, boolean isAutoReDownload) {
        init(url, bookPath, 0, isAutoReDownload, true);
        mDownloadInfo.fileTotalSize = fileSize;
    }

    @Override
    protected void onFinish() {
        EpubTaskManager.getInstance().getDownloadManager().unregisterTask(mDownloadInfo.filePathName);
        super.onFinish();
        APP.sendMessage(122, mDownloadInfo.filePathName);
        if (mOpenWhenDone) {
            com.torbedor.iReader.core.ebk3.ChapDownloadManager.sendOpenBook(mDownloadInfo.filePathName);
        }
        EpubTaskManager.getInstance().getDownloadManager().startNextWaitingTask();
    }

    @Override
    protected void onError() {
        super.onError();
        EpubTaskManager.getInstance().getDownloadManager().startNextWaitingTask();
    }
}
