/*
 * Draws one tab item: a label, an icon or a looping Lottie animation, an optional dot and an
 * optional tip bubble, all painted in dispatchDraw over the single Lottie child. onLayout computes
 * textBounds and iconBounds, and dispatchDraw then reads them, so label and icon positions depend
 * on a layout pass having run after the text or large state changes. Selection drives both the
 * colour chosen by getCurrentTextColor and the animation: a looping Lottie clip when resource ids
 * were given, otherwise a two-step scale bounce of the static icon. Theme changes reload the icons
 * and the two base colours from ThemeManager.
 */
package com.torbedor.iReader.ui.view.widget;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;

/**
 * Implements OnThemeChangedListener so a theme change can refresh its icons and base colours; the
 * view does not register itself anywhere in this class.
 */
public class TabItemView extends RelativeLayout implements OnThemeChangedListener {

    /**
     * Label sizes: the large state converts 14 with sp2px, while the normal state converts 11 with
     * dipToPixel2.
     */
    private static final int LARGE_TEXT_SIZE_SP = 14;
    private static final int NORMAL_TEXT_SIZE_SP = 11;
    private static final int INDICATOR_WIDTH_POPULAR = 40;
    private static final int INDICATOR_WIDTH_SMALL = 30;
    /**
     * Durations in milliseconds of the two bounce steps, which run back to back for 350 ms in
     * total.
     */
    private static final int ANIMATION_SCALE_UP_DURATION = 200;
    private static final int ANIMATION_SCALE_DOWN_DURATION = 150;
    /**
     * Keyframes of the selection bounce: scale-up passes 0.6, 1.0, 0.8, then scale-down returns
     * 0.8 to 1.0, leaving the icon at its normal size.
     */
    private static final float INITIAL_SCALE = 0.6f;
    private static final float OVERSHOOT_SCALE = 0.8f;
    private static final float FINAL_SCALE = 1.0f;
    private static final int ICON_SIZE_WIDTH = 90;
    private static final int ICON_SIZE_HEIGHT = 50;
    /**
     * textStyle value that picks colors[3] for a selected tab; textStyle 1 picks colors[2].
     */
    private static final int POPULAR_STYLE = 2;
    private static final int TAB_TYPE_SECONDARY = 2;

    private Paint textPaint;
    private Paint dotPaint;
    /**
     * Index 0 holds the unselected icon and index 1 the selected one; dispatchDraw picks between
     * them by the selected flag.
     */
    private Drawable[] icons;
    /**
     * Reused on every layout and draw: onLayout fills it from the label, and in the large state
     * moves it to the centred position that dispatchDraw draws at.
     */
    private Rect textBounds;
    /**
     * Box for the icon, the dot and the Lottie child; written in onLayout and read in
     * dispatchDraw.
     */
    private Rect iconBounds;
    private boolean showDot;
    private String text;
    private String tipText;
    private boolean selected;
    private int textStyle;
    private int tabType;
    /**
     * Text colours: 0 unselected, 1 selected, 2 selected with textStyle 1, 3 selected with
     * textStyle 2.
     */
    private int[] colors;
    private int strokeWidth;
    private int indicatorPadding;
    private int dotRadius;
    private int tipTopPadding;
    private int tipOffset;
    private int tipMargin;
    private int tipHorizontalPadding;
    private int tipCornerSize;
    private int tipVerticalPadding;
    private int indicatorWidthSmall;
    private int indicatorWidthLarge;
    private int indicatorWidthWide;
    private int iconHeight;
    private Drawable selectedBackground;
    private Drawable tipDrawable;
    private Drawable normalBackground;
    /**
     * Current icon scale, written by the bounce animators and applied around the view centre in
     * dispatchDraw; it is 1 when no bounce is running.
     */
    private float scale;
    private ValueAnimator scaleUpAnimator;
    private ValueAnimator scaleDownAnimator;
    /**
     * True after showLargeState: only the centred label and the tip bubble are drawn, with no icon
     * or dot.
     */
    private boolean largeText;
    private Paint backgroundPaint;
    private LottieAnimationView lottieView;
    private int lottieWidth;
    private int lottieHeight;
    private AnimatorSet animatorSet;
    /**
     * Lottie raw resource ids, 0 meaning none. Any non-zero one makes hasLottieAnimation true,
     * which switches layout to the Lottie box and stops dispatchDraw from drawing the label and
     * the static icon.
     */
    private int unselectedAnimRes;
    private int selectedAnimRes;
    private int normalIconRes;
    private int selectedIconRes;
    private Paint tipPaint;
    private Rect tipBounds;

