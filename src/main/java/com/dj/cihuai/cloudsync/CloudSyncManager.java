/*
 * Single entry point that starts cloud tasks for the current account: backups, restores, book list
 * loads, note list loads and deletes. Each method builds a task with a URL from URL.appendURLParam
 * and the user name and reading key from Account, attaches any callback, and starts it. Some
 * methods return the started task to the caller. The class also keeps a synchronized in-memory map
 * from a key to a list of book ids awaiting deletion. The queue methods fill this map, and it is
 * read or cleared per user name.
 */
package com.dj.cihuai.cloudsync;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.vo.ListCallback;
import com.torbedor.iReader.cloud3.vo.NoteBook;
import com.torbedor.iReader.cloud3.vo.ResultCallback;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.STR;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CloudSyncManager {
    private static CloudSyncManager instance;

    public static CloudSyncManager getInstance() {
        if (instance == null) {
            synchronized (CloudSyncManager.class) {
                instance = new CloudSyncManager();
            }
        }
        return instance;
    }

    private CloudSyncManager() {
        this.pendingIds = new LinkedHashMap<>();
    }

    /**
     * LinkedHashMap keeps keys in insertion order; each value list is the same object handed to
     * callers of getPendingIds().
     */
    private LinkedHashMap<String,ArrayList<String>>pendingIds;
    public void backupBookNotes(NoteBook book, LocalIdeaBean bean, String extra) {
        BookNoteUploader task = new BookNoteUploader(book, bean, URL.appendURLParam(URL.URL_BACKUP),
                Account.getInstance().getUserName(), Account.getInstance().getReadingKey(), extra);
        task.start();
    }

    /**
     * Appends one id under key, ignoring empty ids and ids already present, so this path adds no
     * duplicates. Unlike addPendingIds, it does not reject an empty key.
     */
    public synchronized void addPendingId(String key,String bookId) {
        if (STR.isEmptyNull(bookId)) return;
        if (this.pendingIds != null) {

            ArrayList<String>ids=this.pendingIds.get(key);
            if(ids==null){
                ids=new ArrayList<>();
            }
            if(ids.contains(bookId)){
                return;
            }
            ids.add(bookId);
            this.pendingIds.put(key,ids);
        }
    }

    /**
     * Appends every id with addAll, so unlike addPendingId duplicates are kept; an empty key or
     * list is ignored.
     */
    public synchronized void addPendingIds(String key,ArrayList<String> bookIds) {
        if (STR.isEmptyNull(key)||bookIds==null||bookIds.isEmpty()) return;
        if (this.pendingIds != null) {
            ArrayList<String>ids=this.pendingIds.get(key);
            if(ids==null){
                ids=new ArrayList<>();
            }
            ids.addAll(bookIds);
            this.pendingIds.put(key,ids);
        }
    }

    /**
     * Passes updateTime as a query parameter and type 1 to the loader; the started task is
     * returned.
     */
    public CloudTask loadAllBooks(ListCallback listener,long updateTime) {
        CloudTask task = new AllBooksLoader(listener,1,Account.getInstance().getUserName(),Account.getInstance().getReadingKey(),
                URL.appendURLParam(URL.URL_CLOUDBOOKLIST_ALL+"?cloudType=1&updateTime="+updateTime));
        task.start();
        return task;
    }

    /**
     * Does nothing when auto cloud sync is off or bookId is 0; otherwise backs up that one book in
     * a one-element list.
     */
    public void backupBook(long bookId, String extra) {
        if(!ConfigMgr.getInstance().getReadConfig().mEnableAutoCloud){
            return;
        }
        if(bookId==0){
            return;
        }
        ArrayList<Long> books = new ArrayList<Long>();
        books.add(bookId);
        BaseCloudRequest task = new BaseCloudRequest(books, URL.appendURLParam(URL.URL_BACKUP),
                Account.getInstance().getUserName(), Account.getInstance().getReadingKey(), extra);
        task.start();
    }

    public void restoreBook(core jniCore, long bookId, ResultCallback callback) {
        if(!ConfigMgr.getInstance().getReadConfig().mEnableAutoCloud){
            return;
        }
        if(bookId==0){
            return;
        }
        CloudTask task = new CloudRestoreTask(jniCore, bookId, URL.appendURLParam(URL.URL_RESTORE),
                Account.getInstance().getUserName(), Account.getInstance().getReadingKey());
        task.setCallback(callback);
        task.start();
    }

    /**
     * Unlike restoreBook, this skips the auto cloud check; the callback is set before start().
     */
    public CloudTask restoreBookById(String bookId,ResultCallback callback) {
        CloudTask task = new RestoreSingleTask(bookId, URL.appendURLParam(URL.URL_RESTORE),
                Account.getInstance().getUserName(), Account.getInstance().getReadingKey());
        task.setCallback(callback);
        task.start();
        return task;
    }

    public void loadBookPage(ListCallback listener,int pageIndex) {
        new PagedBooksLoader(listener, 1,Account.getInstance().getUserName(), Account.getInstance().getReadingKey(),
                URL.appendURLParam(URL.URL_CLOUDBOOKLIST+"?cloudType=1&pageIndex=" + pageIndex)).start();
    }

    /**
     * When auto cloud sync is on, adds uniqueChecks under key via addPendingIds.
     * queueDeletedIdsByKey below does the same with its arguments reordered.
     */
    public void queueDeletedIds(int type,String key, ArrayList<String> uniqueChecks) {

        if(!ConfigMgr.getInstance().getReadConfig().mEnableAutoCloud){
            return;
        }
        addPendingIds(key,uniqueChecks);
    }

    public void queueDeletedIdsByKey(String key,int type, ArrayList<String> uniqueChecks){
        if(!ConfigMgr.getInstance().getReadConfig().mEnableAutoCloud){
            return;
        }
        addPendingIds(key,uniqueChecks);
    }

    /**
     * Deletes a single book with its uniqueChecks; unlike backup and restore, it runs even when
     * auto cloud sync is off.
     */
    public CloudTask deleteBooks(int type,String bookId, ArrayList<String> uniqueChecks,ResultCallback callback){
        CloudTask task = new CloudDeleteTask(type,bookId,uniqueChecks, Account.getInstance().getUserName(),
                Account.getInstance().getReadingKey(),URL.appendURLParam(URL.URL_CLOUD_DEL));
        task.setCallback(callback);
        task.start();
        return task;
    }

    public synchronized void removePendingIds(String userName) {
        if (STR.isEmptyNull(userName)) return;
        this.pendingIds.remove(userName);
    }

    public CloudTask loadNotebooks(ResultCallback callback) {
        String baseUrl = URL.appendURLParam(URL.URL_CLOUD_MY_NOTEBOOK)+"&queryType=2";
        CloudTask task = new CloudNoteListRequest(baseUrl, Account.getInstance().getUserName(),
                Account.getInstance().getReadingKey());
        task.setCallback(callback);
        task.start();
        return task;
    }

    /**
     * Returns the stored list itself, so later additions under the same key show up in it. Returns
     * null for an empty user name or an unknown key.
     */
    public synchronized ArrayList<String> getPendingIds(String userName) {
        if (STR.isEmptyNull(userName)) return null;
        return this.pendingIds.get(userName);
    }

}
