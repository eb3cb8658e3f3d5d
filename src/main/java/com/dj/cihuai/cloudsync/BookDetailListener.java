/*
 * Handles the reply to the cloud book detail request that CloudBookHelper.openCloudBook sends, and
 * resolves the given CloudBook in one of three ways: a serialized chapter-pack book, an existing
 * file to open, or a download to start or resume. The reply's res.bookInfo object is parsed by
 * CloudBookHelper.parseBookInfo, and its isFavorite flag picks the path. The CloudBook is changed
 * in place (id, serial flags, file path) before any callback runs. Every BookOpenListener callback
 * is posted to the Handler rather than called directly, so listeners run on that handler's thread
 * in posting order.
 */
package com.dj.cihuai.cloudsync;

import android.os.Handler;

import com.dj.cihuai.R;
import com.dj.cihuai.cloud.CloudBookAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.CloudBookFile;
import com.torbedor.iReader.core.ebk3.Ebk3DownloadManager;
import com.torbedor.iReader.core.serializedEpub.bean.BookCatalog;
import com.torbedor.iReader.core.serializedEpub.bean.BookCatalogResInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * One instance serves one request; the fields are final, but the CloudBook they point to is
 * mutated while the reply is handled.
 */
class BookDetailListener implements OnHttpEventListener {
    /**
     * Shelf entry being opened; its id, serial flags, file path and mIsInBookShelf are rewritten
     * here and read later by the posted runnables and ChapPackRunnable.
     */
    final CloudBook  book;
    final Handler h;
    final CloudBookHelper.BookOpenListener listener;
    final MultiShapeView view;

    BookDetailListener(CloudBook  book,Handler h,CloudBookHelper.BookOpenListener listener,MultiShapeView view){
        this.book = book;
        this.h = h;
        this.listener =listener;
        this.view =view;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel channel, int eventCode, Object obj) {
        // Only codes 0 and 5 are handled; any other code leaves the progress dialog from
        // openCloudBook on screen.
        switch (eventCode) {
            // Code 0 is treated as a network failure: the dialog is dismissed, an error toast is
            // shown and the book is left unchanged.
            case 0:
                APP.hideProgressDialog();
                APP.showToast(R.string.download_net_error_tips);
                break;
            case 5:
                APP.hideProgressDialog();
                // A null body ends the event quietly once the dialog is closed. Any failure below,
                // such as a missing res object (null res throws on getString) or a non-numeric
                // book id, lands in the catch and shows the same network error toast.
                if (obj != null) {
                    try {
                        String bookFileJson = (String) obj;
                        JSONObject resJson = new JSONObject(bookFileJson);
                        JSONObject res = resJson.optJSONObject(CloudBookHelper.KEY_RES);
                        final String json = res.getString("bookInfo");
                        final CloudBookFile cloudBook = CloudBookHelper.parseBookInfo(new JSONObject(json));
                        if (cloudBook != null) {
                            // isFavorite is true only when the catalog has downloadType 1 and
                            // bookType 1 (see parseBookInfo); this branch treats the book as a
                            // serialized epub built from chapter packs.
                            if (cloudBook.isFavorite) { //需要订阅
                                // parseBookInfo stores the server's bookid string in coverUrl, so
                                // it is parsed here to get the numeric id.
                                int bookid = Integer.parseInt(cloudBook.coverUrl);
                                //修改状态
                                if (bookid != book.mBookId || book.getFilePath().endsWith(".epub")) {
                                    final int oldBookId = book.mBookId;
                                    book.mBookId = bookid;
                                    book.mEpubSerial = 1;
                                    book.mResType = 1;
                                    book.setFilePath(PATH.getSerializedEpubBookDir(book.mBookId) + cloudBook.fileName + ".zyepub");
                                    CloudBookAdapter.getInstance().replaceBook(oldBookId, book);
                                    h.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onSerialBookReady(oldBookId, book);
                                        }
                                    });
                                }
                                // Pack fields follow parseBookInfo's mapping: startIndex is the
                                // sid and downloadURL is the download URL.
                                ChapPackFeeInfo packFeeInfo = new ChapPackFeeInfo();
                                packFeeInfo.bookName = cloudBook.fileName + ".zyepub";
                                packFeeInfo.bookId = bookid;
                                packFeeInfo.startIndex = cloudBook.version;
                                packFeeInfo.downloadURL = cloudBook.localPath;
                                // Posted after onSerialBookReady on the same Handler, so the pack
                                // starts only after the listener has seen the converted book.
                                h.post(new ChapPackRunnable(this, cloudBook, packFeeInfo));

                            } else {
                                // Non-serial path: a book still marked serial with a .zyepub path
                                // is switched to a plain .epub with the same base name in the book
                                // directory. onFileCreated then reports the new path with the
                                // book's current id.
                                if (book.isEpubSerial() && book.getFilePath().endsWith(".zyepub")) {
                                    final String path = PATH.getBookDir() + FILE.getNameNoPostfix(book.getFilePath()) + ".epub";
                                    book.setFilePath(path);
                                    h.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onFileCreated(book.mBookId, path);
                                        }
                                    });
                                }
                                // Runs after any path switch above, so it checks the .epub path
                                // when a switch happened.
                                if (FILE.isExist(book.getFilePath())) {
                                    h.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onBookOpen(book, view);
                                        }
                                    });

                                } else {
                                    // A download already queued for this path is resumed instead
                                    // of being queued a second time.
                                    if (Ebk3DownloadManager.getInstance().hasTask(book.getFilePath())) {
                                        Ebk3DownloadManager.getInstance().startTask(book.getFilePath());
                                    } else {
                                        // getDRMAuth and bookVersion come from the getDrmAuth and
                                        // Version fields (defaults true and 0). The four resource
                                        // entries are added only when both the catalog and its
                                        // catalogResInfo are present.
                                        HashMap<String, Object> params = new HashMap<String, Object>();
                                        params.put("getDRMAuth", cloudBook.isLocal);
                                        params.put("bookVersion", cloudBook.chapterCount);
                                        BookCatalog catalog = cloudBook.catalog;
                                        if (catalog != null) {
                                            BookCatalogResInfo info = catalog.catalogResInfo;
                                            if (info != null) {
                                                params.put("resourceName", info.resourceName);
                                                params.put("resourceId", cloudBook.catalog.catalogResInfo.resourceId);
                                                params.put("resourceType", cloudBook.catalog.type);
                                                params.put("resourceVersion", cloudBook.catalog.catalogResInfo.resourceVersion);
                                            }
                                        }
                                        Ebk3DownloadManager.getInstance()
                                                .downloadBookSimple(book.mBookId, book.getFilePath(), 0, URL.appendURLParam(cloudBook.localPath), true, params);
                                    }

                                    // Set before the callback is posted, so the listener sees the
                                    // book as shelved. The runnable reads getFilePath at run time
                                    // and gets the path set above.
                                    book.mIsInBookShelf = true;
                                    h.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onFileReady(book.getFilePath(), false);
                                        }
                                    });
                                }
                            }

                        }

                    } catch (Exception e) {
                        APP.showToast(R.string.download_net_error_tips);
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
