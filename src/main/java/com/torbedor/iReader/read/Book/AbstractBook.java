/*
 * Ties a book file to its database record and a native reading core, and holds static helpers that
 * create, store and delete books. createBook picks a subclass by file extension. The constructor
 * then loads or inserts the BookItem record, copies resource fields from the file's own properties
 * and takes the saved read position as the open position. Most instance methods pass through to
 * the core given by setCore, returning 0, -1, "" or null when none is set, while subclasses supply
 * the format, bookmarks, ideas, highlights and positions. The delete helpers clear database rows
 * on a background executor and then remove files in one of two ways, depending on the record type.
 */
package com.torbedor.iReader.read.Book;

import android.database.Cursor;
import android.util.Log;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.BookInfo;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.Positon;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.cartoon.CartoonBookUtils;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubKeys;
import com.torbedor.iReader.idea.ChapterLoader;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.ui.bean.FeeInfo;
import com.torbedor.iReader.threadpool.BackgroundTaskExecutor;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.httpserver.IHttpStream;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 抽象的图书
 */
public abstract class AbstractBook
{
    //region Fields and Constants

    public static final int CODE_20708                = 20708;
    public static final int CODE_20707                = 20707;
    public static final int CODE_408                  = 408;
    public static final int CODE_20706                = 20706;
    public static final int CODE_407                  = 407;
    public static final int CODE_406                  = 406;
    public static final int CODE_405                  = 405;
    public static final int CODE_20704                = 20704;
    public static final int CODE_ZERO_ALT             = 0;
    public static final int CODE_0                    = 0;
    /**
     * TYPE_FIVE, TYPE_NINE and TYPE_TEN are compared in the constructor with the type
     * FileItem.getInitBookType reads from the file name.
     */
    public static final int TYPE_ONE                  = 1;
    public static final int TYPE_TWO                  = 2;
    protected static final int STATE_TWO              = 2;
    public static final int TYPE_THREE                = 3;
    public static final int TYPE_FOUR                 = 4;
    public static final int TYPE_FIVE                 = 5;
    public static final int TYPE_SIX                  = 6;
    public static final int TYPE_SEVEN                = 7;
    public static final int TYPE_EIGHT                = 8;
    public static final int TYPE_NINE                 = 9;
    public static final int TYPE_TEN                  = 10;
    public  static final String ABS_BOOK_TAG            = "AbsBook";
    /**
     * Values for bookState; the constructor starts every book at STATE_ONE.
     */
    protected static final int  STATE_ZERO              = 0;
    protected static final int  STATE_ONE               = 1;
    protected static final int  STATE_THREE             = 3;
    protected String            extra;
    protected     List<ChapterItem>        chapters;
    /**
     * Held weakly, so this book does not keep the ChapterLoader from being garbage collected.
     */
    protected     WeakReference<ChapterLoader> ideaRef;
    protected     core      core;
    protected     FeeInfo   readBean;
    protected     IHttpStream       httpStream;
    protected     int               bookState;
    /**
     * Copied from the file's property for types 24 and 5 in the constructor; isVLayoutSupported
     * allows vertical layout for those types only when this is false.
     */
    public        boolean           fineBook;
    protected     BookItem          bookItem;
    /**
     * Filled lazily by getBookProperty, from a LayoutCore or else from the core's BookInfo;
     * getBookState(true) clears it so it is read again.
     */
    public        Book_Property bookProperty;
    /**
     * The saved read position of the record, until setOpenPosition replaces it.
     */
    protected     String            openPosition;
    /**
     * The constructor sets this true only when it had to create the database record.
     */
    protected     boolean           loaded;
    /**
     * Set by initLayout from isVerticalLayout, or directly by setVLayout.
     */
    protected     boolean           vLayout;

    //endregion
    
    //region Constructor

