/*
 * Draws every tab title of a ViewPager inside a single View and handles its own horizontal scroll.
 * Titles are read into mTitles, and measureTabs lays them out as content x ranges. Page callbacks
 * update mCurrentPosition and mPositionOffset, which drive text size, style and colour blending,
 * the indicator position and the auto scroll. mMScrollX is a private scroll offset, kept between 0
 * and maxScroll, that is applied when drawing and when hit-testing taps. Drags move it, and a tap
 * either goes to OnTabClickListener or switches the pager.
 */
package com.torbedor.iReader.ui.view.booklibrary;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.OverScroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Text tabs of a {@link ViewPager}, drawn in one view: the selected tab grows to its own size and
 * color while the pager moves, an indicator slides under it, the strip scrolls horizontally to keep
 * the selected tab in sight. Optional: red points, a fade at the right edge, edge covers.
 */
public class TabStripView extends View {

    /** tab 标题 */
    public interface TabProvider {
        /**
         * When a provider is set it replaces the adapter's page titles; null answers become "".
         */
        String getTitle(int position);
    }

    /** tab 是否显示红点 */
    public interface RedPointProvider {
        /**
         * Asked for every tab on every draw; after the answer changes, call invalidateRedPoint to
         * repaint.
         */
        boolean hasRedPoint(int position);
    }

    /**
     * When set, a tap is passed here instead of switching the pager.
     */
    public interface OnTabClickListener {
        void onTabClick(TabStripView view, int position);
    }

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRedPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShaderPaint = new Paint();
    private final RectF mRect = new RectF();
    private final OverScroller mScroller;
    private final int mTouchSlop;

    private ViewPager mViewPager;
    private TabProvider mTabProvider;
    private RedPointProvider mRedPointProvider;
    private OnTabClickListener mOnTabClickListener;
    /**
     * Rebuilt by notifyDataSetChanged.
     */
    private final List<String> mTitles = new ArrayList<>();
    /**
     * Parallel to mTitles after measureTabs: each tab's left edge and width in content coordinates
     * that start at 0. Padding and mMScrollX are not included.
     */
    private float[] mTabLefts = new float[0];
    private float[] mTabWidths = new float[0];
    /**
     * Sum of all tab widths.
     */
    private float mTotalWidth;

    private int mTextTabColor = 0xD9000000;
    private int mTextTabSelectedColor = 0xFF000000;
    private int mTextTabStyle = Typeface.NORMAL;
    private int mTextTabSelectedStyle = Typeface.BOLD;
    private float mTextTabSize;
    /**
     * Pixels. The constructor sets 16 sp unselected and 18 sp selected; the setters take pixels as
     * they are.
     */
    private float mTextTabSelectedSize;
    private int mTabPaddingLR;
    private int mTabPaddingTop;
    private boolean mDrawCenter;
    private int mIndicatorHeight;
    private int mIndicatorWidth;
    private int mIndicatorBottomOffset;
    private int mIndicatorColor = 0xFFE8554D;
    private TimeInterpolator mIndicatorInterpolator = new AccelerateDecelerateInterpolator();
    private boolean mShowCoverEnabled;
    private int mLeftCoverBottomOffset;
    /**
     * Width of the right-edge fade. It is also added in maxScroll, so the last tab can scroll
     * clear of the fade.
     */
    private int mRightShaderWidth;

