/*
 * Handles the HTTP reply to the bind request made for one platform. On a transport failure (event
 * 0) or any reply that is not a success, it records a failed result, shows a toast and runs the
 * binder's failure runnable. A successful reply is handed to the UI thread as a ReplyRunnable that
 * carries the user id and nick from the body. For any other event it only hides the dialog.
 */
package com.torbedor.iReader.read.util;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

class AuthBinder$UserInfoFetcher implements OnHttpEventListener {
    final String val$authorPlatform;
    final AuthBinder binder;

    public AuthBinder$UserInfoFetcher(AuthBinder binder, String authorPlatform) {
        this.binder = binder;
        this.val$authorPlatform = authorPlatform;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel abs, int event,
                            Object param) {
        // Hidden before the switch, for every event, so the dialog opened by bindAuthorAccount
        // closes whatever the outcome.
        APP.hideProgressDialog();
        switch (event) {
            case 0:
                //返回失败
                binder.trackBindResult(val$authorPlatform, false, -1, "上报授权信息失败", false);
                APP.showToast(APP.getString(R.string.net_error_tips));
                if (binder.failureCallback != null) {
                    binder.failureCallback.run();
                }
                break;
            case 5:
                JSONObject jo;
                try {
                    String result = (String) param;
                    jo = new JSONObject(result);
                    int code = jo.optInt("code");
                    // Success needs code 0 and a body with at least one key. For example, code 0
                    // with an empty body object falls through to the failure path below and is
                    // tracked with code 0.
                    if (code == 0) {
                        final JSONObject body1 = jo
                                .optJSONObject("body");
                        final String userId = body1.optString("userId");
                        final String nick = body1.optString("nick");
                        if (body1 != null && body1.length() > 0) {
                            IreaderApplication appInstance = IreaderApplication.getInstance();
                            appInstance.runOnUiThread(new AuthBinder$UserInfoFetcher$ReplyRunnable(this, userId, nick));
                            return;
                        }
                    }
                    binder.trackBindResult(val$authorPlatform, false, code, jo.optString("msg"), false);
                    binder.showErrorToast(jo);
                    if (binder.failureCallback != null) {
                        binder.failureCallback.run();
                    }
                } catch (Exception e) {
                    binder.trackBindResult(val$authorPlatform, false, -1, "上报授权信息，解析信息失败", false);
                    APP.showToast(APP.getString(R.string.net_error_tips));
                    if (binder.failureCallback != null) {
                        binder.failureCallback.run();
                    }
                }

                break;
        }
    }

}
