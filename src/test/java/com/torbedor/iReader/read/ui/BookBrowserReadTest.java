/*
 * Robolectric tests of Activity_BookBrowser_TXT on a generated three-chapter book. The first test
 * checks the first page, a page turn, and the read position saved to the DB after the activity is
 * destroyed, then checks that reopening restores it. The second adds a bookmark on the second page
 * and finds it both in the DB and in the book's list. awaitBackgroundTasks holds the test until
 * the background pool has run the save.
 */
package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dj.cihuai.server.AppServer;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.threadpool.BackgroundTaskExecutor;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Opening a local .txt book in the reader, turning pages, keeping the position, bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class BookBrowserReadTest {

    private static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (System.getProperty(AppServer.KEY_DATA) == null) {
            System.setProperty(AppServer.KEY_DATA, new File("stubs/server-data").getAbsolutePath());
        }
        // Port 0 picks a free port rather than reusing an earlier class's.
        server = AppServer.start(0).pointAppAtMe();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Three chapters, each a heading line and 60 long paragraphs, so the book spans many pages and
     * the second page holds no chapter-1 heading.
     */
    private static File writeBook() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StringBuilder text = new StringBuilder();
        for (int chap = 1; chap <= 3; chap++) {
            text.append("第").append(chap).append("章 山中的第").append(chap).append("天\n");
            for (int line = 0; line < 60; line++) {
                text.append("　　这是第").append(chap).append("章的第").append(line).append("段，清晨的雾气还没有散去，他沿着小路慢慢往山上走。\n");
            }
        }
        // Both tests write the same path, so each overwrite leaves identical content.
        File file = new File(context.getFilesDir(), "books/山中记.txt");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
        return file;
    }

    private static ActivityController<Activity_BookBrowser_TXT> open(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_BookBrowser_TXT.class);
        // The book's absolute path goes in the BOOK_FILE_PATH extra. setup() runs create through
        // resume, and one looper pass then lets posted loading tasks run.
        intent.putExtra(Activity_BookBrowser_TXT.BOOK_FILE_PATH, file.getAbsolutePath());
        ActivityController<Activity_BookBrowser_TXT> controller =
                Robolectric.buildActivity(Activity_BookBrowser_TXT.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Occupies every thread of the background pool at once: every task queued before has run. */
    private static void awaitBackgroundTasks() throws Exception {
        Field field = BackgroundTaskExecutor.class.getDeclaredField("EXECUTOR");
        field.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(null);
        // One task for each thread the pool may have at most.
        int threads = pool.getMaximumPoolSize();
        final CountDownLatch all = new CountDownLatch(threads);
        for (int i = 0; i < threads; i++) {
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    // Each task counts down and then waits up to 10 seconds for the others,
                    // keeping its thread busy. The latch therefore reaches zero only when all
                    // tasks hold a thread at the same time.
                    all.countDown();
                    try {
                        all.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException ignored) {
                    }
                }
            });
        }
        // Fails the test if the tasks did not all run within 10 seconds.
        assertTrue(all.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void opensFirstPageTurnsAndRestoresPositionOnReopen() throws Exception {
        File file = writeBook();
        ActivityController<Activity_BookBrowser_TXT> first = open(file);
        BookBrowserFragment fragment = first.get().getBookBrowserFragment();
        assertNotNull(fragment);
        assertTrue(fragment.isBookLoaded());
        // Opens at chapter index 0, on a page showing the chapter-1 heading.
        assertEquals(0, fragment.layoutCore.getChapIndexCur());
        assertTrue(fragment.layoutCore.getPageContent().contains("第1章"));
        String start = fragment.layoutCore.getPosition();

        fragment.nextPage();
        shadowOf(Looper.getMainLooper()).idle();
        String turned = fragment.layoutCore.getPosition();
        assertNotEquals(start, turned);
        // After one turn, the page no longer shows the first chapter's heading line.
        assertFalse(fragment.layoutCore.getPageContent().contains("第1章 山中"));

        // The position checked later is the one reached by the page turn, saved while the activity
        // is torn down.
        first.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The book saves its read state on the background pool.
        awaitBackgroundTasks();
        BookItem stored = DBAdapter.getInstance().queryBook(file.getAbsolutePath());
        assertNotNull(stored);
        assertEquals(turned, stored.mReadPosition);

        BookBrowserFragment reopened = open(file).get().getBookBrowserFragment();
        assertTrue(reopened.isBookLoaded());
        // A new activity on the same file must open at the saved position, not at the start.
        assertEquals(turned, reopened.layoutCore.getPosition());
    }

    @Test
    public void bookmarkAddedInReaderIsStoredAndListedForCatalog() throws Exception {
        File file = writeBook();
        BookBrowserFragment fragment = open(file).get().getBookBrowserFragment();
        // The mark is added on the second page, whose position is kept for comparison.
        fragment.nextPage();
        shadowOf(Looper.getMainLooper()).idle();
        String position = fragment.layoutCore.getPosition();

        // The menu's bookmark button adds the mark through the book.
        assertTrue(fragment.book.addBookMark(null, 0, 0));

        // The book's DB row id ties the stored marks to this book.
        long id = fragment.book.getBookItem().mID;
        // The catalog's bookmark page (ChapListManager) lists book.getBookMarks(), read from the DB.
        ArrayList<BookMark> marks = DBAdapter.getInstance().queryBookMarksA(id);
        // Exactly one mark, at the position read before adding, both in the DB and in the book's
        // own list.
        assertEquals(1, marks.size());
        assertEquals(position, marks.get(0).mPositon);
        assertEquals(1, fragment.book.getBookMarks().size());
    }
}
