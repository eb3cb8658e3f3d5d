/*
 * Web page activity built on ActivityOnline that can be opened with an extra asking it to return
 * to the bookshelf when it closes. In that mode the swipe gesture and later back-enable changes
 * are ignored, and finishing starts the bookshelf activity; otherwise finishing sets a result code
 * for the caller. A static weak reference to the current instance lets other code close it through
 * finishInstance, and an intent extra adds a toolbar menu that opens the download manager.
 */
package com.torbedor.iReader.online.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.View.box.NightShadowRelativeLayout;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.fileDownload.DownloadReceiver;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.WebFragment;

import java.lang.ref.WeakReference;

public class ActivityWeb extends ActivityOnline {

    /**
     * Set in onCreate and cleared in finish and onDestroy; being weak, it does not keep a finished
     * activity alive.
     */
    public static WeakReference<ActivityWeb> instance;

    /**
     * Read once from the "needStartBookShelf" extra in onCreate; stays false when the intent has
     * no extras.
     */
    private boolean fromBookShelf;  // 关闭时是否需要回到书架

    /**
     * While fromBookShelf is set, every request to change back support is ignored.
     */
    @Override
    public void setBackEnable(boolean mSupportBack) {
        if (!fromBookShelf) // 需要回到书架时不处理
            super.setBackEnable(mSupportBack);
    }

    @Override
    public void finish() {
        // 清除下载监听
        DownloadReceiver.getInstance().setListener(null);
        // In return-to-shelf mode the bookshelf is started with a "fromActivityWeb" extra and no
        // result is set; in the other mode only the result code is set.
        if (fromBookShelf) {
            // 回到书架
            Intent mIntent = new Intent(this, ActivityBookShelf.class);
            mIntent.putExtra("fromActivityWeb", true);
            startActivity(mIntent);
        } else {
            // Result code handed back to the activity that started this one.
            setResult(24576);
        }
        super.finish();
        instance = null;
    }

    @Override
    protected boolean isEnableGuesture() {
        // 需要回到书架时不支持手势
        return !fromBookShelf && super.isEnableGuesture();
    }

	@Override
	public void initViews() {
		// The switch is turned off on both the title and the content containers, and the content
		// frame is kept as mContentLayout.
		setContentView(R.layout.online);
        ((NightShadowRelativeLayout) findViewById(R.id.online_title)).setSwitch(false);
        ((NightShadowFrameLayout) findViewById(R.id.online_layout)).setSwitch(false);
		mContentLayout = (ViewGroup) findViewById(R.id.online_layout);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityWeb", "onCreate", true);
        super.onCreate(savedInstanceState);
        instance = new WeakReference<>(this);
        Intent mIntent = getIntent();
        Bundle mBundle = mIntent.getExtras();
        if (mBundle != null) {
            fromBookShelf = mBundle.getBoolean("needStartBookShelf", false);
            if (fromBookShelf) {
                // Only when no bookshelf activity is alive is the window converted from
                // translucent.
                if (!ActivityBookShelf.sShelfAlive) {
                    Util.convertActivityFromTranslucent(this);
                }
                // 需要回到书架时不支持手势
                setGuestureEnable(false);
            }
        }
        // The download menu is added only when the intent carries "haveDownloadManager" as true.
        if (mIntent != null && mIntent.getBooleanExtra("haveDownloadManager", false)) {
            addDownloadMenu();
        }
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityWeb", "onCreate", false);
    }

    private void addDownloadMenu() {
        // The menu goes on the toolbar of the top cover fragment, and only when that fragment is a
        // WebFragment; otherwise nothing is added.
        if (getCoverFragmentManager().getTopFragment() instanceof WebFragment) {
            Toolbar toolbar = ((WebFragment) getCoverFragmentManager().getTopFragment()).getToolbar();
            toolbar.inflateMenu(R.menu.menu_web);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                @SensorsDataInstrumented
                public boolean onMenuItemClick(MenuItem item) {
                    BEvent.event("manage_games");
                    Plugin.startDownload(ActivityWeb.this, null);
                    SensorsDataAutoTrackHelper.trackMenuItem(item);
                    // Returns false after starting the download screen, reporting the menu click
                    // as not consumed.
                    return false;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

	/**
	 * Closes the activity held in the static reference, if one has been recorded.
	 */
	public static void finishInstance() {
		if (instance != null && instance != null) {
			instance.get().finish();
		}
	}

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityWeb", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityWeb", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityWeb", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityWeb", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityWeb", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityWeb", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityWeb", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
