/*
 * Draws a bottom tab bar behind its children and lays tab views out as equal-width cells along the
 * bottom edge. The bar is a themed background drawable with a divider line on top. Tabs registered
 * through addTabView sit in one run of children. Children added before that run fill the area
 * above the bar, and children added after it use FrameLayout-style gravity. Theme hooks swap the
 * background and status-bar cover color. The animating flag suppresses child invalidations while
 * an animation runs. Touches near either bottom edge are intercepted, and requestLayout from a
 * worker thread is reported and re-posted to the UI thread.
 */
package com.torbedor.iReader.View.box;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.statusbar.StatusBarUtil;
import com.torbedor.iReader.ui.fragment.base.OnAnimatingListener;
import com.torbedor.sls.tech.AdTypeChecker;
import com.torbedor.sls.tech.Result;
import com.torbedor.sls.tech.SubThreadUIErrorTrace;

import java.util.ArrayList;

public class NightAnimateMainTabFrameLayout extends FrameLayout implements OnThemeChangedListener, OnAnimatingListener {
    /**
     * 底部Tab高度
     */
    private int tabHeight;
    /**
     * 底部栏背景
     */
    private Drawable backgroundDrawable;
    /**
     * Draws the one-pixel line along the top edge of the tab bar; its color can be replaced
     * through setDividerColor.
     */
    private Paint dividerPaint;
    private Paint shadowPaint;
    /**
     * Fills the top statusBarHeight pixels after the children are drawn; its color is refreshed on
     * each theme or background change.
     */
    private Paint statusBarPaint;
    private int tabCount;
    /**
     * Registered tab views in tab order; it stays null until the first addTabView call, so readers
     * treat null as zero tabs.
     */
    private ArrayList<View> tabViews;

    /**
     * 底部两侧拦截触摸的宽度
     */
    private int edgeMargin;
    /**
     * 动画时不刷新
     */
    private boolean animating = false;

    /**
     * One-shot callback; dispatchDraw fires it after the first completed draw and then clears it.
     */
    private OnPostDrawListener postDrawListener;
    /**
     * 状态栏高度
     */
    private int statusBarHeight;

    public NightAnimateMainTabFrameLayout(Context context) {
        super(context);
        initPaints();
    }

