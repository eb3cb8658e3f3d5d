/*
 * Fetches the bookshelf album list for the current account and hands it to a PrivilegeCallback,
 * normally at most once per day. load builds a signed request in HttpChannel's cache-else-network
 * mode. The cache listener tryUseCache delivers cached data when the stored fetch date is today.
 * Otherwise the network reply goes through onHttpEvent and parseAlbums to notifySuccess or
 * notifyFailed. The loading and loaded flags and the shelfAlbumDate preference together decide
 * whether load does anything, and clearCache resets them to force a fresh fetch.
 */
package com.dj.cihuai.manager;

import android.text.TextUtils;

import com.dj.cihuai.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.bean.ShelfAlbum;
import com.torbedor.iReader.bookshelf.ui.shelfBanner.IMultiData;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.privilege.PrivilegeCallback;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShelfAlbumLoader {

    /**
     * Set by any success, cached or fetched; together with today's stored date it makes load
     * return without doing anything.
     */
    private boolean loaded;
    /**
     * Guards against overlapping requests; only notifySuccess and notifyFailed clear it.
     */
    private boolean loading;
    private PrivilegeCallback callback;
    public ShelfAlbumLoader(PrivilegeCallback<ArrayList<IMultiData>> callback) {
        this.callback = callback;
    }
    private void notifyFailed(int code, String msg) {
        loading = false;
        if (callback != null) {
            callback.onFailed(code, msg);
        }
    }
    /**
     * Returns null when the body is empty, has no books array, or fails to parse. A single entry
     * without an ext object makes the whole list null, because reading from the null ext throws
     * and is caught below.
     */
    private  List<IMultiData> parseAlbums(String body){
        if (!TextUtils.isEmpty(body)) {
            try {
                JSONObject obj = new JSONObject(body);
                JSONArray tmpBooks = obj.optJSONArray("books");
                if (tmpBooks != null) {
                    List<IMultiData> resultList = new ArrayList();
                    JSONObject tmpBook = null;
                    for (int i = 0; i < tmpBooks.length(); i++) {
                        tmpBook = (JSONObject) tmpBooks.opt(i);
                        ShelfAlbum album = new ShelfAlbum();
                        // Each field uses optString, so a missing key becomes an empty string
                        // rather than an error.
                        album.id = tmpBook.optString("id");
                        album.name = tmpBook.optString("name");
                        album.pic = tmpBook.optString("pic");
                        album.category = tmpBook.optString("subCategory");
                        JSONObject tmpExt = tmpBook.optJSONObject("ext");
                        album.ext.prefix = tmpExt.optString("a");
                        album.ext.suffix = tmpExt.optString("b");
                        resultList.add(album);
                    }
                    return resultList;
                }
            } catch (Exception e) {
                LOG.e(e);
            }
        }
        return null;
    }
    private void notifySuccess(List<IMultiData> albums) {
        loading = false;
        loaded = true;
        if (callback != null) {
            callback.onSuccess(albums);
        }
    }
    private void onHttpEvent(AbsHttpChannel absHttpChannel, int what, Object msg){
        switch (what) {
            case 0:
                notifyFailed(-1, APP.getString(R.string.tip_internet_error));
                break;
            case 5:
                try {
                    JSONObject obj = new JSONObject(String.valueOf(msg));
                    // getInt throws when code is missing, and the JSONException catch below
                    // absorbs that without notifying the callback.
                    int code = obj.getInt("code");
                    String message = obj.optString("msg");
                    String body = obj.optString("body");
                    if (code == 0) {
                        LOG.I("GZGZ_shelfAlbum","缓存无效，请求数据成功");
                        // Storing today's date lets later load calls and tryUseCache treat the
                        // data as current.
                        SPHelperTemp.getInstance().setInt("shelfAlbumDate",Util.getCurrDate());
                        // An unparsable body still reports success, with null as the list.
                        notifySuccess(parseAlbums(body));
                    } else {
                        notifyFailed(code, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
    /**
     * isToday is computed by load before the request, so cached data is delivered only when the
     * last stored fetch date is today. Returns true only when that cache parsed into a list.
     */
    private boolean tryUseCache(boolean isToday, String cacheData) {
        if (isToday){
            List<IMultiData> albums = parseAlbums(cacheData);
            if (albums != null){
                notifySuccess(albums);
                LOG.I("GZGZ_shelfAlbum","缓存有效，使用缓存数据");
                return true;
            }
        }
        return false;
    }
    /**
     * Clearing loaded alone lets load pass its early-return guard; zeroing the date also changes
     * the isToday value that tryUseCache receives on the next load.
     */
    public void clearCache() {
        loaded = false;
        SPHelperTemp.getInstance().setInt("shelfAlbumDate",0);
    }

    public void load() {
        if (loading) {
            return;
        }
        // The date is read before the request and captured by the cache listener below.
        boolean isToday = Util.isToday(SPHelperTemp.getInstance().getInt("shelfAlbumDate",0));
        // Both are required. A date stored today by an earlier instance still lets a new instance
        // load once, so its callback receives data.
        if (isToday && loaded) {
            return;
        }
        loading = true;
        String usr = Account.getInstance().getUserName();
        Map<String, String> params = new HashMap<>(1);
        params.put("usr", usr);
        BaseAccountHandler.addSignatureHash(params);
        if (PluginRely.isDebuggable()){
            LOG.E("sign_check", "fetch - usr:" + usr);
        }
        // The signature is computed from the usr map only; source=bookshelf is prefixed as a
        // literal and is not in that map.
        String url = URL.URL_SHELF_ALBUM + "source=bookshelf&" + Util.getSortedParamStr(params);
        url = PluginRely.appendURLParam(url, false,false);
        LOG.I("GZGZ_shelfAlbum","请求链接为:" + url );
        // A new channel is made per call. Its listener forwards to onHttpEvent, where event 0 is
        // reported as a network error with code -1 and event 5 carries the JSON reply.
        HttpChannel mHttpAlbum = new HttpChannel();
        mHttpAlbum.setOnHttpEventListener((absHttpChannel, what, msg )-> {
            onHttpEvent(absHttpChannel,what,msg);
        });
        mHttpAlbum.setOnHttpCacheAvailableListener(cacheData -> tryUseCache(isToday, cacheData));
        mHttpAlbum.getUrlString(url, HttpChannel.CacheMode.CACHE_ELSE_NET.getRequstType(), 1);
    }
}
