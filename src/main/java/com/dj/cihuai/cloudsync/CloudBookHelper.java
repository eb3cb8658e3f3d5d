/*
 * Shared helpers for the cloud bookshelf: JSON field names and protocol constants, plus parsers
 * that turn server strings and JSON into CloudResource, CloudBookFile and CloudBook objects.
 * openCloudBook either toggles an existing serial download or sends the detail request, whose
 * reply BookDetailListener handles and reports through BookOpenListener. The other static methods
 * build sort comparators for notes, books, bookmarks, highlights and ideas, and compose string
 * keys that identify books and records. The class holds only constants and keeps no mutable state.
 */
package com.dj.cihuai.cloudsync;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.dj.cihuai.R;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cartoon.CartoonBookUtils;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.CloudBookFile;
import com.torbedor.iReader.cloud3.vo.CloudResource;
import com.torbedor.iReader.cloud3.vo.NoteBook;
import com.torbedor.iReader.core.serializedEpub.bean.BookCatalog;
import com.torbedor.iReader.core.serializedEpub.task.EpubTaskManager;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.net.HttpChannel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 云书本文件工具
 * 
 */
public final class CloudBookHelper {

    /*
     * interface types
     */
    public static final String ALGORITHM_MD5 = "MD5";
    public static final String ALGORITHM_SHA1 = "SHA1";
    public final static int DEFAULT_PAGE_SIZE = 20;

    /**
     * MODE_SINGLE and MODE_DOUBLE are the values parseResource stores in CloudResource.type:
     * single for a two-part string, double for a four-part one.
     */
    public static final int MODE_SINGLE = 1;
    public static final int MODE_DOUBLE = 2;
    public static final int MODE_TRIPLE = 3;
    public static final String SIGN_KEY = "YOUR_SIGN_KEY";
    public static final String CHECK_TOKEN = "YOUR_CHECK_TOKEN";

    /*
     * interface key
     */
    public final static String KEY_GET_DRM_AUTH = "getDrmAuth";
    public final static String KEY_TOTAL = "total";
    public final static String KEY_TOTAL_PAGES = "totalPages";
    public final static String KEY_CLOUD = "Cloud";
    public final static String KEY_AUTHOR = "author";
    public final static String KEY_NAME = "name";
    public final static String KEY_USR = "usr";
    public final static String KEY_VERSION = "Version";
    public final static String KEY_UPDATE_TIME = "updatetime";
    public final static String KEY_SUFFIX = "suffix";
    public final static String KEY_STATUS = "status";
    public final static String KEY_MSG = "msg";
    /**
     * BookDetailListener reads the detail reply's top-level object under this key before it takes
     * the bookInfo string.
     */
    public final static String KEY_RES = "res";
    public final static String KEY_RGT = "rgt";
    public final static String KEY_UNIQUE_CHECK = "uniquecheck";
    public final static String KEY_REMARK = "remark";
    public final static String KEY_BOOK_LIST = "bookList";
    public final static String KEY_CLOUD_TYPE = "cloudType";
    public final static String KEY_DELETED_LIST = "delList";
    /**
     * Has the same value as KEY_DELETED_LIST, just as KEY_DEL_ITEMS_2 matches KEY_DEL_ITEMS, so
     * either constant of a pair reads the same JSON field.
     */
    public final static String KEY_DEL_LIST = "delList";
    public final static String KEY_DEL_ITEMS = "delItems";

    public static final String KEY_BOOK_TYPE = "bookType";
    /**
     * KEY_ITEM_TYPE, KEY_NOTE_TYPE and KEY_TYPE_CODE share the value "type"; parseBookInfo and
     * parseCloudBookList read the resource type through this constant.
     */
    public static final String KEY_RESOURCE_TYPE = "type";
    public static final String KEY_BOOK_NOTES = "booknotes";
    public static final String KEY_BOOK_NOTES_MD5 = "booknotesmd5";
    public static final String KEY_BOOK_NOTES_VER_LIST = "booknotesVerList";
    public static final String KEY_BOOK_SCALE_NOTES = "bookScaleNotes";
    public static final String KEY_BOOK_SCALE_NOTES_MD5 = "bookScaleNotesMd5";
    public static final String KEY_BOOK_SCALE_NOTES_VER_LIST = "bookScaleNotesVerList";
    public static final String KEY_NOTES_TYPE = "notesType";
    public static final String KEY_NOTE_COUNT = "noteCount";
    public final static String KEY_BOOKMARKS = "bookmarks";
    public final static String KEY_BOOKMARKS_MD5 = "bookmarksmd5";
    public final static String KEY_BOOKMARKS_VER_LIST = "bookmarksVerList";
    public final static String KEY_BOOKMARKS_LIST = "bookmarks";
    public final static String KEY_BOOK_BASE = "bookbase";
    public final static String KEY_MARK_NUM = "marknum";
    public final static String KEY_BOOKS = "books";
    public final static String KEY_BOOK_CATALOG = "bookCatalog";
    public static final String KEY_DEVICE_NAME = "deviceName";
    public static final String KEY_CHAPTER = "chapter";
    public static final String KEY_READ_PERCENT = "readpercent";
    public static final String KEY_GENRE_NAME = "genreName";
    public static final String KEY_GENRE_ID = "genreId";
    public static final String KEY_VERSION_LIST = "versionlist";
    public final static String KEY_READ_POSITION = "readpostion";
    public static final String KEY_CLOUD_DISK_TYPE = "cloudDiskType";

