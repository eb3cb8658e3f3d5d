/*
 * Builds the phone-and-SMS-code login page in code and acts as the view of LoginPresenter. Taps on
 * send-code, submit, the agreement, the links and the third-party buttons go to the presenter. The
 * public methods in the presenter section are how code state, errors and login results reach the
 * page. The fields mode, agreementNeeded and launcherFor are shared state read and set across
 * these calls. The showPurpose-based methods turn the same layout into binding, password-change or
 * verification pages. A one-second countdown runnable on the code button throttles resends and is
 * removed on destroy.
 */
package com.torbedor.iReader.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.account.LauncherForType;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.LoginPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

/**
 * 登录页：手机号 + 短信验证码登录，第三方登录入口，另用于绑定手机、改密码、校验账号。
 * 页面的用途和来源在 arguments 里（LauncherFor、LauncherBy、launcherExtraParam...），由 LoginPresenter 读取。
 */
public class LoginFragment extends BaseFragment<LoginPresenter> {

    /**
     * Only the WeChat third-party button sets MODE_WEIXIN; switchToPhoneLogin and backToPhoneInput
     * set the mode back to phone.
     */
    private static final int MODE_PHONE = 0;
    private static final int MODE_WEIXIN = 1;
    /**
     * This is the resend delay: the button stays disabled for this many seconds after each
     * countdown start.
     */
    private static final int COUNT_DOWN_SECONDS = 60;

    private int mode = MODE_PHONE;
    /** 登录时要同意协议；绑定手机、改密码、校验账号时不用 */
    private boolean agreementNeeded = true;
    /**
     * The default is a phone login, which requires the agreement; setLauncherFor replaces it.
     */
    private LauncherForType launcherFor = LauncherForType.LoginByPhone;

    private TextView titleView;
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button codeButton;
    private CheckBox agreementCheck;
    private Button submitButton;
    private TextView messageView;
    private View thirdPartyRow;
    private View forgetView;

    /**
     * Holds the seconds still shown on the code button; it is changed only by startCodeCountDown
     * and by the posted runnable on the main thread.
     */
    private int secondsLeft;
    /**
     * Runs once a second while counting, decrementing secondsLeft and reposting itself, or ending
     * the countdown at zero. For example, starting from 60 the text reads 59, 58 … 1, and at the
     * 60th tick the button is reset and re-enabled.
     */
    private final Runnable countDown = new Runnable() {
        @Override
        public void run() {
            // Stops quietly if the view was never built.
            if (codeButton == null) {
                return;
            }
            secondsLeft--;
            if (secondsLeft <= 0) {
                stopCountDown();
            } else {
                codeButton.setText(secondsLeft + "秒后重发");
                codeButton.postDelayed(this, 1000);
            }
        }
    };

    public static LoginFragment newInstance(Bundle bundle) {
        LoginFragment fragment = new LoginFragment();
        // The arguments are a copy, so later changes to the caller's bundle do not reach this
        // page; a null bundle becomes an empty one.
        fragment.setArguments(bundle == null ? new Bundle() : new Bundle(bundle));
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The presenter reads the activity in its constructor, so it is made once attached.
        if (mPresenter == null) {
            // The null check keeps a single presenter across repeated attaches.
            setPresenter(new LoginPresenter(this));
        }
    }

    @Override
    protected boolean isUseToolbar() {
        return false;
    }

    @Override
    protected String getFragmentTitle() {
        return "登录";
    }