    protected AbstractBook(String filename)
    {
        bookState = STATE_ONE;
        // A null result means the file has no row yet, and the branch below creates one.
        bookItem = DBAdapter.getInstance().queryBook(filename);
        // Taken from the file name, not from the record's mType, so it is known before any record
        // exists.
        int type = FileItem.getInitBookType(filename);
        if (bookItem == null)
        {
            // not in the database yet: create the record
            setLoaded(true);
            bookItem=new BookItem(filename);
            // This runs the subclass override while the base constructor is still running, before
            // any subclass field is set. getFormatType must not depend on subclass state.
            bookItem.mType = getFormatType();
            bookItem.mBookSrc = 4;
            // New records go into the shelf class currently selected in the general config.
            bookItem.mClass = ConfigMgr.getInstance().getGeneralConfig().mBookShlefCurrClass;
            // insertBook returns the row id, kept in mID for later updates and deletes.
            bookItem.mID = DBAdapter.getInstance().insertBook(bookItem);
            // For file types 10 and 9, the new record takes its book id from the file's own
            // property, when the file has one.
            if(type == TYPE_TEN || type == TYPE_NINE)
            {
                Book_Property bookProperty = getFileBookProperty(filename);
                if(bookProperty != null)
                {
                    bookItem.mBookID = bookProperty.getBookId();
                }
            }
        }
        // Runs for existing and new records alike, so a type 24 or 5 file refreshes its resource
        // fields on every construction.
        if (type == 24 || type == TYPE_FIVE)
        {
            Book_Property bookProperty = getFileBookProperty(filename);
            if (bookProperty != null)
            {
                bookItem.mResourceId = bookProperty.getBookMagazineId();
                bookItem.mResourceName = bookProperty.getBookMagazineName();
                bookItem.mResourceType = bookProperty.getZYBookType();
                fineBook = bookProperty.isFineBookNotFromEbk;
                if (core instanceof LayoutCore)
                {
                    ((LayoutCore)core).setFineBook(fineBook);
                }
            }
        }
        // Subclasses and callers may replace this through setOpenPosition before the core opens
        // the book.
        openPosition = bookItem.mReadPosition;

    }

    /**
     * Reads a file's properties through a static LayoutCore call, so no core instance has to be
     * open.
     */
    public static Book_Property getFileBookProperty(String fileName)
    {
        return LayoutCore.getFileBookProperty(fileName);
    }
    
    //endregion

    public static void fixSerializedBookId(BookItem item)
    {

        // Only type 24 records are changed; all others return untouched.
        if (item.mType != 24)
            return;

        // Acts only while the id is still 0 and the file lies under the serialized epub root
        // directory.
        if (item.mBookID == 0 && !STR.isEmptyNull(item.mFile) && item.mFile.startsWith(PATH.getSerializedEpubRootDir()))
        {
            try
            {
                // the book id is the name of the folder holding the file
                int lastIndex = item.mFile.lastIndexOf(File.separator);
                // Example: for root/123/book.epub, lastIndex points at the separator before
                // book.epub and preIndex at the one before 123, so the substring 123 becomes
                // mBookID.
                int preIndex = item.mFile.lastIndexOf(File.separator, lastIndex - 1);
                int bookId = Integer.parseInt(item.mFile.substring(preIndex + 1, lastIndex));

                item.mBookID = bookId;

            } catch (Exception e)
            {
                // A folder name that does not parse as an int leaves mBookID at 0.
                e.printStackTrace();
            }

        }

    }

    /**
     * Drops the stored keys of a type 24 book, first recovering its id from the path when the
     * record lacks it; null and other types do nothing.
     */
    public static void deleteSerializedEpub(BookItem item)
    {

        if (item == null)
            return;

        if (item.mType == 24)
        {
            fixSerializedBookId(item);
            SerializedEpubKeys.removeSerializedEpub(item.mBookID);
        }
    }