    public static final String KEY_DATA = "data";
    public static final String KEY_CTIME = "ctime";
    public static final String KEY_LCID = "lcid";
    public static final String KEY_ITEM_TYPE = "type";

    public final static String KEY_MARK_PERCENT = "markpercent";
    public final static String KEY_STYLE = "style";
    public final static String KEY_POSITION_START = "positionstart";
    public final static String KEY_POSITION_START_L = "positionstartl";
    public final static String KEY_CHAPTER_ID = "chapterId";
    public final static String KEY_COLOR = "color";
    public final static String KEY_MARK_TIME = "marktime";
    public final static String KEY_SUMMARY = "summary";
    public final static String KEY_POSITION_END = "positionend";
    public final static String KEY_POSITION_END_L = "positionendl";
    public final static String KEY_NOTE_NUM = "notenum";
    public final static String KEY_NOTE_TYPE = "type";
    public final static String KEY_MARK_STYLE = "markstyle";
    public final static String KEY_MARK_SUMMARY = "marksummary";
    public static final String KEY_MARK_POSITION = "markpostion";
    public final static String KEY_CHAPTER_NAME = "chaptername";
    public static final String KEY_IS_ASSET = "isAsset";
    public static final String KEY_REL_EBK_ID = "relEbkId";
    public static final String KEY_SID = "sid";

    public static final String KEY_UNIQUE_CHECKS = "uniquecheks";

    public static final String KEY_PARAGRAPH_ID = "paragraphId";
    public static final String KEY_PARAGRAPH_OFFSET = "paragraphOffset";
    public static final String KEY_UNIQUE_CHECKS_2 = "uniquecheks";
    public static final String KEY_CHAPTER_ID_2 = "chapterId";
    public static final String KEY_TOTAL_2 = "total";
    public static final String KEY_DEL_ITEMS_2 = "delItems";
    public static final String KEY_FROM_TYPE = "fromType";
    public static final String KEY_NOTE_SCALE_NUM = "noteScaleNum";
    public static final String KEY_VERSION_ID = "versionId";
    public static final String KEY_TYPE_CODE = "type";
    public static final String KEY_ORDER_ID = "orderId";
    /**
     * Lower-case bookid is the id field read by both parseBookInfo and parseCloudBookList.
     */
    public static final String KEY_BOOK_ID = "bookid";
    public static final String KEY_DOWNLOAD_URL = "downloadUrl";

    /**
     * parse cloud resource
     * @param data
     * @return
     */
    public static CloudResource parseResource(String data) {
        // The name is everything before the first underscore, and the rest, still starting with
        // that underscore, is split on the literal "#$$". For example, "a_x#$$y" gives name "a"
        // and parts "_x" and "y", so type is single and url is "_x#$$y". Any other part count
        // leaves type and url at their defaults; a string with no underscore leaves an empty rest
        // with one part. Any exception, for example from null data, returns null.
        try {
            CloudResource retval = new CloudResource();
            retval.name = data.split("_")[0];
            String[] split = data.substring(retval.name.length()).split("#\\$\\$");
            if (split.length == 2) {
                retval.type = MODE_SINGLE;
                retval.url = split[0] + "#$$" + split[1];
            } else if (split.length == 4) {
                retval.type = MODE_DOUBLE;
                retval.url = split[0] + "#$$" + split[1];
                // md5 rejoins the third and fourth parts with the separator, the same way url
                // rejoins the first two.
                retval.md5 = split[2] + "#$$" + split[3];
            }
            return retval;
        } catch (Exception e) {
            return null;
        }
    }

