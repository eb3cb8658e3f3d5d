/*
 * A horizontally scrolling tab strip that mirrors a ViewPager: it builds one tab view per adapter
 * page, keeps the selected tab's text styled, and paints a sliding indicator under the tabs.
 * setViewPager clears the container, installs a private page listener on the pager and fills tabs
 * from the adapter's titles. Page scroll callbacks update the shared selectedPosition and
 * positionOffset fields, scroll the strip and trigger onDraw, which interpolates the indicator
 * between two tabs. Optional badges sit as the second child of each tab and are driven by position
 * through the badge methods. Theme changes repaint colors through the same styling path.
 */
package com.torbedor.iReader.ui.view.widget.slidingBar;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.point.UIPointFrameLayout;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tab views live in tabContainer, the only child of this scroll view; each tab is a RelativeLayout
 * whose child 0 is the title TextView and whose child 1, present only when badgeEnabled, is the
 * badge.
 */
public class SlidingTabStrip extends HorizontalScrollView implements OnThemeChangedListener {
    /**
     * Called from TabClickHandler after the pager has been moved to the clicked index.
     */
    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    private static final int DEFAULT_PADDING = 15;
    private static final int DEFAULT_SCROLL_OFFSET = 24;
    private static final float DEFAULT_SCROLL_FACTOR = 0.5f;
    private static final int DEFAULT_BORDER_WIDTH = 2;
    /**
     * Combined with the theme's foreground color by withAlpha to give the default divider and
     * bottom border colors; 0x26 is 38 of 255, roughly 15 percent opacity.
     */
    private static final byte DEFAULT_ALPHA = 0x26;
    private static final int DEFAULT_TEXT_SIZE = 14;
    private static final int DEFAULT_INDICATOR_HEIGHT = 8;

    private static final int DEFAULT_ONE = 1;
    /**
     * Converted to pixels and used as the bottom padding of each tab when badges are enabled.
     */
    private static final int DEFAULT_UNUSED_NINE = 9;

    private boolean badgeEnabled;
    /**
     * Pixels subtracted from a tab's left edge in scrollToTab so the target tab is not pinned
     * flush against the strip's left edge.
     */
    private int scrollOffset;
    private int dividerColor;
    private int bottomBorderColor;
    private int selectedTextColor;
    private int unselectedTextColor;
    private int defaultTextColor;
    private ViewPager viewPager;
    public ViewPager.OnPageChangeListener externalPageChangeListener;
    private LinearLayout tabContainer;
    private int tabCount;
    /**
     * Index of the page at the left of the current swipe, set by onPageScrolled and
     * onAttachedToWindow; onDraw reads the tab at this index, so it must stay below tabCount.
     */
    private int selectedPosition;
    /**
     * Swipe progress from the pager, from 0 toward 1, used by onDraw to move the indicator part
     * way toward the next tab.
     */
    private float positionOffset;
    private float indicatorFraction;
    private int indicatorHeight;
    private int underlineHeight;
    private int tabPadding;
    private int tabTextSize;
    private int tabBackgroundResId;
    private final Paint dividerPaint;
    private final Paint bottomBorderPaint;
    private final Paint indicatorPaint;
    private boolean boldSelectedText;
    private boolean stretchTabs;
    /**
     * One LayoutParams instance is shared by every tab: wrapParams for content-sized tabs,
     * weightParams (width 0, weight 1) when stretchTabs makes tabs share the width equally.
     */
    private LinearLayout.LayoutParams wrapParams;
    private LinearLayout.LayoutParams weightParams;
    private int indicatorColor;
    private DialogVisibilityHelper tabStyle;
    /**
     * Badge offsets apply to the numbered badge view; the dot offsets below apply to the plain dot
     * view. updateBadgeView can swap which pair a badge uses.
     */
    private int badgeOffsetY;
    private int badgeOffsetX;
    private int badgeSize;
    private int dotOffsetX;
    private int dotOffsetY;
    private int sideMargin;
    private float cornerRadius;
    private RectF indicatorRect = new RectF();

