/*
 * Singleton that tracks one open book at a time and reports the reading session when that book
 * closes. openBook records the file path and open time in openBookInfo and sets openBookHash from
 * the path. closeBook clears the hash. If the closed book's path matches the record, it maps the
 * book type to a format label and hands path, book id, format, online flag and both timestamps to
 * an ExperienceRecorder. When the reporting user differs from the stored one, the user name is
 * switched first. The instance methods that touch this state are synchronized on the singleton, so
 * open and close calls from different threads do not interleave.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.Date;

import org.json.JSONObject;

/**
 * 体验打开                                                上报
 */
public final class ExperienceOpenBookManager extends BackupPathBase {
    /**
     * Keys of the openBookInfo JSON, written by openBook and read by closeBook.
     */
    class BookKeys {
        static final String KEY_FILE_PATH = "FilePath";
        static final String KEY_OPEN_DATE = "OpenDate";
    }

    /**
     * String hashCode of the open book's path; isBookOpen reads 0 as no book open.
     */
    private int openBookHash;

    private void reportOpenBook(String userName, String path, String bookName,
                                String fileType, String type, long openDate, long currentDate) {

        // 账号变化时重置 Exp_Syn_Date_Length
        if (!this.userName.equals(userName)) {
            // setUserName also repoints the ReadActionStats file paths to the new user's hash
            // before Exp_Syn_Date_Length is set to 10 * 1000 = 10000.
            setUserName(userName);
            SPHelperTemp.getInstance().setLong("Exp_Syn_Date_Length", 10 * 1000);
        }
        new ExperienceRecorder(this.userName).record(path, bookName, fileType, type, openDate, currentDate);
    }

    private static ExperienceOpenBookManager instance;

    public static ExperienceOpenBookManager getInstance() {
        // Lazy creation under the class lock, so concurrent first calls still share one instance.
        synchronized (ExperienceOpenBookManager.class) {
            return instance == null ? instance = new ExperienceOpenBookManager() : instance;
        }
    }

    private ExperienceOpenBookManager() {
    }

    private JSONObject openBookInfo;

    @Override
    public synchronized void setUserName(String userName) {
        super.setUserName(userName);
    }

    public synchronized boolean isBookOpen() {
        return openBookHash != 0;
    }

    public synchronized void saveOrderId(String id) {
        SPHelperTemp.getInstance().setString("Exp_Syn_Date_OrderId", id);
    }

    /**
     * openBookHash is cleared first, so isBookOpen reports false even when no report follows. A
     * null or pathless book returns with the stored record kept.
     */
    public synchronized void closeBook(String userName, BookItem book, boolean isOnline) {
        openBookHash = 0;
        if (openBookInfo == null) {
            return;
        }
        if (book == null || TextUtils.isEmpty(book.mFile)) {
            return;
        }

        // Only a close of the same path that openBook recorded is reported; any other book skips
        // the report and just drops the record.
        if (openBookInfo.optString(BookKeys.KEY_FILE_PATH, "").equals(book.mFile)) {
            Date date = new Date();
            try {
                String fileType = "";
                // Maps the numeric book type to a format label, e.g. 9 and 10 both give EBK3. A
                // type with no case leaves fileType empty.
                switch (book.mType) {
                    case 1: {
                        fileType = "TXT";
                    }
                    break;
                    case 2: {
                        fileType = "UMD";
                    }
                    break;
                    case 3: {
                        fileType = "CHM";
                    }
                    break;
                    case 4: {
                        fileType = "HTM";
                    }
                    break;
                    case 5: {
                        fileType = "EPUB";
                    }
                    break;
                    case 25: {
                        fileType = "MOBI";
                    }
                    break;
                    case 12: {
                        fileType = "PDF";
                    }
                    break;
                    case 7: {
                        fileType = "PDB";
                    }
                    break;
                    case 9:
                    case 10: {
                        fileType = "EBK3";
                    }
                    break;
                    case 8: {
                        fileType = "EBK2";
                    }
                    break;
                    case 24: {
                        fileType = "ZYEPUB";
                    }
                    break;
                }

                // Unmapped types return here without reporting.
                if (TextUtils.isEmpty(fileType)) return;

                String filePath = book.mFile;

                // The book id, not a title, is sent as the book name.
                String bookName = String.valueOf(book.mBookID);
                // If the open time is missing, the close time is used, giving a zero-length
                // session.
                long openDate = openBookInfo.optLong(BookKeys.KEY_OPEN_DATE, date.getTime());
                reportOpenBook(userName, filePath, bookName, fileType, isOnline ? "1" : "0", openDate, date.getTime());
            } catch (Exception e) {
            }
        }
        openBookInfo = null;
    }

    /**
     * Discards any earlier record, so if a second book is opened before the first closes, only the
     * second can be reported. If a put throws, the record is dropped again.
     */
    public synchronized void openBook(BookItem book) {
        openBookInfo = null;
        if (book == null || TextUtils.isEmpty(book.mFile)) {
            return;
        }
        openBookInfo = new JSONObject();
        try {
            Date date = new Date();
            openBookInfo.put(BookKeys.KEY_FILE_PATH, book.mFile);
            openBookInfo.put(BookKeys.KEY_OPEN_DATE, date.getTime());
            openBookHash = book.mFile.hashCode();
        } catch (Exception e) {
            openBookInfo = null;
        }
    }

}
