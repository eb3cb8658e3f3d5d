/*
 * Shows a bottom-anchored retention dialog with a close icon, an add-to-bookshelf button and an
 * exit-reading button, and logs each tap to Sensors analytics before passing it to an
 * ActionListener. Views are inflated once in the constructor, so setTexts, setBookInfo and
 * setActionListener may run before the dialog is shown. setBookInfo must come before showing for
 * the exposure event to carry the book. The public show and dismiss hand off to DialogHook, while
 * showInternal and dismissInternal reach the AlertDialog implementations directly.
 * GlobalFieldRely.isShowingGlobalDialog is set after a successful show and cleared by each
 * accepted tap.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

/*此 Dialog 做挽留的作用*/
public class RetentionAddBookSelfDialog extends AlertDialog implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvAddBookSelf;
    private TextView tvExit;
    private View rootView;
    /**
     * Used only to inflate the layout in initViews.
     */
    private Activity activity;
    /**
     * Optional; every callback is guarded by a null check, so with no listener a tap is only
     * tracked.
     */
    private ActionListener listener = null;
    /**
     * Sent with the analytics events; if setBookInfo is never called it stays 0 and is reported as
     * "0".
     */
    private int bookId;
    private String bookName;

    public RetentionAddBookSelfDialog(@NonNull Activity context) {
        super(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        activity = context;
        // Inflating here rather than in onCreate lets setTexts fill the views before the dialog is
        // created; onCreate then only attaches rootView.
        initViews();
    }

    private void initViews() {
        // Inflated with no parent, so the size and position come from the window attributes set in
        // showInternal.
        rootView = View.inflate(activity, R.layout.dialog_retention_of_add_bookself, null);
        ivBack = rootView.findViewById(R.id.iv_back);
        tvTitle = rootView.findViewById(cn.jy.ad.sdk.R.id.tv_title);
        tvContent = rootView.findViewById(R.id.tv_content);
        tvAddBookSelf = rootView.findViewById(R.id.tv_add_book_self);
        tvExit = rootView.findViewById(R.id.tv_exit);

        ivBack.setOnClickListener(this);
        tvAddBookSelf.setOnClickListener(this);
        tvExit.setOnClickListener(this);
    }

    public void setTexts(String title, String content) {
        tvTitle.setText(title);
        tvContent.setText(content);
    }

    /**
     * Performs the actual show. The first SystemBarUtil call runs before super.show and the other
     * two after it, and that order is kept. Any exception is logged and swallowed, and the flag
     * and exposure event are then skipped.
     */
    final void showInternal() {
        try {
            Window w = getWindow();
            // With no window the dialog shows with default placement and no bar handling, but it
            // still sets the flag and tracks exposure.
            if (w == null) {
                super.show();
            } else {
                SystemBarUtil.dialogWindowFocusNotAle(w);
                super.show();
                SystemBarUtil.dialogWindowHideNavigationBar(w);
                SystemBarUtil.dialogWindowClearFocusNotAle(w);
                // Pins the dialog to the bottom edge at full width, with height wrapping its
                // content.
                WindowManager.LayoutParams lp = w.getAttributes();
                lp.gravity = Gravity.BOTTOM;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                w.setAttributes(lp);
                w.setWindowAnimations(R.style.animation_default_dialog_buttom); //添加动画
            }
            // Reached only if show and the window setup did not throw.
            GlobalFieldRely.isShowingGlobalDialog = true;
            trackExposureEvent();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Closes through AlertDialog.dismiss directly, skipping the override below that routes to
     * DialogHook.
     */
    final void dismissInternal() {
        super.dismiss();
    }

    @Override
    public void dismiss() {
        DialogHook.dismiss(this);
    }

    @Override
    public void show() {
        DialogHook.show(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rootView already exists from the constructor; a touch outside cancels the dialog without
        // going through onClick.
        setContentView(rootView);
        setCanceledOnTouchOutside(true);
    }

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }


    /**
     * Read when the exposure and click events are built, so call it before showing.
     */
    public void setBookInfo(int id, String name) {
        bookId = id;
        bookName = name;
    }

    /**
     * 神策埋点：弹窗曝光
     */
    private void trackExposureEvent() {
        // String.valueOf on an int never gives an empty string, so main_book_id is always added
        // (bookId 0 gives "0"). The name is added only when non-empty, and JSON errors are
        // silently ignored.
        String mBookId = String.valueOf(bookId);
        String mBookName = bookName;
        try {
            JSONObject trackData = new JSONObject();
            trackData.put("position", "加书架弹窗曝光");
            trackData.put("window_name", "加书架弹窗");
            if (!TextUtils.isEmpty(mBookName)) {
                trackData.put("main_book_name", mBookName);
            }
            if (!TextUtils.isEmpty(mBookId)) {
                trackData.put("main_book_id", mBookId);
            }
            SensorsDataHelper.trackEvent2("pop_window", trackData);
        } catch (Exception e) {
        }
    }

    /**
     * 神策埋点：弹窗点击
     *
     * @param content 被点击的按钮：关闭、加入书架或退出阅读
     */
    private void trackClickEvent(String content) {
        // Uses the same fields as the exposure event, plus the tapped button's label under
        // content.
        String mBookId = String.valueOf(bookId);
        String mBookName = bookName;
        try {
            JSONObject trackData = new JSONObject();
            trackData.put("position", "加书架弹窗点击");
            trackData.put("window_name", "加书架弹窗");
            if (!TextUtils.isEmpty(mBookName)) {
                trackData.put("main_book_name", mBookName);
            }
            if (!TextUtils.isEmpty(mBookId)) {
                trackData.put("main_book_id", mBookId);
            }
            if (!TextUtils.isEmpty(content)) {
                trackData.put("content", content);
            }
            SensorsDataHelper.trackEvent2("click_window", trackData);
        } catch (Exception e) {
        }
    }


    public interface ActionListener {
        void onCloseDialog();

        void onAddBook();

        void onExitReading();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Rapid repeat taps are dropped before the flag or the listener is touched, but the
        // auto-track helper is still notified on every exit path.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        if (v == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // Cleared for every non-null tap that passes the quick-click check; no branch dismisses
        // the dialog, so closing it is left to the listener.
        GlobalFieldRely.isShowingGlobalDialog = false;

        if (v == ivBack) {
            trackClickEvent("关闭");
            if (listener != null) {
                listener.onCloseDialog();
            }
        } else if (v == tvAddBookSelf) {
            trackClickEvent("加入书架");
            if (listener != null) {
                listener.onAddBook();
            }
        } else if (v == tvExit) {
            trackClickEvent("退出阅读");
            if (listener != null) {
                listener.onExitReading();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
