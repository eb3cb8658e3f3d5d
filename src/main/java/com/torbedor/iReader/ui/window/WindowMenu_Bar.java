/*
 * Builds a menu window with a title bar at the top and a row of menu items at the bottom, in a
 * single build pass that subclasses extend through two hooks. The title bar holds the back button,
 * a weighted spacer, then whatever buildTopBar adds, so subclass buttons sit at the right end. The
 * bottom holds whatever buildBottom adds, above the item row. Bar buttons are kept by id in two
 * sparse arrays (frame and red dot), which the visibility, lookup, red-dot and recolour methods
 * read back. The item views are kept in a list that the night-label and recolour methods walk.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

import java.util.ArrayList;

/**
 * A menu window with a title bar of buttons at the top and a row of menu items at the bottom.
 * Title bar buttons report to ListenerMenuBar with their id; menu items report to IWindowMenu.
 * Each button can carry a red dot whose visibility IRedPointListener decides when it is shown.
 */
public class WindowMenu_Bar extends WindowBase {

    /**
     * Decides whether the red dot of the button with the given id shows.
     */
    public interface IRedPointListener {
        /**
         * Handed the dot view itself, so the listener sets its visibility directly; the dot starts
         * as GONE.
         */
        void onViewShow(int id, View view);
    }

    /** Title bar button: back. */
    public static final int BAR_ID_BACK = 1;

    /**
     * Read only by build; a list set after build takes effect on the next build.
     */
    protected ArrayList<MenuItem> mMenus;
    protected int mCol = 4;
    /**
     * Top padding of the title bar, used by build and applied at once by setBarPadding if the bar
     * already exists.
     */
    protected int mBarPadding;
    /**
     * Chooses the label of the night item; see getMenuName.
     */
    protected boolean mNightCheck;
    protected boolean mNeedAdjustPadding;

    protected IWindowMenu mIWindowMenu;
    protected IRedPointListener mRedPointListener;
    protected ListenerMenuBar mListenerMenuBar;

    protected LinearLayout mTopBar;
    protected LinearLayout mMenuRow;
    /**
     * Id to the FrameLayout that wraps a bar button, not the button itself; getBarButton takes
     * child 0 to reach the TextView.
     */
    private final SparseArray<View> mBarButtons = new SparseArray<>();
    private final SparseArray<View> mRedPoints = new SparseArray<>();
    /**
     * Item views of the latest build only, because build clears the list before creating them
     * again.
     */
    private final ArrayList<TextView> mMenuViews = new ArrayList<>();

    public WindowMenu_Bar(Context context) {
        super(context);
    }

    public WindowMenu_Bar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowMenu_Bar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMenus(ArrayList<MenuItem> menus) {
        mMenus = menus;
    }

    public void setCol(int col) {
        mCol = col;
    }

    /**
     * Padding set before build is kept in mBarPadding and used there; padding set after build also
     * changes the existing bar's top padding, keeping its left, right and bottom.
     */
    public void setBarPadding(int padding) {
        mBarPadding = padding;
        if (mTopBar != null) {
            mTopBar.setPadding(mTopBar.getPaddingLeft(), padding, mTopBar.getPaddingRight(), mTopBar.getPaddingBottom());
        }
    }

    public void setNeedAdjustPadding(boolean need) {
        mNeedAdjustPadding = need;
    }

    public void setIWindowMenu(IWindowMenu listener) {
        mIWindowMenu = listener;
    }

    public void setIRedPointListener(IRedPointListener listener) {
        mRedPointListener = listener;
    }

    public void setListenerMenuBar(ListenerMenuBar listener) {
        mListenerMenuBar = listener;
    }

    /**
     * Marks the night item as checked: its label then offers day mode.
     */
    public void setNightCheck(boolean night) {
        mNightCheck = night;
        // Only views tagged with the night item are relabelled; with no item of that id, only the
        // flag changes, and it is used by the next build.
        for (TextView view : mMenuViews) {
            MenuItem item = (MenuItem) view.getTag();
            if (item != null && item.mId == IMenu.MENU_ID_READ_NIGHT) {
                view.setText(getMenuName(item));
            }
        }
    }

