/*
 * A Dialog configured entirely from a ZYDialogBuilder. The constructor copies listeners and flags,
 * then either uses a preset root view or inflates a base container that it styles and fills with
 * the content view, and finally applies window attributes, where -9527 means the builder left a
 * value unset. Click and item-click listeners are bound implicitly by walking the content tree and
 * reading each view's listener tag. show() and dismiss() pass through ZYDialog$_boostWeave, which
 * updates ad state and then reaches the platform through showDirectly() or dismissDirectly().
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;

public class ZYDialog extends Dialog {

    public static final int LISTENER_ZY_ONCLICK = 1;
    public static final int LISTENER_ZY_ONITEMCLICK = 2;

    private final Context currentContext;
    private final View contentView;//执行attach操作的子view
    private final Object extInfo;//拓展信息
    private final OnZYClickListener clickListener;
    private final OnZYItemClickListener itemClickListener;
    private final OnZYShowListener showListener;
    private final OnZYKeyListener keyListener;
    private final OnZYCommonListener commonListener;
    /**
     * This field is not final because, without a preset root, it is looked up after the base
     * container is inflated.
     */
    private View rootView;//全屏阴影的rootView

    ZYDialog(ZYDialogBuilder builder) {
        super(builder.getContext(), builder.getTheme());

        currentContext = builder.getContext();
        extInfo = builder.getExtInfo();
        rootView = builder.getRootView();
        contentView = builder.getContentView();
        // These calls go through the overridden setters below, so even a null builder listener is
        // replaced by a wrapper that still posts 920008.
        setOnKeyListener(builder.getOnKeyListener());
        setOnCancelListener(builder.getOnCancelListener());
        setOnDismissListener(builder.getOnDismissListener());
        clickListener = builder.getOnZYClickListener();
        itemClickListener = builder.getOnZYItemClickListener();
        showListener = builder.getOnZYShowListener();
        keyListener = builder.getOnZYKeyDownListener();
        commonListener = builder.getOnZYCommonListener();
        setCanceledOnTouchOutside(builder.isCanceledOnTouchOutside());
        setCancelable(builder.isCancelable());
        boolean rootPreset;//是否预置全屏阴影的rootView
        if (rootView != null) {
            setContentView(rootView);
            rootPreset = true;
        } else {
            setContentView(R.layout.zydialog_base_container);
            rootView = findViewById(R.id.zydialog_outmost_container);
            rootPreset = false;
        }
        // Styling, margin, padding and content attachment apply only to the inflated container; a
        // preset root is used exactly as given.
        if (!rootPreset) {
            try {
                rootView.setBackgroundResource(builder.getBackgroundResource());
            } catch (Throwable e) {
                e.printStackTrace();
            }
            ((NightShadowLinearLayout) rootView).setRxRy(builder.getRadiusX(), builder.getRadiusY());
            if (builder.isSetMargin()) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) (rootView.getLayoutParams());
                if (layoutParams == null) {
                    layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                }
                int[] margin = builder.getMargin();
                // The margin and padding arrays are read in left, top, right, bottom order and
                // must hold at least four values.
                layoutParams.setMargins(margin[0], margin[1], margin[2], margin[3]);
                rootView.setLayoutParams(layoutParams);
            }
            if (builder.isSetPadding()) {
                int[] padding = builder.getPadding();
                rootView.setPadding(padding[0], padding[1], padding[2], padding[3]);
            }
            // Content is attached and its tagged listeners are bound only here, during
            // construction, so views added to the tree later get no ZY listener.
            attachContent(builder.getContentParams());
        }
        WindowManager.LayoutParams wmLp = getWindow().getAttributes();
        wmLp.gravity = builder.getGravity();
        // -9527 表示未设置
        if (builder.getWindowWidth() == -9527) {
            // For example, an unset width with Gravity.CENTER wraps the content, while
            // Gravity.BOTTOM fills the available width; an unset height always wraps.
            if (builder.getGravity() == Gravity.CENTER) {
                wmLp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            } else {
                wmLp.width = WindowManager.LayoutParams.MATCH_PARENT;
            }
        } else {
            wmLp.width = builder.getWindowWidth();
        }
        if (builder.getWindowHeight() == -9527) {
            wmLp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            wmLp.height = builder.getWindowHeight();
        }
        if (builder.getWindowFormat() != -9527) {
            wmLp.format = builder.getWindowFormat();
        }
        if (builder.getWindowSoftInputMode() != -9527) {
            wmLp.softInputMode = builder.getWindowSoftInputMode();
        }
        if (builder.getUseAnimation()) {
            wmLp.windowAnimations = builder.getAnimationId();
        }
        if (builder.isImmersive()) {
            if (Build.VERSION.SDK_INT >= 19) {
                wmLp.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }
        }
        // dimAmount is a float, so the unset marker is compared as -9527.0F.
        if (builder.getDimAmount() != -9527.0F) {
            wmLp.dimAmount = builder.getDimAmount();
        }
        if (builder.getOffsetX() != -9527) {
            wmLp.x = builder.getOffsetX();
        }
        if (builder.getOffsetY() != -9527) {
            wmLp.y = builder.getOffsetY();
        }
        // Every change above is made on the attributes object and takes effect only once it is
        // written back here.
        getWindow().setAttributes(wmLp);

    }

    /**
     * 将构造完成的视图树置入弹窗
     */
    private void attachContent(FrameLayout.LayoutParams contentParams) {
        // Without a content view the container stays empty. A non-null contentParams replaces the
        // content view's own layout params.
        if (contentView == null) {
            return;
        }
        ViewGroup containerView = (ViewGroup) rootView.findViewById(R.id.zydialog_view_container);
        if (contentParams != null) {
            contentView.setLayoutParams(contentParams);
        }
        //透传所有ZYListener给下层
        bindViewTree(contentView);
        containerView.addView(contentView);
    }

    /**
     * 将监听器依次绑定到给定的ViewTree及其子视图上
     */
    private void bindViewTree(View currView) {
        if (currView == null) {
            return;
        }
        // Children are visited depth first from last to first, and each view is bound after its
        // subtree. A list view itself is still bound, so it can receive an item-click listener,
        // but its rows are not.
        if (currView instanceof ViewGroup && !(currView instanceof AbsListView)) {//不遍历ListView的子视图
            for (int i = ((ViewGroup) currView).getChildCount() - 1; i >= 0; i--) {
                bindViewTree(((ViewGroup) currView).getChildAt(i));
            }
        }
        bindTagListener(currView);
    }

    /**
     * Reaches Dialog.dismiss() past the override below; any exception is printed and swallowed.
     */
    final void dismissDirectly() {
        try {
            super.dismiss();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 监听tag，隐式绑定自定义的ZYListener
     */
    private void bindTagListener(View target) {
        if (target.getId() == -9527) {
            return;
        }
        if (target.getTag(R.id.zydialog_tag_listener) == null) {
            return;
        }
        // A tag that is not an Integer fails the cast and leaves -1, which matches neither
        // listener type, so nothing is bound.
        int tagValue = -1;
        try {
            tagValue = (int) target.getTag(R.id.zydialog_tag_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Binding needs both the matching tag and a listener from the builder. An item-click tag
        // on a view that is not an AbsListView is ignored.
        if (tagValue == LISTENER_ZY_ONCLICK && clickListener != null) {
            target.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The listener receives this dialog and the clicked view, and the click is
                    // then reported to SensorsDataAutoTrackHelper.
                    clickListener.onClick(ZYDialog.this, v);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);

                }
            });
        } else if (tagValue == LISTENER_ZY_ONITEMCLICK && itemClickListener != null && target instanceof AbsListView) {
            ((AbsListView) target).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    itemClickListener.onItemClick(ZYDialog.this, parent, view, position, id);
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);

                }
            });
        }
    }

    final void showDirectly() {
        // currentContext must be an Activity, since any other context makes this cast throw. When
        // the activity is finishing, the dialog is not shown and neither show callback runs.
        if (((Activity) currentContext).isFinishing()) {
            return;
        }
        if (showListener != null) {
            showListener.onBeforeShow(this);
        }
        // The window stays non-focusable while super.show() adds it and becomes focusable only
        // after that call returns. If show throws, the flag is left set and the error is printed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        try {
            super.show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // On EMUI devices above Android M, the light status bar flag is added to the decor view
        // after the dialog is shown.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && DeviceInfor.isEMUI()) {
            View decorView = getWindow().getDecorView();
            int vis = decorView.getSystemUiVisibility();
            vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(vis);
        }
        // onAfterShow runs even when super.show() threw, because that exception is caught above.
        if (showListener != null) {
            showListener.onAfterShow(this);
        }
    }

    /**
     * 创建新的ZYDialog，使用Builder构建者模式，持有它的reference，关闭弹窗请调用{@linkplain ZYDialog#dismiss()}
     */
    public static ZYDialogBuilder newDialog(Context context) {
        // The constructor is package-private, so code outside this package creates dialogs through
        // this builder.
        return new ZYDialogBuilder(context);
    }

    /**
     * 设置tag，监听器会自动绑定view对象（适用于单击事件），等价于{@code view.setTag(R.id.zydialog_tag_listener, ZYDialog.LISTENER_ZY_ONCLICK)}
     */
    public static void setTagOnZYClick(View view) {
        if (view == null) {
            return;
        }
        view.setTag(R.id.zydialog_tag_listener, LISTENER_ZY_ONCLICK);
    }

    /**
     * 设置tag，监听器会自动绑定view对象（适用于ListView条目被点击事件），等价于{@code view.setTag(R.id.zydialog_tag_listener, ZYDialog.LISTENER_ZY_ONITEMCLICK)}
     */
    public static void setTagOnZYItemClick(View view) {
        if (view == null) {
            return;
        }
        view.setTag(R.id.zydialog_tag_listener, LISTENER_ZY_ONITEMCLICK);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The custom key listener is asked first, and when it returns true the default dispatch is
        // skipped. Otherwise the result of Dialog.dispatchKeyEvent decides.
        if (keyListener != null && keyListener.onKeyCallback(this, event.getKeyCode(), event) || super.dispatchKeyEvent(event)) {
            return true;
        } else {
            return false;
        }

    }

    /*****************************GETTER************************************/
    public View getContentView() {
        return contentView;
    }

    public Context getCurrentContext() {
        return currentContext;
    }

    public Object getExtInfo() {
        return extInfo;
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This uses the same precedence as dispatchKeyEvent: the custom listener first, then
        // Dialog.onKeyDown.
        if (keyListener != null && keyListener.onKeyCallback(this, keyCode, event) || super.onKeyDown(keyCode, event)) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes are forwarded after the platform handling, and only when the builder
        // supplied a common listener.
        if (commonListener != null) {
            commonListener.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void setOnCancelListener(@Nullable final OnCancelListener cancelListener) {
        // The given listener may be null; the wrapper is installed anyway, so every cancel posts
        // message 920008 after the caller's callback.
        super.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onCancel(dialog);
                }
                APP.sendEmptyMessage(920008);
            }
        });
    }

    @Override
    public void setOnDismissListener(@Nullable final OnDismissListener dismissListener) {
        // As with the cancel wrapper, every dismiss posts 920008 after the caller's callback,
        // whether or not one was given.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
                APP.sendEmptyMessage(920008);
            }
        });
    }

    @Override
    public void dismiss() {
        // Delegates to the hook, which ends by calling dismissDirectly(). Calling super.dismiss()
        // here instead would skip the ad-state update.
        ZYDialog$_boostWeave.dismissHook(this);
    }

    @Override
    public void show() {
        // Delegates to the hook, whose finally block calls showDirectly(), so the dialog is still
        // shown if the ad logic throws.
        ZYDialog$_boostWeave.showHook(this);
    }
}