    public NightAnimateMainTabFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public NightAnimateMainTabFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Only reports, never blocks. Off the main looper thread it joins the current stack frames
     * with commas, classifies that text through AdTypeChecker and sends a SubThreadUIErrorTrace
     * with report(false).
     */
    private void checkMainThread() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            StringBuilder stringBuilder = new StringBuilder();
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            for (int i = 0; i < stackTraceElements.length; i++) {
                stringBuilder.append(stackTraceElements[i]);
                stringBuilder.append(",");
            }
            String stackStr = stringBuilder.toString();
            Result result = AdTypeChecker.INSTANCE.identifyAdType(stackStr);
            SubThreadUIErrorTrace subThreadUIErrorTrace = new SubThreadUIErrorTrace(stackStr, result.getType(), result.getVersion());
            subThreadUIErrorTrace.report(false);
        }
    }

    /**
     * Shared by all constructors. It reads the tab height, day background and a 10dp edge margin
     * from resources. The status bar strip stays 0 high unless the host is an ActivityBase with a
     * transparent status bar.
     */
    private void initPaints() {
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth(1);
        dividerPaint.setColor(APP.getResources().getColor(R.color.main_tab_top_divider_color));
        shadowPaint = new Paint();
        // 255 * 0.6 rounds to alpha 153, so this is 60% opaque black.
        shadowPaint.setColor(Color.argb(Math.round(255f * 0.6f), 0, 0, 0));
        tabHeight = ThemeManager.getInstance().getDimensionPixelSize(R.dimen.bookshelf_bottom_tab_height);
        backgroundDrawable = ThemeManager.getInstance().getDrawable(R.drawable.bottombar_bg);
        edgeMargin = Util.dipToPixel(getResources(), 10);
        statusBarPaint = new Paint();
        statusBarHeight = 0;
        // 沉浸式
        if (getContext() instanceof ActivityBase) {
            ActivityBase context = (ActivityBase) getContext();
            if (context.isTransparentStatusBarAble()) {
                statusBarHeight = Util.getStatusBarHeight();
            }
        }
    }

    @Override
    public boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
        return super.addViewInLayout(child, index, params, preventRequestLayout);
    }

    @Override
    public void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
        super.attachViewToParent(child, index, params);
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    /**
     * 返回对应位置的tabView
     */
    public View getTabView(int index) {
        // Returns null when no tab has been added or the index is at or past the tab count.
        if (tabViews != null && index < tabViews.size()) {
            return tabViews.get(index);
        }
        return null;
    }

    public ArrayList<View> getTabViews() {
        return tabViews;
    }

    public int getTabCount() {
        if (tabViews == null) {
            return 0;
        } else {
            return tabViews.size();
        }
    }

    public void setOnPostDrawListener(OnPostDrawListener postDrawListener) {
        this.postDrawListener = postDrawListener;
    }

    /**
     * 用于夜间模式模式切换 设置Draw进行显示绘制
     */
    public void setTabBackground(Drawable background) {
        // Only a ColorDrawable gets bounds here, set to the bottom tabHeight strip of the current
        // measured size; other drawables keep their bounds until the next onLayout.
        backgroundDrawable = background;
        // 设置背景
        if (backgroundDrawable instanceof ColorDrawable) {
            backgroundDrawable.setBounds(0, getMeasuredHeight() - tabHeight, getMeasuredWidth(), getMeasuredHeight());
        }
        statusBarPaint.setColor(StatusBarUtil.getStatusBarCoverColor());
        invalidate();
    }

    /**
     * 用于夜间模式模式切换 设置Draw进行显示绘制
     */

    public void applyThemeDrawable(boolean day) {
        // The background bounds depend on the measured size. Before the first measure it is 0, so
        // the work is deferred to the next global layout.
        if (getMeasuredHeight() > 0) {
            LOG.D("roche", "onThemeChangedV2 getMeasuredHeight() > 0");
            if (day) {
                backgroundDrawable = ThemeManager.getInstance().getDrawable(R.drawable.bottombar_bg);
            } else {
                backgroundDrawable = ThemeManager.getInstance().getDrawable(R.drawable.bottombar_bg_night);
            }
            backgroundDrawable.setBounds(0, getMeasuredHeight() - tabHeight, getMeasuredWidth(), getMeasuredHeight());
            statusBarPaint.setColor(StatusBarUtil.getStatusBarCoverColor());
            invalidate();
        } else {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so the listener runs for a single layout pass; if the view is
                    // still unmeasured then, nothing is applied.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (getMeasuredHeight() > 0) {
                        if (day) {
                            backgroundDrawable = ThemeManager.getInstance().getDrawable(R.drawable.bottombar_bg);
                        } else {
                            backgroundDrawable = ThemeManager.getInstance().getDrawable(R.drawable.bottombar_bg_night);
                        }
                        LOG.D("roche", "onThemeChangedV2 OnGlobalLayoutListener() getMeasuredHeight() > 0");
                        backgroundDrawable.setBounds(0, getMeasuredHeight() - tabHeight, getMeasuredWidth(), getMeasuredHeight());
                        statusBarPaint.setColor(StatusBarUtil.getStatusBarCoverColor());
                        invalidate();
                    }
                }
            });
        }
    }

    /**
     * The view joins both tabViews and the child list. Tabs must be added one after another with
     * no other child between them, because measure and layout treat the tabs as one contiguous run
     * of children starting at the first tab.
     */
    public void addTabView(View view) {
        if (tabViews == null) {
            tabViews = new ArrayList<>();
        }
        tabViews.add(view);
        addView(view);
    }

    @Override
    public void detachViewFromParent(View child) {
        super.detachViewFromParent(child);
    }


    /**
     * 负责真正的绘制。
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Order matters: background, then divider, then children, then the status-bar strip over
        // them, so the strip covers any child content under the status bar.
        if (backgroundDrawable != null) {
            backgroundDrawable.draw(canvas);
        }
        // With getHeight() 2000 and tabHeight 150, the line runs at y = 1850, the top edge of the
        // tab strip.
        canvas.drawLine(0, getHeight() - tabHeight, getWidth(), getHeight() - tabHeight, dividerPaint);
        super.dispatchDraw(canvas);
        // 适配沉浸式状态栏
        canvas.drawRect(0, 0, getRight(), statusBarHeight, statusBarPaint);
        if (postDrawListener != null) {
            postDrawListener.onPostDraw();
            postDrawListener = null;
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    /**
     * 动画时不向上传递子元素的刷新
     */
    @Override
    public ViewParent invalidateChildInParent(final int[] location, final Rect dirty) {
        // Returning null stops the dirty region propagating upward, so children redraw nothing
        // visible during an animation; onAnimating(false) catches up afterwards.
        if (animating) {
            return null;
        } else {
            return super.invalidateChildInParent(location, dirty);
        }
    }

    @Override
    public void onAnimating(boolean animating) {
        this.animating = animating;
        // When the animation ends, the first child and this view are invalidated on the next
        // animation frame, so content changed during the animation is drawn.
        if (!this.animating) {
            if (getChildCount() > 0) {
                ViewCompat.postInvalidateOnAnimation(getChildAt(0));
            }
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // Grabs events inside the tab strip within edgeMargin of either side. With width 1080 and
        // edgeMargin 30, that is x < 30 or x > 1050, so children never see those touches.
        if (y > getHeight() - tabHeight && (x < edgeMargin || x > getWidth() - edgeMargin)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    @SuppressLint("RtlHardcoded")
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Expects backgroundDrawable to be non-null; it is reassigned to the bottom tabHeight
        // strip on every layout.
        backgroundDrawable.setBounds(0, getMeasuredHeight() - tabHeight, getMeasuredWidth(), getMeasuredHeight());
        int count = getChildCount();
        int tabCount = tabViews == null ? 0 : tabViews.size();
        // 底部Tab第一个View
        int tabBeginIndex = indexOfChild(getTabView(0));
        int parentLeft = getPaddingLeft();
        int parentRight = r - l - getPaddingRight();
        int parentTop = getPaddingTop();
        int parentBottom = b - t - getPaddingBottom();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child == null || child.getVisibility() == GONE) {
                continue;
            }
            // These children are placed at the top-left corner, ignoring padding. They were
            // measured to full width and height minus tabHeight.
            if (i < tabBeginIndex) {// 没有定位的底部View
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
            } else if (i >= tabBeginIndex && i < tabBeginIndex + tabCount) { // 重布局底部TabView
                // Tabs are repositioned only when this view's bounds changed. Cell i spans
                // [width*i, width*(i+1)], so with 270px cells tab 2 lands at 540..810 and is flush
                // with the bottom edge.
                if (changed) {
                    int tabIndex = tabViews.indexOf(child);
                    child.layout(child.getMeasuredWidth() * tabIndex, getMeasuredHeight() - child.getMeasuredHeight(), child.getMeasuredWidth() * (tabIndex + 1), getMeasuredHeight());
                }
            } else {
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                final int width = child.getMeasuredWidth();
                final int height = child.getMeasuredHeight();
                int childLeft;
                int childTop;
                int gravity = lp.gravity;
                // -1 means no gravity was set, and it falls back to top-start as FrameLayout does.
                if (gravity == -1) {
                    gravity = Gravity.TOP | Gravity.START;
                }
                // Before API 17 there is no layout direction, so the child is pinned top-left
                // whatever gravity it asked for.
                final int absoluteGravity = Build.VERSION.SDK_INT >= 17 ? Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) : Gravity.TOP | Gravity.LEFT;
                final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
                switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                    case Gravity.CENTER_HORIZONTAL:
                        // Centers the child between the paddings, then shifts it by leftMargin
                        // minus rightMargin.
                        childLeft = (parentRight - parentLeft - width) / 2 + parentLeft + lp.leftMargin - lp.rightMargin;
                        break;
                    case Gravity.RIGHT:
                        childLeft = parentRight - width - lp.rightMargin;
                        break;
                    case Gravity.LEFT:
                    default:
                        childLeft = parentLeft + lp.leftMargin;
                }
                switch (verticalGravity) {
                    case Gravity.TOP:
                        childTop = parentTop + lp.topMargin;
                        break;
                    case Gravity.CENTER_VERTICAL:
                        childTop = (parentBottom - parentTop - height) / 2 + parentTop + lp.topMargin - lp.bottomMargin;
                        break;
                    case Gravity.BOTTOM:
                        childTop = parentBottom - height - lp.bottomMargin;
                        break;
                    default:
                        childTop = parentTop + lp.topMargin;
                }
                child.layout(childLeft, childTop, childLeft + width, childTop + height);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);


        int tabCount = tabViews == null ? 0 : tabViews.size();
        // 底部Tab第一个View
        int tabBeginIndex = indexOfChild(getTabView(0));
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child == null || child.getVisibility() == GONE) {
                continue;
            }
            // Children before the tabs get exactly the full width and the height left above the
            // bar, e.g. 2000 - 150 = 1850.
            if (i < tabBeginIndex) {// 没有定位的底部View
                child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h - tabHeight, MeasureSpec.EXACTLY));
            } else if (i >= tabBeginIndex && i < tabBeginIndex + tabCount) { // 重布局底部TabView
                // Tabs are re-measured only when the width differs from the last measured width.
                // Each gets w / tabCount exactly, e.g. 1080 / 4 = 270, and tabHeight high, and the
                // remainder of the division is left unused.
                if (getMeasuredWidth() != w) {
                    child.measure(MeasureSpec.makeMeasureSpec(w / tabCount, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(tabHeight, MeasureSpec.EXACTLY));
                }
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
        // Always takes the full spec sizes, whatever the mode, so this view never wraps its
        // content.
        setMeasuredDimension(w, h);
    }

    @Override
    public void onThemeChanged(boolean day) {
        // Reloads the background from the theme manager, bounds it to the current bottom strip and
        // refreshes the status bar cover color.
        backgroundDrawable = ThemeManager.getInstance().getDrawable(R.drawable.bottombar_bg);
        backgroundDrawable.setBounds(0, getMeasuredHeight() - tabHeight, getMeasuredWidth(), getMeasuredHeight());
        statusBarPaint.setColor(StatusBarUtil.getStatusBarCoverColor());
        invalidate();
    }

    @Override
    public void requestLayout() {
        // checkMainThread compares against the main looper, while the branch below uses
        // IreaderApplication.isUIThread; an off-thread call is both reported and re-posted.
        checkMainThread();
        if (IreaderApplication.isUIThread(Thread.currentThread())) {
            super.requestLayout();
        } else {
            PluginRely.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The qualified super call is needed so the posted runnable reaches
                    // FrameLayout's requestLayout and does not re-enter this override.
                    NightAnimateMainTabFrameLayout.super.requestLayout();
                }
            });
        }
    }

    /**
     * Set through setOnPostDrawListener and called at most once, after the next dispatchDraw.
     */
    public interface OnPostDrawListener {
        void onPostDraw();
    }

}
