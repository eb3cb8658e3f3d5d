/*
 * Draws a held drawable as a floating image that follows the finger during a drag and can be
 * animated, in both position and scale, toward a target. Move and up events handed to handleTouch
 * go to one of three listeners, chosen by isActive and isTimed. Events reaching onTouchEvent
 * directly are treated as up events, and only after an up has passed through handleTouch.
 * startMoveAnimation stores start and target values in shared fields, MoveAnimation interpolates
 * them into touchX, touchY and scale each frame, and onDraw reads those fields. reset puts every
 * field except the listeners and the drawable back to its default.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.torbedor.iReader.bookshelf.ui.Interface.ActionCallback;
import com.torbedor.iReader.bookshelf.ui.Interface.CompleteCallback;
import com.torbedor.iReader.bookshelf.ui.Interface.HideCallback;
import com.torbedor.iReader.bookshelf.ui.Interface.StateChangeListener;
import com.torbedor.iReader.bookshelf.ui.Interface.TouchActionListener;
import com.torbedor.iReader.bookshelf.ui.Interface.TouchDispatchListener;
import com.torbedor.iReader.bookshelf.ui.Interface.TouchEndListener;

public class BookDragView extends ImageView {

    /**
     * Set only through the overridden setImageDrawable, and onDraw dereferences it, so a drawable
     * must be supplied before the view first draws.
     */
    private Drawable drawable;

    /**
     * Translation applied in onDraw, so this point is where the drawable's top-left corner
     * appears.
     */
    private float touchX, touchY;
    /**
     * Written by setMoveParams and read by applyTransformation on every animation frame.
     */
    private float startX, startY, targetX, targetY;
    private float scale = 1, startScale = 1, targetScale = 1;

    /**
     * Updated at the end of each handleTouch call, so during a move the timed listener sees the Y
     * and time of the previous event, not the current one.
     */
    private float lastTouchY = 0;
    private long lastEventTime = 0;

    private ActionCallback animListener;
    private CompleteCallback endListener;
    private HideCallback hideListener;

    private TouchEndListener dragListener;
    private TouchDispatchListener touchListener;
    private TouchActionListener timedTouchListener;

    private StateChangeListener drawListener;
    private MoveAnimation moveAnimation = new MoveAnimation();

    public static final int MODE_NORMAL = 0;  // Normal mode: handles touch events.
    public static final int MODE_LOCKED = 1;  // Locked mode: does NOT handle touch events.

    /**
     * Public and set from outside: isActive picks which listener gets drag events, isTimed picks
     * between the two active listeners, and isSliding or isFlipping lets the animation move the
     * position.
     */
    public boolean isTimed, isSliding, isFlipping, isFinished, isActive;

    public int mode = 0;
    /**
     * Starts true, so onTouchEvent swallows events until an up or other non-move action has passed
     * through handleTouch.
     */
    private boolean ignoreTouch = true;

    public BookDragView(Context context) {
        super(context);
        init(context);
    }

    public BookDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BookDragView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context cxt) {
    }

    /**
     * Uses Animation only as a timer: applyTransformation writes the outer view's fields and
     * leaves the Transformation untouched.
     */
    private class MoveAnimation extends Animation {

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Without sliding or flipping only the scale animates. Example: startX 0, targetX 100
            // at interpolatedTime 0.25 gives touchX 25; with AccelerateInterpolator (time
            // squared), 0.25 is reached halfway through the duration.
            if (isSliding || isFlipping) {
                touchX = startX + (targetX - startX) * interpolatedTime;
                touchY = startY + (targetY - startY) * interpolatedTime;
            }

            scale = startScale + (targetScale - startScale) * interpolatedTime;

            // Requests a redraw so onDraw picks up the new touchX, touchY and scale each frame.
            postInvalidate();
        }

        /**
         * Passed back unchanged to animListener when the animation starts and ends.
         */
        private int startMode;
        private int endMode;


        public void setMoveParams(float sX, float tX, float sY, float tY, float scaleStart, float scaleEnd, int mStart, int mEnd) {
            startMode = mStart;
            endMode = mEnd;

            startX = sX;
            targetX = tX;
            startY = sY;
            targetY = tY;

            startScale = scaleStart;
            targetScale = scaleEnd;
        }


        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            setInterpolator(new AccelerateInterpolator());

            // 1 reports the animation start, 2 its end
            setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (animListener != null)
                        animListener.onActionCallback(1, startMode, endMode);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (animListener != null)
                        animListener.onActionCallback(2, startMode, endMode);
                }
            });
        }
    }

    /**
     * Sends action code 1 to the chosen listener before touchX and touchY are updated, so
     * listeners still see the previous drawn position.
     */
    private void onDragMove(MotionEvent event) {
        if (isActive) {
            if (isTimed) {
                if (timedTouchListener != null)
                    timedTouchListener.onTouchAction(1, event, lastTouchY, lastEventTime);
            } else if (touchListener != null)
                touchListener.onTouchDispatch(1, event);
        } else if (dragListener != null)
            dragListener.onTouchEnd(1, event);
        updateTouchPosition(event);
    }

    private void updateTouchPosition(MotionEvent event) {
        // The int casts drop the fractional part, e.g. 12.7 becomes 12.
        touchX = (int) event.getX();
        touchY = (int) event.getY();
        postInvalidate();
    }

    /**
     * Unlike a move, the position is updated first; the timed listener receives -1 for both the
     * last Y and the last time.
     */
    private void onDragUp(MotionEvent event) {
        updateTouchPosition(event);
        if (isActive) {
            if (isTimed) {
                if (timedTouchListener != null)
                    timedTouchListener.onTouchAction(2, event, -1, -1);
            } else if (touchListener != null)
                touchListener.onTouchDispatch(2, event);
        } else if (dragListener != null)
            dragListener.onTouchEnd(2, event);
    }


    public void setHideListener(HideCallback listener) {
        hideListener = listener;
    }

    /**
     * Parameters and duration in milliseconds must be set before startAnimation, because
     * initialize and the first frame read them.
     */
    public void startMoveAnimation(float startX, float targetX, float startY, float targetY, float startScale, float targetScale, long duration, int mStart, int mEnd) {
        moveAnimation.setMoveParams(startX, targetX, startY, targetY, startScale, targetScale, mStart, mEnd);
        moveAnimation.setDuration(duration);
        startAnimation(moveAnimation);
    }

    public void setTouchListener(TouchDispatchListener listener) {
        touchListener = listener;
    }

    public void setTimedTouchListener(TouchActionListener listener) {
        timedTouchListener = listener;
    }

    public void setEndListener(CompleteCallback listener) {
        endListener = listener;
    }

    public void setMode(int newMode) {
        mode = newMode;
    }

    public void setDragListener(TouchEndListener listener) {
        dragListener = listener;
    }

    public void setDrawListener(StateChangeListener listener) {
        drawListener = listener;
    }

    /**
     * Always consumes the event. DOWN only records lastTouchY and the time. MOVE takes the drag
     * path. Any other action, including ACTION_CANCEL, takes the up path and re-enables
     * onTouchEvent.
     */
    public boolean handleTouch(MotionEvent event) {
        if (mode == MODE_LOCKED)
            return true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                ignoreTouch = true;
                onDragMove(event);
                break;
            case MotionEvent.ACTION_UP:
            default:
                ignoreTouch = false;
                onDragUp(event);
                break;
        }

        lastTouchY = event.getY();
        lastEventTime = event.getEventTime();

        return true;
    }

    public void notifyEnd() {
        if (endListener != null)
            endListener.onComplete();
    }

    /**
     * Clears state for reuse but keeps all listeners and the drawable.
     */
    public void reset() {
        lastTouchY = 0;
        lastEventTime = 0;

        mode = MODE_NORMAL;
        isFinished = false;
        isSliding = false;
        isFlipping = false;
        isTimed = false;
        isActive = false;

        ignoreTouch = true;
        touchX = 0;
        touchY = 0;

        startX = 0;
        startY = 0;
        targetY = 0;
        targetX = 0;

        scale = 1;
        startScale = 1;
        targetScale = 1;
    }

    public void setAnimListener(ActionCallback listener) {
        animListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (hideListener != null)
            hideListener.onHide();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(touchX, touchY);
        if (scale != 1)
            canvas.scale(scale, scale);
        drawable.draw(canvas);
        canvas.restore();
        if (drawListener != null)
            drawListener.onStateChanged(1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ignoreTouch)
            return true;

        if (mode == MODE_LOCKED)
            return true;

        onDragUp(event);
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
