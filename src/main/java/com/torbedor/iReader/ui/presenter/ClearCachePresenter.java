/*
 * Backs the cache-clearing screen. It can open the system application settings, start a background
 * cleaner over the app's cache directory, and react in handleMessage when the cleaner reports
 * completion. The cleaner field works as a busy flag: startCacheClean sets it and handleMessage
 * clears it.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Intent;
import android.os.Message;
import android.provider.Settings;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.setting.ui.CacheCleaner;
import com.torbedor.iReader.ui.fragment.ClearCacheFragment;

public class ClearCachePresenter extends FragmentPresenter<ClearCacheFragment> {

    private CacheCleaner cacheCleaner;

    public ClearCachePresenter(ClearCacheFragment view) {
        super(view);
        mView = view;
    }

    public void openSystemSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_SETTINGS);
        getView().startActivity(intent);
    }

    public void startCacheClean() {
        // A non-null cleaner means a run is still in progress, so repeated calls are ignored until
        // completion clears the field.
        if(cacheCleaner == null) {
            cacheCleaner = new CacheCleaner(getView().getHandler(), PATH.getCacheDir());
            cacheCleaner.start();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;
        switch (msg.what) {
            case 900: // 缓存清理完成
                handled = true;
                // Clearing the field lets the next startCacheClean call launch a fresh cleaner.
                cacheCleaner = null;
                APP.sendEmptyMessage(4);
                APP.showToast(APP.getResources().getString(R.string.clean_cache_succ));
                break;
        }
        // Message codes not handled here fall through to the base presenter.
        return handled || super.handleMessage(msg);
    }
}
