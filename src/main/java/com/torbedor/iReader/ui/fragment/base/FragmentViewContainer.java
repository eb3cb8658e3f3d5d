/*
 * Stacks fragment views as children of one container and lets the user swipe the top view right to
 * dismiss it. Child 0 is the base content view, which wrapActivityContent moves in from the
 * activity, and the last child is the top fragment. dispatchTouchEvent asks onInterceptTouchEvent
 * whether a horizontal drag has begun; if so, onTouchEvent moves the top view by setX, or by
 * scrolling on pre-Lollipop WebView pages, and on release handleFling picks a target for
 * startScrollAnimation. When an animation ends away from 0, the top view is removed on the
 * application handler, and removeViewInLayout destroys its fragment through the
 * OnCoverFragmentSateChange listener and attaches pending fragment views. Most paths need
 * setCoverStateListener to have been called first.
 */
package com.torbedor.iReader.ui.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.dj.cihuai.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.animation.ChapListCallback;

import java.lang.reflect.Field;

public class FragmentViewContainer extends FragmentContainer {

    /**
     * 滚动动画的默认持续时间（毫秒）
     */
    public static final int DEFAULT_DURATION = 400;
    /**
     * 滚动动画的最大持续时间上限（毫秒）
     */
    public static final int MAX_DURATION = 400;
    protected static final int MAX_FRAGMENTS = 4;
    /**
     * 容器当前空闲状态标识
     */
    protected static final int STATE_IDLE = 0;
    /**
     * 容器当前已打开状态标识
     */
    protected static final int STATE_OPEN = 1;
    private static final int CHILD_LIMIT = 14;
    private static final String recommend = "FragmentViewContainer";
    /**
     * drawShadow reads this as the alpha scale; with 400 the darkest shadow, at offset 0, has
     * alpha (400 - 0) * 255 / 1000 = 102.
     */
    public static int snapDuration = 400;
    /**
     *  Fragment 状态变更监听器引用
     */
    private OnCoverFragmentSateChange coverStateListener;
    /**
     * 滚动动画控制器
     */
    protected ScrollAnimation scrollAnimation;
    private Field cachedField;
    /**
     * 速度追踪器，用于检测快速滑动手势
     */
    private VelocityTracker velocityTracker;
    /**
     * Drag threshold in pixels, 1.5 times the system touch slop (set in initScroller); moves
     * shorter than this from downPoint neither start a drag nor redirect one.
     */
    private int touchSlop;
    /**
     * Fling limits taken from ViewConfiguration; startScrollAnimation zeroes horizontal velocities
     * below the minimum and caps them at the maximum.
     */
    private float maxFlingVelocity;
    private float minFlingVelocity;
    /**
     * 最近一次触摸事件的 X 坐标
     */
    protected float lastTouchX;
    /**
     * Set when a move past touchSlop has an absolute gradient under 2 before any drag opened;
     * onInterceptTouchEvent then stops claiming the gesture until the next ACTION_DOWN clears it.
     */
    private boolean suppressDrag = false;
    /**
     * 当前触摸手势的状态（空闲或拖拽中）
     */
    protected int touchState;
    /**
     * Positions of the last ACTION_DOWN and the latest ACTION_MOVE, compared through Util to get
     * move distance and gradient.
     */
    private Point downPoint;
    private Point movePoint;
    /**
     * Once onTouchEvent has handed a move to a new top view, this stays true so later moves keep
     * going to that view regardless of gradient; cleared on ACTION_DOWN.
     */
    private boolean hasMoved = false;
    private boolean needsRelayout = false;
    /**
     * Measured width cached at the end of onMeasure; a top view that slides out travels this
     * distance, and drag offsets may not exceed it.
     */
    private int containerWidth;
    /**
     * Start and end offsets that ScrollAnimation interpolates between; a nonzero animEndX at the
     * end means the top view left the screen and gets removed.
     */
    private int animStartX = 0;
    private int animEndX = 0;
    /**
     * Duration picked by the last startScrollAnimation, returned by getDuration.
     */
    private int animDuration;
    /**
     * False only when several children exist and the top view rests at 0,0 with allowAutoAnimate
     * set; drawChild then skips views covered by a full-screen top fragment.
     */
    private boolean shadowVisible = true;
    /**
     * Both flags, plus the app-wide APP flag, must be true for swipe handling; otherwise the touch
     * methods fall back to the superclass.
     */
    private boolean swipeEnabled = true;
    private boolean translationEnabled = true;

