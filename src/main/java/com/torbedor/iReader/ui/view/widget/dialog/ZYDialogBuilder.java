/*
 * Collects dialog settings through chained setters, each of which stores one value and returns the
 * same builder, and then hands the builder itself to ZYDialog in create(). Many numeric fields
 * start at INVALID to mean "not set". A few getters turn that sentinel into a default (the theme,
 * and an animation chosen from the gravity), while the others return the raw value, so a reader
 * must compare against INVALID itself. The content view is resolved only when getContentView is
 * called: an explicit View wins, otherwise a layout resource is inflated.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dj.cihuai.R;

import java.util.Arrays;

/**
 * 提供了一套对话框的具体的实现的建造者
 */
public class ZYDialogBuilder {
    /**
     * Sentinel meaning "not set"; it is compared with == against the int fields, and the float
     * fields store it as -9527.0f.
     */
    public static final int INVALID = -9527;
    private static final int TRANSPARENT_COLOR = android.R.color.transparent;

    private Context        context;
    private int            theme                 = INVALID;                           // 主题
    private int            windowFlags           = INVALID;                            // 窗口Flag
    private int            windowFormat          = INVALID;                            // 窗口格式
    /**
     * Starts at INVALID like the int fields, so getDimAmount returns -9527.0f until setDimAmount
     * is called.
     */
    private float          dimAmount             = INVALID;                            // 背景暗度
    private int            windowSoftInputMode   = INVALID;
    private int            windowWidth           = INVALID;                            // 窗口宽度
    private int            windowHeight          = INVALID;                            // 窗口高度
    private boolean        immersive;                                                  // 全屏
    /**
     * Order is left, top, right, bottom; the constructor fills every slot with INVALID.
     */
    private final int[]    margin                = new int[4];                         // 内容 margin
    /**
     * Lets a reader tell real margin values apart from the INVALID defaults placed in the margin
     * array.
     */
    private boolean        setMargin             = false;                              // 是否设置 margin
    /**
     * Order is left, top, right, bottom, matching setPadding; the slots keep Java's default of 0
     * until set, so setPadding records whether they are real.
     */
    private final int[]    padding               = new int[4];                         // 内容 padding
    private boolean        setPadding            = false;                              // 是否设置 padding

    /**
     * Defaults to BOTTOM, which also makes the Bottom animation style the default when no
     * animation id is set.
     */
    private int            gravity               = Gravity.BOTTOM;                         // 布局位置
    private boolean        canceledOnTouchOutside = true;                             // 点击外层取消
    private boolean        cancelable            = true;                              // 返回键取消
    private boolean        useAnimation          = true;                               // 是否使用动画
    private int            animationId           = INVALID;                                // 动画ID
    private boolean        transparent           = false;                             // 是否透明背景
    /**
     * Only used when transparent is false; getBackgroundResource replaces it with the transparent
     * color otherwise.
     */
    private int            backgroundResource       = android.R.color.white;                               // 背景色

    private int            offsetX               = INVALID;                                // 偏移量 X    Dialog出现时候的X轴位移
    private int            offsetY               = INVALID;                                // 偏移量 Y    Dialog出现时候的Y轴位移
    private float          radiusX               = 0;                                  // 弧度 X
    private float          radiusY               = 0;                                  // 弧度 Y
    /**
     * Despite its name, getContentView passes this to inflateContent as the layout resource id,
     * used only when no content View was set.
     */
    private int            transparentColor      = INVALID;                            // 内容布局资源ID，未设置内容View时用于加载布局

    private View           rootView;
    private View           content;                                                    // 内容

    /**
     * Stays null until setContentHeight is called, so getContentParams returns null by default.
     */
    private FrameLayout.LayoutParams contentParams       = null;                        // 自定义设置父布局的Gravity

    private DialogInterface.OnCancelListener  cancelListener;                          // 取消监听
    private DialogInterface.OnDismissListener dismissListener;                         // 消失监听
    private DialogInterface.OnKeyListener     keyListener;                             // 按键监听
    private OnZYClickListener                 clickListener;                           // 对话框代码注册组件监听
    private OnZYCommonListener                commonListener;                            // 该监听可设置多种监听模式,区分种类时通过发出方自行区分
    private OnZYItemClickListener             itemClickListener;                       // 列表监听
    private OnZYKeyListener                   keyDownListener;                         // DOWN按键监听
    private OnZYShowListener                  showListener;                            // 显示监听
    private Object extInfo;                                                    //存放扩展信息