    private int mCurrentPosition;
    /**
     * Taken from the pager: 0 when settled, otherwise the fraction (0..1) of the way from
     * mCurrentPosition to the next page.
     */
    private float mPositionOffset;
    /**
     * The strip's own scroll in pixels, separate from View.getScrollX. Every write clamps it to
     * 0..maxScroll.
     */
    private int mMScrollX;
    private float mDownX;
    private float mLastX;
    private boolean mDragging;

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mPositionOffset = positionOffset;
            // Scroll and redraw follow every frame of a drag or settle, so the strip moves with
            // the pager.
            scrollToTab(position, positionOffset);
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            // Applied only when no scroll is in progress, such as a jump with setCurrentItem
            // without smooth scroll. During a swipe, onPageScrolled and the idle state already
            // keep things in step.
            if (mViewPager != null && mViewPager.getAdapter() != null && positionIdle()) {
                mCurrentPosition = position;
                mPositionOffset = 0;
                scrollToTab(position, 0);
                invalidate();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE && mViewPager != null) {
                // Snaps to the pager's item when it stops, so a last fractional offset does not
                // remain.
                mCurrentPosition = mViewPager.getCurrentItem();
                mPositionOffset = 0;
                scrollToTab(mCurrentPosition, 0);
                invalidate();
            }
        }
    };

    private final ViewPager.OnAdapterChangeListener mAdapterListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
            // A new adapter brings new titles, so they are read again.
            notifyDataSetChanged();
        }
    };

    public TabStripView(Context context) {
        this(context, null);
    }

    public TabStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Text sizes use scaledDensity so they follow the user's font size; paddings and indicator
        // sizes use density.
        float density = getResources().getDisplayMetrics().scaledDensity;
        mTextTabSize = 16 * density;
        mTextTabSelectedSize = 18 * density;
        mTabPaddingLR = (int) (12 * getResources().getDisplayMetrics().density);
        mIndicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
        mIndicatorWidth = (int) (16 * getResources().getDisplayMetrics().density);
        mIndicatorBottomOffset = (int) (4 * getResources().getDisplayMetrics().density);
        mRedPointPaint.setColor(0xFFFF3B30);
        mScroller = new OverScroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /*------------------------------ 数据 ------------------------------*/

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            // Stops the old pager from updating this strip.
            mViewPager.removeOnPageChangeListener(mPageListener);
            mViewPager.removeOnAdapterChangeListener(mAdapterListener);
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mPageListener);
            viewPager.addOnAdapterChangeListener(mAdapterListener);
            mCurrentPosition = viewPager.getCurrentItem();
        }
        mPositionOffset = 0;
        notifyDataSetChanged();
    }

    public void setTabProvider(TabProvider provider) {
        mTabProvider = provider;
        notifyDataSetChanged();
    }

    public void setRedPointProvider(RedPointProvider provider) {
        mRedPointProvider = provider;
        invalidate();
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        mOnTabClickListener = listener;
    }

    /** 重新读取标题 */
    public void notifyDataSetChanged() {
        mTitles.clear();
        // With no pager or no adapter the count is 0; the strip then has no tabs and onDraw draws
        // nothing.
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            String title = null;
            if (mTabProvider != null) {
                title = mTabProvider.getTitle(i);
            } else {
                CharSequence cs = adapter.getPageTitle(i);
                title = cs == null ? null : cs.toString();
            }
            mTitles.add(title == null ? "" : title);
        }
        // Keeps the position in range when tabs were removed; with 0 tabs it becomes 0.
        if (mCurrentPosition >= count) {
            mCurrentPosition = Math.max(0, count - 1);
        }
        // Widths must be remeasured before the layout request, because onMeasure uses mTotalWidth.
        measureTabs();
        requestLayout();
        invalidate();
    }

    public void invalidateRedPoint() {
        invalidate();
    }

    /** 第 position 个 tab 的标题 */
    public String getTabContent(int position) {
        // Out-of-range positions give "" rather than throwing.
        return position >= 0 && position < mTitles.size() ? mTitles.get(position) : "";
    }

    /** 所有 tab 的总宽度 */
    public int getTabTotalWidth() {
        return (int) mTotalWidth;
    }

    /*------------------------------ 样式 ------------------------------*/

    public void setTextTabColor(int color) {
        mTextTabColor = color;
        invalidate();
    }

    public int getTextTabColor() {
        return mTextTabColor;
    }

    public void setTextTabSelectedColor(int color) {
        mTextTabSelectedColor = color;
        invalidate();
    }

    public int getSelectedTextTabColor() {
        return mTextTabSelectedColor;
    }

    public void setTextTabStyle(int style) {
        mTextTabStyle = style;
        // Bold and normal text measure differently, so the tab widths are recomputed.
        measureTabs();
        invalidate();
    }

    public void setTextTabSelectedStyle(int style) {
        mTextTabSelectedStyle = style;
        measureTabs();
        invalidate();
    }

    /** @param size 像素 */
    public void setTextTabSize(int size) {
        mTextTabSize = size;
        measureTabs();
        requestLayout();
        invalidate();
    }

    /** @param size 像素 */
    public void setTextTabSelectedSize(int size) {
        mTextTabSelectedSize = size;
        measureTabs();
        requestLayout();
        invalidate();
    }

    public void setTabPaddingLR(int padding) {
        mTabPaddingLR = padding;
        measureTabs();
        invalidate();
    }

    public void setTabPaddingTop(int padding) {
        mTabPaddingTop = padding;
        invalidate();
    }

    /** 指示器居中于 tab 文字 */
    public void setDrawCenter(boolean drawCenter) {
        // true: the indicator is centred on the tab. false: its left edge lines up with the start
        // of the title text (see tabIndicatorCenter).
        mDrawCenter = drawCenter;
        invalidate();
    }

    public void setIndicatorHeight(int height) {
        mIndicatorHeight = height;
        invalidate();
    }

    public void setIndicatorBottomOffset(int offset) {
        mIndicatorBottomOffset = offset;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        mIndicatorColor = color;
        invalidate();
    }

    /** 指示器匀速移动 */
    public void setIndicatorInterpolatorLinear() {
        // Only eases the indicator's slide between tabs; text size, colour and scroll still follow
        // the offset linearly.
        mIndicatorInterpolator = new LinearInterpolator();
    }

    /** 左右边缘的渐隐遮罩 */
    public void setShowCoverEnabled(boolean enabled) {
        mShowCoverEnabled = enabled;
        invalidate();
    }

    public void setLeftCoverbottomOffset(int offset) {
        mLeftCoverBottomOffset = offset;
        invalidate();
    }

    /** 右侧透明渐变的宽度，0 为没有 */
    public void setRightTransparentShaderWidth(int width) {
        // With 0 there is no fade layer, and drawCovers may draw the right cover instead.
        mRightShaderWidth = width;
        invalidate();
    }

    /*------------------------------ 滚动 ------------------------------*/

    public int getMScrollX() {
        return mMScrollX;
    }

    public void setMScrollX(int scrollX) {
        mMScrollX = clampScroll(scrollX);
        invalidate();
    }

    private int maxScroll() {
        // Content plus padding plus fade width, minus the view width, never below 0. For example,
        // 600 px of tabs, no padding, a 40 px fade and a 360 px view give 280.
        return (int) Math.max(0, mTotalWidth + getPaddingLeft() + getPaddingRight() + mRightShaderWidth - getWidth());
    }

    private int clampScroll(int x) {
        return Math.max(0, Math.min(x, maxScroll()));
    }

    private boolean positionIdle() {
        return mPositionOffset == 0;
    }

    private void scrollToTab(int position, float offset) {
        // Before layout the width is 0 and no target can be found; onSizeChanged calls this again
        // once the size is known.
        if (position < 0 || position >= mTabLefts.length || getWidth() == 0) {
            return;
        }
        float center = mTabLefts[position] + mTabWidths[position] / 2;
        if (offset > 0 && position + 1 < mTabLefts.length) {
            float nextCenter = mTabLefts[position + 1] + mTabWidths[position + 1] / 2;
            // Moves toward the next tab's centre by the page offset. For example, centres at 240
            // and 330 with offset 0.5 give 285.
            center += (nextCenter - center) * offset;
        }
        // Puts that centre in the middle of the view; in a 360 px view with no padding, 285 gives
        // 105 before clamping.
        int target = (int) (getPaddingLeft() + center - getWidth() / 2f);
        mMScrollX = clampScroll(target);
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, its position is copied into mMScrollX and another frame is
        // posted.
        if (mScroller.computeScrollOffset()) {
            mMScrollX = clampScroll(mScroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any scroller movement in progress.
                mScroller.forceFinished(true);
                mDownX = mLastX = event.getX();
                mDragging = false;
                // Keeps parents such as a pager from taking the horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                // Dragging starts only once the finger has moved past the touch slop from the down
                // point; moves smaller than that still count as a tap.
                if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // The finger moving left increases the scroll: last x 100 and new x 80 add 20
                    // px.
                    mMScrollX = clampScroll((int) (mMScrollX + mLastX - x));
                    invalidate();
                }
                mLastX = x;
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    // A release without dragging is a tap on whichever tab lies under the finger;
                    // taps outside every tab do nothing.
                    int position = tabAt(event.getX());
                    if (position >= 0) {
                        if (mOnTabClickListener != null) {
                            mOnTabClickListener.onTabClick(this, position);
                        } else if (mViewPager != null) {
                            mViewPager.setCurrentItem(position);
                        }
                    }
                }
                mDragging = false;
                // Lets parents intercept touches again once the gesture ends.
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int tabAt(float x) {
        // Changes a view x into content x. With scroll 100 and left padding 10, a tap at x 50 hits
        // content x 140.
        float contentX = x + mMScrollX - getPaddingLeft();
        for (int i = 0; i < mTabLefts.length; i++) {
            if (contentX >= mTabLefts[i] && contentX < mTabLefts[i] + mTabWidths[i]) {
                return i;
            }
        }
        return -1;
    }

    /*------------------------------ 测量与绘制 ------------------------------*/

    private void measureTabs() {
        int count = mTitles.size();
        mTabLefts = new float[count];
        mTabWidths = new float[count];
        float left = 0;
        for (int i = 0; i < count; i++) {
            // 以选中时（更大、加粗）的宽度排布，切换时 tab 不跳动
            applyTextStyle(1f);
            // Each tab is its title's selected-style width plus mTabPaddingLR on both sides.
            float width = mTextPaint.measureText(mTitles.get(i)) + mTabPaddingLR * 2;
            mTabLefts[i] = left;
            mTabWidths[i] = width;
            left += width;
        }
        mTotalWidth = left;
    }

    private void applyTextStyle(float selectedFraction) {
        // The size is interpolated, so at a fraction of 0.5 it lies halfway between the unselected
        // and selected sizes.
        mTextPaint.setTextSize(mTextTabSize + (mTextTabSelectedSize - mTextTabSize) * selectedFraction);
        // The style switches only past the halfway point, so the typeface changes once per swipe
        // rather than gradually.
        int style = selectedFraction > 0.5f ? mTextTabSelectedStyle : mTextTabStyle;
        mTextPaint.setTypeface(Typeface.defaultFromStyle(style));
        // Turns on fake bold when bold is asked for but the default typeface is not bold.
        mTextPaint.setFakeBoldText(style == Typeface.BOLD && mTextPaint.getTypeface() != null && !mTextPaint.getTypeface().isBold());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height;
        // An exact height is kept as given. Otherwise the height is one line of text at the
        // selected size, plus the tab top padding, the indicator height, its bottom offset and the
        // vertical padding, capped under AT_MOST.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            Paint.FontMetrics fm = new Paint.FontMetrics();
            applyTextStyle(1f);
            mTextPaint.getFontMetrics(fm);
            height = (int) (fm.bottom - fm.top) + mTabPaddingTop + mIndicatorHeight + mIndicatorBottomOffset
                    + getPaddingTop() + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
        }
        // Only an unspecified width uses the content width; EXACTLY and AT_MOST both take the full
        // size offered.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) mTotalWidth + getPaddingLeft() + getPaddingRight() : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Applies the scroll target that scrollToTab could not compute while the width was 0.
        scrollToTab(mCurrentPosition, mPositionOffset);
    }

    private float selectedFraction(int i) {
        if (i == mCurrentPosition) {
            // During a swipe with offset 0.3, the current tab gets 0.7 and stays bold, while the
            // next one gets 0.3.
            return 1 - mPositionOffset;
        }
        if (i == mCurrentPosition + 1) {
            return mPositionOffset;
        }
        return 0;
    }

    private static int blend(int from, int to, float f) {
        // Each channel, alpha included, is interpolated linearly and truncated to an int.
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f);
        return Color.argb(a, r, g, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mTitles.size();
        if (count == 0) {
            return;
        }
        int height = getHeight();
        // The view x at which content x 0 is drawn.
        float baseLeft = getPaddingLeft() - mMScrollX;
        // The text area ends above the indicator and its bottom offset.
        int contentBottom = height - getPaddingBottom() - mIndicatorHeight - mIndicatorBottomOffset;
        Paint.FontMetrics fm = new Paint.FontMetrics();
        // With a fade, drawing goes into its own layer so DST_OUT erases only the strip's own
        // pixels, not what lies behind the view.
        int layer = mRightShaderWidth > 0 ? canvas.saveLayer(0, 0, getWidth(), height, null) : canvas.save();
        // Tabs scrolled under the left or right padding are cut off.
        canvas.clipRect(getPaddingLeft(), 0, getWidth() - getPaddingRight(), height);
        for (int i = 0; i < count; i++) {
            float f = selectedFraction(i);
            applyTextStyle(f);
            mTextPaint.setColor(blend(mTextTabColor, mTextTabSelectedColor, f));
            mTextPaint.getFontMetrics(fm);
            String title = mTitles.get(i);
            float textWidth = mTextPaint.measureText(title);
            // The text is centred in its slot. Slots are sized for the selected style, so
            // unselected titles have more room on each side.
            float x = baseLeft + mTabLefts[i] + (mTabWidths[i] - textWidth) / 2;
            float textTop = getPaddingTop() + mTabPaddingTop;
            // The text box (descent − ascent) is centred between textTop and contentBottom, and
            // the baseline then lies one -ascent below the box top.
            float y = textTop + (contentBottom - textTop - (fm.descent - fm.ascent)) / 2 - fm.ascent;
            canvas.drawText(title, x, y, mTextPaint);
            if (mRedPointProvider != null && mRedPointProvider.hasRedPoint(i)) {
                float radius = 3 * getResources().getDisplayMetrics().density;
                // Placed just past the end of the text and near the top of the text box.
                canvas.drawCircle(x + textWidth + radius, y + fm.ascent + radius, radius, mRedPointPaint);
            }
        }
        drawIndicator(canvas, baseLeft, height);
        if (mRightShaderWidth > 0) {
            // 右侧渐隐：擦除内容，越靠右越透明
            int width = getWidth();
            // Transparent at the fade start and black at the right edge; with DST_OUT this leaves
            // the content untouched at the left and erases it fully at the edge.
            mShaderPaint.setShader(new LinearGradient(width - mRightShaderWidth, 0, width, 0,
                    Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
            mShaderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawRect(width - mRightShaderWidth, 0, width, height, mShaderPaint);
        }
        // The layer is composited before the covers are drawn, so the covers are not faded.
        canvas.restoreToCount(layer);
        drawCovers(canvas, height);
    }

    private void drawIndicator(Canvas canvas, float baseLeft, int height) {
        // Also skips drawing when the position is past the measured tabs.
        if (mIndicatorHeight <= 0 || mCurrentPosition >= mTabLefts.length) {
            return;
        }
        float from = tabIndicatorCenter(mCurrentPosition);
        float center = from;
        if (mPositionOffset > 0 && mCurrentPosition + 1 < mTabLefts.length) {
            float to = tabIndicatorCenter(mCurrentPosition + 1);
            // The interpolator eases the slide. With the default accelerate-decelerate curve, an
            // offset of 0.5 still gives the midpoint, while smaller offsets move it less than
            // linearly.
            center = from + (to - from) * mIndicatorInterpolator.getInterpolation(mPositionOffset);
        }
        float bottom = height - getPaddingBottom() - mIndicatorBottomOffset;
        // The indicator is mIndicatorWidth wide, centred on center, and its bottom sits
        // mIndicatorBottomOffset above the bottom padding.
        mRect.set(baseLeft + center - mIndicatorWidth / 2f, bottom - mIndicatorHeight, baseLeft + center + mIndicatorWidth / 2f, bottom);
        mIndicatorPaint.setColor(mIndicatorColor);
        canvas.drawRoundRect(mRect, mIndicatorHeight / 2f, mIndicatorHeight / 2f, mIndicatorPaint);
    }

    private float tabIndicatorCenter(int i) {
        if (mDrawCenter) {
            return mTabLefts[i] + mTabWidths[i] / 2;
        }
        // Tab left edge plus side padding is where the title starts, so the indicator's left edge
        // lines up with the text.
        return mTabLefts[i] + mTabPaddingLR + mIndicatorWidth / 2f;
    }

    private void drawCovers(Canvas canvas, int height) {
        if (!mShowCoverEnabled) {
            return;
        }
        int width = getWidth();
        int coverWidth = (int) (16 * getResources().getDisplayMetrics().density);
        Paint cover = new Paint();
        // The left shadow shows only once the strip has been scrolled away from its start.
        if (mMScrollX > 0) {
            cover.setShader(new LinearGradient(0, 0, coverWidth, 0, 0x22000000, Color.TRANSPARENT, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, coverWidth, height - mLeftCoverBottomOffset, cover);
        }
        // The right shadow shows while more tabs lie to the right, but only when there is no right
        // fade.
        if (mMScrollX < maxScroll() && mRightShaderWidth == 0) {
            cover.setShader(new LinearGradient(width - coverWidth, 0, width, 0, Color.TRANSPARENT, 0x22000000, Shader.TileMode.CLAMP));
            canvas.drawRect(width - coverWidth, 0, width, height - mLeftCoverBottomOffset, cover);
        }
    }
}
