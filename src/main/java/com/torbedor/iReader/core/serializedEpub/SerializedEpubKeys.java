package com.torbedor.iReader.core.serializedEpub;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.serializedEpub.task.EpubTaskManager;
import com.torbedor.iReader.tools.FILE;

/**
 * Clean-up of a serialized EPUB book's own files.
 */
public class SerializedEpubKeys {

    /** Stops the book's jobs and deletes its chapters and resources. */
    public static void removeSerializedEpub(int bookId) {
        EpubTaskManager.getInstance().cancelDownload(EpubKeys.getPackTaskKey(String.valueOf(bookId)));
        EpubTaskManager.getInstance().cancelDownload(EpubKeys.getChapTaskKey(String.valueOf(bookId)));
        FILE.deleteDirectorySafe(PATH.getSerializedEpubRootDir() + bookId);
    }
}
