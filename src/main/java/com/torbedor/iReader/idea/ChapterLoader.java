/*
 * Keeps one book's highlights in memory for the reading page and passes public idea changes on to
 * an IdeaUploader. The constructor loads the book's highlights from the database into a map keyed
 * by highlight id. The add, remove and update methods keep that map in step with the page. The
 * save, update and remove methods decide on each call whether to upload a bean, ask the uploader
 * to delete it, or do nothing. The map is a ConcurrentHashMap, so single puts, gets and removes
 * need no outside lock.
 */
package com.torbedor.iReader.idea;

import android.text.TextUtils;

import com.dj.cihuai.idea.IdeaDbManager;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 阅读页一本书的划线与想法：记住本书的划线，公开的想法保存时上传到服务端（URL_BACKUP），
 * 删除时从服务端删除（URL_CLOUD_DEL）。
 */
public class ChapterLoader {

    /**
     * 拉取服务端想法的结果
     */
    public interface LoadCallback {
        void onResult(boolean success, ArrayList<Integer> chapterIds);
    }

    /**
     * 发表想法的结果
     */
    public interface SubmitCallback {
        void onSubmitted(boolean success, String message);
    }

    /**
     * 想法缓存页加载完成
     */
    public interface OnIdeaLoadListener {
        void onIdeaLoaded(boolean success, List<Integer> pageIndexes);
    }

    private final BookItem mBookItem;
    private final IdeaUploader mUploader;
    /**
     * Keyed by BookHighLight.id. Putting a highlight whose id is already present replaces the
     * earlier one, so each id holds at most one entry.
     */
    private final Map<Long, BookHighLight> mHighlights = new ConcurrentHashMap<>();

    public ChapterLoader(BookItem bookItem) {
        mBookItem = bookItem;
        mUploader = new IdeaUploader(bookItem);
        // Queried by the book's mID, not by mBookID as deleteIdeasByBookId uses. A null result
        // leaves the map empty.
        ArrayList<BookHighLight> list = DBAdapter.getInstance().queryHighLightsList(bookItem.mID);
        if (list != null) {
            for (BookHighLight h : list) {
                mHighlights.put(h.id, h);
            }
        }
    }

    /**
     * 显示想法的章节变了（chapterId 从 1 开始）：本书的划线想法已在内存里，告诉 callback 该章可以显示
     */
    public void setChapterIndex(int chapterId, LoadCallback callback) {
        // No request is made. The callback, if one is given, is told synchronously that just the
        // chapter passed in is ready; for example, chapterId 3 gives onResult(true, [3]). A null
        // callback makes the call do nothing.
        if (callback != null) {
            ArrayList<Integer> chapterIds = new ArrayList<>();
            chapterIds.add(chapterId);
            callback.onResult(true, chapterIds);
        }
    }

    public void onHighlightAdded(BookHighLight highLight) {
        mHighlights.put(highLight.id, highLight);
    }

    public BookHighLight getHighlightById(long id) {
        return mHighlights.get(id);
    }

    public void onHighlightRemoved(BookHighLight highLight) {
        mHighlights.remove(highLight.id);
    }

    /**
     * 划线的想法改了：存库，公开的重新上传
     */
    public void updateHighlight(BookHighLight highLight) {
        mHighlights.put(highLight.id, highLight);
        DBAdapter.getInstance().updateHighLight(highLight);
        // A private highlight is only written to the database. A public one is uploaded again,
        // with no result callback.
        if (!highLight.isPrivate()) {
            mUploader.uploadBean(highLight, null);
        }
    }

    /**
     * 想法新建或合并后（只对公开的想法调用）
     *
     * @param emptyRemark 没有想法内容（只划线）
     * @param options     新建时给出
     */
    public void onIdeaUpdated(LocalIdeaBean bean, boolean emptyRemark, IdeaSaveOptions options) {
        // Uploads only when there is remark text and either no options were given or
        // options.upload is true. A new idea whose options have upload set to false stays local.
        if (!emptyRemark && (options == null || options.upload)) {
            mUploader.uploadBean(bean, null);
        }
    }

    /**
     * 想法删除后，从服务端删除
     */
    public void onIdeaRemoved(LocalIdeaBean bean, boolean emptyRemark, IdeaUploader.UploadCallback callback) {
        // Only ideas with remark text go to the uploader's delete. When emptyRemark is true the
        // callback is never invoked, so a caller waiting on it gets no result.
        if (!emptyRemark) {
            mUploader.delete(bean, callback);
        }
    }

    public void onPercentIdeaRemoved(PercentIdeaBean bean) {
        // 百分比想法不在划线表里，已由调用方从想法库删除
    }

    /**
     * 保存想法
     *
     * @param savePublic 公开保存（上传）；否则作为私密想法，服务端上的副本删除
     * @param options    新建时给出
     */
    public void saveIdea(LocalIdeaBean bean, boolean savePublic, IdeaSaveOptions options) {
        // A null or empty remark returns before any upload or delete, so a bare highlight never
        // reaches the uploader through this method.
        if (TextUtils.isEmpty(bean.remark)) {
            return;
        }
        if (savePublic) {
            if (options == null || options.upload) {
                mUploader.uploadBean(bean, null);
            }
        } else {
            // Saving as private goes through the uploader's delete instead of an upload, and
            // options are ignored.
            mUploader.delete(bean, null);
        }
    }

    /**
     * 重新上传一条公开想法
     *
     * @param force 即使是私密想法也上传
     */
    public void refreshIdea(LocalIdeaBean bean, boolean force) {
        // With force set, even a private bean is uploaded.
        if (force || !bean.isPrivate()) {
            mUploader.uploadBean(bean, null);
        }
    }

    /**
     * @param noteType 1 公开，2 私密
     */
    public void updatePercentIdea(PercentIdeaBean bean, int noteType) {
        // The type is set on the bean before the bean is written to the idea database. The
        // highlight map is not touched.
        bean.noteType = noteType;
        IdeaDbManager.getInstance().update(bean);
    }

    /**
     * 本书的想法已被清空
     */
    public void deleteIdeasByBookId(int bookId) {
        // A bookId of 0 clears the map whatever book this loader holds; any other value clears it
        // only if it matches mBookID. The database is not changed here.
        if (mBookItem.mBookID == bookId || bookId == 0) {
            mHighlights.clear();
        }
    }
}
