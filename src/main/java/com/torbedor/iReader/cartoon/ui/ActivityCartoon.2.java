package com.torbedor.iReader.cartoon.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import androidx.collection.ArrayMap;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.CommonDBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.CollectionEventReporter;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.cartoon.CartoonBookSession;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.ChapterInfo;
import com.torbedor.iReader.cartoon.view.CartoonListView;
import com.torbedor.iReader.cartoon.view.CartoonSaleView;
import com.torbedor.iReader.cartoon.view.CartoonViewPager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.window.ListenerBright;
import com.torbedor.iReader.ui.window.ListenerEye;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCartoonRead;
import com.torbedor.iReader.ui.window.WindowCartoonReadMore;
import java.util.HashMap;
import java.util.Map;

/**
 * Reader screen for cartoon books. It switches between a page-turning pager and a vertical list,
 * and drives the settings menu, night and eye-protection modes, reporting, and a full-screen video
 * ad.
 */
public class ActivityCartoon extends CartoonBaseActivity implements CartoonCallback, CartoonSaleView.SaleListener,
        IAccountChangeCallback {

    private static boolean adEnabled = true;

    private CartoonPaintHead.Page currentChapter;

    ChapterInfo cartoonInfo;
    private int pageCount;
    private boolean isLoading;
    private boolean brightnessChanged = false;

    /**
     * -1 means no mode has been picked in this activity yet. The menu sets 0 for left-right and 1
     * for up-down. CartoonHelper.isReadByPage reads this value together with pageCount and
     * orientation.
     */
    private int cachedScreenType = -1;
    boolean isVip = false;
    CartoonBookSession cartoonReader;
    private int lastPageIndex;

    private CartoonListView listView;
    private CartoonViewPager viewPager;
    private WindowCartoonRead readWindow;
    private WindowBase currentWindow;

    private NightShadowFrameLayout nightShadowLayout;
    private SystemBarTintManager systemBarManager;
    private ConfigChanger configChanger;

    private AdProxy adProxy;
    private IAdView adView;
    private String openReadFrom;
    private String openReadBillboard;
    private boolean isTaskRegistered = false;
    private boolean drmDialogPending;

    private boolean nightModeOn;
    private boolean drmErrorShown;
    private int elapsedBase;


    public static boolean isAdEnabled() {
        return adEnabled;
    }

    private void initFullVideoAd() {

        // Returns early once an ad view exists, so repeated calls neither create a second view nor
        // query or insert the stored duration again.
        if(adView != null){
            return;
        }

        adView = adProxy.getAdView(this, getHandler(), "CARTOON_FULL_VIDEO");
        if (adView == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("book_id", cartoonReader.getBookId());
        bundle.putString("book_name", cartoonReader.getBook().mName);
        adView.setExtras(bundle);

        elapsedBase = CommonDBAdapter.getInstance()
                .queryCartoonFullVideoDuration(cartoonReader.getBookId());

        // A negative stored duration is treated as no record for this book. The base is set to 0
        // and a zero row is written for the current user and book, so later reads find a value.
        if (elapsedBase < 0) {

            elapsedBase = 0;

            CommonDBAdapter.getInstance()
                    .insertCartoonFullVideoDuration(Account.getInstance().getUserName(), cartoonReader.getBookId(), 0L);
        }
    }

    /**
     * Builds the request asking whether an ad should load, carrying the read duration and whether
     * the previous chapter is unpaid.
     */
    private Bundle buildAdBundle(CartoonPaintHead.Page currentPage) {

        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "is_load_ad");
        bundle.putInt("param_duration", getReadDuration());
        bundle.putBoolean("is_asset", isPreviousChapterUnpaid(currentPage));

        return bundle;
    }

    private void saveOpenReadSource() {

        // Takes the read source from the global fields and clears them, so a reader opened later
        // does not inherit this one's source.
        openReadFrom = APP.mCurOpenReadFrom;
        openReadBillboard = APP.mCurOpenReadBillboard;

        APP.mCurOpenReadFrom = null;
        APP.mCurOpenReadBillboard = null;

        resetReadSource();
    }

    private void hideSoftKeyboard() {

        try {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager.isActive()) {
                manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applySystemBarMode() {

        // While a menu is showing, the window flags are left untouched so the menu keeps its own
        // bar state.
        if (mControl.hasShowMenu()) {
            return;
        }

        // Each branch clears the opposite flag before setting its own, so FULLSCREEN and
        // FORCE_NOT_FULLSCREEN are never both set.
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            systemBarManager = SystemBarUtil.getSystemBar(ActivityCartoon.this, false);
            updateStatusBarTint();
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            SystemBarUtil.setSystemBarNoFull(ActivityCartoon.this);
        }
    }

    private void initAdProxy() {
        // Falls back to a plain AdProxy when the factory yields none, so adProxy is never null
        // when initFullVideoAd uses it.
        if (adProxy == null) {
            adProxy = ProxyFactory.createProxy(AdProxy.class);
            if (adProxy == null) {
                adProxy = new AdProxy();
            }
        }
        initFullVideoAd();
    }

    /**
     * Prefers the chapter id from cartoonInfo, then the reader's paint id, and returns -1 when
     * neither exists.
     */
    private int resolveChapterId() {
        if (cartoonInfo != null) {
            LOG.I("GZGZ_cartoon", "getChapterId() mCartoonParserFee.mChapterId=" + cartoonInfo.chapterId);
            return cartoonInfo.chapterId;
        } else if (cartoonReader != null) {
            LOG.I("GZGZ_cartoon", "getChapterId() mCartoonReader.getPaintId()=" + cartoonReader.getPaintId());
            return cartoonReader.getPaintId();
        }
        LOG.I("GZGZ_cartoon", "getChapterId()=-1");
        return -1;
    }

    /**
     * 夜间模式
     */
    private void toggleNightMode() {

        // Local night state is flipped first, and every later step in this method uses the new
        // value.
        nightModeOn = !nightModeOn;
        configChanger.enableNightMode(nightModeOn, false);
        if(readWindow != null){
            readWindow.refreshWhenNightChanged();
        }

        TaskMgr.getInstance().addFeatureTask(9);
        nightShadowLayout.startNightAnim(nightModeOn);
        if(readWindow != null){
            readWindow.setNightCheck(nightModeOn);
        }

        if(cartoonReader != null) {
            SensorsDataHelper.trackReadingOperationSimple(cartoonReader.getBookId(), "book", "阅读器操作", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "夜间" : "日间");
        }

        // The navigation bar is recoloured only when system bars are hidden, because otherwise the
        // system styles it.
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            SystemBarUtil.setNavigationBarColor(getWindow(), getNightBackgroundColor());
        }
        
        Map<String, String> clickData = new ArrayMap<>();
        clickData.put("bar", "mutil");
        clickData.put("page_type", "reading");
        clickData.put("cli_res_type", "switch_day_and_night");
        clickData.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode"
                : "day_mode");
        clickData.put("book_type", "cartoon");
        BEvent.clickEvent(clickData, true, null);

        updateStatusBarTint();
        updateStatusBarMode();

    }

    private void showMenuWindow() {
        if (cartoonReader != null && cartoonReader.getBook() != null ) {
            CollectionEventReporter.reportClickWithBlock("reading",
                    cartoonReader.getBook().mName, cartoonReader.getBook().mBookID + "", "set_up",
                    "设置", "button_bar", "底部按钮栏", null);
            SensorsDataHelper.trackReadingOperationSimple(cartoonReader.getBookId(), "book", "阅读器操作", "阅读设置");
        }
        final WindowCartoonReadMore readMore = new WindowCartoonReadMore(this);
        currentWindow = readMore;
        readMore.isImmersive = isEnableImmersive();
        readMore.setScreenPortrait(isScreenPortrait());
        readMore.setBookVip(isVip, cartoonReader.getBookId());
        readMore.setOnMenuOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                String tag = (String) v.getTag();
                if ("PROTECT_EYES".equals(tag)) {
                    toggleEyeProtect(readMore);
                } else if ("LEFT_RIGHT".equals(tag)) {
                    setReadDirection(true);
                    // Set before applyReadMode so the new mode is already recorded when the layout
                    // is rebuilt and when scrollPage next decides between the pager and the list.
                    cachedScreenType = 0;
                    applyReadMode();
                    readMore.setReadModeByPage(true, isOrientationAllowed(true));
                    if (cartoonReader != null){
                        SensorsDataHelper.trackReadingOperationSimple(cartoonReader.getBookId(), "book", "阅读设置", "左右翻页");
                    }
                } else if ("UP_DOWN".equals(tag)) {
                    setReadDirection(false);
                    cachedScreenType = 1;
                    applyReadMode();
                    readMore.setReadModeByPage(false, isOrientationAllowed(false));
                    if (cartoonReader != null){
                        SensorsDataHelper.trackReadingOperationSimple(cartoonReader.getBookId(), "book", "阅读设置", "上下翻页");
                    }
                } else if ("ADJUST_SCREEN_LL".equals(tag)) {
                    if (cartoonReader != null){
                        // The label is picked from the orientation before toggleScreenOrientation
                        // runs, so it names the state being switched to.
                        SensorsDataHelper.trackReadingOperationSimple(cartoonReader.getBookId(), "book", "阅读设置", isScreenPortrait()?"横屏开启":"横屏关闭");
                    }
                    toggleScreenOrientation();
                    // Orientation changes and the settings page both close this menu instead of
                    // leaving it open over the new state.
                    mControl.dissmiss(readMore.getId());
                } else if ("SETTING".equals(tag)) {
                    showReaderSettings();
                    mControl.dissmiss(readMore.getId());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        boolean autoBrightness;
        float brightness;
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            autoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            brightness = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
        } else {
            autoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            brightness = ConfigMgr.getInstance().getReadConfig().mBrightness;
        }

        // Brightness is stored as a fraction and the slider works in hundredths. A stored 0.45
        // shows as 45, and onChangeBright divides by 100 to store it back.
        readMore.initBrightInfo(100, 10, (int) (brightness * 100), autoBrightness,
                new ListenerBright() {
                    @Override
                    public void onChangeBright(float value) {
                        // Moving the slider writes the brightness for the current day or night
                        // mode and switches off that mode's auto brightness.
                        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                            configChanger.neightBrightnessTo(value / 100);
                            configChanger.enableNeightAutoBrightness(false);
                        } else {
                            configChanger.brightnessTo(value / 100);
                            configChanger.enableAutoBrightness(false);
                        }
                        setBrightnessToConfig();
                        // Only marks the change here; it is reported once, when the window closes.
                        brightnessChanged = true;
                    }

                    @Override
                    public void onSeekBright(float value) {

                    }

                    @Override
                    public void onSwitchProtectEyes(boolean isEnable) {

                    }

                    @Override
                    public void onSwitchNight(boolean isEnable) {

                    }

                    @Override
                    public void onSwitchSys(boolean isEnable) {

                    }
                }, new ListenerEye() {

                    @Override
                    public void onProtectEyes() {
                        toggleEyeProtect(readMore);
                    }
                });
        if (!ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            ConfigMgr.getInstance().getGeneralConfig()
                    .changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
        } else {
            TaskMgr.getInstance().addFeatureTask(9);
        }

        readMore.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int orient) {
                // Sends at most one brightness event per menu session and resets the flag, so
                // reopening the menu starts clean.
                if (brightnessChanged) {
                    brightnessChanged = false;
                    Map<String, String> clickData = new ArrayMap<>();
                    clickData.put("bar", "mutil");
                    clickData.put("page_type", "reading");
                    clickData.put("cli_res_type", "change_brightness");
                    clickData.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
                    clickData.put("book_type", "cartoon");
                    BEvent.clickEvent(clickData, true, null);
                }
                // Clears the reference so no closed window is kept as the current one.
                currentWindow = null;
                // When the config hides the system bar, closing the menu hides the bars again
                // because the menu may have shown them.
                if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                    SystemBarUtil.setSystemBarEnabled(systemBarManager, false);
                    hideSystemStatusBar();
                }
                SystemBarUtil.closeNavigationBar(ActivityCartoon.this);

            }

            @Override
            public void onOpened(int orient) {
                if (cartoonReader != null && cartoonReader.getBook() != null) {
                    CollectionEventReporter.reportSettingsWindowExpose(cartoonReader.getBook().mName, "" + cartoonReader.getBook().mBookID, "1");
                }
            }
        });
        readMore.setNeedRefresh(!APP.isScreenPortrait);
        mControl.show(900000001, readMore);
        // Uses the same rule as scrollPage, so the menu's page-mode buttons match how paging
        // actually behaves.
        boolean isHorizontal = CartoonHelper.isReadByPage(cachedScreenType, pageCount, isScreenPortrait());
        readMore.setReadModeByPage(isHorizontal, isOrientationAllowed(isHorizontal));
    }

    /**
     * 举报
     */
    private void openReportPage() {
        if (cartoonReader != null) {
            // Without a current chapter, the report falls back to the book name and empty chapter
            // fields.
            String bookName = currentChapter != null && currentChapter.owner != null ? currentChapter.owner.mBookName : cartoonReader.getBook().mName;
            String chapterTitle = currentChapter != null && currentChapter.owner != null ? currentChapter.owner.mChapName : "";
            // The chapter index is sent as both the chapter id and the page.
            String chapterId = currentChapter != null ? String.valueOf(currentChapter.index) : "";
            Map<String, String> parames = new HashMap<>();
            parames.put("bid", cartoonReader.getBookId());
            parames.put("bname", bookName);
            parames.put("btype", "2");
            parames.put("cid", chapterId);
            parames.put("cname", chapterTitle);
            parames.put("page", chapterId);
            Bundle mext = new Bundle();
            String url = URL.URL_BOOK_REPORT;
            mext.putString("url", URL.appendURLParam(url));
            String postData = Util.getSortedParamStr(parames);
            mext.putString("postData", postData);
            mext.putBoolean("newActivity", true);
            EventMapData data = new EventMapData();
            data.page_type = "reading";
            data.page_name = bookName;
            data.page_key = cartoonReader.getBookId();
            data.cli_res_type = "report";
            data.cli_res_name = "举报";
            data.block_id = "window";
            data.block_pos = "查看更多弹窗";
            Util.clickEvent(data);
            DynamicPluginLauncher.launchUrl(ActivityCartoon.this, url, mext);
        }
    }

    /**
     * 切换护眼模式
     */
    private void toggleEyeProtect(WindowCartoonReadMore readMore) {
        ArrayMap<String, String> params = new ArrayMap<>();
        // Both labels are computed from the setting before it is changed, so they describe the
        // state being switched to.
        params.put("tg", !ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "1" : "0");
        params.put("bid", cartoonReader.getBookId());
        BEvent.event("eyeProtec_open", params);
        if(cartoonReader != null) {
            SensorsDataHelper.trackReadingOperationSimple(cartoonReader.getBookId(), "book", "阅读设置", ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "护眼关闭" : "护眼开启");
        }
        Util.changeProtectEyesMIUILocal(null, !ConfigMgr.getInstance().getReadConfig().mProtectEyes, new Runnable() {
            @Override
            public void run() {
                drmDialogPending = true;
            }
        }, null);
        // Checked after the change call. The feature task is recorded only when eye protection is
        // now on.
        if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
            TaskMgr.getInstance().addFeatureTask(4);
        }
        readMore.updateEyeStatus();
    }

    /**
     * 翻页
     */
    private void scrollPage() {
        // While the DRM error is showing, page turns are blocked as long as the current chapter is
        // still unpaid. Once it is no longer unpaid, the flag is cleared and paging resumes.
        if (drmErrorShown) {
            if (isCurrentChapterUnpaid(currentChapter)) {
                return;
            } else {
                drmErrorShown = false;
            }
        }

        boolean isHorizontal = CartoonHelper.isReadByPage(cachedScreenType, pageCount, isScreenPortrait());

        if (isHorizontal) {
            if (null != viewPager) {
                viewPager.turnPage();
            }
        } else {
            if (null != listView) {
                // Scrolls by half the list height in the negative direction. A list 1920 pixels
                // tall gives an offset of -960.
                int offset = -listView.getHeight() / 2;
                listView.scrollPageBy(offset, 200);
            }
        }

    }
}
