/*
 * Holds header-scroll state for the bookshelf: a vertical offset, collapse flags and the list and
 * grid shelf views handed in by the owner. animateTo posts a ScrollSettleRunnable on the view's
 * handler. The runnable steps from the current offset toward the target over 190 ms with a
 * decelerate interpolator, calling scrollTo on each frame. scrollTo is overridden to do nothing
 * here, so the lasting effects are the end actions: leaving grid edit layout when the target is 0,
 * and resetting the velocity tracker. init must run with an ActivityBase context, and setGridShelf
 * must be called before an animation can end at 0.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.tools.Util;

public class ViewShelfHeadParent extends FrameLayout implements OnThemeChangedListener {
    public static final int STATE_IDLE = 1;

    private static final int STATE_COLLAPSED = 4;
    private static final int STATE_HIDDEN = 4;
    private static final int STATE_NONE = 0;
    private static final float DRAG_RESISTANCE = 1.6F;
    private static final int ideaGuideTopDismissed = 1;
    
    /**
     * Pixel sizes are read once, when the class loads, from the app's resources.
     */
    public static int signLayoutHeight = APP.getResources()
            .getDimensionPixelSize(R.dimen.sign_layout_height);
    public static int defaultTopPadding = APP.getResources()
            .getDimensionPixelOffset(R.dimen.bookshelf_default_top_padding);
    public static int titleBarHeight = APP.getResources()
            .getDimensionPixelOffset(R.dimen.bookshelf_titlebar_height);

    private boolean isCollapsed = false;
    private int actionState = 0;
    private float lastRawY;
    private final Handler handler = new Handler();
    boolean isExpanded = true;
    private float scrollProgress = 0;
    private VelocityTracker velocityTracker;

    private ScrollSettleRunnable scrollSettler;
    private int scrollState;
    private float accumulatedDy = 0;
    private int touchSlop;
    private float lastY;
    private boolean canDrag = true;
    private int offsetY;
    private int maxDragDistance;
    private ActivityBase activity;
    private float downY;
    private RecyclerViewBookSelf recyclerShelf;
    private ViewGridBookShelf gridShelf;

    public ViewShelfHeadParent(Context context) {
        this(context, null);
    }

    public ViewShelfHeadParent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void recycleVelocityTracker(boolean isFling) {
        // Clears the action state and releases the tracker; the null check lets this be called
        // more than once.
        actionState = 0;
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = null;
    }

    public final int getSignLayoutHeight() {
        return signLayoutHeight;
    }

    public void setGridShelf(ViewGridBookShelf gridShelf) {
        this.gridShelf = gridShelf;
    }

    public void onScrollIdle() {
        
    }

    public void collapse() {
        isCollapsed = true;
        isExpanded = false;
        actionState = STATE_HIDDEN;
        scrollState = STATE_HIDDEN;

        // scrollTo does nothing here, so only offsetY records the collapse; it becomes the start
        // point of the next animateTo.
        scrollTo(0, -signLayoutHeight);
        offsetY = -signLayoutHeight;
    }

    private float dragStartY;

    public final void animateTo(int i) {
        // Cancels any running settle so that two runnables never post frames at once.
        if (scrollSettler != null) {
            scrollSettler.cancel();
        }
        // When already at the target, nothing is posted and the end actions, such as leaving grid
        // edit layout, are skipped.
        if (offsetY != i) {
            scrollSettler = new ScrollSettleRunnable(handler, offsetY, i);
            handler.post(scrollSettler);
        }
    }

    public void setRecyclerShelf(RecyclerViewBookSelf recyclerShelf) {
        this.recyclerShelf = recyclerShelf;
    }

    public void init(Context context) {
        // The context must be an ActivityBase or the cast throws; the 600dp drag limit is
        // converted to pixels here.
        activity = (ActivityBase) context;
        maxDragDistance = Util.dipToPixel2(context, 600);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scrollState = ideaGuideTopDismissed;
    }

    @Override
    public void scrollTo(int x, int y) {

    }

    public void setGridEditMode(boolean isEdit) {
        // gridShelf comes from setGridShelf; this throws if that was never called.
        gridShelf.setLayoutPending(isEdit);
    }

    public interface ScrollProgressListener {
        void onProgress(float progress);
    }

    final class ScrollSettleRunnable implements Runnable {
        static final int DURATION = 190;
        private boolean running = true;
        private long startTime = -1;
        private final int startY;
        private final int targetY;
        private int currentY = -1;
        private final Interpolator interpolator;
        private final Handler handler;

        public ScrollSettleRunnable(Handler handler, int startY, int targetY) {
            this.handler = handler;
            this.startY = startY;
            this.targetY = targetY;
            this.interpolator = AnimationUtils.loadInterpolator(getContext(),
                    R.anim.interpolator_decelerate);
        }

        public void cancel() {
            this.running = false;
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            // The first run only records the start time and reposts, because currentY starts at
            // -1; a target of -1 would end on this first run.
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            } else {
                long elapsed = System.currentTimeMillis() - startTime;
                // progress in thousandths of the animation duration, clamped to [0, 1000]
                long duration = 1000L * elapsed / DURATION;
                duration = Math.max(Math.min(duration, 1000L), 0);
                int y = Math.round((startY - targetY) * interpolator.getInterpolation(duration / 1000f));
                // The interpolated distance is subtracted from startY, so currentY moves from
                // startY toward targetY in either direction.
                currentY = startY - y;
                scrollTo(0, currentY);
            }
            // Keeps posting frames until cancel clears running or the target is reached; cancel
            // also removes any pending post.
            if (running && targetY != currentY) {
                handler.post(this);
            } else {
                if (targetY == 0) {
                    setGridEditMode(false);
                }
                // The tracker is released only when the view's own scroll position is 0.
                if (getScrollY() == 0) {
                    recycleVelocityTracker(true);
                }
            }
        }
    }

    @Override
    public void onThemeChanged(boolean isPink) {

    }
}
