/*
 * Keeps per-chapter comment summaries for a book's chapter-end banner. onChapterDisplayed fetches
 * a chapter's newest comment and count once, and updateComment and handleNotify adjust the cached
 * summary after the user comments. refreshBanner writes the summary into the TextView of the
 * banner bound for that chapter. Summaries and banners share one key, so a banner shows text only
 * when it is bound with the same 1-based chapter number the summaries use; the comment calls shift
 * their 0-based indexes by one. Exposure counts rise each time a banner turns visible.
 */
package com.dj.cihuai.comment;

import android.app.Activity;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.torbedor.iReader.JNI.runtime.JNIAdItemLifeCycle;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.ChapterBannerView;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The chapter-comment banner at the end of a book's chapters: per chapter (1-based) the newest
 * comment and the comment count, loaded when the chapter is shown and updated when the user
 * comments; and how often each chapter's banner was seen.
 */
public class CommentPageHelper {

    /** Chapter-end item id of the comment banner. */
    public static final int AD_ID_CHAPTER_COMMENT = 1041;

    static final String URL_CHAPTER_COMMENT_SUMMARY = URL.URL_BASE_PHP + "/zyapi/idea/chapComment/summary";

    /**
     * Cached newest comment text and comment count of one chapter.
     */
    private static class Summary {
        String content;
        int count;
    }

    private final String bookId;
    private final Map<Integer, Summary> summaries = new ConcurrentHashMap<>();
    /**
     * Chapters with a fetch in flight, so a second display does not start another.
     */
    private final Map<Integer, Boolean> loading = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> exposures = new ConcurrentHashMap<>();
    /**
     * Last visibility reported per chapter, used to count only hidden-to-visible changes.
     */
    private final Map<Integer, Boolean> visible = new ConcurrentHashMap<>();
    private final Map<Integer, ChapterBannerView> banners = new ConcurrentHashMap<>();
    private int lastReadChapter;

    public CommentPageHelper(String bookId) {
        this.bookId = bookId;
    }

    /** The chapter is on screen: its comment summary is loaded once. */
    public void onChapterDisplayed(int chapterId, int currentChapterId) {
        // A failed request, a non-zero code or an unreadable answer stores no summary and clears
        // the loading mark, so the next display of the chapter fetches again.
        if (summaries.containsKey(chapterId) || loading.containsKey(chapterId)) {
            return;
        }
        loading.put(chapterId, true);
        String url = URL.appendURLParam(URL_CHAPTER_COMMENT_SUMMARY) + "&bookId=" + bookId + "&chapterId=" + chapterId;
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int event, Object data) {
                if (event == 0) {
                    loading.remove(chapterId);
                } else if (event == 5) {
                    loading.remove(chapterId);
                    try {
                        JSONObject json = new JSONObject(String.valueOf(data));
                        JSONObject body = json.optJSONObject("body");
                        if (json.optInt("code", -1) == 0 && body != null) {
                            Summary s = new Summary();
                            s.content = body.optString("content");
                            s.count = body.optInt("count");
                            summaries.put(chapterId, s);
                            // Views are touched only on the UI thread, so the banner update is
                            // posted there.
                            PluginRely.runOnUiThread(() -> refreshBanner(chapterId));
                        }
                    } catch (Exception e) {
                        // no summary for this chapter
                    }
                }
            }
        });
        channel.getUrlString(url);
    }

    public void onChapterRead(int chapterId, int currentChapterId) {
        lastReadChapter = currentChapterId;
    }

    /** The user commented on the chapter (0-based index): the banner shows the new comment. */
    public void updateComment(int chapterIndex, String newContent) {
        // The index is 0-based; e.g. index 0 updates chapter 1.
        int chapterId = chapterIndex + 1;
        Summary s = summaries.get(chapterId);
        if (s == null) {
            s = new Summary();
            summaries.put(chapterId, s);
        }
        s.content = newContent;
        // A summary made here starts at count 0, so a first comment before any fetch shows count
        // 1.
        s.count++;
        refreshBanner(chapterId);
    }

    /** The server's answer to a published comment of the chapter (0-based index). */
    public void handleNotify(int chapterIndex, ChapterNotifyData data) {
        if (data == null) {
            return;
        }
        int chapterId = chapterIndex + 1;
        Summary s = summaries.get(chapterId);
        if (s == null) {
            s = new Summary();
            summaries.put(chapterId, s);
        }
        if (!TextUtils.isEmpty(data.content)) {
            s.content = data.content;
        }
        // A positive server count replaces the cached one; otherwise the count grows by one, e.g.
        // a server count of 0 with 3 cached gives 4. Empty content keeps the old text.
        s.count = data.commentCount > 0 ? data.commentCount : s.count + 1;
        refreshBanner(chapterId);
    }

    /** The chapter-end item of the comment banner, or null when the chapter has no comments yet. */
    public JNIAdItemLifeCycle createCommentAd(int chapterId, int currentChapterId, boolean inBookshelf) {
        Summary s = summaries.get(chapterId);
        // A chapter whose summary has not arrived yet, or which has no comments, gets no item.
        if (s == null || s.count <= 0) {
            return null;
        }
        JNIAdItemLifeCycle item = new JNIAdItemLifeCycle();
        item.adId = AD_ID_CHAPTER_COMMENT;
        // The item is the display width less 40 dp wide and 64 dp high.
        item.adRect = new RectF(0, 0, PluginRely.getDisplayWidth() - Util.dipToPixel2(40), Util.dipToPixel2(64));
        return item;
    }

    /** Times the chapter's banner became visible. */
    public int getExposureCount(int chapIndex) {
        Integer n = exposures.get(chapIndex);
        return n == null ? 0 : n;
    }

    public void updateVisibility(int chapIndex, boolean isVisible) {
        Boolean was = visible.put(chapIndex, isVisible);
        // Turning visible after being hidden or unknown counts once; e.g. reports true, true,
        // false, true give 2.
        if (isVisible && (was == null || !was)) {
            exposures.put(chapIndex, getExposureCount(chapIndex) + 1);
        }
    }

    /** Shows the chapter's comment in view. */
    public void bindBanner(int chapIndex, ChapterBannerView view) {
        if (view == null) {
            return;
        }
        view.setChapIndex(chapIndex);
        // A later view bound for the same index replaces the earlier one.
        banners.put(chapIndex, view);
        refreshBanner(chapIndex);
    }

    public ChapterBannerView createBannerView(int chapIndex, Activity activity) {
        if (activity == null) {
            return null;
        }
        ChapterBannerView view = new ChapterBannerView(activity);
        // The banner gets a single TextView child of up to two lines, which refreshBanner requires
        // as its first child.
        TextView text = new TextView(activity);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setMaxLines(2);
        view.addView(text);
        bindBanner(chapIndex, view);
        return view;
    }

    private void refreshBanner(int chapIndex) {
        ChapterBannerView view = banners.get(chapIndex);
        Summary s = summaries.get(chapIndex);
        // Nothing is written until both a bound banner and a summary exist; whichever arrives
        // second triggers the fill.
        if (view == null || s == null || view.getChildCount() == 0 || !(view.getChildAt(0) instanceof TextView)) {
            return;
        }
        ((TextView) view.getChildAt(0)).setText(s.count + "条章评 · " + (s.content == null ? "" : s.content));
    }
}