    public static CloudBookFile parseBookInfo(JSONObject jsonObject) {
        // The required fields (bookid, name, type, downloadUrl, updatetime and suffix) are read
        // with get*. A missing or mistyped one, or an updatetime that does not match the date
        // pattern, logs the exception and returns null instead of a partial object.
        try {
            CloudBookFile file = new CloudBookFile();
            // Member names do not follow the JSON keys: coverUrl gets bookid, bookId gets type,
            // localPath gets downloadUrl, chapterCount gets Version, isLocal gets getDrmAuth,
            // downloadState gets noteCount, downloadUrl gets author, readProgress gets chapterId
            // and version gets sid. BookDetailListener reads these values by the member names.
            file.coverUrl=(jsonObject.getString(KEY_BOOK_ID));
            file.fileName=(jsonObject.getString(KEY_NAME));
            file.bookId=(jsonObject.getInt(KEY_RESOURCE_TYPE));

            file.localPath = jsonObject.getString(KEY_DOWNLOAD_URL);
            String updateTime = jsonObject.getString(KEY_UPDATE_TIME);

            file.fileExt = jsonObject.getString(KEY_SUFFIX);

            // Optional fields have these defaults: Version 0, getDrmAuth true, noteCount 0, author
            // empty, chapterId 1 and sid 1.
            file.chapterCount =jsonObject.optInt(KEY_VERSION,0);

            file.isLocal =jsonObject.optBoolean(KEY_GET_DRM_AUTH,true);

            file.downloadState = jsonObject.optInt(KEY_NOTE_COUNT,0);
            file.downloadUrl = jsonObject.optString(KEY_AUTHOR, "");


            file.readProgress=jsonObject.optInt(KEY_CHAPTER_ID, 1);

            // sid
            file.version=jsonObject.optInt(KEY_SID, 1);

            // 是否订阅书
            file.isFavorite = false;
            // fastjson turns the bookCatalog string into a BookCatalog; a null catalog leaves
            // isFavorite false.
            BookCatalog catalog = JSON.parseObject(jsonObject.optString(KEY_BOOK_CATALOG), BookCatalog.class);
            file.catalog=catalog;

            if (catalog != null) {
                // Only downloadType 1 together with bookType 1 routes the book to the serialized
                // chapter-pack branch in BookDetailListener.
                if (catalog.downloadType == 1 && catalog.bookType == 1) {
                    file.isFavorite = true;
                }
            }

            // 时间格式解析
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // A formatter is built on each call and parses the time in the default time zone into
            // epoch milliseconds.
            file.updateTime = dateFormat.parse(updateTime).getTime();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 打开云书本：先请求书本详情，再根据结果打开、下载或订阅
     */
    public static void openCloudBook(final CloudBook cloudBook, final Handler h, final MultiShapeView view, final BookOpenListener listener) {

        // A null book or a null listener makes the call do nothing: no dialog is shown and no
        // request is sent.
        if(cloudBook != null && listener != null) {
             /*是否串行图书*/
             //判断下载任务列表中是否已有该任务，有则启动，否则直接开始下载
            if(cloudBook.isEpubSerial()){
                // A serial book already in the epub download queue only has its task status
                // toggled. No detail request is sent, so BookDetailListener never runs for it.
                if(EpubTaskManager.getInstance().getDownloadManager().hasTask(cloudBook.getFilePath())){
                    EpubTaskManager.getInstance().getDownloadManager().toggleTaskStatus(cloudBook.getFilePath());
                    return;
                }
            }
            HttpChannel channel = new HttpChannel();
            // Each request gets a new listener, which carries the book, handler, view and
            // callbacks into the reply handling.
            channel.setOnHttpEventListener(new BookDetailListener(cloudBook,h,listener,view));
            // The query carries the shelf id and the latest chapter id; cloudType and formulaId
            // are fixed values.
            final String url = URL.appendURLParam(URL.URL_CLOUDBOOK_DETAIL + "?cloudType=1&bookId=" + cloudBook.mBookId
                    + "&lcid=" + cloudBook.mLastestCid + "&formulaId=72");
            // The dialog is shown before the request goes out, and BookDetailListener dismisses it
            // on event 0 or 5.
            APP.showProgressDialog(APP.getString(R.string.opening_tip));
            channel.getUrlString(url);
        }
    }

    /**打开云书本的回调*/
    public interface BookOpenListener{

        /**
         * BookDetailListener and ChapPackRunnable invoke every method here through the Handler
         * given to openCloudBook, so implementations run on that handler's thread. The first
         * argument of onFileCreated is the book's current id at the time of the call.
         */
        void onFileCreated(int oldBookId, String bookPath);

        void onBookOpen(CloudBook cloudBook, MultiShapeView backgroundView);

        /**
         * BookDetailListener and ChapPackRunnable both pass false for isDownFinish.
         */
        void onFileReady(String filePath, boolean isDownFinish);

        /**
         * Receives the id the book had before conversion, together with the same CloudBook object,
         * which already carries its new id and .zyepub path.
         */
        void onSerialBookReady(int oldBookId, CloudBook book);
    }
    //以下为排序规则

    /**
     * 笔记按更新时间从新到旧
     * @return
     */
    public static Comparator<NoteBook> noteUpdateComparator(){
        // Sorts in descending order of mLastUpdateTime, so a later time comes first and equal
        // times compare as 0; only the sign of the difference is used.
        return new Comparator<NoteBook>() {
            @Override
            public int compare(NoteBook a, NoteBook b) {
                if (a.mLastUpdateTime == b.mLastUpdateTime) {
                    return 0;
                } else if (a.mLastUpdateTime - b.mLastUpdateTime > 0) {
                    return -1;
                } else {
                    return 1;
                }
            }
        };
    }

    /**
     * 书本按更新时间从新到旧
     * @return
     */
    public static Comparator<CloudBookFile> bookTimeComparator(){
        // Uses the same newest-first rule on updateTime, which parseBookInfo fills with epoch
        // milliseconds.
        return new Comparator<CloudBookFile>() {
            @Override
            public int compare(CloudBookFile a, CloudBookFile b) {
                if (a.updateTime == b.updateTime) {
                    return 0;
                } else if (a.updateTime - b.updateTime > 0) {
                    return -1;
                } else {
                    return 1;
                }
            }
        };
    }

    /**
     * 书签位置顺序
     * @return
     */
    public static Comparator<BookMark> bookMarkComparator(){
        return new Comparator<BookMark>() {
            @Override
            public int compare(BookMark a, BookMark b) {
                // The keys are strings compared with compareTo, so the order is lexicographic: a
                // key starting "10" sorts before one starting "9".
                String aKey = a.mBookID + a.mPositon;
                String bKey = b.mBookID + b.mPositon;
                return aKey.compareTo(bKey);
            }
        };
    }

    /**
     * 划线位置顺序
     * @return
     */
    public static Comparator<BookHighLight> highlightPositionComparator(){
        return new Comparator<BookHighLight>() {
            @Override
            public int compare(BookHighLight a, BookHighLight b) {
                // Builds one string key per highlight and compares the keys lexicographically, as
                // bookMarkComparator does.
                String aKey = a.bookId + a.positionS + a.positionE;
                String bKey = b.bookId + b.positionS + b.positionE;
                return aKey.compareTo(bKey);
            }
        };
    }

    /**
     * 划线按样式从小到大
     * @return
     */
    public static Comparator<BookHighLight> highlightStyleComparator(){
        return new Comparator<BookHighLight>() {
            @Override
            public int compare(BookHighLight a, BookHighLight b) {
                // Sorts in ascending order of style, the reverse of ideaStyleComparator.
                if (a.style == b.style) {
                    return 0;
                } else if (a.style - b.style > 0) {
                    return 1;
                } else {
                    return -1;
                }
            }
        };
    }
    
    /** 想法按样式从大到小 */
    public static Comparator<LocalIdeaBean> ideaStyleComparator(){
        return new Comparator<LocalIdeaBean>() {
            @Override
            public int compare(LocalIdeaBean a, LocalIdeaBean b) {
                // Sorts in descending order, so style 3 comes before style 1.
                if (a.style == b.style) {
                    return 0;
                } else if (a.style - b.style > 0) {
                    return -1;
                } else {
                    return 1;
                }
            }
        };
    }

    /**
     * 想法按书籍ID与唯一标识排序
     * @return
     */
    public static Comparator<PercentIdeaBean> ideaPercentComparator(){
        return new Comparator<PercentIdeaBean>() {
            @Override
            public int compare(PercentIdeaBean a, PercentIdeaBean b) {
                // Orders ideas lexicographically by a string key of bookId followed by unique.
                String aKey = a.bookId + a.unique;
                String bKey = b.bookId + b.unique;
                return aKey.compareTo(bKey);
            }
        };
    }

    /**拼接key，格式为 userKey_deviceId+uniqueKey_服务器时间
     * @param userKey
     * @param deviceId
     * @param uniqueKey
     * @return 拼接后的key
     */
    public static String buildSignedKey(String userKey, String deviceId, String uniqueKey) {
        // deviceId and uniqueKey are joined with no separator between them; for example, "u", "d",
        // "k" at time T give "u_dk_T".
        return userKey + "_" + deviceId + uniqueKey + "_" + PluginRely.getServerTimeOrPhoneTime();
    }

    /**拼接字符串
     *
     * @param a
     * @param b
     * @return
     */
    public static String joinKey(String a, String b) {
        // For example, "a" and "b" give "a_b"; a null argument becomes the text "null" through
        // string concatenation.
        return a + "_" + b;
    }

    /**
     * 资源类型为1且书籍目录下没有同名文件时视为连载epub
     */
    private static int getEpubSerialFlag(String fileName, int resType) {
        // Returns 1 only when resType is 1 and no file of this name exists in the book directory.
        // Type 1 with the file absent gives 1, type 1 with it present gives 0, and any other type
        // gives 0 without touching the disk. The result depends on the disk at the time of the
        // call.
        return resType != 1 || FILE.isExist(PATH.getBookDir() + fileName) ? 0 : 1;
    }

    /**
     * 解析云书架书本列表
     *
     * @param array
     * @return 数组为空时返回null
     */
    public static ArrayList<CloudBook> parseCloudBookList(JSONArray array) {
        // Null or empty input returns null, but a non-empty array whose entries all fail returns
        // an empty list.
        if (array != null && array.length() > 0) {
            ArrayList<CloudBook> list = new ArrayList<>();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            int length = array.length();
            for (int i = 0; i < length; i++) {
                // Each entry is parsed on its own: a missing bookid, name, ctime or type, or an
                // unparsable ctime, logs the error and skips only that entry.
                try {
                    JSONObject jsonObject = array.getJSONObject(i);
                    CloudBook book = new CloudBook();
                    book.mBookId = jsonObject.getInt(KEY_BOOK_ID);
                    book.mFileName = jsonObject.getString(KEY_NAME);
                    book.mAuthor = jsonObject.optString(KEY_AUTHOR, "");
                    String createTime = jsonObject.getString(KEY_CTIME);
                    // lcid, status and relEbkId default to 0 when absent, and a missing isAsset is
                    // stored as 0.
                    book.mLastestCid = jsonObject.optInt(KEY_LCID);
                    book.mResType = jsonObject.getInt(KEY_RESOURCE_TYPE);
                    book.mStatus = jsonObject.optInt(KEY_STATUS);
                    book.mEpubSerial = getEpubSerialFlag(book.mFileName, book.mResType);
                    book.mRelEbkId = jsonObject.optInt(KEY_REL_EBK_ID);
                    book.mIsAsset = jsonObject.optBoolean(KEY_IS_ASSET) ? 1 : 0;
                    // The creation time from ctime is what ends up in mUpdateTime.
                    book.mUpdateTime = dateFormat.parse(createTime).getTime();
                    list.add(book);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return list;
        }
        return null;
    }


    /**
     * 获取书本key
     *
     * @param book
     * @return
     */
    public static String getBookKey(BookItem book) {
        // An empty string is returned for a null book, for type 9 or 10 with id 0, and when the
        // file is missing or its MD5 fails.
        String key = "";
        if (book == null) {
            return key;
        }
        // Cartoon books always use the numeric id, even when it is 0.
        if (CartoonBookUtils.isCartoonFlag(book.mDownTotalSize)) {
            key = String.valueOf(book.mBookID);
            return key;
        }
        switch (book.mType) {
            // 只使用书籍ID
            case 9:
            // Types 9 and 10 never fall back to the file hash.
            case 10:
                if (book.mBookID != 0) {
                    key = String.valueOf(book.mBookID);
                }
                return key;
            // 书籍ID优先，为0时使用文件MD5
            case 5:
            // Types 5 and 24 fall through to the hash only when the id is 0.
            case 24:
                if (book.mBookID != 0) {
                    key = String.valueOf(book.mBookID);
                    return key;
                }
                break;
            default:
                break;
        }
        // Every other type uses the file's MD5 from the native core. Throwable is caught, so
        // native errors also leave the key empty.
        try {
            if (!STR.isEmpty(book.mFile) && FILE.isExist(book.mFile)) {
                key = core.getFileMD5(book.mFile);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return key;
    }

   



}
