/*
 * A settings row drawn as a single View. It paints a left icon, a title, an optional subtitle, an
 * optional right text inside a rounded touch area, and a right arrow onto the canvas instead of
 * using child views. init reads styled attributes or defaults and builds three ChapListCallback
 * text drawables plus two paints. setContent switches the subtitle and right text on or off and
 * sets the row height. onMeasure then places every drawable and the touch rectangle from the
 * measured size, and onDraw paints them. onTouchEvent tints either the touch rectangle or the
 * whole row while pressed, and calls the right-text listener only for an ACTION_UP inside that
 * rectangle.
 */
package com.torbedor.iReader.ui.view.mine;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.drawable.ChapListCallback;

/**
 * 「功能描述」 自定义View：左侧图标、标题、副标题、右侧可点击文本与箭头
 */
public class AccountLineView extends View implements OnThemeChangedListener {
    /**
     * 画笔粗细
     */
    private static final float STROKE_WIDTH = 0.8f;

    private Drawable leftIcon;
    private Drawable arrowDrawable;

    private int iconSize; // 图标宽高
    private int arrowWidth; // 箭头图标宽
    private int arrowHeight; // 箭头图标高
    private int contentMargin; // 图标与文字之间的距离
    private int pressedColor; // 点击时背景颜色
    private int transparentColor; // 透明色
    private boolean pressed; // 是否点击
    private int descColor; // 二级行文字颜色

    private boolean hasSubtitle;
    private ChapListCallback titleDrawable;
    private ChapListCallback subtitleDrawable;
    private int spacing; // title与descTitle之间的距离
    private int textSize;

    private boolean hasRightText;
    private OnClickListener clickListener;
    private ChapListCallback rightTextDrawable;
    private Paint strokePaint, fillPaint; // 边界线画笔、填充画笔
    private RectF clickRect; // 点击热区
    private int cornerRadius; // 圆角半径
    private int rectPaddingX, rectPaddingY;
    private int heightWithSubtitle, heightWithoutSubtitle;

    public AccountLineView(Context context) {
        super(context);
        init(context, null);
    }

    public AccountLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AccountLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AccountLineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * 设置文本内容
     *
     * @param title      副标题
     * @param rightText  右侧显示文本
     * @param clickRight rightText点击事件
     */
    public void setContent(String title, String rightText, OnClickListener clickRight) {
        // Needs layout params to exist, so call it only after the view has them. A non-empty title
        // becomes the subtitle and sets the height to 72dp; an empty one sets it to 60dp.
        if (!STR.isEmptyNull(title)) {
            hasSubtitle = true;
            getLayoutParams().height = heightWithSubtitle;
            subtitleDrawable.setText(title);
            subtitleDrawable.measureText();
        } else {
            getLayoutParams().height = heightWithoutSubtitle;
            hasSubtitle = false;
        }

        if (!STR.isEmptyNull(rightText)) {
            hasRightText = true;
            rightTextDrawable.setText(rightText);
            rightTextDrawable.measureText();
            // The listener is replaced only when right text is given. With empty right text the
            // old listener is kept but never called, because hasRightText is false.
            this.clickListener = clickRight;
        } else {
            hasRightText = false;
        }

        // Re-runs onMeasure so the drawables and the touch rectangle are placed for the new flags
        // and text widths.
        requestLayout();
    }

