/*
 * Presenter for the forgot-password login fragment: it forwards phone-code and typed logins to a
 * LoginModel and turns the model's callbacks into navigation, dialogs and activity results. The
 * constructor wires itself as the model's list, UI and error callback and registers a broadcast
 * receiver for login-finish and password-change actions. onDestroy must run to unregister that
 * receiver. Phone numbers the server reports as unregistered are remembered in phoneNumbers, and
 * later logins with those names are forced to the phone login type.
 */
package com.torbedor.iReader.ui.presenter;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;

import com.dj.cihuai.R;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.account.Login.model.LoginModel;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.ui.fragment.LoginForgetpwdFragment;
import com.torbedor.iReader.ui.fragment.LoginFragment;
import com.torbedor.iReader.ui.fragment.LoginSetpwdFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.ArrayList;

/**
 * 此类为忘记密码的Presenter类
 */
public class LoginForgetpwdPresenter extends FragmentPresenter<LoginForgetpwdFragment> implements
        LoginModel.ChapListCallback, LoginModel.UiCallback, LoginModel.ErrorCallback, LoginBroadReceiver.LoginStateListener{

    /**
     * Built from the fragment's activity, so the fragment must already be attached when the
     * presenter is constructed.
     */
    private final LoginModel loginModel;
    /**
     * Last number passed to loginWithPhoneCode; onLoginFailed records it, and the dialog handler
     * re-sends to it.
     */
    private String currentPhone;
    private LoginBroadReceiver loginReceiver;
    /**
     * Lazily created on the first 30023 failure and kept free of duplicates.
     */
    private ArrayList<String> phoneNumbers;

    public LoginForgetpwdPresenter(LoginForgetpwdFragment mView) {
        super(mView);
        loginModel = new LoginModel(mView.getActivity());
        loginModel.setChapListCallback(this);
        loginModel.setUiCallback(this);
        loginModel.setErrorCallback(this);
        loginReceiver = new LoginBroadReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("MSG_NOTIFIY_LOGIN_FINISH");
        filter.addAction("MSG_NOTIFIY_CHANGE_PWD_SUCCESSS");
        // Priority 2 sets this receiver's place among ordered receivers for the same actions.
        filter.setPriority(2);
        ActionManager.registerBroadcastReceiver(loginReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActionManager.unregisterBroadcastReceiver(loginReceiver);
    }

    public void loginWithType(LoginType type, String userName, String accessToken) {
        // The UI status is set before the login call, so it is already in place when the model
        // reacts.
        loginModel.setUiStatus(1);
        // 已确认未注册的手机号按手机号方式登录
        if (phoneNumbers != null && phoneNumbers.contains(userName)) {
            type = LoginType.Phone;
        }

        loginModel.login(type, userName, accessToken, "", "");
    }

    public void loginWithPhoneCode(String phoneNum, int areaCode, String code) {
        loginModel.setUiStatus(1);
        loginModel.loginWithPhone(phoneNum, areaCode, code);
        currentPhone = phoneNum;
    }

    @Override
    public void onAccountChanged(String accountString) {
        if (isViewAttached()) {
            getView().setAccount(accountString);
        }
    }

    @Override
    public void onOpenSetPassword(boolean visiable) {
        if (visiable && isViewAttached()) {
            // Opens the set-password screen only when the model asks for it to be visible; the
            // boolean true passed with the login name goes to LoginSetpwdFragment.newInstance.
            getView().getCoverFragmentManager().startFragment(LoginSetpwdFragment.newInstance(loginModel.getLoginName(), true));
        }
    }

    @Override
    public void onLoginRedirect(int errorCode, String method, String loginInfo) {
        if (errorCode == 30055) {
            // A 30055 redirect opens the full login screen with the host activity's intent extras;
            // other codes are ignored.
            final LoginFragment fragment = LoginFragment.newInstance(getView().getActivity().getIntent().getExtras());
            getView().getCoverFragmentManager().startFragment(fragment);
        }
    }

    @Override
    public void onLoginCancelled() {}

    @Override
    public void onFinishFragment(boolean sendCancel) {
        if (isViewAttached()) {
            // Pops only this fragment through the cover manager and leaves the activity running.
            getView().getCoverFragmentManager().finishFragment((BaseFragment) getView());
        }
    }

    @Override
    public void onFinishWithAnimation(boolean sendCancel) {
        if (isViewAttached()) {
            final Intent intent = new Intent();
            // RESULT_FIRST_USER carries the model's phone back to the caller. onFinish does the
            // same without the finish animation.
            intent.putExtra("phone", loginModel.getPhone());
            getView().setResult(Activity.RESULT_FIRST_USER, intent);
            getView().finish();
        }
    }

    public void goBack() {
        getView().getActivity().onBackPressed();
    }

    @Override
    public void onFinish(boolean sendCancel) {
        if (isViewAttached()) {
            final Intent intent = new Intent();
            intent.putExtra("phone", loginModel.getPhone());
            getView().setResult(Activity.RESULT_FIRST_USER, intent);
            getView().finishWithoutAnimation();
        }
    }

    @Override
    public void onLoginFailed(int code) {
        if (!isViewAttached()) {
            return;
        }
        // 手机号未注册
        if (code == 30023) {
            // Recorded before the dialog so that a later loginWithType call using this number
            // switches to the phone login type.
            if (phoneNumbers == null) {
                phoneNumbers = new ArrayList<>();
            }
            if (!phoneNumbers.contains(currentPhone)) {
                phoneNumbers.add(currentPhone);
            }
            if(getView().getActivity() instanceof ActivityBase) {
                ((ActivityBase) getView().getActivity()).setDialogEventListener(new IDefaultFooterListener() {

                    @Override
                    public void onEvent(int event, Object msg) {
                        // Only dialog event 11 acts: it re-sends a phone login for currentPhone
                        // with area code 0 and code "1". Other events just close the dialog.
                        boolean sendCode = event == 11 ? true : false;
                        if (sendCode) {
                            loginModel.loginWithPhone(currentPhone, 0, "1");
                        }
                    }
                }, null);
                Message message = new Message();
                String[] messageText = new String[]{ APP.getString(R.string.phone_number_not_register), APP.getString(R.string.phone_number_not_register_tip) };
                // Handing the message to the activity handler shows the not-registered title and
                // tip with the alert_btn_d button set. No dialog appears unless the activity is an
                // ActivityBase.
                message.what = 3103;
                message.arg1 = R.array.alert_btn_d;
                message.arg2 = 0;
                message.obj = messageText;
                ((ActivityBase) getView().getActivity()).getHandler().sendMessage(message);
            }
            return;

        }
        if (isViewAttached()) {
            // Any failure code other than 30023 asks the fragment to request a picture code.
            getView().requestPcode();
        }
    }


    @Override
    public void onSubmitEnabled(boolean enabled, boolean btnStyle, String text) {
        if (isViewAttached()) {
            getView().setSubmitEnabled(enabled, btnStyle, text);
        }
    }

    @Override
    public void onShowProgress(String arg) {
        if (isViewAttached()) {
            getView().showProgressDialog(arg);
        }
    }

    @Override
    public void onHideProgress() {
        if (isViewAttached()) {
            getView().hideProgressDialog();
        }
    }
}
