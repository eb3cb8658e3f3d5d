package com.torbedor.iReader.core.fee;

import java.util.HashMap;

/**
 * AutoOrderManager 的一个下载任务：一本书的若干章节（自动订阅时带着订单信息）
 */
public class DownloadTask extends ChapterFeeTask {

    private int orderCount;
    private String orderPrice = "";
    private String orderChapIds = "";
    private HashMap<String, Object> attributes;

    /**
     * @param chapIDs 章节号，逗号分隔，第一个是当前章节
     */
    public void start(String chapIDs, String bookID, int type) {
        this.chapIds = chapIDs == null ? "" : chapIDs;
        this.bookId = bookID == null ? "" : bookID;
        this.type = type;
        this.chapterId = firstChapterId(this.chapIds);
        this.running = true;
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

    public void release() {
        attributes = null;
        orderCount = 0;
        orderPrice = "";
        orderChapIds = "";
    }

    private static int firstChapterId(String chapIDs) {
        String first = chapIDs.split("[,|]")[0].trim();
        try {
            return Integer.parseInt(first);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
