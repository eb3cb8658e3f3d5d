/*
 * Draws a horizontally scrolling row of text tabs bound to a ViewPager, with a rounded indicator
 * bar under the current tab. Tabs exist only after setViewPager runs: it clears the row, installs
 * an internal page listener, creates one tab per adapter page titled by getPageTitle, and styles
 * the current one. As the pager scrolls, the internal listener records the position and fractional
 * offset, scrolls the strip to keep that tab near the start edge, and requests a redraw. onDraw
 * then slides the indicator between the current and next tab by that offset. Pager events are
 * forwarded to an optional outside listener, and tab taps report their index to an
 * OnTabClickListener.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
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
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.slidingBar.DialogVisibilityHelper;

import java.util.ArrayList;
import java.util.List;

public class VoiceSlidingTabStrip extends HorizontalScrollView {

    private static final int DEFAULT_TAB_PADDING_START = 24;

    private static final int DEFAULT_TAB_PADDING = 15;

    /**
     * Alpha out of 255 applied to the theme foreground color to form the default stroke and
     * background colors.
     */
    private static final byte DEFAULT_TEXT_ALPHA = 38;

    private static final int DEFAULT_UNDERLINE_HEIGHT = 2;

    private static final int DEFAULT_MARGIN = 15;

    private static final int DEFAULT_TEXT_SIZE = 14;

    private static final int DEFAULT_SELECTED_TEXT_SIZE = 16;

    private static final int DEFAULT_INDICATOR_MARGIN = 8;

    private static final float DEFAULT_SCROLL_FRACTION = 0.5f;

    /**
     * Multiplied by screen density to give the stroke paint's width in pixels.
     */
    private static final int DEFAULT_OFFSET = 1;

    private OnTabClickListener tabClickListener;

    /**
     * Page count read from the adapter in populateTabs. It stays zero until setViewPager runs,
     * which makes scrollToTab and onDraw return early.
     */
    private int tabCount;


    private int indicatorBottomMargin;

    private int strokeColor;
    private Paint strokePaint;
    private int tabBackgroundColor;
    private Paint backgroundPaint;
    private int underlineHeight;

    private int textSize;

    private int selectedTextColor;

    private int indicatorStyle;
    private DialogVisibilityHelper indicatorHelper;
    private LinearLayout tabContainer;

    private int tabPaddingStart;

    private int tabPadding;

    private int tabBackgroundRes;

    /**
     * When true, every tab gets zero width and weight 1 so the tabs share the row's width equally;
     * otherwise each tab wraps its text.
     */
    private boolean weightedTabs;
    private LinearLayout.LayoutParams wrapTabParams;
    private LinearLayout.LayoutParams weightedTabParams;

    private int selectedTextSize = DEFAULT_SELECTED_TEXT_SIZE;

    private float scrollFraction;

    /**
     * Outside listener that receives the pager events after the strip has handled them.
     */
    public ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Index of the tab the indicator starts from. It is set by onPageScrolled and
     * onAttachedToWindow and read by onDraw.
     */
    private int selectedPosition;
    /**
     * Fraction from 0 to 1 of the way from selectedPosition toward the next tab, used to
     * interpolate the indicator.
     */
    private float positionOffset;

    private int tabBottomPadding;

    private float indicatorRadius;
    /**
     * Indicator width in pixels; it is fixed and does not follow the width of the tab.
     */
    private int indicatorWidth;

    private RectF indicatorRect = new RectF();

    private int indicatorColor;
    private Paint indicatorPaint;

    /**
     * Tab indices checked in populateTabs; createTabView receives true for each index listed here.
     */
    private List<Integer> tabStyleFlags = new ArrayList<Integer>();

    private ViewPager viewPager;
    /**
     * Applied on each draw to turn on anti-aliasing and bitmap filtering for the canvas.
     */
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private int unselectedTextColor;

    public VoiceSlidingTabStrip(Context context) {
        this(context, null);
    }

    public VoiceSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Scroll bars are hidden. setFillViewport stretches the tab row to at least the strip's
        // width, which lets weighted tabs spread across it.
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // HorizontalScrollView skips onDraw by default, so without this call the indicator would
        // never be painted.
        setWillNotDraw(false);

        float density = getResources().getDisplayMetrics().density;

        indicatorWidth = PluginRely.getDimen(R.dimen.dp_16);

        // Attributes are read by position in the SlidingTabStrip styleable, and each default
        // applies when its attribute is absent. Most dimension defaults are dp values scaled by
        // density; for example, 24 dp at density 2 gives a 48 px start padding.
        TypedArray array = context.obtainStyledAttributes(attrs, com.vellelor.iReaderFree.R.styleable.SlidingTabStrip);

        weightedTabs = array.getBoolean(11, false);
        tabBackgroundRes = array.getResourceId(12, R.drawable.background_tab);
        tabPaddingStart = array.getDimensionPixelOffset(9, (int) (DEFAULT_TAB_PADDING_START * density));
        tabPadding = array.getDimensionPixelOffset(13, (int) (DEFAULT_TAB_PADDING * density));
        scrollFraction = array.getFloat(4, DEFAULT_SCROLL_FRACTION);
        underlineHeight = array.getDimensionPixelOffset(1, (int) (DEFAULT_UNDERLINE_HEIGHT * density));
        indicatorBottomMargin = array.getDimensionPixelOffset(6, (int) (DEFAULT_INDICATOR_MARGIN * density));
        // Unlike the other dimensions, this default is left unscaled; createTabView passes
        // textSize to TextView as an sp value.
        textSize = array.getDimensionPixelOffset(20, DEFAULT_TEXT_SIZE);
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's foreground color, then keeps its RGB with alpha 38 as the default
        // stroke and background color.
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, typedValue, true);
        int defaultColor = withAlpha(typedValue.data, DEFAULT_TEXT_ALPHA);

        strokeColor = array.getColor(3, defaultColor);
        tabBackgroundColor = array.getColor(0, defaultColor);
        indicatorColor = array.getColor(5, getResources().getColor(R.color.color_333));
        // Selected text defaults to the indicator color, so both match unless a selected color is
        // given.
        selectedTextColor = array.getColor(10, indicatorColor);
        unselectedTextColor = array.getColor(2, getResources().getColor(android.R.color.black));
        // Falls back to the field's current value, which is still 0 at this point.
        indicatorStyle = array.getInt(7, indicatorStyle);
        array.recycle();


        // These two param objects are shared by every tab that createTabView builds.
        wrapTabParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        weightedTabParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);

        indicatorHelper = DialogVisibilityHelper.createIndicator(indicatorStyle);
        tabBottomPadding = Util.dipToPixel(getContext(), DEFAULT_MARGIN);
        indicatorRadius = Util.dipToPixel2(3);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(tabBackgroundColor);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(DEFAULT_OFFSET * density);

        indicatorPaint = new Paint();
        indicatorPaint.setColor(indicatorColor);


        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        addView(tabContainer);
        tabStyleFlags.clear();
    }

    /**
     * Replaces the alpha channel and keeps red, green and blue. For example, opaque black with
     * alpha 38 becomes black at about 15% opacity.
     */
    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public int getTabPaddingStart() {
        return tabPaddingStart;
    }

    /**
     * Padding and text-size setters only store the value. Tabs read these values when they are
     * created or restyled, so tabs that already exist keep the old values until that happens.
     */
    public void setTabPaddingStart(int tabPaddingStart) {
        this.tabPaddingStart = tabPaddingStart;
    }

    public void setTabPadding(int tabPadding) {
        this.tabPadding = tabPadding;
    }

    public void setTextSize2(int textSize) {
        this.textSize = textSize;
    }

    /**
     * The pager must already have an adapter, because populateTabs reads its count; a null pager
     * is ignored. Calling this again rebuilds all tabs from scratch.
     */
    public void setViewPager(final ViewPager viewPager) {
        if (viewPager == null)
            return;

        this.viewPager = viewPager;

        tabContainer.removeAllViews();
        // Replaces any listener set on the pager directly, so outside code should use
        // setOnPageChangeListener if it still needs page events.
        viewPager.setOnPageChangeListener(new PageChangeListener());

        populateTabs();
        updateTabTextStyles(viewPager.getCurrentItem());
    }

    public void setSelectedTextSize(int selectedTextSize) {
        this.selectedTextSize = selectedTextSize;
    }

    public int getTabBackgroundColor() {
        return tabBackgroundColor;
    }

    public int getUnderlineHeight() {
        return underlineHeight;
    }

    public int getSelectedTextColor() {
        return selectedTextColor;
    }

    public void setTabBackgroundColor(int tabBackgroundColor) {
        this.tabBackgroundColor = tabBackgroundColor;
    }

    public void setScrollFraction(float scrollFraction) {
        this.scrollFraction = scrollFraction;
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.tabClickListener = onTabClickListener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    public void setUnderlineHeight(int underlineHeight) {
        this.underlineHeight = underlineHeight;
    }

    public void setIndicatorBottomMargin(int bottomMargin) {
        indicatorBottomMargin = bottomMargin;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setUnselectedTextColor(int unselectedTextColor) {
        this.unselectedTextColor = unselectedTextColor;
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public int getIndicatorBottomMargin() {
        return indicatorBottomMargin;
    }

    /**
     * Only stores the color; indicatorPaint keeps the color it was given in the constructor.
     */
    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
    }

    public float getScrollFraction() {
        return scrollFraction;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setWeightedTabs(boolean weightedTabs) {
        this.weightedTabs = weightedTabs;
    }

    /**
     * Builds one tab: a RelativeLayout whose child 0 is a centered, single-line TextView.
     * populateTabs and updateTabTextStyles read getChildAt(0), so an override must keep the text
     * at child 0 for titles and styling to apply.
     */
    protected ViewGroup createTabView(Context context, boolean needShowPreTabDivider) {
        RelativeLayout disTab = new RelativeLayout(context);
        disTab.setPadding(tabPadding, 0, tabPadding, tabBottomPadding);
        disTab.setBackgroundResource(tabBackgroundRes);
        disTab.setLayoutParams(weightedTabs ? weightedTabParams : wrapTabParams);

        TextView textView = new TextView(context);
        textView.setId(R.id.sliding_tab_strip_textview);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setSingleLine();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // -1 is the value of RelativeLayout.TRUE for addRule.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        disTab.addView(textView, layoutParams);
        return disTab;
    }

    private void populateTabs() {
        PagerAdapter adapter = viewPager.getAdapter();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            // Each tab gets its own TabClickListener, which finds the tab's index by searching the
            // row when it is tapped.
            ViewGroup tab = createTabView(getContext(), tabStyleFlags.contains(i));
            if (tab != null && tab.getChildAt(0) instanceof TextView) {
                ((TextView) tab.getChildAt(0)).setText(adapter.getPageTitle(i));
            }

            if (tab != null) {
                tab.setOnClickListener(new TabClickListener());
            }
            tabContainer.addView(tab);
        }
    }

    /**
     * The selected tab gets the selected color, selectedTextSize and bold; the other tabs get the
     * unselected color, textSize and normal weight. setTextSize with a plain number uses sp units.
     */
    private void updateTabTextStyles(int position) {
        for (int i = 0; i < tabCount; i++) {
            View v = tabContainer.getChildAt(i);
            if (v instanceof ViewGroup) {
                if (((ViewGroup) v).getChildAt(0) instanceof TextView) {
                    ((TextView) ((ViewGroup) v).getChildAt(0)).setTextColor(i == position ? selectedTextColor : unselectedTextColor);
                    ((TextView) ((ViewGroup) v).getChildAt(0)).setTextSize(i == position ? selectedTextSize : textSize);
                    ((TextView) ((ViewGroup) v).getChildAt(0)).setTypeface(i == position ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores the scroll so the current page's tab sits at the start edge when the strip is
        // attached again.
        if (viewPager != null) {
            selectedPosition = viewPager.getCurrentItem();
            scrollToTab(selectedPosition, 0);
        }
    }

    /**
     * Scrolls so that the tab's left edge plus the offset lands tabPaddingStart pixels in from the
     * strip's start. The first tab at offset 0 scrolls to its exact left edge. For example, tab
     * left 300, offset 50 and padding 48 give scrollTo(302). Out-of-range indices are ignored.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        if (tabCount == 0)
            return;

        if (tabIndex >= 0 && tabIndex < tabCount) {
            View tabView = tabContainer.getChildAt(tabIndex);
            if (tabView != null) {
                int scrollToView = tabView.getLeft() + positionOffset;
                if (tabIndex > 0 || positionOffset > 0) {
                    scrollToView -= tabPaddingStart;
                }
                scrollTo(scrollToView, 0);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);

        canvas.setDrawFilter(drawFilter);


        // In edit mode or with an empty row, no indicator is drawn.
        if (isInEditMode() || tabCount == 0)
            return;

        int height = getMeasuredHeight();
        View selectedTab = tabContainer.getChildAt(selectedPosition);

        // Centers the indicator under the tab; for example, tab left 100, width 80 and indicator
        // width 32 give a left of 124.
        int indicatorLeft = selectedTab.getLeft() + (selectedTab.getWidth() - indicatorWidth) / 2;

        // Interpolate the indicator towards the next tab while the pager is scrolling
        if (selectedPosition < tabCount - 1) {
            View nextTab = tabContainer.getChildAt(selectedPosition + 1);
            int nextIndicatorLeft = nextTab.getLeft() + (nextTab.getWidth() - indicatorWidth) / 2;
            // With offset 0.5 and a next indicator left of 204, the left moves from 124 to 164.
            // The last tab has no next tab, so its indicator does not slide.
            indicatorLeft += positionOffset * (nextIndicatorLeft - indicatorLeft);
        }

        // Top and bottom differ by indicatorBottomMargin, so that margin is the bar's height,
        // measured up from the bottom padding edge.
        indicatorRect.set(indicatorLeft,
                height - indicatorBottomMargin - getPaddingBottom(),
                indicatorLeft + indicatorWidth,
                height - getPaddingBottom());
        canvas.drawRoundRect(indicatorRect, indicatorRadius, indicatorRadius, indicatorPaint);
    }

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Last scroll state reported by the pager; onPageSelected reads it to decide whether to
         * scroll the strip itself.
         */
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
            // Uses the real child count rather than tabCount. Positions outside the row are
            // dropped and are not forwarded to the outside listener.
            int tabCount = tabContainer.getChildCount();
            if (position >= 0 && position < tabCount) {

                selectedPosition = position;
                VoiceSlidingTabStrip.this.positionOffset = positionOffset;
                View selectedTab = tabContainer.getChildAt(position);
                // Converts the fraction into pixels of the current tab's width; for example, 0.25
                // of a 120 px tab gives 30, so the strip scrolls in step with the pager.
                int extraOffset = (selectedTab != null) ? (int) (positionOffset * selectedTab.getWidth()) : 0;

                scrollToTab(position, extraOffset);
                invalidate();
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            updateTabTextStyles(position);

            // During a drag or settle, onPageScrolled already moves the strip. Only in the idle
            // state does this jump directly to the new tab.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                scrollToTab(position, 0);
                invalidate();
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }

    private class TabClickListener implements OnClickListener {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            // Finds the tapped tab's index by identity. The listener only receives the index; the
            // pager's page is not changed here.
            for (int i = 0; i < tabContainer.getChildCount(); i++) {
                if (v == tabContainer.getChildAt(i)) {
                    if (tabClickListener != null) {
                        tabClickListener.onTabClick(i);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
            }
            // Reached only when the tapped view is not found in the row; the tap is still tracked.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}
