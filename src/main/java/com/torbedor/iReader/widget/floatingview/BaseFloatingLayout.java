/*
 * Base view for draggable floating pendants. A touch that stays within the system touch slop
 * becomes a click on release. Once it passes the slop, it drags the view by changing its
 * translation. After a drag, release or cancel calls autoMoveToEdge, which animates the view
 * sideways to a margin and clamps it between a top and a bottom band. Subclasses get bottom-end
 * default layout params, and openWelfare builds the welfare URL and sets isWelfareOpening.
 */
package com.torbedor.iReader.widget.floatingview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.tools.Util;

/**
 * A pendant floating over a page, at the bottom right by default. It can be dragged; let go, it
 * moves to the nearer side and stays between the top bar and the bottom bar. A tap is a click.
 */
public class BaseFloatingLayout extends FrameLayout {

    protected static final int EDGE_MARGIN = Util.dipToPixel2(10);
    protected static final int TOP_BOUNDARY = Util.dipToPixel2(96);
    protected static final int BOTTOM_BOUNDARY = Util.dipToPixel2(120);

    private final int touchSlop;
    private float downRawX;
    private float downRawY;
    /**
     * The translation at the down event. A drag adds the raw finger offset to it, so a view that
     * was already moved keeps its place under the finger.
     */
    private float startX;
    private float startY;
    private boolean dragging;
    /**
     * Set when a tap opened the welfare page; the next source update clears it.
     */
    protected boolean isWelfareOpening;

    public BaseFloatingLayout(Context context) {
        this(context, null);
    }

    public BaseFloatingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Opens the full welfare page, with the source the pendant was shown for. A positive
     * scrollTaskType scrolls the page to that task.
     */
    protected void openWelfare(Activity activity, String source, int scrollTaskType) {
        if (activity == null) {
            return;
        }
        isWelfareOpening = true;
        // Parameters are joined with & and no ? is added, so URL_WELFARE_DEFAULT must already
        // carry a query.
        String url = URL.URL_WELFARE_DEFAULT + "&" + MainTabConfig.getWelfareParam() + "&source=" + source;
        if (scrollTaskType > 0) {
            url += "&scrollToViewTaskType=" + scrollTaskType;
        }
        Bundle bundle = new Bundle();
        bundle.putString("event_parameter_page", "福利");
        DynamicPluginLauncher.openWebPage(false, activity, url, bundle, -1, true);
    }

    /**
     * Bottom right, above the bottom bar.
     */
    protected FrameLayout.LayoutParams getDefaultLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        params.rightMargin = EDGE_MARGIN;
        params.bottomMargin = BOTTOM_BOUNDARY;
        return params;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children still get taps. Once a move passes the slop on either axis, the gesture is
        // taken from them and the rest arrives in onTouchEvent. The down is recorded here as well,
        // because onTouchEvent never sees a down that a child consumed.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                break;
            case MotionEvent.ACTION_MOVE:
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

    private void startDrag(MotionEvent ev) {
        downRawX = ev.getRawX();
        downRawY = ev.getRawY();
        startX = getTranslationX();
        startY = getTranslationY();
        dragging = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                // After the slop is passed once, dragging keeps the view following the finger even
                // if the finger comes back near the start point.
                if (dragging || Math.abs(ev.getRawX() - downRawX) > touchSlop || Math.abs(ev.getRawY() - downRawY) > touchSlop) {
                    dragging = true;
                    setTranslationX(startX + ev.getRawX() - downRawX);
                    setTranslationY(startY + ev.getRawY() - downRawY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Only a release that never passed the slop counts as a tap, so a drag never also
                // clicks.
                if (dragging) {
                    autoMoveToEdge();
                } else {
                    performClick();
                }
                dragging = false;
                return true;
            // A cancelled gesture never clicks, but a drag still settles at an edge.
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    autoMoveToEdge();
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    /**
     * Moves to the nearer side of the parent and back between the top and the bottom bar.
     */
    public void autoMoveToEdge() {
        View parent = (View) getParent();
        if (parent == null) {
            return;
        }
        // The side is chosen by the view's current centre. In a 1080 px wide parent, a centre at
        // 400 goes left, where EDGE_MARGIN - getLeft() puts the left edge at the margin. A centre
        // at 700 goes right, ending EDGE_MARGIN from the right edge.
        float center = getLeft() + getTranslationX() + getWidth() / 2f;
        float targetX = center < parent.getWidth() / 2f ? EDGE_MARGIN - getLeft()
                : parent.getWidth() - EDGE_MARGIN - getRight();
        animate().translationX(targetX).setDuration(200).start();
        // The clamp works in translation terms. The top may not rise above TOP_BOUNDARY, and the
        // bottom may not sink below the parent height minus BOTTOM_BOUNDARY. Y is set at once, not
        // animated. When the parent is too short for both, maxY < minY and Y stays as it is.
        float minY = TOP_BOUNDARY - getTop();
        float maxY = parent.getHeight() - BOTTOM_BOUNDARY - getBottom();
        if (maxY >= minY) {
            setTranslationY(Math.max(minY, Math.min(maxY, getTranslationY())));
        }
    }

    public boolean isDragging() {
        return dragging;
    }
}
