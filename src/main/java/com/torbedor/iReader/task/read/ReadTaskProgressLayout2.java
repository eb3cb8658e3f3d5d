/*
 * Coin-progress widget for the reading page, built entirely in code as a horizontal row: a drawn
 * ring, a multiplier text, a single-line tips text and a '>' arrow. The multiplier and the arrow
 * start hidden. The manager drives it through ITaskProgressLayoutListener. Progress is clamped to
 * 0–MAX_PROGRESS and handed to the nested RingView, whose onDraw turns it into an arc, and each
 * style change recolours the texts and the ring through applyStyle.
 */
package com.torbedor.iReader.task.read;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 阅读页右上角的金币进度：一个进度环、提示文字和限时倍数文字
 */
public class ReadTaskProgressLayout2 extends LinearLayout implements ITaskProgressLayoutListener {

    /** 进度最大值，与 ReadTaskProgressManagerOld 的 mMaxProgress 一致 */
    public static final int MAX_PROGRESS = 10000;

    protected RingView mRingView;
    protected TextView mTipsView;
    protected TextView mCoefficientView;
    protected TextView mArrowView;
    /**
     * Field initialisers run after super(context) but before the rest of the constructor, so the
     * applyStyle call there sees the common style.
     */
    protected int mStyleType = ReadTaskProgressManagerOld.STYLE_TYPE_COMMON;
    private OnProgressChangeListener mProgressChangeListener;

    public ReadTaskProgressLayout2(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // At density 2.75, 6dp gives 17px, and the vertical padding is 17/2 = 8px by integer
        // division.
        int pad = dp(6);
        setPadding(pad, pad / 2, pad, pad / 2);

        mRingView = new RingView(context);
        addView(mRingView, new LayoutParams(dp(22), dp(22)));

        mCoefficientView = new TextView(context);
        mCoefficientView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        mCoefficientView.setVisibility(GONE);
        // The same params object serves both the multiplier and the tips text, so both get the 4dp
        // left margin.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = dp(4);
        addView(mCoefficientView, lp);

        mTipsView = new TextView(context);
        mTipsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mTipsView.setSingleLine();
        addView(mTipsView, lp);

        mArrowView = new TextView(context);
        mArrowView.setText(">");
        mArrowView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mArrowView.setVisibility(GONE);
        addView(mArrowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Runs last because it colours child views that must already exist.
        applyStyle();
    }

    protected int dp(float v) {
        // Adding 0.5 before the int cast rounds instead of truncating: 6dp at density 1.75 becomes
        // 11px, not 10.
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 重新显示时让管理器刷新一次进度
        if (mProgressChangeListener != null) {
            mProgressChangeListener.onProgressChange();
        }
    }

    @Override
    public void setTipsText(String tipsText) {
        mTipsView.setText(tipsText);
    }

    @Override
    public void setTipsText(String tipsText, int type) {
        // The coin count in type is ignored. A subclass that overrides the one-argument form still
        // catches this path through virtual dispatch.
        setTipsText(tipsText);
    }

    @Override
    public void setCoefficientText(String coefficientText) {
        mCoefficientView.setText(coefficientText);
    }

    @Override
    public void showRightArrowDrawable(boolean isShow) {
        mArrowView.setVisibility(isShow ? VISIBLE : GONE);
    }

    @Override
    public void setProgress(int progress) {
        // Out-of-range values are clamped, so -5 becomes 0 and 12000 becomes 10000, and the ring
        // never sweeps past a full circle.
        mRingView.setProgress(Math.max(0, Math.min(progress, MAX_PROGRESS)));
    }

    @Override
    public void showExtCoefficient(boolean isShow) {
        mCoefficientView.setVisibility(isShow ? VISIBLE : GONE);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setStyleType(int styleType) {
        mStyleType = styleType;
        applyStyle();
    }

    @Override
    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        mProgressChangeListener = listener;
    }

    protected void applyStyle() {
        int textColor;
        int ringColor;
        int trackColor;
        // Cartoon and listen share one palette; any unlisted style falls through to the colours in
        // default.
        switch (mStyleType) {
            case ReadTaskProgressManagerOld.STYLE_TYPE_NIGHT:
                textColor = 0xFF8C8C8C;
                ringColor = 0xFF8C5A2E;
                trackColor = 0xFF3A3A3A;
                break;
            case ReadTaskProgressManagerOld.STYLE_TYPE_CARTOON:
            case ReadTaskProgressManagerOld.STYLE_TYPE_LISTEN:
                textColor = Color.WHITE;
                ringColor = 0xFFFF900D;
                trackColor = 0x66FFFFFF;
                break;
            default:
                textColor = 0xFF222222;
                ringColor = 0xFFFF900D;
                trackColor = 0x1A000000;
                break;
        }
        mTipsView.setTextColor(textColor);
        mArrowView.setTextColor(textColor);
        // The multiplier text takes the ring colour, not the text colour.
        mCoefficientView.setTextColor(ringColor);
        mRingView.setColors(ringColor, trackColor);
    }

    /**
     * 进度环
     */
    protected static class RingView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF mRect = new RectF();
        private int mProgress;
        private int mRingColor;
        private int mTrackColor;

        RingView(Context context) {
            super(context);
            mPaint.setStyle(Paint.Style.STROKE);
        }

        void setColors(int ringColor, int trackColor) {
            mRingColor = ringColor;
            mTrackColor = trackColor;
            invalidate();
        }

        void setProgress(int progress) {
            mProgress = progress;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The stroke is one eighth of the width, so a 66px-wide ring gets an 8.25px stroke.
            float stroke = getWidth() / 8f;
            mPaint.setStrokeWidth(stroke);
            // Strokes are centred on the arc, so insetting by a full stroke width leaves half a
            // stroke of clear space at each edge.
            mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
            mPaint.setColor(mTrackColor);
            // The full track circle is drawn first so that the progress arc paints over it.
            canvas.drawArc(mRect, 0, 360, false, mPaint);
            mPaint.setColor(mRingColor);
            // The arc starts at -90 degrees, the top, and sweeps clockwise; float math turns 2500
            // into 90 degrees, a quarter ring.
            canvas.drawArc(mRect, -90, 360f * mProgress / MAX_PROGRESS, false, mPaint);
        }
    }
}
