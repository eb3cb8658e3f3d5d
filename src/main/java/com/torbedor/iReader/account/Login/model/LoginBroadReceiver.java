/*
 * Turns login-finish intents into calls on a LoginStateListener, choosing the animated or the
 * plain finish callback from the intent's extras.
 */
package com.torbedor.iReader.account.Login.model;

import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.idea.ActionObservable;

/**
 * Func： 登录相关广播类
 */

public class LoginBroadReceiver extends ActionObservable.ActionReceiver {

    /**
     * 广播动作相关
     */
    public static final String ACTION_LOGIN_FINISH = "MSG_NOTIFIY_LOGIN_FINISH";
    public static final String ACTION_CHANGE_PWD_SUCCESS = "MSG_NOTIFIY_CHANGE_PWD_SUCCESSS";

    /**
     * 传递参数相关
     */
    public static final String EXTRA_LOGIN_SUCCESS = "loginSuccess";
    public static final String EXTRA_NEED_FINISH_ANIMATION = "needFinishAnimation";


    private LoginStateListener stateListener;

    /**
     * The listener may be null, in which case every intent is ignored.
     */
    public LoginBroadReceiver(LoginStateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras read as false, so a bare intent reports a failed login through onFinish.
        if(stateListener != null){
            boolean loginSuccess = intent.getBooleanExtra(EXTRA_LOGIN_SUCCESS,false);
            boolean needFinishAnimation = intent.getBooleanExtra(EXTRA_NEED_FINISH_ANIMATION,false);
            if(needFinishAnimation){
                stateListener.onFinishWithAnimation(loginSuccess);
            }else{
                stateListener.onFinish(loginSuccess);
            }
        }
    }

    public interface LoginStateListener {
        void onFinishWithAnimation(boolean loginSuccess);
        void onFinish(boolean loginSuccess);
    }
}
