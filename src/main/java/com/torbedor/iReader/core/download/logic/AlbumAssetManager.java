package com.torbedor.iReader.core.download.logic;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;

import java.util.HashMap;

/**
 * Stores the play assets (token, URL) of audio chapters per account, so a bought chapter plays
 * without asking the server again. getStore(batchIndex) is the store of the account whose chapters
 * a batch handles: the current one.
 */
public class AlbumAssetManager {

    private static final String PREFS_PREFIX = "album_asset_";
    private static final AlbumAssetManager sInstance = new AlbumAssetManager();

    private final HashMap<String, AssetStore> mStores = new HashMap<>();
    private String mCurrentAccount = "";

    private AlbumAssetManager() {
    }

    public static AlbumAssetManager getInstance() {
        return sInstance;
    }

    /** The store of an account; it becomes the current one. */
    public synchronized AssetStore getAccountStore(String accountId) {
        mCurrentAccount = accountId == null ? "" : accountId;
        AssetStore store = mStores.get(mCurrentAccount);
        if (store == null) {
            store = new AssetStore(mCurrentAccount);
            mStores.put(mCurrentAccount, store);
        }
        return store;
    }

    public synchronized AssetStore getStore(int batchIndex) {
        return getAccountStore(mCurrentAccount);
    }

    /** The assets of one account, one entry a chapter. */
    public static class AssetStore {
        private final SharedPreferences mPrefs;

        AssetStore(String account) {
            mPrefs = APP.getAppContext().getSharedPreferences(PREFS_PREFIX + Integer.toHexString(account.hashCode()),
                    Context.MODE_PRIVATE);
        }

        private static String key(int albumId, int audioId) {
            return albumId + "_" + audioId;
        }

        public AlbumAssetBean getAsset(int albumId, int audioId) {
            String json = mPrefs.getString(key(albumId, audioId), null);
            if (json == null) {
                return null;
            }
            try {
                return JSON.parseObject(json, AlbumAssetBean.class);
            } catch (Exception e) {
                return null;
            }
        }

        public void saveAsset(AlbumAssetBean bean) {
            if (bean == null) {
                return;
            }
            mPrefs.edit().putString(key(bean.mAlbumId, bean.mAudioId), JSON.toJSONString(bean)).apply();
        }
    }
}
