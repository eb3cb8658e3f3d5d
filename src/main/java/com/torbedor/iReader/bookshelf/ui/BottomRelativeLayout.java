/*
 * Bottom action bar for shelf editing, inflated from bookshelf_bottom_bar_content. Its six buttons
 * share one click handler that forwards the pressed view to the ShelfClickListener. A red dot on
 * the more button shows until that button is first clicked, and the dismissal is stored in
 * SPHelper so the dot stays hidden on later inflations. setChildrenEnabled walks a view tree so
 * buttons can be switched on or off as a group.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.Interface.ShelfClickListener;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ThemeLinearLayout;

public class BottomRelativeLayout extends ThemeLinearLayout {

    /**
     * Preference key for the red dot. An absent value reads as true, so the dot shows on first
     * run.
     */
    private final String moreRedPointKey = "key_more_red_point";
    private View deleteLayout;
    private View moveLayout;
    private View sortView;
    private View addToBooklistLayout;
    private View detailLayout;
    private View moreLayout;
    private View redPoint;
    private ShelfClickListener listener;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (listener != null) {
                listener.onClick(v);

                // The dot is only dismissed while a listener is set; without one the click is
                // still tracked below but nothing else happens.
                if (v == moreLayout && redPoint.getVisibility() == VISIBLE) {
                    redPoint.setVisibility(GONE);
                    SPHelper.getInstance().setBoolean(moreRedPointKey, false);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    private TextView countText;

    public BottomRelativeLayout(Context context) {
        super(context);
        initView(context);
    }

    public BottomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bookshelf_bottom_bar_content, this);
        countText = (TextView) findViewById(R.id.tv_count);
        Util.setContentDesc(countText, "bookshelf_delete_num");
        deleteLayout = findViewById(R.id.tv_delete_layout);
        moveLayout = findViewById(R.id.tv_move_layout);
        sortView = findViewById(R.id.tv_sort_book);
        addToBooklistLayout = findViewById(R.id.tv_add_to_booklist_layout);
        detailLayout = findViewById(R.id.tv_detail_layout);
        moreLayout = findViewById(R.id.tv_more_layout);
        redPoint = findViewById(R.id.red_point);
        redPoint.setVisibility(SPHelper.getInstance().getBoolean(moreRedPointKey, true) ? VISIBLE : GONE);
        // Each button gets an integer tag. Because all of them share clickListener, receivers can
        // tell the buttons apart by this tag as well as by identity.
        deleteLayout.setTag(1);
        moveLayout.setTag(2);
        sortView.setTag(12);
        addToBooklistLayout.setTag(6);
        detailLayout.setTag(3);
        moreLayout.setTag(5);

        deleteLayout.setOnClickListener(clickListener);
        moveLayout.setOnClickListener(clickListener);
        sortView.setOnClickListener(clickListener);
        addToBooklistLayout.setOnClickListener(clickListener);
        detailLayout.setOnClickListener(clickListener);
        moreLayout.setOnClickListener(clickListener);

        Drawable bg = APP.getResources().getDrawable(R.drawable.bookshelf_edit_del_bg);
        countText.setBackgroundDrawable(bg);
    }

    /**
     * 设置该View及其子View的enable状态
     */
    public void setChildrenEnabled(View v, boolean enabled) {
        // Recurses depth-first, setting each descendant before the view itself. A child whose id
        // is tv_sort_book is enabled whatever value was requested.
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                if (child.getId() == R.id.tv_sort_book) {
                    enabled = true;
                }
                setChildrenEnabled(child, enabled);
            }
        }
        v.setEnabled(enabled);
    }

    public void setMoveVisibility(int visibility) {
        moveLayout.setVisibility(visibility);
    }

    public void setListener(ShelfClickListener listener) {
        this.listener = listener;
    }

    /**
     * Enables the more button and its whole subtree without touching the other buttons.
     */
    public void enableMoreButton() {
        setChildrenEnabled(moreLayout, true);
    }

    @SuppressLint("SetTextI18n")
    public void hideCount(int resId) {
        // Only hides the count label; nothing in this class shows it again.
        countText.setVisibility(GONE);
    }

    /**
     * Applies to the whole bar, root included, through the recursive walk above.
     */
    public void setAllEnabled(boolean enable) {
        setChildrenEnabled(this, enable);
    }

    public void setAddToBooklistEnabled(boolean enable) {
        // Skips the call when the inflated layout had no add-to-booklist view.
        if (addToBooklistLayout != null)
            setChildrenEnabled(addToBooklistLayout, enable);
    }

}