    private void drawRoundBackground(Canvas canvas) {
        if (hasRightText) {
            rightTextDrawable.draw(canvas);
            // The outline is always drawn around the right text. The fill is drawn on top of the
            // text and outline only while pressed.
            canvas.drawRoundRect(clickRect, cornerRadius, cornerRadius, strokePaint);
            if (pressed)
                canvas.drawRoundRect(clickRect, cornerRadius, cornerRadius, fillPaint);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        titleDrawable = new ChapListCallback(this);
        if (attrs != null) {
            // Attributes are read by position from the ItemLineView styleable: 0 title, 2 subtitle
            // colour, 3 subtitle size, 4 left icon, 5 arrow, 6 title colour, 7 title size.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemLineView);
            arrowDrawable = typedArray.getDrawable(5);
            leftIcon = typedArray.getDrawable(4);
            String title = typedArray.getString(0);
            int titleColor = typedArray.getColor(6, getResources().getColor(com.dj.cihuai.R.color.color_common_text_primary));
            int titleTextSize = (int) typedArray.getDimension(7, Util.spToPixel(getContext(), 16));

            descColor = typedArray.getColor(2, ThemeManager.getInstance()
                    .getColor(com.dj.cihuai.R.color.theme_mefragment_item_text_desc_color));
            textSize = (int) typedArray.getDimension(3, Util.spToPixel(getContext(), 12));

            titleDrawable.setTextColor(titleColor);
            titleDrawable.setTextSizeWithUnit(0, titleTextSize);
            titleDrawable.setText(title);

            typedArray.recycle();
        } else {
            titleDrawable.setTextColor(getResources().getColor(com.dj.cihuai.R.color.color_common_text_primary));
            titleDrawable.setTextSize(16);

            descColor = ThemeManager.getInstance()
                    .getColor(com.dj.cihuai.R.color.theme_mefragment_item_text_desc_color);
            textSize = Util.spToPixel(getContext(), 12);

        }
        // The title is limited to one line, as are the subtitle and the right text below.
        titleDrawable.setMaxLines(1);

        iconSize = Util.dipToPixel(getContext(), 17);

        arrowHeight = Util.dipToPixel(getContext(), 10);
        arrowWidth = Util.dipToPixel(getContext(), 6);
        // The gap between icon and text, and between the touch rectangle and the arrow, equals the
        // arrow height (10dp).
        contentMargin = arrowHeight;

        pressedColor = getResources().getColor(com.dj.cihuai.R.color.color_common_area_pressed);
        transparentColor = getResources().getColor(com.dj.cihuai.R.color.transparent);
        pressed = false;

        spacing = Util.dipToPixel(getContext(), 4);

        subtitleDrawable = new ChapListCallback(this);
        subtitleDrawable.setTextSizeWithUnit(0, textSize);
        subtitleDrawable.setTextColor(descColor);
        subtitleDrawable.setMaxLines(1);

        rightTextDrawable = new ChapListCallback(this);
        rightTextDrawable.setTextSizeWithUnit(0, textSize);
        rightTextDrawable.setTextColor(getResources().getColor(com.dj.cihuai.R.color.theme_mefragment_item_text_desc_color));
        rightTextDrawable.setMaxLines(1);

        cornerRadius = Util.dipToPixel(getContext(), 15);

        strokePaint = new Paint();
        strokePaint.setColor(getResources().getColor(com.dj.cihuai.R.color.color_common_text_hint));
        // Stroke width is in raw pixels, not scaled by density.
        strokePaint.setStrokeWidth(STROKE_WIDTH);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        // The fill starts transparent and only gets pressedColor from a touch inside the touch
        // rectangle.
        fillPaint.setColor(transparentColor);
        fillPaint.setStyle(Paint.Style.FILL);

        clickRect = new RectF();
        rectPaddingX = Util.dipToPixel(getContext(), 15);
        rectPaddingY = Util.dipToPixel(getContext(), 6);

        heightWithSubtitle = Util.dipToPixel(getContext(), 72);
        heightWithoutSubtitle = Util.dipToPixel(getContext(), 60);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (leftIcon != null)
            leftIcon.draw(canvas);
        if (arrowDrawable != null)
            arrowDrawable.draw(canvas);
        titleDrawable.draw(canvas);
        if (hasSubtitle)
            subtitleDrawable.draw(canvas);

        drawRoundBackground(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (leftIcon != null) {
            // Centres the icon vertically. For example, a measured height of 216 and an iconSize
            // of 51 give a top of 82 and a bottom of 133.
            leftIcon.setBounds(getPaddingLeft(), (getMeasuredHeight() - iconSize) / 2, getPaddingLeft() + iconSize,
                    (getMeasuredHeight() + iconSize) / 2);
        }

        if (arrowDrawable != null) {
            arrowDrawable.setBounds(getMeasuredWidth() - getPaddingRight() - arrowWidth,
                    (getMeasuredHeight() - arrowHeight) / 2, getMeasuredWidth() - getPaddingRight(),
                    (getMeasuredHeight() + arrowHeight) / 2);
        }

        if (hasRightText) {
            // Leaves room at the right for the arrow, the gap and the rectangle's horizontal
            // padding. At 3x density with width 1080 and right padding 45, this is
            // 1080-45-18-30-45 = 942. A 120px text then starts at 822, and the touch rectangle
            // spans 777 to 987, ending 30px before the arrow.
            int rightTextRight = getMeasuredWidth() - getPaddingRight() - arrowWidth - contentMargin - rectPaddingX;
            int rightTextLift = rightTextRight - rightTextDrawable.getTextWidth();
            int rightTextHeight = rightTextDrawable.getTextHeight();
            int rightTextTop = (getMeasuredHeight() - rightTextHeight) / 2;
            int rightTextBottom = rightTextTop + rightTextHeight;
            rightTextDrawable.setBounds(rightTextLift, rightTextTop, rightTextRight, rightTextBottom);

            // The touch rectangle is updated only when right text is present; otherwise it keeps
            // old values but is never tested.
            clickRect.left = rightTextLift - rectPaddingX;
            clickRect.top = rightTextTop - rectPaddingY;
            clickRect.right = rightTextRight + rectPaddingX;
            clickRect.bottom = rightTextBottom + rectPaddingY;
        }

        // The text column starts after the icon slot and the gap, even when no left icon is set.
        int left = getPaddingLeft() + iconSize + contentMargin;
        int titleHeight = titleDrawable.getTextHeight();
        if (!hasSubtitle) {
            int top = (getMeasuredHeight() - titleHeight) / 2;
            int bottom = titleHeight;
            titleDrawable.setBounds(left, top, getMeasuredWidth(), bottom);
        } else {
            int textHeight = titleHeight;
            // Title and subtitle are centred as one block. For example, heights 48 and 36 with a
            // spacing of 12 make 96; in a 216px row the title top is 60 and the subtitle top is
            // 60+48+12 = 120.
            textHeight += subtitleDrawable.getTextHeight() + spacing;
            int top = (getMeasuredHeight() - textHeight) / 2;
            titleDrawable.setBounds(left, top, getMeasuredWidth(), titleHeight);
            top = top + titleHeight + spacing;
            subtitleDrawable.setBounds(left, top, getMeasuredWidth(), textHeight);
        }
    }

    @Override
    public void onThemeChanged(boolean hasChanged) {
        // Only the title and subtitle are recoloured; the right text keeps its colour from init.
        int titleColor = ThemeManager.getInstance().getColor(com.dj.cihuai.R.color.theme_mefragment_item_text_color);
        titleDrawable.setTextColor(titleColor);

        descColor = ThemeManager.getInstance().getColor(com.dj.cihuai.R.color.theme_mefragment_item_text_desc_color);
        subtitleDrawable.setTextColor(descColor);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Compares the raw action without masking, so pointer-index bits would fall through to
        // super.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (hasRightText) {
                    // Inside the touch rectangle, only the rectangle is tinted and the row turns
                    // transparent. Outside it, the whole row is tinted instead.
                    if (clickRect.contains(((int) event.getX()), ((int) event.getY()))) {
                        fillPaint.setColor(pressedColor);
                        setBackgroundColor(transparentColor);
                    } else {
                        fillPaint.setColor(transparentColor);
                        setBackgroundColor(pressedColor);
                    }
                } else {
                    setBackgroundColor(pressedColor);
                }
                // The pressed flag and redraw are set only on ACTION_DOWN. ACTION_MOVE only
                // switches which area is tinted.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pressed = true;
                    postInvalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Both ACTION_UP and ACTION_CANCEL clear the pressed look and the rectangle fill.
                pressed = false;
                setBackgroundColor(transparentColor);
                postInvalidate();
                if (hasRightText) {
                    fillPaint.setColor(transparentColor);
                    if (clickRect.contains(((int) event
                            .getX()), ((int) event.getY()))) {
                        // Only an ACTION_UP inside the rectangle with a listener set calls it.
                        // Returning true then skips the superclass's own click handling for that
                        // event.
                        if (event.getAction() == MotionEvent.ACTION_UP && clickListener != null) {
                            clickListener.onClick(this);
                            return true;
                        }
                    }
                }
                break;
        }
        // Every other event, including a release outside the rectangle, goes to the standard View
        // handling.
        return super.onTouchEvent(event);
    }
}
