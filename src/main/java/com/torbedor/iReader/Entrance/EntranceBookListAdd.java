/*
 * Builds the add-book intent in one place and starts it for a result, either from an activity or
 * from a fragment, so the result returns to whichever started it. The comment page is started by
 * class name, and a missing page is only logged. Every start method does nothing when it has no
 * activity.
 */
package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.dj.cihuai.R;
import com.torbedor.iReader.online.ui.booklist.ActivityBookListAddBook;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * Entrances to adding books to a book list: the add-book page, the book picker of the
 * recommendation bar, and the comments of a recommended book.
 */
public class EntranceBookListAdd {

    /** 添加书籍页的请求码 */
    public static final int REQUEST_ADD = 4356;
    /**
     * Given as a string rather than a class reference, so the page is resolved only when started.
     * If it is absent, startActivityForResult throws ActivityNotFoundException, which is caught
     * below.
     */
    private static final String COMMENT_ACTIVITY = "com.torbedor.iReader.online.ui.booklist.Comment.ActivityComment";

    private static Intent addIntent(Activity activity, String bookListId, String bookListName, String canAdd) {
        Intent intent = new Intent(activity, ActivityBookListAddBook.class);
        intent.putExtra(ActivityBookListAddBook.KEY_BOOK_LIST_ID, bookListId);
        intent.putExtra(ActivityBookListAddBook.KEY_BOOK_LIST_NAME, bookListName);
        // canAdd is passed on as given under a literal key; both pick methods always pass "yes".
        intent.putExtra("canAdd", canAdd);
        return intent;
    }

    /**
     * @param canAdd "yes" 时他人可以补充
     */
    public static void start(Activity activity, String bookListId, String bookListName, String canAdd) {
        // Unlike startPick, this entrance also refuses an empty list id.
        if (activity == null || TextUtils.isEmpty(bookListId)) {
            return;
        }
        activity.startActivityForResult(addIntent(activity, bookListId, bookListName, canAdd), REQUEST_ADD);
        Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
    }

    /** 补充栏选书（结果回到调用的页面） */
    public static void startPick(Activity activity, String bookListId, String bookListName, int requestCode) {
        if (activity == null) {
            return;
        }
        activity.startActivityForResult(addIntent(activity, bookListId, bookListName, "yes"), requestCode);
    }

    public static void startPick(BaseFragment fragment, String bookListId, String bookListName, int requestCode) {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        // Started through the fragment so the result is delivered to the fragment's
        // onActivityResult.
        fragment.startActivityForResult(addIntent(fragment.getActivity(), bookListId, bookListName, "yes"), requestCode);
    }

    /**
     * 补充书籍的评论
     */
    public static void startReplenishComment(Activity activity, String bookListId, String commentId, String commentSource,
                                             String commentPosition, int requestCode) {
        if (activity == null || TextUtils.isEmpty(commentId)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, COMMENT_ACTIVITY);
        intent.putExtra("bookListId", bookListId);
        intent.putExtra("commentId", commentId);
        intent.putExtra("commentSource", commentSource);
        intent.putExtra("commentPosition", commentPosition);
        // The transition runs only after a successful start; a throw skips it.
        try {
            activity.startActivityForResult(intent, requestCode);
            Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
        } catch (ActivityNotFoundException e) {
            LOG.E("EntranceBookListAdd", "comment page not available");
        }
    }
}
