/*
 * Forgot-password screen: it inflates account_forgetpwd and wires its LoginViewPcode to two
 * listeners that forward to the presenter, which is created in onAttach. Submitting sends the
 * account and code as a Forget login, and asking for a code calls loginWithPhoneCode with a fixed
 * third argument. The presenter drives the view back through requestPcode, setSubmitEnabled and
 * setAccount, which need onCreateView to have assigned loginView first. Gestures are off, the
 * screen enters with pushBottomInAnimation, and back navigation goes through the presenter.
 */
package com.torbedor.iReader.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dj.cihuai.R;
import com.torbedor.iReader.account.Login.ui.LoginViewPcode;
import com.torbedor.iReader.account.Login.ui.LoginTypeListener;
import com.torbedor.iReader.account.Login.ui.PcodeListener;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.LoginForgetpwdPresenter;

public class LoginForgetpwdFragment extends BaseFragment<LoginForgetpwdPresenter> {

    private View rootView;
    private LoginViewPcode loginView;

    /**
     * Ignores the type the view reports and always sends LoginType.Forget.
     */
    private LoginTypeListener loginListener = new LoginTypeListener() {
        @Override
        public void onLogin(LoginType type, String account, String pcode) {
            mPresenter.loginWithType(LoginType.Forget, account, pcode);
        }
    };

    private PcodeListener pcodeListener = new PcodeListener() {
        @Override
        public void onGetPcode(String account, int channel) {
            mPresenter.loginWithPhoneCode(account, channel, "1");
        }
    };


    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.forget_pwd_title);
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }

    /**
     * Entering returns a style resource and leaving returns an anim resource; both are handed back
     * as plain ints.
     */
    @Override
    protected int onCreateAnimation(boolean enter) {
        if (enter) {
            return R.style.pushBottomInAnimation;
        } else {
            return R.anim.options_panel_exit;
        }
    }

    public void requestPcode() {
        loginView.setPcodeState(0);
    }

    public void setSubmitEnabled(boolean accountEnable, boolean pcodeEnable, String tip) {
        loginView.setInputState(accountEnable, pcodeEnable, tip);
    }

    /**
     * Fills in the account, locks its input while leaving the code input enabled with an empty
     * tip, then redraws the view.
     */
    public void setAccount(String account) {
        loginView.setAccount(account);
        loginView.setInputState(false, true, "");
        loginView.refreshState();
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.forget_pwd_title);
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.forget_pwd_title);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created on attach, before onCreateView, so the listeners' mPresenter calls always find a
        // presenter.
        this.setPresenter(new LoginForgetpwdPresenter(this));
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent, hence the lint suppression; layout params on the XML root are
        // therefore not applied.
        rootView = inflater.inflate(R.layout.account_forgetpwd, null);
        loginView = rootView.findViewById(R.id.login_view);
        loginView.setLoginListener(loginListener);
        loginView.setPcodeListener(pcodeListener);
        loginView.setSubmitText("提交");
        loginView.applyForgetPwdStyle();
        return rootView;
    }

    @Override
    public void onNavigationClick(View v) {
        mPresenter.goBack();
    }
}
