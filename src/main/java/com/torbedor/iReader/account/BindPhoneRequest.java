/*
 * Sends a signed HTTPS POST that binds a phone number to the current account, or submits the old
 * or new number during a phone change, and reports the outcome through a BindPhoneCallback. The
 * caller sets the mode and callback, then calls bindPhone. The mode chooses the endpoint,
 * buildParams collects the number, verification code, account user name and token, and device
 * fields, and the listener handles the reply. A reply code of 0 counts as success; any other code,
 * an unparseable body or a network error reports failure with a message.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定手机号
 */
public class BindPhoneRequest extends BaseAccountHandler {
    /** 绑定手机 */
    public static final int MODE_BIND = 1;
    /** 修改手机-旧号码 */
    public static final int MODE_CHANGE_ORIGIN = 2;
    /** 修改手机-新号码 */
    public static final int MODE_CHANGE_NEW = 3;
    /** 模式 */
    private int mode = MODE_BIND;
    /**
     * Replaced by a new channel on each bindPhone call.
     */
    private HttpsChannel channel;
    private BindPhoneCallback callback;

    class ParamKeys {
        static final String KEY_PHONE = "phone";
        static final String KEY_USER_NAME = "userName";
        static final String KEY_TOKEN = "token";
        static final String KEY_PCODE = "pCode";
        static final String KEY_CHANNEL_ID = "channelId";
        static final String KEY_VERSION_ID = "versionId";
        static final String KEY_IMEI = "imei";
        static final String KEY_DEVICE = "device";
        static final String KEY_VER = "ver";
    }

    /**
     * The signature is added last, after every other field is already in the map.
     */
    private Map<String, String> buildParams(String number, String authCode) {
        Map<String, String> params = new ArrayMap<String, String>();
        params.put(ParamKeys.KEY_PHONE, number);
        params.put(ParamKeys.KEY_USER_NAME, Account.getInstance().getUserName());
        params.put(ParamKeys.KEY_TOKEN, Account.getInstance().getToken());
        params.put(ParamKeys.KEY_PCODE, authCode);
        params.put(ParamKeys.KEY_CHANNEL_ID, Device.CUSTOMER_ID);
        params.put(ParamKeys.KEY_VERSION_ID, Device.APP_UPDATE_VERSION);
        params.put(ParamKeys.KEY_IMEI, DeviceInfor.getIMEI());
        params.put(ParamKeys.KEY_DEVICE, DeviceInfor.mModelNumber);
        addSignatureHash(params);
        return params;
    }

    /**
     * Event 5 carries the response body as a String and event 0 means a network error; other event
     * codes are ignored, and both handled events are dropped when check() returns false.
     */
    private OnHttpsEventListener httpListener = new OnHttpsEventListener() {
        @Override
        public void onHttpEvent(int what, Object arg) {
            switch (what) {
                case 5: // 请求成功
                    if (!check())
                        break;
                    String response = (String) arg;
                    parseLoginResponse(response);
                    break;
                case 0: // 网络错误
                    if (!check())
                        break;
                    if (callback != null) {
                        callback.onResult(false, APP.getString(R.string.tip_net_error));
                    }
                    break;
            }
        }
    };


    /**
     * Example: {"code":0,"msg":"ok"} gives onResult(true, "ok"); {"code":7,"msg":"bad code"} gives
     * onResult(false, "bad code"). A body without "code" or "msg", or one that is not JSON, throws
     * and reports failure with whatever errorMessage holds at that point.
     */
    @Override
    protected boolean parseLoginResponse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            responseCode = object.getInt("code");
            errorMessage = object.getString("msg");
            if (responseCode != 0) {
                if (callback != null) {
                    callback.onResult(false, errorMessage);
                }
                return false;
            } else {
                if (callback != null) {
                    callback.onResult(true, errorMessage);
                }
                return true;
            }

        } catch (Throwable e) {
            if (callback != null) {
                callback.onResult(false, errorMessage);
            }
            LOG.e(e);
        }
        return false;
    }



    /**
     * Any mode other than 2 or 3, including unknown values, falls back to the bind endpoint.
     */
    private String getUrl() {
        if (mode == MODE_CHANGE_ORIGIN){
            return URL.URL_ACCOUNT_K12_CHANGE_PHONE_ORIGIN;
        } else if (mode==MODE_CHANGE_NEW){
            return URL.URL_ACCOUNT_K12_CHANGE_PHONE_NEW;
        } else {
            return URL.URL_ACCOUNT_K12_BINDPHONE;
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public interface BindPhoneCallback {
         void onResult(boolean success, String errMsg);
    }


    /**
     * An empty number or code sends nothing and calls no callback; otherwise reset() clears
     * earlier state before the new request.
     */
    public void bindPhone(String number, String pCode) {
        if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(pCode)) {
            reset();
            String urlBind = URL.appendURLParam(getUrl());
            Map<String, String> params = buildParams(number, pCode);
            channel = new HttpsChannel(httpListener);
            channel.onPost(urlBind, params);
        }
    }

    /**
     * May be null, in which case results are discarded.
     */
    public void setCallback(BindPhoneCallback callback) {
        this.callback = callback;
    }
}
