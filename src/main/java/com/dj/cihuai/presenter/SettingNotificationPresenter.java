package com.dj.cihuai.presenter;

import com.dj.cihuai.pushfrequency.QueryStringBuilder;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.setting.ui.FragmentMessageNotification;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the message notification switches to the user's server settings. The page shows the old
 * state until the server took the change; then it shows the new one.
 */
public class SettingNotificationPresenter extends FragmentPresenter<FragmentMessageNotification> {

    private static final String TAG = "SettingNotification";

    public SettingNotificationPresenter(FragmentMessageNotification view) {
        super(view);
    }

    /**
     * Sets switch type (4: author updates) to value ("open" or "closed"). On success the page's
     * author switch takes the new state.
     */
    public void updateNotificationSwitch(final int type, final String value) {
        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(params);
        params.put("act", "notification");
        params.put("type", String.valueOf(type));
        params.put("value", value);
        String url = PluginRely.appendURLParam(URL.URL_USER_SETTING + QueryStringBuilder.buildQuery(params, "usr"));
        PluginRely.getUrlString(true, url, new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object data, Object... extra) {
                if (event != 5) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(String.valueOf(data));
                    if (json.optInt("code", -1) == 0 && type == 4 && isViewAttached()) {
                        getView().applyAuthorNoticeState(FragmentMessageNotification.VALUE_OPEN.equals(value) ? "1" : "0");
                    }
                } catch (Exception e) {
                    LOG.E(TAG, "update switch: " + e);
                }
            }
        }, null);
    }
}
