/*
 * Backs up the shelf to the cloud when the user is logged in and auto cloud sync is on. On a
 * background task it reads every shelf book and starts one backup request with their ids, the
 * account's user name and its reading key.
 */
package com.torbedor.iReader.cloud3.ui;

import com.dj.cihuai.cloudsync.BaseCloudRequest;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.threadpool.BackgroundTaskExecutor;

import java.util.ArrayList;

/**
 * 启动时的云同步：已登录且开着自动云同步时，把书架上的书（连同书签、划线、想法和待删除的记录）备份到云端
 */
public class CloudSyncHelper {

    public static void syncCloud(boolean loggedIn) {
        // Returns at once, queuing no work, when either condition fails.
        if (!loggedIn || !ConfigMgr.getInstance().getReadConfig().mEnableAutoCloud) {
            return;
        }
        BackgroundTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<BookItem> books = DBAdapter.getInstance().queryALLBook();
                // An empty or null shelf sends no request.
                if (books == null || books.isEmpty()) {
                    return;
                }
                ArrayList<Long> ids = new ArrayList<>();
                for (BookItem book : books) {
                    ids.add(book.mID);
                }
                new BaseCloudRequest(ids, URL.appendURLParam(URL.URL_BACKUP), Account.getInstance().getUserName(),
                        Account.getInstance().getReadingKey(), "").start();
            }
        });
    }
}
