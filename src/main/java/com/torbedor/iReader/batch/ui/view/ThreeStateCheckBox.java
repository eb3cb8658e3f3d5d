/*
 * Holds a state of 0, 1 or 2 and draws it as a circle: filled red with a white tick when ticked, a
 * grey outline when empty, a light grey disc when disabled. Taps go through toggle, which stores
 * the new state and then calls both listeners with the same ticked flag. setCheckStatus sets the
 * state quietly and also enables or disables the view to match.
 */
package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A tick box with three states: 0 empty, 1 ticked, 2 disabled (the item can't be picked, e.g.
 * already downloaded). A tap toggles between 0 and 1 and tells the listeners.
 */
public class ThreeStateCheckBox extends View {

    public static final int STATE_UNCHECKED = 0;
    public static final int STATE_CHECKED = 1;
    public static final int STATE_DISABLED = 2;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean isCheck);
    }

    /** Told after a toggle; isRight is true when the box is now ticked. */
    public interface OnStateChangeListener {
        void onStateChanged(boolean isRight);
    }

    private static final int COLOR_CHECKED = Color.parseColor("#E8554D");
    private static final int COLOR_BORDER = Color.parseColor("#CCCCCC");
    private static final int COLOR_DISABLED = Color.parseColor("#EEEEEE");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mTick = new Path();
    private int mStatus = STATE_UNCHECKED;
    private OnCheckedChangeListener mCheckedListener;
    private OnStateChangeListener mStateListener;

    public ThreeStateCheckBox(Context context) {
        this(context, null);
    }

    public ThreeStateCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setEnabled(false) stops touches, but performClick still reaches this listener,
                // so the state is checked here as well.
                if (!isDisabled()) {
                    toggle();
                }
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mCheckedListener = listener;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mStateListener = listener;
    }

    public int getCheckStatus() {
        return mStatus;
    }

    /** Sets the state without telling the listeners. */
    public void setCheckStatus(int status) {
        mStatus = status;
        // Any status other than 2 leaves the view enabled. Values outside 0 to 2 draw as the empty
        // outline and count as neither ticked nor disabled.
        setEnabled(status != STATE_DISABLED);
        invalidate();
    }

    public void setCheckedStatus(int status) {
        setCheckStatus(status);
    }

    public boolean isDisabled() {
        return mStatus == STATE_DISABLED;
    }

    public boolean isChecked() {
        return mStatus == STATE_CHECKED;
    }

    /** Ticks an empty box and empties a ticked one; a disabled box becomes ticked. */
    public void toggle() {
        // The listeners run after the new state is stored, so getCheckStatus already returns it
        // inside them.
        setCheckStatus(mStatus == STATE_CHECKED ? STATE_UNCHECKED : STATE_CHECKED);
        boolean checked = mStatus == STATE_CHECKED;
        if (mCheckedListener != null) {
            mCheckedListener.onCheckedChanged(checked);
        }
        if (mStateListener != null) {
            mStateListener.onStateChanged(checked);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The box side is the smaller content dimension, capped at 18 dp. A 60 by 40 view with no
        // padding on density 2 gives 40, capped to 36, so the radius is 18. The centre is that of
        // the whole view, not of the padded area.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float side = Math.min(size, 18 * getResources().getDisplayMetrics().density);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = side / 2f;
        if (mStatus == STATE_CHECKED) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(COLOR_CHECKED);
            canvas.drawCircle(cx, cy, r, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(side / 9f);
            mPaint.setColor(Color.WHITE);
            mTick.reset();
            // Tick points are fractions of the radius. With r at 18 they are about (cx-8.1, cy),
            // (cx-1.8, cy+6.3) and (cx+9, cy-5.4), stroked 4 px wide for a side of 36.
            mTick.moveTo(cx - r * 0.45f, cy);
            mTick.lineTo(cx - r * 0.1f, cy + r * 0.35f);
            mTick.lineTo(cx + r * 0.5f, cy - r * 0.3f);
            canvas.drawPath(mTick, mPaint);
        } else {
            mPaint.setStyle(mStatus == STATE_DISABLED ? Paint.Style.FILL : Paint.Style.STROKE);
            mPaint.setStrokeWidth(side / 12f);
            mPaint.setColor(mStatus == STATE_DISABLED ? COLOR_DISABLED : COLOR_BORDER);
            // Shrinking the radius keeps the outline inside the box: a side of 36 gives a 3 px
            // stroke and a radius of 16.5. The disabled fill uses the same smaller disc.
            canvas.drawCircle(cx, cy, r - side / 24f, mPaint);
        }
    }
}
