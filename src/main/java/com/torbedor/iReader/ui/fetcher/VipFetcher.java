/*
 * Requests the VIP state for one book and chapter and turns the JSON reply into a VipBean for the
 * listener. Each fetchVip call sends its own request with nothing cached; the HTTP callback maps
 * event 0, and any reply parse rejects, to onFail, and a parsed bean to onSuccess. parse fills the
 * top-level fields and the optional svip block.
 */
package com.torbedor.iReader.ui.fetcher;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

/**
 * Asks the app server for the VIP state of the user and a book (listening page). Callbacks run on
 * the network thread.
 */
public class VipFetcher {

    public interface VipListener {
        void onFail();

        void onSuccess(VipBean bean);
    }

    /**
     * Called from the HTTP callback for every request this fetcher sends; events other than 0 and
     * 5 produce no callback.
     */
    private final VipListener listener;

    public VipFetcher(VipListener listener) {
        this.listener = listener;
    }

    public void fetchVip(String bookId, String chapterId) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel http, int event, Object data) {
                if (event == 0) {
                    listener.onFail();
                } else if (event == 5) {
                    VipBean bean = parse((String) data);
                    if (bean == null) {
                        listener.onFail();
                    } else {
                        listener.onSuccess(bean);
                    }
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_GET_OPEN_VIP_TAG + "?bid=" + bookId + "&cid=" + chapterId));
    }

    private static VipBean parse(String json) {
        try {
            JSONObject root = new JSONObject(json);
            JSONObject body = root.optJSONObject("body");
            // A missing code reads as -1 and fails; a missing body fails even when the code is 0.
            if (root.optInt("code", -1) != 0 || body == null) {
                return null;
            }
            VipBean bean = new VipBean();
            // Absent fields fall back to 0 or false rather than failing the parse.
            bean.vBuy = body.optInt("vBuy");
            bean.isVipUser = body.optBoolean("isVipUser");
            bean.isVipBook = body.optBoolean("isVipBook");
            JSONObject s = body.optJSONObject("svip");
            // svip stays null when the reply has no svip object, so consumers must check it.
            if (s != null) {
                SVip svip = new SVip();
                svip.vBuy = s.optInt("vBuy");
                svip.isVipUser = s.optBoolean("isVipUser");
                svip.isVipBook = s.optBoolean("isVipBook");
                bean.svip = svip;
            }
            return bean;
        } catch (Exception e) {
            return null;
        }
    }
}
