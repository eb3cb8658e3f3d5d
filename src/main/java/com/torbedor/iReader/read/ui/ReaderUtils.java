package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.read.Book.AbstractBook;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.ListenerSite;
import com.torbedor.iReader.ui.window.ReadMenuAdapter;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowControl;

/**
 * The "more" menu of the reading page: a small list under the top bar (bookmark, book detail,
 * reward, share, feedback, push settings). Its items report to the menu bar listener with the same
 * ids as the top bar buttons; share goes to the share listener.
 */
public class ReaderUtils {

    /** Id the more menu is shown under. */
    public static final int WINDOW_ID_MORE = 900000004;

    static final int ID_ADD_MARK = 3;
    static final int ID_FEEDBACK = 10;
    static final int ID_DEL_MARK = 16;
    static final int ID_DETAIL = 17;
    static final int ID_SHARE = 19;
    static final int ID_PUSH = 21;
    static final int ID_REWARD = 41;
    static final int ID_CIRCLE = 8;
    static final int ID_REWARD_CARTOON = 12;
    static final int ID_ADD_SHELF = 18;
    static final int ID_REPORT = 22;
    static final int ID_SHARE_APK = 23;

    private final int bookId;
    private ListenerSite shareListener;

    public ReaderUtils(AbstractBook book) {
        this(book == null || book.getBookItem() == null ? 0 : book.getBookItem().mBookID);
    }

    public ReaderUtils(int bookId) {
        this.bookId = bookId;
    }

    /**
     * New posts in the book's circle since it was last opened.
     */
    public static int getRedPointCount(int bookId) {
        return SPHelper.getInstance().getInt("circle_recent_count" + bookId, 0);
    }

    public void setShareListener(ListenerSite listener) {
        this.shareListener = listener;
    }

    /**
     * Shows the more menu at the right, menuWidth wide.
     *
     * @param bookRelated entries about the online book (detail, push) are offered
     * @param pushEnabled push is on for the book
     * @param canShare    share is offered
     * @param canFeedback feedback is offered
     * @param x           x of the button that opened it
     * @param hasBookMark the current page has a bookmark (the entry then deletes it)
     * @param canMark     the bookmark entry is offered
     * @param showReward  the reward entry is offered
     * @param rewardGuide the reward entry carries a red dot
     */
    public void showMenu(Activity activity, WindowControl control, ListenerMenuBar listener, boolean bookRelated,
                         boolean pushEnabled, boolean canShare, boolean canFeedback, int x, int menuWidth,
                         boolean hasBookMark, boolean canMark, boolean showReward, boolean rewardGuide) {
        if (activity == null || control == null) {
            return;
        }
        MoreWindow window = new MoreWindow(activity, listener, menuWidth);
        if (canMark) {
            window.addItem(hasBookMark ? "删除书签" : "添加书签", hasBookMark ? ID_DEL_MARK : ID_ADD_MARK, false);
        }
        if (bookRelated) {
            window.addItem("书籍详情", ID_DETAIL, false);
        }
        if (showReward) {
            window.addItem("打赏", ID_REWARD, rewardGuide);
        }
        if (canShare) {
            window.addItem("分享", ID_SHARE, false);
        }
        if (canFeedback) {
            window.addItem("问题反馈", ID_FEEDBACK, false);
        }
        if (bookRelated) {
            window.addItem(pushEnabled ? "推送设置(已开)" : "推送设置", ID_PUSH, false);
        }
        control.show(WINDOW_ID_MORE, window);
    }

    /**
     * The more dialog of the comic reader, height px tall: add to shelf, push, share, report, and
     * optionally reward and the book circle. Its items report to listener with checkID.
     *
     * @param addShelf   the book is not on the shelf yet
     * @param subscribed push is on for the book
     * @param page       the page it was opened on
     * @param category   the book's category
     */
    public void showReportDialog(Activity activity, WindowControl control, ListenerMenuBar listener, boolean addShelf,
                                 boolean subscribed, boolean showReward, boolean showCircle, int checkID, int height,
                                 Bitmap page, String category) {
        if (activity == null || control == null) {
            return;
        }
        MoreWindow window = new MoreWindow(activity, listener, 0);
        window.checkID = checkID;
        window.list.setMinimumHeight(height);
        if (addShelf) {
            window.addItem("加入书架", ID_ADD_SHELF, false);
        }
        window.addItem(subscribed ? "推送设置(已开)" : "推送设置", ID_PUSH, false);
        if (showReward) {
            window.addItem("打赏", ID_REWARD_CARTOON, false);
        }
        if (showCircle) {
            window.addItem("书圈", ID_CIRCLE, getRedPointCount(bookId) > 0);
        }
        window.addItem("分享", ID_SHARE_APK, false);
        window.addItem("举报", ID_REPORT, false);
        control.show(WINDOW_ID_MORE, window);
    }

    /**
     * The list window; a tap outside it closes it.
     */
    private class MoreWindow extends WindowBase {

        private final ListenerMenuBar listener;
        private final LinearLayout list;
        private final int menuWidth;
        private int checkID;

        MoreWindow(Context context, ListenerMenuBar listener, int menuWidth) {
            super(context);
            this.listener = listener;
            this.menuWidth = menuWidth;
            list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            list.setClickable(true);
            list.setBackgroundColor(ReadMenuAdapter.getBottomMenuLayoutBgColor());
        }

        void addItem(final String name, final int id, boolean redPoint) {
            TextView item = new TextView(getContext());
            item.setText(redPoint ? name + " •" : name);
            item.setTextColor(ReadMenuAdapter.getMorePopMenuTextColor());
            item.setTextSize(15);
            item.setGravity(Gravity.CENTER_VERTICAL);
            int pad = Util.dipToPixel2(getContext(), 14);
            item.setPadding(pad, pad, pad, pad);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeWithoutAnimation();
                    if (id == ID_SHARE) {
                        if (shareListener != null) {
                            shareListener.onSite(new MenuItem(name, id));
                        }
                    } else if (listener != null) {
                        listener.onMenuBar(WINDOW_ID_MORE, id, 0, checkID);
                    }
                }
            });
            list.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        @Override
        public void build(int id) {
            super.build(id);
            disableAnimation();
            LayoutParams lp = new LayoutParams(menuWidth > 0 ? menuWidth : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(ALIGN_PARENT_RIGHT);
            lp.addRule(ALIGN_PARENT_TOP);
            lp.topMargin = Util.dipToPixel2(getContext(), 56);
            addView(list, lp);
        }

        @Override
        protected boolean contains(float x, float y) {
            return x >= list.getLeft() && x < list.getRight() && y >= list.getTop() && y < list.getBottom();
        }
    }
}
