/*
 * Builds a set-password form in code: a password field, a confirmation field, a tip line and a
 * confirm button. The listener is called only when the first entry is 6 to 16 characters and the
 * confirmation matches it exactly; otherwise the tip explains the problem.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 设置密码表单：两次输入一致、长度 6 到 16 位才提交
 */
public class LoginViewSetPwd extends LinearLayout {

    public interface PasswordSubmitListener {
        void onSubmit(String password);
    }

    private static final int MIN_LENGTH = 6;
    private static final int MAX_LENGTH = 16;

    private EditText passwordEdit;
    private EditText confirmEdit;
    private TextView tipView;
    private PasswordSubmitListener listener;

    public LoginViewSetPwd(Context context) {
        this(context, null);
    }

    public LoginViewSetPwd(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Each helper call also adds the field, so these two lines fix the on-screen order above
        // the tip and button.
        passwordEdit = newPasswordEdit(context, "请输入新密码（6-16位）");
        confirmEdit = newPasswordEdit(context, "请再次输入新密码");
        tipView = new TextView(context);
        addView(tipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Button submit = new Button(context);
        submit.setText("确定");
        addView(submit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordEdit.getText().toString();
                // Length is checked on untrimmed text, so spaces count. For example, 5 characters
                // is too short and 17 too long, and both are checked before the confirmation
                // comparison.
                if (password.length() < MIN_LENGTH || password.length() > MAX_LENGTH) {
                    tipView.setText("密码长度为6-16位");
                } else if (!password.equals(confirmEdit.getText().toString())) {
                    tipView.setText("两次输入的密码不一致");
                } else {
                    // The tip is cleared before notifying, so a previous error does not stay on
                    // screen after a good submit.
                    tipView.setText("");
                    if (listener != null) {
                        listener.onSubmit(password);
                    }
                }
            }
        });
    }

    private EditText newPasswordEdit(Context context, String hint) {
        EditText edit = new EditText(context);
        edit.setHint(hint);
        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        addView(edit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return edit;
    }

    public void setPasswordSubmitListener(PasswordSubmitListener listener) {
        this.listener = listener;
    }
}
