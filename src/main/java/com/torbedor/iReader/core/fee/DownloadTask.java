/*
 * Carries one fee-checked book download: start records the chapter list, book id and type and
 * marks the task running, and onFeeResponse then passes downloadUrl to the download manager for
 * that type under the entry given by setPath, which must be set before the fee answer arrives.
 */
package com.torbedor.iReader.core.fee;

import android.text.TextUtils;

import com.torbedor.iReader.core.ebk3.ChapDownloadManager;
import com.torbedor.iReader.core.ebk3.Ebk3DownloadManager;
import com.torbedor.iReader.core.ebk3.OrderStateManager;

import java.util.HashMap;

/**
 * AutoOrderManager 的一个下载任务：一本书的若干章节（自动订阅时带着订单信息）
 */
public class DownloadTask extends ChapterFeeTask {

    private int orderCount;
    private String orderPrice = "";
    private String orderChapIds = "";
    private HashMap<String, Object> attributes;
    /** 收费通过后要开始的下载（下载管理器里的路径） */
    private String path;

    /**
     * @param chapIDs 章节号，逗号分隔，第一个是当前章节
     */
    public void start(String chapIDs, String bookID, int type) {
        // Null inputs become empty strings, so firstChapterId never splits null.
        this.chapIds = chapIDs == null ? "" : chapIDs;
        this.bookId = bookID == null ? "" : bookID;
        this.type = type;
        this.chapterId = firstChapterId(this.chapIds);
        this.running = true;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * 收费通过（服务端给了下载地址）时，把地址交给对应的下载管理器并开始下载；
     * 类型 1 整本书，6 订单，其余是章节（同 AutoOrderManager.removeCurrentDownload 的分法）
     */
    @Override
    protected void onFeeResponse(String response) {
        // Cleared before the parent handles the response, so a URL left from an earlier answer or
        // from setDownloadUrl can't start a second download.
        downloadUrl = null;
        super.onFeeResponse(response);
        // Without both a URL and a path, no manager is called.
        if (TextUtils.isEmpty(downloadUrl) || path == null) {
            return;
        }
        // Type 1 goes to Ebk3DownloadManager, 6 to OrderStateManager, and any other value, 0
        // included, to ChapDownloadManager.
        if (type == 1) {
            Ebk3DownloadManager.getInstance().startTaskWithUrl(path, downloadUrl);
        } else if (type == 6) {
            OrderStateManager.getInstance().startTaskWithUrl(path, downloadUrl);
        } else {
            ChapDownloadManager.getInstance().startTaskWithUrl(path, downloadUrl);
        }
    }

    public void setOrderInfo(int count, String price, String chapIDs) {
        orderCount = count;
        orderPrice = price;
        orderChapIds = chapIDs;
    }

    public void setAttributes(HashMap<String, Object> attr) {
        attributes = attr;
    }

    public void setDownloadUrl(String url) {
        downloadUrl = url;
    }

    public String getBookId() {
        return bookId;
    }

    /** 任务属性里的书名 */
    public String getBookName() {
        Object name = attributes == null ? null : attributes.get("bookName");
        return name == null ? null : String.valueOf(name);
    }

    public boolean isRunning() {
        return running;
    }

    public void finish() {
        running = false;
    }

    /**
     * Clears only the order details and attributes; running, path and the chapter and book ids
     * keep their values.
     */
    public void release() {
        attributes = null;
        orderCount = 0;
        orderPrice = "";
        orderChapIds = "";
    }

    private static int firstChapterId(String chapIDs) {
        // Splits on commas or pipes and parses the trimmed first piece: " 12,13" gives 12 and
        // "7|8" gives 7, while an empty list or a non-number first piece gives 0.
        String first = chapIDs.split("[,|]")[0].trim();
        try {
            return Integer.parseInt(first);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
