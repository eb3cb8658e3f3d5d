/*
 * Robolectric test that a download for book 10002 through its fee URL registers a task with
 * AutoOrderManager. The task must stop running, and neither the book nor a .tmp file may be
 * written.
 */
package com.torbedor.iReader.core.fee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dj.cihuai.server.AppServer;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.ebk3.Ebk3DownloadManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;

/** A paid book's download goes through the fee check, which nothing pays, so nothing downloads. */
@RunWith(RobolectricTestRunner.class)
public class AutoOrderManagerTest {

    private static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // URL reads its base once per test JVM: an earlier test class's port is taken again.
        String base = System.getProperty(AppServer.KEY_SERVER);
        server = AppServer.start(base == null ? 0 : Integer.parseInt(base.substring(base.lastIndexOf(':') + 1))).pointAppAtMe();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void aPaidBookStaysUnpaidAndIsNotDownloaded() {
        // Deleted first so that a file left by an earlier run cannot be mistaken for a download.
        File book = new File(PATH.getBookDir() + "Sample Book Two (paid).txt");
        book.delete();

        Ebk3DownloadManager.getInstance().downloadBookWithFee(10002, book.getPath(), 0,
                URL.URL_CHAP_FEE + "10002&rt=3", null, new HashMap<String, Object>());
        // Read right after the call, so the task and path must already be set when
        // downloadBookWithFee returns.
        DownloadTask task = AutoOrderManager.getInstance().getCurrentTask();
        assertEquals(book.getPath(), AutoOrderManager.getInstance().getCurrentPath());
        // Runs main-looper tasks until the task stops or 20 seconds pass; a timeout shows up in
        // the assertion below.
        long end = System.nanoTime() + 20_000_000_000L;
        while (task.isRunning() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }

        assertFalse("the fee check ends without a download url", task.isRunning());
        // One more looper pass lets tasks posted as the task ended run before the files are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(book.exists());
        assertFalse(new File(book.getPath() + ".tmp").exists());
    }
}
