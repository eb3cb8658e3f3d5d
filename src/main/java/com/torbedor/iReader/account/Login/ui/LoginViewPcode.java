/*
 * Builds a phone plus code form in code: account field, code field with a send button, tip line
 * and submit button. The send button starts a 60-second countdown before calling PcodeListener.
 * Submit passes the trimmed account and code to LoginTypeListener as a Phone login. Submit is
 * enabled only while both fields hold text and the code field is enabled, and it is rechecked
 * after every edit and state change.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.account.LoginType;

/**
 * 手机号 + 验证码表单：获取验证码（60 秒内不能重发）、提交
 */
public class LoginViewPcode extends LinearLayout {

    private static final int COUNT_DOWN_SECONDS = 60;

    private EditText accountEdit;
    private EditText pcodeEdit;
    private Button pcodeButton;
    private TextView tipView;
    private Button submitButton;

    private LoginTypeListener loginListener;
    private PcodeListener pcodeListener;

    private int secondsLeft;
    /**
     * One tick per second. Starting from 60, the button reads 59 after the first tick, and on the
     * sixtieth tick secondsLeft hits 0 and the button resets to its initial state.
     */
    private final Runnable countDown = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft <= 0) {
                setPcodeState(0);
            } else {
                pcodeButton.setText(secondsLeft + "秒后重发");
                postDelayed(this, 1000);
            }
        }
    };

    public LoginViewPcode(Context context) {
        this(context, null);
    }

    public LoginViewPcode(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        accountEdit = new EditText(context);
        accountEdit.setHint("请输入手机号");
        accountEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        addView(accountEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout pcodeRow = new LinearLayout(context);
        pcodeRow.setOrientation(HORIZONTAL);
        pcodeEdit = new EditText(context);
        pcodeEdit.setHint("请输入验证码");
        pcodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        pcodeRow.addView(pcodeEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        pcodeButton = new Button(context);
        pcodeButton.setText("获取验证码");
        pcodeRow.addView(pcodeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(pcodeRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        tipView = new TextView(context);
        addView(tipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        submitButton = new Button(context);
        submitButton.setText("登录");
        addView(submitButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        pcodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = getAccount();
                if (TextUtils.isEmpty(account)) {
                    tipView.setText("请输入手机号");
                    return;
                }
                // The countdown starts before the request is sent and is not undone here if
                // sending fails; the caller must call setPcodeState(0) to allow a quick retry.
                setPcodeState(1);
                if (pcodeListener != null) {
                    // This form always passes channel 0.
                    pcodeListener.onGetPcode(account, 0);
                }
            }
        });
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginListener != null) {
                    // The account and code are not checked here; submit is only clickable once
                    // refreshState has seen both filled in.
                    loginListener.onLogin(LoginType.Phone, getAccount(), pcodeEdit.getText().toString().trim());
                }
            }
        });
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshState();
            }
        };
        accountEdit.addTextChangedListener(watcher);
        pcodeEdit.addTextChangedListener(watcher);
        // Run once at construction, so submit starts disabled.
        refreshState();
    }

    private String getAccount() {
        return accountEdit.getText().toString().trim();
    }

    public void setLoginListener(LoginTypeListener listener) {
        loginListener = listener;
    }

    public void setPcodeListener(PcodeListener listener) {
        pcodeListener = listener;
    }

    public void setSubmitText(String text) {
        submitButton.setText(text);
    }

    /** 忘记密码：先填注册的手机号取验证码，验证码框在取到后才可用 */
    public void applyForgetPwdStyle() {
        accountEdit.setHint("请输入注册的手机号");
        // With the code field disabled, refreshState keeps submit off until a caller re-enables
        // the field, for example via setInputState.
        pcodeEdit.setEnabled(false);
        refreshState();
    }

    /**
     * @param state 0：可以获取验证码；1：已发送，倒计时
     */
    public void setPcodeState(int state) {
        // Any pending tick is removed first, so repeated calls never run two countdowns at once.
        removeCallbacks(countDown);
        if (state == 0) {
            pcodeButton.setEnabled(true);
            pcodeButton.setText("获取验证码");
        } else {
            pcodeButton.setEnabled(false);
            secondsLeft = COUNT_DOWN_SECONDS;
            pcodeButton.setText(secondsLeft + "秒后重发");
            postDelayed(countDown, 1000);
        }
    }

    /**
     * Ends with refreshState because enabling or disabling the code field changes whether submit
     * is allowed.
     */
    public void setInputState(boolean accountEnable, boolean pcodeEnable, String tip) {
        accountEdit.setEnabled(accountEnable);
        pcodeEdit.setEnabled(pcodeEnable);
        tipView.setText(tip);
        refreshState();
    }

    public void setAccount(String account) {
        accountEdit.setText(account);
    }

    /** 有账号和验证码才能提交 */
    public void refreshState() {
        submitButton.setEnabled(!TextUtils.isEmpty(getAccount()) && pcodeEdit.isEnabled()
                && !TextUtils.isEmpty(pcodeEdit.getText().toString().trim()));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the pending tick so the countdown does not keep running after the view is
        // detached.
        removeCallbacks(countDown);
        super.onDetachedFromWindow();
    }
}
