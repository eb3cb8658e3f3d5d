/*
 * Prepares and starts sharing one shelf book. shareBook first refuses book types it does not
 * share, then picks a cover image path and builds a MessageReqBook with a deep link for the book
 * id. It logs a "share" event whose id may come from the catalog database, then hands the request
 * to Share with this object as the status listener. bookName and bookId, inherited from
 * ShareStatus, are set before any check, so they hold the last book passed even when the share is
 * refused.
 */
package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.dj.cihuai.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.DeepLinkHandler;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cartoon.CartoonBookUtils;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

/***********************************************************************************
 *    
 * 类描述：图书分享
 *     
 ************************************************************************************/
public class BookShareHelper extends ShareStatus {

    public BookShareHelper() {
    }

    /**
     * A null item returns without a toast; the two other refusals show the local-book toast before
     * returning.
     */
    public void shareBook(BookItem item, Activity activity, String mZYFrom) {
        if (item == null) {
            return;
        }
        bookName = item.mName;
        bookId = item.mBookID;

        boolean isDefaultCover = false;
        // Type 5 is shared only with a nonzero book id; types 8, 9, 10, 24, 26, 27 and 28 pass
        // unchecked; any other type is refused.
        switch (item.mType) {
            case 5:
                if (item.mBookID == 0) {
                    APP.showToast(R.string.share_local_book_tips);
                    return;
                }
                // True only when the cartoon flag derived from mDownTotalSize is set and
                // mDownStatus is 0; below it decides whether the cartoon picture may serve as the
                // cover.
                isDefaultCover = CartoonBookUtils.isCartoonFlag(item.mDownTotalSize) && item.mDownStatus == 0;
                break;
            case 8:
            case 9:
            case 10:
            case 24:
            case 26:
            case 27:
            case 28:
                break;
            default:
                APP.showToast(R.string.share_local_book_tips);
                return;
        }
        String bookReName = PATH.getBookNameNoQuotation(item.mName);
        String shareTitle = String.format(ShareUtil.getDefault(), bookReName);
        String filePath = item.mCoverPath;
        // With a book id, the cartoon picture for mReadPosition is kept only when isDefaultCover
        // is true and that file exists; otherwise the cover derived from mFile is used, so every
        // type other than 5 takes the mFile cover.
        if (item.mBookID != 0) {
            filePath = CartoonBookUtils.getShareCartoonPicPath(item.mReadPosition);
            if (!isDefaultCover || !FILE.isExist(filePath)) {
                filePath = PATH.getBookCoverPath(item.mFile);
            }
        } else {
            // Reached only for accepted types other than 5, because type 5 with id 0 already
            // returned; a .bmp cover is swapped for the default cover.
            if (!STR.isEmptyNull(filePath) && filePath.endsWith(".bmp")) {
                filePath = ShareUtil.getDefaultCoverPath();
            }
            // Files over 512000 bytes are scaled to the default cover drawable's size and
            // compressed into the cache under the MD5 of the path; a 600 KB file (614400 bytes)
            // takes this branch, a 400 KB file keeps its path.
            if (FILE.isExist(filePath) && FILE.getSize(filePath) > 500 * 1024) {
                String temp = PATH.getCacheDir()
                        + MD5.getMD5(filePath);
                Bitmap bitmap = VolleyLoader.getInstance().get(activity, R.drawable.cover_default_new);
                Bitmap newBitmap = VolleyLoader.getInstance().get(filePath, bitmap.getWidth(), bitmap.getHeight());
                BM.compress(newBitmap, temp);
                filePath = temp;
            }
        }

        try {
            MessageReqBook book = new MessageReqBook(bookReName,
                    shareTitle,
                    shareTitle,
                    mZYFrom,
                    ShareUtil.getTypeBook(),
                    DeepLinkHandler.buildShareUrl(item.mBookID),
                    filePath, item.mFile);
            book.mAuthor = item.mAuthor;
            book.mBookName = item.mName;
            book.mBookId = item.mBookID;

            // The extra payload carries the book id as a string.
            JSONObject addObj = new JSONObject();
            addObj.put("id", String.valueOf(item.mBookID));
            book.add(addObj.toString());

            JSONObject sobj = new JSONObject();
            sobj.put("pos", mZYFrom);

            // For type 5 the resource fields are reloaded onto the caller's item from its catalog
            // row; a failed query leaves them as they were, and the cursor is closed in every
            // case.
            if (item.mType == 5) {
                Cursor cursor = null;
                try {
                    cursor = DBAdapter.getInstance().queryCatalogItemById(item.mID);
                    if (cursor.moveToFirst()) {
                        item.mResourceType = cursor.getInt(cursor.getColumnIndex("resource_type"));
                        item.mResourceName = cursor.getString(cursor.getColumnIndex("resource_name"));
                        item.mResourceId = cursor.getInt(cursor.getColumnIndex("resource_id"));
                        item.mResourceVersion = cursor.getInt(cursor.getColumnIndex("resource_version"));
                    }
                } catch (Exception e) {

                } finally {
                    Util.close(cursor);
                }

            }
            // Resource type 1 logs the resource id and any other type logs the book id, so the
            // event id can depend on the fields just reloaded.
            if (item.mResourceType == 1) {
                sobj.put("id", String.valueOf(item.mResourceId));
            } else {
                sobj.put("id", String.valueOf(item.mBookID));
            }

            BEvent.event("share", sobj.toString());

            boolean isNet = false;

            // Only a request that reports neither local nor net gets the default cover as its
            // image URL.
            if (book.isLocal() || book.isNet()) {
                isNet = true;
            }
            if (!isNet) {
                book.mImageURL = ShareUtil.getDefaultCoverPath();
            }

            // this receives status updates through ShareStatus, and shareCallback is the inherited
            // callback.
            Share.getInstance().onShare(activity, ShareEnum.NONE, book, this, shareCallback);
        } catch (Exception e) {

        }
    }

    @Override
    public void onShareStatus(MessageReq request, int iShareType, String error) {
        super.onShareStatus(request, iShareType, error);
    }

    public void onShareDone(MessageReq request, int iShareType, String error) {
    }

}
