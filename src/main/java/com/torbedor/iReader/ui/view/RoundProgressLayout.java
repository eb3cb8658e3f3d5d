/*
 * Draws a panel with a rounded left end and square right corners, with a title and a subtitle
 * stacked in its centre, and animates an outline stroke around its edge. onLayout builds the fill,
 * track and mask paths and the lengths of the three stroke segments. startAnimation drives a value
 * from 0 to totalLength, and updateProgress adds to progressPath on each frame. dispatchDraw
 * paints the fill under the children, then the track, the progress (only while the animator runs)
 * and the optional mask over them. Call reset() before restarting so the old path and segment
 * flags are cleared.
 */
package com.torbedor.iReader.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torbedor.iReader.tools.Util;

/**
 * All shapes come from the measured size in onLayout, so the paths stay empty until the first
 * layout that reports a change.
 */
public class RoundProgressLayout extends LinearLayout {

    /**
     * Stroke width in pixels (3dp). It also insets the fill and the track so the stroke stays
     * inside the view bounds.
     */
    private int strokeWidth;

    private RectF outerRect = new RectF();
    private RectF progressRect = new RectF();
    private RectF arcRect = new RectF();
    private RectF maskRect = new RectF();

    private final Path outerPath = new Path();
    private final Path progressTrackPath = new Path();
    private final Path progressPath = new Path();
    private final Path maskPath = new Path();

    /**
     * Radii pairs go in Path order: top-left, top-right, bottom-right, bottom-left. Only indexes
     * 0, 1, 6 and 7 are set, so the left corners are rounded and the right ones stay square.
     */
    private float[] outerRadii = new float[8];
    private float[] progressRadii = new float[8];
    private float[] maskRadii = new float[8];

    private TextView titleView;
    private TextView subtitleView;

    private Paint fillPaint;
    private Paint trackPaint;
    private Paint progressPaint;
    private Paint maskPaint;

    private ValueAnimator animator;
    private OnFinishedListener finishListener;

    private boolean showMask;

    /**
     * Lengths along the stroke: the straight top run, the left semicircle, then the bottom run.
     * totalLength is the animator's end value.
     */
    private float totalLength;
    private float segmentOffset;
    private float arcLength;

    private float endX;

    /**
     * Each flag records that its segment's moveTo has been issued, so later frames only extend
     * that segment. reset() clears them.
     */
    private boolean topStarted;
    private boolean arcStarted;
    private boolean bottomStarted;

    public RoundProgressLayout(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    // Extends the progress path: top edge leftwards, then the left arc, then the bottom edge rightwards.
    private void updateProgress(float value) {
        // Example: with progressRect 200 wide and 40 high, segmentOffset is 180 and arcLength is
        // about 62.8. Value 0 puts x near the right edge, and value 180 puts it at left plus half
        // of arcRect, where the arc begins.
        if (value < segmentOffset) {
            if (!topStarted) {
                topStarted = true;
                progressPath.moveTo(progressRect.right, progressRect.top);
            }
            progressPath.lineTo(progressRect.left + arcRect.width() / 2 + segmentOffset - value, progressRect.top);
        } else if (value < segmentOffset + arcLength) {
            if (!arcStarted) {
                arcStarted = true;
                progressPath.moveTo(progressRect.left + arcRect.width() / 2, progressRect.top);
            }

            // With forceMoveTo true, each frame starts a new contour at 270° (the top) and redraws
            // the arc with a larger counter-clockwise sweep. It reaches -180° (the bottom) when
            // value reaches segmentOffset + arcLength.
            progressPath.arcTo(arcRect, 270, -(value - segmentOffset) / arcLength * 180, true);
        } else {
            if (!bottomStarted) {
                bottomStarted = true;
                progressPath.moveTo(progressRect.left + arcRect.width() / 2, progressRect.bottom);
            }
            // At value = totalLength this is left + arc half-width + 180 in the example above,
            // which matches the x where the top run began.
            progressPath.lineTo(progressRect.left + arcRect.width() / 2 + value - segmentOffset - arcLength, progressRect.bottom);
        }
        invalidate();
    }

    /**
     * Null or empty text sets the view to GONE, so it takes no space and the other line is centred
     * alone.
     */
    private void setTextOrHide(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(GONE);
        } else {
            view.setVisibility(VISIBLE);
            view.setText(text);
        }
    }