    @Override
    public void build(int id) {
        super.build(id);
        enableAnimation();
        mTopBar = new LinearLayout(getContext());
        mTopBar.setOrientation(LinearLayout.HORIZONTAL);
        mTopBar.setGravity(Gravity.CENTER_VERTICAL);
        mTopBar.setBackgroundColor(ReadMenuAdapter.getTopToolBarBgColor());
        int pad = Util.dipToPixel2(getContext(), 8);
        mTopBar.setPadding(pad, mBarPadding, pad, 0);
        // The bar is at least 48 dp high; the top padding from mBarPadding adds to the space above
        // its buttons.
        mTopBar.setMinimumHeight(Util.dipToPixel2(getContext(), 48));
        addBarButton(BAR_ID_BACK, "返回", true);
        View space = new View(getContext());
        // Width 0 with weight 1 takes all free width, so the back button stays at the left and
        // every button added after it is pushed to the right edge.
        mTopBar.addView(space, new LinearLayout.LayoutParams(0, 1, 1f));
        buildTopBar(mTopBar);
        addTitleBar(mTopBar);

        LinearLayout bottom = new LinearLayout(getContext());
        bottom.setOrientation(LinearLayout.VERTICAL);
        buildBottom(bottom);
        mMenuRow = new LinearLayout(getContext());
        mMenuRow.setOrientation(LinearLayout.HORIZONTAL);
        // Clearing first keeps mMenuViews from holding views of an earlier build when build runs
        // again.
        mMenuViews.clear();
        if (mMenus != null) {
            // Same limit as in WindowMenu: at least one item, at most mCol, the rest dropped.
            int col = Math.max(1, mCol);
            for (int i = 0; i < mMenus.size() && i < col; i++) {
                mMenuRow.addView(createMenuView(mMenus.get(i)), new LinearLayout.LayoutParams(0, Util.dipToPixel2(getContext(), 56), 1f));
            }
        }
        bottom.addView(mMenuRow);
        addButtom(bottom);
        // Runs after the back button and the subclass buttons exist, so the listener sees every
        // dot; a listener set after build is only asked when refreshRedPoints is called again.
        refreshRedPoints();
    }

    /**
     * Subclasses add their buttons after the back button (addBarButton).
     */
    protected void buildTopBar(LinearLayout bar) {
    }

    /**
     * Subclasses add rows above the menu items.
     */
    protected void buildBottom(LinearLayout bottom) {
    }

