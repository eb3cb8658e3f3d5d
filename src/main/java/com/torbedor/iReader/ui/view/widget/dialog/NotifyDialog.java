/*
 * Shows a notification view that slides down from the top of a container, stays for a set time and
 * slides back up. show() adds the content view to the parent, places it at minus its height and
 * animates it to offset, then posts dismissRunnable on the application handler after duration ms.
 * A touch listener lets the user drag the view: a release after an upward step dismisses it, and
 * any other release returns it to offset and restarts the timer, while a tap counts as a click.
 * setContentView must come before show(), which throws otherwise; shown, the running animator and
 * the drag fields are shared by all these paths.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.tools.Util;

/**
 * 可滑动显示或消失的对话框
 *
 * @see NotifyDialog#setContentView(View)
 */
public class NotifyDialog {
    private final ViewGroup parentView;
    private boolean shown;
    private View contentView;
    private int offset;
    /**
     * Auto-dismiss delay in ms; a negative value disables the timer, zero dismisses on the next
     * handler pass.
     */
    private long duration = 6000;
    /**
     * At most one translation runs at a time; animateContent cancels the previous one before
     * starting another.
     */
    private ValueAnimator translationAnimator;

    private final float touchSlop;
    /**
     * A single instance, so removeCallbacks can find and cancel the posted auto-dismiss.
     */
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private boolean dragging;
    /**
     * Direction of the latest MOVE step, not of the whole drag; it decides what a release does.
     */
    private boolean dragUp;
    private final PointF lastTouch = new PointF();
    private final VelocityTracker velocityTracker = VelocityTracker.obtain();

    /**
     * @param parentView 展示容器
     */
    public NotifyDialog(@NonNull ViewGroup parentView) {
        this.parentView = parentView;
        // Paging touch slop from the container's context is the vertical distance a finger must
        // move before a touch becomes a drag.
        this.touchSlop = ViewConfiguration.get(parentView.getContext()).getScaledPagingTouchSlop();
    }

    public NotifyDialog(@NonNull Activity activity) {
        // Uses the window's decor view as container, so the notification overlays the whole
        // activity window.
        this((ViewGroup) activity.getWindow().getDecorView());
    }

    /**
     * 取消自动消失，执行消失动画并回调 {@link #onDismiss()}
     */
    private void finishDismiss(float velocity) {
        // Cancels any pending auto-dismiss so it cannot fire after this dismissal.
        IreaderApplication.getInstance().getHandler().removeCallbacks(dismissRunnable);
        animateContent(false, velocity);
        // shown is cleared after the exit animator starts; its end listener reads the flag, so
        // calling show() again before the exit ends keeps the view attached.
        shown = false;
        // onDismiss runs as the exit starts, not when the view is removed.
        onDismiss();
    }

