/*
 * Receives the album reply requested by fetchAlbums and turns each outcome into a runnable posted
 * to the loader's main handler, so the callback runs on the main thread. A failed request, a reply
 * whose code is not 0, and a reply that throws while parsing each end in onEmpty through their own
 * runnable. Only a code 0 reply is parsed into Album objects and passed, together with loadMore,
 * to ReserveListRunnable, which updates the loader.
 */
package com.dj.cihuai.cloud2;

import com.torbedor.iReader.cloud3.vo.Album;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.ZYJSON;
import com.torbedor.iReader.ui.presenter.CloudPresenter;

import java.util.List;

import org.json.JSONObject;

class ReserveHttpListener implements PluginRely.IPluginHttpListener {
    final CloudBookLoader loader;
    final CloudPresenter presenter;
    final boolean loadMore;
    final CloudBookLoader.ReserveCallback callback;

    ReserveHttpListener(CloudBookLoader loader, CloudPresenter presenter, boolean loadMore,
                        CloudBookLoader.ReserveCallback callback) {
        this.loader = loader;
        this.presenter = presenter;
        this.loadMore = loadMore;
        this.callback = callback;
    }

    @Override
    public <T> void onHttpEvent(int event, Object obj, Object... msgs) {
        switch (event) {
            // request failed
            case 0:
                loader.mainHandler.post(new ReserveErrorRunnable(this));
                break;
            // response body received
            case 5:
                try {
                    // An obj that is not a String throws ClassCastException here, and the catch
                    // turns it into a ReserveFailRunnable.
                    JSONObject jsonObject = new JSONObject((String) obj);
                    if (jsonObject.optInt("code") == 0) {
                        List<Album> list = ZYJSON.parseArray((String) obj, Album.class);
                        loader.mainHandler.post(new ReserveListRunnable(this, list));
                    } else {
                        loader.mainHandler.post(new ReserveEmptyRunnable(this));
                    }
                } catch (Exception e) {
                    loader.mainHandler.post(new ReserveFailRunnable(this));
                }
                break;
            // All other events are ignored.
            default:
                break;
        }
    }
}
