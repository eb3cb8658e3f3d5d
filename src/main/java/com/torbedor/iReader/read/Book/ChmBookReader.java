/*
 * Serves a CHM archive to a WebView through the local HttpServer, with this reader registered as
 * the server's stream source. openBook opens the archive with ChmParser and loads the chapter
 * index. loadBook runs on the open thread: it posts 400, then either 402 on failure or 401
 * carrying a ReadPositionInfo for the saved page. Each page request reaches writeStream, which
 * looks up the archive node for the decoded path and writes it, putting an auto-scroll script tag
 * in front of HTML pages. Bookmarks, chapter lookup and progress all map the WebView's URL back to
 * an archive path with toRelativePath.
 */
package com.torbedor.iReader.read.Book;

import android.net.Uri;
import android.os.Message;
import android.webkit.WebView;

import com.dj.cihuai.chm.ChapterLoader;
import com.dj.cihuai.chm.ChapterNode;
import com.dj.cihuai.chm.ChmParser;
import com.dj.cihuai.util.PaidChapterItem;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.Positon;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.read.Core.Class.ReadPositionInfo;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.httpserver.HttpConnection;
import com.torbedor.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class ChmBookReader extends AbstractBookReader {

    /**
     * Prepended to every HTML page served; writeStream answers its src from scrollScript rather
     * than from the archive.
     */
    private static String scrollScriptTag = "<script src='ZHANGYUEscroll.js'></script>";

    /**
     * initialize starts a 60 ms timer that scrolls the window down one pixel per tick, and sc
     * stops that timer.
     */
    private static String scrollScript = "var currentpos, timer; \r\n " +
            "function initialize() {\r\n" +
            " timer = setInterval(\"scrollwindow()\", 60); }\r\n " +
            " function sc() {\r\n" +
            " clearInterval(timer);\r\n }\r\n " +
            " function scrollwindow() {\r\n " +
            " window.scrollBy(0, 1);\r\n   }\r\n";

    public ChmParser chmParser = new ChmParser();
    /**
     * URL of the saved read position, built by loadBook after a successful open.
     */
    String currentPosition;
    public ChapterLoader chapterLoader = new ChapterLoader();
    /**
     * Last HTML node written by writeStream; non-HTML resources do not change it.
     */
    ChapterNode lastChapter;
    /**
     * True only when the archive has an index and loadIndex succeeded; this decides whether
     * chapterLoader reads the index file.
     */
    boolean isHhcParsed;

    protected ChmBookReader(String bookPath) {
        super(bookPath);
        // Type 3 matches the value getFormatType returns.
        bookItem.mType = 3;
        // Registers this reader with the server so that page requests reach writeStream.
        HttpServer.getInstance().start(this, 0);
    }

    /**
     * Joins relPath onto the server address with exactly one slash: both "a.htm" and "/a.htm"
     * become addr + "/a.htm", and null becomes "", giving the bare address. When the server has
     * not started, it falls back to the parser's local URL instead.
     */
    private String toHttpUrl(String relPath) {
        HttpServer server = HttpServer.getInstance();

        // A null path is replaced by an empty string so that the length and charAt calls below are
        // safe.
        if (relPath == null || "".equals(relPath)) {
            relPath = "";
        }
        if (server.isStarted()) {
            return relPath.length() > 0 && relPath.charAt(0) != '/' ?
                    server.getHttpAddr() + "/" + relPath : server.getHttpAddr() + relPath;
        } else {
            return chmParser.toLocalUrl(relPath);
        }
    }

    private boolean isExternalUrl(String relPath) {
        // Null counts as external so that callers never use a missing path; a URL that still
        // contains "://" after toRelativePath is not one of this book's pages.
        return relPath == null || relPath.contains("://");
    }

    @Override
    public void saveProgress(Object obj, float x, float y) {
        // For an external page, this only stamps the read time and inserts or updates the row,
        // without the open check, then returns before super. For a book page it records the title,
        // path, offsets and zoom, and super.saveProgress then persists them if the book is open.
        try {
            // A failed cast or WebView call is caught below, and super.saveProgress still runs
            // with whatever was set so far.
            WebView webView = (WebView) obj;
            if (webView != null) {
                String fullPath = webView.getOriginalUrl();
                String relPath = toRelativePath(fullPath);
                if (isExternalUrl(relPath)) {
                    bookItem.mReadTime = System.currentTimeMillis();
                    if (bookItem.mID == -1) {
                        DBAdapter.getInstance().insertBook(bookItem);
                    } else {
                        DBAdapter.getInstance().updateBook(bookItem);
                        if (BookSHUtil.isTimeSort()) {
                            DBAdapter.getInstance().pushBookToFirstOrder(bookItem.mID);
                        }
                    }
                    return;
                }
                final String title = webView.getTitle();
                if (title != null) {
                    bookItem.mLastPageTitle = title;
                }
                // When neither the WebView nor an earlier save supplied a title, the relative path
                // is used as the title.
                if (bookItem.mLastPageTitle == null) {
                    bookItem.mLastPageTitle = relPath;
                }
                bookItem.mReadPosition = relPath;
                bookItem.mReadOffsetX = x;
                bookItem.mReadOffsetY = y;
                // The scale is stored as a percentage: a scale of 1.5 is stored as 150.
                bookItem.mReadZoom = (int) (webView.getScale() * 100);
                bookItem.setLastDate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.saveProgress(obj, x, y);
    }

    @Override
    public boolean hasBookMark(Object obj) {
        WebView webView = (WebView) obj;

        if (webView != null) {
            String fullPath = webView.getOriginalUrl();
            final String relPath = toRelativePath(fullPath);
            if (isExternalUrl(relPath)) {
                return false;
            }
            BookMark bookMark = new BookMark();
            bookMark.mBookID = bookItem.mID;
            bookMark.mPositon = relPath;
            // Existence is checked by the same pair, book id plus relative path, that addBookMark
            // stores.
            return DBAdapter.getInstance().queryByUniQuecheckBookMarkExsit(bookMark.mBookID, bookMark.mPositon);
        }
        return false;
    }

    @Override
    public String buildUrl(String position) {
        // A null or empty saved position opens the archive's start page.
        String relPath = (position == null || "".equals(position))
                ? chmParser.getStartPath() : position;
        return toHttpUrl(relPath);
    }

    @Override
    public String toRelativePath(String fullPath) {
        // Removes either the parser's local prefix or the server address plus the following slash,
        // so addr + "/html/a.htm" becomes "html/a.htm". A URL that matches neither is returned
        // unchanged, so an external URL keeps its "://".
        if (fullPath == null) {
            return fullPath;
        }
        String httpAddr = HttpServer.getInstance().getHttpAddr();
        String path = fullPath;

        // The local prefix is tested first; the server address is tried only when the prefix is
        // absent.
        int prefixIdx = fullPath.indexOf(chmParser.getPrefix());
        if (-1 != prefixIdx) {
            // idx > -1: local path
            path = fullPath.substring(prefixIdx + chmParser.getPrefixLength());
        } else {
            // http path
            int start = fullPath.indexOf(httpAddr);
            if (-1 != start) {
                path = fullPath.substring(start + httpAddr.length() + 1);
            }
        }
        return path;
    }

    @Override
    public void openBook() throws IOException {

        String chmFile = bookItem.mFile;

        String indexName = PATH.getHHCFilePathName(chmFile);
        chmParser.open(chmFile, PATH.getCacheDir());
        // If the parser does not report itself opened, parseIndex(false) is attempted; if that
        // also fails, an IOException is thrown, which loadBook turns into message 402.
        if (!chmParser.isOpened()) {
            if (!chmParser.parseIndex(false)) {
                throw new IOException("Read Fail");
            }
        }

        // A charset already on the record, for example one set through setCharset, wins; the
        // archive's charset fills it only when it is unset.
        if (bookItem.mCharset == null) {
            bookItem.mCharset = chmParser.getCharset();
        }

        if (chmParser.hasIndex()) {
            isHhcParsed = chmParser.loadIndex(indexName);
        }
        // Without a usable index file, the parser receives the loader's current chapter list and
        // the index file is not loaded.
        if (chmParser.hasIndex() && isHhcParsed) {
            chapterLoader.load(indexName, chmParser.getCharset());
        } else {
            chmParser.setChapters(chapterLoader.getChapters());
        }
    }

    @Override
    public ChapterItem findChapter(Object obj) {
        WebView webView = (WebView) obj;
        PaidChapterItem foundChapter = null;

        if (webView != null) {
            String fullPath = webView.getOriginalUrl();
            final String relPath = toRelativePath(fullPath);
            if (isExternalUrl(relPath)) {
                return null;
            }

            // Compares both the raw and the URL-decoded path. The loop keeps the last item of the
            // first consecutive run of matches and stops at the first non-match after it. For
            // example, with paths [a, b, b, c, b] and relPath b, it returns the item at index 2.
            ArrayList<ChapterItem> chapList = getChapters(true);
            boolean find = false;
            int len = chapList.size();
            for (int i = 0; i < len; i++) {

                // Every chapter item must be a PaidChapterItem; the cast throws otherwise.
                PaidChapterItem ci = (PaidChapterItem) chapList.get(i);
                if (relPath.equals(ci.getPath())
                        || Uri.decode(relPath).equals(ci.getPath())) {
                    foundChapter = (PaidChapterItem) chapList.get(i);
                    find = true;
                } else if (find) {
                    break;
                }
            }
        }
        return foundChapter;
    }

    @Override
    public boolean addBookMark(Object obj, String summary) {
        boolean ret = false;
        WebView webView = (WebView) obj;

        if (webView != null) {
            String fullPath = webView.getOriginalUrl();
            final String relPath = toRelativePath(fullPath);
            if (isExternalUrl(relPath)) {
                return ret;
            }
            BookMark bookMark = new BookMark();
            bookMark.mBookID = bookItem.mID;
            bookMark.mPositon = relPath;
            // The percentage is left at 0 because a CHM position is a page path rather than a
            // fraction of the book.
            bookMark.mPercent = 0;
            bookMark.mSummary = summary;
            bookMark.mDate = System.currentTimeMillis();
            // A return of -1 from insertBookMark is taken as failure.
            ret = (DBAdapter.getInstance().insertBookMark(bookMark) != -1);
        }

        return ret;
    }

    @Override
    public void close() {
        // The loader and parser are released before super.close resets openState and drops the
        // handler.
        if (chapterLoader != null) {
            chapterLoader.release();
        }

        if (chmParser != null) {
            LOG.E("LOG", "CHM CLOSE");
            chmParser.close();
        }
        super.close();
    }

    public String getStartPath() {
        return chmParser.getStartPath();
    }

    @Override
    public boolean isOpen() {
        // Only a successful loadBook sets 3, so progress saves are skipped while opening (state 1)
        // and after close (state 0).
        return openState == 3;
    }

    public boolean removeBookMark(WebView webView) {
        boolean ret = false;

        if (webView != null) {
            String fullPath = webView.getOriginalUrl();
            final String relPath = toRelativePath(fullPath);

            if (isExternalUrl(relPath)) {
                return ret;
            }
            // Deletes by book id plus relative path, the same key addBookMark stored.
            ret = DBAdapter.getInstance().deleteBookMark(bookItem.mID, relPath);
        }

        return ret;
    }

    @Override
    public ArrayList<ChapterItem> getChapters(boolean isVip) {
        // isVip is ignored; the same list is returned either way.
        return chapterLoader.getChapters();
    }

    @Override
    public int loadBook() {
        // Posts 400 before opening. Any exception from openBook posts 402 and returns -1.
        sendEmptyMessage(400);
        try {
            openBook();
        } catch (Exception e) {
            e.printStackTrace();
            sendEmptyMessage(402);
            return -1;
        }

        currentPosition = buildUrl(bookItem.mReadPosition);
        ReadPositionInfo prop = new ReadPositionInfo();
        prop.url = currentPosition;
        prop.offsetX = bookItem.mReadOffsetX;
        prop.offsetY = bookItem.mReadOffsetY;
        // openState is set to 3 before message 401 is posted, so a handler reacting to 401 already
        // sees the book as open.
        openState = 3;
        Message msg = new Message();
        msg.what = 401;
        msg.obj = prop;
        sendMessage(msg);

        return 1;
    }

    @Override
    public synchronized boolean writeStream(OutputStream stream, String uri, int start, int len)
            throws IOException {
        // The URI is decoded before lookup, so "%20" in a request matches a space in an archive
        // path.
        final String path = Uri.decode(uri);
        ChapterNode node = chmParser.findNode(path);

        // The script path is tested before the node result, so it is served even though the
        // archive has no such entry.
        if ("/ZHANGYUEscroll.js".equals(path)) {
            byte[] buf = scrollScript.getBytes(chmParser.getCharset());
            HttpConnection.sendOkResponse(stream, buf.length, "application/x-javascript");
            stream.write(buf);
            stream.flush();
        } else if (node == null) {
            HttpConnection.send404Response(stream, path);
        } else {
            final String contentType = HttpConnection.getContentType(path);
            if (contentType.equals("text/html")) {
                byte[] buf = scrollScriptTag.getBytes(chmParser.getCharset());
                // The declared length is the node length plus the tag's byte length, because the
                // tag bytes, encoded in the parser's charset, are written ahead of the page body.
                HttpConnection.sendOkResponse(stream, node.length + buf.length, contentType);
                HttpConnection.sendScrollJS(stream, buf);
                chmParser.writeChapter(stream, node);
                lastChapter = node;
            } else {
                HttpConnection.sendOkResponse(stream, node.length, contentType);
                chmParser.writeChapter(stream, node);
            }
        }
        // Returns true after every response, including a 404.
        return true;
    }

    @Override
    public boolean acceptRange() {
        // Byte-range requests are not supported; every response sends the whole resource.
        return false;
    }

    @Override
    public int getFormatType() {
        return 3;
    }

    @Override
    public boolean isStreamed() {
        return true;
    }

    @Override
    public int getLayoutType() {
        return 0;
    }

    @Override
    public boolean isPaged() {
        return false;
    }

    @Override
    public void onCloseCleanup() {
    }

    @Override
    public void onPageChanged() {
    }

    @Override
    public void addIdea(LocalIdeaBean idea, String position) {
    }

    @Override
    public void removeIdea(LocalIdeaBean idea) {
    }

    @Override
    public void removeHighLight(BookHighLight heightLightNote, int type) {
    }

    @Override
    public Positon getPosition(String position) {
        return null;
    }

    @Override
    public long getPageOffset(String path, int pageOffset) {
        return 0;
    }
}