    /**
     * 控制是否锁定滚动
     */
    private boolean scrollLocked = true;
    /**
     * 标记当前动画是否空闲（未进行动画）
     */
    boolean animationIdle = true;
    /**
     * 标记是否启用边缘效果（阴影）绘制
     */
    boolean edgeEffectEnabled = true;
    /**
     * hashCode of the top view when a drag began; onTouchEvent compares it with the current top
     * view to notice that a different view is now on top.
     */
    private int activeChildHash = -1;
    /**
     * Set when a drag starts; when onTouchEvent first redirects moves to a new top view, it sends
     * that view a synthetic ACTION_DOWN and clears this.
     */
    private boolean pendingDragStart = false;
    private boolean pendingRelease = false;
    /**
     * When true, dispatchTouchEvent consumes every event without delivering it.
     */
    private boolean inputBlocked = false;
    /**
     * 左边距偏移，用于定位背景视图
     */
    private int leftInset = 0;
    private View placeholderView;
    private View backgroundView;
    /**
     * After the container claims a gesture, or the top view declines an event, the remaining
     * events of the gesture go straight to onTouchEvent; reset on ACTION_DOWN.
     */
    boolean touchCaptured = false;
    /**
     * Cleared while a handleBack exit animation plays, so further back presses do nothing and the
     * shadow stays on; RemoveTopViewTask sets it again.
     */
    boolean allowAutoAnimate = true;
    private int pendingFlags;
    private int pendingDepth;

    /**
     * 构造容器视图，在 Java 代码中直接创建实例时使用。
     *
     * @param context Activity 或 Application 上下文
     */
    public FragmentViewContainer(Context context) {
        super(context);
        initScroller(context);
    }

