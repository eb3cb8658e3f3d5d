/*
 * Downloads a book's resource file to a fixed path as an EpubTaskManager job: call blocks on the
 * HTTP channel, then either returns the path or throws.
 */
package com.torbedor.iReader.core.serializedEpub.task;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Downloads a serialized EPUB book's public resource (styles, fonts, images) to the given path.
 */
public class EpubResourceTask implements EpubTaskManager.Job {

    private static final long TIMEOUT_MINUTES = 5;

    private final int mBookId;
    private final String mUrl;
    private final String mPath;

    public EpubResourceTask(int bookId, String url, String path) {
        mBookId = bookId;
        mUrl = url;
        mPath = path;
    }

    @Override
    public Object call() throws Exception {
        // Released by the listener on event 7, which counts as success, or on event 0, which ends
        // without success.
        final CountDownLatch latch = new CountDownLatch(1);
        // Held in an array so the anonymous listener can set it.
        final boolean[] ok = new boolean[1];
        // A temporary name keeps mPath absent until the whole file has arrived and been renamed.
        final String tmp = mPath + ".tmp";
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel c, int event, Object data) {
                if (event == 7) {
                    ok[0] = true;
                    latch.countDown();
                } else if (event == 0) {
                    latch.countDown();
                }
            }
        });
        channel.getUrlFile(URL.appendURLParam(mUrl), tmp);
        // After five minutes with no event, the transfer is cancelled; unless event 7 was seen,
        // the failure path below runs.
        if (!latch.await(TIMEOUT_MINUTES, TimeUnit.MINUTES)) {
            channel.cancel();
        }
        File file = new File(tmp);
        if (!ok[0] || !file.renameTo(new File(mPath))) {
            file.delete();
            throw new Exception("resource of book " + mBookId + " not downloaded");
        }
        // EpubTaskManager.execute passes this path to the callback as its extra.
        return mPath;
    }
}