    /**
     * Picks the subclass by extension, compared with equals, so case must match what FILE.getExt
     * returns. Any other extension falls back to DocBookReader, the class also used for txt. A
     * null name or a missing file gives null.
     */
    public static AbstractBook createBook(String fileName)
    {
        if (fileName == null)
        {
            return null;
        }
        if (!FILE.isExist(fileName))
        {
            return null;
        }
        String ext = FILE.getExt(fileName);
        if ("ebk3".equals(ext))
        {
            return new LocalBook(fileName);
        }
        else if ("txt".equals(ext))
        {
            return new DocBookReader(fileName);
        }
        else if ("epub".equals(ext))
        {
            return new EpubBook(fileName);
        }

        else if ("ebk2".equals(ext))
        {
            return new FixedLayoutBookReader(fileName);
        }
        else if ("umd".equals(ext))
        {
            return new PlainBookReader(fileName);
        }
        else if ("chm".equals(ext))
        {
            return new ChmBookReader(fileName);
        }
        else if ("opub".equals(ext))
        {
            return new OpubBook(fileName);
        }
        else if ("mobi".equals(ext))
        {
            return new SubTypeBookReader(fileName);
        }
        else if ("zyepub".equals(ext))
        {
            return new DownloadableBook(fileName);
        }
        return new DocBookReader(fileName);
    }


    /**
     * Does its work on a background thread, so the caller returns before anything is deleted.
     * isDeleteFiles only decides whether the record row goes; bookmarks and highlights of the row
     * id are removed in every case. isDeleteItem chooses between deleting all files and only
     * dropping serialized epub keys.
     */
    public static void deleteBookData(final BookItem book, final boolean isDeleteFiles,
            final boolean isDeleteItem)
    {
        if (book == null)
        {
            return;
        }
        BackgroundTaskExecutor.execute(new Runnable()
        {

            @Override
            public void run()
            {
                // mID is the database row id, used for the rows below; mBookID, compared with the
                // TTS bean, is the book's own id.
                long bookId = book.mID;
                if (isDeleteFiles)
                {
                    DBAdapter.getInstance().deleteBook(bookId);
                }
                DBAdapter.getInstance().deleteBookMarkByBookId(bookId);
                DBAdapter.getInstance().deleteHighLightByBookId(bookId);

                TTSSaveBean savedTTSBean = TtsUtils.loadSavedBean();
                if (savedTTSBean != null && savedTTSBean.getBookID() == book.mBookID)
                {
                    // For the book saved for TTS, only the cartoon folder is deleted, and only
                    // when mDownTotalSize carries the cartoon flag.
                    if (CartoonBookUtils.isCartoonFlag(book.mDownTotalSize))
                    {
                        File bookDir = new File(PATH.getCartoonDir(String.valueOf(book.mBookID)));
                        FILE.deleteDirectorySafe(bookDir);
                    }
                    // the book is the one saved for TTS: its files are kept
                    return;
                }

                if (isDeleteItem)
                {
                    deleteBookFiles(book);
                }
                else
                {
                    deleteSerializedEpub(book);
                }
            }

        });

    }

    /**
     * Always deletes the files as well, since isDeleteItem is true; isDeleteFiles still controls
     * the row.
     */
    public static void removeBook(final BookItem book, final boolean isDeleteFiles)
    {
        deleteBookData(book, isDeleteFiles, true);
    }

    /**
     * Removes the files of a reading-history entry without touching the database; an id that
     * Util.parseInt turns into 0 stops it before anything is deleted.
     */
    public static void deleteHistoryBook(final ReadHistoryModel book)
    {
        if (book == null)
        {
            return;
        }
        int bookId = Util.parseInt(book.bookId);
        if (bookId == 0)
        {
            return;
        }
        String path = book.bookPath;
        // Type 24 books keep a whole folder per id, removed together with their keys; other books
        // are a single file plus a chapter cache.
        if (book.type == 24)
        {
            SerializedEpubKeys.removeSerializedEpub(bookId);

            File bookDir = new File(PATH.getSerializedEpubBookDir(bookId));
            FILE.deleteDirectorySafe(bookDir);
        }
        else
        {
            FILE.deleteFileSafe(path);
            FILE.clearChapCache(bookId);
        }
        // Runs for both branches: cache and cover file names come from the path, the chapter list
        // name from the id.
        FILE.deleteFileSafe(PATH.getBookCachePathNamePostfix(path));
        FILE.deleteFileSafe(PATH.getCoverPathName(path));
        FILE.deleteFileSafe(PATH.getChapListPathName_New(bookId));
    }

