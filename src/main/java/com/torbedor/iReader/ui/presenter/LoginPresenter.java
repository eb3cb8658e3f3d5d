/*
 * Drives the login fragment: it reads the launch arguments to pick the page's mode (plain login,
 * bind or change phone, change password, verify or bind an account), forwards user actions to a
 * LoginModel, and turns the model's callbacks back into view updates, navigation and analytics
 * events. The constructor makes the presenter every callback of the model and the listener of a
 * broadcast receiver, which onDestroy unregisters. launcherFor, set in onViewCreated, chooses the
 * view layout and the state and purpose codes sent with verify-code and login requests, and
 * isLoginFlow limits analytics to the plain login modes. A finished login is announced by an
 * ordered broadcast, posted after the delay that AccountHelper.finishLogin returns.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Entrance.EntranceRouter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.account.LauncherForType;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.account.Login.model.LoginHelper;
import com.torbedor.iReader.account.Login.model.LoginModel;
import com.torbedor.iReader.account.LoginListener;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.LoginForgetpwdFragment;
import com.torbedor.iReader.ui.fragment.LoginFragment;
import com.torbedor.iReader.ui.fragment.LoginSetpwdFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single sink for the model's code, state and login callbacks, the login-finish
 * broadcast and the third-party authorization result, so each callback checks isViewAttached
 * before touching the fragment.
 */
public class LoginPresenter extends FragmentPresenter<LoginFragment> implements LoginModel.ChapListCallback, LoginListener, LoginModel.VerifyCodeCallback, LoginModel.LoginStateCallback, LoginBroadReceiver.LoginStateListener, com.torbedor.iReader.thirdAuthor.ThirdAuthorHelper.OnAuthorizeListener {

    /**
     * 当前的登录方式
     * */
    private LoginType loginType;

    /**
     * 跳转登录的来源
     */
    private LauncherByType launcherBy;

    /**
     * 登录页的用途
     * */
    private LauncherForType launcherFor;

    /**是否已经请求过验证码*/
    private boolean popupShown;

    /** 是否已经勾选了用户协议*/
    private boolean checkedAgreement;


    /**
     * 默认选择的账号类型
     * */
    private LoginType defaultLoginType;

    /**
     * The fragment's argument bundle, kept so startThirdAuthor can pass it on as extras; it is set
     * in onCreate and again in onViewCreated.
     */
    private Bundle arguments;

    /**登录时输入的用户名*/
    private String userName = "";

    /**传入的手机号*/
    private String loginPhoneNum;


    /**传入的用户名*/
    private String loginUserName;

    /**登录来源*/
    private String loginFromSource;

    /**
     * 触发登录的入口来源
     * */
    private String sourceDetail;


    /**登录的异步事件处理器*/
    private Handler handler = new Handler(Looper.myLooper());

    /**
     * Created in the constructor and never replaced, so a later null check on it only matters if
     * construction failed.
     */
    private LoginModel  loginHelper;

    /**监听登录广播*/
    private LoginBroadReceiver loginReceiver;
    
    /**新用户红包金币*/
    private float newUserRedEnvelopeCoin,newUserRedEnvelopeMonthCoin;

    /**登录奖励金币数*/
    private float loginReward;

    /**登录奖励（月）*/
    private float loginRewardMonth;
    /** 福利登录参数*/
    private String welfareLoginParams;


    /**
     * Order matters: the model must have all its callbacks set before any request goes out, and
     * the receiver registered here stays registered until onDestroy, so each presenter instance
     * must be destroyed to avoid a leaked receiver.
     */
    public LoginPresenter(LoginFragment view) {
        super(view);

        loginHelper = new LoginModel(view.getActivity());
        loginHelper.setLoginCallback(this);
        loginHelper.setLoginListener(this);
        loginHelper.setVerifyCodeCallback(this);
        loginHelper.setLoginStateCallback(this);

        loginReceiver = new LoginBroadReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        // The same action that notifyLoginFinished broadcasts, so this presenter also receives its
        // own login-finish message.
        intentFilter.addAction("MSG_NOTIFIY_LOGIN_FINISH");
        intentFilter.setPriority(3);
        ActionManager.registerBroadcastReceiver(loginReceiver, intentFilter);
    }

