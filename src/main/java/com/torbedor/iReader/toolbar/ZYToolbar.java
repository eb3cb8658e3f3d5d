/*
 * Toolbar subclass that adds its own title TextView and routes setTitle, getTitle,
 * setTitleTextColor and setTitleMargin to it. It keeps an icon tint that is applied again whenever
 * the navigation icon, the menu or the theme changes. onDraw paints one bottom line when the
 * divider or shadow flag is on. Overlay makes the background transparent, and immersive mode
 * shifts the top padding by the status bar height. Right-side, trends and custom views are added
 * as children, with gravity set by their helper methods.
 */
package com.torbedor.iReader.toolbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dj.cihuai.R;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.tools.Util;

/**
 * The app's title bar: a Toolbar with its own title view (id toolbar_title_id), a back icon, an
 * optional bottom divider and shadow, right-side views and theme colours.
 */
public class ZYToolbar extends Toolbar implements OnThemeChangedListener {

    /**
     * Created in init after the superclass constructor, so title overrides called from that
     * constructor see null and fall back to the superclass.
     */
    private TextView mTitleView;
    private boolean mCenterTitle;
    private boolean mOverlay;
    private boolean mImmersive;
    private boolean mShadowVisible;
    private boolean mDividerVisible;
    private int mIconColor;
    /**
     * Keeps "no tint set" apart from a tint value of 0, so icons stay untinted until setIconColor
     * is called.
     */
    private boolean mHasIconColor;
    private final Paint mLinePaint = new Paint();

    public ZYToolbar(Context context) {
        this(context, null);
    }

