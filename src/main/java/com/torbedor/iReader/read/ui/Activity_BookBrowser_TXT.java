package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The reading activity: it hosts one BookBrowserFragment, which opens the book named by the
 * extras, and keeps the screen brightness and the system bars as the reading settings say.
 */
public class Activity_BookBrowser_TXT extends ActivityBase {

    /** Path of the book file. All four names are the same extra. */
    public static final String BOOK_FILE_PATH = "FilePath";
    public static final String BOOK_PATH = BOOK_FILE_PATH;
    public static final String BOOK_PATH_KEY = BOOK_FILE_PATH;
    public static final String KEY_BOOK_PATH = BOOK_FILE_PATH;

    /** One-based chapter to open at. */
    public static final String KEY_CHAP_INDEX = "ChapIndex";
    public static final String CHAPTER_INDEX_KEY = KEY_CHAP_INDEX;
    public static final String CHAP_ID = KEY_CHAP_INDEX;

    /** Engine position to open at (instead of the saved one). */
    public static final String KEY_READ_POSITION = "ReadPosition";
    public static final String READ_POSITION_KEY = KEY_READ_POSITION;
    public static final String CHAP_POS = KEY_READ_POSITION;
    public static final String KEY_POSITION = KEY_READ_POSITION;
    public static final String ciHchNBBBji = KEY_READ_POSITION;

    /** Where the open came from ("toufang", ...). */
    public static final String SOURCE_KEY = "source";
    public static final String FROM = "from";
    public static final String OPEN_FROM = "openFrom";
    public static final String RESOURCETYPE = "resourceType";
    /** Start listening right after opening. */
    public static final String TTS_BEGIN = "ttsBegin";

    private BookBrowserFragment browserFragment;

    public static String getBookPath(Bundle extras) {
        return extras == null ? null : extras.getString(BOOK_FILE_PATH);
    }

    public static String getReadPosition(Bundle extras) {
        return extras == null ? null : extras.getString(KEY_READ_POSITION);
    }

    public static int getChapterIndex(Bundle extras) {
        return extras == null ? 0 : extras.getInt(KEY_CHAP_INDEX, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        setContentView(content);
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            hideSystemStatusBar();
        }
        setBrightnessToConfig();
        openBook(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (browserFragment != null) {
            getCoverFragmentManager().finishFragment(browserFragment);
        }
        openBook(intent);
    }

    private void openBook(Intent intent) {
        browserFragment = new BookBrowserFragment();
        Bundle extras = intent == null ? null : intent.getExtras();
        browserFragment.setArguments(extras == null ? new Bundle() : extras);
        getCoverFragmentManager().startFragment(browserFragment);
    }

    /**
     * The book of bookId again, from the start of the saved position (after a DRM notice).
     */
    public void continueReading(int bookId, int openFrom) {
        Intent intent = new Intent(getIntent());
        intent.putExtra(OPEN_FROM, openFrom);
        openBook(intent);
    }

    public BookBrowserFragment getBookBrowserFragment() {
        return browserFragment;
    }

    public BookBrowserFragment getBrowserFragment() {
        return browserFragment;
    }

    /**
     * The purchase page of the open book: its lock page offers the ways to pay.
     */
    public void openPurchasePage() {
        if (browserFragment != null) {
            browserFragment.requestBookUnlock("chap_list", false);
        }
    }

    public void onAdWallDialogDismiss() {
    }

    @Override
    public boolean isReadingPage() {
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mControl != null && mControl.dispathKey(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Brightness from the reading settings (night mode has its own); automatic brightness leaves
     * it to the system.
     */
    public void setBrightnessToConfig() {
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        boolean night = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        boolean auto = night ? config.mEnableAutoBrightnessForNight : config.mEnableAutoBrightness;
        float brightness = night ? config.mBrightnessForNight : config.mBrightness;
        setWindowBrightness(auto ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : Math.max(0.01f, Math.min(1f, brightness)));
    }

    public void setBrightnessToSystem() {
        setWindowBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    private void setWindowBrightness(float brightness) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightness;
        getWindow().setAttributes(lp);
    }

    public void hideSystemStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public void showSystemStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