    public TabItemView(Context context, int tabType) {
        super(context);
        this.textPaint = new Paint();
        this.dotPaint = new Paint();
        this.icons = new Drawable[2];
        this.textBounds = new Rect();
        this.iconBounds = new Rect();
        this.colors = new int[4];
        // Each spacing value is converted from dp to pixels once here and reused by onLayout and
        // dispatchDraw.
        this.strokeWidth = Util.dipToPixel2(this.getContext(), 1);
        this.indicatorPadding = Util.dipToPixel2(this.getContext(), 2);
        this.dotRadius = Util.dipToPixel2(this.getContext(), 3);
        this.tipTopPadding = Util.dipToPixel2(this.getContext(), 4);
        this.tipOffset = Util.dipToPixel2(this.getContext(), 5);
        this.tipMargin = Util.dipToPixel2(this.getContext(), 10);
        this.tipHorizontalPadding = Util.dipToPixel2(this.getContext(), 6);
        this.tipCornerSize = Util.dipToPixel2(this.getContext(), 12);
        this.tipVerticalPadding = Util.dipToPixel2(this.getContext(), 8);
        this.indicatorWidthSmall = Util.dipToPixel2(this.getContext(), INDICATOR_WIDTH_SMALL);
        this.indicatorWidthLarge = Util.dipToPixel2(this.getContext(), INDICATOR_WIDTH_POPULAR);
        this.indicatorWidthWide = Util.dipToPixel2(this.getContext(), 42);
        this.tipDrawable = (Drawable) (APP.getResources().getDrawable(R.drawable.bg_shape_main_tab_tips));
        this.selectedBackground = (Drawable) (Util.getShapeRoundBg(this.strokeWidth, -1, Util.dipToPixel4(4.0f), -295636));
        this.normalBackground = (Drawable) (Util.getShapeRoundBg(this.strokeWidth, -1, Util.dipToPixel4(6.0f), -295636));
        this.scale = 1f;
        this.scaleUpAnimator = new ValueAnimator();
        this.scaleDownAnimator = new ValueAnimator();
        this.largeText = false;
        this.tabType = tabType;
        // Runs last because it fills the colour array and paints allocated above, and it creates
        // the animators that setSelected later starts.
        this.initView();
    }

    /**
     * Returns the baseline that centres the font box vertically: half the height minus the
     * midpoint of top and bottom. For height 100, top -12 and bottom 3 the midpoint is -4.5, so
     * the baseline is 54.5.
     */
    private float getTextCenterY() {
        Paint.FontMetrics fm = this.textPaint.getFontMetrics();
        float contentHeight = (fm.top + fm.bottom) / 2f;
        return (this.getHeight() / 2f) - contentHeight;
    }

    /**
     * Square box centred horizontally: 30 dp wide and 5 dp from the top when selected, 42 dp wide
     * and 6 dp from the top otherwise.
     */
    private void updateIndicatorBounds() {
        if (this.isSelected()) {
            this.iconBounds.left = (this.getWidth() - this.indicatorWidthSmall) / 2;
            this.iconBounds.top = this.tipOffset;
            this.iconBounds.right = (this.getWidth() + this.indicatorWidthSmall) / 2;
            this.iconBounds.bottom = this.iconBounds.top + this.indicatorWidthSmall;
        } else {
            this.iconBounds.left = (this.getWidth() - this.indicatorWidthWide) / 2;
            this.iconBounds.top = this.tipHorizontalPadding;
            this.iconBounds.right = (this.getWidth() + this.indicatorWidthWide) / 2;
            this.iconBounds.bottom = this.iconBounds.top + this.indicatorWidthWide;
        }
    }

