/*
 * Fetches the paragraph ideas of a book's chapters over HTTP and turns the JSON reply into an
 * IdeaPageCache. getUrlString opens an HttpChannel whose listener forwards each event to the
 * callback, then treats event 0 as a failure and event 5 as the response text. handleResponse
 * checks the code, parse builds the cache, and the callback's chain transforms the result before
 * it goes to onSuccess. Success and failure are posted to the UI thread, and each posted runnable
 * checks the volatile cancel flag first. setIdeaCallback must be called before the request,
 * because a null callback drops every event.
 */
package com.torbedor.iReader.idea;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.idea.bean.IdeaPageCache;
import com.torbedor.iReader.idea.bean.RemarkIdea;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拉取一本书若干章节的段落想法。
 * 返回 {"code":0,"body":{"chapters":[{"chapterId":1,"ideas":[{"unique","author","circleId","remark",
 * "paraStart","time","likeNum","liked","isAuthor","is_vip","level","topic_id"}]}]}}
 */
public class IdeaHttpTask {

    /** 显示自己发表在服务端的想法 */
    private final boolean mShowOwnIdeas;
    /**
     * While this is null the listener ignores every channel event, including failures.
     */
    private HttpResultCallback<IdeaPageCache> mCallback;
    private HttpChannel mChannel;
    /**
     * It is volatile so that a cancel on one thread is seen by the network listener and by the
     * runnables posted to the UI thread.
     */
    private volatile boolean mCanceled;

    /**
     * @param bookItem 请求地址里已带书籍id，这里不再使用
     */
    public IdeaHttpTask(BookItem bookItem, boolean showOwnIdeas) {
        mShowOwnIdeas = showOwnIdeas;
    }

    public void setIdeaCallback(HttpResultCallback<IdeaPageCache> callback) {
        mCallback = callback;
    }

    /**
     * @param url 已签名的请求地址；为空时不请求
     */
    public void getUrlString(String url) {
        // A null or empty URL returns before any channel is created. The callback then never
        // fires, and cancel only sets the flag.
        if (url == null || url.length() == 0) {
            return;
        }
        // Each call stores a new channel in the field, so cancel reaches only the latest one.
        mChannel = new HttpChannel();
        mChannel.setOnHttpEventListener(new AbsHttpChannel.OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int event, Object data) {
                if (mCanceled || mCallback == null) {
                    return;
                }
                // Every event, including ones other than 0 and 5, is passed to the callback as is,
                // before this task handles it.
                mCallback.onHttpEvent(channel, event, data);
                if (event == 0) {
                    // Event 0 is reported through onFail with status -1 and the event data as
                    // text.
                    postFail(-1, String.valueOf(data));
                } else if (event == 5) {
                    handleResponse(String.valueOf(data));
                }
            }
        });
        mChannel.getUrlString(url);
    }

    private void handleResponse(String response) {
        final IdeaResult<IdeaPageCache> result = new IdeaResult<>();
        try {
            JSONObject json = new JSONObject(response);
            // A missing code becomes -1. Any non-zero code is passed to onFail along with the
            // server's msg.
            result.status = json.optInt("code", -1);
            result.message = json.optString("msg");
            if (result.status != 0) {
                postFail(result.status, result.message);
                return;
            }
            result.data = parse(json.optJSONObject("body"));
        } catch (Exception e) {
            // Bad JSON, or any exception thrown while parsing, is reported as status -2 with the
            // exception's message.
            postFail(-2, e.getMessage());
            return;
        }
        // chain runs on the thread that delivered the response, before the switch to the UI
        // thread. onSuccess receives chain's return value, not the raw result.
        final IdeaResult<IdeaPageCache> chained = mCallback.chain(result);
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mCanceled && mCallback != null) {
                    mCallback.onSuccess(chained);
                }
            }
        });
    }

    private IdeaPageCache parse(JSONObject body) {
        IdeaPageCache cache = new IdeaPageCache();
        // A missing body or a missing chapters array gives an empty cache instead of an error.
        JSONArray chapters = body == null ? null : body.optJSONArray("chapters");
        if (chapters == null) {
            return cache;
        }
        // Read once per parse, for the filter that hides the user's own ideas.
        String me = Account.getInstance().getUserName();
        for (int i = 0; i < chapters.length(); i++) {
            JSONObject chapter = chapters.optJSONObject(i);
            if (chapter == null) {
                continue;
            }
            int chapterId = chapter.optInt("chapterId");
            // The chapter is marked as loaded before its ideas are read. A chapter with no ideas
            // array therefore still counts as fetched, and merge clears its old counts.
            cache.setLoadedFromServer(chapterId);
            JSONArray ideas = chapter.optJSONArray("ideas");
            if (ideas == null) {
                continue;
            }
            for (int j = 0; j < ideas.length(); j++) {
                JSONObject jo = ideas.optJSONObject(j);
                if (jo == null) {
                    continue;
                }
                RemarkIdea idea = new RemarkIdea();
                idea.chapterId = chapterId;
                idea.unique = jo.optString("unique");
                idea.author = jo.optString("author");
                idea.circleId = jo.optString("circleId");
                idea.remark = jo.optString("remark");
                // A missing paraStart becomes 0, so such ideas are counted at position 0 of their
                // chapter.
                idea.paraStart = jo.optDouble("paraStart", 0);
                idea.time = jo.optLong("time");
                idea.likeNum = jo.optInt("likeNum");
                idea.liked = jo.optBoolean("liked");
                idea.isAuthor = jo.optBoolean("isAuthor");
                idea.is_vip = jo.optBoolean("is_vip");
                idea.level = jo.optInt("level");
                idea.topic_id = jo.optString("topic_id");
                // When own ideas are hidden, an idea whose author matches the current user name
                // (ignoring case) is skipped, so it is neither listed nor counted. A null user
                // name keeps every idea.
                if (!mShowOwnIdeas && me != null && me.equalsIgnoreCase(idea.author)) {
                    continue;
                }
                cache.addIdea(idea);
            }
        }
        return cache;
    }

    private void postFail(final int status, final String message) {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mCanceled && mCallback != null) {
                    mCallback.onFail(status, message);
                }
            }
        });
    }

    /**
     * The flag is set before the channel is cancelled. If no request was started, only the flag is
     * set.
     */
    public void cancel() {
        mCanceled = true;
        if (mChannel != null) {
            mChannel.cancel();
        }
    }
}
