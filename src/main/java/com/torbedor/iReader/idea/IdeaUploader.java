/*
 * Sends a single idea or highlight of one book to the cloud, either as a sync upload or as a
 * delete request, and reports the outcome through UploadCallback. uploadBean and delete build the
 * JSON body and pass it to uploadContent. uploadContent gzips the body, posts it over HttpChannel,
 * and turns the channel's events into onSuccess or onFailure calls posted to the main thread.
 */
package com.torbedor.iReader.idea;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.vo.CloudDeleteRequest;
import com.torbedor.iReader.cloud3.vo.SyncRequest;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Zip;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

public class IdeaUploader {

    private final String TAG = "IdeaUploader";

    private BookItem bookItem;

    private Handler handler;

    public IdeaUploader(BookItem bookItem) {
        this.bookItem = bookItem;
        // Bound to the main looper, so callbacks run on the UI thread whatever thread the HTTP
        // events arrive on.
        handler = new Handler(Looper.getMainLooper());
    }

    private void uploadContent(final String content, String url, final UploadCallback callback) {
        // These early returns, like the guards in uploadBean and delete, end without any callback,
        // so callers cannot rely on always hearing back.
        if (STR.isEmpty(url) || STR.isEmpty(content) || bookItem.mBookID == 0) {
            return;
        }

        LOG.I(TAG, content);
        LOG.I("gzgz_video", "上传想法:" + url + "_________" + content);

        try {
            // The body is UTF-8 bytes compressed with gzip; an exception here is printed and also
            // produces no callback.
            byte[] datas = Zip.gZip(content.getBytes("UTF-8"));

            HttpChannel httpChannel = new HttpChannel();
            httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
                @Override
                public void onHttpEvent(AbsHttpChannel absHttpChannel, int event, Object obj) {

                    // Event 0 is reported as failure and 6 as success; any other event code is
                    // ignored.
                    switch (event) {
                        case 0:
                            notifyFailure(callback);
                            break;

                        case 6:
                            notifySuccess(callback);
                            break;
                    }
                }
            });
            httpChannel.getUrlByteArray(url, datas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifySuccess(final UploadCallback callback) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    private void notifyFailure(final UploadCallback callback) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure();
            }
        });
    }

    public void uploadBean(LocalIdeaBean ideaBean, UploadCallback callback) {
        // Ideas of type 1 and beans with an empty remark are not uploaded.
        if (ideaBean.getIdeaType() == 1 || TextUtils.isEmpty(ideaBean.remark)) {
            return;
        }
        SyncRequest.Item item = new SyncRequest.Item(bookItem);
        if (ideaBean.isPercent()) {
            item.addPercentIdea((PercentIdeaBean) ideaBean);
        } else {
            // Non-percent beans are cast to BookHighLight, so such beans must be instances of it.
            item.addHighLight((BookHighLight) ideaBean);
        }

        SyncRequest syncRequest = new SyncRequest();
        syncRequest.addItem(item);

        uploadContent(syncRequest.getJSONObject().toString(), URL.appendURLParam(URL.URL_BACKUP), callback);
    }

    /**
     * Returns without sending when the bean has no remark, the same rule uploadBean applies.
     */
    public void delete(LocalIdeaBean localIdeaBean, UploadCallback callback) {
        if (TextUtils.isEmpty(localIdeaBean.getRemark())) {
            return;
        }
        CloudDeleteRequest deleteRequest = new CloudDeleteRequest(localIdeaBean, bookItem);

        uploadContent(deleteRequest.getJSONObject().toString(), URL.appendURLParam(URL.URL_CLOUD_DEL), callback);
    }


    public interface UploadCallback {
        void onSuccess();

        void onFailure();
    }
}