    /**
     * Each animator copies its animated value into scale and redraws; setSelected runs them in
     * sequence through an AnimatorSet.
     */
    private void initAnimators() {
        this.scaleUpAnimator.setFloatValues(
            INITIAL_SCALE,
            FINAL_SCALE,
            OVERSHOOT_SCALE
        );
        this.scaleUpAnimator.setDuration((long) ANIMATION_SCALE_UP_DURATION);
        this.scaleUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                TabItemView.this.scale = (Float) animation.getAnimatedValue();
                TabItemView.this.invalidate();
            }
        });
        this.scaleDownAnimator.setFloatValues(OVERSHOOT_SCALE, FINAL_SCALE);
        this.scaleDownAnimator.setDuration((long) ANIMATION_SCALE_DOWN_DURATION);
        this.scaleDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                TabItemView.this.scale = (Float) animation.getAnimatedValue();
                TabItemView.this.invalidate();
            }
        });
    }

    /**
     * Loads the four text colours from the theme, sets up the label, dot and tip paints, and adds
     * the Lottie view as the only child, hidden until a state or selection change shows it.
     */
    private void initView() {
        this.setClickable(true);
        this.colors[0] = ThemeManager.getInstance().getColor(R.color.bottom_tab_color);
        this.colors[1] = ThemeManager.getInstance().getColor(R.color.theme_color_tab_select);
        this.colors[2] = ThemeManager.getInstance().getColor(R.color.color_FB7D2C);
        this.colors[3] = ThemeManager.getInstance().getColor(R.color.color_FC422C);
        this.textPaint.setTextSize(Util.dipToPixel2(this.getContext(), NORMAL_TEXT_SIZE_SP));
        this.textPaint.setAntiAlias(true);
        this.dotPaint.setColor(this.getResources().getColor(R.color.color_FB7D2C));
        this.dotPaint.setAntiAlias(true);
        this.iconHeight = Util.dipToPixel2(this.getContext(), 26);
        this.lottieWidth = Util.dipToPixel2(this.getContext(), ICON_SIZE_WIDTH);
        this.lottieHeight = Util.dipToPixel2(this.getContext(), ICON_SIZE_HEIGHT);
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setColor(this.colors[0]);
        this.tipPaint = new TextPaint();
        this.tipPaint.setStyle(Paint.Style.FILL);
        this.tipPaint.setAntiAlias(true);
        // Tip text is centred on the x it is drawn at, so dispatchDraw passes the bubble's
        // centreX.
        this.tipPaint.setTextSize((float) Util.sp2px(APP.getAppContext(), 8.0f));
        this.tipPaint.setColor(-1);
        this.tipPaint.setTextAlign(Paint.Align.CENTER);
        this.tipBounds = new Rect();
        this.initAnimators();
        // The Lottie child is sized 90 by 50 dp here, but onLayout positions it at iconBounds.
        this.lottieView = new LottieAnimationView(this.getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.lottieWidth, this.lottieHeight);
        this.addView(this.lottieView, params);
        this.lottieView.setVisibility(8);
    }

    private boolean isSecondaryStyle() {
        return this.tabType == TAB_TYPE_SECONDARY;
    }

    /**
     * Selected tabs choose by textStyle (1 gives colors[2], 2 gives colors[3], anything else
     * colors[1]); unselected tabs use colors[0].
     */
    private int getCurrentTextColor() {
        if (this.selected) {
            if (this.isSelectionLocked()) {
                return this.colors[3];
            }
            switch(this.textStyle) {
                case 1:
                    return this.colors[2];
                case POPULAR_STYLE:
                    return this.colors[3];
                default:
                    return this.colors[1];
            }
        }
        return this.colors[0];
    }

    public void setText(String text) {
        this.text = text;
        this.invalidate();
    }

    /**
     * Leaves large mode: it resets the label size and shows the Lottie child whether or not an
     * animation was set, then requests layout so onLayout recomputes the icon and label bounds.
     */
    public void showNormalState() {
        this.largeText = false;
        this.textPaint.setTextSize((float) Util.dipToPixel2(this.getContext(), NORMAL_TEXT_SIZE_SP));
        if (lottieView != null) {
            lottieView.setVisibility(VISIBLE);
        }
        this.requestLayout();
        this.invalidate();
    }

    /**
     * Enters large mode: a bigger bold label centred in the view, with the Lottie child hidden;
     * layout is requested so onLayout recentres the label for the new size.
     */
    public void showLargeState() {
        this.largeText = true;
        this.textPaint.setTextSize((float) Util.sp2px(this.getContext(), (float) LARGE_TEXT_SIZE_SP));
        if (lottieView != null) {
            lottieView.setVisibility(GONE);
        }
        this.requestLayout();
        this.invalidate();
    }

    boolean hasLottieAnimation() {
        return unselectedAnimRes != 0 || selectedAnimRes != 0;
    }

    public boolean isDotVisible() {
        return this.showDot;
    }

    public boolean isDotShown() {
        return this.showDot;
    }

    public String getText() {
        return this.text;
    }

    public String getTipText() {
        return this.tipText;
    }

    /**
     * Draws after the children so the label, dot, icon and tip sit over the Lottie child. Nothing
     * is drawn while text is null, so a tab shows no static icon until a label is set.
     */
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (this.text == null) {
            return;
        }
        int textColor;
        // Large mode: the label uses the left edge set in onLayout and a baseline from
        // getTextCenterY, and it is always bold.
        if (this.largeText) {
            textColor = this.getCurrentTextColor();
            this.textPaint.setColor(textColor);
            this.textPaint.setFakeBoldText(true);
            float textY = this.getTextCenterY();
            canvas.drawText(this.text, (float) this.textBounds.left, textY, this.textPaint);
            // The tip bubble appears only while the tab is unselected and tipText is non-empty.
            if (!this.isSelected() && !TextUtils.isEmpty(this.tipText)) {
                this.tipPaint.getTextBounds(this.tipText, 0, this.tipText.length(), this.tipBounds);
                int w = this.indicatorWidthLarge + this.tipBounds.width() + this.tipHorizontalPadding;
                int h = this.tipTopPadding + this.tipBounds.height() + this.tipHorizontalPadding;
                int offset = 0;
                if (this.tipText.length() < 5) {
                    offset = this.tipOffset;
                }
                // The bubble's left edge sits just left of centre and moves right by 5 dp for tips
                // shorter than 5 characters; its right edge is w + offset from the view's left. At
                // density 1, width 120 and a 20 px tip give w = 40 + 20 + 6 = 66, so a short tip
                // spans 62 to 71.
                Rect bounds = new Rect(this.getWidth() / 2 - this.dotRadius + offset, 0, w + offset, h);
                this.tipDrawable.setBounds(bounds);
                this.tipDrawable.draw(canvas);
                Paint.FontMetrics fontMetrics = this.tipPaint.getFontMetrics();
                // Vertically centres the tip text in the bubble as (height - bottom - top) / 2: a
                // 16 px bubble with top -8 and bottom 2 gives 11.
                float baseline = ((float) (bounds.bottom - bounds.top) - fontMetrics.bottom - fontMetrics.top) / 2f;
                canvas.drawText(this.tipText, (float) bounds.centerX(), baseline, this.tipPaint);
            }
            return;
        } else if (this.icons.length == 0) {
            return;
        }
        Drawable icon = this.icons[this.selected ? 1 : 0];
        this.textPaint.getTextBounds(this.text, 0, this.text.length(), this.textBounds);
        // Centres the label horizontally and puts its baseline below the icon by the dot radius
        // plus the ascent: iconBounds.bottom 56, radius 3 and ascent -10 give 69.
        this.textBounds.left = (this.getWidth() - this.textBounds.width()) / 2;
        this.textBounds.top = (int) (((float) this.iconBounds.bottom) + ((float) this.dotRadius) - this.textPaint.ascent());
        textColor = this.getCurrentTextColor();
        this.textPaint.setColor(textColor);
        if (this.isSelectionLocked()) {
            this.updateIndicatorBounds();
        }
        // With a Lottie animation set, the label is not drawn here.
        if (!this.hasLottieAnimation()) {
            if (!this.isSelectionLocked() || this.isSelected()) {
                // Fake bold only while selected.
                this.textPaint.setFakeBoldText(this.isSelected());
                canvas.drawText(this.text, (float) this.textBounds.left, (float) this.textBounds.top, this.textPaint);
            }
        }
        // The dot is centred on the icon box's top-right corner.
        if (this.showDot == true) {
            float cx = (float) this.iconBounds.right;
            float cy = (float) this.iconBounds.top;
            float radius = (float) this.dotRadius;
            canvas.drawCircle(cx, cy, radius, this.dotPaint);
        }
        // The static icon is scaled about the view centre by the bounce value. The canvas is not
        // restored afterwards, so the tip bubble drawn below is scaled too.
        if (!this.hasLottieAnimation()) {
            float pivotPoint = (float) (this.getWidth() / 2);
            canvas.scale(this.scale, this.scale, pivotPoint, (float) (this.getHeight() / 2));
            icon.setBounds(this.iconBounds);
            icon.draw(canvas);
        }
        if (this.isSelected() || TextUtils.isEmpty(this.tipText)) {
            return;
        }
        // Same bubble geometry as the large-mode branch above.
        this.tipPaint.getTextBounds(this.tipText, 0, this.tipText.length(), this.tipBounds);
        int w = this.indicatorWidthLarge + this.tipBounds.width() + this.tipHorizontalPadding;
        int h = this.tipTopPadding + this.tipBounds.height() + this.tipHorizontalPadding;
        int offset = 0;
        if (this.tipText.length() < 5) {
            offset = this.tipOffset;
        }
        Rect bounds = new Rect(((this.getWidth() / 2 - this.dotRadius) + offset), 0, w + offset, h);
        this.tipDrawable.setBounds(bounds);
        this.tipDrawable.draw(canvas);
        Paint.FontMetrics fontMetrics = this.tipPaint.getFontMetrics();
        float baseline = ((float) (bounds.bottom - bounds.top) - fontMetrics.bottom - fontMetrics.top) / 2f;
        canvas.drawText(this.tipText, (float) bounds.centerX(), baseline, this.tipPaint);
    }

    public boolean isSelected() {
        return this.selected;
    }

    /**
     * Sets the label and textStyle together and applies the resulting colour at once; dispatchDraw
     * recomputes the colour on each draw as well.
     */
    public void setTextAndColor(String text, int type) {
        this.text = text;
        this.textStyle = type;
        int textColor = this.getCurrentTextColor();
        this.textPaint.setColor(textColor);
        this.invalidate();
    }

    public void setTextStyle(int type) {
        this.textStyle = type;
        this.invalidate();
    }

    public void setTipText(String tip) {
        this.tipText = tip;
        this.invalidate();
    }

    /**
     * Replaced again by onThemeChanged, which reloads colors[1] from the theme.
     */
    public void setSelectedColor(int color) {
        this.colors[1] = color;
    }

    /**
     * Static icons only: zero animation ids leave the Lottie child's current clip as it is, but
     * hasLottieAnimation becomes false.
     */
    public void setIconRes(int normalRes, int selectedRes) {
        this.setIconsWithAnimation(normalRes, selectedRes, 0, 0);
    }

    public void setTipDrawable(Drawable drawable) {
        this.tipDrawable = drawable;
    }

    /**
     * Replaced again by onThemeChanged, which reloads colors[0] from the theme.
     */
    public void setNormalColor(int color) {
        this.colors[0] = color;
    }

    /**
     * Drawables set here are replaced on the next onThemeChanged by the ones loaded from the
     * stored resource ids.
     */
    public void setIcons(Drawable normal, Drawable selected) {
        this.icons[0] = normal;
        this.icons[1] = selected;
        this.invalidate();
    }

    public void setShowDot(boolean shown) {
        this.showDot = shown;
        this.invalidate();
    }

    /**
     * Stores the ids so onThemeChanged can reload the icons, and starts the unselected clip
     * looping with repeat count -1 at once. Only invalidate is called, so iconBounds keeps its
     * previous size until the next layout pass.
     */
    public void setIconsWithAnimation(int normalResId, int selectedResId, int unselectedAnimId, int selectedAnimId) {
        this.unselectedAnimRes = unselectedAnimId;
        this.selectedAnimRes = selectedAnimId;
        this.normalIconRes = normalResId;
        this.selectedIconRes = selectedResId;
        this.icons[0] = ThemeManager.getInstance().getDrawable(this.normalIconRes);
        this.icons[1] = ThemeManager.getInstance().getDrawable(this.selectedIconRes);
        if (this.unselectedAnimRes != 0) {
            this.lottieView.setAnimation(this.unselectedAnimRes);
            this.lottieView.setRepeatCount(-1);
            this.lottieView.playAnimation();
        }
        this.invalidate();
    }

    public String getTipLabel() {
        return this.tipText;
    }

    /**
     * In large mode only the label is centred. Otherwise the icon (26 dp square, or the 90 by 50
     * dp Lottie box) and the label are stacked and centred as a block: height 100, icon 26, text
     * 11 and radius 3 give top = (100 - 26 - 11 - 3) / 2 = 30.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (this.text != null) {
            this.textPaint.getTextBounds(this.text, 0, this.text.length(), this.textBounds);
        }
        if (this.largeText && this.text != null) {
            this.textBounds.left = (this.getWidth() - this.textBounds.width()) / 2;
            this.textBounds.right = this.textBounds.left + this.textBounds.width();
            float y = this.getTextCenterY();
            Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
            // textBounds top and bottom become the font box around the centred baseline.
            this.textBounds.top = (int) (fontMetrics.top + y);
            this.textBounds.bottom = (int) (y + fontMetrics.bottom);
            return;
        }
        if (this.text != null) {
            this.textPaint.getTextBounds(this.text, 0, this.text.length(), this.textBounds);
        }
        if (this.hasLottieAnimation()) {
            // The Lottie box is centred horizontally: width 120 and a box of 90 give left 15 and
            // right 105.
            this.iconBounds.left = (this.getWidth() - this.lottieWidth) / 2;
            this.iconBounds.top = (this.getHeight() - this.iconHeight - this.textBounds.height() - this.dotRadius) / 2;
            this.iconBounds.right = (this.getWidth() - this.lottieWidth) / 2 + this.lottieWidth;
            this.iconBounds.bottom = this.iconBounds.top + this.lottieHeight;
            this.iconBounds.top = this.iconBounds.bottom - this.lottieHeight;
        } else {
            this.iconBounds.left = (this.getWidth() - this.iconHeight) / 2;
            this.iconBounds.top = (this.getHeight() - this.iconHeight - this.textBounds.height() - this.dotRadius) / 2;
            this.iconBounds.right = (this.getWidth() - this.iconHeight) / 2 + this.iconHeight;
            this.iconBounds.bottom = this.iconBounds.top + this.iconHeight;
        }
        // Moves the child from where super.onLayout placed it onto the icon box.
        if (this.lottieView != null) {
            this.lottieView.layout(this.iconBounds.left, this.iconBounds.top, this.iconBounds.right, this.iconBounds.bottom);
        }
    }

    /**
     * Reloads the icons from the stored ids and colours 0 and 1 from the theme. Colours 2 and 3
     * keep their values, and earlier setNormalColor or setSelectedColor values are replaced.
     */
    public void onThemeChanged(boolean isNight) {
        this.icons[0] = ThemeManager.getInstance().getDrawable(this.normalIconRes);
        this.icons[1] = ThemeManager.getInstance().getDrawable(this.selectedIconRes);
        this.colors[0] = ThemeManager.getInstance().getColor(R.color.bottom_tab_color);
        this.colors[1] = ThemeManager.getInstance().getColor(R.color.theme_color_tab_select);
        this.invalidate();
    }

    /**
     * Redraws only when the pressed state actually changes.
     */
    public void setPressed(boolean pressed) {
        if (this.isPressed() == pressed) {
            return;
        }
        super.setPressed(pressed);
        this.invalidate();
    }

    /**
     * Selecting plays the selected Lottie clip in a loop if one is set; otherwise it hides a
     * Lottie child that was showing the unselected clip and runs the scale bounce. Deselecting
     * restarts only the unselected clip, and scale stays where the bounce left it, normally 1.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        this.invalidate();
        if (selected) {
            if (this.selectedAnimRes != 0) {
                this.lottieView.setVisibility(VISIBLE);
                this.lottieView.setAnimation(this.selectedAnimRes);
                this.lottieView.setRepeatCount(-1);
                this.lottieView.playAnimation();
            } else if (this.unselectedAnimRes != 0) {
                this.lottieView.setVisibility(GONE);
                this.lottieView.pauseAnimation();
            }
            // Cancels a bounce that is still running so two sets never drive scale at once.
            if (this.animatorSet != null && this.animatorSet.isRunning()) {
                this.animatorSet.cancel();
            }
            if (this.selectedAnimRes != 0) {
                return;
            }
            this.animatorSet = new AnimatorSet();
            // scaleDown starts when scaleUp ends.
            this.animatorSet.play(this.scaleDownAnimator).after(this.scaleUpAnimator);
            this.animatorSet.start();
        } else if (this.unselectedAnimRes != 0) {
            this.lottieView.setVisibility(VISIBLE);
            this.lottieView.setAnimation(this.unselectedAnimRes);
            this.lottieView.setRepeatCount(-1);
            this.lottieView.playAnimation();
        }
    }

    private boolean isSelectionLocked() {
        return false;
    }
}