    /**
     * 构造容器视图，从 XML 布局文件中实例化时使用。
     *
     * @param context Activity 或 Application 上下文
     * @param attrs   从 XML 解析出的属性集合
     */
    public FragmentViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    /**
     * 构造容器视图，支持自定义默认样式。
     *
     * @param context      Activity 或 Application 上下文
     * @param attrs        XML 属性集合
     * @param defStyleAttr 默认样式资源引用
     */
    public FragmentViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScroller(context);
    }
    /**
     * Animates the top view from pos by deltaX. Velocity first passes through clampWithDeadzone. A
     * positive result gives 3 times the distance influence over velocity, in ms; anything else
     * gives 3 ms per pixel, and the result never exceeds DEFAULT_DURATION. A zero deltaX starts
     * nothing and, if the view sits off 0, removes the top view at once.
     */
    private void startScrollAnimation(int pos, int deltaX, int velocityX, int velocityY) {
        int clampedVelocityX = clampWithDeadzone(velocityX, (int) minFlingVelocity, (int) maxFlingVelocity);
        if (deltaX != 0) {
            if (coverStateListener != null) {
                coverStateListener.setAnimating(true);
            }
            animStartX = pos;
            animEndX = pos + deltaX;
            int viewWidth = getMeasuredWidth();
            int duration = DEFAULT_DURATION;

            // Before the first measure there is no width to scale against, so the default 400 ms
            // is used.
            if (viewWidth == 0) {
                scrollAnimation.setDuration(DEFAULT_DURATION);
                scrollAnimation.start();
                animDuration = DEFAULT_DURATION;
                invalidate();
                return;
            }

            boolean isOpening = pos <= 0 && (animEndX == getWidth() || animEndX == 0);
            if (isOpening) {
                duration = (viewWidth * DEFAULT_DURATION) / viewWidth;
            }

            int halfScreenWidth = viewWidth / 2;
            // Fraction of the width to travel, capped at 1; Util turns it into a factor applied to
            // half the width.
            float distanceRatio = Math.min(1.0f, 1.0f * Math.abs(deltaX) / viewWidth);
            float distanceInfluence = halfScreenWidth + halfScreenWidth
                    * Util.distanceInfluenceForSnapDuration(distanceRatio);

            int velocityDuration;
            // Only a positive clamped velocity shortens by speed; leftward flings and those zeroed
            // by the dead zone use the distance branch, e.g. deltaX -100 gives 300 ms.
            if (clampedVelocityX > 0) {
                velocityDuration = 3 * Math.round(Math.abs(distanceInfluence / clampedVelocityX) * 1000);
            } else {
                velocityDuration = Math.abs(deltaX) * 3;
            }
            // Velocity or distance can only shorten the animation: deltaX 600 with no velocity
            // gives 1800, capped to 400.
            duration = Math.min(velocityDuration, duration);

            scrollAnimation.setDuration(duration);
            scrollAnimation.start();
            animDuration = duration;
            invalidate();
        } else {
            if (coverStateListener != null) {
                coverStateListener.setAnimating(false);
            }
            animationIdle = true;
            edgeEffectEnabled = true;

            // No movement left: a top view resting off 0 is removed, posted at the front of the
            // handler queue so it runs before other pending messages rather than inside this call.
            if (pos != 0 && getChildCount() != 0) {
                IreaderApplication.getInstance().getHandler().postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        if (getChildCount() != 0) {
                            removeViewInLayout(getChildAt(getChildCount() - 1));
                        }
                    }
                });
            }
        }
    }
    /**
     * On release, decides where the top view goes. A speed above twice the scaled minimum fling
     * velocity decides by direction: rightward slides the view out (to containerWidth, or
     * -containerWidth in scroll mode) and reports a visitPage event through BEvent, and leftward
     * returns it to 0. A slower release slides it out only past half the measured width.
     * resetTouchState runs first, so the velocity tracker is already recycled here.
     */
    private void handleFling(int velocityX, int velocityY) {
        resetTouchState();
        if (getChildCount() <= 0)
            return;

        // Current offset of the top view: its X in translation mode, its scrollX otherwise.
        int targetX;
        if (isTranslationMode()) {
            targetX = Math.round((getChildAt(getChildCount() - 1)).getX());
        } else {
            targetX = (getChildAt(getChildCount() - 1)).getScrollX();
        }

        int minVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity() << 1;
        if (Math.abs(velocityX) > minVelocity) {
            if (velocityX > 0) {
                // 向右快速滑动: 滑出顶部页面
                if (isTranslationMode()) {
                    startScrollAnimation(targetX, containerWidth - targetX, velocityX, velocityY);
                } else {
                    startScrollAnimation(targetX, -containerWidth - targetX, velocityX, velocityY);
                }
                BEvent.event("visitPage");
            } else if (velocityX < 0) {
                // 向左快速滑动: 顶部页面回到原位
                startScrollAnimation(targetX, -targetX, velocityX, velocityY);
            }
        } else {
            // 速度不够, 根据位置判断: 超过半屏则滑出, 否则回到原位
            if (targetX > getMeasuredWidth() * 0.5) {
                if (isTranslationMode()) {
                    startScrollAnimation(targetX, containerWidth - targetX, velocityX, velocityY);
                } else {
                    startScrollAnimation(targetX, -containerWidth - targetX, velocityX, velocityY);
                }
            } else {
                startScrollAnimation(targetX, -targetX, velocityX, velocityY);
            }
        }
    }
    /**
     * True when x lies right of the top view's current offset, on the area the moving top view
     * covers; onTouchEvent cancels a running animation only for such touches.
     */
    private boolean isEdgeTouch(float x, float y) {
        int touchChildCount = getChildCount();
        if (isTranslationMode()) {
            return Math.abs(getChildAt(touchChildCount - 1).getX()) < x;
        }
        return Math.abs(getChildAt(touchChildCount - 1).getScrollX()) < x;
    }
    /**
     * Zeroes any |value| below the dead zone and caps the rest at ±maxAbs, keeping the sign: with
     * a dead zone of 50 and a maximum of 8000, 30 gives 0, -9000 gives -8000 and 500 stays 500.
     */
    private static int clampWithDeadzone(int value, int deadzone, int maxAbs) {
        int abs = Math.abs(value);
        if (abs < deadzone) {
            return 0;
        }
        if (abs > maxAbs) {
            return value > 0 ? maxAbs : -maxAbs;
        }
        return value;
    }
    /**
     * Darkens the strip left of the top view, more faintly as the view moves right. With
     * snapDuration 400 and width 1000, offset 100 gives alpha (400 - 40) * 255 / 1000 = 91, and
     * offset 500 gives 51.
     */
    private void drawShadow(Canvas canvas) {
        View child = getChildAt(getChildCount() - 1);
        if (child == null) {
            return;
        }
        int left = 0;
        if (isTranslationMode()) {
            left = Math.round(child.getX());
        } else {
            left = -child.getScrollX();
        }
        if (edgeEffectEnabled && left != 0) {
            if (Build.VERSION.SDK_INT >= (int) 14) {
                int a = (snapDuration - (snapDuration * left) / getWidth()) * 255 / 1000;
                canvas.clipRect(0, 0, left, getHeight());
                // a << 24 puts the alpha in the top byte of an otherwise black ARGB colour.
                canvas.drawColor(a << 24);
            }
        }
    }
    /**
     * Chooses how the top view moves: setX normally, but scrollTo/scrollBy below Lollipop when the
     * top fragment hasWebView. Offset reads and writes throughout the class branch on this choice,
     * so both branches must stay in step.
     */
    private boolean isTranslationMode() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (coverStateListener != null) {
                if (coverStateListener.getTopFragment() != null && coverStateListener.getTopFragment().hasWebView()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Each addView overload forces a fresh layout on the child, because onMeasure re-measures
     * children only when the size changed or they request layout.
     */
    @Override
    public void addView(View child) {
        super.addView(child);
        child.forceLayout();
    }

    public void setEdgeShadowEnabled(boolean enabled) {
    }


    /**
     * With preventRequestLayout true the child keeps its current layout state;
     * attachPendingFragments and restoreTopFragmentView take that path only for views not already
     * requesting layout.
     */
    @Override
    public boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
        // 不跳过布局请求时，强制子 view 重新测量
        if (!preventRequestLayout) {
            child.forceLayout();
        }
        return super.addViewInLayout(child, index, params, preventRequestLayout);
    }

    /**
     * Moves the activity's content view into this container and puts the container where the
     * content was, filling the parent. Call it before adding fragments so the content lands at
     * index 0, which onMeasure uses as the size reference.
     */
    public void wrapActivityContent(Activity activity) {
        ViewGroup content = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (content == null) {
            return;
        }

        ViewGroup parent = (ViewGroup) content.getParent();
        if (parent != null) {
            parent.removeView(content);
            this.addView(content); // 保证内容视图是第一个 child
        }

        // 将容器添加进去
        parent.addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }

    /**
     * 设置背景视图，仅有单个子视图时随其平移
     *
     * @param view 背景视图对象
     */
    public void setBackgroundView(View view) {
        backgroundView = view;
    }

    /**
     * 取消当前正在进行的滚动/动画
     */
    protected void cancelScroll() {
        if (scrollAnimation != null && !scrollAnimation.isFinished()) {
            scrollAnimation.cancel();
        }
    }

    /**
     * 设置 Fragment 状态变更监听器
     *
     * @param listener Fragment 状态监听器回调
     */
    public void setCoverStateListener(OnCoverFragmentSateChange listener) {
        this.coverStateListener = listener;
    }

    /**
     * 只保留首尾两层 Fragment，并显示栈中最顶层的 Fragment 视图
     */
    @Override
    public void restoreTopFragmentView() {
        // Runs only when no scroll is animating and the listener reports at least two fragments.
        if (scrollAnimation == null || !scrollAnimation.isFinished()) {
            return;
        }

        if (coverStateListener == null || coverStateListener.getFragmentCount() < 2) {
            return;
        }

        animationIdle = false;

        try {
            if (getChildCount() > 1) {
                // Removes every child between index 0 and the last one; with 4 children this
                // removes 2 starting at index 1.
                removeViewsInLayout(1, getChildCount() - 2);
            }

            // Destroys fragment 1 repeatedly, shifting the later indexes down each time, until
            // only two fragments remain.
            while (2 < coverStateListener.getFragmentCount()) {
                coverStateListener.onDestroy(1);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The newest fragment's view goes in at index 1, below the current top view; settleScroll
        // then slides the top view out to reveal it.
        View newView = coverStateListener.getFragmentView(coverStateListener.getFragmentCount() - 1);
        shadowVisible = true;
        invalidate();
        if (newView.getParent() == null) {
            if (newView.isLayoutRequested()) {
                this.addView(newView, 1);
            } else {
                this.addViewInLayout(newView, 1, newView.getLayoutParams(), true);
            }
        }
        settleScroll();
    }

    /**
     * 启用/禁用滑动关闭手势
     *
     * @param enabled true 表示启用滑动手势，false 表示禁用滑动手势
     */
    @Override
    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    /**
     * 将尚未添加到容器中的待处理 Fragment 视图附加进去
     */
    public void attachPendingFragments() {
        // Attaches fragment views from index max(childCount - 1, 1) upward, each inserted at child
        // index 1. The loop stops before the last fragment unless isContainerNull is true, and it
        // stops after attaching a full-screen fragment. On a null view it returns without
        // invalidating.
        int childCount = getChildCount();
        int total = coverStateListener.getFragmentCount();
        int i = Math.max(childCount - 1, 1);
        while (i < total) {
            View newView = coverStateListener.getFragmentView(i);
            if (!(i == total - 1 && !coverStateListener.isContainerNull())) {
                BaseFragment newFragment = coverStateListener.getFragmentByLastIndex(i);
                shadowVisible = true;
                if (newView == null) {
                    return;
                }
                if (newView.getParent() == null) {
                    if (newView.isLayoutRequested()) {
                        this.addView(newView, 1);
                    } else {
                        this.addViewInLayout(newView, 1, newView.getLayoutParams(), true);
                    }
                }
                if (newFragment != null && newFragment.isFullScreen()) {
                    break;
                }
                i++;
            } else {
                break;
            }
        }
        invalidate();
    }

    /**
     * 设置是否允许横向滑动返回
     *
     * @param enabled 是否启用
     */
    @Override
    public void setTranslationEnabled(boolean enabled) {
        translationEnabled = enabled;
    }

    /**
     * 获取最后一次滚动动画的持续时间（毫秒）
     *
     * @return 动画持续时间（毫秒）
     */
    @Override
    public int getDuration() {
        return animDuration;
    }

    /**
     * Draws the children, then the shadow, and keeps the background view aligned with the top
     * offset; with no children the background view is collapsed to an empty rectangle.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (getChildCount() <= 0) {
            if (backgroundView != null) {
                backgroundView.layout(0, 0, 0, 0);
            }
            super.dispatchDraw(canvas);
            return;
        }
        // ScrollAnimation's draw hook runs before the children draw when views move by setX, and
        // after them when they move by scrolling.
        if (isTranslationMode()) {
            scrollAnimation.onCallDraw(this);
        }

        View child = getChildAt(getChildCount() - 1);
        float x = 0f;
        float y = 0f;
        if (child != null) {
            if (isTranslationMode()) {
                x = child.getX();
                y = child.getTop();
            } else {
                x = -child.getScrollX();
                y = -child.getScrollY();
            }
        }
        // With two or more children, the shadow state follows the top offset; with one child it
        // keeps its previous value.
        if (getChildCount() > 1) {
            if (x == 0f && y == 0f && allowAutoAnimate) {
                shadowVisible = false;
            } else {
                shadowVisible = true;
            }
        }
        super.dispatchDraw(canvas);
        if (!isTranslationMode()) {
            scrollAnimation.onCallDraw(this);
        }

        drawShadow(canvas);


        // 背景view跟随顶部view平移
        if (getChildCount() == 1) {
            // With leftInset 0 and the top view at x 300, the background spans 300 to 300 plus its
            // width.
            if (backgroundView != null) {
                backgroundView.layout(Math.round(leftInset + x), 0, Math.round((leftInset + x) + backgroundView.getWidth()),
                        backgroundView.getBottom());
            }
        }
    }

    /**
     * Routes events itself rather than letting the framework pick a child. DOWN and MOVE first ask
     * onInterceptTouchEvent; once it claims the gesture, the top view gets one ACTION_CANCEL on
     * the first claimed MOVE, and the rest of the gesture goes to onTouchEvent. Otherwise only the
     * top child receives the event, and the call returns true whenever a child exists.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (inputBlocked) {
            return true;
        }

        int count = getChildCount();
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            touchCaptured = false;
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (onInterceptTouchEvent(event)) {
                if (!touchCaptured && count != 0 && action == MotionEvent.ACTION_MOVE) {
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    int lastIdx = count - 1;
                    // Shifts the copied cancel event by the top view's left and top so it arrives
                    // in child coordinates.
                    cancel.offsetLocation(-getChildAt(lastIdx).getLeft(), -getChildAt(lastIdx).getTop());
                    getChildAt(lastIdx).dispatchTouchEvent(cancel);
                }
                touchCaptured = true;
                return onTouchEvent(event);
            }
            // Not claimed, so the capture is cleared and the event falls through to the top child.
            touchCaptured = false;
        } else if (touchCaptured) {
            return onTouchEvent(event);
        }

        if (count == 0) {
            return false;
        }

        boolean handled = false;
        try {
            int targetIdx = count - 1;
            // Converts this event into the top child's coordinates; from this path only the top
            // child ever receives touches.
            event.offsetLocation(-getChildAt(targetIdx).getLeft(), -getChildAt(targetIdx).getTop());
            handled = getChildAt(targetIdx).dispatchTouchEvent(event);
        } catch (Exception e) {
            LOG.E(recommend, " dispatchTouchEvent 捕获崩溃", e);
        }

        // If the top child ignores the event, the rest of the gesture is routed to onTouchEvent.
        if (!handled) {
            touchCaptured = true;
            return true;
        }
        return true;
    }

    // 按顶部 view 的偏移裁剪其下方 child 的绘制区域
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // clipValue stays -1 unless a clip was saved, so restoreToCount runs only after
        // canvas.save.
        boolean more = false;
        int index = indexOfChild(child);
        int clipValue = -1;

        // Only children below the top view are skipped or clipped; the top view always draws in
        // full.
        if (index < getChildCount() - 1) {
            // 不是最后一个child
            // 顶部 Fragment 全屏、静止且没有进行中的动画时，不绘制其下方的 child
            if (!shadowVisible && coverStateListener.isContainTopFragment()
                    && coverStateListener.getTopFragment() != null
                    && coverStateListener.getTopFragment().isFullScreen()) {
                // While an animation on the top fragment's view is still running, the covered
                // children keep drawing.
                if (coverStateListener.getTopFragment().getView().getAnimation() != null
                        && !coverStateListener.getTopFragment().getView().getAnimation().hasEnded()) {
                    ;
                } else {
                    return true;
                }
            }
            if (coverStateListener.isContainTopFragment() && coverStateListener.getTopFragment() != null
                    && coverStateListener.getTopFragment().isFullScreen()) {
                View childView = getChildAt(getChildCount() - 1);
                float x = 0f;
                if (childView != null) {
                    if (isTranslationMode()) {
                        x = childView.getX();
                    } else {
                        x = -childView.getScrollX();
                    }
                }
                // Clips to the strip from 0 to the top view's left offset; at x 300, only columns
                // 0 to 300 of the lower view stay visible.
                if (x != 0f) {
                    clipValue = canvas.save();
                    canvas.clipRect(0, 0, x, getHeight());
                }
            }

        }
        try {
            // An exception while drawing a child is swallowed and leaves more false, so the rest
            // of the frame still draws.
            more = super.drawChild(canvas, child, drawingTime);
        } catch (Exception e) {
        }
        if (clipValue != -1) {
            canvas.restoreToCount(clipValue);
        }
        return more;
    }

    /**
     * 检查当前滚动动画是否已完成
     *
     * @return 滚动动画已完成返回 true，否则返回 false
     */
    public boolean isScrollFinished() {
        return scrollAnimation.isFinished();
    }

    /**
     * 重置触摸状态并回收速度追踪器
     */
    protected void resetTouchState() {
        // The tracker is nulled after recycling so that onTouchEvent obtains a fresh one on the
        // next gesture.
        touchState = 0;
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = null;
    }

    /**
     * 初始化滚动动画控制器及触摸阈值参数
     *
     * @param context 上下文对象
     */
    protected void initScroller(Context context) {
        // Every constructor calls this, so the animation, its callbacks, the thresholds and the
        // points exist before any touch or draw.
        scrollAnimation = new ScrollAnimation();
        scrollAnimation.setInterpolator(AnimationUtils.loadInterpolator(context, R.anim.interpolator_decelerate));
        scrollAnimation.setAnimationListener(new ChapListCallback.Listener() {
            @Override
            public void onStart(ChapListCallback paramAbstractAnimation) {
                animationIdle = true;
                edgeEffectEnabled = true;
            }

            @Override
            public void onRepeat(ChapListCallback paramAbstractAnimation) {
            }

            @Override
            public void onCancel(ChapListCallback paramAbstractAnimation) {
            }

            @Override
            public void onEnd(ChapListCallback paramAbstractAnimation) {
                // A nonzero animEndX means the top view was slid out, so it is removed at the
                // front of the handler queue; an animation back to 0 keeps the view.
                if (coverStateListener != null) {
                    coverStateListener.setAnimating(false);
                }

                animationIdle = true;
                edgeEffectEnabled = true;
                if (animEndX != 0 && getChildCount() != 0) {
                    // 放到消息队列最前面，尽快移除顶部 view
                    IreaderApplication.getInstance().getHandler().postAtFrontOfQueue(new Runnable() {

                        @Override
                        public void run() {
                            if (getChildCount() != 0) {
                                removeViewInLayout(getChildAt(getChildCount() - 1));
                            }
                        }
                    });
                }
            }

        });
        touchState = 0;
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // Integer arithmetic: a scaled slop of 8 gives 12.
        touchSlop = configuration.getScaledTouchSlop() * 3 / 2;
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        downPoint = new Point();
        movePoint = new Point();
    }

    /**
     * Moves the top child between animStartX and animEndX by the interpolated factor, which the
     * decelerate interpolator set in initScroller shapes: start 0, end 1080 and factor 0.5 give
     * 540.
     */
    class ScrollAnimation extends ChapListCallback {

        @Override
        protected void applyTransformation(float factor) {
            if (getChildCount() != 0) {
                View childView = getChildAt(getChildCount() - 1);
                if (isTranslationMode()) {
                    childView.setX(animStartX + (animEndX - animStartX) * factor);
                } else {
                    childView.scrollTo((int) (animStartX + (animEndX - animStartX) * factor), 0);
                }
            }
            invalidate();
        }
    }

    // 把顶部 view 滑出容器，动画结束后将其移除
    protected void settleScroll() {
        // Does nothing while another animation runs or when there are no children. After the
        // check, edge effects stay on only from API 19, whether or not an animation started.
        if (!isScrollFinished())
            return;
        int touchChildCount = getChildCount();
        if (touchChildCount <= 0)
            return;
        int left = 0;
        if (isTranslationMode()) {
            left = Math.round((getChildAt(getChildCount() - 1)).getX());
        } else {
            left = -(getChildAt(getChildCount() - 1)).getScrollX();
        }
        // A top view at or right of 0 slides to containerWidth; onEnd then removes it because
        // animEndX is nonzero.
        if (left >= 0) {
            if (isTranslationMode()) {
                startScrollAnimation(left, containerWidth - left, 0, 0);
            } else {
                startScrollAnimation(left, -containerWidth - left, 0, 0);
            }
        }
        edgeEffectEnabled = Build.VERSION.SDK_INT >= 19;
    }

    /**
     * 设置是否锁定滚动动作
     *
     * @param locked 布尔值，true 表示锁定滚动，false 表示解锁滚动
     */
    public void setScrollLocked(boolean locked) {
        this.scrollLocked = locked;
    }

    /**
     * Consumes back whenever more than one child exists, even if nothing starts because an
     * animation runs or swipe is off. A nonzero resource from the top fragment's
     * onCreateAnimation(false) plays on the top view, and AnimationEndRemover removes the view 80
     * ms after it ends. allowAutoAnimate stays false meanwhile, so repeated presses do nothing. A
     * zero resource falls back to settleScroll.
     */
    @Override
    public boolean handleBack() {
        if (getChildCount() > 1) {
            if (isScrollFinished() && allowAutoAnimate && swipeEnabled) {
                int to_out = coverStateListener.getTopFragment().onCreateAnimation(false);
                if (to_out != 0) {
                    allowAutoAnimate = false;
                    final View view = getChildAt(getChildCount() - 1);
                    Animation to_out_animation = AnimationUtils.loadAnimation(getContext(), to_out);
                    // fillAfter holds the view at its final animated state until it is removed.
                    to_out_animation.setFillAfter(true);
                    to_out_animation.setAnimationListener(new FragmentViewContainer$AnimationEndRemover(this, view));
                    view.startAnimation(to_out_animation);
                } else {
                    settleScroll();
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Decides whether a gesture becomes a swipe of the top view. A touch-down during a running
     * animation claims the gesture at once. On a MOVE past touchSlop, an absolute gradient above 4
     * opens a drag unless the view would go left of 0, one below 2 suppresses interception for the
     * rest of the gesture, and one in between decides nothing yet.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 顶部 Fragment 不允许右滑返回时，交给默认处理
        if (coverStateListener != null && coverStateListener.getTopFragment() != null) {
            if (!coverStateListener.getTopFragment().enableScrollRight()) {
                return super.onInterceptTouchEvent(ev);
            }
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            suppressDrag = false;
            hasMoved = false;
        }
        float x = ev.getX();
        float y = ev.getY();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchX = x;
            downPoint.x = (int) x;
            downPoint.y = (int) y;

            if (scrollAnimation.isFinished()) {
                touchState = STATE_IDLE;
            } else {
                // 动画进行中按下：记录顶部 view，直接进入拖动状态
                View lastChild = getChildAt(getChildCount() - 1);
                if (lastChild != null) {
                    activeChildHash = lastChild.hashCode();
                }
                pendingDragStart = true;
                touchState = STATE_OPEN;
            }
        }
        if (!animationIdle || coverStateListener == null || getChildCount() == 0) {
            // Events other than MOVE re-arm the app-wide scroll-right flag, so a gesture that was
            // blocked affects only itself.
            if (ev.getAction() != MotionEvent.ACTION_MOVE)
                APP.setEnableScrollToRight(true);
            return super.onInterceptTouchEvent(ev);
        }

        if (!APP.getEnableScrollToRigh() || !swipeEnabled || !translationEnabled) {
            if (ev.getAction() != MotionEvent.ACTION_MOVE)
                APP.setEnableScrollToRight(true);
            return super.onInterceptTouchEvent(ev);
        }
        int action = ev.getAction();
        float xOffset = x - lastTouchX;
        View targetView = getChildAt(getChildCount() - 1);
        if (targetView == null)
            return true;
        float lastX = 0f;
        if (isTranslationMode()) {
            lastX = targetView.getX();
        } else {
            lastX = -targetView.getScrollX();
        }
        // 已处于拖动状态且不会越过左边界时，直接拦截
        if (action == MotionEvent.ACTION_MOVE && touchState != STATE_IDLE && lastX + xOffset >= 0)
            return true;
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                movePoint.x = (int) x;
                movePoint.y = (int) y;

                // 用距离和斜率判断滑动方向
                int distance = Util.calculateA2B(downPoint, movePoint);
                float gradient = Util.calculateGradient(downPoint, movePoint);

                // 未被抑制且移动距离超过阈值时才判断
                if (!suppressDrag) {
                    // Below touchSlop nothing is decided yet.
                    if (distance < touchSlop) {
                    } else {
                        if (Math.abs(gradient) > 4) {
                            lastTouchX = x;
                            if (getChildAt(getChildCount() - 1) != null) {
                                activeChildHash = getChildAt(getChildCount() - 1).hashCode();
                            }
                            pendingDragStart = true;
                            if (lastX + xOffset <= 0) {
                                // 会越过左边界时不进入拖动状态
                                touchState = STATE_IDLE;
                            } else {
                                touchState = STATE_OPEN;
                            }
                        } else if (touchState != STATE_OPEN && Math.abs(gradient) < 2) {
                            // 不再拦截本次手势，直至下一次 down 事件重置状态
                            suppressDrag = true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touchState = STATE_IDLE;
                break;
            case MotionEvent.ACTION_UP:
                touchState = STATE_IDLE;
                break;
        }
        return touchState != STATE_IDLE && !suppressDrag;
    }

    /**
     * Reads the left margin of the decor view's first child as leftInset for the background view;
     * on any failure, such as a non-Activity context or other params type, the previous value is
     * kept.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            ViewGroup parent = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) parent.getChildAt(0).getLayoutParams();
            leftInset = params.leftMargin;
        } catch (Throwable e) {
        }
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Measures child 0 against this container's spec and every other child exactly to child 0's
     * measured size, so stacked fragment views match the base content. The finally block always
     * sets the measured size from the spec and caches containerWidth, even when measuring a child
     * throws.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        try {
            int count = getChildCount();
            // Compares against the last laid-out size; on the first pass both are 0, so any
            // nonzero spec counts as a change.
            boolean sizeChanged = (width != getWidth()) || (height != getHeight());

            // 测量所有子视图
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (child == null) {
                    LOG.W(recommend, "onMeasure: child at index " + i + " is null, skipping");
                    continue;
                }
                if (i == 0) {
                    // 子视图0为 Activity 的内容视图
                    if (sizeChanged || child.isLayoutRequested()) {
                        if (child.getVisibility() == View.GONE) {
                            continue;
                        }
                        // 验证 layoutParams 不为 null
                        if (child.getLayoutParams() == null) {
                            LOG.W(recommend, "onMeasure: child layoutParams is null at index " + i + ", skipping");
                            continue;
                        }
                        measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                    }
                } else {
                    // 其余子视图按第一个子视图的尺寸精确测量
                    if ((sizeChanged || child.isLayoutRequested())) {
                        if (child.getVisibility() == View.GONE) {
                            continue;
                        }
                        // 确保 firstChild 不为 null 再访问其属性
                        View firstChild = getChildAt(0);
                        if (firstChild != null) {
                            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(firstChild.getMeasuredWidth(),
                                    MeasureSpec.EXACTLY);
                            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(firstChild.getMeasuredHeight(),
                                    MeasureSpec.EXACTLY);
                            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                        } else {
                            LOG.W(recommend, "onMeasure: firstChild is null, skipping measurement for child at index " + i);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOG.E(recommend, "------catch ------ ");
            e.printStackTrace();
        } finally {
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, height);
            containerWidth = getMeasuredWidth();
        }
    }

    /**
     * Moves the top view with the finger and hands the release to handleFling. A DOWN on the
     * moving top view cancels a running animation, and MOVEs elsewhere during an animation are
     * consumed. Every event that reaches the switch returns true.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (scrollAnimation != null && !scrollAnimation.isFinished()) {
                if (isEdgeTouch(x, y)) {
                    cancelScroll();
                }
            }

            lastTouchX = x;
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
            }
        }

        if (!animationIdle || coverStateListener == null || getChildCount() == 0) {
            if (event.getAction() != MotionEvent.ACTION_MOVE)
                APP.setEnableScrollToRight(true);
            return super.onTouchEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            suppressDrag = false;
            hasMoved = false;
        }

        if (!APP.getEnableScrollToRigh() || !swipeEnabled || !translationEnabled) {
            if (event.getAction() != MotionEvent.ACTION_MOVE)
                APP.setEnableScrollToRight(true);
            return super.onTouchEvent(event);
        }
        boolean result = false;
        int action = event.getAction();
        View targetView = null;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!scrollAnimation.isFinished() && isEdgeTouch(x, y)) {
                    cancelScroll();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                movePoint.x = (int) event.getX();
                movePoint.y = (int) event.getY();
                targetView = getChildAt(getChildCount() - 1);
                if (!scrollAnimation.isFinished() && !isEdgeTouch(x, y)) {
                    return true;
                }
                if (touchState != STATE_IDLE) {
                    // The top view differs from the one the drag began on; once the move passes
                    // touchSlop and that view rests at 0, moves are forwarded to it instead of
                    // dragging it.
                    if (targetView.hashCode() != activeChildHash) {
                        int distance = Util.calculateA2B(downPoint, movePoint);
                        float gradient = Util.calculateGradient(downPoint, movePoint);
                        if (distance < touchSlop) {
                            // 未达到阈值, 消费事件
                            break;
                        }
                        if ((hasMoved || Math.abs(gradient) < 2)
                                && (isTranslationMode() && targetView.getX() == 0
                                || !isTranslationMode() && targetView.getScrollX() == 0)) {
                            // 顶部 view 未偏移时，把事件交给它处理
                            hasMoved = true;
                            lastTouchX = x;
                            if (pendingDragStart) {
                                // 先补发一个 down 事件，子 view 才能接收后续事件
                                pendingDragStart = false;
                                MotionEvent motionEvent = MotionEvent.obtain(event);
                                motionEvent.setLocation(event.getX() + touchSlop * 2, event.getY());
                                motionEvent.setAction(MotionEvent.ACTION_DOWN);
                                targetView.dispatchTouchEvent(motionEvent);
                                motionEvent.recycle();
                            }
                            return targetView.dispatchTouchEvent(event);
                        }
                    } else {
                        pendingDragStart = false;
                    }
                }
                float deltaX = x - lastTouchX;

                lastTouchX = x;

                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                velocityTracker.addMovement(event);
                float left = 0f;
                if (isTranslationMode()) {
                    left = targetView.getX();
                } else {
                    left = -targetView.getScrollX();
                }
                float newLeft = left + deltaX;
                // Ignores moves that start left of 0 or leave 0..containerWidth: with width 1080,
                // a view at 1000 moved by 100 would reach 1100, so it stays put.
                if (left < 0 || newLeft > containerWidth || newLeft < 0) {

                } else if (deltaX != 0) {
                    if (coverStateListener != null) {
                        coverStateListener.setAnimating(true);
                    }
                    if (isTranslationMode()) {
                        targetView.setX(targetView.getX() + deltaX);
                    } else {
                        // A negative scroll shifts content right, so a rightward deltaX is applied
                        // as -deltaX.
                        targetView.scrollBy((int) -deltaX, 0);
                    }
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                targetView = getChildAt(getChildCount() - 1);
                VelocityTracker velocityTracker = this.velocityTracker;
                int velocityX = 0;
                int velocityY = 0;
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                    // Velocities come out in pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    velocityX = (int) velocityTracker.getXVelocity();
                    velocityY = (int) velocityTracker.getYVelocity();
                }

                handleFling(velocityX, velocityY);
                touchState = STATE_IDLE;
                break;
        }
        result = true;
        return result;
    }

    /**
     * Removes a child and keeps the stack consistent. The listener destroys the view's fragment
     * first, the view is then removed and the flags reset, pending fragment views are attached,
     * and the new top view gets focus. A view that is not a child only triggers a redraw; without
     * a listener this is a plain removal.
     */
    @Override
    public void removeViewInLayout(View view) {
        if (coverStateListener == null) {
            super.removeViewInLayout(view);
            invalidate();
            return;
        }
        if (indexOfChild(view) < 0) {
            invalidate();
            return;
        }
        // 通知管理者销毁对应的 Fragment
        coverStateListener.onDestroy(view);
        try {
            super.removeViewInLayout(view);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (getChildCount() > 0) {
            shadowVisible = true;
        }
        animationIdle = true;
        edgeEffectEnabled = true;
        attachPendingFragments();
        // 让新的顶部 view 获得焦点
        if (getChildCount() > 0) {
            View newChild = getChildAt(getChildCount() - 1);
            if (!newChild.hasFocus() && newChild.findFocus() == null) {
                newChild.requestFocus();
            }
        }
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        child.forceLayout();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        child.forceLayout();
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        child.forceLayout();
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
        child.forceLayout();
    }

}
