/*
 * Shows a dimmed overlay holding a centred rounded panel with a title, a state line and a close
 * button, and tracks whether the recommended book is on the shelf. refreshState does nothing until
 * build has created the state line, so a result given to onAddShelfFinish earlier is only stored
 * and appears when build calls refreshState at its end. Touches are tested against the panel's
 * bounds. Closing drops the window without an animation.
 */
package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

/**
 * Books recommended after a reward video, offered for the shelf. The shelf page adds a book and
 * reports back with onAddShelfFinish (920006 added, 920007 failed).
 */
public class WindowVideoRecBookList extends AbsWindow {

    private final int bookId;
    /**
     * False until onAddShelfFinish gets a nonzero result. refreshState reads it to pick the state
     * text.
     */
    private boolean added;
    private LinearLayout panel;
    private TextView stateView;

    /**
     * @param bookId the recommended book
     */
    public WindowVideoRecBookList(Activity activity, int bookId) {
        super(activity);
        this.bookId = bookId;
    }

    public int getBookId() {
        return bookId;
    }

    @Override
    public void build(int id) {
        super.build(id);
        // Partly transparent black scrim behind the panel.
        setBackgroundColor(0x99000000);
        panel = new LinearLayout(getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        // A clickable panel consumes touches inside it, so they are not handled as taps on the
        // dimmed area.
        panel.setClickable(true);
        // 20dp in pixels, reused for the panel padding, half of it as spacing around the state
        // line, and the side margins.
        int pad = Util.dipToPixel2(getContext(), 20);
        panel.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        // Background and text colours come from ReadMenuAdapter's menu colours.
        bg.setColor(ReadMenuAdapter.getBottomMenuLayoutBgColor());
        bg.setCornerRadius(Util.dipToPixel2(getContext(), 12));
        panel.setBackground(bg);
        TextView title = new TextView(getContext());
        title.setText("为你推荐");
        title.setTextSize(18);
        title.setTextColor(ReadMenuAdapter.getMenuTextColor());
        panel.addView(title);
        stateView = new TextView(getContext());
        stateView.setTextColor(ReadMenuAdapter.getMenuTextColor());
        stateView.setPadding(0, pad / 2, 0, pad / 2);
        panel.addView(stateView);
        TextView close = new TextView(getContext());
        close.setText("关闭");
        close.setGravity(Gravity.CENTER);
        close.setTextColor(ReadMenuAdapter.getMenuTextColor());
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        panel.addView(close);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Centred in the window, full width less pad on each side.
        lp.addRule(CENTER_IN_PARENT);
        lp.leftMargin = pad;
        lp.rightMargin = pad;
        addView(panel, lp);
        // Shows any result that arrived before build.
        refreshState();
    }

    private void refreshState() {
        // stateView is null until build has run.
        if (stateView != null) {
            stateView.setText(added ? "已加入书架" : "可加入书架，随时阅读");
        }
    }

    /**
     * The book was put on the shelf (bookId of the book, or 0 when adding failed).
     */
    public void onAddShelfFinish(int result) {
        // Any nonzero result counts as added, and 0 sets it back to not added.
        added = result != 0;
        refreshState();
    }

    public void onResume() {
        refreshState();
    }

    @Override
    protected boolean contains(float x, float y) {
        // Panel bounds in parent coordinates, with right and bottom edges excluded: for a panel
        // spanning 40..1040, x = 1040 is outside. This is false before build.
        return panel != null && x >= panel.getLeft() && x < panel.getRight() && y >= panel.getTop() && y < panel.getBottom();
    }

    /**
     * Left empty, so the window appears at once.
     */
    @Override
    public void onEnterAnimation() {
    }

    @Override
    public void onCloseAnimation() {
        closeWithoutAnimation();
    }
}
