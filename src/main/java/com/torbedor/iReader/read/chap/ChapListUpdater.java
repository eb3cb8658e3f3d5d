/*
 * Keeps a chapter list for one magazine as a local XML file, fetches newer entries over HTTP, and
 * reports lists to two callbacks. download() reads the local file's version number, requests a URL
 * built from it into a temporary ".ifix" file, and on the completion event parses both files,
 * writes the merged list back and notifies the listener. startLoad() and loadSync() only parse the
 * existing local file, and report to the callback. ChapListHandler is the SAX handler that both
 * paths use; saveResultFile writes the same tags it reads. The instance fields magazineId,
 * chapListPath, tempPath, cancelled and httpChannel are shared by every path, and each call
 * overwrites them.
 */
package com.torbedor.iReader.read.chap;

import android.util.Xml;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.STR;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;
import org.xmlpull.v1.XmlSerializer;

public class ChapListUpdater {
    private static final String IFIX_SUFFIX = ".ifix";
    /**
     * Set by startLoad before it starts its worker thread and cleared by that thread, so a second
     * startLoad while one is running only updates magazineId and the path.
     */
    private volatile boolean loading = false;
    /**
     * Receives the results of a download through notifyUpdate.
     */
    private ChapterCallback listener;
    /**
     * Receives the results of a local load through notifyResult, and every error from notifyError,
     * including download errors.
     */
    private ChapterCallback callback;
    private int magazineId;
    private String chapListPath;
    /**
     * Set only in download(), as chapListPath plus IFIX_SUFFIX; the HTTP response is written here
     * and saveResultFile rewrites it before renaming it over chapListPath.
     */
    private String tempPath;
    /**
     * Set by cancel() and cleared again by download() after it cancels the previous request; while
     * it is true, parsing, saving and every notification are skipped.
     */
    private boolean cancelled;
    private HttpChannel httpChannel;

    /**
     * A null handler means parseFile failed or found no file, so it is reported as an error with
     * an empty message. The final arguments pass an empty message and a false update flag, because
     * a local load never changes the list.
     */
    private void notifyResult(final ChapListHandler handler) {
        if (handler == null) {
            notifyError("");
            return;
        }
        if (callback != null) {
            if (cancelled)
                return;
            callback.onChaptersLoaded(handler.code, this.magazineId, handler.newestItem,
                    handler.items, false, "", false);
        }
    }

    /**
     * Parses the local file on the calling thread and returns null when it is missing, unreadable
     * or cancelled.
     */
    public ChapListHandler loadSync(int magazine_id) {
        this.magazineId = magazine_id;
        this.chapListPath = getChapListPath(this.magazineId);
        ChapListHandler result = parseFile(chapListPath);
        return result;
    }
    private String getChapListPath(int magazine_id) {
        return PATH.getChapListPathName_New(magazine_id);
    }
    private void notifyError(final String msg) {
        if(cancelled) return;
        if (callback != null) {
            callback.onChaptersLoaded("", this.magazineId, null, null, false, msg, false);
        }
    }

