/*
 * Restores one book from the cloud by its key alone. With an empty key it reports error 0;
 * otherwise it posts a RestoreRequest carrying the user, right and book key through the inherited
 * postJson, and a failure while building or posting also reports error 0.
 */
package com.dj.cihuai.cloudsync;

import com.torbedor.iReader.cloud3.vo.RestoreRequest;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;

import java.util.LinkedHashMap;

/**
 * 只按书本唯一标识恢复一本书（不带本地内容），结果是云端这本书的完整笔记，用于笔记列表
 */
class RestoreSingleTask extends CloudRestoreTask {
    private String bookId;
    private String user;
    private String readingKey;

    protected RestoreSingleTask(String bookId, String url, String user, String right) {
        super(url, user, right);
        this.bookId = bookId;
        this.user = user;
        this.readingKey = right;
    }

    @Override
    protected void execute() {
        if (STR.isEmpty(bookId)) {
            notifyError(0);
            return;
        }
        // An empty map means no local book is matched to the result.
        localBooks = new LinkedHashMap<>();
        try {
            RestoreRequest req = new RestoreRequest();
            req.user = user;
            req.right = readingKey;
            req.bookId = bookId;
            LOG.I("Cloud", "RestoreSingle:" + req.getJSONObject().toString());
            postJson(req.getJSONObject().toString());
        } catch (Exception e) {
            notifyError(0);
        }
    }
}