    /**
     * Returns the label of the input mode the view is showing, or an empty string when it is
     * neither mode, which still gets reported as the position value.
     */
    private String getLoginMethodName() {
        if (getView().isWeixinLogin()) {
            return "微信登录";
        } else if (getView().isPhoneLogin()) {
            return "手机号登录";
        }
        return "";
    }

    public void onBackClicked() {
        getView().getActivity().onBackPressed();
        reportClickItem("返回");
    }

    /**
     * 跳转到解绑页面
     * */
    public void openUnbindPage(){
        EntranceRouter.startUrl(URL.URL_UNBIND_PAGE);
        EventMapData mapData=new EventMapData();
        mapData.page_type="account_code";
        mapData.page_name="验证码校验账号";
        mapData.cli_res_type="change";
        Util.clickEvent(mapData);
    }


    /**
     * Opens the forgot-password page over this one with request code 1; nothing happens if the
     * fragment is already gone.
     */
    public void openForgetPassword() {

        if (getView() != null) {

            getView().getCoverFragmentManager().startFragmentForResult(new LoginForgetpwdFragment(), 1);
        }
    }

    /**
     * 展示协议Dialog
     *
     * */
    public void showAgreementDialog(IDefaultFooterListener listener){
        if (!isViewAttached()) {
            return;
        }

        // The layout root is cast straight to TextView, so the dialog layout must have a TextView
        // as its root.
        TextView view = (TextView) View.inflate(getView().getActivity(), R.layout.dialog_agreement_privacy_policy, null);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = Util.dipToPixel2(24);
        layoutParams.rightMargin = Util.dipToPixel2(24);
        layoutParams.topMargin = Util.dipToPixel2(24);
        view.setLayoutParams(layoutParams);

        view.setText("根据相关政策要求，需要阅读并同意“用户协议和隐私政策”后才能进行登录操作。");

        AlertDialogController controller = new AlertDialogController();
        // The button labels come from the alert_login_agreement array, and the caller's listener
        // gets the chosen button through setListenerResult.
        controller.showDialog(getView().getActivity(), view, "", R.array.alert_login_agreement, true, false);
        controller.setListenerResult(listener);
    }