    private void initViews(Context context) {
        int margin = Util.dipToPixel(context, .67f);
        int hPadding = Util.dipToPixel(context, 18f);
        int margin2 = Util.dipToPixel(context, 34f);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // The right padding is larger than the left, so the text sits to the left of centre.
        setPadding(hPadding, 0, margin2, 0);

        strokeWidth = Util.dipToPixel(context, 3f);

        TextView tvTitle = new TextView(context);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        tvTitle.setTextColor(0xFF333333);
        tvTitle.setIncludeFontPadding(false);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(tvTitle, lp);
        this.titleView = tvTitle;

        TextView tvSubTitle = new TextView(context);
        tvSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        tvSubTitle.setTextColor(0xFFFF5A00);
        tvSubTitle.setIncludeFontPadding(false);
        tvSubTitle.getPaint().setFakeBoldText(true);
        LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.topMargin = margin;
        addView(tvSubTitle, lp2);
        this.subtitleView = tvSubTitle;

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(0xFFFF0000);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(0xFFFEEBD1);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(0xFFFF9600);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setOnFinishedListener(OnFinishedListener finishListener) {
        this.finishListener = finishListener;
    }

    public void setTexts(String title, String subtitle) {
        setTextOrHide(titleView, title);
        setTextOrHide(subtitleView, subtitle);
    }

    /**
     * This relies on a prior changed layout, because totalLength is 0 until onLayout sets it.
     * progressPath is not cleared here.
     */
    public void startAnimation(long duration) {
        cancelAnimation();
        ValueAnimator valueAnimator =
                ObjectAnimator.ofFloat(0, totalLength);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                updateProgress(value);
            }
        });

        // The invalidate redraws without the progress stroke, because dispatchDraw skips it once
        // the animator is no longer running. The listener is reached only when a run completes,
        // not when cancelAnimation stops it.
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                invalidate();
                if (finishListener != null) {
                    finishListener.onFinished();
                }
            }
        });
        valueAnimator.setDuration(duration);
        valueAnimator.start();
        animator = valueAnimator;
    }

    public void setMaskVisible(boolean visible) {
        showMask = visible;
        invalidate();
    }

    public void reset() {
        progressPath.reset();
        topStarted = false;
        arcStarted = false;
        bottomStarted = false;
        cancelAnimation();
    }

    public void cancelAnimation() {
        // The listeners are removed before cancel(), because cancel() would otherwise call
        // onAnimationEnd and report completion. A finished animator stays in the field;
        // dispatchDraw ignores it because it is not running.
        if (animator != null && animator.isRunning()) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The fill is drawn before super.dispatchDraw so it sits beneath the text. The track,
        // progress and mask are drawn after, on top of the children.
        canvas.drawPath(outerPath, fillPaint);
        super.dispatchDraw(canvas);
        canvas.drawPath(progressTrackPath, trackPaint);

        if (animator != null && animator.isRunning()) {
            canvas.drawPath(progressPath, progressPaint);
        }

        // The mask covers the whole view with a uniform colour from a shader bitmap, shaped to the
        // same rounded left end.
        if (showMask) {
            canvas.drawPath(maskPath, maskPaint);
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Paths, lengths and shaders are rebuilt only when the bounds change. Otherwise the
        // previous geometry is kept.
        if (changed) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            // The fill is inset by the full stroke width, with a 1px adjustment on some sides, so
            // it lies inside the stroked track.
            outerRect.set(strokeWidth - 1, strokeWidth - 1, width - strokeWidth, height - strokeWidth + 1);
            float outerRadius = outerRect.height() * 0.5f;
            outerRadii[0] = outerRadius;
            outerRadii[1] = outerRadius;
            outerRadii[6] = outerRadius;
            outerRadii[7] = outerRadius;
            outerPath.reset();
            outerPath.addRoundRect(outerRect, outerRadii, Path.Direction.CW);


            float offset = strokeWidth / 2f;
            // The track is inset by half the stroke so that a stroke centred on it stays within
            // the view.
            progressRect.set(offset + .5f, offset + .5f, width - offset, height - offset - .5f);
            float progressRadius = progressRect.height() * 0.5f;
            progressRadii[0] = progressRadius;
            progressRadii[1] = progressRadius;
            progressRadii[6] = progressRadius;
            progressRadii[7] = progressRadius;
            progressTrackPath.reset();
            progressTrackPath.addRoundRect(progressRect, progressRadii, Path.Direction.CW);

            // A square whose side is about progressRect's height. Its left half follows the
            // track's rounded end, and the arc is swept along it.
            arcRect.set(offset + .5f, offset + .5f, offset + progressRect.height(), offset + progressRect.height());

            // Example: width 200, height 40 gives radius 20 and endX 180. arcLength is 20π ≈ 62.8,
            // so totalLength ≈ 422.8.
            endX = progressRect.width() - progressRadius;
            segmentOffset = endX;
            arcLength = (float) (progressRadius * Math.PI);
            totalLength = segmentOffset + arcLength + endX;

            // The end x of 0 with the end y at the bottom makes the gradient run mostly top to
            // bottom.
            fillPaint.setShader(new LinearGradient(outerRect.left, outerRect.top, 0, outerRect.bottom, 0xFFFFF8F1, 0xFFFFEFDD, Shader.TileMode.CLAMP));

            maskRect.set(0, 0, width, height);
            float maskRadius = progressRect.height() * 0.5f;
            maskPath.reset();
            maskRadii[0] = maskRadius;
            maskRadii[1] = maskRadius;
            maskRadii[6] = maskRadius;
            maskRadii[7] = maskRadius;
            maskPath.addRoundRect(maskRect, maskRadii, Path.Direction.CW);

            // A new ARGB_8888 bitmap of width × height × 4 bytes is allocated on each changed
            // layout, which is why DrawAllocation is suppressed.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xBF000000);
            maskPaint.setShader(new BitmapShader(bitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // A view narrower than it is tall is widened to a square of its height, which keeps the
        // left semicircle and the straight runs non-negative.
        if (width < height) {
            setMeasuredDimension(height, height);
        }
    }

    /**
     * Called when an animation run ends normally.
     */
    public interface OnFinishedListener {
        void onFinished();
    }
}
