/*
 * Helpers for comic books: they parse chapter-list and chapter-header JSON into ParserPaints and
 * CartoonPaintHead objects, read files as UTF-8 text, and store and look up comic BookItem rows
 * through DBAdapter. They also launch the comic reader, chapter list and fee screens through
 * Intents. A comic row gets CARTOON_TOTAL_SIZE_FLAG as its mDownTotalSize in insertBook, and
 * isCartoonBook later checks for that marker. The read position is written by setReadPosition as
 * "$##chapter-page##$" and read back by parsePageSize. The only shared state is the lazily built
 * bitmap decode options.
 */
package com.torbedor.iReader.cartoon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.dj.cihuai.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.batch.ui.SelectionsFragment;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cartoon.download.CartoonHeadManager;
import com.torbedor.iReader.cartoon.download.CartoonHeadResult;
import com.torbedor.iReader.cartoon.download.CartoonPaintTasker;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.torbedor.iReader.cartoon.ui.ActivityCartoonChapters;
import com.torbedor.iReader.core.fee.AutoOrderManager;
import com.torbedor.iReader.online.ui.ActivityReFee;
import com.torbedor.iReader.plugin.dync.PluginFragmentHelper;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartoonBookUtils {
    public static final String EPUB_URL_KEY = "epubURL";
    public static final String AUTHOR_KEY = "author";
    public static final String CHAPTERS_KEY = "chapters";
    public static final String PAGE_LIST_KEY = "pageList";
    public static final String TYPE_KEY = "type";
    public static final String URL_KEY = "url";
    public static final String WIDTH_KEY = "width";
    public static final String HEIGHT_KEY = "height";
    public static final String READ_TYPE_KEY = "readType";
    public static final String INDEX_KEY = "index";
    public static final String CHAP_ID_KEY = "chapID";
    public static final String BOOK_ID_KEY = "bookID";
    public static final String BOOK_NAME_KEY = "bookName";
    public static final String BOOK_ID_ALT_KEY = "bookId";
    /**
     * Holds the same string as BOOK_ID_ALT_KEY. The chapter-list JSON uses "bookId", while the
     * page header uses BOOK_ID_KEY, which is "bookID" with a capital D.
     */
    public static final String ATTR_BOOK_ID_KEY = "bookId";
    public static final String BOOK_NAME_ALT_KEY = "bookName";
    public static final String CHAP_NAME_KEY = "chapName";
    public static final String PAGE_COUNT_KEY = "pageCount";
    public static final String DISPLAY_NAME_KEY = "displayName";
    public static final String FREE_CP_KEY = "freecp";
    public static final String TOTAL_CP_KEY = "totalcp";
    public static final String CS_KEY = "cs";
    public static final String CHAPTER_NAME_KEY = "chapterName";
    public static final String SIZE_KEY = "size";
    public static final String CHAPTER_SIZE_KEY = "size";
    public static final String ID_KEY = "id";
    public static final String TIMESTAMP_KEY = "timestamp";
    public static final String VERSION_KEY = "version";
    public static final String ATTR_KEY = "attr";
    public static final String OPEN_TYPE_KEY = "openType";
    public static final String CUSTOM_OPEN_TYPE_KEY = "customOpenType";
    public static final String INITIAL_OPEN_TYPE_KEY = "initialOpenType";
    public static final String READ_TYPE_JSON_KEY = "readType";
    /**
     * Stored in BookItem.mDownTotalSize by insertBook; isCartoonFlag and isCartoonBook compare
     * against this value to tell comic rows apart from other books.
     */
    public static final int CARTOON_TOTAL_SIZE_FLAG = 4369;
    public static final int NET_TYPE_3G = 3;
    public static final int DEFAULT_ZERO = 0;
    public static final int DEFAULT_INDEX = 1;
    public static final int FLAG_TRUE = 1;
    public static final int PAGE_BATCH_SIZE = 2000;
    public static final String FILE_PARSE_ERROR_MSG = "File is Parser Error";
    public static final int ERROR_CODE_INVALID = -100009;
    public static final String FILE_NOT_EXIST_MSG = "File is No exsit";
    public static final String CARTOON_ID_NULL_MSG = "cartoonId is null";
    public static final int CACHE_SLOT_COUNT = 8;
    public static final int SINGLE_PAGE_TYPE = 1;
    /**
     * This mark and READ_POSITION_END_MARK surround the "chapter-page" pair in
     * BookItem.mReadPosition; setReadPosition writes them and parsePageSize searches for them.
     */
    private static final String READ_POSITION_START_MARK = "$##";
    private static final String READ_POSITION_END_MARK = "##$";
    private static final String SEPARATOR = "-";
    /**
     * Built lazily by getDecodeOptions and then shared by every caller, so any change a caller
     * makes to it affects all later decodes.
     */
    private static BitmapFactory.Options decodeOptions;
    public static final int READ_FLAG_DEFAULT = 4352;

    /**
     * Builds a ParserPaints from the chapter-list JSON. Fields read with get* (attr, bookId,
     * totalcp, author, cs, version, and each chapter's id and chapterName) must be present, or a
     * JSONException reaches the caller. Missing timestamp, freecp and chapter size fall back to 0
     * or empty. The book id from attr is passed to every CartoonPaint. Chapters are added in array
     * order.
     */
    public static final ParserPaints parseParserPaints(String str) throws JSONException {
        JSONObject jSONObject = new JSONObject(str);
        JSONObject jSONObject2 = jSONObject.getJSONObject(ATTR_KEY);
        JSONArray optJSONArray = jSONObject.optJSONArray(FREE_CP_KEY);
        String string = jSONObject2.getString(BOOK_ID_ALT_KEY);
        String string2 = jSONObject2.getString(DISPLAY_NAME_KEY);
        // An empty displayName falls back to the bookName attribute, and that attribute must then
        // exist.
        if (TextUtils.isEmpty(string2)) {
            string2 = jSONObject2.getString(BOOK_NAME_ALT_KEY);
        }
        int i = jSONObject2.getInt(TOTAL_CP_KEY);
        String string3 = jSONObject2.getString(AUTHOR_KEY);
        String string4 = jSONObject2.getString(CS_KEY);
        int i2 = jSONObject2.getInt(VERSION_KEY);
        long optLong = jSONObject2.optLong(TIMESTAMP_KEY);
        ParserPaints parserPaints = new ParserPaints();
        parserPaints.mVersion = i2;
        parserPaints.mCartoonId = string;
        parserPaints.mCartoonAuthor = string3;
        parserPaints.mCartoonName = string2;
        parserPaints.mCartoonTotalPaint = i;
        parserPaints.mCartoonStatus = string4;
        parserPaints.timeStamp = optLong;
        // A missing freecp array gives an empty list, so every chapter is marked as not free.
        int freeCount = optJSONArray == null ? 0 : optJSONArray.length();
        List arrayList = new ArrayList(freeCount);
        for (int i3 = 0; i3 < freeCount; i3++) {
            arrayList.add(Integer.valueOf(optJSONArray.getInt(i3)));
        }
        optJSONArray = jSONObject.optJSONArray(CHAPTERS_KEY);
        int length = optJSONArray == null ? 0 : optJSONArray.length();
        for (int i4 = 0; i4 < length; i4++) {
            JSONObject jSONObject3 = optJSONArray.getJSONObject(i4);
            int i5 = jSONObject3.getInt(ID_KEY);
            String string5 = jSONObject3.getString(CHAPTER_NAME_KEY);
            CartoonPaint cartoonPaint = new CartoonPaint(string, i5, string5, jSONObject3.optInt(SIZE_KEY));
            // A chapter is free when its id appears in the freecp list. For example, freecp [1,2]
            // with chapters 1, 2 and 3 marks only chapter 3 as paid. This is a linear search for
            // each chapter.
            cartoonPaint.isFree = arrayList.contains(Integer.valueOf(i5));
            parserPaints.add(cartoonPaint);
        }
        return parserPaints;
    }

    /**
     * Parses one chapter header into a CartoonPaintHead. The result is null for empty input or for
     * any JSONException, including a missing required key or a missing pageList, and the error is
     * logged. Page indexes are renumbered from 1 in output order, so oversized pages split into
     * slices still get consecutive indexes.
     */
    public static final CartoonPaintHead parseCartoonPaintHead(String str) {
        if (STR.isEmpty(str)) {
            return null;
        }
        try {
            JSONObject jSONObject = new JSONObject(str);
            CartoonPaintHead cartoonPaintHead = new CartoonPaintHead();
            cartoonPaintHead.mBookId = jSONObject.getString(BOOK_ID_KEY);
            cartoonPaintHead.mBookName = jSONObject.getString(BOOK_NAME_KEY);
            cartoonPaintHead.mChapID = jSONObject.getInt(CHAP_ID_KEY);
            cartoonPaintHead.mChapName = jSONObject.getString(CHAP_NAME_KEY);
            cartoonPaintHead.mEpubURL = jSONObject.optString(EPUB_URL_KEY);
            cartoonPaintHead.mReadType = jSONObject.optInt(READ_TYPE_JSON_KEY);
            cartoonPaintHead.mOpenType = jSONObject.optInt(OPEN_TYPE_KEY);
            JSONArray jSONArray = jSONObject.getJSONArray(PAGE_LIST_KEY);
            // An empty pageList leaves mPages with whatever CartoonPaintHead sets by default,
            // because nothing is assigned below.
            if (jSONArray != null && jSONArray.length() > 0) {
                List arrayList = new ArrayList();
                // i counts the pages emitted so far. Each new page or slice takes index i+1.
                int i = 0;
                int length = jSONArray.length();
                int i2 = 0;
                while (i2 < length) {
                    int i3;
                    CartoonPaintHead.Page page = new CartoonPaintHead.Page(cartoonPaintHead);
                    JSONObject jSONObject2 = jSONArray.getJSONObject(i2);
                    page.index = jSONObject2.getInt(INDEX_KEY);
                    page.name = jSONObject2.getString(TYPE_KEY);
                    page.imageUrl = jSONObject2.getString(URL_KEY);
                    page.count = jSONObject2.getInt(WIDTH_KEY);
                    page.pageLimit = jSONObject2.getInt(HEIGHT_KEY);
                    page.status = jSONObject2.optInt(SIZE_KEY);
                    page.owner = cartoonPaintHead;
                    // The JSON index is kept in height before index is overwritten. width holds
                    // the page's full height value and sortOrder starts at 0.
                    page.height = page.index;
                    page.sortOrder = 0;
                    page.width = page.pageLimit;
                    // An oversized page switches the whole header to line reading mode, as decided
                    // by Page.isOversized.
                    if (page.isOversized()) {
                        cartoonPaintHead.changeReaderTypeToLine();
                    }
                    if (page.isOversized()) {
                        // Split an oversized page into slices of 1000, plus one slice for the remainder
                        int i4;
                        // Worked example: with pageLimit 2500 and i at 4, i5 is 500 and i3 is 2.
                        // The full slices get indexes 5 and 6, sortOrder 0 and 1000, and width
                        // 1000 and 2000. The 500 remainder then gets index 7, sortOrder 2000 and
                        // width 2500, and i ends at 7.
                        i3 = page.pageLimit;
                        int i5 = i3 % 1000;
                        i3 /= 1000;
                        int i6 = 0;
                        while (i6 < i3) {
                            CartoonPaintHead.Page page2 = new CartoonPaintHead.Page(cartoonPaintHead);
                            page2.name = page.name;
                            page2.count = page.count;
                            page2.imageUrl = page.imageUrl;
                            page2.height = page.index;
                            page2.pageLimit = 1000;
                            // Each slice keeps the source image URL and the original JSON index in
                            // height; sortOrder and width mark the start and end of the band the
                            // slice covers.
                            i4 = (i + i6) + 1;
                            page2.index = i4;
                            page2.sortOrder = i6 * 1000;
                            page2.width = page2.sortOrder + 1000;
                            page2.status = page.status;
                            page2.owner = cartoonPaintHead;
                            arrayList.add(page2);
                            i6++;
                        }
                        if (i5 != 0) {
                            CartoonPaintHead.Page page3 = new CartoonPaintHead.Page(cartoonPaintHead);
                            page3.name = page.name;
                            page3.count = page.count;
                            page3.imageUrl = page.imageUrl;
                            page3.height = page.index;
                            page3.index = (i + i6) + 1;
                            page3.pageLimit = i5;
                            page3.sortOrder = i6 * 1000;
                            page3.width = page3.sortOrder + i5;
                            page3.status = page.status;
                            page3.owner = cartoonPaintHead;
                            arrayList.add(page3);
                            // The remainder slice moves i by one here, and the full slices are
                            // added at once just below.
                            i++;
                        }
                        i += i3;
                        // i3 is reset to 1 so that i2 always moves to the next JSON entry, no
                        // matter how many slices were emitted.
                        i3 = 1;
                    } else {
                        i3 = 1;
                        i += i3;
                        page.index = i;
                        arrayList.add(page);
                    }
                    i2 += i3;
                }
                if (arrayList.size() > 0) {
                    cartoonPaintHead.mPages = arrayList;
                }
            }
            return cartoonPaintHead;
        } catch (JSONException e) {
            LOG.E("CartoonLoader", "parseHeader()---json parse exception");
            return null;
        }
    }

    /**
     * Reads the stored chapter list for a book and returns its chapter count. A missing file reads
     * as "", which fails JSON parsing, so it gives 0, as does any parse or read error.
     */
    public static final int getPaintCount(String str) {
        try {
            return parseParserPaints(readFileToString(PATH.getPaintListPath(str))).getSize();
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        } catch (IOException e2) {
            e2.printStackTrace();
            return 0;
        }
    }

    /**
     * Reads the whole file as UTF-8 in 4 KB chunks. A missing file gives "" and no exception,
     * while read errors are thrown to the caller. Both streams are closed in the finally block,
     * including the null ones on the missing-file path.
     */
    public static final String readFileToString(String path) throws IOException {
        ByteArrayOutputStream outputStream = null;
        BufferedInputStream inputStream = null;
        try {
            File file = new File(path);
            if (file.exists()) {
                outputStream = new ByteArrayOutputStream();
                inputStream = new BufferedInputStream(new FileInputStream(file));
                int length = 0;
                byte[] buffer = new byte[4096];
                while ((length = inputStream.read(buffer, 0, buffer.length)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
                String str = new String(outputStream.toByteArray(), "UTF-8");
                return str;
            }
            return "";
        } finally {
            FILE.close(inputStream);
            FILE.close(outputStream);
        }
    }

    /**
     * Maps DeviceInfor.parserNetType() to a label: -1 gives the localized no-network string, 1 to
     * 4 give WIFI, 2G, 3G and 4G, and any other code is shown as "2G".
     */
    public static String getNetTypeName() {
        switch (DeviceInfor.parserNetType()) {
            case -1:
                return APP.getString(R.string.cartoon_net_invalid);
            case 1:
                return "WIFI";
            case 2:
                return "2G";
            case 3:
                return "3G";
            case 4:
                return "4G";
            default:
                return "2G";
        }
    }

    /**
     * Example: ("12", 3, true) gives "Core_12_3_true".
     */
    public static String buildCoreKey(String cartoonId, int cartoonPage, boolean readType) {
        return "Core_" + cartoonId + "_" + cartoonPage + "_" + readType;
    }

    public static String buildPageCacheKey(String cartoonId, int paintId, int cartoonPage) {
        return "PageCache_" + cartoonId + "_" + paintId + "_" + cartoonPage;
    }

    public static String makeIdKey(String str, int i) {
        return str + "_" + i;
    }

    /**
     * Column count for the grid: width minus a 15dp margin, divided by a 115dp cell, with a
     * minimum of 3. For example, if the helpers return 1080, 45 and 345 pixels, this is
     * (1080-45)/345 = 3.
     */
    public static int calcColumnCount(Context context) {
        int column = (DeviceInfor.DisplayWidth() - Util.dipToPixel2(context, 15)) / Util.dipToPixel2(context, 115);
        return column < 3 ? 3 : column;
    }

    /**
     * Ignored when called within 1500 ms of the previous click, as reported by Util.inQuickClick.
     * The bundle sends the id, request type 28 and totalCount -1 to the plugin SelectionsFragment,
     * which is started on the current activity.
     */
    public static final void showSelectionsFragment(String cartoonId, String bookName, int cartoonTotalCp) {
        if (!Util.inQuickClick(1500)) {
            Fragment fragment = new SelectionsFragment<>();
            Bundle bundle = new Bundle();
            bundle.putString("id", cartoonId);
            bundle.putInt("reqType", 28);
            bundle.putInt("totalCount", -1);
            fragment.setArguments(bundle);
            PluginFragmentHelper.startFragment(true, APP.getCurrActivity(), PluginFragmentHelper.buildFragmentPath("SelectionsFragment"), bundle, -1, true);
        }
    }

    /**
     * Decodes to RGB_565, which uses 2 bytes per pixel and keeps no alpha. The instance is created
     * without locking and is shared.
     */
    public static BitmapFactory.Options getDecodeOptions() {
        if (decodeOptions == null) {
            decodeOptions = new BitmapFactory.Options();
            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        return decodeOptions;
    }

    /**
     * Copies every pixel into a 4-byte-per-pixel buffer in row-major order, with the byte offset
     * computed as (y*width+x)*4. getPixel returns an ARGB int, so the stored order is blue, green,
     * red, alpha. A 2x1 bitmap needs 8 bytes.
     */
    public static byte[] bitmapToRgbaBytes(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        byte[] buffer = new byte[((width * height) * 4)];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int l = bitmap.getPixel(x, y);
                int start = ((y * width) + x) * 4;
                buffer[start + 0] = (byte) (l & 255);
                buffer[start + 1] = (byte) ((l >> 8) & 255);
                buffer[start + 2] = (byte) ((l >> 16) & 255);
                buffer[start + 3] = (byte) ((l >> 24) & 255);
            }
        }
        return buffer;
    }

    public static final void openChapterList(String bookId, int chapterId, String bookName) {
        Intent intent = new Intent(APP.getAppContext(), ActivityCartoonChapters.class);
        intent.putExtra("cartoonId", bookId);
        intent.putExtra("bookName", bookName);
        intent.putExtra("readingChapterId", chapterId);
        APP.startActivity(intent);
    }

    /**
     * Sorts in place by ascending sortKey. Lists that are null or have fewer than 2 items are left
     * as they are. The comparator returns 1 for equal keys.
     */
    public static final void sortTaskersByWidth(ArrayList<CartoonPaintTasker> taskers) {
        if (taskers != null && taskers.size() >= 2) {
            Collections.sort(taskers, new Comparator<CartoonPaintTasker>() {
                @Override
                public int compare(CartoonPaintTasker tasker0, CartoonPaintTasker tasker1) {
                    if (tasker0.sortKey < tasker1.sortKey) {
                        return -1;
                    }
                    return 1;
                }
            });
        }
    }

    /**
     * Reads the "chapter-page" pair between the $## and ##$ marks. For example, "$##3-7##${...}"
     * gives [3,7]. A null value, missing marks or a non-number leaves the defaults {1,1}. If only
     * the second number fails to parse, the first one is still kept.
     */
    public static final int[] parsePageSize(String bookPosition) {
        int[] pgSize = new int[]{1, 1};
        try {
            String[] sp = bookPosition.substring(bookPosition.indexOf(READ_POSITION_START_MARK) + READ_POSITION_START_MARK.length(), bookPosition.indexOf(READ_POSITION_END_MARK)).split("-");
            pgSize[0] = Integer.parseInt(sp[0]);
            pgSize[1] = Integer.parseInt(sp[1]);
        } catch (Exception e) {
        }
        return pgSize;
    }

    public static final void setReadPosition(BookItem item, int paintPos, int cartoonPos) {
        // Writes the format that parsePageSize reads. The JSON after the end mark is fixed.
        item.mReadPosition = "$##" + paintPos + "-" + cartoonPos + "##${\"modelIndexSupport\":0}";
    }

    /**
     * Shortcut with no name, book source 4 and no boot file.
     */
    public static final BookItem insert(String bookId, int paintPos, int cartoonPos) {
        return insert(bookId, paintPos, cartoonPos, null);
    }

    public static final BookItem insert(String bookId, int paintPos, int cartoonPos, String bookName) {
        return insert(bookId, paintPos, cartoonPos, bookName, 4, false, null);
    }

    /**
     * Returns the shelf row for a comic and creates it if needed. The result is null for an empty
     * id, and a non-numeric id throws NumberFormatException. An existing row is returned as it is,
     * and the new-book flag is cleared, unless isBootFile forces a new item. That new item is
     * written with insertUpdateBook and announced with message 122 and the temp path. A normal new
     * item is moved to the front of the shelf, and its cover is fetched. Both paths set resource
     * type 28.
     */
    public static final BookItem insert(String bookId, int paintPos, int cartoonPos, String bookName, int bookSrc, boolean isBootFile, String tempFilePath) {
        if (STR.isEmptyNull(bookId)) {
            return null;
        }
        BookItem item = DBAdapter.getInstance().queryBookID(Integer.parseInt(bookId));
        if (item == null || isBootFile) {
            item = new BookItem(PATH.getPaintPath(bookId, String.valueOf(paintPos)));
            if (!STR.isEmpty(bookName)) {
                item.mName = bookName;
            }
            item.mBookID = Integer.parseInt(bookId);
            item.mReadTime = System.currentTimeMillis();
            item.mLastUpdateDate = System.currentTimeMillis();
            item.mBookSrc = bookSrc;
            setReadPosition(item, paintPos, cartoonPos);
            item.mID = insertBook(item, isBootFile);
            if (isBootFile) {
                Bundle bundle = new Bundle();
                bundle.putString("cloudBookPathTmp", tempFilePath);
                APP.sendMessage(122, item.mFile, bundle);
            } else {
                DBAdapter.getInstance().pushBookToFirstOrder(item.mID);
                String url = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + bookId);
                // The cover download is started only on the main thread and only when no cover
                // file exists yet at the cover path of the chapter file.
                if (TtsUtils.isMainThread()) {
                    String path = PATH.getCoverPathName(PATH.getPaintPath(bookId, String.valueOf(paintPos)));
                    if (!FILE.isExist(path)) {
                        VolleyLoader.getInstance().get(url, path, null);
                    }
                }
            }
            CartoonHelper.setNewBookAdded(true);
        } else {
            CartoonHelper.setNewBookAdded(false);
        }
        item.mResourceType = 28;
        return item;
    }

    /**
     * Marks the item as a comic by setting the size marker and type 5, then inserts it and returns
     * the new row id. The result is -1 for null. Boot files use insertUpdateBook keyed by the book
     * id, so an existing row is updated rather than duplicated.
     */
    public static final long insertBook(BookItem item, boolean isBootFile) {
        if (item == null) {
            return -1;
        }
        item.mDownTotalSize = CARTOON_TOTAL_SIZE_FLAG;
        item.mType = 5;
        // When enabled, records the book id and path as a temporary insert in DBAdapter before the
        // row is written.
        if (CartoonHelper.isTmpInsertEnabled()) {
            DBAdapter.getInstance().setTmpInsertBookIdAndPath(item.mBookID, item.mFile);
        }
        if (isBootFile) {
            return DBAdapter.getInstance().insertUpdateBook(item, item.mBookID);
        }
        return DBAdapter.getInstance().insertBook(item);
    }

    /**
     * Handles a file whose layout-core properties say it is a comic. It returns false for any
     * other file. The file is moved to the standard chapter path unless a file already exists
     * there, and then the reader opens that chapter at page 1.
     */
    public static final boolean migrateZyCartoonFile(String path) {
        Book_Property property = LayoutCore.getFileBookProperty(path);
        if (property == null || !property.isZYCartoon()) {
            return false;
        }
        int bookID = property.getBookId();
        int chapId = property.getCartoonPaintId();
        String destPath = PATH.getPaintPath(String.valueOf(bookID), String.valueOf(chapId));
        if (!FILE.isExist(destPath)) {
            FILE.rename(path, destPath);
        }
        openCartoonWithResult(property.getBookId(), chapId, 1, 0);
        return true;
    }

    /**
     * Does nothing when the book already has a row. Otherwise the temp file is moved to the
     * chapter path, unless it is already there, and the book is inserted as a normal new entry.
     */
    public static final void renameAndInsertCartoon(String tempFilePath, String bookId, int paintPos, int cartoonPos, int bookSrc) {
        if (queryBookById(bookId) == null) {
            String paintPath = PATH.getPaintPath(bookId, String.valueOf(paintPos));
            if (!paintPath.equals(tempFilePath)) {
                FILE.rename(tempFilePath, paintPath);
            }
            insert(bookId, paintPos, cartoonPos, null, bookSrc, false, null);
        }
    }

    public static final String getShareCartoonPicPath(String bookId) {
        return PATH.getCacheDir() + "Share_Cartoon_Pic" + bookId;
    }

    /**
     * An empty id gives null. A non-numeric id throws NumberFormatException from parseInt.
     */
    public static final BookItem queryBookById(String pathId) {
        if (TextUtils.isEmpty(pathId)) {
            return null;
        }
        return DBAdapter.getInstance().queryBookID(Integer.parseInt(pathId));
    }

    /**
     * Works like insert, but a new row is first given shelf order last+1 and then moved to the
     * first position. Its cover is fetched on the main thread only if it is missing. An existing
     * row is returned unchanged.
     */
    public static final BookItem createCartoonBook(String pathId, int paintPos, int cartoonPos, String chapName, int bookSrc) {
        if (STR.isEmptyNull(pathId)) {
            return null;
        }
        BookItem item = DBAdapter.getInstance().queryBookID(Integer.parseInt(pathId));
        if (item == null) {
            item = new BookItem(PATH.getPaintPath(pathId, String.valueOf(paintPos)));
            if (!STR.isEmpty(chapName)) {
                item.mName = chapName;
            }
            item.mBookID = Integer.parseInt(pathId);
            item.mReadTime = System.currentTimeMillis();
            item.mLastUpdateDate = System.currentTimeMillis();
            item.mBookSrc = bookSrc;
            setReadPosition(item, paintPos, cartoonPos);
            item.mID = insertBook(item, false);
            int order = DBAdapter.getInstance().queryLastOrder() + 1;
            DBAdapter.getInstance().updateShelfOrderById(item.mID, order);
            DBAdapter.getInstance().pushBookToFirstOrder(item.mID);
            String url = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + pathId);
            if (TtsUtils.isMainThread()) {
                String path = PATH.getCoverPathName(PATH.getPaintPath(pathId, String.valueOf(paintPos)));
                if (!FILE.isExist(path)) {
                    VolleyLoader.getInstance().get(url, path, null);
                }
            }
            CartoonHelper.setNewBookAdded(true);
        } else {
            CartoonHelper.setNewBookAdded(false);
        }
        item.mResourceType = 28;
        return item;
    }

    /**
     * This variant does not check the id first, sets name and author directly, fetches no cover
     * and leaves mResourceType unchanged.
     */
    public static final BookItem insert(String pathId, int paintPos, int cartoonPos, String fileName, String author, int bookSrc) {
        BookItem item = DBAdapter.getInstance().queryBookID(Integer.parseInt(pathId));
        if (item == null) {
            item = new BookItem(PATH.getPaintPath(pathId, String.valueOf(paintPos)));
            item.mBookID = Integer.parseInt(pathId);
            item.mReadTime = System.currentTimeMillis();
            item.mLastUpdateDate = System.currentTimeMillis();
            item.mName = fileName;
            item.mAuthor = author;
            item.mBookSrc = bookSrc;
            setReadPosition(item, paintPos, cartoonPos);
            item.mID = insertBook(item, false);
            DBAdapter.getInstance().pushBookToFirstOrder(item.mID);
            CartoonHelper.setNewBookAdded(true);
        } else {
            CartoonHelper.setNewBookAdded(false);
        }
        return item;
    }

    /**
     * A null item is ignored. A null or empty name is treated as "" when the pinyin fields are
     * built. The read and update times are refreshed, and the book moves to the front only when
     * the shelf is sorted by time.
     */
    public static final void updateBookInfo(BookItem item) {
        if (item != null) {
            String name = TextUtils.isEmpty(item.mName) ? "" : item.mName;
            item.mPinYin = core.getPinYinStr(name);
            item.mPinYinAll = SearchLocalBookUtil.getPinYin(name);
            item.mReadTime = System.currentTimeMillis();
            item.mLastUpdateDate = System.currentTimeMillis();
            DBAdapter.getInstance().updateBook(item);
            if (BookSHUtil.isTimeSort()) {
                DBAdapter.getInstance().pushBookToFirstOrder(item.mID);
            }
        }
    }

    /**
     * A new book gets its read position and name, and the default book source. An existing book is
     * renamed to chapName and saved through updateBookInfo, which also refreshes its times. Either
     * way the new-book flag shows which path ran.
     */
    public static final BookItem getOrCreateBook(String cartoonId, int paintId, int pageId, String chapName) {
        BookItem item = DBAdapter.getInstance().queryBookID(Integer.parseInt(cartoonId));
        if (item == null) {
            item = new BookItem(PATH.getPaintPath(cartoonId, String.valueOf(paintId)));
            item.mBookID = Integer.parseInt(cartoonId);
            item.mReadTime = System.currentTimeMillis();
            item.mLastUpdateDate = System.currentTimeMillis();
            setReadPosition(item, paintId, pageId);
            item.mName = chapName;
            item.mID = insertBook(item, false);
            DBAdapter.getInstance().pushBookToFirstOrder(item.mID);
            CartoonHelper.setNewBookAdded(true);
        } else {
            CartoonHelper.setNewBookAdded(false);
            item.mName = chapName;
            updateBookInfo(item);
        }
        return item;
    }

    public static final boolean isCartoonFlag(int flag) {
        return flag == CARTOON_TOTAL_SIZE_FLAG;
    }

    public static final boolean isCartoonBook(BookItem item) {
        return item != null && isCartoonFlag(item.mDownTotalSize);
    }

    /**
     * Cancelling the dialog passes cartoonId back as ext, and CartoonHeadManager uses it to cancel
     * the header download.
     */
    public static final void showOpeningProgress(String cartoonId) {
        APP.showProgressDialog(APP.getString(R.string.opening_tip), new APP.OnDialogEventListener() {
            @Override
            public void onCancel(Object ext) {
                CartoonHeadManager.getInstance().cancelTask((String) ext);
            }
        }, cartoonId);
    }

    public static final void openCartoon(int cartoonId, int chapterId, int pageId, boolean showAnimation) {
        startCartoonActivity(cartoonId, chapterId, pageId, showAnimation, 0);
    }

    public static final void openCartoonDefault(int cartoonId, int chapterId, int pageId) {
        openCartoon(cartoonId, chapterId, pageId, false);
    }

    public static final void openCartoonWithResult(int cartoonId, int chapterId, int pageId, int requestCode) {
        startCartoonActivity(cartoonId, chapterId, pageId, false, requestCode);
    }

    public static final void openCartoonFromHead(CartoonHeadResult result) {
        if (result != null) {
            CartoonPaintHead head = result.mHead;
            if (head != null) {
                // Opens at page 1 of the header's chapter. A null result or header shows the
                // open-error toast instead.
                startCartoonActivity(Integer.parseInt(head.mBookId), result.mHead.mChapID, 1, false, 0);
                return;
            }
        }
        APP.showToast(R.string.book_open_error);
    }

    /**
     * chapterId is clamped to at least 1 before the zero check. A zero cartoonId or pageId shows
     * an error toast, sends message 920045 and stops. A negative pageId is raised to 1. Examples:
     * (5,-2,0) fails on the page check; (5,0,-3) opens chapter 1, page 1.
     */
    public static final void startCartoonActivity(int cartoonId, int chapterId, int pageId, boolean showAnimation, int requestCode) {
        if (chapterId < 1) {
            chapterId = 1;
        }
        if (cartoonId == 0 || chapterId == 0 || pageId == 0) {
            APP.showToast(R.string.book_open_error);
            APP.sendEmptyMessage(920045);
            return;
        }
        if (pageId < 1) {
            pageId = 1;
        }
        Intent intent = new Intent();
        intent.setClass(APP.getAppContext(), ActivityCartoon.class);
        intent.putExtra("cartoonId", String.valueOf(cartoonId));
        intent.putExtra("paintId", chapterId);
        intent.putExtra("pageId", pageId);
        // 536870912 is Intent.FLAG_ACTIVITY_SINGLE_TOP and is added only when no animation is
        // requested. 67108864 is FLAG_ACTIVITY_CLEAR_TOP and is always added.
        if (!showAnimation) {
            intent.addFlags(536870912);
        }
        intent.addFlags(67108864);
        // A requestCode of 0 means that no result is expected.
        if (requestCode == 0) {
            APP.startActivity(intent);
        } else {
            APP.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * activity is used only to apply the slide-in transition after APP starts the fee screen with
     * the link.
     */
    public static final void openReFee(Activity activity, String link) {
        Intent intent = new Intent();
        intent.setClass(APP.getAppContext(), ActivityReFee.class);
        intent.putExtra(URL_KEY, link);
        APP.startActivity(intent);
        Util.overridePendingTransition(activity, R.anim.slide_in_bottom_500, 0);
    }

    public static final boolean isDoublePageType(int type) {
        return 2 == type;
    }

    public static final boolean isSpecialPageType(int type) {
        return 11 == type || 9 == type;
    }

    /**
     * Integer.MIN_VALUE and MAX_VALUE are sentinel index values treated as invalid, and so is a
     * null page.
     */
    public static final boolean isInvalidPageIndex(CartoonPaintHead.Page page) {
        return page == null || page.index == Integer.MIN_VALUE || page.index == Integer.MAX_VALUE;
    }

    /**
     * On cancel, the fee order task for the given paintId is removed through AutoOrderManager.
     */
    public static final void showFeeOpeningProgress(String paintId) {
        APP.showProgressDialog(APP.getString(R.string.opening_tip), new APP.OnDialogEventListener() {
            @Override
            public void onCancel(Object ext) {
                AutoOrderManager.getInstance().removeTaskByPath((String) ext);
            }
        }, paintId);
    }

    /**
     * Uses gigabytes only above 1024 MB, so exactly 1 GB is shown as "1024.00MB". Examples:
     * 1610612736 bytes gives "1.50GB", and 524288 gives "0.50MB".
     */
    public static String formatSize(long size) {
        float inM = ((float) size) / 1024.0f / 1024.0f;
        float inG = inM / 1024.0f;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        if (inM > 1024.0f) {
            return decimalFormat.format((double) inG) + "GB";
        }
        return decimalFormat.format((double) inM) + "MB";
    }
}
