/*
 * Base for a draggable floating view inside a FrameLayout. Subclasses supply the content and the
 * abstract hooks, while this class handles touch and placement. A move past the touch slop is
 * taken from the children, then onTouchEvent moves the view by translation. When a drag ends,
 * moveToEdge snaps the view to the nearer side and clamps it vertically. The static boundaries are
 * shared by all instances and read on every clamp.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 可拖动的悬浮窗：放在页面内容之上，松手后贴到左右边，上下不超出边界
 */
public abstract class FloatingLayout extends FrameLayout {

    /** 听书悬浮窗 */
    public static final int TTS_FLOAT_TYPE = 1;

    /**
     * Read once from system resources when the class loads, so every boundary is a fixed pixel
     * value for this device.
     */
    private static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;

    /** 顶部边界（状态栏和标题栏之下） */
    public static int topBoundary = (int) (96 * DENSITY);
    /** 默认离底部的距离（底部导航栏之上） */
    public static int defaultBottomOffset = (int) (120 * DENSITY);
    /** 离底部的距离，含系统导航栏 */
    public static int bottomOffset = defaultBottomOffset;
    /** 福利页底部额外的高度 */
    public static int welfareHeight;

    private static final int EDGE_MARGIN = (int) (12 * DENSITY);

    protected int currentFloatType;
    protected View contentView;

    private final int touchSlop;
    private float downRawX;
    private float downRawY;
    private float startX;
    private float startY;
    private boolean dragging;

    public FloatingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static int getBottomBoundary() {
        // For example, bottomOffset 360px plus welfareHeight 150px keeps the view 510px above the
        // parent's bottom.
        return bottomOffset + welfareHeight;
    }

    protected FrameLayout.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        params.rightMargin = EDGE_MARGIN;
        params.bottomMargin = getBottomBoundary();
        return params;
    }

    /** 朗读进度 0..100 */
    public abstract void onProgressChanged(float progress);

    public abstract void updateNightMode();

    public abstract boolean hasValidBook();

    public abstract void updateInfo(FloatBookInfo floatInfo);

    /** 所在页面（埋点用） */
    public abstract void setPosition(String position);

    public abstract void onRelease();

    /**
     * 显示出来时调用；先回到边界之内
     */
    public void onShow() {
        moveToFreeSpace();
    }

    /**
     * 把悬浮窗挪回可放的范围内
     */
    public void moveToFreeSpace() {
        View parent = (View) getParent();
        // Width 0 means the view is not laid out yet, so its edges cannot be trusted and nothing
        // moves.
        if (parent == null || getWidth() == 0) {
            return;
        }
        // Limits are in translation space; for example, top 1000 and topBoundary 288 give minY
        // -712, so the view may move up 712px.
        float minY = topBoundary - getTop();
        float maxY = parent.getHeight() - getBottomBoundary() - getBottom();
        // When the parent is too short for both limits, the top limit wins.
        if (maxY < minY) {
            maxY = minY;
        }
        setTranslationY(Math.max(minY, Math.min(maxY, getTranslationY())));
        float minX = -getLeft();
        float maxX = parent.getWidth() - getRight();
        setTranslationX(Math.max(minX, Math.min(maxX, getTranslationX())));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = ev.getRawX();
                downRawY = ev.getRawY();
                startX = getTranslationX();
                startY = getTranslationY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true hands the rest of the gesture to onTouchEvent, and the child that
                // had it gets a cancel.
                if (Math.abs(ev.getRawX() - downRawX) > touchSlop || Math.abs(ev.getRawY() - downRawY) > touchSlop) {
                    dragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = ev.getRawX();
                downRawY = ev.getRawY();
                startX = getTranslationX();
                startY = getTranslationY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used because they do not shift as the view itself
                // moves.
                setTranslationX(startX + ev.getRawX() - downRawX);
                setTranslationY(startY + ev.getRawY() - downRawY);
                dragging = true;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap with no movement skips the snap, so the view stays where it is.
                if (dragging) {
                    moveToEdge();
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    /**
     * 贴到离得近的左边或右边
     */
    private void moveToEdge() {
        View parent = (View) getParent();
        if (parent == null) {
            return;
        }
        // For example, left 900, width 200 and translation -400 give center 600. That is past half
        // of a 1080px parent, so with a 36px margin targetX = 1080 - 36 - 1100 = -56.
        float center = getLeft() + getTranslationX() + getWidth() / 2f;
        float targetX = center < parent.getWidth() / 2f ? EDGE_MARGIN - getLeft()
                : parent.getWidth() - EDGE_MARGIN - getRight();
        animate().translationX(targetX).setDuration(200).start();
        float minY = topBoundary - getTop();
        float maxY = parent.getHeight() - getBottomBoundary() - getBottom();
        // Unlike moveToFreeSpace, a parent too short for both limits leaves Y where the drag put
        // it.
        if (maxY >= minY) {
            setTranslationY(Math.max(minY, Math.min(maxY, getTranslationY())));
        }
    }
}