    /**
     * Writes the merged chapter list to tempPath and then moves it over chapListPath. Nothing is
     * written if the new result is null, cancelled, or has an empty item list.
     */
    private void saveResultFile(ChapListHandler handler,
        ChapListHandler old_handler) {
        boolean hasResult = handler != null && !cancelled;
        if (hasResult) {
            // An empty item list from the server means there is nothing new, so the existing file
            // is left untouched; a null list still passes and may be saved from old items alone.
            hasResult = !(handler.items != null && handler.items.size() == 0);
        }

        if (!hasResult) {
            return;
        }

        BookInfo2 new_newest = handler.newestItem; // 新的最新章节
        ArrayList<BookInfo2> items = new ArrayList<BookInfo2>();
        // Old items are kept only when both results carry the same version string; new items are
        // appended after them. For example, 10 old items and 3 new items of the same version give
        // 13 entries, but if the versions differ only the 3 new ones are written.
        if (old_handler != null && old_handler.items != null
            && !old_handler.items.isEmpty()
            && handler.version.equals(old_handler.version)) {
            items.addAll(old_handler.items);
        }
        if (handler.items != null && !handler.items.isEmpty()) {
            items.addAll(handler.items);
        }
        // Keeps the previous newest chapter when the new response has no newest element.
        if (new_newest == null && old_handler != null) {
            new_newest = old_handler.newestItem;
        }
        int size = items.size();
        // With no items from either source, the temporary file is neither written nor renamed.
        if (size == 0)
            return;
        FileOutputStream stream = null;
        try {
            File file = new File(tempPath);
            file.createNewFile();
            stream = new FileOutputStream(file);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(stream, "UTF-8");

            serializer.startDocument("UTF-8", Boolean.FALSE);
            serializer.startTag(null, ChapListHandler.TAG_RESULT);
            serializer.startTag(null, ChapListHandler.TAG_CODE);
            serializer.text(handler.code);
            serializer.endTag(null, ChapListHandler.TAG_CODE);

            // The parser ignores this element, so the written value has no effect on a later read.
            serializer.startTag(null, "msg");
            serializer.text("");
            serializer.endTag(null, "msg");

            serializer.startTag(null, ChapListHandler.TAG_VS);
            serializer.text(String.valueOf(handler.serverVs));
            serializer.endTag(null, ChapListHandler.TAG_VS);

            serializer.startTag(null, ChapListHandler.TAG_NEWEST);
            // An empty newest element is still written, so on a later read newestItem is created
            // with null fields.
            if (new_newest != null) {
                serializer.startTag(null, ChapListHandler.TAG_VID);
                serializer.text(new_newest.name);
                serializer.endTag(null, ChapListHandler.TAG_VID);

                serializer.startTag(null, ChapListHandler.TAG_DT);
                serializer.text(new_newest.summary);
                serializer.endTag(null, ChapListHandler.TAG_DT);
            }
            serializer.endTag(null, ChapListHandler.TAG_NEWEST);
            serializer.startTag(null, ChapListHandler.TAG_DATA);
            for (int i = 0; i < size; i++) {
                BookInfo2 info = items.get(i);
                serializer.startTag(null, ChapListHandler.TAG_BK);

                serializer.startTag(null, ChapListHandler.TAG_BID);
                // Each field is written under the tag it is read from in
                // ChapListHandler.endElement (author under name, url under displayName, name under
                // vid, summary under dt), so the saved file reads back into the same BookInfo2
                // values. Null fields are written as empty text.
                serializer.text(STR.isEmptyNull(info.id) ? "":info.id);
                serializer.endTag(null, ChapListHandler.TAG_BID);

                serializer.startTag(null, ChapListHandler.TAG_NAME);
                serializer.text(STR.isEmptyNull(info.author) ? "":info.author);
                serializer.endTag(null, ChapListHandler.TAG_NAME);

                serializer.startTag(null, ChapListHandler.TAG_DISPLAY_NAME);
                serializer.text(STR.isEmptyNull(info.url) ? "":info.url);
                serializer.endTag(null, ChapListHandler.TAG_DISPLAY_NAME);

                serializer.startTag(null, ChapListHandler.TAG_VID);
                serializer.text(STR.isEmptyNull(info.name) ? "":info.name);
                serializer.endTag(null, ChapListHandler.TAG_VID);

                serializer.startTag(null, ChapListHandler.TAG_DT);
                serializer.text(STR.isEmptyNull(info.summary) ? "":info.summary);
                serializer.endTag(null, ChapListHandler.TAG_DT);

                serializer.startTag(null, ChapListHandler.TAG_PIC);
                serializer.text(STR.isEmptyNull(info.cover) ? "":info.cover);
                serializer.endTag(null, ChapListHandler.TAG_PIC);

                serializer.endTag(null, ChapListHandler.TAG_BK);
            }
            serializer.endTag(null, ChapListHandler.TAG_DATA);

            serializer.endTag(null, ChapListHandler.TAG_RESULT);
            serializer.endDocument();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FILE.close(stream);
        }
        // A cancel that arrives while the file is being written leaves the old list in place; only
        // the temporary file holds the new content.
        if (cancelled) {
            return;
        }

        // The delete removes what is left under tempPath if the rename did not take it.
        FILE.rename(tempPath, chapListPath);
        FILE.delete(tempPath);

    }

    /**
     * Parses the chapter list XML into code, version, server version, the newest chapter and a
     * list of items. parseState is a bit mask of the elements that are open. Because several flags
     * share bits (FLAG_NAME 768 contains the FLAG_VID 512 and FLAG_BID 256 bits), endElement
     * compares the whole mask for equality instead of testing single bits.
     */
    protected class ChapListHandler extends DefaultHandler2 {

        private int parseState;
        private String version = "";
        /**
         * code
         */
        protected String code = "";

        protected ArrayList<BookInfo2> items = new ArrayList<BookInfo2>();
        private BookInfo2 newestItem;
        private BookInfo2 currentItem;
        private int serverVs = 0;
        private StringBuilder textBuffer = new StringBuilder();

