/*
 * Set-password screen: newInstance stores a pcodeSid string and an isForgetPwd flag in the
 * arguments, and onAttach creates the SetPwdPresenter. onCreateView inflates account_main_setpwd
 * and hooks the LoginViewSetPwd submit listener, so an entered password reaches the presenter's
 * submitPassword. It also sets the LoginModel login scene to 1. Like the forgot-password screen,
 * it disables gestures, enters with pushBottomInAnimation, and routes back navigation to the
 * presenter.
 */
package com.torbedor.iReader.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dj.cihuai.R;
import com.torbedor.iReader.account.Login.model.LoginModel;
import com.torbedor.iReader.account.Login.ui.LoginViewSetPwd;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.SetPwdPresenter;

public class LoginSetpwdFragment extends BaseFragment<SetPwdPresenter> {

    /**
     * Fires only from the view built in onCreateView, which runs after onAttach has set
     * mPresenter.
     */
    private LoginViewSetPwd.PasswordSubmitListener passwordListener = new LoginViewSetPwd.PasswordSubmitListener() {
        @Override
        public void onSubmit(String password) {
            mPresenter.submitPassword(password);
        }
    };

    public static LoginSetpwdFragment newInstance(String pcodeSid, boolean isForgetPwd) {
        LoginSetpwdFragment fragment = new LoginSetpwdFragment();
        Bundle bundle = new Bundle();
        bundle.putString("pcodeSid", pcodeSid);
        bundle.putBoolean("isForgetPwd", isForgetPwd);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void assembleToolbar() {
        // The title is a literal string rather than a resource, the same text as the screen name
        // and fragment title below.
        mToolbar.setTitle("设置密码");
    }

    @Override
    protected String getFragmentScreenName() {
        return "设置密码";
    }

    @Override
    protected String getFragmentTitle() {
        return "设置密码";
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }


    @Override
    protected int onCreateAnimation(boolean enter) {
        if (enter) {
            return R.style.pushBottomInAnimation;
        } else {
            return R.anim.options_panel_exit;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setPresenter(new SetPwdPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.account_main_setpwd, null);
        LoginViewSetPwd loginView = view.findViewById(R.id.setpwd);
        loginView.setPasswordSubmitListener(passwordListener);
        // Runs each time the view is created, so the scene is set again whenever the view is
        // rebuilt.
        LoginModel.setLoginScene(1);
        return view;
    }

    @Override
    public void onNavigationClick(View v) {
        mPresenter.goBack();
    }
}
