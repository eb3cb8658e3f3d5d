package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

/**
 * 书架首页启动后取一次系统初始化配置，body 存入 SP。
 */
public final class ShelfConfigHelper {

    public static final String KEY_SYS_INIT = "shelf_sys_init_config";

    private ShelfConfigHelper() {
    }

    public static void fetchConfig(String url) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int eventId, Object obj) {
                if (eventId != 5) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(String.valueOf(obj));
                    if (object.optInt("code", -1) == 0) {
                        JSONObject body = object.optJSONObject("body");
                        SPHelper.getInstance().setString(KEY_SYS_INIT, body == null ? "" : body.toString());
                    }
                } catch (Exception e) {
                    LOG.e(e);
                }
            }
        });
        channel.getUrlString(PluginRely.appendURLParam(url));
    }
}