        private static final int FLAG_CODE = 1;
        private static final int FLAG_DATA = 2;
        /**
         * Equals FLAG_DATA | FLAG_CODE, so a vid inside newest gives 512 | 3 = 515, which differs
         * from a vid inside data and bk, 512 | 16 | 2 = 530.
         */
        private static final int FLAG_NEWEST = 2 | 1;
        private static final int FLAG_VER = 4;
        private static final int FLAG_VS = 4 | 1;
        private static final int FLAG_BK = 16;
        private static final int FLAG_BID = 256;
        /**
         * Example: data sets 2, bk adds 16 and bid adds 256, giving 274, this value.
         */
        private static final int FLAG_BID_ITEM = 256 | 16 | 2;
        private static final int FLAG_NAME = 768;
        private static final int FLAG_NAME_ITEM = 768 | 16 | 2;
        private static final int FLAG_VID = 512;
        private static final int FLAG_VID_IN_NEWEST = 512 | 2 | 1;
        private static final int FLAG_VID_ITEM = 512 | 16 | 2;
        private static final int FLAG_DT = 1024;
        private static final int FLAG_DT_IN_NEWEST = 1024 | 2 | 1;
        private static final int FLAG_DT_ITEM = 1024 | 16 | 2;
        private static final int FLAG_PIC = 1280;
        private static final int FLAG_PIC_ITEM = 1280 | 16 | 2;
        private static final int FLAG_DISPLAY_NAME = 1536;
        private static final int FLAG_DISPLAY_NAME_ITEM = 1536 | 16 | 2;

        private static final String TAG_RESULT = "result";
        private static final String TAG_CODE = "code";
        private static final String TAG_VER = "ver";
        private static final String TAG_BODY = "body";
        private static final String TAG_NEWEST = "newest";
        private static final String TAG_DATA = "data";
        private static final String TAG_BID = "bid";
        private static final String TAG_NAME = "name";
        private static final String TAG_VID = "vid";
        private static final String TAG_DT = "dt";
        private static final String TAG_VS = "vs";
        private static final String TAG_PIC = "pic";
        private static final String TAG_BK = "bk";
        private static final String TAG_DISPLAY_NAME = "displayName";

        /**
         * Private, so only ChapListUpdater creates handlers, one for each parsed file.
         */
        private ChapListHandler() {
        }