    /**
     * Stores a book that has no database row yet.
     */
    public static void insertBookItem(BookItem book)
    {
        if (book == null)
        {
            return;
        }
        // mID takes the new row id, so a later saveTempBook updates this row instead of inserting
        // again.
        book.mID = DBAdapter.getInstance().insertBook(book);
    }

    /**
     * Stores a book read without being on the shelf: its record is kept, hidden from the shelf.
     */
    public static void saveTempBook(BookItem book)
    {
        if (book == null)
        {
            return;
        }
        book.mShelfHide = true;
        // A positive mID means the row already exists and is updated; otherwise a new row is
        // inserted.
        if (book.mID > 0)
        {
            DBAdapter.getInstance().updateBook(book);
        }
        else
        {
            insertBookItem(book);
        }
    }

    /**
     * Re-reads the resource fields of the book file into its record, as the constructor does for
     * types 24 and 5, before the book goes back on the shelf.
     */
    public static void prepareBook(BookItem book)
    {
        // book must not be null; when the file has no property, nothing changes and nothing is
        // written.
        Book_Property bookProperty = getFileBookProperty(book.mFile);
        if (bookProperty != null)
        {
            book.mResourceId = bookProperty.getBookMagazineId();
            book.mResourceName = bookProperty.getBookMagazineName();
            book.mResourceType = bookProperty.getZYBookType();
            DBAdapter.getInstance().updateBook(book);
        }
    }

    public static void removeBookDefault(final BookItem book)
    {
        removeBook(book, true);
    }

    /**
     * Deletes a book's files from its record, like deleteHistoryBook but without the zero-id
     * check.
     */
    public static void deleteBookFiles(BookItem book)
    {
        if (book == null)
        {
            return;
        }
        String path = book.mFile;
        if (book.mType == 24)
        {
            // The record may lack its id; it is recovered from the folder name before the keys and
            // the folder are removed.
            fixSerializedBookId(book);
            SerializedEpubKeys.removeSerializedEpub(book.mBookID);

            File bookDir = new File(PATH.getSerializedEpubBookDir(book.mBookID));
            FILE.deleteDirectorySafe(bookDir);
        }
        else
        {
            FILE.deleteFileSafe(path);
            FILE.clearChapCache(book.mBookID);
        }

        // For type 24 books the path used here is still mFile, not the book folder.
        FILE.deleteFileSafe(PATH.getBookCachePathNamePostfix(path));
        FILE.deleteFileSafe(PATH.getCoverPathName(path));
        FILE.deleteFileSafe(PATH.getChapListPathName_New(book.mBookID));

    }

    /**
     * Keeps the first non-null result. A LayoutCore is asked first; otherwise a property is built
     * from the core's BookInfo. core must be set whenever nothing is cached yet.
     */
    public Book_Property getBookProperty()
    {
        if (bookProperty == null && isLayoutCore())
        {
            bookProperty = ((LayoutCore) core).getBookProperty();
        }
        if (bookProperty == null)
        {
            BookInfo info = core.getBookInfo();
            if (info != null)
            {
                bookProperty = new Book_Property(info);
            }
        }

        return bookProperty;
    }

    public final int getBookState()
    {
        return bookState;
    }

    /**
     * The book's property as the core reports it, null when the core has none; reload drops the
     * cached one first.
     */
    public Book_Property getBookState(boolean reload)
    {
        if (reload)
        {
            bookProperty = null;
        }
        return getBookProperty();
    }

