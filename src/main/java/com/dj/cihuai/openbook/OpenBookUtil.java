/*
 * Decides how a book from the local database or the cloud list is opened. openBookInternal rejects
 * a null path or one inside the app package. It then looks the book up in DBAdapter and either
 * asks for storage permission, warns about a missing network, refreshes the cover for types 26 and
 * 27, or removes the shelf item and re-adds the book to the shelf after a delay.
 * openCloudBookReader sends double-page books to the cartoon reader and all other books to the
 * text browser. It then adds books missing from the shelf state to the shelf folder.
 */
package com.dj.cihuai.openbook;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dj.cihuai.R;
import com.dj.cihuai.permission.PermissionUtils;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.ShelfFolderManager;
import com.torbedor.iReader.bookshelf.manager.BookshelfStateManager;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.cartoon.CartoonBookUtils;
import com.torbedor.iReader.cloud3.vo.BaseBook;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.AbstractBook;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.SDCARD;
import com.torbedor.iReader.tools.Util;

public class OpenBookUtil {

    private static final String logTag = "OpenBookUtil";

    public static boolean openBook(Activity activity, int bookId, String filePath, int bookType) {
        return openBookInternal(activity, bookId, filePath, bookType, false);
    }

    /**
     * 打开书籍
     *
     * @param bookId   书籍Id
     */
    public static boolean openBookInternal(Activity activity, int bookId, String filePath, int bookType,
                                           boolean open) {
        if (activity == null || filePath == null || filePath.contains("com.dj.cihuai")) {
            return false;
        }

        if (Util.isAboveAndroidR() && PermissionUtils.hasAllFilesAccess()
                || !Util.isAboveAndroidR() && PermissionUtils.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return false;
        }

        DBAdapter dbAdapter = DBAdapter.getInstance();
        BookItem book;
        // A negative bookType makes the lookup ignore the type.
        if (bookType >= 0) {
            book = dbAdapter.queryBookID(bookId, bookType);
        } else {
            book = dbAdapter.queryBookID(bookId);
        }
        // An id of 0 or a missing row triggers the storage permission check, and the call counts
        // as handled (true).
        if (bookId == 0 || book == null) {
            PermissionUtils.checkStoragePermissionForActivity(activity);
            return true;
        }
        // A getNetType result of -1 is treated as no network: the method shows a toast and returns
        // true.
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.network_invalid);
            return true;
        }
        if (bookType == 27 || bookType == 26) {

            if (!TextUtils.isEmpty(book.mPicUrl) && !TextUtils.isEmpty(book.mCoverPath)) {
                String cachePath = SDCARD.getStorageDir();
                // The cover path is rebased from its cihuai segment onto the current storage
                // directory; for example, /old/root/cihuai/covers/1.jpg becomes the storage dir
                // followed by cihuai/covers/1.jpg.
                String realPath = book.mCoverPath.substring(book.mCoverPath.indexOf("cihuai"));
                book.mCoverPath = cachePath + realPath;
                VolleyLoader.getInstance().get(book.mPicUrl,
                        book.mCoverPath, new ImageListener() {

                            @Override
                            public void onErrorResponse(ErrorVolley error) {

                            }

                            @Override
                            public void onResponse(ImageContainer container,
                                                   boolean isImmediate) {
                                {
                                    // Message 10110 is sent when the image arrives, and again
                                    // after the shelf item is deleted further down.
                                    APP.sendEmptyMessage(10110);
                                }
                            }
                        });
                // The rebased cover path is saved immediately, before the download finishes.
                DBAdapter.getInstance().updateBook(book);
            }
            return false;
        }

        try {
            APP.showProgressDialog("");
            // Type 5 books are prepared only when the caller did not set open.
            if (bookType == 5 && !open) {
                AbstractBook.prepareBook(book);
            }

            DBAdapter.getInstance().deleteShelfItemBookById(bookId);
            APP.sendEmptyMessage(10110);
            // The shelf add and the hiding of the progress dialog run 200 ms later on the current
            // handler, after message 10110 has been sent. The method returns true before either of
            // them happens.
            APP.getCurrHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PluginRely.addToBookShelf(bookId);
                    APP.hideProgressDialog();
                }
            }, 200);
            return true;
        } catch (Exception e) {
            // A failure is logged with the book id and reported as false.
            LOG.E(logTag, "addToBookShelf error: " + bookId, e);
            return false;
        }
    }

    public static void openCloudBook(BaseBook radBook, Context context, int requestCode) {
        if (radBook instanceof CloudBook) {

            openCloudBookReader((CloudBook) radBook, context, requestCode);
        }
    }

    public static void openCloudBookReader(CloudBook radBook, Context context, int requestCode) {
        // Double-page books open the cartoon reader. With a stored row, the chapter and page come
        // from parsePageSize on its read position; without one, the reader starts at the latest
        // chapter, page 1.
        if (CartoonBookUtils.isDoublePageType(radBook.mResType)) {
            BookItem book = DBAdapter.getInstance().queryBookID(radBook.mBookId);
            if (book != null) {
                int[] cidCountArr = CartoonBookUtils.parsePageSize(book.mReadPosition);
                CartoonBookUtils.openCartoonWithResult(
                        radBook.mBookId,
                        cidCountArr[0],
                        cidCountArr[1],
                        requestCode);
            } else {
                CartoonBookUtils.openCartoonWithResult(
                        radBook.mBookId,
                        radBook.mLastestCid,
                        1,
                        requestCode);
            }
        } else {
            // All other books open the text browser for their file path. The context must be an
            // ActivityBase, or the cast throws.
            Intent i = new Intent(context, Activity_BookBrowser_TXT.class);
            i.putExtra("FilePath", radBook.getFilePath());
            ((ActivityBase) context).startActivityForResult(i, requestCode);
        }
        // Transition animations are set to 0 for both kinds of reader.
        Util.overridePendingTransition((ActivityBase) context, 0, 0);
        // Only books not yet in the shelf state are added, and double-page books are never added
        // here.
        if (!BookshelfStateManager.getInstance().containsBook(String.valueOf(radBook.mBookId))) {
            if (!CartoonBookUtils.isDoublePageType(radBook.mResType)) {
                ShelfFolderManager.getInstance().addBook(String.valueOf(radBook.mBookId));
            }
        }
    }

}