        @Override
        public void characters(char[] ch, int start, int characters)
                throws SAXException {
            super.characters(ch, start, characters);
            // SAX may deliver one element's text in several chunks, so the chunks are appended
            // instead of replacing the buffer.
            textBuffer.append(ch, start, characters);
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            // Clears any text gathered from a parent element, so the buffer holds only the text of
            // the element just opened.
            textBuffer.setLength(0); // reset

            if (localName.compareTo(TAG_VER) == 0) {
                parseState |= FLAG_VER;
            } else if (localName.compareTo(TAG_CODE) == 0) {
                parseState |= FLAG_CODE;
            } else if (localName.compareTo(TAG_VS) == 0) {
                parseState |= FLAG_VS;
            } else if (localName.compareTo(TAG_NEWEST) == 0) {
                // A fresh object for each newest element; when the file has none, newestItem stays
                // null.
                newestItem = new BookInfo2();
                parseState |= FLAG_NEWEST;
            } else if (localName.compareTo(TAG_BK) == 0) {
                currentItem = new BookInfo2();
                parseState |= FLAG_BK;
            } else if (localName.compareTo(TAG_BID) == 0) {
                parseState |= FLAG_BID;
            } else if (localName.compareTo(TAG_NAME) == 0) {
                parseState |= FLAG_NAME;
            } else if (localName.compareTo(TAG_VID) == 0) {
                parseState |= FLAG_VID;
            } else if (localName.compareTo(TAG_DT) == 0) {
                parseState |= FLAG_DT;
            } else if (localName.compareTo(TAG_PIC) == 0) {
                parseState |= FLAG_PIC;
            } else if (localName.compareTo(TAG_DATA) == 0) {
                parseState |= FLAG_DATA;
            } else if (localName.compareTo(TAG_DISPLAY_NAME) == 0) {
                parseState |= FLAG_DISPLAY_NAME;
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            super.endElement(uri, localName, qName);
            // Empty elements assign nothing, so fields keep their defaults, such as code "" and
            // serverVs 0.
            if (textBuffer.length() > 0) {
                String value = textBuffer.toString();
                // Only matches when code is the sole open flagged element, that is, a direct child
                // of result.
                if (parseState == FLAG_CODE) // code
                {
                    code = value;

                } else if (localName.compareTo(TAG_VS) == 0) {
                    try {
                        serverVs = Integer.parseInt(value);
                    } catch (Exception e) {
                        serverVs = 0;
                    }
                } else if (parseState == FLAG_DT_IN_NEWEST) {
                    newestItem.summary = value;
                } else if (parseState == FLAG_VID_IN_NEWEST) {
                    newestItem.name = value;
                } else if (parseState == FLAG_BID_ITEM) {
                    currentItem.id = value;
                } else if (parseState == FLAG_DT_ITEM) {
                    currentItem.summary = value;
                } else if (parseState == FLAG_NAME_ITEM) {
                    currentItem.author = value;
                } else if (parseState == FLAG_VID_ITEM) {
                    currentItem.name = value;
                } else if (parseState == FLAG_PIC_ITEM) {
                    currentItem.cover = value;
                } else if (parseState == FLAG_VER) {
                    version = value;
                } else if (parseState == FLAG_DISPLAY_NAME_ITEM) {
                    currentItem.url = value;
                }
                // Cleared after use so closing a parent does not reuse the child's text.
                textBuffer.setLength(0);
            }

            if (localName.compareTo(TAG_VER) == 0) {
                parseState &= ~FLAG_VER;
            } else if (localName.compareTo(TAG_CODE) == 0) {
                parseState &= ~FLAG_CODE;
            } else if (localName.compareTo(TAG_VS) == 0) {
                parseState &= ~FLAG_VS;
            } else if (localName.compareTo(TAG_NEWEST) == 0) {
                parseState &= ~FLAG_NEWEST;
            } else if (localName.compareTo(TAG_BK) == 0) {
                parseState &= ~FLAG_BK;
                // Each closed bk adds its item, in document order.
                items.add(currentItem);
            } else if (localName.compareTo(TAG_BID) == 0) {
                parseState &= ~FLAG_BID;
            } else if (localName.compareTo(TAG_NAME) == 0) {
                parseState &= ~FLAG_NAME;
            } else if (localName.compareTo(TAG_VID) == 0) {
                parseState &= ~FLAG_VID;
            } else if (localName.compareTo(TAG_DT) == 0) {
                parseState &= ~FLAG_DT;
            } else if (localName.compareTo(TAG_PIC) == 0) {
                parseState &= ~FLAG_PIC;
            } else if (localName.compareTo(TAG_DATA) == 0) {
                parseState &= ~FLAG_DATA;
            } else if (localName.compareTo(TAG_DISPLAY_NAME) == 0) {
                parseState &= ~FLAG_DISPLAY_NAME;
            }
        }
    }

    /**
     * Copies httpChannel into a local variable before cancelling it, then drops it, so later
     * events are dropped through the cancelled flag.
     */
    public synchronized void cancel() {
        cancelled = true;
        AbsHttpChannel tempChannel = httpChannel;
        if (tempChannel != null)
            tempChannel.cancel();
        httpChannel = null;
    }

    public synchronized void setListener(ChapterCallback listener) {
        this.listener = listener;
    }

