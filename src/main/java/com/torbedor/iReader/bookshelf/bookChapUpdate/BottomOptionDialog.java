/*
 * Shows a full-width sheet at the bottom of the screen that lists text options with optional
 * icons, and reports pop and click events to analytics. setOptions fills the option list. onCreate
 * lays out the window, binds the container and cancel button, and inflates one row per option with
 * thin dividers between rows. Picking a row calls the listener and closes the dialog. show and
 * dismiss are handed to DialogMidDrawAdProxy, while showInternal and dismissInternal call Dialog's
 * own methods, and dismissInternal reports a cancel unless an option was picked.
 */
package com.torbedor.iReader.bookshelf.bookChapUpdate;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 底部弹出选项对话框
 */
public class BottomOptionDialog extends Dialog implements View.OnClickListener {
    // 选项列表容器
    private LinearLayout optionsContainer;
    // 选项点击回调接口
    private OnOptionSelectedListener optionListener;

    // 关闭按钮
    private TextView cancelButton;
    // 关闭时是否上报取消
    private boolean shouldReportCancel = true;
    // 选项数据列表
    private List<DialogOption> options = new ArrayList<>();

    private Context context;

    public BottomOptionDialog(Context context) {
        super(context, R.style.bottomDialogTheme);
        this.context = context;
    }

    /**
     * 动态加载选项列表
     */
    private void populateOptions() {
        // 清空容器
        optionsContainer.removeAllViews();

        // 遍历选项数据
        LayoutInflater inflater = LayoutInflater.from(context);
        // Runs only from onCreate, so options set after the dialog is first created never reach
        // the rows.
        for (int i = 0; i < options.size(); i++) {
            DialogOption option = options.get(i);

            // 创建选项视图
            View optionView = inflater.inflate(R.layout.item_dialog_option, optionsContainer, false);

            // 绑定数据
            ImageView ivIcon = optionView.findViewById(R.id.ivIcon);
            final TextView tvText = optionView.findViewById(R.id.tvOptionText);

            ivIcon.setImageDrawable(option.getIcon());
            tvText.setText(option.getText());

            // Copied into a final local so that each click handler reports its own position.
            final int index = i; // 用于点击回调
            // 设置点击事件
            optionView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The click is reported only when a listener is set, but the dialog closes
                    // either way.
                    if (optionListener != null) {
                        optionListener.onOptionSelected(index, option.getText());
                        reportWindowClick(option.getText());
                    }
                    // 点击后关闭对话框
                    shouldReportCancel = false;
                    // shouldReportCancel was cleared just before, so dismissInternal skips the
                    // cancel report; the flag is never set back, so later closes of this instance
                    // skip it too.
                    dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            // 添加到容器
            optionsContainer.addView(optionView);

            // 添加分隔线（除最后一项）
            if (i < options.size() - 1) {
                // A divider follows every row but the last, so three options give two dividers,
                // each one pixel high and black at about 10% opacity.
                final View divider = new View(context);
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                divider.setLayoutParams(params);
                divider.setBackgroundColor(0x1A000000); // 10%透明度黑色
                optionsContainer.addView(divider);
            }
        }
    }

    private void reportWindowClick(String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("window_name", "点击关闭弹窗");
            jsonObject.put("content", content);
            SensorsDataHelper.trackEvent2("click_window", jsonObject);
        } catch (Exception ignore) {
        }
    }

    /**
     * 设置选项数据
     *
     * @param names   选项名称数组
     * @param iconIds 选项图标资源ID数组，可少于名称数量
     */
    public void setOptions(String[] names, @DrawableRes int[] iconIds) {
        // 清空现有选项
        options.clear();

        // 添加新选项
        for (int i = 0; i < names.length; i++) {
            Drawable icon = null;
            // iconIds may be shorter than names, and rows beyond its length get a null icon; for
            // example, three names and one id put an icon only on the first row.
            if (i < iconIds.length) {
                icon = APP.getResources().getDrawable(iconIds[i]);
            }
            options.add(new DialogOption(names[i], icon));
        }
    }

    private void bindViews() {
        optionsContainer = findViewById(R.id.optionsContainer);
        cancelButton = findViewById(R.id.btnCancel);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Only the cancel button closes the dialog, but every click that reaches this method is
        // tracked.
        if (v.getId() == R.id.btnCancel) {
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置对话框样式
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_selection);
        // The pop event is sent from onCreate, which Android runs once per dialog instance, so
        // showing the same dialog again does not report another pop.
        reportWindowPop();
        // 配置对话框窗口
        Window window = getWindow();
        if (window != null) {
            // BOTTOM gravity with MATCH_PARENT width and WRAP_CONTENT height pins the sheet to the
            // bottom edge at full width and only as tall as its rows.
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

        // 绑定视图
        bindViews();

        // 设置通用按钮监听器
        cancelButton.setOnClickListener(this);

        // 根据选项数量动态加载选项
        populateOptions();
    }

    // 数据类
    private static class DialogOption {
        private String text;
        private Drawable icon;

        public DialogOption(String text, Drawable icon) {
            this.text = text;
            this.icon = icon;
        }

        public Drawable getIcon() {
            return icon;
        }

        public String getText() {
            return text;
        }
    }

    private void reportWindowPop() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("window_name", "点击关闭弹窗");
            SensorsDataHelper.trackEvent2("pop_window", jsonObject);
        } catch (Exception exception) {
            LOG.e(exception);
        }
    }

    public void setOptionListener(OnOptionSelectedListener listener) {
        this.optionListener = listener;
    }

    // 选项点击回调接口
    public interface OnOptionSelectedListener {
        void onOptionSelected(int position, String optionText);
    }

    /**
     * Closes through Dialog.dismiss and sends the cancel click event when no option was picked.
     */
    final void dismissInternal() {
        super.dismiss();
        if (shouldReportCancel) {
            reportWindowClick("取消");
        }
    }

    final void showInternal() {
        super.show();
    }

    // 关闭交由 DialogMidDrawAdProxy 处理
    @Override
    public void dismiss() {
        // Never calls super.dismiss here; closing is left to DialogMidDrawAdProxy.
        DialogMidDrawAdProxy.onDialogDismiss(this);
    }

    // 显示交由 DialogMidDrawAdProxy 处理
    @Override
    public void show() {
        DialogMidDrawAdProxy.onDialogShow(this);
    }
}
