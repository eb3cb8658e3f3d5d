/*
 * Cleans the cache directory through a CacheCleaner that reports to the fragment's handler. When
 * message 900 arrives, the presenter drops the cleaner, sends an app message and shows a success
 * toast.
 */
package com.torbedor.iReader.ui.presenter;

import android.os.Message;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.setting.ui.CacheCleaner;
import com.torbedor.iReader.ui.fragment.UnInstallFragment;

/**
 * 卸载挽留页：清理缓存
 */
public class UnInstallPresenter extends FragmentPresenter<UnInstallFragment> {

    private CacheCleaner cacheCleaner;

    public UnInstallPresenter(UnInstallFragment view) {
        super(view);
    }

    public void clearCache() {
        // Only one cleaner runs at a time; the field is cleared when message 900 is handled, and
        // then another clean can start.
        if (cacheCleaner == null) {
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
                cacheCleaner = null;
                APP.sendEmptyMessage(4);
                APP.showToast(APP.getResources().getString(R.string.clean_cache_succ));
                break;
        }
        // Messages not handled here go on to the parent presenter.
        return handled || super.handleMessage(msg);
    }
}