    /**
     * magazineId and chapListPath are updated even when a load is already running, and that thread
     * reads the current magazineId when it starts work. The callback is invoked on the new
     * background thread.
     */
    public synchronized void startLoad(int magazine_id) {
        this.magazineId = magazine_id;
        this.chapListPath = getChapListPath(this.magazineId);
        if (loading) {
            return;
        }
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyResult(loadSync(magazineId));
                loading = false;
            }
        }).start();
    }

    public synchronized void setCallback(ChapterCallback callback) {
        this.callback = callback;
    }

    /**
     * The last argument is true when there was no old list or the server version grew. download()
     * sets old_handler to null when the version grew, so both cases arrive here as null.
     */
    private void notifyUpdate(final ChapListHandler handler,
            ChapListHandler old_handler) {
        if (handler == null) {
            notifyError("");
            return;
        }
        if (listener != null) {
            if (cancelled) {
                return;
            }
            listener.onChaptersLoaded(handler.code, this.magazineId,
                    handler.newestItem, handler.items, false, "",

            (old_handler == null || handler.serverVs > old_handler.serverVs));
        }
    }

    /**
     * Returns null and deletes tempPath when the file is missing or parsing fails; parse errors
     * are also reported through notifyError.
     */
    private ChapListHandler parseFile(String path) {
        if (cancelled)
            return null;
        if (!FILE.isExist(path)) {

            FILE.delete(tempPath);
            return null;
        }
        SAXParserFactory factory = SAXParserFactory.newInstance();
        FileInputStream inputStream = null;
        try {
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            // 不解析外部实体
            try {
                // Each feature is set on its own call, and a parser that rejects a feature keeps
                // its default setting for it.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // 解析器不支持时保持默认
            }
            ChapListHandler handler = new ChapListHandler();
            inputStream = new FileInputStream(path);
            reader.setContentHandler(handler);
            InputSource is = new InputSource(inputStream);
            reader.parse(is);
            return handler;
        } catch (IOException e) {
            e.printStackTrace();
            notifyError("--ParserConfigurationException--");
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            notifyError("--ParserConfigurationException--");
        } catch (SAXException e) {
            e.printStackTrace();
            notifyError("--SAXException--");
        } finally {
            FILE.close(inputStream);
        }
        // Reached only after an exception, because a successful parse returns inside the try
        // block.
        FILE.delete(tempPath);
        return null;

    }

    /**
     * 构造url
     * 
     * @param m_id
     *            杂志id
     * @param v_id
     *            章节id
     * @param vs
     *            本地最后版本
     */
    private String buildUrl(int m_id, int v_id, int vs) {
        // Example: a base of "base" with m_id 5, v_id 12 and vs 3 gives
        // "base?dt=xml&m_id=5&v_id=12&vs=3", which URL.appendURLParam then extends.
        StringBuilder builder = new StringBuilder();
        String url = MagazineUpdater.getMagazineUrl();
        if (STR.isEmptyNull(url)) {
            url = "http://cps.example/cps/v1/getMagazineByVersion";
        }

        builder.append(url);
        // The question mark is added only when the base has none.
        if (!url.contains("?")) {
            builder.append("?");
        }
        builder.append("dt=xml");
        builder.append("&m_id=");
        builder.append(m_id);
        builder.append("&v_id=");
        builder.append(v_id);
        builder.append("&vs=");
        builder.append(vs);
        url = builder.toString();
        return URL.appendURLParam(url);
    }

    /**
     * 下载书籍目录
     * 
     * @param magazine_id
     *            杂志id
     * @param chapter_id
     *            章节id
     */
    public void download(int magazine_id, int chapter_id) {
        // When getNetType returns -1 the method returns before any state changes, so the previous
        // request and files stay as they were.
        if (Device.getNetType() == -1) {
            return;
        }

        this.magazineId = magazine_id;
        this.chapListPath = getChapListPath(this.magazineId);
        // Without a local file the chapter id is forced to 0, and the vs sent below is also 0
        // because parseFile returns null.
        if (!FILE.isExist(chapListPath)) {
            chapter_id = 0;
        }
        tempPath = chapListPath + IFIX_SUFFIX; // 下载文件中
        FILE.delete(tempPath);
        // Cancels any earlier request before the flag is cleared again, so only the new request
        // can save or notify.
        cancel();
        cancelled = false;
        httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {

                    @Override
                    public void onHttpEvent(AbsHttpChannel httpChannel,
                            int eventType, Object param) {
                        ChapListHandler handler = null;
                        switch (eventType) {
                            case 0:
                                // Posts the error to the application handler instead of calling
                                // the callback on the channel's thread.
                                IreaderApplication.getInstance().getHandler()
                                        .post(new Runnable() {

                                            @Override
                                            public void run() {
                                                notifyError("HTTP.EVENT_ON_ERROR");
                                            }
                                        });

                                break;
                            case 7:
                                // Both files are parsed on the thread that delivers the event, and
                                // so are the save and the notification.
                                handler = parseFile(tempPath);
                                ChapListHandler old_handler = parseFile(chapListPath);
                                try {
                                    // A null handler or old_handler throws here and the exception
                                    // is swallowed, so the merge goes ahead with whatever was
                                    // parsed. When the server version is newer, the old file and
                                    // old items are dropped and only the new items are saved.
                                    if (handler.serverVs > old_handler.serverVs) {
                                        FILE.delete(chapListPath);
                                        old_handler = null;
                                    }
                                } catch (Throwable e) {

                                }
                                saveResultFile(handler, old_handler);
                                notifyUpdate(handler, old_handler);
                                break;
                        }
                    }
                });

        // Reads the local file's serverVs so the request carries the version already stored, or 0
        // when there is none.
        ChapListHandler tempHandler = parseFile(chapListPath);
        int vs = tempHandler != null ? tempHandler.serverVs : 0;
        String url = buildUrl(magazine_id, chapter_id, vs);
        if (httpChannel != null)
            httpChannel.getUrlFile(url, tempPath);// 下载文件
    }

}
