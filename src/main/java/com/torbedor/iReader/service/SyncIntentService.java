/*
 * Runs on the IntentService worker thread and, at most once per calendar date stored in SPHelper,
 * finds book ids that lack extra info and asks APP to fetch them. Each intent goes through
 * syncExtraInfoDaily, which skips work when the net type is -1 or no account is logged in, then
 * calls syncExtraBooks and records today's date.
 */
package com.torbedor.iReader.service;

import android.app.IntentService;
import android.content.Intent;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.tools.CollectionUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.STR;

import java.util.List;

public class SyncIntentService extends IntentService {
    /**
     * Preference key holding the date of the last sync as returned by DATE.getDateYMD.
     */
    private static final String EXTRA_TIME_KEY = "book_extra_time";

    public SyncIntentService() {
        // The name is used for the worker thread that runs onHandleIntent.
        super("ExtraSync");
    }

    private void syncExtraBooks() {
        List<Integer> extraBookid = null;
        List<Integer> allBookid = null;
        // When the table is missing it is created and extraBookid stays null, so all book ids are
        // compared against null.
        if (!DBAdapter.getInstance().tableIsExist("extra")) {
            DBAdapter.getInstance().execSQL(DBAdapter.getInstance().getSQLCreateExtraTable());
        } else {
            extraBookid = DBAdapter.getInstance().getAllExtraBookid();
        }
        allBookid = DBAdapter.getInstance().getAllBookid();

        List<Integer> sR2 = CollectionUtil.getDifferent(allBookid, extraBookid);

        if (sR2 != null && sR2.size() > 0) {
            Integer bookId;
            StringBuilder syncBookid = new StringBuilder();
            // Joins positive ids with commas, e.g. ids 5 and 9 give "5,9"; ids of zero or less are
            // skipped.
            for (int i = 0; i < sR2.size(); i++) {
                bookId = sR2.get(i);
                if (bookId > 0) {
                    if (i == sR2.size() - 1) {
                        syncBookid.append(bookId + "");
                    } else {
                        syncBookid.append(bookId + "");
                        syncBookid.append(",");
                    }
                }
            }
            APP.getBooksExtraInfo(syncBookid.toString());
        }


    }

    private void syncExtraInfoDaily() {
        if (Device.getNetType() == -1) {
            return;
        }
        if (!Account.getInstance().isLogin()) { //未登录不拉取
            return;
        }

        // An empty value means no sync has been recorded, so it syncs at once and stores today's
        // date.
        String lastDate = SPHelper.getInstance().getString(EXTRA_TIME_KEY, "");
        if (STR.isEmptyNull(lastDate)) {
            syncExtraBooks();
            lastDate = DATE.getDateYMD();
            SPHelper.getInstance().setString(EXTRA_TIME_KEY, lastDate);
            return;
        }

        String date = DATE.getDateYMD();
        // Any non-zero result, an earlier or a later stored date, triggers a sync and overwrites
        // the stored date.
        int result = DATE.compareYMD(date, lastDate);
        if (result != 0) {  //日期相同不请求
            syncExtraBooks();
            date = DATE.getDateYMD();
            SPHelper.getInstance().setString(EXTRA_TIME_KEY, date);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        syncExtraInfoDaily();
    }
}
