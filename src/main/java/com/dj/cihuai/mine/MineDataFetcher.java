/*
 * Loads the user's tab data. fetch first parses any cached copy, then sends a signed request for
 * the same URL, and onHttpEvent parses the reply. Each successful parse goes to the FetchListener,
 * so a caller may get onSuccess twice, first cached and then fresh. Network replies that parse are
 * written back to the cache on a new thread under a shared static lock. Cached data that fails to
 * parse is dropped without notice. The fetching flag blocks overlapping requests until a reply or
 * failure arrives.
 */
package com.dj.cihuai.mine;

import android.accounts.NetworkErrorException;
import android.text.TextUtils;

import com.dj.cihuai.bean.MineDataResponse;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class MineDataFetcher implements OnHttpEventListener {

    private static final String TAG = "MineDataFetcher";

    /**
     * Shared by every instance, and through getFileLock by other classes in this package, so cache
     * writes don't interleave.
     */
    private static Object FILE_LOCK = new Object();

    private boolean fetching;
    private HttpChannel httpChannel;
    private FetchListener listener;

    public MineDataFetcher(FetchListener listener) {
        this.listener = listener;
    }

    static Object getFileLock() {
        return FILE_LOCK;
    }

    private void saveToFile(final String path, final String content) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (getFileLock()) {
                    FILE.createDirWithFile(path);
                    FILE.writeFile(content.getBytes(), path);
                }
            }
        }).start();
    }

    /**
     * The cache file is named by the hash code of the converted request URL, so the name stays the
     * same while that URL is unchanged.
     */
    private String getCachePath() {
        return PATH.getCacheDir() + URL.toConversion(URL.appendURLParamNoSign(MineUrls.URL_MY_TAB)).hashCode();
    }

    /**
     * @param isLocal 是否是本地缓存
     */
    private boolean parseResponse(String json, boolean isLocal) {
        LOG.D(TAG, "parseResponse json" + "  " + json);
        try {
            MineDataResponse response = new MineDataResponse(json);
            // The listener is called before the cache write, and onFail is skipped for cache
            // errors so a bad cache file is not reported as a failure.
            listener.onSuccess(response);
            if (!isLocal) {
                saveToFile(getCachePath(), json);
            }
            return true;
        } catch (JSONException | JSONCodeException e) {
            e.printStackTrace();
            if (!isLocal) {
                listener.onFail(e);
            }
        }
        return false;
    }

    public void loadFromCache() {
        String json = FILE.read(getCachePath());
        if (!TextUtils.isEmpty(json)) {
            parseResponse(json, true);
        }
    }

    /**
     * 获取数据，先加载本地缓存再请求网络
     */
    public void fetch() {
        // Ignores calls while a request is pending, and the flag is cleared in onHttpEvent or on
        // an encoding error.
        if (fetching) {
            return;
        }
        fetching = true;
        Map<String, String> params = new HashMap<>();
        params.put("usr", Account.getInstance().getUserName());
        // The signature is added to the same params that are then encoded and sent as UTF-8 bytes
        // with the request.
        BaseAccountHandler.addSignature(params);
        String param = Util.getUrledParamStr(params);
        httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(this);
        try {
            loadFromCache();
            httpChannel.getUrlString(URL.appendURLParamNoSign(MineUrls.URL_MY_TAB), param.getBytes("UTF-8"));
            LOG.D(TAG, "fetch param:" + param);
        } catch (UnsupportedEncodingException e) {
            fetching = false;
            e.printStackTrace();
            listener.onFail(e);
        }
    }


    @Override
    public void onHttpEvent(AbsHttpChannel channel, int event, Object data) {
        // Event 0 is handled as a network failure and event 5 as a reply carrying the response
        // string. Other events leave fetching set.
        switch (event) {
            case 0:
                fetching = false;
                listener.onFail(new NetworkErrorException());
                break;
            case 5:
                fetching = false;
                parseResponse((String) data, false);
                break;
        }
    }

    public interface FetchListener {
        void onSuccess(MineDataResponse response);

        void onFail(Exception e);
    }
}