    /**
     * Whether the chapter chapId (one-based) is marked missing in the catalog.
     */
    public boolean isMissingChap(int chapId)
    {
        // Example: chapId 1 checks index 0; chapId 0, a chapId past the list size or a null list
        // gives false.
        ArrayList<ChapterItem> list = getChapters(false);
        int index = chapId - 1;
        return list != null && index >= 0 && index < list.size() && list.get(index).mMissing;
    }

    /**
     * Reads only the cached property without loading it, so the result stays 0 until
     * getBookProperty has run.
     */
    public int getLayoutType()
    {
        if (bookProperty != null)
        {
            return bookProperty.getLayoutType();
        }
        return 0;
    }

    public core getCore()
    {
        return core;
    }

    public int getChapterIndex()
    {
        if (core == null)
        {
            return 0;
        }
        return core.getChapIndexCur();
    }

    public FeeInfo getReadBean()
    {
        return readBean;
    }

    public String getPosition()
    {
        if (core == null)
        {
            return "";
        }
        return core.getPosition();
    }

    /**
     * Maps the core's current chapter index to its catalog index; 0 without a core.
     */
    public int getCatalogIndex()
    {
        if (core == null)
        {
            return 0;
        }
        return core.getChapterCatalogIndex(core.getChapIndexCur());
    }

    // The catalog handed to the core opens with the book's id and name.
    public int getCatalogStartId()
    {
        return bookItem.mBookID;
    }

    public String getCatalogStartInfo()
    {
        return bookItem.mName;
    }

    /**
     * null without a core.
     */
    public String getChapterName(String position)
    {
        if (core == null)
        {
            return null;
        }
        return core.getChapterNameByPosition(position);
    }

    public String getOpenPosition()
    {
        return openPosition;
    }

    public LayoutCore getLayoutCore()
    {
        if (isLayoutCore())
        {
            return (LayoutCore) core;
        }
        return null;
    }

    public final BookItem getBookItem()
    {
        return bookItem;
    }

    /**
     * Uses only the cached property, so this is false before getBookProperty has run.
     */
    public boolean isZYEpubTrial()
    {
        return bookProperty != null && bookProperty.isZYEpubTrail();
    }


    //region Getter & Setter

    public ArrayList<ChapterItem> getChapterList(boolean isForce, final MsgLiveData<ArrayList<ChapterItem>> chaptersLiveData)
    {
        return getChapters(isForce);
    }
    
    public void setCore(core coreParam)
    {
        core = coreParam;
    }
    

    /**
     * Calls openCore only when a core exists and has not opened the book yet, returning its
     * result; otherwise, including when the book is already open, -1.
     */
    public int openBookIfNeeded()
    {
        if (core != null) {
            if (!core.isBookOpened())
                return openCore();
        }
        return -1;
    }

    public void setReadBean(FeeInfo readBeanParam)
    {
        readBean = readBeanParam;
    }
    
    public void setIdeaRef(WeakReference<ChapterLoader> ideaRefIn)
    {
        ideaRef = ideaRefIn;
    }
    
    public void setExtra(String extra)
    {
        this.extra = extra;
    }

    public String getExtra()
    {
        return extra;
    }

    /**
     * Logs the new position and the calling stack trace at debug level before storing it.
     */
    public void setOpenPosition(String position)
    {
        LOG.D("AbsBook", "setOpenBookPosition:" + position);
        LOG.D("dbg","setOpenBookPosition 中的 :" + position);
        LOG.D("dbg", Log.getStackTraceString(new Throwable()));
        openPosition = position;
    }
    
    public void setVLayout(boolean vLayout)
    {
        this.vLayout = vLayout;
    }

    public boolean isFineBook()
    {
        return fineBook;
    }


    public final boolean isLoaded()
    {
        return loaded;
    }

    public void setLoaded(boolean loaded)
    {
        this.loaded = loaded;
    }