    /**
     * Protected, so instances come from subclasses or code in this package. A null context fails
     * here, at construction, rather than later when a view is inflated.
     */
    protected ZYDialogBuilder(Context context) {
        if (context == null) {
            throw new NullPointerException("Context may not be null");
        }
        this.context = context;
        // Must run after the field initializers so the margin slots read as unset instead of 0.
        Arrays.fill(margin, INVALID);
    }

    /**
     * Precedence: a given view is returned unchanged; otherwise a resource other than INVALID is
     * inflated with no parent; otherwise the null view is returned.
     */
    private View inflateContent(Context context, int resource, View view) {
        if (view != null) return view;
        // Inflating with a null parent means the layout's root layout attributes are not applied,
        // so sizing must come from contentParams or the window settings.
        if (resource != INVALID) return LayoutInflater.from(context).inflate(resource, null);
        return view;
    }

    /**
     * Creates an {@link ZYDialog} with the arguments supplied to this builder. It does not
     * {@link ZYDialog#show() show()} the dialog. This allow the user to do any additional processing
     * before displaying the dialog. Use {@link ZYDialog#show()} if you're ready to show the dialog
     * immediately.
     */
    public ZYDialog create() {
        // Passes the builder itself rather than a copy of its values; each call builds a new
        // ZYDialog.
        return new ZYDialog(this);
    }

    protected int getAnimationId() {
        // An explicit id, including 0, wins; only INVALID falls back to the style derived from the
        // current gravity.
        return animationId == INVALID ? resolveAnimationStyle(gravity) : animationId;
    }

    protected int getBackgroundResource() {
        // The transparent flag overrides any backgroundResource, whichever setter was called last.
        return getIsTransparent() ? TRANSPARENT_COLOR : backgroundResource;
    }

    protected FrameLayout.LayoutParams getContentParams() {
        return contentParams;
    }

    protected View getContentView() {
        // Calls inflateContent each time with no caching, so when only a resource is available
        // every call inflates a new View.
        return inflateContent(context, transparentColor, content);
    }

    protected Context getContext() {
        return context;
    }

    protected float getDimAmount() {
        return dimAmount;
    }

    protected Object getExtInfo() {
        return extInfo;
    }

    protected int getGravity() {
        return gravity;
    }

    protected boolean getIsTransparent() {
        return transparent;
    }

    /**
     * Returns the builder's own array, not a copy, so writes through it change the builder.
     */
    protected int[] getMargin() {
        return margin;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    protected DialogInterface.OnCancelListener getOnCancelListener() {
        return cancelListener;
    }

    protected DialogInterface.OnDismissListener getOnDismissListener() {
        return dismissListener;
    }

    protected DialogInterface.OnKeyListener getOnKeyListener() {
        return keyListener;
    }

    protected OnZYClickListener getOnZYClickListener() {
        return clickListener;
    }

    protected OnZYCommonListener getOnZYCommonListener() {
        return commonListener;
    }

    protected OnZYItemClickListener getOnZYItemClickListener() {
        return itemClickListener;
    }

    protected OnZYKeyListener getOnZYKeyDownListener() {
        return keyDownListener;
    }

    protected OnZYShowListener getOnZYShowListener() {
        return showListener;
    }

    /**
     * Returns the internal array, like getMargin; setPadding is the way to mark its values as set.
     */
    protected int[] getPadding() {
        return padding;
    }

    protected float getRadiusX() {
        return radiusX;
    }

    protected float getRadiusY() {
        return radiusY;
    }

    protected View getRootView() {
        return rootView;
    }

    protected int getTheme() {
        // INVALID falls back to the dialog_default style, while any other value, including 0, is
        // used as given.
        return theme == INVALID ? R.style.dialog_default : theme;
    }

    protected boolean getUseAnimation() {
        return useAnimation;
    }

    protected int getWindowFormat() {
        return windowFormat;
    }

    protected int getWindowHeight() {
        return windowHeight;
    }

    protected int getWindowSoftInputMode() {
        return windowSoftInputMode;
    }

    protected int getWindowWidth() {
        return windowWidth;
    }

    protected boolean isCancelable() {
        return cancelable;
    }

    protected boolean isCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    protected boolean isImmersive() {
        return immersive;
    }

    protected boolean isSetMargin() {
        return setMargin;
    }

    protected boolean isSetPadding() {
        return setPadding;
    }

    public ZYDialogBuilder setAnimationId(int animationId) {
        this.animationId = animationId;
        return this;
    }

    public ZYDialogBuilder setBackgroundResource(int backgroundResource) {
        this.backgroundResource = backgroundResource;
        return this;
    }

    public ZYDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ZYDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public ZYDialogBuilder setContent(View content) {
        this.content = content;
        return this;
    }

    /**
     * 设置内容自定义的高度
     */
    public ZYDialogBuilder setContentHeight(int height) {
        // Only the first call builds the params, with MATCH_PARENT width and BOTTOM gravity; later
        // calls change only the height and keep the existing width and gravity.
        if (contentParams == null) {
            contentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    height, Gravity.BOTTOM);
        } else {
            contentParams.height = height;
        }
        return this;
    }

