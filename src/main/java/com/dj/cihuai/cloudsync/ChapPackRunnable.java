/*
 * Runs on the Handler once BookDetailListener has prepared a serialized book. It asks
 * SerializedEpubTaskManager to start the chapter pack for the book's catalog, with
 * PackAcceptCallback reporting failure, then marks the book as shelved and calls onFileReady with
 * its current path without waiting for the pack result.
 */
package com.dj.cihuai.cloudsync;

import com.torbedor.iReader.cloud3.vo.CloudBookFile;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.core.serializedEpub.task.SerializedEpubTaskManager;

class ChapPackRunnable implements  Runnable{

        final BookDetailListener outer;
        final CloudBookFile cloudBook;
        final ChapPackFeeInfo packFeeInfo;

        ChapPackRunnable(BookDetailListener outer,CloudBookFile cloudBook,ChapPackFeeInfo packFeeInfo) {
            this.outer = outer;
            this.cloudBook = cloudBook;
            this.packFeeInfo = packFeeInfo;
        }

        @Override
        public void run() {
            SerializedEpubTaskManager.getInstance().startPack(cloudBook.catalog, 4, packFeeInfo, new PackAcceptCallback(this), null);
            outer.book.mIsInBookShelf = true;
            outer.listener.onFileReady(outer.book.getFilePath(), false);
        }
    }
