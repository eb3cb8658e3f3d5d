/*
 * Builds, in code, a horizontal white bar with a grey status text that stretches on the left and
 * an add button on the right. Tapping the button launches the book picker for the bound book list.
 * The owner must first call setHost and bindData (or setBookListInfo): pickBook does nothing
 * without a list id, and it needs either a host fragment that is attached to an activity or an
 * Activity context. When the picker or the recommendation page returns, the owner passes the
 * result to handleActivityResult or onPickResult, and both only rewrite the status text.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.iReader.Entrance.EntranceBookListAdd;
import com.torbedor.iReader.app.APP;

/**
 * The bar under a book list where readers recommend ("replenish") a book for the list: it opens the
 * book picker and reports how the recommendation went.
 */
public class ViewReplenishContainer extends LinearLayout {

    /** 选书页的请求码 */
    public static final int REQUEST_PICK_BOOK = 28672;

    private final TextView mAddView;
    private final TextView mStateView;
    /**
     * Preferred launcher for the picker, so that the result comes back to the fragment. It may
     * stay null, and then the view's own context is tried instead.
     */
    private BookListDetailFragment mHost;
    private String mBookListId;
    private String mBookListName;

    public ViewReplenishContainer(Context context) {
        this(context, null);
    }

    public ViewReplenishContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Sizes are given in dp and converted with the screen density. For example, at density 3
        // the 16 dp side padding becomes 48 px and the minimum height becomes 144 px.
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        setPadding(padding, 0, padding, 0);
        setMinimumHeight((int) (48 * density));
        setBackgroundColor(0xFFFFFFFF);
        mStateView = new TextView(context);
        mStateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mStateView.setTextColor(0xFF999999);
        // A width of 0 with weight 1 lets the status text take all the space the add button
        // leaves, which pushes the button to the right edge.
        addView(mStateView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mAddView = new TextView(context);
        mAddView.setText(R.string.booklist_replenish_add);
        mAddView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mAddView.setTextColor(0xFFE8554D);
        mAddView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickBook();
            }
        });
        addView(mAddView);
    }

    public void setHost(BookListDetailFragment host) {
        mHost = host;
    }

    public void bindData(String bookListId, String bookListName) {
        setBookListInfo(bookListId, bookListName);
    }

    public void setBookListInfo(String bookListId, String bookListName) {
        mBookListId = bookListId;
        mBookListName = bookListName;
    }

    /** 是否允许补充 */
    public void setAddVisibility(int visibility) {
        mAddView.setVisibility(visibility);
    }

    public void setReplenishVisibility(int visibility) {
        setVisibility(visibility);
    }

    private void pickBook() {
        // Without a list id there is no list to add a book to, so the tap is ignored.
        if (TextUtils.isEmpty(mBookListId)) {
            return;
        }
        // The host is used only while it is attached to an activity. A detached fragment falls
        // back to the view's context, and if that context is not an Activity the tap does nothing.
        if (mHost != null && mHost.getActivity() != null) {
            EntranceBookListAdd.startPick(mHost, mBookListId, mBookListName, REQUEST_PICK_BOOK);
        } else if (getContext() instanceof android.app.Activity) {
            EntranceBookListAdd.startPick((android.app.Activity) getContext(), mBookListId, mBookListName, REQUEST_PICK_BOOK);
        }
    }

    /** 补充评论页返回 */
    public void handleActivityResult(Intent data) {
        handleReplenishResult(data);
    }

    public void handleReplenishResult(Intent data) {
        // Only a positive count extra counts as success. A null intent or a count of 0 leaves the
        // previous status text in place.
        if (data != null && data.getIntExtra("count", 0) > 0) {
            mStateView.setText(APP.getString(R.string.booklist_replenish_done));
        }
    }

    /** 选书页的结果 */
    public void onPickResult(boolean success) {
        handleRequestResult(success);
    }

    public void handleRequestResult(boolean success) {
        // Unlike the intent path, a failure here clears the status text.
        mStateView.setText(success ? APP.getString(R.string.booklist_replenish_done) : "");
    }

    public void onMultiWindowChanged(boolean inMultiWindow) {
        requestLayout();
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
