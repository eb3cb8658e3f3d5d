/*
 * Sends follow and unfollow requests for another user. Both go through doFollow and differ only in
 * the type parameter, 1 or 2. If nobody is logged in, it opens login on the current activity and
 * repeats the same call from the login callback. Following one's own account is skipped. Results
 * reach the caller on the UI thread: on success, the callback and a local broadcast of the new
 * state; on failure, a code and a message.
 */
package com.torbedor.iReader.read.ui.Fetcher;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dj.cihuai.pushfrequency.QueryStringBuilder;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowUserFetcher {
    public interface FollowCallback {
        void onFollowChanged(boolean follow, String userName);

        void onFail(int code, String message);
    }

    public FollowUserFetcher() {

    }

    public void followUser(final String userName, final FollowCallback callback) {
        doFollow(true, userName, callback);
    }

    private void doFollow(final boolean follow, final String userName,
                          final FollowCallback callback) {

        // When not logged in and no activity is current, the request is dropped and no callback is
        // made.
        if (!PluginRely.isLoginSuccess()) {
            Activity currActivity = APP.getCurrActivity();
            if (currActivity != null) {
                // Retries the whole method once login finishes, so the login check and the self
                // check run again with the new user name.
                PluginRely.login(currActivity, new Runnable() {
                    //登录回调后再次关注
                    @Override
                    public void run() {
                        doFollow(follow, userName, callback);
                    }
                });
            }
            return;
        }

        if (TextUtils.equals(userName, PluginRely.getUserName())) {
            //关注自己
            return;
        }

        // usr goes in first so addSignParam sees it. followUser and type are added after signing.
        Map<String, String> map = new HashMap<>();
        map.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(map);
        map.put("followUser", userName);
        // Type 1 follows and type 2 unfollows.
        map.put("type", follow ? "1" : "2");

        PluginRely.getUrlString(false, PluginRely.appendURLParam(URL.URL_FOLLOW
                + QueryStringBuilder.buildQuery(map, "usr")), new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int what, Object msg, Object... objects) {
                switch (what) {
                    case 0:
                        // Event 0 passes the event number itself, 0, as the failure code.
                        notifyFollowFail(callback, what, "网络开小差了");
                        break;
                    case 5:
                        String value = String.valueOf(msg);
                        // code stays -1 when the text is not valid JSON. A response with no code
                        // field also yields -1 through the optInt default.
                        int code = -1;
                        JSONObject jo = null;
                        try {
                            jo = new JSONObject(value);
                        } catch (JSONException e) {
                            notifyFollowFail(callback, code, "网络开小差了");
                            return;
                        }
                        code = jo.optInt("code",
                                -1);
                        if (code != 0) {
                            // Any non-zero code forwards the response's msg text, or an empty
                            // string when msg is absent.
                            notifyFollowFail(callback, code, jo.optString("msg"));
                            return;
                        }
                        notifyFollowSuccess(callback, follow, userName);
                        break;
                }

            }
        }, null);
    }

    /**
     * The broadcast is sent from inside the callback runnable, so with a null callback no
     * broadcast goes out either.
     */
    protected void notifyFollowSuccess(final FollowCallback callback, final boolean follow, final String userName) {
        if (callback != null) {
            PluginRely.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFollowChanged(follow, userName);
                    broadcastFollowState(follow, userName);
                }
            });
        }
    }

    /**
     * Lets other screens follow state changes through a local broadcast. The extras carry the user
     * name and a boolean that is true for follow.
     */
    private void broadcastFollowState(final boolean follow, final String userName) {
        final Intent intent = new Intent();
        intent.setAction("dj.action.follow.user.state");
        intent.putExtra("param_user_name", userName);
        intent.putExtra("param_follow_state", follow);
        PluginRely.sendLocalBroadcast(intent);
    }

    public void unfollowUser(final String userName, final FollowCallback callback) {
        doFollow(false, userName, callback);
    }

    protected void notifyFollowFail(final FollowCallback callback, final int code, final String msg) {
        if (callback != null) {
            PluginRely.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFail(code, msg);
                }
            });
        }
    }
}
