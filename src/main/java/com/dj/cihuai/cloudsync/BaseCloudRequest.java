/*
 * Backs up the bookmarks, highlights and ideas of the books in the inherited bookIds. buildBody
 * looks each book up in the local database, packs the ones with a key into a JSON body and records
 * their keys. execute then gzips the body and posts it on the inherited httpChannel. The HTTP
 * listener captures the key list and hands it to handleResponse. Only when the server answers
 * success does handleResponse clear those books' pending cloud ids, and it then reports to the
 * inherited callback.
 */
package com.dj.cihuai.cloudsync;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.cloud3.vo.CloudVo;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Zip;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 备份请求：把书架上几本书（booklist 行ID）的书签、划线、想法打包成
 * {"usr","rgt","books":[...]}，gzip 后发到备份地址；成功后清掉这些书待删除的云端标识。
 */
public class BaseCloudRequest extends CloudTask {
    protected String url;
    protected String userId;
    protected String right;

    /**
     * userId is kept only here, since the super call takes the url, extra and right but not the
     * user.
     */
    public BaseCloudRequest(ArrayList<Long> books, String url, String userId, String right, String extra) {
        super(books, url, extra, right);
        this.url = url;
        this.userId = userId;
        this.right = right;
    }

    /** 打包 bookIds 里的每一本书；查不到的书跳过 */
    protected String buildBody(ArrayList<String> uniques) {
        JSONArray books = new JSONArray();
        // A null bookIds counts as empty, which leaves the body null so no request is sent.
        int size = bookIds == null ? 0 : bookIds.size();
        for (int i = 0; i < size; i++) {
            long id = bookIds.get(i);
            BookItem item = DBAdapter.getInstance().queryBook(id);
            String unique = CloudBookHelper.getBookKey(item);
            if (item == null || STR.isEmpty(unique)) {
                continue;
            }
            CloudVo.CloudBook cloudBook = new CloudBookCollector(unique).buildCloudBook(id, unique);
            if (cloudBook == null || cloudBook.book == null) {
                continue;
            }
            JSONObject obj = cloudBook.getJSONObject();
            if (obj != null) {
                books.put(obj);
                // Keys are recorded only for books that actually went into the body, so a later
                // success clears nothing for skipped books.
                uniques.add(cloudBook.bookUnique);
            }
        }
        // Nothing packed gives null rather than an empty books array.
        if (books.length() == 0) {
            return null;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("usr", userId == null ? "" : userId);
            body.put("rgt", right == null ? "" : right);
            body.put("books", books);
            return body.toString();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void execute() {
        final ArrayList<String> uniques = new ArrayList<>();
        String body = buildBody(uniques);
        if (STR.isEmpty(body)) {
            return;
        }
        LOG.I("Cloud", "Backup:" + body);
        try {
            // Encoding, gzip or sending failures are only logged; the callback is not called.
            byte[] data = Zip.gZip(body.getBytes("UTF-8"));
            httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
                @Override
                public void onHttpEvent(AbsHttpChannel channel, int what, Object node) {
                    // event 0 reports an error, event 6 delivers the response body
                    if (what == 0) {
                        if (callback != null) {
                            callback.onError(0);
                        }
                    } else if (what == 6) {
                        handleResponse((byte[]) node, uniques);
                    }
                }
            });
            httpChannel.getUrlByteArray(url, data);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /** "status" 或 "code" 为 "0" 时成功：已同步的删除标识不再保留 */
    private void handleResponse(byte[] bytes, ArrayList<String> uniques) {
        try {
            JSONObject json = new JSONObject(new String(bytes, "UTF-8"));
            // status wins over code: {"code":"0"} succeeds, while {"status":"1","code":"0"} fails;
            // a numeric 0 is read as the string "0" too.
            String status = json.optString("status", json.optString("code", ""));
            if ("0".equals(status)) {
                for (String unique : uniques) {
                    CloudSyncManager.getInstance().removePendingIds(unique);
                }
                if (callback != null) {
                    callback.onFinish(null);
                }
            } else if (callback != null) {
                callback.onError(0);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(0);
            }
        }
    }
}