    private void animateContent(boolean show, float velocity) {
        if (contentView == null) {
            return;
        }
        // Cancelling fires the old animator's end listener, where a pending removal still checks
        // shown.
        if (translationAnimator != null && translationAnimator.isRunning()) {
            translationAnimator.cancel();
            translationAnimator = null;
        }
        // Starting from the current translation lets the animation continue from a drag or an
        // interrupted slide.
        final float sy = contentView.getTranslationY();
        // Target is offset when showing and the hidden position, minus the view height, when
        // hiding.
        final float ty = show ? offset : getHiddenTranslation(contentView);
        translationAnimator = ValueAnimator.ofFloat(sy, ty);
        translationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (contentView == null) {
                    animation.cancel();
                    return;
                }
                Float y = (Float) animation.getAnimatedValue();
                contentView.setTranslationY(y);
            }
        });
        // Only the hide animation removes the view, and only if nothing has shown it again since.
        if (!show) {
            translationAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!shown) {
                        Util.removeView(contentView);
                    }
                }
            });
        }
        // 根据短距离设置更短的时长
        if (velocity != 0) {
            // Turns px/s into the time needed to cover the remaining distance at that speed,
            // capped at 300 ms. Example: 200 px to go at 2000 px/s gives 1000*200/2000 = 100 ms;
            // at 500 px/s it would be 400 ms, so 300 is used.
            velocity = 1000F * (ty - sy) / velocity;
            translationAnimator.setDuration((long) Math.min(Math.abs(velocity), 300));
        } else {
            translationAnimator.setDuration(300);
        }
        translationAnimator.start();
    }

    private void attachTouchListener(final View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Once dismissed, touches are still consumed so nothing underneath reacts during
                // the exit.
                if (!shown) {
                    return true;
                }
                // Touches are handled only while dragging or when no animation runs, so a touch
                // during a slide is consumed but otherwise ignored.
                if (dragging || translationAnimator == null || !translationAnimator.isRunning()) {
                    final int action = event.getActionMasked();
                    // Raw screen coordinates are used because the view itself moves while dragged,
                    // which would skew view-relative coordinates.
                    final float x = event.getRawX();
                    final float y = event.getRawY();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN: {
                            // Holding the view pauses the auto-dismiss; it is posted again on
                            // release.
                            if (duration >= 0) {
                                IreaderApplication.getInstance().getHandler().removeCallbacks(dismissRunnable);
                            }
                            lastTouch.set(x, y);
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            if (dragging) {
                                final ViewConfiguration configuration = ViewConfiguration.get(view.getContext());
                                final int maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
                                final int minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
                                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                                final float yVelocity = velocityTracker.getYVelocity();

                                float velocity;
                                // Keeps the sign but forces the magnitude into [minFling,
                                // maxFling]; exactly 0 takes the else branch and becomes
                                // -minFling. Example with min 150 and max 8000: 50 becomes 150 and
                                // -9000 becomes -8000.
                                if (yVelocity > 0) {
                                    velocity = Math.min(maxFlingVelocity, Math.max(yVelocity, minFlingVelocity));
                                } else {
                                    velocity = Math.min(-minFlingVelocity, Math.max(yVelocity, -maxFlingVelocity));
                                }
                                // An upward last step dismisses; otherwise the view returns to
                                // offset and the timer is posted again.
                                if (dragUp) {
                                    onDragToDismiss(velocity);
                                } else {
                                    slideInAndScheduleDismiss(velocity);
                                }
                            } else {
                                // 如果没有发生拖动的话，认为是点击事件
                                view.performClick();
                                if (duration >= 0) {
                                    IreaderApplication.getInstance().getHandler().postDelayed(dismissRunnable, duration);
                                }
                            }
                            // Drag state and tracker samples are reset for the next gesture.
                            dragging = false;
                            velocityTracker.clear();
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            // A drag starts only past the vertical slop; lastTouch is reset then,
                            // so the view does not jump by the slop distance.
                            if (!dragging && Math.abs(y - lastTouch.y) > touchSlop) {
                                dragging = true;
                                lastTouch.set(x, y);
                            }
                            if (dragging) {
                                final float d = y - lastTouch.y;
                                float ty = contentView.getTranslationY() + d;

                                // The view can be pulled up freely but never below its rest
                                // position, offset.
                                ty = Math.min(offset, ty);
                                contentView.setTranslationY(ty);
                                dragUp = d < 0;
                                lastTouch.set(x, y);
                            }
                            break;
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * @return 隐藏时的偏移量
     */
    private float getHiddenTranslation(View view) {
        final int height = view.getHeight();
        // Hidden position is just above the parent's top edge; before the first layout the height
        // is 0, so the view is measured instead.
        return -(height == 0 ? measureHeight(view) : height);
    }

    public void dismiss() {
        if (!shown) {
            return;
        }
        finishDismiss(0);
    }

    /**
     * @return 是否显示
     */
    public boolean isShowing() {
        return shown;
    }

    /**
     * 拖动消失
     *
     * @param velocity 速率
     */
    public void onDragToDismiss(float velocity) {
        finishDismiss(velocity);
    }

    /**
     * 当被隐藏时触发
     */
    public void onDismiss() {

    }

    /**
     * Measures a view not yet laid out. Missing params default to MATCH_PARENT by WRAP_CONTENT; a
     * positive width or height is measured exactly, any other width uses AT_MOST 0 and any other
     * height is unbounded.
     */
    private int measureHeight(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.MarginLayoutParams(-1, -2);
        }
        int widthSpec = layoutParams.width > 0 ? View.MeasureSpec.makeMeasureSpec(layoutParams.width, View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST);
        int heightSpec = layoutParams.height > 0 ? View.MeasureSpec.makeMeasureSpec(layoutParams.height, View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        return view.getMeasuredHeight();
    }

    /**
     * 设置展示的内容的视图
     */
    public void setContentView(@NonNull View view) {
        this.contentView = view;
    }

    /**
     * 设置显示时长
     *
     * @param duration 时长
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * 设置通知栏展示位置相对顶部的距离
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Serves both the first slide-in and a drag released downward; each call posts a new
     * auto-dismiss when duration is not negative.
     */
    private void slideInAndScheduleDismiss(float velocity) {
        animateContent(true, velocity);
        if (duration >= 0) {
            IreaderApplication.getInstance().getHandler().postDelayed(dismissRunnable, duration);
        }
    }

    /**
     * 显示通知栏
     */
    public void show() {
        if (shown) {
            return;
        }
        if (contentView == null) {
            // show() needs setContentView first.
            throw new RuntimeException("ContentView is Empty");
        }
        shown = true;
        // Detaching from any previous parent first keeps addView from rejecting a view that
        // already has one.
        Util.removeView(contentView);
        parentView.addView(contentView);
        // Starts above the top edge so the slide-in begins out of sight.
        contentView.setTranslationY(getHiddenTranslation(contentView));
        slideInAndScheduleDismiss(0);
        // The listener is attached on each show, replacing any earlier one on the same view.
        attachTouchListener(contentView);
    }
}