    private OnTabClickListener tabClickListener;
    private Drawable badgeDrawable; // drawable of the badge's red point
    /**
     * Positions read by populateTabs through createTabView, so it must be set with setBadgeTabs
     * before setViewPager for those tabs to get a numbered badge instead of a dot.
     */
    private List<Integer> tabsWithBadge = new ArrayList<Integer>(); // tabs with red point
    // use for draw more smoothly
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Fixed pixel width of the indicator; it is centered inside the tab rather than matching the
     * tab's width.
     */
    private int indicatorWidth;
    private int tabGravity;
    private static final String TAG = SlidingTabStrip.class.getSimpleName();

    public SlidingTabStrip(Context context) {
        this(context, null);
    }

    /**
     * Reads styling from XML with resource and density-based defaults, builds the shared paints
     * and layout params, and adds the single horizontal container that holds the tabs.
     */
    public SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport lets the container grow to the strip's full width, which weightParams need
        // for stretched tabs to split it; setWillNotDraw(false) is required so this ViewGroup's
        // onDraw runs and paints the indicator.
        setFillViewport(true);
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;
        indicatorWidth = APP.getResources().getDimensionPixelSize(R.dimen.sliding_tab_strip_line_width);

        // Attributes are read by index in this styleable; each default after the index applies
        // when the XML leaves it out.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, com.vellelor.iReaderFree.R.styleable.SlidingTabStrip);

        stretchTabs = styledAttributes.getBoolean(11, false);
        badgeEnabled = styledAttributes.getBoolean(21, false);
        tabBackgroundResId = styledAttributes.getResourceId(12, R.drawable.background_tab);
        scrollOffset = styledAttributes.getDimensionPixelOffset(9, (int) (DEFAULT_SCROLL_OFFSET * density));
        tabPadding = styledAttributes.getDimensionPixelOffset(13, (int) (DEFAULT_PADDING * density));

