/*
 * Draws five stars filled up to a clamped score, followed by the vote count when it is above zero.
 * setScore stores the values and asks for both a new layout and a redraw, because the count's text
 * width changes the measured width. For every star, onDraw rebuilds a shared Path, draws it grey
 * and then draws a clipped coloured copy for the filled part. Star size and gap are given in dp;
 * the text size is in sp.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Five stars filled to a score (0..5), followed by the number of votes.
 */
public class StarView extends View {

    private static final int STAR_COUNT = 5;

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mEmptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStar = new Path();
    private float mScore;
    private int mVoteNum;
    private final float mStarSize;
    private final float mGap;

    public StarView(Context context) {
        this(context, null);
    }

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mStarSize = 12 * density;
        mGap = 3 * density;
        mFillPaint.setColor(0xFFFFB400);
        mEmptyPaint.setColor(0xFFDDDDDD);
        mTextPaint.setColor(0xFF999999);
        mTextPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setScore(float score, int voteNum) {
        // Clamped to 0..5, so a score of 7 shows five full stars and -1 shows none.
        mScore = Math.max(0, Math.min(STAR_COUNT, score));
        mVoteNum = voteNum;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        String text = voteText();
        // Every star, including the last, adds its size plus one gap, followed by the count text
        // width and the horizontal padding. At density 2 with no count and no padding that is 5 ×
        // 30 = 150 px.
        float width = STAR_COUNT * (mStarSize + mGap) + mTextPaint.measureText(text) + getPaddingLeft() + getPaddingRight();
        float height = Math.max(mStarSize, mTextPaint.getTextSize()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize((int) width, widthMeasureSpec), resolveSize((int) height, heightMeasureSpec));
    }

    private String voteText() {
        // A count of zero or less shows no text and takes no width.
        return mVoteNum > 0 ? String.valueOf(mVoteNum) : "";
    }

    private void buildStar(float cx, float cy, float r) {
        mStar.reset();
        // Ten vertices that alternate between the outer radius and 0.45 of it, stepping 36° from
        // straight up. y is subtracted so that positive angles point upwards on screen.
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 2 + i * Math.PI / 5;
            float radius = i % 2 == 0 ? r : r * 0.45f;
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy - (float) (radius * Math.sin(angle));
            if (i == 0) {
                mStar.moveTo(x, y);
            } else {
                mStar.lineTo(x, y);
            }
        }
        mStar.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float x = getPaddingLeft();
        for (int i = 0; i < STAR_COUNT; i++) {
            buildStar(x + mStarSize / 2, cy, mStarSize / 2);
            canvas.drawPath(mStar, mEmptyPaint);
            // This star's share of the score, clamped to 0..1. Score 3.5 fills stars 0–2 fully,
            // star 3 by 0.5 (clipped to its left half) and star 4 not at all.
            float fill = Math.max(0, Math.min(1, mScore - i));
            if (fill > 0) {
                // Save and restore keep the clip to this star only.
                int save = canvas.save();
                canvas.clipRect(x, 0, x + mStarSize * fill, getHeight());
                canvas.drawPath(mStar, mFillPaint);
                canvas.restoreToCount(save);
            }
            x += mStarSize + mGap;
        }
        String text = voteText();
        if (!text.isEmpty()) {
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // Moving the baseline by -(ascent+descent)/2 centres the text's glyph box on cy.
            canvas.drawText(text, x, cy - (fm.ascent + fm.descent) / 2, mTextPaint);
        }
    }
}