    public ZYDialogBuilder setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public ZYDialogBuilder setExtInfo(Object extInfo) {
        this.extInfo = extInfo;
        return this;
    }

    public ZYDialogBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ZYDialogBuilder setOffsetX(int offsetX) {
        this.offsetX = offsetX;
        return this;
    }

    public ZYDialogBuilder setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        return this;
    }

    public ZYDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public ZYDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    public ZYDialogBuilder setOnZYClickListener(OnZYClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public ZYDialogBuilder setOnZYCommonListener(OnZYCommonListener commonListener) {
        this.commonListener = commonListener;
        return this;
    }

    public ZYDialogBuilder setOnZYItemClickListener(OnZYItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    public ZYDialogBuilder setOnZYKeyCallbackListener(OnZYKeyListener listener) {
        this.keyDownListener = listener;
        return this;
    }

    public ZYDialogBuilder setOnZYShowListener(OnZYShowListener showListener) {
        this.showListener = showListener;
        return this;
    }

    /**
     * Set padding for the contentView, effects within the dialog window
     */
    public ZYDialogBuilder setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        // Marks padding as set, since the default 0 values cannot be told apart from an explicit
        // 0.
        setPadding = true;
        return this;
    }

    public ZYDialogBuilder setRadius(float radius) {
        // Uses one radius for both axes; there is no separate setter for X or Y.
        radiusY = radiusX = radius;
        return this;
    }

    public ZYDialogBuilder setRootView(View rootView) {
        this.rootView = rootView;
        return this;
    }

    public ZYDialogBuilder setTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public ZYDialogBuilder setTransparent(boolean transparent) {
        this.transparent = transparent;
        return this;
    }

    public ZYDialogBuilder setUseAnimation(boolean useAnimation) {
        this.useAnimation = useAnimation;
        return this;
    }

    public ZYDialogBuilder setWindowFormat(int windowFormat) {
        this.windowFormat = windowFormat;
        return this;
    }

    public ZYDialogBuilder setWindowHeight(int height) {
        this.windowHeight = height;
        return this;
    }

    public ZYDialogBuilder setWindowWidth(int width) {
        this.windowWidth = width;
        return this;
    }

    /**
     * The checks run in order and each needs all bits of its constant. TOP is 0x30, BOTTOM 0x50
     * and CENTER 0x11, and BOTTOM shares the vertical-center bit 0x10 with CENTER. So
     * BOTTOM|CENTER_HORIZONTAL (0x51) matches BOTTOM before it could match CENTER. A plain CENTER
     * (0x11) fails TOP (0x11&0x30=0x10) and BOTTOM (0x10), then matches CENTER.
     */
    private int resolveAnimationStyle(int gravity) {
        if ((gravity & Gravity.TOP) == Gravity.TOP) {
            return R.style.Animation_ZYDialog_Top;
        } else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            return R.style.Animation_ZYDialog_Bottom;
        } else if ((gravity & Gravity.CENTER) == Gravity.CENTER) {
            return R.style.Animation_ZYDialog_Center;
        } else {
            // Gravities with no full vertical top or bottom and no full center, for example LEFT
            // (0x03) or CENTER_HORIZONTAL alone (0x01), get 0, which is not a style resource.
            return 0;
        }
    }

}