    @Override
    protected String getFragmentScreenName() {
        return "登录";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int padding = Util.dipToPixel2(24);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        // A clickable root consumes taps on empty areas of the page, so they do not fall through
        // to views underneath.
        root.setClickable(true);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView back = new TextView(context);
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onBackClicked();
            }
        });
        header.addView(back);
        titleView = new TextView(context);
        titleView.setTextSize(20);
        titleView.setGravity(Gravity.CENTER);
        // Zero width with weight 1 lets the title take all the width left beside the back link.
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(header, matchWrap());

        phoneEdit = new EditText(context);
        phoneEdit.setHint("请输入手机号");
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        root.addView(phoneEdit, matchWrap());

        LinearLayout codeRow = new LinearLayout(context);
        codeRow.setOrientation(LinearLayout.HORIZONTAL);
        codeEdit = new EditText(context);
        codeEdit.setHint("请输入验证码");
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeRow.addView(codeEdit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        codeButton = new Button(context);
        codeButton.setText("获取验证码");
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode();
            }
        });
        codeRow.addView(codeButton);
        root.addView(codeRow, matchWrap());

        messageView = new TextView(context);
        root.addView(messageView, matchWrap());

        agreementCheck = new CheckBox(context);
        agreementCheck.setText("我已阅读并同意用户协议和隐私政策");
        agreementCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter's agreement flag follows each tap, and the tap is reported with
                // the new checked state.
                mPresenter.setCheckedAgreement(agreementCheck.isChecked());
                mPresenter.reportClickItemWithContentNumber("隐私协议", agreementCheck.isChecked());
            }
        });
        root.addView(agreementCheck, matchWrap());

        LinearLayout agreementRow = new LinearLayout(context);
        agreementRow.setOrientation(LinearLayout.HORIZONTAL);
        agreementRow.addView(link(context, "《用户协议》", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.openUserAgreement();
            }
        }));
        agreementRow.addView(link(context, "《隐私政策》", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.openPrivacyPolicy();
            }
        }));
        root.addView(agreementRow, matchWrap());

        submitButton = new Button(context);
        submitButton.setText("登录");
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        root.addView(submitButton, matchWrap());

        forgetView = link(context, "忘记密码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.openForgetPassword();
            }
        });
        root.addView(forgetView, matchWrap());

        LinearLayout thirdParty = new LinearLayout(context);
        thirdParty.setOrientation(LinearLayout.HORIZONTAL);
        thirdParty.setGravity(Gravity.CENTER);
        // The four third-party buttons share one handler, built by thirdPartyButton.
        thirdParty.addView(thirdPartyButton(context, "本机号码", LoginType.PlatformPhone));
        thirdParty.addView(thirdPartyButton(context, "微信", LoginType.ThirdPlatformWeixin));
        thirdParty.addView(thirdPartyButton(context, "QQ", LoginType.ThirdPlatformQQ));
        thirdParty.addView(thirdPartyButton(context, "抖音", LoginType.TikTok));
        thirdPartyRow = thirdParty;
        root.addView(thirdParty, matchWrap());

        // This is the default title; a later showPurpose call replaces it.
        titleView.setText("手机号登录");
        return root;
    }

    private static LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static TextView link(Context context, String text, View.OnClickListener listener) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setPadding(0, Util.dipToPixel2(8), Util.dipToPixel2(8), Util.dipToPixel2(8));
        view.setOnClickListener(listener);
        return view;
    }

    private Button thirdPartyButton(Context context, String text, final LoginType type) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.reportLoginTypeClick(type);
                // The mode must change before onThirdPartyLoginSelected, so isWeixinLogin already
                // reports the choice during that call; the other types leave mode unchanged.
                if (type == LoginType.ThirdPlatformWeixin) {
                    mode = MODE_WEIXIN;
                }
                mPresenter.onThirdPartyLoginSelected(type);
            }
        });
        return button;
    }

    private String getPhone() {
        return phoneEdit.getText().toString().trim();
    }

    /**
     * An empty number stops here with a prompt. Otherwise the button stays disabled, blocking
     * double requests, until stopCountDown runs via showCodeError, backToPhoneInput, initInputView
     * or the end of a countdown.
     */
    private void requestCode() {
        String phone = getPhone();
        if (TextUtils.isEmpty(phone)) {
            messageView.setText("请输入手机号");
            return;
        }
        messageView.setText("");
        codeButton.setEnabled(false);
        mPresenter.verifyPhoneCode(phone, 0);
    }

    /**
     * Both fields must be non-empty. When the agreement is required and unchecked, login waits for
     * the dialog's accept event instead of going ahead. The accepted path ticks the box and logs
     * in without the "登录" click report.
     */
    private void submit() {
        final String phone = getPhone();
        final String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            messageView.setText("请输入手机号和验证码");
            return;
        }
        if (isAgreementRequired() && !agreementCheck.isChecked()) {
            mPresenter.showAgreementDialog(new IDefaultFooterListener() {
                @Override
                public void onEvent(int eventCode, Object data) {
                    // 11 accepts the agreement and goes on with the login.
                    if (eventCode == 11) {
                        updateAgreementCheck(true);
                        mPresenter.submitLogin(LoginType.Phone, phone, code, "1");
                    }
                }
            });
            return;
        }
        mPresenter.reportClickItem("登录");
        mPresenter.submitLogin(LoginType.Phone, phone, code, "1");
    }

    /**
     * True only while agreementNeeded holds and the page is one of the three login launcher types;
     * any show method that calls showPurpose turns agreementNeeded off.
     */
    private boolean isAgreementRequired() {
        return agreementNeeded && (launcherFor == LauncherForType.LOGIN || launcherFor == LauncherForType.LoginByWx
                || launcherFor == LauncherForType.LoginByPhone);
    }

    /**
     * This is the shared reset: it cancels any pending tick, re-enables the button and restores
     * its label, whether or not a countdown is pending.
     */
    private void stopCountDown() {
        if (codeButton != null) {
            codeButton.removeCallbacks(countDown);
            codeButton.setEnabled(true);
            codeButton.setText("获取验证码");
        }
    }

    /*---------------------------------- 给 LoginPresenter 的 ----------------------------------*/

    public boolean isWeixinLogin() {
        return mode == MODE_WEIXIN;
    }

    public boolean isPhoneLogin() {
        return mode == MODE_PHONE;
    }

    public void setLauncherFor(LauncherForType launcherFor) {
        this.launcherFor = launcherFor;
    }

    /**
     * Only focuses the phone field; unlike backToPhoneInput, nothing on screen is cleared.
     */
    public void switchToPhoneLogin() {
        mode = MODE_PHONE;
        if (phoneEdit != null) {
            phoneEdit.requestFocus();
        }
    }

    /** 回到填手机号：清掉验证码和倒计时 */
    public void backToPhoneInput() {
        mode = MODE_PHONE;
        // codeEdit is null until the view is built, and all view fields are created together in
        // onCreateView, so this one check covers the fields used here.
        if (codeEdit == null) {
            return;
        }
        codeEdit.setText("");
        messageView.setText("");
        // Unlocks the phone field that fillPhone may have disabled.
        phoneEdit.setEnabled(true);
        stopCountDown();
    }

    /**
     * Clears the code and the message and ends the countdown, but leaves the phone field and its
     * enabled state unchanged.
     */
    public void initInputView() {
        if (codeEdit == null) {
            return;
        }
        codeEdit.setText("");
        messageView.setText("");
        stopCountDown();
    }

    public void updateAgreementCheck(boolean checked) {
        if (agreementCheck != null) {
            agreementCheck.setChecked(checked);
        }
        // The presenter is updated even when the checkbox does not exist yet.
        mPresenter.setCheckedAgreement(checked);
    }

    public void showBindPhone() {
        showPurpose("绑定手机号", "绑定");
    }

    public void showChangePwd(String phone) {
        showPurpose("修改密码", "下一步");
        fillPhone(phone);
    }

    public void showNeedVerify(String phone) {
        showPurpose("验证账号", "验证");
        fillPhone(phone);
    }

    public void showNeedBind() {
        showPurpose("绑定手机号后登录", "绑定");
    }

    private void showPurpose(String title, String submitText) {
        // The flag is cleared before the null check, so the agreement stays off even when this is
        // called before the view exists; in that case the title, button text and hidden rows are
        // left unchanged.
        agreementNeeded = false;
        if (titleView == null) {
            return;
        }
        titleView.setText(title);
        submitButton.setText(submitText);
        thirdPartyRow.setVisibility(View.GONE);
        forgetView.setVisibility(View.GONE);
        // The agreement links row stays visible; only the checkbox is hidden.
        agreementCheck.setVisibility(View.GONE);
    }

    /**
     * A non-empty number is filled in and locked; an empty or null number leaves the field
     * editable and unchanged.
     */
    private void fillPhone(String phone) {
        if (!TextUtils.isEmpty(phone) && phoneEdit != null) {
            phoneEdit.setText(phone);
            phoneEdit.setEnabled(false);
        }
    }

    public void showCodeError(String msg) {
        if (messageView != null) {
            messageView.setText(msg);
        }
        // Ending any countdown lets the user request a new code at once.
        stopCountDown();
    }

    public void startCodeCountDown() {
        if (codeButton == null) {
            return;
        }
        // Removing the pending tick first means a restart never runs two countdown chains; for
        // example, restarting with 40 seconds left goes straight back to 60.
        codeButton.removeCallbacks(countDown);
        codeButton.setEnabled(false);
        secondsLeft = COUNT_DOWN_SECONDS;
        codeButton.setText(secondsLeft + "秒后重发");
        codeButton.postDelayed(countDown, 1000);
    }

    /**
     * Success clears the message. A failure shows the given message or, when that is empty, a
     * default that tells the attempt limit apart from other failures.
     */
    public void showLoginResult(boolean success, boolean exceedLimit, String msg) {
        if (messageView == null) {
            return;
        }
        if (success) {
            messageView.setText("");
        } else if (exceedLimit) {
            messageView.setText(TextUtils.isEmpty(msg) ? "尝试次数过多，请稍后再试" : msg);
        } else {
            messageView.setText(TextUtils.isEmpty(msg) ? "登录失败" : msg);
        }
    }

    public void onPageResume() {
        mPresenter.reportLoginPageEnter();
    }

    public void onPagePause() {
        // Hides the soft keyboard using the phone field's window token, which covers any field in
        // the same window.
        if (getActivity() != null && phoneEdit != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
            }
        }
    }

    @Override
    public boolean onBackPress() {
        // With no presenter the back press is not consumed.
        return mPresenter != null && mPresenter.handleBackPress();
    }

    @Override
    public void onDestroy() {
        // Pending ticks are removed before destruction, so the runnable does not touch a torn-down
        // page.
        if (codeButton != null) {
            codeButton.removeCallbacks(countDown);
        }
        super.onDestroy();
        // The hosting LoginActivity is told of the closed page only after super.onDestroy has run.
        if (getActivity() instanceof LoginActivity) {
            ((LoginActivity) getActivity()).onLoginPageClosed(this);
        }
    }
}