    /**
     * 处理返回事件
     */
    public boolean handleBackPress() {
        //已经请求过验证码
        if(popupShown&&isViewAttached()&&getView().getActivity() instanceof ActivityBase){
            //手机号登录时弹窗确认是否退出
            if(mView.isPhoneLogin()){
                ((ActivityBase) getView().getActivity()).setDialogEventListener(new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int what, Object msg) {
                        boolean exitLogin=false;
                        // Any other button code leaves exitLogin false, so the dialog simply
                        // closes and the page stays.
                        if (what==11) {
                            //继续登录
                            reportWindowEvent("click_window", "手机号登录", "未完成验证提醒弹窗", "继续登录");
                        } else if (what==12) {
                            //暂不登录
                            reportWindowEvent("click_window", "手机号登录", "未完成验证提醒弹窗", "暂不登录");
                            exitLogin=true;
                        }
                        if(exitLogin&&isViewAttached()) {
                            //如果是手机号登录，直接退出登录页面
                            if (LauncherForType.LoginByPhone == launcherFor) {
                                getView().finish();
                            }

                            //否则回到输入手机号的页面
                            else {
                                mView.backToPhoneInput();
                            }

                        }
                    }

                },null);

                //开启Dialog
                ((ActivityBase) getView().getActivity()).getAlertDialogController().showBaseContentTxtAndBtnDialog(getView().getActivity(), "未完成验证，确定退出登录页?", "暂不登录", "继续登录", true, true, false);

                //上报弹窗
                reportWindowEvent("popup_Window", "手机号登录", "未完成验证提醒弹窗", null);

                return true;
            }
        }
        //手机号登录页点击返回
        else if (mView.isPhoneLogin()) {
            if(launcherFor == LauncherForType.LoginByPhone) {
                //直接finish掉就行
            }
            else {
                mView.backToPhoneInput();
                return true;
            }
        }
        AccountHelper.finishLogin(false);
        return false;
    }


    /**
     * 开启第三方应用进行登录授权
     * */
    private void startThirdAuthor(){
        if(isViewAttached()) {
            // The agreement flag is reset before it is passed on, so the helper always receives
            // false here.
            checkedAgreement =false;

            com.torbedor.iReader.thirdAuthor.ThirdAuthorHelper.getInstance().setAgreementAccepted(isCheckedAgreement());
            com.torbedor.iReader.thirdAuthor.ThirdAuthorHelper.getInstance().setExtras(arguments);
            com.torbedor.iReader.thirdAuthor.ThirdAuthorHelper.getInstance().setListener(this);
            // The result comes back through onAuthorizeResult, which hides the progress dialog
            // that onThirdPartyLoginSelected showed.
            com.torbedor.iReader.thirdAuthor.ThirdAuthorHelper.getInstance().startAuthorize(APP.getAppContext());
        }
    }

    /**
     * Each third-party type is handed to the model with the launch source and trigger position;
     * for PlatformPhone without a network the view falls back to manual phone entry instead of
     * starting authorization. The chosen type is stored afterwards for every branch, including
     * unknown types, and later feeds reportToastEvent and LoginHelper.setLoginType.
     */
    public void onThirdPartyLoginSelected(LoginType type) {
        switch (type) {
            case ThirdPlatformWeibo:

                loginHelper.loginByThirdPlatform("weibo", loginFromSource, sourceDetail);

                break;
            case ThirdPlatformWeixin:

                loginHelper.loginByThirdPlatform("weixin", loginFromSource, sourceDetail);

                break;

            case ThirdPlatformQQ:

                loginHelper.loginByThirdPlatform("qq", loginFromSource, sourceDetail);

                break;

            case TikTok:

                loginHelper.loginByThirdPlatform("tiktok", loginFromSource, sourceDetail);

                break;

            case PlatformPhone:
                if (NetUtil.isNetInvalid()) {
                    getView().switchToPhoneLogin();
                }
                else {
                    showProgress("登录授权中,请稍候");
                    startThirdAuthor();
                }
                break;

            default:
                break;
        }
        this.loginType = type;
    }

    public void reportLoginTypeClick(LoginType type) {
        reportClickItem(getLoginTypeLabel(type));
    }

    /**
     * Like the other report methods, it does nothing outside the plain login modes and swallows
     * any JSON or tracking error, so analytics can never break the login UI. With org.json,
     * putting a null value removes the key, so a null sourceDetail is simply left out.
     */
    public void reportClickItem(String button) {
        if (!isLoginFlow()) {
            return;
        }
        try {
            JSONObject extra = new JSONObject();
            extra.put("block", "Item");
            extra.put("position", getLoginMethodName());
            extra.put("button", button);
            extra.put("source_detail", this.sourceDetail);
            SensorsDataHelper.trackEvent2("click_Item", extra);
            if (PluginRely.isDebuggable()) {
                LOG.D("login_event", "点击布点: " + extra.toString());
            }
        } catch (Exception e) {
        }
    } 

    /**
     * 用户点击获取验证码
     * */
    @Override
    public void onGetCodeClicked(){
        if (isViewAttached()) {
            reportClickItem("获取验证码");
        }
    }

    /**
     * content_number encodes the checkbox state as 1 when checked and 0 otherwise, e.g. status
     * true gives {"content_number":1}.
     */
    public void reportClickItemWithContentNumber(String button, boolean status) {
        if (!isLoginFlow()) {
            return;
        }
        try {
            JSONObject extra = new JSONObject();
            extra.put("block", "Item");
            extra.put("position", getLoginMethodName());
            extra.put("button", button);
            extra.put("content_number", status ? 1 : 0);
            extra.put("source_detail", sourceDetail);
            SensorsDataHelper.trackEvent2("click_Item", extra);
            if (PluginRely.isDebuggable()) {
                LOG.D("login_event", "点击是否同意隐私协议布点: " + extra.toString());
            }
        } catch (Exception e) {
        }
    }

    /**
     * For the popup report the button is null, so the button key is absent and only a click report
     * carries it.
     */
    public void reportWindowEvent(String event, String position, String content, String button) {
        if (!isLoginFlow()) {
            return;
        }
        try {
            JSONObject extra = new JSONObject();
            extra.put("source_detail", sourceDetail);
            extra.put("block", "window");
            extra.put("position", position);
            extra.put("content", content);
            extra.put("button", button);
            SensorsDataHelper.trackEvent2(event, extra);
            if (PluginRely.isDebuggable()) {
                LOG.D("login_event", "弹窗: " + event + "---:" + extra.toString());
            }
        } catch (Exception e) {
        }
    }

    public void reportLoginPageEnter() {
        if (!isLoginFlow()) {
            return;
        }
        try {
            JSONObject extra = new JSONObject();
            extra.put("block", "page");
            extra.put("position", "访问登录页");
            extra.put("content", getLoginMethodName());
            extra.put("source_detail", sourceDetail);
            SensorsDataHelper.trackEvent2("enter_Page", extra);
            if (PluginRely.isDebuggable()) {
                LOG.D("login_event", "登录页曝光布点: " + extra.toString());
            }
        } catch (Exception e) {
        }
    }

    /**
     * content is the label of the stored loginType; for types without a label, such as the default
     * branch of getLoginTypeLabel, the key is dropped.
     */
    private void reportToastEvent(String errMsg, boolean success) {
        if (!isLoginFlow()) {
            return;
        }
        try {
            JSONObject extra = new JSONObject();
            extra.put("source_detail", sourceDetail);
            extra.put("block", "toast");
            extra.put("content", getLoginTypeLabel(loginType));
            extra.put("result", success ? "success" : "fail");
            extra.put("err_msg", errMsg);
            SensorsDataHelper.trackEvent2("popup_Toast", extra);
            if (PluginRely.isDebuggable()) {
                LOG.D("login_event", "登录结果: " + " " + extra.toString());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns null for a null type and for any type without a label; Phone and PlatformPhone share
     * the same label.
     */
    public String getLoginTypeLabel(LoginType type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case ThirdPlatformWeixin:
                return "微信登录";
            case ThirdPlatformQQ:
                return "QQ登录";
            case PlatformPhone:
            case Phone:
                return "手机号登录";
            case TikTok:
                return "抖音登录";
            default:
                return null;
        }
    }

    /**
     * 发送登录完成的消息
     * @param loginSuccess 登录是否成功
     * */
    @Override
    public void notifyLoginFinished(final boolean loginSuccess) {
        // The type and welfare parameters are saved on success in LOGIN mode, and in LoginByWx or
        // LoginByPhone mode whatever the result, since && binds tighter than ||.
        if (!isViewAttached()) {
            return;
        }
        if (loginSuccess && launcherFor == LauncherForType.LOGIN
                || launcherFor == LauncherForType.LoginByWx
                || launcherFor == LauncherForType.LoginByPhone) {
            LoginHelper.setLoginType(loginType.getValue());
            LoginHelper.setWelfareParams(welfareLoginParams);
        }
        reportToastEvent(null, loginSuccess);
        // Posting defers the finish work until after the current callback returns. finishLogin
        // returns a delay in milliseconds; the broadcast waits that long, and needFinishAnimation
        // is true only when the delay is 0, e.g. a delay of 300 sends it 300 ms later with
        // needFinishAnimation false.
        handler.post(new Runnable() {
            @Override
            public void run() {
                final int delay=AccountHelper.finishLogin(loginSuccess);

                // Checked again after each hop because the fragment can detach while the posted
                // work waits.
                if(!isViewAttached()) {
                    return;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!isViewAttached()){
                            return;
                        }

                        Intent intent = new Intent("MSG_NOTIFIY_LOGIN_FINISH");
                        intent.putExtra("loginSuccess", loginSuccess);
                        intent.putExtra("needFinishAnimation", delay == 0);
                        ActionManager.sendOrderedBroadcast(intent);
                    }
                }, delay);
            }
        });

        //如果是修改密码，修改密码成功后修改登录状态
        if (loginSuccess && launcherFor == LauncherForType.CHANGE_PWD) {
            LoginModel.updateState(2);
        }
    }

    @Override
    public void onSetPasswordRequired(boolean success) {
        if (success&&isViewAttached()) {
            // Opens the set-password page with the account info the model holds, on top of the
            // current page.
            getView().getCoverFragmentManager().startFragment(LoginSetpwdFragment.newInstance(loginHelper.getAccountInfo(), false));
        }
    }


    /**
     * 填充传入的数据
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Defaults are set first, so a missing bundle or missing keys still give launcherBy Unknow
        // and launcherFor LoginByPhone.
        loginType = defaultLoginType = LoginHelper.getLoginType();
        launcherBy = LauncherByType.Unknow;
        launcherFor = LauncherForType.LoginByPhone;
        Bundle bundle = getView().getArguments();
        arguments = bundle;
        if (bundle != null) {
            Serializable seLauncherBy = bundle.getSerializable("LauncherBy");
            Serializable seLauncherFor = bundle.getSerializable("LauncherFor");
            launcherBy = seLauncherBy != null ? (LauncherByType) seLauncherBy : LauncherByType.Unknow;
            launcherFor = seLauncherFor != null ? (LauncherForType) seLauncherFor : LauncherForType.LoginByPhone;

            loginPhoneNum = bundle.getString("LoginPhoneNum");
            loginUserName = bundle.getString("LoginUserName");

            Bundle extraParams = bundle.getBundle("launcherExtraParam");
            if (extraParams != null) {
                loginFromSource = extraParams.getString("loginFromSource");
                sourceDetail = extraParams.getString("loginTriggerPosition");
                // The coin amounts default to -1 when the extra bundle lacks them, but stay 0 when
                // there is no extra bundle at all.
                newUserRedEnvelopeCoin = extraParams.getFloat("newUser_red_envelope_coin", -1);
                newUserRedEnvelopeMonthCoin = extraParams.getFloat("newUser_red_envelope_month_coin", -1);
                welfareLoginParams=extraParams.getString("welfare_login_params");
            }
            applyBindPhoneFlag(bundle);
            // Read last so it overrides any earlier value; updateViewByLauncherFor, which runs
            // next, uses it to set the checkbox in the default mode.
            checkedAgreement =bundle.getBoolean("isCheckedAgreement");
        }
        // launcherFor must be final before this call, since it chooses which view layout to show.
        updateViewByLauncherFor();
        setDialogCancelListener();
        //记录打开登录页的时间
        SPHelper.getInstance().setLong("login_remind_time", System.currentTimeMillis());
        HashMap<String, String> event = new HashMap<>();
        // The origin is sent as the enum ordinal, so reordering LauncherByType changes the
        // reported values.
        event.put("origin", String.valueOf(launcherBy.ordinal()));
        BEvent.event("launchLogin", event);
    }

    /**
     * Only BIND_PHONE, CHANGE_PWD and the default branch call initInputView; every other mode,
     * including LOGIN and LoginByWx, falls to the default and is shown as LoginByPhone in the
     * view.
     */
    private void updateViewByLauncherFor() {
        switch (launcherFor) {
            case BIND_PHONE:
                getView().showBindPhone();
                getView().initInputView();
                break;

            case CHANGE_PHONE_NEW:
                getView().showBindPhone();
                break;

            case CHANGE_PWD:
                getView().showChangePwd(loginPhoneNum);
                getView().initInputView();
                break;

            case NEED_VERIFY:
                getView().showNeedVerify(loginPhoneNum);
                break;
            case NEED_BIND:
                getView().showNeedBind();
                break;

            default:
                getView().setLauncherFor(LauncherForType.LoginByPhone);
                getView().initInputView();
                getView().updateAgreementCheck(isCheckedAgreement());
                break;
        }
    }

    /**
     * Cancelling the activity's dialog cancels the model's pending request. The host is cast to
     * ActivityBase without a check, unlike handleBackPress.
     */
    private void setDialogCancelListener() {
        if (isViewAttached()) {
            ((ActivityBase) getView().getActivity()).setDialogListener(new APP.OnDialogEventListener() {
                @Override
                public void onCancel(Object msg) {
                    loginHelper.cancel();
                }
            }, null);
        }
    }


    @Override
    public void showLoadingDialog() {
        if (isViewAttached()) {
            getView().showProgressDialog(APP.getString(R.string.progressing));
        }
    }


    @Override
    public void onGetCodeError(String msg) {

        // Unlike its neighbours this callback does not check isViewAttached first.
        getView().showCodeError(msg);
    }

    @Override
    public void onVerifyCodeSent(int code) {
        if (isViewAttached()) {
            // Starts the resend countdown once the model reports the code was sent; the code value
            // itself is not used.
            getView().startCodeCountDown();
        }
    }


    public void showInputError() {

        mView.switchToPhoneLogin();
    }



    @Override
    public void onLoginResult(boolean success, boolean exceedLimit, String msg) {
        if (isViewAttached()) {
            getView().showLoginResult(success, exceedLimit, msg);
        }
    }




    public void onBackToLastPage() {

        mView.backToPhoneInput();
    }

    @Override
    public void onLoginSuccess(LoginType loginType, boolean isFirstLogin) {

        if (getView() == null || getView().getActivity() == null) {
            return;
        }
        hideLoadingDialog();
        getView().getActivity().finish();
    }

    @Override
    public void onFinish(boolean bSuccess) {
        if (isViewAttached()) {
            // Removes only this fragment from the cover stack, leaving the activity open.
            getView().getCoverFragmentManager().finishFragment((BaseFragment) getView());
        }
    }

    @Override
    public void hideLoadingDialog() {
        if (isViewAttached()) {
            getView().hideProgressDialog();
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage, String errorBody) {
        // The two codes 30054 and 30055 reopen the login page over this one in NEED_VERIFY or
        // NEED_BIND mode, carrying the user name from the last submitLogin; any other error shows
        // its message as a toast. Every error is reported as a failed toast event, with the same
        // message.
        Bundle bundle = new Bundle();
        if (errorCode == 30054) {
            bundle.putSerializable("LauncherFor", LauncherForType.NEED_VERIFY);
            bundle.putString("LoginUserName", userName);
            // A body like {"body":{"phone":"..."}} yields the phone; if it is missing or
            // unparsable the key is left out and the new page gets a null phone.
            String phone = parsePhoneFromBody(errorBody);
            if (!TextUtils.isEmpty(phone)) {
                bundle.putString("LoginPhoneNum", phone);
            }
            LoginFragment fragment = LoginFragment.newInstance(bundle);
            getView().getCoverFragmentManager().startFragment(fragment);
        } else if (errorCode == 30055) {
            bundle.putSerializable("LauncherFor", LauncherForType.NEED_BIND);
            bundle.putString("LoginUserName", userName);
            LoginFragment fragment = LoginFragment.newInstance(bundle);
            getView().getCoverFragmentManager().startFragment(fragment);
        } else if (!TextUtils.isEmpty(errorMessage) && isViewAttached()) {
            APP.showToast(errorMessage);
        }
        reportToastEvent(errorMessage, false);
    }

    @Override
    public void onFinishWithAnimation(boolean isSuccess) {
        if (isViewAttached()) {
            getView().getCoverFragmentManager().finishFragmentWithAnimation((BaseFragment) getView());
        }
    }



    @Override
    public void onUnbindCancelled() {
        if (isViewAttached()) {
            reportToastEvent("取消绑定", false);
        }
    }

    /**
     * 第三方授权结果
     * */
    @Override
    public void onAuthorizeResult(boolean isSuccessed,int accountType,String message) {
        // Hidden first so the dialog from onThirdPartyLoginSelected closes on success and failure
        // alike.
        if(isViewAttached()) {
            getView().hideProgressDialog();
        }
        if(isSuccessed){
            //登录成功，通知登录结果
            notifyLoginFinished(isSuccessed);
        }else{
            if(isViewAttached()) {
                APP.showToast(R.string.authorize_failure);
            }
            reportToastEvent(message, false);
        }
    }

    @Override
    public void showProgress(String message) {
        if (isViewAttached()) {
            getView().showProgressDialog(message);
        }
    }

    @Override
    public void onLoginComplete(LoginType loginType, boolean showOneKeyControl) {

        // The flag from the model is stored as the agreement state before the view switches to
        // phone input.
        setCheckedAgreement(showOneKeyControl);
        if (getView() != null) {
            hideLoadingDialog();
            getView().switchToPhoneLogin();
        }
    }

    @Override
    public void onLoginFinishedWithType(LoginType loginType) {

        if (getView() == null || getView().getActivity() == null) {
            return;
        }
        hideLoadingDialog();
        getView().getActivity().finish();
    }

    public boolean isCheckedAgreement() {
        return checkedAgreement;
    }

    public void setCheckedAgreement(boolean checkedAgreement) {
        this.checkedAgreement = checkedAgreement;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read again in onViewCreated; here it is only used for the reward amounts.
        arguments = getView().getArguments();
        if (arguments != null) {
            Bundle extraParams = arguments.getBundle("launcherExtraParam");
            if (extraParams != null) {
                try {
                    // parseFloat throws on a missing (null) or non-numeric string; the catch
                    // leaves that value at 0, and a failure on login_reward also skips
                    // login_reward_month.
                    loginReward = Float.parseFloat(extraParams.getString("login_reward"));
                    loginRewardMonth = Float.parseFloat(extraParams.getString("login_reward_month"));
                } catch (Throwable e) {
                    LOG.e(e);
                }
            }
        }
    }

    public void submitVerification(String verifyCode, String phoneNumber) {
        loginHelper.submitVerifyCode(verifyCode, phoneNumber);
    }

    public void verifyPhoneCode(String verifyCode,int verificationType){
        // Marks that a code was requested, which makes the back key show the leave-confirmation
        // dialog from now on.
        popupShown=true;

        // Purpose codes sent with the request: change password gives "1" and sets model state 2,
        // bind phone while logged in gives "4", changing the old phone gives "2", the new phone
        // "3", and everything else, including bind phone while logged out, gives "1".
        String loginFor=null;
        //修改密码
        if(launcherFor==LauncherForType.CHANGE_PWD){
            loginHelper.setState(2);
            loginFor="1";
        }

        //绑定手机号
        else if(launcherFor==LauncherForType.BIND_PHONE&& PluginRely.isLoginSuccess()){
            loginFor="4";
        }
        else{
            //原账号的修改手机
            if (launcherFor == LauncherForType.CHANGE_PHONE_ORIGIN) {
                loginFor = "2";
            }
            //新账号的修改手机
            else if (launcherFor == LauncherForType.CHANGE_PHONE_NEW) {
                loginFor = "3";
            }
            //其他情况用途为登录
            else {
                loginFor = "1";
            }
        }

        loginHelper.requestVerifyCode(verifyCode,verificationType,loginFor);
    }

    public void submitLogin(LoginType loginType, String userName, String validateCode, String loginFor) {
        // The field keeps the caller's type while the local parameter may be replaced below, so
        // reports and LoginHelper.setLoginType see the original type, not the mode-specific one
        // sent to the model.
        this.loginType = loginType;
        this.userName = userName;

        // Each mode maps to its own login type and, for most, a model state: new phone and bind
        // phone use state 4, change password state 2, and NEED_BIND also state 4. NEED_VERIFY sets
        // no state.
        if (this.launcherFor == LauncherForType.CHANGE_PHONE_NEW) {
            loginHelper.setState(4);
            loginType = LoginType.ChangePhoneNew;

        }
        else if(this.launcherFor == LauncherForType.CHANGE_PWD) {
            loginHelper.setState(2);
            loginType = LoginType.ChangePwd;
        }
        else if(this.launcherFor == LauncherForType.BIND_PHONE) {
            loginHelper.setState(4);
            loginType = LoginType.BundPhone;
        }
        else if(this.launcherFor == LauncherForType.NEED_VERIFY){
            loginType = LoginType.NeedVerify;
            // In the two account-check modes the loginFor argument is replaced by the user name
            // passed in at launch.
            loginFor=loginUserName;
            EventMapData mapData=new EventMapData();
            mapData.page_type="account_code";
            mapData.page_name="验证码校验账号";
            mapData.cli_res_type="confirm";
            Util.clickEvent(mapData);
        }
        else if(this.launcherFor == LauncherForType.NEED_BIND){
            loginType = LoginType.NeedBindPhone;
            loginFor=loginUserName;
            loginHelper.setState(4);
            EventMapData mapData=new EventMapData();
            mapData.page_type="account_phone";
            mapData.page_name="手机号校验账号";
            mapData.cli_res_type="confirm";
            Util.clickEvent(mapData);
        }
        loginHelper.login(loginType, userName, validateCode, loginFor,loginFromSource);
    }

    /**
     * 是否是在登录流程
     * */
    private boolean isLoginFlow() {
        // Only LOGIN, LoginByWx and LoginByPhone count; every report method and the page pause and
        // resume hooks check this.
        return launcherFor != null && (
                launcherFor == LauncherForType.LOGIN ||
                        launcherFor == LauncherForType.LoginByWx ||
                        launcherFor == LauncherForType.LoginByPhone);
    }

    /**
     * The "data" argument is a JSON string; a missing, empty or malformed value gives false. The
     * flag is always written to the model, so a stale true from an earlier launch is cleared.
     */
    private void applyBindPhoneFlag(Bundle bundle) {
        if (loginHelper == null || bundle == null) {
            return;
        }
        boolean isBindPhoneFlow = false;
        String rawData = bundle.getString("data");
        if (!STR.isEmptyNull(rawData)) {
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                isBindPhoneFlow = jsonObject.optBoolean("loginFromBindPhone", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        loginHelper.setFromBindPhone(isBindPhoneFlow);
    }

    /**
     * Never returns null: a missing body, a missing phone or a parse failure all yield an empty
     * string.
     */
    private String parsePhoneFromBody(String rawJson) {
        if (!TextUtils.isEmpty(rawJson)) {
            try {
                JSONObject jsonObject = new JSONObject(rawJson);
                JSONObject bodyJson = jsonObject.optJSONObject("body");
                if (bodyJson != null) {
                    return bodyJson.optString("phone", "");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public float getNewUserRedEnvelopeCoin() {
        return newUserRedEnvelopeCoin;
    }

    public float getNewUserRedEnvelopeMonthCoin() {
        return newUserRedEnvelopeMonthCoin;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isLoginFlow()) {
            // On Android 10 up to but not including 12L, onPageResume runs only when this activity
            // is on top; on other versions it runs on every resume in the login modes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT < Build.VERSION_CODES.S_V2) {
                if(APP.isTopActivity(getView().getActivity())) {
                    getView().onPageResume();
                }
            }
            else {
                getView().onPageResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isLoginFlow()) {
            getView().onPagePause();
        }
    }

    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy while the view may still be attached; the receiver from
        // the constructor is unregistered last.
        hideLoadingDialog();
        super.onDestroy();
        ActionManager.unregisterBroadcastReceiver(loginReceiver);
    }

    /**
     * 获得登录奖励
     * */
    public float getLoginReward() {
        return loginReward;
    }

    public float getLoginRewardMonth() {
        return loginRewardMonth;
    }


    /**
     * 获得登录页的用途
     * */
    public LauncherForType getLauncherFor() {
        return launcherFor;
    }


    /**
     * Opens the user agreement through the app's URL router rather than a browser intent.
     */
    public void openUserAgreement() {
        String url = "https://agreement.example/service/user-agreement.html";
        EntranceRouter.startUrl(url);
    }

    /**
     * 打开隐私政策页面
     * */
    public void openPrivacyPolicy() {
        String url = "https://agreement.example/service/privacy-policy.html";
        EntranceRouter.startUrl(url);
    }


}
