/*
 * Robolectric tests of Ebk3DownloadManager against the server replacement. A free book fetched
 * through the fee URL must match stubs/server-data/files/books/sample.txt byte for byte. A
 * download that finds a leftover .tmp file must keep that file's 1000 bytes and take the rest from
 * the server.
 */
package com.torbedor.iReader.core.ebk3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dj.cihuai.server.AppServer;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/** Book downloads through the app's download manager from the server replacement's /files/. */
@RunWith(RobolectricTestRunner.class)
public class Ebk3DownloadManagerTest {

    private static AppServer server;
    private static byte[] whole;

    @BeforeClass
    public static void startServer() throws Exception {
        // URL reads its base once per test JVM: an earlier test class's port is taken again.
        String base = System.getProperty(AppServer.KEY_SERVER);
        server = AppServer.start(base == null ? 0 : Integer.parseInt(base.substring(base.lastIndexOf(':') + 1))).pointAppAtMe();
        // Expected content of both downloads; the second test needs it to be at least 1000 bytes,
        // or arraycopy throws.
        whole = Files.readAllBytes(new File("stubs/server-data/files/books/sample.txt").toPath());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) {
        // 20 seconds in nanoseconds; a timeout ends the loop without failing, and the assertions
        // report it.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    @Test
    public void aFreeBookPassesTheFeeCheckAndDownloadsIntoTheBookFolder() throws Exception {
        File book = new File(PATH.getBookDir() + "Sample Book One.txt");
        // Removing an earlier run's file keeps waitFor from ending at once.
        book.delete();

        Ebk3DownloadManager.getInstance().downloadBookWithFee(10001, book.getPath(), 0,
                URL.URL_CHAP_FEE + "10001&rt=3", null, new HashMap<String, Object>());
        waitFor(book::isFile);

        assertTrue(book.getPath() + " downloaded", book.isFile());
        assertArrayEquals(whole, Files.readAllBytes(book.toPath()));
    }

    @Test
    public void anInterruptedDownloadResumesWithTheRest() throws Exception {
        File book = new File(PATH.getBookDir() + "Sample Book Two.txt");
        book.delete();
        // What a cut transfer left behind; the part it has is not fetched again.
        byte[] kept = new byte[1000];
        Arrays.fill(kept, (byte) '#');
        // The partial file sits next to the target, with .tmp added to its name.
        File tmp = new File(book.getPath() + ".tmp");
        tmp.getParentFile().mkdirs();
        Files.write(tmp.toPath(), kept);

        // No fee URL here; the file URL points at the server's copy of sample.txt.
        Ebk3DownloadManager.getInstance().downloadBookWithFee(10002, book.getPath(), 0, null,
                server.getBaseUrl() + "/files/books/sample.txt", new HashMap<String, Object>());
        waitFor(book::isFile);

        assertTrue(book.getPath() + " downloaded", book.isFile());
        byte[] expected = whole.clone();
        // Expected bytes: the first 1000 are '#' from the kept part and the rest are the sample's.
        // For a 1500-byte sample, bytes 1000 to 1499 come from the server.
        System.arraycopy(kept, 0, expected, 0, kept.length);
        assertArrayEquals(expected, Files.readAllBytes(book.toPath()));
    }
}
