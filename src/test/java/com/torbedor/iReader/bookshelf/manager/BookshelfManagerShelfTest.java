/*
 * Robolectric test of the shelf list built from DB rows. Three text books inserted through
 * DBAdapter must appear newest first. Moving the oldest into a new folder must put the folder at
 * the top, holding that book. Deleting the middle book with DeleteThread must remove its row but
 * leave its file.
 */
package com.torbedor.iReader.bookshelf.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dj.cihuai.server.AppServer;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.item.ShelfBook;
import com.torbedor.iReader.bookshelf.ui.BookShelfManager;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** Books put on the shelf through the app's DB code, as the shelf page reads them back. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfManagerShelfTest {

    private static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (System.getProperty(AppServer.KEY_DATA) == null) {
            System.setProperty(AppServer.KEY_DATA, new File("stubs/server-data").getAbsolutePath());
        }
        // Port 0 picks a free port; this class does not reuse an earlier class's port.
        server = AppServer.start(0).pointAppAtMe();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Writes a two-chapter UTF-8 text file under the app's files/books folder and returns the id
     * that insertBook gives its new row.
     */
    private static long addBook(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "books/" + name + ".txt");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(("第1章 " + name + "\n　　正文。\n第2章 又一天\n　　正文。\n").getBytes(StandardCharsets.UTF_8));
        out.close();
        return DBAdapter.getInstance().insertBook(new BookItem(file.getAbsolutePath()));
    }

    @Test
    public void shelfListsAddedBooksNewestFirstMovesIntoFolderAndDeletes() throws Exception {
        long first = addBook("甲");
        long second = addBook("乙");
        long third = addBook("丙");

        BookshelfManager shelf = BookshelfManager.getInstance();
        // Reloads the shelf from the DB so the three new rows are counted.
        shelf.notifyDataSetChanged();
        assertEquals(3, shelf.getCount(true));
        // Newest first: the last inserted book, third, is at index 0, and the first is at index 2.
        assertEquals(third, shelf.getBean(0, true).book.mID);
        assertEquals(second, shelf.getBean(1, true).book.mID);
        assertEquals(first, shelf.getBean(2, true).book.mID);

        // Move the first book into a folder, with the DB calls of the move-to-folder task.
        String folder = "小说";
        DBAdapter db = DBAdapter.getInstance();
        // The folder takes an order one below the current first, and the book one below the
        // folder's first. With pushFolderToFirstOrder, this puts the folder at index 0.
        db.insertShelfItemFolder(folder, db.queryFirstOrder() - 1);
        db.updateBookClass(first, folder);
        db.updateShelfItemAll(first, folder, db.queryFirstInFolderOrder(folder) - 1, -1, 3);
        db.pushFolderToFirstOrder(folder);

        shelf.notifyDataSetChanged();
        // Still 3 items: the folder, then the third and second books, because the first book is
        // counted inside the folder and not at the top level.
        assertEquals(3, shelf.getCount(true));
        BookshelfManager.HistoryItem top = shelf.getBean(0, true);
        assertTrue(BookshelfManager.isGroup(top));
        assertEquals(folder, top.shelfItem.itemName);
        assertEquals(1, top.bookList.size());
        assertEquals(first, top.bookList.get(0).mID);
        assertEquals(1, shelf.getItemsByGroup(folder).size());
        assertEquals(third, shelf.getBean(1, true).book.mID);
        assertEquals(folder, db.queryShelfItemClassById(first));

        // Edit mode: select the second book and delete it (record kept off, file kept).
        ShelfBook selected = db.queryBookWithHolder(second);
        assertNotNull(selected);
        BookShelfManager.getInstance().clearAll();
        BookShelfManager.getInstance().addItem(selected);
        // run() is called directly, not start(), so the delete finishes on the test thread before
        // the assertions; it works on the item added to BookShelfManager just above.
        new DeleteThread(null, false, true, false).run();

        assertNull(db.queryBook(second));
        assertTrue(new File(selected.mBookPath).exists());
        shelf.notifyDataSetChanged();
        // Two items remain: the folder and the third book.
        assertEquals(2, shelf.getCount(true));
        assertEquals(third, shelf.getBean(1, true).book.mID);
        assertEquals(2, shelf.getItems().size());
    }
}
