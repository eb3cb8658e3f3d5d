/*
 * Sends a new password to the server and reports the result on the set-password page.
 * submitPassword collects the account name and token, the verification session id and the
 * password's MD5 digest. It signs them, shows a progress dialog and posts them over HTTPS. The
 * listener hands every reply to onResponse on the main thread. There, code 0 updates the login
 * state, shows a toast, broadcasts a password change when needed and closes the page, and any
 * other reply only shows a message.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.collection.ArrayMap;

import com.dj.cihuai.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.account.Login.model.LoginModel;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.ui.fragment.LoginSetpwdFragment;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.Map;

import org.json.JSONObject;

/**
 * 设置密码页：把新密码（摘要）和验证码会话号交给服务端
 */
public class SetPwdPresenter extends FragmentPresenter<LoginSetpwdFragment> {

    /** 设置密码 */
    private static final String URL_SET_PWD = URL.URL_BASE_PHP + "/zyapi/account/k12/setPwd";

    /**
     * The reply is posted through this main-looper handler before onResponse runs, so view calls
     * stay on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SetPwdPresenter(LoginSetpwdFragment view) {
        super(view);
    }

    public void goBack() {
        // getActivity is null when the fragment is not attached to an activity, and then nothing
        // happens.
        if (isViewAttached() && getView().getActivity() != null) {
            getView().getActivity().onBackPressed();
        }
    }

    public void submitPassword(String password) {
        if (!isViewAttached()) {
            return;
        }
        Bundle args = getView().getArguments();
        // Read once here and carried into the reply, so changes to the arguments later on do not
        // affect it.
        final boolean isForgetPwd = args != null && args.getBoolean("isForgetPwd");
        Map<String, String> params = new ArrayMap<>();
        params.put("userName", Account.getInstance().getUserName());
        params.put("token", Account.getInstance().getToken());
        // A missing session id is sent as an empty string.
        params.put("pcodeSid", args == null ? "" : String.valueOf(args.getString("pcodeSid", "")));
        params.put("pwd", MD5.getMD5(password));
        // Called only after all four fields are in the map.
        BaseAccountHandler.addSignatureHash(params);
        getView().showProgressDialog(APP.getString(R.string.progressing));
        new HttpsChannel(new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(final int event, final Object data) {
                // Event 0 is passed on as a null response, which shows the network-error text.
                // Event 5 passes the reply text, and other events are dropped.
                if (event != 0 && event != 5) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResponse(event == 5 ? (String) data : null, isForgetPwd);
                    }
                });
            }
        }).onPost(URL.appendURLParamNoSign(URL_SET_PWD), params);
    }

    private void onResponse(String response, boolean isForgetPwd) {
        if (!isViewAttached()) {
            return;
        }
        getView().hideProgressDialog();
        String msg = APP.getString(R.string.tip_net_error);
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                // On a non-zero code the server's msg is shown, or an empty string if there is
                // none.
                msg = json.optString("msg", "");
                if (json.optInt("code", -1) == 0) {
                    LoginModel.updateState(2);
                    APP.showToast("密码设置成功");
                    // The change-password broadcast is sent only in the forgot-password flow.
                    if (isForgetPwd) {
                        ActionManager.sendOrderedBroadcast(new Intent(LoginBroadReceiver.ACTION_CHANGE_PWD_SUCCESS));
                    }
                    getView().finish();
                    return;
                }
            } catch (Exception e) {
                // A reply that cannot be parsed leaves an empty message for the toast.
                msg = "";
            }
        }
        APP.showToast(msg);
    }
}