    /**
     * A title bar button that reports id to ListenerMenuBar, with a red dot (hidden at first).
     */
    protected TextView addBarButton(final int id, String text, boolean visible) {
        // The button and its dot share a FrameLayout so the dot can be drawn over the button's top
        // end corner.
        FrameLayout frame = new FrameLayout(getContext());
        final TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(ReadMenuAdapter.getMenuTextColor());
        button.setTextSize(15);
        button.setGravity(Gravity.CENTER);
        int pad = Util.dipToPixel2(getContext(), 10);
        button.setPadding(pad, pad, pad, pad);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The x passed on is getX of the clicked button, that is its offset within its own
                // frame.
                onBarClick(id, (int) v.getX());
            }
        });
        frame.addView(button);
        View dot = new View(getContext());
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.RED);
        dot.setBackground(circle);
        // Hidden until IRedPointListener shows it.
        dot.setVisibility(GONE);
        int size = Util.dipToPixel2(getContext(), 6);
        // A 6 dp circle, inset 6 dp from the top and end of the frame.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
        lp.topMargin = size;
        lp.rightMargin = size;
        frame.addView(dot, lp);
        frame.setVisibility(visible ? VISIBLE : GONE);
        // A second button under the same id overwrites both map entries, so lookups, visibility
        // and the red dot then reach only the later button while both stay in the bar.
        mBarButtons.put(id, frame);
        mRedPoints.put(id, dot);
        mTopBar.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Returned so a subclass can restyle the label; the frame is what visibility changes act
        // on.
        return button;
    }

    protected void setBarButtonVisible(int id, boolean visible) {
        View view = mBarButtons.get(id);
        if (view != null) {
            // GONE rather than INVISIBLE, so the bar closes up the space of a hidden button.
            view.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    protected TextView getBarButton(int id) {
        View view = mBarButtons.get(id);
        // Null for an unknown id; otherwise the button, which is the frame's first child because
        // it was added before the dot.
        return view == null ? null : (TextView) ((ViewGroup) view).getChildAt(0);
    }

    protected void onBarClick(int id, int x) {
        if (mListenerMenuBar != null) {
            // Reports this window's view id, the button id, a fixed 0 and the x position.
            mListenerMenuBar.onMenuBar(getId(), id, 0, x);
        }
    }

    /**
     * Asks IRedPointListener about every title bar button.
     */
    public void refreshRedPoints() {
        if (mRedPointListener == null) {
            return;
        }
        for (int i = 0; i < mRedPoints.size(); i++) {
            mRedPointListener.onViewShow(mRedPoints.keyAt(i), mRedPoints.valueAt(i));
        }
    }

    /**
     * The tag lets setNightCheck find the night item among the built views later.
     */
    private TextView createMenuView(final MenuItem item) {
        final TextView view = new TextView(getContext());
        view.setTag(item);
        view.setText(getMenuName(item));
        view.setGravity(Gravity.CENTER);
        view.setTextSize(14);
        view.setTextColor(ReadMenuAdapter.getMenuTextColor());
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the protected onMenuItemClick so a subclass can change what a click
                // does; unlike WindowMenu, the default does not close the window.
                onMenuItemClick(item, v);
            }
        });
        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mIWindowMenu != null) {
                    mIWindowMenu.onLongClickItem(item, v);
                }
                // Consumes the long press so no click follows it.
                return true;
            }
        });
        mMenuViews.add(view);
        return view;
    }

    protected void onMenuItemClick(MenuItem item, View view) {
        if (mIWindowMenu != null) {
            mIWindowMenu.onClickItem(item, view);
        }
    }

    /**
     * The label of a reading menu item, by its id (see IMenu).
     */
    protected String getMenuName(MenuItem item) {
        // The night item names the mode it switches to: while mNightCheck is true it offers day
        // mode. Unknown ids are shown as their number.
        switch (item.mId) {
            case IMenu.MENU_ID_READ_CATALOG:
                return "目录";
            case IMenu.MENU_ID_READ_BRIGHT:
                return "亮度";
            case IMenu.MENU_ID_READ_NIGHT:
                return mNightCheck ? "日间" : "夜间";
            case IMenu.MENU_ID_READ_SETTING:
                return "设置";
            default:
                return String.valueOf(item.mId);
        }
    }

    /**
     * Re-colours the bars after day and night mode changed.
     */
    public void refreshWhenNightChanged() {
        if (mTopBar != null) {
            mTopBar.setBackgroundColor(ReadMenuAdapter.getTopToolBarBgColor());
        }
        // The bottom layout from the base class is recoloured only when it exists.
        if (mButtomLayout != null) {
            mButtomLayout.setBackgroundColor(ReadMenuAdapter.getBottomMenuLayoutBgColor());
        }
        int color = ReadMenuAdapter.getMenuTextColor();
        for (TextView view : mMenuViews) {
            view.setTextColor(color);
        }
        for (int i = 0; i < mBarButtons.size(); i++) {
            // Reaches each bar button through child 0 of its frame, as in getBarButton; the red
            // dots keep their colour.
            TextView button = (TextView) ((ViewGroup) mBarButtons.valueAt(i)).getChildAt(0);
            button.setTextColor(color);
        }
    }
}
