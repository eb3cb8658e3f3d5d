/*
 * Loads the signed-in user's profile from the server asynchronously and reports it to an
 * AccountInfoCallback as a Bundle. fetchUserInfo posts params signed by buildSignedParams, while
 * fetchK12UserInfo posts a map of device and account identifiers to a different URL; both call
 * listener.onStart before posting and hand the response to parseUserInfo. On success the body JSON
 * is saved through Account.saveUserInfo and copied into a Bundle by fillProfileBundle; failures
 * deliver errno and errmsg instead. Set the listener before fetching, as it is read when the
 * request starts and when it completes.
 */
package com.torbedor.iReader.account;

import android.os.Bundle;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpsChannel;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

//用来获取当前用户的用户信息 - 网络请求，异步
public class UserInfoFetcher {

    private HttpsChannel channel;
    /**
     * Optional; each use is null-checked, so without it requests still run and successful profiles
     * are still saved.
     */
    private AccountInfoCallback listener;

    class RequestKeys {
        static final String USER_NAME = "user_name";
        static final String SESSION_ID = "session_id";
        static final String TIMESTAMP = "timestamp";
        static final String SIGN = "sign";
    }

    class ProfileKeys {
        static final String CODE = "code";
        static final String MSG = "msg";
        static final String BODY = "body";
        static final String NICK = "nick";
        static final String AVATAR = "avatar";
        static final String SEX = "SEX";
        static final String PHONE = "phone";
    }

    /**
     * Missing fields become empty strings through optString. The bundle keys are the UserProfile
     * constants, whose values equal the JSON names read here, e.g. bindPhone in both. The avatar
     * is passed through Util.convertAvatar before storing. Errors are printed and leave the bundle
     * with whatever was put so far.
     */
    private void fillProfileBundle(String jsonString, Bundle resultBundle) {
        try {
            JSONObject json = new JSONObject(jsonString);

            String nick = json.optString(ProfileKeys.NICK);
            String avatar = json.optString(ProfileKeys.AVATAR);
            String phone = json.optString("bindPhone");
            String bindWechat = json.optString("bindWechat");
            String bindQQ = json.optString("bindQQ");

            do {
                resultBundle.putString(UserProfile.nickKey, nick);

                String avatarNew = Util.convertAvatar(avatar);

                resultBundle.putString(UserProfile.avatarKey, avatarNew);

                resultBundle.putString(UserProfile.bindPhoneKey, phone);

                resultBundle.putString(UserProfile.bindWechatKey, bindWechat);

                resultBundle.putString(UserProfile.bindQQKey, bindQQ);

            } while (false);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Signs the sorted string of session_id, timestamp and user_name; the timestamp makes each
     * signature differ between calls.
     */
    protected Map<String, String> buildSignedParams() {
        SortedMap<String, String> params = new TreeMap<String, String>();

        params.put(UserInfoFetcher.RequestKeys.USER_NAME, Account.getInstance().getUserName());
        params.put(UserInfoFetcher.RequestKeys.SESSION_ID, Account.getInstance().getSessionId());
        params.put(UserInfoFetcher.RequestKeys.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        String paramStr = Util.getSortedParamStr(params);

        params.put(UserInfoFetcher.RequestKeys.SIGN,
                Account.getInstance().signParams(paramStr));

        return params;
    }

    public void setListener(AccountInfoCallback listener) {
        this.listener = listener;
    }

    /*
     * 获得 k12的头像，昵称，绑定信息等
     * */
    public void fetchK12UserInfo() {
        // This map is what onPost sends; it is not signed with signParams but gets whatever
        // BaseAccountHandler.addSignatureHash adds.
        ArrayMap<String, String> headers = new ArrayMap<>();
        headers.put("device", DeviceInfor.mModelNumber);
        headers.put("userName", Account.getInstance().getAccountName());
        headers.put("token", Account.getInstance().getToken());
        headers.put("imei", DeviceInfor.getIMEI());
        // Runs after device, userName, token and imei are in the map and before channelId and
        // versionId are added.
        BaseAccountHandler.addSignatureHash(headers);
        headers.put("channelId", Device.CUSTOMER_ID);
        headers.put("versionId", Device.APP_UPDATE_VERSION);
        AbsHttpsChannel channel = new HttpsChannel(new OnHttpsEventListener() {

            @Override
            public void onHttpEvent(int msg, Object obj) {
                switch (msg) {
                    // Network failures report errno -1 without errmsg.
                    case 0: // network error
                        if (listener != null) {
                            Bundle resultBundle = new Bundle();
                            resultBundle.putInt("errno", -1);
                            listener.onResult(false, resultBundle);
                        }
                        break;
                    case 5: // response received
                        String jsonString = (String) obj;
                        parseUserInfo(jsonString);

                        break;
                }
            }
        });
        // onStart is called before onPost, so it precedes any onResult for this request.
        if (listener != null) {
            listener.onStart();
        }
        channel.onPost(URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_USER_INFO), headers);
    }

    /**
     * resultCode starts at 0, so malformed JSON reports errno 0 with an empty errmsg, while a
     * server code such as 3 reports errno 3 with the msg text. A code-0 response is saved via
     * Account.saveUserInfo even when no listener is set.
     */
    protected boolean parseUserInfo(String jsonData) {
        int resultCode = 0;
        Bundle resultBundle = new Bundle();
        String resultMessage = "";
        try {
            JSONObject root = new JSONObject(jsonData);
            resultCode = root.getInt(ProfileKeys.CODE);
            if (resultCode == 0) {
                JSONObject profileJson = root.getJSONObject(ProfileKeys.BODY);
                if (profileJson != null) {
                    Account.getInstance().saveUserInfo(profileJson.toString());
                    if (listener != null) {
                        fillProfileBundle(profileJson.toString(), resultBundle);
                        listener.onResult(true, resultBundle);
                    }
                    return true;
                }
            } else {
                resultMessage = root.optString(ProfileKeys.MSG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (listener != null) {
            resultBundle.putInt("errno", resultCode);
            resultBundle.putString("errmsg", resultMessage);
            listener.onResult(false, resultBundle);
        }
        return false;
    }

    /**
     * Same as fetchUserInfo.
     */
    public void fetch() {
        // Delegates entirely to fetchUserInfo.
        fetchUserInfo();
    }

    /**
     * Uses the signed session params and URL_ACCOUNT_USER_INFO; responses go through the same
     * parseUserInfo as the K12 request.
     */
    public void fetchUserInfo() {
        Map<String, String> params = buildSignedParams();

        AbsHttpsChannel channel = new HttpsChannel(new OnHttpsEventListener() {

            @Override
            public void onHttpEvent(int msg, Object obj) {
                switch (msg) {
                    case 0: // network error
                        if (listener != null) {
                            Bundle resultBundle = new Bundle();
                            resultBundle.putInt("errno", -1);
                            listener.onResult(false, resultBundle);
                        }
                        break;
                    case 5: // response received
                        String jsonString = (String) obj;
                        parseUserInfo(jsonString);

                        break;
                }
            }
        });
        if (listener != null) {
            listener.onStart();
        }
        channel.onPost(URL.appendURLParamNoSign(URL.URL_ACCOUNT_USER_INFO), params);
    }

}
