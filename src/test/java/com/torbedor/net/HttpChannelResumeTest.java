/*
 * Checks resumable download against the local server. A first HttpChannel limited to bytes 0 to
 * 999 writes a 1000-byte file. A fresh channel on the same path then asks only for the remaining
 * bytes and appends them. The file must end up equal to the copy read straight from the data
 * folder.
 */
package com.torbedor.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpChannelResumeTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fileDownloadContinuesAfterACut() throws Exception {
        String url = server.url("/files/books/sample.txt");
        // The expected bytes come straight from the folder named by the cihuai.server.data
        // property, the file the server is expected to serve under this path.
        byte[] whole = Files.readAllBytes(new File(System.getProperty("cihuai.server.data"), "files/books/sample.txt").toPath());
        String path = new File(tmp.getRoot(), "sample.txt").getPath();

        // First transfer stops after 1000 bytes.
        HttpChannel first = new HttpChannel();
        EventRecorder firstEvents = new EventRecorder();
        first.setOnHttpEventListener(firstEvents);
        // The range is inclusive: 0 to 999 is 1000 bytes, the length checked after this transfer.
        first.setFileContinueBaseRange(0, 999);
        first.getUrlFileContinue(url, path);
        firstEvents.await(HTTP.EVENT_ON_FINISH_FILE);
        assertEquals(1000, new File(path).length());

        // A new channel asks only for the rest and appends it.
        HttpChannel second = new HttpChannel();
        EventRecorder events = new EventRecorder();
        second.setOnHttpEventListener(events);
        second.getUrlFileContinue(url, path);
        // For example, with a 5000-byte file the second transfer must report 4000, which shows it
        // asked only for the part still missing.
        DATA_ON_RECV recv = (DATA_ON_RECV) events.await(HTTP.EVENT_ON_RECV);
        assertEquals(whole.length - 1000, recv.contentLength);
        // The finish-file event carries the path written to.
        assertEquals(path, events.await(HTTP.EVENT_ON_FINISH_FILE));
        assertArrayEquals(whole, Files.readAllBytes(new File(path).toPath()));
    }
}