    public final boolean isCoreOpened()
    {
        if (null != core && core.isBookOpened())
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * A layout type set by the book wins: 2 means vertical, 1 horizontal. Otherwise the reader
     * setting mIsVLayout applies, but only for formats isVLayoutSupported allows. Example: layout
     * type 0, format type 5 and fineBook false follow the setting.
     */
    public boolean isVerticalLayout()
    {
        if (getLayoutType() == 2)
        {
            return true;
        }
        if (getLayoutType() == 1)
        {
            return false;
        }
        
        if (this.isVLayoutSupported())
        {
            if (ConfigMgr.getInstance().getReadConfig().mIsVLayout == true)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        
        return false;
    }

    /**
     * false while no FeeInfo is set.
     */
    public boolean isChapterFree()
    {
        return readBean != null ? readBean.isAsset : false;
    }

    public boolean isLayoutCore()
    {
        return core instanceof LayoutCore;
    }

    /**
     * Format types 1, 2, 8, 9, 10 and 25 allow vertical layout; 5 and 24 allow it only when the
     * book is not a fine book; every other type does not.
     */
    public boolean isVLayoutSupported()
    {
        int bookType = getFormatType();
        if (bookType == 1 || bookType == 2)
        {
            return true;
        }
        if (bookType == 5 || bookType == 24)
        {
            return !isFineBook();
        }
        if (bookType == 25)
        {
            return true;
        }
        switch (bookType)
        {
            case 8:
            case 9:
            case 10:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only core book types 5 and 24 map the index through the catalog, with negative results
     * clamped to 0 (a mapped -1 becomes 0); other types get the index back unchanged, and 0 is
     * returned without a core.
     */
    public int toCatalogIndex(int index)
    {
        if (core == null)
        {
            return 0;
        }
        if (core.getBookInfo() != null
                && (core.getBookInfo().mBookType == 5 || core.getBookInfo().mBookType == 24))
        {
            index = core.getChapterCatalogIndex(index);
            if (index < 0)
            {
                index = 0;
            }
        }
        return index;
    }

    //endregion
    
    //region Abstract Methods

    /**
     * Adds a bookmark at the current page; readers without page positions add none.
     */
    public boolean addBookMark(String reflowString, float leftTopY, float rightButtomY)
    {
        return false;
    }
    
    public boolean onPageTurn(String pos, float left, float right)
    {
        return false;
    }
    
    public String getFormat()
    {
        return null;
    }

    public int getSubType() {
        return 0;
    }
    
    public int getOpenMode()
    {
        return 0;
    }
    
    /**
     * Stored as mType of new records and read by isVLayoutSupported.
     */
    public abstract int getFormatType();

    /**
     * Number of catalog entries of the opened book; 0 without a core.
     */
    public int getChapterCount()
    {
        if (core == null)
        {
            return 0;
        }
        return core.getCatalogCount();
    }
    
    public abstract IHttpStream getHttpStream();
    
    public abstract int getCurrentPage();
    
    
    public abstract ArrayList<LocalIdeaBean> getIdeas();
    
    public void addIdea(final LocalIdeaBean ideaBean, String position)
    {
    }
    
    public abstract ArrayList<BookHighLight> getHighLights();
    
    public abstract ArrayList<BookMark> getBookMarks();
    
    public abstract boolean deleteBookMarks(final ArrayList<BookMark> items);
    
    public abstract boolean deleteBookMark(BookMark bookMark);
    
    public abstract void removeIdea(final LocalIdeaBean idea);
    
    public String getPageText(String drawPage)
    {
        return null;
    }
    
    public void drawAt(Object objs, float left, float top)
    {
    }
    
    public void onPageChanged()
    {
    }

    public void scrollBy(float dx, float dy)
    {
    }

    public boolean supportsSelection()
    {
        return false;
    }

    public abstract Positon getPosition(String position);

    public abstract boolean isPaged();

    public abstract boolean selectAt(String position, float x, float y);

    /**
     * 是否对文本选中操作有反应
     */
    public boolean supportsTextSelection()
    {
        return false;
    }

    public boolean isDrawable()
    {
        return false;
    }


    public void onCloseCleanup()
    {
    }

    public boolean isPaginated()
    {
        return false;
    }

    public long getPageOffset(String position, int incr)
    {
        return 0;
    }

    public void close()
    {
    }

    public boolean isStreamed()
    {
        return false;
    }

    public abstract boolean hasCover();


    /**
     * Opens the record's file in the core; core must be set, which openBookIfNeeded checks before
     * calling.
     */
    protected int openCore()
    {
        return core.openBook(bookItem.mFile, null);
    }

    public abstract boolean isSearchable();
    
    /**
     * Only for a LayoutCore: reads the highlight rows of mID and passes the core each row whose
     * remark yields type 0, skipping the rest. An exception ends the loop early, and the cursor is
     * closed either way.
     */
    public void loadHighLights()
    {
        if (core != null && isLayoutCore())
        {
            Cursor cursor = DBAdapter.getInstance().queryHighLights(bookItem.mID);
            if (cursor == null)
            {
                return;
            }
            try
            {
                while (cursor.moveToNext())
                {
                    long id = cursor.getLong(cursor.getColumnIndex("id"));
                    String positionStart = cursor.getString(cursor.getColumnIndex("positionstart"));
                    String positionEnd = cursor.getString(cursor.getColumnIndex("positionend"));
                    int type = BookHighLight.getType(cursor.getString(cursor.getColumnIndex("remark")));
                    if (type == 0)
                    {
                        core.addHighlightItem(id, type, positionStart, positionEnd);
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                Util.close(cursor);
            }
        }
    }
    
    public boolean isDownloaded()
    {
        return true;
    }
    
    public abstract ArrayList<ChapterItem> getChapters(boolean isForce);
    
    public void onLayoutChanged(int chapNum)
    {
    }
    
    public void removeHighLight(BookHighLight highLight, int drawPage)
    {
    }

    /**
     * Saves the reading state (position, chapter, time) of the book.
     */
    public abstract void saveReadPosition(float start, float end);

    /**
     * Hands x and y to saveReadPosition as start and end.
     */
    public void saveProgress(Object obj, float x, float y)
    {
        saveReadPosition(x, y);
    }

    public String getCharset()
    {
        return bookItem.mCharset;
    }

    /**
     * Changes only the in-memory record; nothing is written to the database here.
     */
    public String setCharset(String charset)
    {
        bookItem.mCharset = charset;
        return charset;
    }

    public boolean usesFixedPages()
    {
        return false;
    }

    public boolean isTextOnly()
    {
        return false;
    }

    public boolean isOnline()
    {
        return false;
    }

    public boolean core()
    {
        return false;
    }

    public boolean isReady()
    {
        return false;
    }

    public boolean isTtsEnabled()
    {
        return false;
    }

    public long insertIdea(String selectedText, int color)
    {
        return -1;
    }

    public void updateHighlightColor(BookHighLight bookHighLight, int color)
    {
    }

    public void updateIdeaRemark(LocalIdeaBean ideaBean, String remark)
    {
    }

    public void deleteOverlapHighlights()
    {
    }

    public void clearHighlights()
    {
    }

    //endregion

    //region Positions

    public final BookItem getBookInfo()
    {
        return bookItem;
    }

    /**
     * Zero-based index of the chapter of the current page.
     */
    public int getCurrentPageIndex()
    {
        return getChapterIndex();
    }

    /**
     * One-based index of the current chapter, -1 without a core.
     */
    public int getCurrentChapterIndex()
    {
        if (core == null)
        {
            return -1;
        }
        // Example: core index 0 gives chapter 1.
        return core.getChapIndexCur() + 1;
    }

    public int getCurChapterIndex()
    {
        return getCurrentChapterIndex();
    }

    /**
     * The chapter from which missing chapters are looked for: the current one.
     */
    public int getStartChapterIndex()
    {
        return getCurrentChapterIndex();
    }

    /**
     * Picks the layout direction the core opens the book with.
     */
    protected void initLayout()
    {
        // The layout type comes from the cached property, so without one it reads 0 and the reader
        // setting decides.
        vLayout = isVerticalLayout();
    }

    //endregion

}
