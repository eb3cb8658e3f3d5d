/*
 * Base for book readers that load a book on a background thread, report progress to an Android
 * Handler, and keep reading state and bookmarks in the database adapter singleton. openWithHandler
 * records the handler, sets openState to 1 and starts a thread that runs the subclass's loadBook.
 * The subclass then posts its results through sendEmptyMessage and sendMessage, which do nothing
 * once close has cleared the handler. saveProgress and saveReadPosition write bookItem only while
 * isOpen reports true. The remaining capability queries return false, null or 0, so a subclass
 * overrides only what its format supports.
 */
package com.torbedor.iReader.read.Book;

import android.os.Handler;
import android.os.Message;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.Positon;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.net.httpserver.IHttpStream;

import java.io.IOException;
import java.util.ArrayList;

public abstract class AbstractBookReader extends AbstractBook implements IHttpStream {
    /**
     * Set to 1 when a load starts and reset to 0 by close; subclasses decide which value counts as
     * open, for example 3 in ChmBookReader.
     */
    protected int openState;
    /**
     * Receives load messages; it is null before openWithHandler and after close, and the send
     * helpers then drop messages silently.
     */
    protected Handler handler;
    protected Thread openThread;

    protected AbstractBookReader(String path) {
        super(path);
    }

    /**
     * Default declines to add a bookmark; formats that can map the current view to a position
     * override it.
     */
    public boolean addBookMark(Object obj, String str) {
        return false;
    }

    @Override
    public boolean deleteBookMark(BookMark bookMark) {
        return DBAdapter.getInstance().deleteBookMark(bookMark.mID);
    }

    public abstract String buildUrl(String str);

    @Override
    public String getCharset() {
        return bookItem.mCharset;
    }

    @Override
    public ArrayList<BookMark> getBookMarks() {
        return DBAdapter.getInstance().queryBookMarksA(bookItem.mID);
    }

    public abstract void openBook() throws IOException;

    public abstract ChapterItem findChapter(Object obj);

    public abstract int loadBook();

    public boolean hasBookMark(Object obj) {
        return false;
    }

    @Override
    public String setCharset(String str) {
        bookItem.mCharset = str;
        return str;
    }

    @Override
    public void saveProgress(Object obj, float f, float f2) {
        // Nothing is written unless the book is open, so a load that failed or is still running
        // leaves the stored record untouched.
        if (isOpen()) {
            bookItem.mReadTime = System.currentTimeMillis();
            // An mID of -1 means the book has no database row yet, so the first save inserts it
            // and later saves update it.
            if (bookItem.mID == -1) {
                DBAdapter.getInstance().insertBook(bookItem);
            } else {
                DBAdapter.getInstance().updateBook(bookItem);
                // With time sorting active, the book is moved to the front of the shelf order
                // after each save.
                if (BookSHUtil.isTimeSort()) {
                    DBAdapter.getInstance().pushBookToFirstOrder(bookItem.mID);
                }
            }
        }
    }

    public abstract String toRelativePath(String str);

    @Override
    public void saveReadPosition(float f, float f2) {
        if (isOpen()) {
            bookItem.mReadTime = System.currentTimeMillis();
            if (bookItem.mID == -1) {
                DBAdapter.getInstance().insertBook(bookItem);
            } else {
                // This local refers to the same object as the field, so mHasRead is set on the
                // shared record; only the update path sets it, and an insert leaves the flag as it
                // was.
                BookItem bookItem = this.bookItem;
                bookItem.mHasRead = 1;
                DBAdapter.getInstance().updateBook(bookItem);
            }
        }
    }

    protected final void sendEmptyMessage(int i) {
        // Guards against messages sent by the loader thread after close has cleared the handler.
        if (handler != null) {
            handler.sendEmptyMessage(i);
        }
    }

    protected final void sendMessage(Message message) {
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    @Override
    public void close() {
        try {
            // openState is reset first, so it reaches 0 even if the handler is already null and
            // the next line throws into the catch.
            openState = 0;
            // Removes any queued message 401, the success notice ChmBookReader posts after
            // loading, so it is not delivered after close.
            handler.removeMessages(401);
            handler = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean deleteBookMarks(ArrayList<BookMark> arrayList) {
        return DBAdapter.getInstance().deleteBookMarks(arrayList);
    }

    public void openWithHandler(Handler handler) {
        openState = 1;
        // The handler must be stored before the thread starts, because loadBook posts through it.
        // loadBook's return value is discarded, so the outcome reaches the caller only as
        // messages.
        this.handler = handler;
        openThread = new Thread(new Runnable() {
            @Override
            public void run() {
                AbstractBookReader.this.loadBook();
            }
        });
        // Names the parser thread so it can be identified while the load runs.
        openThread.setName("Thread_OpenParser");
        openThread.start();
    }

    @Override
    public IHttpStream getHttpStream() {
        return null;
    }

    @Override
    public boolean selectAt(String str, float f, float f2) {
        return false;
    }

    @Override
    public boolean isSearchable() {
        return false;
    }

    @Override
    public boolean supportsSelection() {
        return false;
    }

    @Override
    public Positon getPosition(String str) {
        return null;
    }

    @Override
    public boolean onPageTurn(String str, float f, float f2) {
        return false;
    }

    @Override
    public ArrayList<ChapterItem> getChapters(boolean z) {
        return null;
    }

    @Override
    public boolean isDrawable() {
        return false;
    }

    @Override
    public boolean isStreamed() {
        return false;
    }

    @Override
    public boolean isPaginated() {
        return false;
    }

    @Override
    public int getCurrentPage() {
        return 0;
    }

    @Override
    public boolean usesFixedPages() {
        return false;
    }

    @Override
    public boolean isTextOnly() {
        return false;
    }

    @Override
    public ArrayList<LocalIdeaBean> getIdeas() {
        return null;
    }

    @Override
    public ArrayList<BookHighLight> getHighLights() {
        return null;
    }

    @Override
    public boolean hasCover() {
        return false;
    }
}
