/*
 * A horizontally scrolling row of tab titles tied to a ViewPager, with a rounded indicator drawn
 * under the selected tab that slides as pages are swiped. setViewPager builds one tab per adapter
 * page through populateTabs and createTabView, and installs a PageChangeHandler. That handler
 * records selectedPosition and positionOffset, scrolls the strip and invalidates, so onDraw can
 * place the indicator between the current and next tab. Title colours are recomputed when a page
 * is selected and when the theme changes. Tab clicks reach the TabClickListener as an index, and
 * page events are passed on to an optional external listener.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.slidingBar.DialogVisibilityHelper;

import java.util.ArrayList;
import java.util.List;

public class SlidingTabStrip extends HorizontalScrollView
    implements OnThemeChangedListener {

    private static final String TAG = SlidingTabStrip.class.getSimpleName();
    //==============================  属性  ==============================
    private int tabStyleId;
    private int tabBackgroundResId; // tab背景
    private boolean equalWidthTabs; // 各个tab是否平分空间
    private float tabWeight;    // 当各个tab不平分空间时分配tab空间的权重（0-1），默认为0.5
    private int titleTextSize;  // tab上文本的字体大小
    private int bottomBorderColor; // 底部边框线颜色
    private int selectedTextColor;
    private int unselectedTextColor;
    private int defaultTextColor;
    private int dividerColor;   // tab左右间隔线的颜色
    private int indicatorColor; // 底部滚动条的颜色
    private int underlineHeight;    // 底部边框的线条的粗细
    /**
     * Fraction (0 to 1) of the swipe from selectedPosition toward the next page, written by
     * onPageScrolled and read by onDraw to interpolate the indicator.
     */
    private float positionOffset;
    private int itemPaddingBottom;
    /**
     * Tab the indicator starts from; set while scrolling and on attach, not in onPageSelected.
     */
    private int selectedPosition;
    /**
     * Applied to the canvas in onDraw so the rounded indicator is anti-aliased and bitmaps are
     * filtered.
     */
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Tab水平方向上的padding
     */
    private int tabHorizontalPadding;
    /**
     * 底部滚动条的高度
     */
    private int indicatorBottomOffset;
    /**
     * Pixels of space kept to the left of the selected tab when the strip scrolls; the default
     * 24dp becomes 48px at density 2.
     */
    private int scrollOffset;
    /**
     * Fixed indicator width in pixels, centred under each tab whatever the tab's own width.
     */
    private int indicatorWidth;
    private final Paint dividerPaint;
    /**
     * TAB的宽窄
     */
    private LinearLayout.LayoutParams expandedTabParams;
    /**
     * -2 is wrap_content and -1 match_parent; the expanded params use width 0 with weight 1 so
     * equal-width tabs share the container evenly.
     */
    private LinearLayout.LayoutParams tabLayoutParams;
    private DialogVisibilityHelper tabStyle;
    //==============================  内部参数  ==============================
    private final Paint indicatorPaint;
    private final Paint bottomBorderPaint;
    /**
     * Reused on every draw so onDraw allocates nothing.
     */
    private RectF indicatorRect = new RectF();
    private float indicatorRadius;
    /**
     * Indices for which populateTabs passes isBoldTab true to createTabView.
     */
    private List<Integer> boldTabPositions = new ArrayList<>();
    //==============================  功能相关参数  ==============================
    private LinearLayout tabContainer;
    /**
     * Page count from the adapter at the last populateTabs; onDraw and scrollToTab use it as their
     * bound, so it stays 0 and nothing is drawn before setViewPager.
     */
    private int tabCount;
    private ViewPager viewPager;
    /**
     * External receiver of page events; PageChangeHandler updates the strip first, then forwards
     * each event here.
     */
    public ViewPager.OnPageChangeListener pageChangeListener;
    private TabClickListener tabClickListener;
    //==============================  功能常量  ==============================
    private static final int DEFAULT_TAB_PADDING = 15;
    private static final int DEFAULT_PADDING_bOTTOM = 6;
    private static final int DEFAULT_INDICATOR_HEIGHT = 8;
    private static final int DEFAULT_UNDERLINE_HEIGHT = 2;
    /**
     * 0x26 is 38 of 255, used as the alpha of the default divider and border colour.
     */
    private static final byte DEFAULT_DIVIDER_ALPHA = 0x26;
    private static final int DEFAULT_STROKE_WIDTH = 1;
    private static final int DEFAULT_TITLE_SIZE = 14;
    private static final int DEFAULT_SCROLL_OFFSET = 24;
    private static final float DEFAULT_TAB_WEIGHT = 0.5f;

    public interface TabClickListener {
        void onTabClick(int position);
    }

    public SlidingTabStrip(Context context) {
        this(context, null);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 默认参数设置
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // Stretches the tab container to the full width when the tabs are narrower, which the
        // weighted equal-width layout relies on.
        setFillViewport(true);
        // ViewGroups skip onDraw by default; without this the indicator would never be painted.
        setWillNotDraw(false);

        float density = getResources().getDisplayMetrics().density;
        indicatorWidth = PluginRely.getDimen(R.dimen.dp_16);
        // Attributes are read by raw index into this styleable, so each index must match the
        // attribute order declared for it.
        TypedArray extras = context.obtainStyledAttributes(attrs , com.vellelor.iReaderFree.R.styleable.SlidingTabStrip);

        // 默认为false, 各个tab按内容宽度排列
        equalWidthTabs = extras.getBoolean(11, false);
        // 配置自定义的Tab背景样式，没有则为默认样式
        tabBackgroundResId = extras.getResourceId(12, R.drawable.background_tab);
        scrollOffset = extras.getDimensionPixelOffset(9, (int) (DEFAULT_SCROLL_OFFSET * density));
        tabHorizontalPadding = extras.getDimensionPixelOffset(13, (int) (DEFAULT_TAB_PADDING * density));
        tabWeight = extras.getFloat(4, DEFAULT_TAB_WEIGHT);
        // indicator
        underlineHeight = extras.getDimensionPixelOffset(1, (int) (DEFAULT_UNDERLINE_HEIGHT * density));
        indicatorBottomOffset = extras.getDimensionPixelOffset(6, (int) (DEFAULT_INDICATOR_HEIGHT * density));

        // Later passed to setTextSize as sp; the default 14 is used without density scaling.
        titleTextSize = extras.getDimensionPixelOffset(20, DEFAULT_TITLE_SIZE);
        TypedValue thmeColor = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, thmeColor, true);
        // Keeps the RGB of the theme foreground colour and replaces its alpha, giving a faint
        // version used for the divider and the bottom border.
        int defaultColor = withAlpha(thmeColor.data, DEFAULT_DIVIDER_ALPHA);
        dividerColor = extras.getColor(3, defaultColor);
        bottomBorderColor = extras.getColor(0, defaultColor);
        indicatorColor = extras.getColor(5, getResources().getColor(R.color.color_common_text_accent));
        // Selected titles default to the indicator colour, so both match unless the attribute
        // overrides it.
        selectedTextColor = extras.getColor(10, indicatorColor);
        unselectedTextColor = extras.getColor(2, getResources().getColor(android.R.color.black));
        // Holds the unselected colour as read at construction, before any setter or theme change
        // alters unselectedTextColor.
        defaultTextColor = unselectedTextColor;
        // The field is still 0 here, so 0 is used when the attribute is absent.
        tabStyleId = extras.getInt(7, tabStyleId);

        extras.recycle();

        tabLayoutParams = new LinearLayout.LayoutParams(-2, -1);
        expandedTabParams = new LinearLayout.LayoutParams(0, -1, 1F);

        tabStyle = DialogVisibilityHelper.fromStyle(tabStyleId);
        itemPaddingBottom = Util.dipToPixel(getContext(), DEFAULT_PADDING_bOTTOM);

        // Chooses the corner radius from the display width: wider than 480 uses the strip's own
        // radius, otherwise a one-pixel dimension.
        indicatorRadius = getResources().getDimension(PluginRely.getDisplayWidth() > 480 ? R.dimen.sliding_tab_strip_rect_radius : R.dimen.px_1);

        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(bottomBorderColor);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStrokeWidth(DEFAULT_STROKE_WIDTH * density);

        indicatorPaint = new Paint();
        indicatorPaint.setColor(indicatorColor);

        // 配置LinearLayout
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        // The container is the scroll view's only child; every tab is added to it, and child
        // indices equal page indices.
        addView(tabContainer);

        boldTabPositions.clear();
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public void setTabHorizontalPadding(int tabHorizontalPadding) {
        this.tabHorizontalPadding = tabHorizontalPadding;
    }

    /**
     * A null pager is ignored. Clearing the container first keeps repeated calls from duplicating
     * tabs. The pager's previous listener is replaced, so outside code should register through
     * setOnPageChangeListener here. The adapter must already be set, because populateTabs reads it
     * directly.
     */
    public void setViewPager(ViewPager pager) {
        if (pager == null) {
            return;
        }

        this.viewPager = pager;
        tabContainer.removeAllViews();
        pager.setOnPageChangeListener(new PageChangeHandler());
        populateTabs();
        updateTextColors(this.viewPager.getCurrentItem());
    }

    public void setTitleTextSize(int titleTextSize) {
        this.titleTextSize = titleTextSize;
    }

    public void setTabWeight(float tabWeight) {
        this.tabWeight = tabWeight;
    }

    public void setIndicatorBottomOffset(int indicatorBottomOffset) {
        this.indicatorBottomOffset = indicatorBottomOffset;
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    public void setSelectedTextColor(int color) {
        this.selectedTextColor = color;
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
    }

    /**
     * The TextView must stay child 0 of the returned group, since populateTabs sets the title and
     * updateTextColors sets the colour through getChildAt(0). isBoldTab is not read in this
     * implementation.
     */
    protected ViewGroup createTabView(Context context, boolean isBoldTab) {
        RelativeLayout tab = new RelativeLayout(context);
        tab.setPadding(tabHorizontalPadding, 0, tabHorizontalPadding, itemPaddingBottom);
        tab.setBackgroundResource(tabBackgroundResId);
        // The same LayoutParams instance is shared by every tab created here.
        tab.setLayoutParams(equalWidthTabs ? expandedTabParams : tabLayoutParams);

        TextView textView = new TextView(context);
        textView.setId(R.id.sliding_tab_strip_textview);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
        textView.setSingleLine();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        tab.addView(textView, params);
        return tab;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Restores the scroll position for the current page once the view is back in a window.
        if (viewPager != null) {
            selectedPosition = viewPager.getCurrentItem();
            scrollToTab(selectedPosition, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);

        canvas.setDrawFilter(drawFilter);
        final int height = getMeasuredHeight();

        // Exits before any tab lookup when there are no tabs, since getChildAt would return null.
        if (isInEditMode() || tabCount == 0) {
            return;
        }

        // 计算并画底部滚动条
        View currentTab = tabContainer.getChildAt(this.selectedPosition);

        // Centres the indicator: a tab at left 100, width 80, with indicatorWidth 32 gives
        // widthDiff 24 and lineLeft 124.
        int widthDiff = (currentTab.getWidth() - indicatorWidth) / 2;

        int lineLeft = currentTab.getLeft() + widthDiff;


        // The last tab has no neighbour, so the indicator is not interpolated there.
        if (selectedPosition < tabCount - 1) {
            currentTab = tabContainer.getChildAt(selectedPosition + 1);
            widthDiff = (currentTab.getWidth() - indicatorWidth) / 2;

            int nextTabLeft = currentTab.getLeft() + widthDiff;
            // Linear blend toward the next tab's centred left: if the next value is 224 and
            // positionOffset is 0.5, 124 becomes 174.
            lineLeft = (int) (lineLeft + positionOffset * (nextTabLeft - lineLeft));
        }
        // indicatorBottomOffset acts as the indicator's height; the bar sits on the bottom padding
        // edge.
        indicatorRect.set(lineLeft, height - indicatorBottomOffset - getPaddingBottom(),
                lineLeft + indicatorWidth, height - getPaddingBottom());
        canvas.drawRoundRect(indicatorRect, indicatorRadius, indicatorRadius, indicatorPaint);
    }

    /**
     * Here positionOffset is a pixel count, unlike the fractional field of the same name.
     * Out-of-range positions are ignored.
     */
    private void scrollToTab(int tabPosition, int positionOffset) {
        final int tabStripChildCount = tabCount;
        if (tabStripChildCount == 0 || tabPosition < 0
                || tabPosition >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabContainer.getChildAt(tabPosition);

        if (selectedChild != null) {
            int newScrollX = selectedChild.getLeft() + positionOffset;

            // Only the first tab at rest skips the scrollOffset margin. For example, tab left 300,
            // offset 40 and scrollOffset 48 give scrollX 292; scrollTo then clamps to the
            // scrollable range.
            if (tabPosition > 0 || positionOffset > 0) {
                newScrollX -= scrollOffset;
            }

            scrollTo(newScrollX, 0);
        }
    }

    /**
     * Colours the title at index ui with selectedTextColor and every other title with
     * unselectedTextColor; children without a TextView at index 0 are skipped.
     */
    private void updateTextColors(int ui) {
        for (int i = 0; i < tabCount; i++) {
            View v = tabContainer.getChildAt(i);
            if (v instanceof ViewGroup) {
                if (TextView.class.isInstance(((ViewGroup) v).getChildAt(0))) {
                    TextView tv = (TextView) ((ViewGroup) v).getChildAt(0);
                    tv.setTextColor(i == ui ? selectedTextColor : unselectedTextColor);
                }
            }
        }
    }

    /**
     * Replaces only the alpha channel of color and keeps its red, green and blue.
     */
    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * One tab per adapter page, titled with getPageTitle. Each tab gets its own click handler,
     * which finds its index by identity at click time.
     */
    private void populateTabs() {
        PagerAdapter adapter = viewPager.getAdapter();
        tabCount = adapter.getCount();

        View tabStripChild;

        for (int i = 0; i < tabCount; i++) {
            ViewGroup tabView = createTabView(this.getContext(), boldTabPositions.contains(i));
            if (tabView != null && tabView.getChildAt(0) instanceof TextView) {
                ((TextView) tabView.getChildAt(0)).setText(adapter.getPageTitle(i));
            }
            if (tabView != null) {
                tabView.setOnClickListener(new TabClickHandler());
            }

            tabStripChild = tabView;
            tabContainer.addView(tabStripChild);
        }
    }

    public int getBottomBorderColor() {
        return bottomBorderColor;
    }

    public int getUnderlineHeight() {
        return underlineHeight;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public void setEqualWidthTabs(boolean equalWidthTabs) {
        this.equalWidthTabs = equalWidthTabs;
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public int getIndicatorBottomOffset() {
        return indicatorBottomOffset;
    }

    public float getTabWeight() {
        return tabWeight;
    }

    public int getSelectedTextColor() {
        return selectedTextColor;
    }

    public void setBottomBorderColor(int bottomBorderColor) {
        this.bottomBorderColor = bottomBorderColor;
    }

    public void setUnselectedTextColor(int unselectedTextColor) {
        this.unselectedTextColor = unselectedTextColor;
    }

    public void setOnTabClickListener(TabClickListener l) {
        tabClickListener = l;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public void setUnderlineHeight(int underlineHeight) {
        this.underlineHeight = underlineHeight;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    private class PageChangeHandler implements ViewPager.OnPageChangeListener {

        private int scrollState;

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Bounds come from the actual child count, which guards positions the pager reports
            // before the tabs are rebuilt.
            int tabCount = tabContainer.getChildCount();
            if ((position < 0) || (position >= tabCount)) {
                return;
            }

            selectedPosition = position;
            SlidingTabStrip.this.positionOffset = positionOffset;

            View selectedTab = tabContainer.getChildAt(position);
            // Converts the fraction to pixels of the current tab: 0.25 of a 200px tab is 50px, so
            // the strip follows the finger.
            int extraOffset = (selectedTab != null) ? (int) (positionOffset * selectedTab.getWidth()) : 0;
            scrollToTab(position, extraOffset);

            invalidate();

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Colours switch as soon as a page is selected, even mid-swipe.
            updateTextColors(position);

            // While dragging or settling, onPageScrolled already moves the strip; only a selection
            // made at rest, such as a setCurrentItem without animation, scrolls here.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                scrollToTab(position, 0);
                invalidate();
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }

    private class TabClickHandler implements OnClickListener {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Matches the clicked view by reference to find its page index; views not in the
            // container reach no listener.
            for (int i = 0; i < tabContainer.getChildCount(); i++) {
                if (v == tabContainer.getChildAt(i)) {
                    if (tabClickListener != null) {
                        tabClickListener.onTabClick(i);
                    }
                    break;
                }
            }
            // Analytics tracking runs for every click, whether or not a listener is set.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    @Override
    public void onThemeChanged(boolean dark) {
        // Colours come from the ThemeManager and are written into the paints directly; the
        // constructor's attribute colours are replaced.
        selectedTextColor = ThemeManager.getInstance().getColor(R.color.sliding_tab_rip_indicator_color);
        indicatorPaint.setColor(ThemeManager.getInstance().getColor(R.color.sliding_tab_rip_indicator_color));
        bottomBorderPaint.setColor(ThemeManager.getInstance().getColor(R.color.sliding_tab_bar_bottomborder));
        unselectedTextColor = ThemeManager.getInstance().getColor(R.color.sliding_tab_title_text_color);
        // Titles are recoloured only when a pager is bound, since before that there are no tabs.
        if (viewPager != null) {
            updateTextColors(viewPager.getCurrentItem());
        }
        invalidate();
    }
}