    public ZYToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZYToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Zero insets let the navigation icon and the title start at the bar's edges.
        setContentInsetsRelative(0, 0);
        setContentInsetsAbsolute(0, 0);
        // At this point no tint is set, so applyIconColor returns at once.
        setNavigationIcon(R.drawable.titlebar_navi_back_icon);
        mTitleView = new TextView(context);
        mTitleView.setId(R.id.toolbar_title_id);
        mTitleView.setSingleLine();
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        mTitleView.setTextColor(Color.BLACK);
        mTitleView.getPaint().setFakeBoldText(true);
        mTitleView.setGravity(Gravity.CENTER_VERTICAL);
        // Full height plus CENTER_VERTICAL keeps the title vertically centred; setCenterTitle
        // later changes only the horizontal part of this gravity.
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        addView(mTitleView, lp);
        mLinePaint.setColor(0x1A000000);
        // The stroke is half of dipToPixel2(1), with a minimum of 1.
        mLinePaint.setStrokeWidth(Math.max(1, Util.dipToPixel2(1) / 2));
        // ViewGroups skip onDraw by default; this turns it on so the bottom line is painted.
        setWillNotDraw(false);
    }

    @Override
    public void setTitle(CharSequence title) {
        if (mTitleView != null) {
            mTitleView.setText(title);
        } else {
            super.setTitle(title);
        }
    }

    @Override
    public CharSequence getTitle() {
        return mTitleView != null ? mTitleView.getText() : super.getTitle();
    }

    @Override
    public void setTitleTextColor(int color) {
        if (mTitleView != null) {
            mTitleView.setTextColor(color);
        }
        // The superclass colour is set as well, so its own title state matches the custom view.
        super.setTitleTextColor(color);
    }

    @Override
    public void setTitleMargin(int start, int top, int end, int bottom) {
        super.setTitleMargin(start, top, end, bottom);
        if (mTitleView != null) {
            // The cast relies on the Toolbar.LayoutParams that init gave the title view.
            LayoutParams lp = (LayoutParams) mTitleView.getLayoutParams();
            lp.setMargins(start, top, end, bottom);
            mTitleView.setLayoutParams(lp);
        }
    }

    /**
     * Centres the title in the bar instead of putting it after the navigation icon.
     */
    public void setCenterTitle(boolean center) {
        mCenterTitle = center;
        if (mTitleView != null) {
            LayoutParams lp = (LayoutParams) mTitleView.getLayoutParams();
            // With center true the gravity becomes CENTER_HORIZONTAL|CENTER_VERTICAL; false
            // returns it to START|CENTER_VERTICAL as in init.
            lp.gravity = (center ? Gravity.CENTER_HORIZONTAL : Gravity.START) | Gravity.CENTER_VERTICAL;
            mTitleView.setLayoutParams(lp);
        }
    }

    public void setTitleCentered(boolean center) {
        setCenterTitle(center);
    }

    public boolean isCenterTitle() {
        return mCenterTitle;
    }

    /**
     * Shows the back arrow, or removes the navigation icon.
     */
    public void setHomeAsUp(boolean homeAsUp) {
        // Passing 0 goes to the int overload below, which turns it into a null icon and so removes
        // it.
        setNavigationIcon(homeAsUp ? R.drawable.titlebar_navi_back_icon : 0);
    }

    public void setNavigationListener(View.OnClickListener listener) {
        setNavigationOnClickListener(listener);
    }

    public void chciHchNjiNNN(Drawable icon) {
        setNavigationIcon(icon);
    }

    @Override
    public void setNavigationIcon(int resId) {
        // Resource id 0 becomes a null drawable instead of being passed on as a resource.
        if (resId == 0) {
            super.setNavigationIcon(null);
        } else {
            super.setNavigationIcon(resId);
        }
        // Reapplied after each icon change, so a new icon takes the stored tint.
        applyIconColor();
    }

    @Override
    public void setNavigationIcon(Drawable icon) {
        super.setNavigationIcon(icon);
        applyIconColor();
    }

    /**
     * Tints the navigation icon and the menu icons.
     */
    public void setIconColor(int color) {
        mIconColor = color;
        mHasIconColor = true;
        applyIconColor();
    }

    private void applyIconColor() {
        if (!mHasIconColor) {
            return;
        }
        Drawable navi = getNavigationIcon();
        if (navi != null) {
            // mutate gives this drawable its own state, so the colour filter does not spread to
            // other drawables loaded from the same resource.
            navi.mutate().setColorFilter(mIconColor, PorterDuff.Mode.SRC_IN);
        }
        Menu menu = getMenu();
        // Only items present at this call are tinted; inflateMenu, setIconColor and theme changes
        // run it again.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getIcon() != null) {
                item.getIcon().mutate().setColorFilter(mIconColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    @Override
    public void inflateMenu(int resId) {
        super.inflateMenu(resId);
        applyIconColor();
    }

    /**
     * The bar is laid over the content (web pages): its background is left to the page.
     */
    public void setOverlay(boolean overlay) {
        mOverlay = overlay;
        // Turning overlay off leaves the current background as it is.
        if (overlay) {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public boolean isOverlay() {
        return mOverlay;
    }

    /**
     * In an immersive page the bar goes under the status bar, so its content moves down by the
     * status bar height.
     */
    public void setImmersive(boolean immersive) {
        // The equality check keeps the offset from being applied twice. Example with a 72 px
        // status bar and top padding 0: true gives 72, a second true changes nothing, and false
        // brings it back to 0.
        if (mImmersive == immersive) {
            return;
        }
        mImmersive = immersive;
        int statusBar = Util.getStatusBarHeight();
        setPadding(getPaddingLeft(), getPaddingTop() + (immersive ? statusBar : -statusBar), getPaddingRight(), getPaddingBottom());
    }

    public boolean isImmersive() {
        return mImmersive;
    }

    public void setShadowVisible(boolean visible) {
        mShadowVisible = visible;
        invalidate();
    }

    public void setDividerVisible(boolean visible) {
        mDividerVisible = visible;
        invalidate();
    }

    public void setToolbarBackground(Drawable background) {
        setBackgroundDrawable(background);
    }

    /**
     * Adds a view at the right end of the bar.
     */
    public void addRightView(View view, Toolbar.LayoutParams params) {
        if (params == null) {
            params = new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        // Any gravity in the given params is replaced with END|CENTER_VERTICAL.
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        addView(view, params);
    }

    /**
     * Adds the red-dot trends view at the right end, before the menu.
     */
    public void addTrendsView(View view) {
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        // The 10 dip right margin keeps space between this view and its right-hand neighbour.
        params.rightMargin = Util.dipToPixel2(10);
        addView(view, params);
    }

    /**
     * Adds a view (a loading view for instance) after the title.
     */
    public void addCustomView(View view) {
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        addView(view, params);
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDividerVisible || mShadowVisible) {
            // The line's centre is half a stroke above the bottom, so the whole stroke stays
            // inside the view; divider and shadow draw the same line.
            float y = getHeight() - mLinePaint.getStrokeWidth() / 2;
            canvas.drawLine(0, y, getWidth(), y, mLinePaint);
        }
    }

    @Override
    public void onThemeChanged(boolean isNightModeChange) {
        // Icons are tinted again with the stored colour and the bottom line is repainted; the tint
        // colour itself is not changed here.
        applyIconColor();
        invalidate();
    }
}
