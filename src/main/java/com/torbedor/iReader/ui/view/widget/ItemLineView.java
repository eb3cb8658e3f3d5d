/*
 * Builds a settings row in code: an icon, a title that takes the free width, an optional
 * description, a hidden red dot, and at the end either an arrow or, when the itemShowSwitch
 * attribute is true, a switch. Row taps go through one internal click handler installed in the
 * constructor. Without a switch, a tap reaches the item listener with this view. With a switch, a
 * tap toggles it, and the change reaches the listener only if it also implements
 * CheckedChangeListener. setSwitchState changes the switch silently and also enables or disables
 * the whole row, and onThemeChanged recolors the two texts.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dj.cihuai.R;
import com.torbedor.iReader.theme.loader.ThemeManager;

/**
 * A row of the mine page: icon, title, description on the right and an arrow, or a switch
 * (night mode). Clicks reach the item listener with this view; a switch change reaches it as
 * {@link CheckedChangeListener} when the listener is one.
 * Attributes (R.styleable.ItemLineView): itemIcon, itemTitle, itemDesc, itemShowSwitch.
 */
public class ItemLineView extends LinearLayout {

    /**
     * Optional second interface for the item listener: an object that implements both
     * OnClickListener and this receives switch changes, with this row passed as the view.
     */
    public interface CheckedChangeListener {
        void onCheckedChanged(View v, boolean isChecked);
    }

    private final ImageView mIconView;
    private final TextView mTitleView;
    private final TextView mDescView;
    private final ImageView mArrowView;
    /**
     * Null unless itemShowSwitch was true at construction; every method that touches the switch
     * checks for null first.
     */
    private SwitchCompat mSwitch;
    private View mRedDot;
    private OnClickListener mItemListener;
    /**
     * True only while setSwitchState calls setChecked, so the switch's change callback can tell
     * the change came from code and stay silent.
     */
    private boolean mSettingSwitch;

    public ItemLineView(Context context) {
        this(context, null);
    }

    public ItemLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);
        // The 20dp default horizontal padding applies only when neither side was given, so padding
        // set in XML is kept; at density 2, for example, both sides become 40px.
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            setPadding(padding, 0, padding, 0);
        }
        setMinimumHeight((int) (52 * density));

        mIconView = new ImageView(context);
        int iconSize = (int) (22 * density);
        LayoutParams iconLp = new LayoutParams(iconSize, iconSize);
        iconLp.rightMargin = (int) (12 * density);
        addView(mIconView, iconLp);

        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Width 0 with weight 1 lets the title fill whatever the other children leave, which
        // pushes the description, dot and arrow or switch to the right end.
        addView(mTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mDescView = new TextView(context);
        mDescView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mDescView.setSingleLine(true);
        addView(mDescView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mRedDot = new View(context);
        android.graphics.drawable.GradientDrawable dot = new android.graphics.drawable.GradientDrawable();
        dot.setShape(android.graphics.drawable.GradientDrawable.OVAL);
        dot.setColor(0xFFFF3B30);
        mRedDot.setBackground(dot);
        int dotSize = (int) (7 * density);
        LayoutParams dotLp = new LayoutParams(dotSize, dotSize);
        dotLp.leftMargin = (int) (6 * density);
        mRedDot.setVisibility(GONE);
        addView(mRedDot, dotLp);

        mArrowView = new ImageView(context);
        mArrowView.setImageResource(R.drawable.arrow_next);
        LayoutParams arrowLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        arrowLp.leftMargin = (int) (4 * density);
        addView(mArrowView, arrowLp);

        boolean showSwitch = false;
        // Without attributes the icon starts hidden, and only setIconDrawable with a non-null
        // drawable shows it.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemLineView);
            Drawable icon = a.getDrawable(R.styleable.ItemLineView_itemIcon);
            mTitleView.setText(a.getString(R.styleable.ItemLineView_itemTitle));
            mDescView.setText(a.getString(R.styleable.ItemLineView_itemDesc));
            showSwitch = a.getBoolean(R.styleable.ItemLineView_itemShowSwitch, false);
            a.recycle();
            setIconDrawable(icon);
        } else {
            mIconView.setVisibility(GONE);
        }
        // The switch is decided once, here; no method adds or removes it later, and when it exists
        // the arrow is hidden.
        if (showSwitch) {
            mSwitch = new SwitchCompat(context);
            mArrowView.setVisibility(GONE);
            addView(mSwitch, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!mSettingSwitch && mItemListener instanceof CheckedChangeListener) {
                        ((CheckedChangeListener) mItemListener).onCheckedChanged(ItemLineView.this, isChecked);
                    }
                }
            });
        }
        // super is used because this class installs its own handler; a later outside call to
        // setOnClickListener would replace it and cut off both the toggle and the item listener,
        // so callers use setItemListener instead.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a switch, a row tap only toggles it; the item listener's onClick is not
                // called, and the switch's change callback delivers the result instead.
                if (mSwitch != null) {
                    mSwitch.toggle();
                } else if (mItemListener != null) {
                    mItemListener.onClick(ItemLineView.this);
                }
            }
        });
        // Applies the initial text colors, which nothing else in the constructor sets.
        onThemeChanged(false);
    }

    /**
     * @param listener 点击监听；若同时是 {@link CheckedChangeListener}，开关变化也交给它
     */
    public void setItemListener(OnClickListener listener) {
        mItemListener = listener;
    }

    /** 右侧红点（新消息） */
    public void showRedDot(boolean show) {
        mRedDot.setVisibility(show ? VISIBLE : GONE);
    }

    public void clearRedDot() {
        showRedDot(false);
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setDescription(CharSequence desc) {
        mDescView.setText(desc);
        // Null or empty text hides the description, so it takes no space before the dot and arrow.
        mDescView.setVisibility(desc == null || desc.length() == 0 ? GONE : VISIBLE);
    }

    public void setIconDrawable(Drawable drawable) {
        mIconView.setImageDrawable(drawable);
        mIconView.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    /**
     * 设置开关状态（不回调监听）
     *
     * @param usePresetSkin 使用内置皮肤时开关可用
     */
    public void setSwitchState(boolean checked, boolean usePresetSkin) {
        if (mSwitch == null) {
            return;
        }
        // The flag must be set before setChecked and cleared after it, because setChecked runs the
        // change callback synchronously when the state actually changes.
        mSettingSwitch = true;
        mSwitch.setChecked(checked);
        mSettingSwitch = false;
        mSwitch.setEnabled(usePresetSkin);
        // Disabling the row as well means a tap on it no longer reaches the click handler that
        // would toggle the switch.
        setEnabled(usePresetSkin);
    }

    public boolean isChecked() {
        return mSwitch != null && mSwitch.isChecked();
    }

    /**
     * isNightModeChange is not read: the title always takes its color from ThemeManager and the
     * description always uses the same resource color.
     */
    public void onThemeChanged(boolean isNightModeChange) {
        mTitleView.setTextColor(ThemeManager.getInstance().getColor(R.color.theme_big_title_color));
        mDescView.setTextColor(getResources().getColor(R.color.color_dark_text_secondary));
    }
}
