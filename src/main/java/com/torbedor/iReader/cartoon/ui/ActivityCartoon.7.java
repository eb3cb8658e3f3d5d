package com.torbedor.iReader.cartoon.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import androidx.collection.ArrayMap;
import com.dj.cihuai.R;
import com.dj.cihuai.danmu.DanmuController2;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.APPInitConfig;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ZYStateRecover;
import com.torbedor.iReader.cartoon.CartoonBookSession;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.CartoonOpenType;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.ChapterInfo;
import com.torbedor.iReader.cartoon.OpenModeManager;
import com.torbedor.iReader.cartoon.view.CartoonInfoView;
import com.torbedor.iReader.cartoon.view.CartoonListView;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonSaleView;
import com.torbedor.iReader.cartoon.view.CartoonViewPager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.task.gold.task.GoldTask;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.iReader.ui.window.ListenerBright;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowCartoonRead;
import com.torbedor.iReader.ui.window.WindowReadBright;

import org.json.JSONObject;

/**
 * Cartoon reading screen. It switches between the paged and list layouts and hosts the brightness
 * window and the danmu overlay.
 */
public class ActivityCartoon extends CartoonBaseActivity
        implements CartoonCallback, CartoonSaleView.SaleListener, IAccountChangeCallback {

    private DanmuController2 danmuController;
    private boolean danmakuOn;

    private ConfigChanger configChanger;
    private boolean brightnessChanged = false;
    private WindowCartoonRead readWindow;
    private FrameLayout mBottomContainer;

    private boolean addedToShelf;
    private BroadcastReceiver networkReceiver;
    CartoonBookSession cartoonReader;
    ChapterInfo cartoonInfo;
    /**
     * This is -1 until switchPageTurnMode applies a layout, and then holds 1 in either direction.
     */
    private int cachedScreenType = -1;

    private NightShadowFrameLayout nightShadowLayout;
    private CartoonViewPager viewPager;
    private CartoonListView listView;

    private CartoonPagerAdaper pagerAdapter;
    private CartoonListAdapter listAdapter;

    private CartoonObservable chapterObservable = new CartoonObservable();

    private GoldTask goldTask;
    private boolean firstLoad = true;
    private ReadDuration readStatistics;

    private boolean isCatalogLoaded;
    private CartoonInfoView infoView;
    private CartoonPageView pageView;
    private int pageCount;
    private boolean resetPending;

    private CartoonPageView.PageViewListener pageViewListener = new PageEventHandler(this);
    private IAdView adView;
    private boolean isLoading;
    private int lastPageIndex;
    private int chapterSwitchCount = 0;
    boolean chapterLoading;
    private boolean chapterRequested = false;
    private ZyEditorView editorView;
    private boolean statusFlag;

    // Modes 1 and 4 show the page view, modes 2 and 8 show the scrolling list.
    private void applyLayoutMode(int mode) {
        // Views are looked up lazily and get the chapter listener only once; later calls reuse
        // them.
        if (viewPager == null) {
            this.viewPager = (CartoonViewPager) findViewById(R.id.cartoon_content_vp);
            viewPager.setChapterListener(chapterListener);
        }
        if (listView == null) {
            this.listView = (CartoonListView) findViewById(R.id.cartoon_content_lv);
            listView.setChapterListener(chapterListener);
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Masking with 0xFF drops the pointer index bits, so POINTER_DOWN and
                    // POINTER_UP match whichever finger moved. A second finger turns danmu touch
                    // off until a finger lifts or the gesture is cancelled. Returning false leaves
                    // the list's own scrolling untouched.
                    final int action = (motionEvent.getAction() & 0xFF);
                    switch (action) {
                        default:
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            danmuController.setTouchAllowed(false);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_POINTER_UP:
                            danmuController.setTouchAllowed(true);
                            break;
                    }
                    return false;
                }
            });
        }

        // The source adapter is taken from whichever view is visible before the switch, so the
        // reading position and the loaded data carry over. This must run before either branch
        // changes visibility. On the first call both adapters are null, which gives position 0 and
        // null data.
        CartoonPageAdapter adapter = (viewPager != null && viewPager.getVisibility() == View.VISIBLE) ? pagerAdapter : listAdapter;
        switch (mode) {
            case 2:
            case 8: {
                final int selection = adapter == null ? 0 :
                        adapter.findPositionOfChapter(cartoonReader.getChapterId(), cartoonReader.getReadProgress());
                viewPager.setVisibility(View.GONE);
                viewPager.setPageTurnListener(null);
                listView.setVisibility(View.VISIBLE);
                danmuController.attachView(listView);
                if (listAdapter == null) {
                    this.listAdapter = new CartoonListAdapter(getApplicationContext(), cartoonReader, pageViewListener);
                    listAdapter.setObservable(chapterObservable);
                    listView.setAdapter(listAdapter);
                }
                listView.setChapterScrollListener(new ListScrollHandler());
                listAdapter.setData(adapter == null ? null : adapter.getData());
                listAdapter.notifyDataSetChanged();
                listView.setSelection(selection);
                // The danmu layer is attached once right away and again on the next turn of the
                // message loop, after the list has acted on setSelection.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        danmuController.attachView(listView);
                    }
                });
                break;
            }
            case 1:
            case 4: {
                final int show = adapter == null ? 0 :
                        adapter.findPositionOfChapter(cartoonReader.getChapterId(), cartoonReader.getReadProgress());
                listView.setVisibility(View.GONE);
                listView.setChapterScrollListener(null);
                viewPager.setVisibility(View.VISIBLE);
                danmuController.attachView(viewPager);
                if (pagerAdapter == null) {
                    this.pagerAdapter = new CartoonPagerAdaper(getApplicationContext(), cartoonReader, pageViewListener);
                    pagerAdapter.setObservable(chapterObservable);
                    viewPager.setCartoonAdapter(pagerAdapter);
                }
                viewPager.setPageTurnListener(new PageScrollHandler());
                pagerAdapter.setData(adapter == null ? null : adapter.getData());
                pagerAdapter.notifyDataSetChanged();
                viewPager.scrollToPage(show, false);
                danmuController.attachView(viewPager);
                break;
            }
            default:
                break;
        }
    }

    private void setupBrightWindow(final WindowReadBright window) {
        window.isImmersive = isEnableImmersive();
        window.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int id) {
                SystemBarUtil.closeNavigationBar(ActivityCartoon.this);
            }

            @Override
            public void onOpened(int id) {

            }
        });

        //初始化
        boolean enableAutoBright = false;
        float brightness = 0;
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            enableAutoBright = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            brightness = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
        } else {
            enableAutoBright = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            brightness = ConfigMgr.getInstance().getReadConfig().mBrightness;
        }
        // Brightness is kept as a fraction and the window works in whole percent, so 0.45 becomes
        // 45. onChangeBright divides by 100 to go back, so 45 is stored as 0.45.
        window.init(100, 10, (int) (brightness * 100), 1, enableAutoBright);
        // Day mode records the read style, while night mode adds feature task 9 instead.
        if (!ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
        } else {
            TaskMgr.getInstance().addFeatureTask(9);
        }
        window.setListenerBright(new ListenerBright() {
            @Override
            public void onChangeBright(float f) {
                // Night and day keep separate brightness values and auto flags. Dragging the
                // slider writes only the current mode's pair and turns that mode's auto flag off.
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    configChanger.neightBrightnessTo(f / 100.0f);
                    configChanger.enableNeightAutoBrightness(false);
                } else {
                    configChanger.brightnessTo(f / 100.0f);
                    configChanger.enableAutoBrightness(false);
                }
                // A manual slider change also turns the window's system-brightness switch off, so
                // the two stay in step.
                window.setEnableSysBright(false);
                setBrightnessToConfig();
                brightnessChanged = true;
            }

            @Override
            public void onSwitchSys(boolean b) {
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    configChanger.enableNeightAutoBrightness(b);
                } else {
                    configChanger.enableAutoBrightness(b);
                }
                if (b) {
                    setBrightnessToSystem();
                } else {
                    setBrightnessToConfig();
                }
            }

            @Override
            public void onSwitchNight(boolean b) {
            }

            @Override
            public void onSwitchProtectEyes(boolean b) {
            }

            @Override
            public void onSeekBright(float f) {
            }
        });
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                ArrayMap<String, String> map = new ArrayMap<>();
                // tg is taken before the toggle: "0" when protection is currently on, "1" when it
                // is off.
                String status = ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "0" : "1";
                map.put("tg", status);
                map.put("bid", cartoonReader.getBookId());
                BEvent.event("eyeProtec_open", map);

                Util.changeProtectEyesMIUILocal(!ConfigMgr.getInstance().getReadConfig().mProtectEyes);
                // The flag is read again after the toggle call, so the icon follows whatever value
                // that call leaves in the config.
                if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
                    TaskMgr.getInstance().addFeatureTask(4);
                    window.setEyeProctectBg(R.drawable.menu_eyes_icon2, "#888bb900");
                } else {
                    window.setEyeProctectBg(R.drawable.menu_eyes_icon1, "#999999");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        window.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mControl.dissmiss(window.getId());
                APP.startActivity(new Intent(ActivityCartoon.this, ActivitySettingProtectEyes.class));
                Util.overridePendingTransition(ActivityCartoon.this,
                        R.anim.push_left_in, R.anim.push_left_out);
                return false;
            }
        });
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException. It is
     * caught here, and networkReceiver stays set in that case.
     */
    private void unregisterNetworkReceiver() {
        try {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void switchPageTurnMode(boolean fromCover) {
        boolean isPortrait = isScreenPortrait();
        if (fromCover) {
            if (!CartoonHelper.isModeApplied(cachedScreenType, pageCount, isScreenPortrait())) {
                // From the cover, the paged layout (1 portrait, 4 landscape) is applied only if it
                // is not already in effect. Otherwise the list layout (2 or 8) is applied only if
                // the paged one is in effect. cachedScreenType ends as 1 in either case.
                final int target = isPortrait ? 1 : 4;
                if (CartoonHelper.canApplyMode(pageCount, target)) {
                    cachedScreenType = 1;
                    applyLayoutMode(target);
                    CartoonHelper.recordModeChange(isPortrait, pageCount, target);
                }
            }
        } else {
            if (CartoonHelper.isModeApplied(cachedScreenType, pageCount, isScreenPortrait())) {
                final int target = isPortrait ? 2 : 8;
                if (CartoonHelper.canApplyMode(pageCount, target)) {
                    cachedScreenType = 1;
                    applyLayoutMode(target);
                    CartoonHelper.recordModeChange(isPortrait, cachedScreenType, target);
                }
            }
        }
        TaskMgr.getInstance().addFeatureTask(12);

        // This is reported whether or not a layout actually changed. set is 2 from the cover, tg
        // is 2 when lastPageIndex is 0, and type is 1 when pageCount is 0.
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("set", String.valueOf(fromCover ? 2 : 1));
        map.put("tg", String.valueOf(lastPageIndex == 0 ? 2 : 1));
        map.put("type", String.valueOf(pageCount == 0 ? 1 : 2));
        BEvent.event("pageTurn_mode", map);
    }

    private boolean tryShowReadPageAd(CartoonPaintHead.Page page) {
        // Two checks must both pass: first against the ad view and this page's bundle, then a
        // second filter on that result. The return value says whether the ad was asked to show.
        boolean show = AdUtil.isShowReadPageAd(adView, buildAdBundle(page));
        show = AdUtil.isShowReadPageAd(show);
        if (show) AdUtil.showReadPageAd(adView, null);
        return show;
    }

    private void saveReadState(long id) {
        if (APPInitConfig.isContinueReadType()) {
            // The previous state is saved only when the current one is not already 2. Reopening
            // the reader then does not overwrite the page to return to with the reader itself.
            if (ZYStateRecover.getCurrentState() != 2) {
                ZYStateRecover.serOpenReadPrePageState(ZYStateRecover.getCurrentState());
            }
            ZYStateRecover.setCurrentState(2);
            LOG.E("ZYStateRecover", hashCode() + "漫画阅读页--setReadState之前是: " + ZYStateRecover.getOpenReadPreState());
            SPHelperTemp.getInstance().setLong("state_recover_key_id", id);
            SPHelperTemp.getInstance().setLong("state_recover_time", System.currentTimeMillis());
        } else {
            LOG.E("ZYStateRecover", "漫画阅读页--老版模式: ");
        }
    }

    private void reportScreenRotation() {
        final CartoonOpenType type = new CartoonOpenType();
        type.bookId = cartoonReader.getBookId();
        type.lastPageIndex = lastPageIndex;
        type.screenType = cachedScreenType;
        type.pageCount = pageCount;
        final boolean isPortrait = isScreenPortrait();
        // orientation uses 1 for portrait and 2 for landscape, while the event's tg below uses 0
        // and 1.
        type.orientation = isPortrait ? 1 : 2;

        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("tg", isPortrait ? "0" : "1");
        BEvent.event("bkmu_Screen_Rotation", map);

        OpenModeManager.getInstance().insertOpenType(type);
    }

    private void reportReadNovel() {
        // Tracking errors are swallowed, so reporting never throws into the caller.
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("item_type", "book");
            if (cartoonReader != null) {
                jObject.put("item_id", cartoonReader.getBookId());
                jObject.put("chapters_id", cartoonReader.getChapterId());
                jObject.put("read_progress", cartoonReader.getReadProgress());
            }
            // added_to_bookstore is the inverse of canAddBookmark.
            jObject.put("added_to_bookstore", !canAddBookmark());
            SensorsDataHelper.trackEvent2("read_novel", jObject);
        } catch (Exception e) {
        }
    }

    private void reportQuitReading() {
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("item_type", "book");
            if (cartoonReader != null) {
                jObject.put("item_id", cartoonReader.getBookId());
                jObject.put("chapters_id", cartoonReader.getChapterId());
                jObject.put("read_progress", cartoonReader.getReadProgress());
                jObject.put("is_last_chapter", cartoonReader.isLastChapter());
            }
            jObject.put("read_chapters", chapterSwitchCount);
            // The count is reset right after it is read, so each quit event covers only the
            // chapters switched since the previous one.
            chapterSwitchCount = 0;
            jObject.put("is_real_read", chapterRequested);
            jObject.put("read_time", takeReadDuration());
            jObject.put("added_to_bookstore", !canAddBookmark());
            SensorsDataHelper.trackEvent2("quit_reading", jObject);
        } catch (Exception e) {
        }
    }

    private void initView() {
        nightShadowLayout = (NightShadowFrameLayout) findViewById(R.id.layout_cartoon_browser);
        // setOnApplyWindowInsetsListener exists from API 20 (KITKAT_WATCH). Older devices keep
        // whatever inset values Config_Read already holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            nightShadowLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    boolean changed = false;
                    if (insets != null) {
                        // This is true only when both the left and the right insets differ from
                        // the stored values, so a change to the bottom inset alone never calls
                        // adjustPadding. The values go into static Config_Read fields, which are
                        // shared beyond this activity.
                        changed = (Config_Read.mSystemWindowInsetRight != insets.getSystemWindowInsetRight()
                                && Config_Read.mSystemWindowInsetLeft != insets.getSystemWindowInsetLeft());
                        Config_Read.mSystemWindowInsetRight = insets.getSystemWindowInsetRight();
                        Config_Read.mSystemWindowInsetLeft = insets.getSystemWindowInsetLeft();
                        Config_Read.mSystemWindowInsetBottom = insets.getSystemWindowInsetBottom();
                    } else {
                        Config_Read.mSystemWindowInsetRight = 0;
                        Config_Read.mSystemWindowInsetLeft = 0;
                        Config_Read.mSystemWindowInsetBottom = 0;
                    }
                    if (readWindow != null && changed) {
                        readWindow.adjustPadding();
                    }
                    return insets;
                }
            });
        }

        infoView = (CartoonInfoView) findViewById(R.id.cartoon_bottom_info_layout);
        pageView = (CartoonPageView) findViewById(R.id.cartoon_loading_error_view);
        mBottomContainer = (FrameLayout) findViewById(R.id.fl_bottom_view);

        // danmuController is created here, and applyLayoutMode and the list touch listener
        // dereference it. initView must therefore run before any layout mode is applied.
        danmuController = new DanmuController2();
        danmakuOn = ConfigMgr.getInstance().getReadConfig().isCartoonDanmuOpened();

        initTopBar();
        onBookClosed();
    }
}