        indicatorFraction = styledAttributes.getFloat(4, DEFAULT_SCROLL_FACTOR);
        underlineHeight = styledAttributes.getDimensionPixelOffset(1, (int) (DEFAULT_BORDER_WIDTH * density));
        indicatorHeight = styledAttributes.getDimensionPixelOffset(6, (int) (DEFAULT_INDICATOR_HEIGHT * density));
        // The default here is not scaled by density; createTabView passes this value to
        // setTextSize in sp units.
        tabTextSize = styledAttributes.getDimensionPixelOffset(20, DEFAULT_TEXT_SIZE);

        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, typedValue, true);
        // The theme's foreground color, made translucent, becomes the fallback for both divider
        // and bottom border colors.
        int colorForeground = withAlpha(typedValue.data, DEFAULT_ALPHA);

        dividerColor = styledAttributes.getColor(3, colorForeground);
        bottomBorderColor = styledAttributes.getColor(0, colorForeground);

        indicatorColor = styledAttributes.getColor(5, getResources().getColor(R.color.color_common_text_accent));
        selectedTextColor = styledAttributes.getColor(10, indicatorColor);
        defaultTextColor = unselectedTextColor = styledAttributes.getColor(2,
                getResources().getColor(android.R.color.black));
        // tabGravity is still its field default of 0 here, so that is the value used when the
        // attribute is absent.
        tabGravity = styledAttributes.getInt(7, tabGravity);

        badgeDrawable = styledAttributes.getDrawable(8);
        boldSelectedText = styledAttributes.getBoolean(18, false);

        styledAttributes.recycle();

        wrapParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        weightParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);

        tabStyle = DialogVisibilityHelper.fromValue(tabGravity);
        sideMargin = Util.dipToPixel(getContext(), DEFAULT_UNUSED_NINE);

        // Wider displays get the rounded-corner radius resource for the indicator; others get a
        // one-pixel radius.
        cornerRadius = getResources()
                .getDimension(DeviceInfor.DisplayWidth() > 480 ? R.dimen.sliding_tab_strip_rect_radius : R.dimen.px_1);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(bottomBorderColor);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStrokeWidth(DEFAULT_ONE * density);

        indicatorPaint = new Paint();
        indicatorPaint.setColor(indicatorColor);

        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(tabContainer);

        badgeOffsetY = APP.getResources().getDimensionPixelSize(R.dimen.dp_negative_10);
        badgeOffsetX = APP.getResources().getDimensionPixelSize(R.dimen.dp_negative_4);
        badgeSize = APP.getResources().getDimensionPixelSize(R.dimen.dp_8);
        dotOffsetX = APP.getResources().getDimensionPixelSize(R.dimen.dp_3);
        dotOffsetY = APP.getResources().getDimensionPixelSize(R.dimen.dp_2);

        // Dot badges always need a drawable, so a bundled red point shape is used when the XML
        // gives none.
        if (badgeDrawable == null) {
            badgeDrawable = APP.getResources().getDrawable(R.drawable.slidingtab_shape_red_point);
        }
        tabsWithBadge.clear();
    }

    /**
     * Keeps only the RGB of the color and replaces its alpha, for example 0xFF000000 with alpha
     * 0x26 gives 0x26000000.
     */
    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Colors the tab at nextPageInt with selectedTextColor and every other tab with
     * unselectedTextColor; tabs whose first child is not a TextView are skipped. The typeface is
     * changed only when boldSelectedText is set, otherwise it is left as is.
     */
    private void updateTextStyles(int nextPageInt) {
        for (int i = 0; i < tabCount; i++) {
            View view = tabContainer.getChildAt(i);
            if (view instanceof ViewGroup && TextView.class.isInstance(((ViewGroup) view).getChildAt(0))) {
                TextView textView = (TextView) ((ViewGroup) view).getChildAt(0);
                boolean selected = (i == nextPageInt);
                textView.setTextColor(selected ? selectedTextColor : unselectedTextColor);
                if (boldSelectedText) {
                    textView.setTypeface(selected ? Typeface.create(Typeface.DEFAULT, Typeface.BOLD) : Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
                }
            }
        }
    }

    /**
     * Scrolls the strip so the tab at pageInt, shifted right by positionOffset pixels, lands
     * scrollOffset pixels from the left edge. Example: tab left 400, offset 50, scrollOffset 72
     * gives scrollTo(378). Out-of-range positions do nothing.
     */
    private void scrollToTab(int pageInt, int positionOffset) {
        int tabCount = this.tabCount;
        if (tabCount == 0 || pageInt < 0 || pageInt >= tabCount) {
            return;
        }

        View tabView = tabContainer.getChildAt(pageInt);
        if (tabView != null) {
            int newScrollX = tabView.getLeft() + positionOffset;

            // The first tab at rest is scrolled to exactly 0, so the strip starts flush left
            // instead of trying to scroll to a negative position.
            if (pageInt > 0 || positionOffset > 0) {
                newScrollX -= scrollOffset;
            }

            // HorizontalScrollView clamps this to its scrollable range, so positions near the end
            // stop at the maximum scroll.
            scrollTo(newScrollX, 0);
        }
    }

    /**
     * Requires a pager with a non-null adapter; it appends tabs without clearing, so setViewPager
     * removes the old ones first.
     */
    private void populateTabs() {
        PagerAdapter pagerAdapter = viewPager.getAdapter();

        tabCount = pagerAdapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            ViewGroup tabView = createTabView(getContext(), tabsWithBadge.contains(i));
            if (tabView != null && TextView.class.isInstance(tabView.getChildAt(0))) {
                ((TextView) tabView.getChildAt(0)).setText(pagerAdapter.getPageTitle(i));
            }
            // Each tab gets its own handler, which finds the tab's index by identity when clicked.
            tabView.setOnClickListener(new TabClickHandler());
            tabContainer.addView(tabView);
        }
    }

    /**
     * Shared by the public badge methods. With showCount it sets the number on a numbered badge
     * only for positions in tabsWithBadge, optionally moving it to the badge offsets. Without
     * showCount it clears any number with -1, optionally moves it to the dot offsets, and shows
     * the view only when num is above 0.
     */
    private void updateBadgeView(boolean showCount, int position, int num, boolean fixMargin) {
        if (!badgeEnabled || position < 0 || position >= tabCount)
            return;

        View badgeView = ((ViewGroup) tabContainer.getChildAt(position)).getChildAt(1);
        // The numbered path never changes visibility; that is left to setBadgeVisible.
        if (showCount && tabsWithBadge.contains(position) && UIPointFrameLayout.class.isInstance(badgeView)) {
            if (fixMargin) {
                ((RelativeLayout.LayoutParams) badgeView.getLayoutParams()).leftMargin = badgeOffsetX;
                ((RelativeLayout.LayoutParams) badgeView.getLayoutParams()).topMargin = badgeOffsetY;
            }
            ((UIPointFrameLayout) badgeView).setPointNum(num);
        } else if (!showCount) {
            if (UIPointFrameLayout.class.isInstance(badgeView)) {
                ((UIPointFrameLayout) badgeView).setPointNum(-1);
                if (fixMargin) {
                    ((RelativeLayout.LayoutParams) badgeView.getLayoutParams()).leftMargin = dotOffsetX;
                    ((RelativeLayout.LayoutParams) badgeView.getLayoutParams()).topMargin = dotOffsetY;
                }
            }
            // Plain dot views are shown or hidden only here, since createTabView creates them
            // invisible.
            badgeView.setVisibility(num > 0 ? VISIBLE : INVISIBLE);
        }
    }

    public int getIndicatorHeight() {
        return indicatorHeight;
    }

    public void setTabClickListener(OnTabClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }

    /**
     * Position must name an existing tab; the call has effect only when that tab's badge is a
     * numbered badge view, not a plain dot.
     */
    public void setBadgePadding(int position, final int paddingDp) {
        View badgeView = ((ViewGroup) tabContainer.getChildAt(position)).getChildAt(1);
        if (UIPointFrameLayout.class.isInstance(badgeView)) {
            ((UIPointFrameLayout) badgeView).setPointPadding(paddingDp, paddingDp, paddingDp, paddingDp);
        }
    }

    public void setBadgeOffsetX(int offset) {
        badgeOffsetX = offset;
    }

    public void setBadgeOffsetY(int offset) {
        badgeOffsetY = offset;
    }

    public void setScrollOffset(int scrollOffsetValue) {
        scrollOffset = scrollOffsetValue;
    }

    public void setDotOffsetX(int offset) {
        dotOffsetX = offset;
    }

    /**
     * Same lookup as setBadgePadding: a no-op unless the tab at position holds a numbered badge.
     */
    public void setBadgeCount(int position, final int count) {
        View redCircleView = ((ViewGroup) tabContainer.getChildAt(position)).getChildAt(1);

        if (UIPointFrameLayout.class.isInstance(redCircleView)) {
            ((UIPointFrameLayout) redCircleView).setPointCount(count);
        }
    }

    public void setTabBackgroundResId(int tabBackgroundResId) {
        this.tabBackgroundResId = tabBackgroundResId;
    }

    public void setSelectedTextColor(int textColor) {
        this.selectedTextColor = textColor;
    }

    public void setIndicatorFraction(float indicatorFraction) {
        this.indicatorFraction = indicatorFraction;
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public void setBadgeText(int position, String badgeText) {
        View badgeView = ((ViewGroup) tabContainer.getChildAt(position)).getChildAt(1);
        if (UIPointFrameLayout.class.isInstance(badgeView)) {
            ((UIPointFrameLayout) badgeView).setPointText(badgeText);
        }
    }

    /**
     * A null pager is ignored and leaves current tabs in place. The order matters: old tabs are
     * removed before populateTabs appends new ones, and text styling runs after the views exist.
     */
    public void setViewPager(ViewPager pager) {
        if (pager == null) {
            return;
        }
        viewPager = pager;

        tabContainer.removeAllViews();
        // This replaces any listener already set on the pager; callers that need page events
        // should register through setOnPageChangeListener here, which PageChangeHandler forwards
        // to.
        pager.setOnPageChangeListener(new PageChangeHandler());
        populateTabs();
        updateTextStyles(viewPager.getCurrentItem());
    }

    /**
     * The list is fixed-size and replaces the previous one; it affects only tabs built by a later
     * setViewPager.
     */
    public void setBadgeTabs(Integer... badgeTabs) {
        tabsWithBadge = Arrays.asList(badgeTabs);
    }

    /**
     * The third argument is passed straight through as the badge number.
     */
    public void setBadgeCountWithMargins(int position, int badgeBgResId, boolean fixMargin) {
        updateBadgeView(true, position, badgeBgResId, fixMargin);
    }

    public void setBadgeCountValue(int position, int res) {
        updateBadgeView(true, position, res, false);
    }

    public void setTabPadding(int tabPadding) {
        this.tabPadding = tabPadding;
    }

    public void setTabStyle(DialogVisibilityHelper tabStyle) {
        this.tabStyle = tabStyle;
    }

    public void setTabTextSize(int tabTextSize) {
        this.tabTextSize = tabTextSize;
    }

    public void setUnderlineHeight(int underlineHeight) {
        this.underlineHeight = underlineHeight;
    }

    public void setTabLayoutParams(LinearLayout.LayoutParams wrapParams) {
        this.wrapParams = wrapParams;
    }

    /**
     * Stored and called by PageChangeHandler after the strip has handled each event, so it has no
     * effect until setViewPager has installed that handler.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        externalPageChangeListener = listener;
    }

    public void setBadgeVisible(int position, boolean visible) {
        View poin = ((ViewGroup) tabContainer.getChildAt(position)).getChildAt(1);
        if (UIPointFrameLayout.class.isInstance(poin)) {
            ((UIPointFrameLayout) poin).setPointVisible(visible);
        }
    }

    /**
     * Shown maps to 1 and hidden to 0, which updateBadgeView turns into VISIBLE or INVISIBLE.
     */
    public void showBadgeDot(int position, boolean shown) {
        updateBadgeView(false, position, shown ? DEFAULT_ONE : 0, false);
    }

    public void showBadgeDotWithMargins(int position, boolean shown, boolean fixMargin) {
        updateBadgeView(false, position, shown ? DEFAULT_ONE : 0, fixMargin);
    }

    public void setStretchTabs(boolean stretchTabs) {
        this.stretchTabs = stretchTabs;
    }

    public int getBottomBorderColor() {
        return bottomBorderColor;
    }

    public int getUnderlineHeight() {
        return underlineHeight;
    }

    /**
     * Builds a tab with its title centered. When badgeEnabled, a badge is added as the second
     * child: a numbered badge starting at 0 for positions listed in tabsWithBadge, otherwise a
     * fixed-size dot that starts invisible.
     */
    protected ViewGroup createTabView(final Context context, boolean showBadge) {
        ViewGroup.LayoutParams layoutParams = stretchTabs ? weightParams : wrapParams;
        RelativeLayout tabView = new RelativeLayout(context);
        if (badgeEnabled) {
            // Bottom padding gives room for the badge, which is placed above the title's top edge
            // by a negative offset by default.
            tabView.setPadding(tabPadding, 0, tabPadding, sideMargin);
        }
        tabView.setBackgroundResource(tabBackgroundResId);
        tabView.setLayoutParams(layoutParams);

        TextView tabTextView = new TextView(context);
        // The badge's RIGHT_OF and ALIGN_TOP rules point at this id, so the badge sits beside the
        // top of the title.
        tabTextView.setId(R.id.sliding_tab_strip_textview);
        tabTextView.setGravity(Gravity.CENTER);
        tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize);
        tabTextView.setSingleLine();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        tabView.addView(tabTextView, params);

        if (badgeEnabled) {
            if (showBadge) {
                UIPointFrameLayout redCircleView = new UIPointFrameLayout(context);
                RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                badgeParams.addRule(RelativeLayout.RIGHT_OF, tabTextView.getId());
                badgeParams.addRule(RelativeLayout.ALIGN_TOP, tabTextView.getId());
                badgeParams.topMargin = badgeOffsetY;
                badgeParams.leftMargin = badgeOffsetX;
                redCircleView.setPointNum(0);
                tabView.addView(redCircleView, badgeParams);
            } else {
                View redDotView = new View(context);
                redDotView.setBackgroundDrawable(badgeDrawable);
                RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(badgeSize, badgeSize);
                badgeParams.addRule(RelativeLayout.RIGHT_OF, tabTextView.getId());
                badgeParams.addRule(RelativeLayout.ALIGN_TOP, tabTextView.getId());
                badgeParams.leftMargin = dotOffsetX;
                badgeParams.topMargin = dotOffsetY;
                redDotView.setVisibility(View.INVISIBLE);
                tabView.addView(redDotView, badgeParams);
            }
        }
        return tabView;
    }

    public float getIndicatorFraction() {
        return indicatorFraction;
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public void setIndicatorHeight(int indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
    }

    /**
     * Unlike most setters here, this one schedules a repaint, since onDraw reads the width
     * directly.
     */
    public void setIndicatorWidth(int indicatorLineLength) {
        this.indicatorWidth = indicatorLineLength;
        postInvalidate();
    }

    public DialogVisibilityHelper getTabStyle() {
        return tabStyle;
    }

    /**
     * Runs only if the badge at position is VISIBLE, and position must name a tab that has a badge
     * view.
     */
    public void hideBadge(int position) {
        final View view = ((ViewGroup) tabContainer.getChildAt(position)).getChildAt(1);
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }

        // Pivots at the view's center so the badge shrinks into its middle rather than toward a
        // corner.
        view.setPivotX(view.getWidth() / 2);
        view.setPivotY(view.getHeight() / 2);

        view.animate().scaleXBy(1.0f).scaleX(0.0f).scaleYBy(1.0f).scaleY(0.0f).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // INVISIBLE rather than GONE, so the tab's layout does not shift when the badge
                // disappears.
                view.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        }).start();
    }

    public int getTabBackgroundResId() {
        return tabBackgroundResId;
    }

    public int getTabTextSize() {
        return tabTextSize;
    }

    public int getSelectedTextColor() {
        return selectedTextColor;
    }

    public int getTabPadding() {
        return tabPadding;
    }

    public void setBottomBorderColor(int bottomBorderColor) {
        this.bottomBorderColor = bottomBorderColor;
    }

    /**
     * Re-reads the pager's current item and scrolls to it, so a strip attached after the pager
     * already moved starts on the right tab.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            selectedPosition = viewPager.getCurrentItem();
            scrollToTab(selectedPosition, 0);
        }
    }

    /**
     * Draws only the indicator, as a rounded rectangle at the bottom edge, horizontally between
     * the selected tab and the next one.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The filter turns on anti-aliasing and bitmap filtering for drawing on this canvas.
        canvas.setDrawFilter(drawFilter);
        if (isInEditMode() || tabCount == 0) {
            return;
        }

        final int height = getMeasuredHeight();
        View selectedTab = tabContainer.getChildAt(selectedPosition);
        // Centers the indicator in the tab. Example: tab left 0, width 200, indicatorWidth 40
        // gives left 80.
        int left = selectedTab.getLeft() + (selectedTab.getWidth() - indicatorWidth) / 2;
        if (selectedPosition < tabCount - 1) {
            View nextTab = tabContainer.getChildAt(selectedPosition + 1);
            int nextTabLeft = nextTab.getLeft() + (nextTab.getWidth() - indicatorWidth) / 2;
            // Linear blend toward the next tab's centered position: with the next tab's left at
            // 280 and positionOffset 0.25, left becomes 80 + 0.25 × 200 = 130. The last tab has no
            // next tab, so the indicator stays centered on it.
            left = (int) (positionOffset * (nextTabLeft - left) + left);
        }

        // The rectangle's bottom is the strip's measured height, so indicatorHeight grows it
        // upward.
        indicatorRect.set(left, height - indicatorHeight, left + indicatorWidth, height);
        canvas.drawRoundRect(indicatorRect, cornerRadius, cornerRadius, indicatorPaint);
    }

    @Override
    public void onThemeChanged(boolean isNight) {
        // 选中的tab标题颜色和指示器颜色
        selectedTextColor = ThemeManager.getInstance().getColor(R.color.sliding_tab_rip_indicator_color);
        // 标题栏指示器颜色
        indicatorPaint.setColor(ThemeManager.getInstance().getColor(R.color.sliding_tab_rip_indicator_color));
        // 底部分割线颜色
        bottomBorderPaint.setColor(ThemeManager.getInstance().getColor(R.color.sliding_tab_bar_bottomborder));
        // 没选中的tab标题颜色
        unselectedTextColor = ThemeManager.getInstance().getColor(R.color.sliding_tab_title_text_color);
        // 更新视图
        if (viewPager != null) {
            // Reapplies selected and unselected text colors to the existing tabs using the pager's
            // current page.
            updateTextStyles(viewPager.getCurrentItem());
        }
        // Repaints so the indicator uses the new paint color.
        invalidate();
    }

    /**
     * Keeps the strip in step with the pager: scroll callbacks move the indicator and the strip,
     * selection restyles titles, and each event is then forwarded to the external listener.
     */
    private class PageChangeHandler implements ViewPager.OnPageChangeListener {
        /**
         * Last state from onPageScrollStateChanged, read by onPageSelected.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffsetValue, int positionOffsetPixels) {
            int tabCount = tabContainer.getChildCount();
            if (tabCount == 0 || position < 0 || position >= tabCount) {
                return;
            }

            selectedPosition = position;
            positionOffset = positionOffsetValue;

            View selectedTab = tabContainer.getChildAt(position);
            // The swipe fraction becomes pixels of the current tab's width, for example width 200
            // at 0.25 gives 50, so the strip scrolls in proportion while the user drags.
            int offsetPixels = (selectedTab != null) ? (int) (selectedTab.getWidth() * positionOffsetValue) : 0;
            scrollToTab(position, offsetPixels);
            invalidate();

            if (externalPageChangeListener != null) {
                externalPageChangeListener.onPageScrolled(position, positionOffsetValue, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (externalPageChangeListener != null) {
                externalPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            updateTextStyles(position);
            // During a drag or settle, onPageScrolled already scrolls and repaints, so only a
            // selection made while idle needs an explicit scroll and repaint here.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                scrollToTab(position, 0);
                invalidate();
            }
            if (externalPageChangeListener != null) {
                externalPageChangeListener.onPageSelected(position);
            }
        }
    }

    /**
     * Finds which tab was clicked by comparing against each child of the container, moves the
     * pager there, then notifies the tab click listener.
     */
    private class TabClickHandler implements View.OnClickListener {
        @SensorsDataInstrumented
        @Override
        public void onClick(View view) {
            for (int i = 0; i < tabContainer.getChildCount(); i++) {
                // The clicked view is the tab itself, since the listener is set on each tab view
                // in populateTabs.
                if (view == tabContainer.getChildAt(i)) {
                    viewPager.setCurrentItem(i);
                    if (tabClickListener != null) {
                        tabClickListener.onTabClick(i);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
            }
            // The click is reported for tracking even when the view matches no tab.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

}
