/*
 * Runs the reader's font manager: a pager of font lists where the user downloads, pauses or
 * applies fonts for Chinese (tab index 0) or English (tab index 1) text. When a page is first
 * created, a FontDownloadTask fetches that tab's catalogue. Its FontDownloadCallback then rebuilds
 * the list through loadFontList, which merges download-manager records with fonts already
 * registered in FontMgr. Each row's FontItemHolder binds one FileDownloadInfor, reconciles its
 * status with the files on disk, and on click either applies the font through applyFontFamily and
 * the shared ConfigChanger or toggles its download. Progress updates arrive in
 * refreshDownloadItems, which refreshes the matching visible row.
 */
package com.torbedor.iReader.fileDownload.UI;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.FontMgr;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.fileDownload.apk.ApkDownloadConfig;
import com.torbedor.iReader.fileDownload.FontDownloadTask;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Font.FontNameParser;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.FontUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MultiPackageUtil;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.SDCARD;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.view.widget.slidingBar.SlidingTabStrip;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ActivityAllFont extends ActivityPluginBase {

    /**
     * Sentinel name for the English tab meaning the English font mirrors the Chinese one;
     * applyFontFamily replaces it with the current Chinese family before saving, and
     * getCurrentFontFamily reports it whenever both families are equal.
     */
    public static final String FOLLOW_CHINESE_FONT = "跟随中文";

    // 系统默认字体名称
    public static final String SYSTEM_DEFAULT_FONT = "系统默认";


    private RelativeLayout rootLayout;
    private ZYViewPager viewPager;
    private SlidingTabStrip tabStrip;

    /**
     * Tab last clicked or selected; onResume maps 0 to download type 1 and page 0, and any other
     * value to type 7 and page 1.
     */
    private int currentTab;

    /**
     * Single ConfigChanger through which every font-family change is written; applyFontFamily
     * recreates it if it is null.
     */
    private ConfigChanger fontConfigChanger;
    /**
     * Stays null until the first onResume, so refreshDownloadItems, onActivityResult and
     * applyFontFamily assume that resume has already happened.
     */
    private FontPagerAdapter pagerAdapter;

    /**
     * Both selection fields are reset to empty in initViews and are only written by isFontInUse
     * when a Chinese-tab row matches the current family.
     */
    private String selectedFontIconUrl;
    private String selectedFontFilePath;
    private int paddingPx;
    /**
     * Assigned only when the wifi auto-download tip is inflated; its close button hides it again.
     */
    private ViewStub autoDownloadViewStub;

    /**
     * 字体图标缓存key后缀
     */
    private static final String ICON_CACHE_SUFFIX = "v2";

    @Override
    public void assembleToolbar() {
        setToolbarTitle(getString(R.string.title_font_name));
    }

    /**
     * 获取当前界面名称
     * @return 当前界面名称
     */
    @Override
    protected String getActScreenName() {
        return APP.getString(R.string.title_font);
    }

    @Override
    protected String getActTitle() {
        return APP.getString(R.string.title_font);
    }

    /**
     * Compares the record's family name with the current Chinese family; the family name comes
     * from FontMgr for the record's file path, or is mShowName when the path is empty. On a match,
     * the reading config's shown name is rewritten to mShowName, so the config carries the
     * catalogue label. It is called only while loadFontList runs with isInitFonts true.
     */
    private void refreshCurrentFont(FileDownloadInfor downloadInfo) {
        String oldFontFamilyName = getCurrentFontFamily(0);

        String fontName_1 = TextUtils.isEmpty(downloadInfo.mDownload_INFO.filePathName) ? downloadInfo.mShowName : FontMgr.getInstance().getFontName(downloadInfo.mDownload_INFO.filePathName);

        if (!TextUtils.isEmpty(oldFontFamilyName) && !TextUtils.isEmpty(fontName_1)) {
            if (oldFontFamilyName.equals(fontName_1)) {
                String showFontName = downloadInfo.mShowName;
                ConfigMgr.getInstance().getReadConfig().changeFontFamilyShowNameTo(showFontName, ConfigMgr.getInstance().getReadConfig().buildRenderConfig());
            }
        }
    }

    @Override
    public void refreshDownloadItems(FileDownloadInfor mFileDownloadInfor) {
        // Only the two font download types (1 and 7) are handled. The scan stops at the first
        // visible row whose file path matches, so at most one row is refreshed; rows off screen
        // are not ListView children and pick up their state through bind the next time they are
        // shown.
        if (mFileDownloadInfor != null && (mFileDownloadInfor.mType == 1 || mFileDownloadInfor.mType == 7)) {
            int count = pagerAdapter.getCount();
            for (int i = 0; i < count; i++) {
                ListView listView = pagerAdapter.getPageView(i);
                if (listView != null) {
                    int childCount = listView.getChildCount();
                    for (int j = 0; j < childCount; j++) {
                        View v = listView.getChildAt(j);
                        Object tag = v.getTag();
                        if (tag != null && tag instanceof FontItemHolder) {
                            FontItemHolder holder = (FontItemHolder) tag;
                            FileDownloadInfor data = holder.fontInfo;
                            if (data != null && (data.mDownload_INFO.filePathName.equals(mFileDownloadInfor.mDownload_INFO.filePathName))) {
                                holder.refreshStatus();
                                return;
                            }
                        }
                    }
                }
            }
        }

    }

    @Override
    protected void initViews() {
        // 10dp in pixels, e.g. 20px on a 2x density screen.
        paddingPx = Util.dipToPixel(getApplicationContext(), 10);
        setContentView(R.layout.font_manager);
        rootLayout = findViewById(R.id.rl_root);

        ZYToolbar zyToolbar = (ZYToolbar) findViewById(R.id.toolbar_layout_id);
        zyToolbar.setDividerVisible(true);
        zyToolbar.setToolbarBackground(new ColorDrawable(APP.getResources().getColor(R.color.common_top_title_bar_bg_efefef)));

        // Shows the wifi auto-download tip at most once per process. The tip appears when any
        // automatic font download of type 1 or 7 is in status 1, the status in which a row click
        // logs a suspend event. The flag is cleared before inflating so later openings skip the
        // tip.
        if (ApkDownloadConfig.showWifiTip) {
            boolean isDownloading = false;
            ArrayList<FileDownloadInfor> fileAutoDownloadPropertys2 = FileDownloadManager.getInstance().getFileAutoDownloadPropertys(1);
            int size2 = fileAutoDownloadPropertys2 == null ? 0 : fileAutoDownloadPropertys2.size();
            for (int i2 = 0; i2 < size2; i2++) {
                FileDownloadInfor fileDownloadInfor2 = fileAutoDownloadPropertys2.get(i2);
                if (fileDownloadInfor2.mDownload_INFO.downloadStatus == 1)
                    isDownloading = true;
            }
            ArrayList<FileDownloadInfor> fileAutoDownloadPropertys3 = FileDownloadManager.getInstance().getFileAutoDownloadPropertys(7);
            int size3 = fileAutoDownloadPropertys3 == null ? 0 : fileAutoDownloadPropertys3.size();
            for (int i3 = 0; i3 < size3; i3++) {
                FileDownloadInfor fileDownloadInfor3 = fileAutoDownloadPropertys3.get(i3);
                if (fileDownloadInfor3.mDownload_INFO.downloadStatus == 1)
                    isDownloading = true;
            }
            if (isDownloading) {
                ApkDownloadConfig.showWifiTip = false;
                autoDownloadViewStub = findViewById(R.id.font_wifi_auto_download_viewstub);
                autoDownloadViewStub.inflate();
                ImageView autoDownlaodCloseBtn = findViewById(R.id.font_wifi_auto_download_colse_botton);
                autoDownlaodCloseBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        autoDownloadViewStub.setVisibility(View.GONE);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }

        // Must exist before checkFontFiles, which writes both families through it.
        fontConfigChanger = new ConfigChanger();

        // Resets the Chinese family to the system default if the font folder or the current font
        // file is gone, and always sets the English family to follow Chinese.
        checkFontFiles();

        tabStrip = findViewById(R.id.sliding_tab);
        viewPager = findViewById(R.id.fm_view_pager);
        // Swiping is disabled, so pages change only through tab clicks, which also set currentTab.
        viewPager.setCanScroll(false);
        tabStrip.setTabClickListener(new SlidingTabStrip.OnTabClickListener() {

            @Override
            public void onTabClick(int index) {
                currentTab = index;
                viewPager.setCurrentItem(index);
            }
        });
        // Selecting page 0 logs the Chinese event and any other page logs the English one, keeping
        // currentTab in step.
        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                if (position == 0) {
                    BEvent.event("font.Chinese");
                } else {
                    BEvent.event("font.English");
                }
            }
        });
        selectedFontFilePath = "";
        selectedFontIconUrl = "";
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // For request code 8469 both existing list adapters are redrawn without reloading data, so
        // in-use marks and status buttons reflect any change made while away.
        switch (requestCode) {
            case 8469:
                FontListAdapter listAdapter = pagerAdapter.getListAdapter(0);
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }

                FontListAdapter listAdapterEn = pagerAdapter.getListAdapter(1);
                if (listAdapterEn != null) {
                    listAdapterEn.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivityAllFont", "onResume", true);
        super.onResume();

        // The first resume creates the pager, and instantiating its page starts the catalogue
        // download. Later resumes only check whether fonts vanished meanwhile.
        if (pagerAdapter == null) {
            pagerAdapter = new FontPagerAdapter(1);
            viewPager.setAdapter(pagerAdapter);
            tabStrip.setViewPager(viewPager);
            currentTab = 0;
        } else {
            // Tab 0 maps to download type 1 and page 0; any other tab maps to type 7 and page 1.
            int fileDownloadType = currentTab == 0 ? 1 : 7;
            int index = currentTab == 0 ? 0 : 1;

            // With the whole font folder missing, both families are reset. Otherwise, only the
            // current tab is reset, when its configured font file no longer exists. Either way,
            // only the current tab's list is rebuilt.
            if (!(FILE.isDirExist(PATH.getFontDir()))) {
                resetFontFamily(0);
                resetFontFamily(1);
                updateFontList(loadFontListWithoutSync(index), index);
            } else if (!(FontUtil.isCurrentFontExist(fileDownloadType))) {
                resetFontFamily(index);
                updateFontList(loadFontListWithoutSync(index), index);
            }

        }
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivityAllFont", "onResume", false);
    }


    /**
     * Returns early on an empty family; i is the tab index (0 Chinese, 1 English).
     */
    private void applyFontFamily(final String showName, final String fontFamily, final int i) {

        if (TextUtils.isEmpty(fontFamily)) return;

        if (fontConfigChanger == null) {
            fontConfigChanger = new ConfigChanger();
        }

        String newFontFamily = fontFamily;
        // Choosing follow on the English tab stores the current Chinese family, e.g. Chinese "A"
        // stores "A", which getCurrentFontFamily(1) then reports as follow. When Chinese changes
        // while English follows, English is first set to the new Chinese family, so the two stay
        // equal.
        if (1 == i && newFontFamily.equals(FOLLOW_CHINESE_FONT)) {
            newFontFamily = getCurrentFontFamily(0);
        } else if (0 == i && FOLLOW_CHINESE_FONT.equals(getCurrentFontFamily(1))) {
            //当前为中文，英文字体为跟随，修改中文字体时，同时修改英文字体
            fontConfigChanger.fontFamilyTo(showName, newFontFamily, 1);
        }
        // Logs the resolved family, not the follow sentinel.
        BEvent.event("mu050102", newFontFamily);
        fontConfigChanger.fontFamilyTo(showName, newFontFamily, i);

        FontListAdapter listAdapter = pagerAdapter.getListAdapter(i);
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }

        //修改中文时，刷新英文
        if (0 == i) {
            FontListAdapter englishListAdapter = pagerAdapter.getListAdapter(1);
            if (englishListAdapter != null) {
                englishListAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * 加载字体列表
     * 1、获取fileDownload库中所有字体数据
     * 2、根据文件位置、可读性，移除部分数据
     * 3、插入本地已配置字体
     * 4、付费字体置顶
     * 5、根据type插入系统字体
     */
    private ArrayList<FileDownloadInfor> loadFontList(final int index, final boolean isInitFonts) {

        // 下载类型
        int fileDownloadType = index == 0 ? 1 : 7;

        // A missing font folder means any configured font file is gone, so the folder is recreated
        // and both families reset before listing.
        if (!(FILE.isDirExist(PATH.getFontDir()))) {
            FILE.createDir(PATH.getFontDir());
            fontConfigChanger.fontFamilyTo(SYSTEM_DEFAULT_FONT, SYSTEM_DEFAULT_FONT, 0);
            fontConfigChanger.fontFamilyTo(FOLLOW_CHINESE_FONT, FOLLOW_CHINESE_FONT, 1);
        }

        // currentFontMap maps file path to family name for fonts FontMgr has registered on this
        // tab.
        ArrayList<FileDownloadInfor> list = FileDownloadManager.getInstance().getFilePropertys(fileDownloadType);
        ArrayMap<String, String> currentFontMap = getInvertedFonts(index);

        ArrayList<FileDownloadInfor> fonts = new ArrayList<>();
        ArrayList<FileDownloadInfor> fontsTmp = new ArrayList<>();
        Map<String, FileDownloadInfor> fontTmpMap = new LinkedHashMap<>();

        int size = list == null ? 0 : list.size();
        boolean isContinueAdd;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                FileDownloadInfor fileDownloadInfo = list.get(i);
                // Records whose path is a registered font are marked installed and removed from
                // the map, so the later loop adds only registered fonts the download manager does
                // not know. Example: map {a.ttf: A, b.ttf: B} with a record for a.ttf marks it
                // status 4 and leaves only b.ttf to be added as a local entry.
                if (currentFontMap != null && !currentFontMap.isEmpty() && currentFontMap.containsKey(fileDownloadInfo.mDownload_INFO.filePathName)) {
                    // 已配置的字体标记为已安装
                    fileDownloadInfo.mDownload_INFO.downloadStatus = 4;
                    // 移除已配置数据
                    currentFontMap.remove(fileDownloadInfo.mDownload_INFO.filePathName);
                }

                // 剔除不合理数据
                isContinueAdd = true;
                // Records pointing into the market folder, or at an existing but unreadable file,
                // are deleted from the download manager and skipped. In the speed edition, paths
                // outside the package's own folder are deleted as well.
                if (fileDownloadInfo.mDownload_INFO != null && fileDownloadInfo.mDownload_INFO.filePathName != null) {
                    File file = new File(fileDownloadInfo.mDownload_INFO.filePathName);
                    // 市场目录中的文件及存在但不可读的文件
                    if (file.getAbsolutePath().startsWith(PATH.getMarketDir()) || file.exists() && !file.canRead()) {
                        // 删除
                        FileDownloadManager.getInstance().removeTask(fileDownloadInfo.mDownload_INFO.filePathName);
                        isContinueAdd = false;
                    }
                    if (MultiPackageUtil.isSpeed() && !file.getAbsolutePath().contains("com.dj.cihuai")) {
                        // 急速版 读取不是自己的私有目录的字体删除
                        FileDownloadManager.getInstance().removeTask(fileDownloadInfo.mDownload_INFO.filePathName);
                        isContinueAdd = false;
                    }
                }
                if (isContinueAdd) {
                    // Deduplicates by mFileName, keeping first-seen order through the
                    // LinkedHashMap. A later duplicate replaces the kept record only when that
                    // record has no download info or the newcomer's path lies under
                    // SDCARD.getStorageDir(); otherwise the first one stays.
                    if (fontTmpMap.containsKey(fileDownloadInfo.mFileName)) {
                        FileDownloadInfor infor = fontTmpMap.get(fileDownloadInfo.mFileName);
                        if (infor == null || infor.mDownload_INFO == null) {
                            fontTmpMap.put(fileDownloadInfo.mFileName, fileDownloadInfo);
                        } else {
                            if (fileDownloadInfo.mDownload_INFO.filePathName.startsWith(SDCARD.getStorageDir())) {
                                fontTmpMap.put(fileDownloadInfo.mFileName, fileDownloadInfo);
                            }
                        }
                    } else {
                        fontTmpMap.put(fileDownloadInfo.mFileName, fileDownloadInfo);
                    }
                }
                // Runs for every record, including ones skipped above, but only on the catalogue
                // result that passes isInitFonts true.
                if (isInitFonts) {
                    refreshCurrentFont(fileDownloadInfo);
                }
            }

            // 加入临时列表
            Iterator keyIterator = fontTmpMap.keySet().iterator();
            while (true) {
                if (!keyIterator.hasNext()) break;
                String fileName = (String) keyIterator.next();
                fontsTmp.add(fontTmpMap.get(fileName));
            }
        }


        if (!fontsTmp.isEmpty()) {
            fonts.addAll(fontsTmp);
        }

        // 插入Free本地数据
        if (currentFontMap != null && !currentFontMap.isEmpty()) {
            for (Map.Entry<String, String> entry : currentFontMap.entrySet()) {
                String showName = entry.getValue();
                String filePath = entry.getKey();

                if (!SYSTEM_DEFAULT_FONT.equals(showName)) {
                    FileDownloadInfor fileInfor = new FileDownloadInfor(4096, filePath, "", "", "", "", 0.0d, showName, false);
                    fileInfor.mDownload_INFO.downloadStatus = 4;
                    fonts.add(fileInfor);
                }
            }
        }

        // Paid fonts move to the front in their original relative order; removing through the
        // iterator avoids a concurrent modification error.
        ArrayList<FileDownloadInfor> fontTops = new ArrayList<>();
        Iterator<FileDownloadInfor> iterator = fonts.iterator();
        while (iterator.hasNext()) {
            FileDownloadInfor fonts1 = iterator.next();
            if (fonts1 != null && fonts1.mNeedBuy) {
                LOG.E("lyy_font_fee", fonts1.mFileName);
                fontTops.add(fonts1);
                iterator.remove();
            }
        }
        fonts.addAll(0, fontTops);

        // 插入系统默认或跟随中文字体
        final String followChinese = index == 0 ? SYSTEM_DEFAULT_FONT : FOLLOW_CHINESE_FONT;
        FileDownloadInfor systemSF = new FileDownloadInfor(4096, "", "", "", "", "", 0.0d, followChinese, false);
        systemSF.mDownload_INFO.downloadStatus = 4;
        fonts.add(0, systemSF);

        return fonts;
    }

    /**
     * Shows a progress dialog whose cancel stops the task; the task fetches type 1 for position 0
     * and type 7 otherwise, and FontDownloadCallback hides the dialog on results 0 and 5.
     */
    private void startFontDownload(int position) {
        int index = position == 0 ? 0 : 1;

        APP.showProgressDialog(getString(R.string.dealing_tip), new APP.OnDialogEventListener() {

            @Override
            public void onCancel(Object dialog) {
                if (fontDownloadTask != null) {
                    fontDownloadTask.cancel();
                }
            }
        }, null);

        fontDownloadTask = new FontDownloadTask(new FontDownloadCallback(index));
        fontDownloadTask.start(index != 0 ? 7 : 1);
    }
    /**
     * Rebuilds a list without rewriting the config's shown font name.
     */
    private ArrayList<FileDownloadInfor> loadFontListWithoutSync(int index) {
        return loadFontList(index, false);
    }
    /**
     * Index 0 resets Chinese to the system default; any other index resets English to follow.
     */
    private void resetFontFamily(int index) {
        if (index == 0) {
            fontConfigChanger.fontFamilyTo(SYSTEM_DEFAULT_FONT, SYSTEM_DEFAULT_FONT, 0);
        } else {
            fontConfigChanger.fontFamilyTo(FOLLOW_CHINESE_FONT, FOLLOW_CHINESE_FONT, 1);
        }
    }

    /**
     * 检测无字体文件，重置字体配置
     */
    private void checkFontFiles() {

        // The map from getFonts(2) is keyed by family name with file paths as values. The Chinese
        // family is reset when that map is null, lacks the current family, or points to a file
        // that no longer exists.
        if (!(FILE.isDirExist(PATH.getFontDir()))) {
            fontConfigChanger.fontFamilyTo(SYSTEM_DEFAULT_FONT, SYSTEM_DEFAULT_FONT, 0);
        } else {
            ArrayMap<String, String> fontPaths = FontMgr.getInstance().getFonts(2);
            String currentFontFamily = getCurrentFontFamily(0);

            if (fontPaths == null || (!fontPaths.containsKey(currentFontFamily) || !FILE.isExist(fontPaths.get(currentFontFamily)))) {
                fontConfigChanger.fontFamilyTo(SYSTEM_DEFAULT_FONT, SYSTEM_DEFAULT_FONT, 0);
            }
        }
        // English is reset to follow on every call, whatever it was before.
        fontConfigChanger.fontFamilyTo(FOLLOW_CHINESE_FONT, FOLLOW_CHINESE_FONT, 1);
    }

    /**
     * Returns the configured family with placeholders applied. Tab 0 reads mFontFamily and falls
     * back to the system default when it is empty. Other tabs read mFontEnFamily and report follow
     * when it is empty or equal to the Chinese family. Example: Chinese "A" and English "A" give
     * FOLLOW_CHINESE_FONT for tab 1.
     */
    private String getCurrentFontFamily(int tabIndex) {
        String currentFontFamily = tabIndex == 0 ? ConfigMgr.getInstance().getReadConfig().mFontFamily : ConfigMgr.getInstance().getReadConfig().mFontEnFamily;

        if (tabIndex == 0) {
            if (TextUtils.isEmpty(currentFontFamily)) {
                currentFontFamily = SYSTEM_DEFAULT_FONT;
            }
        } else {
            if (TextUtils.isEmpty(currentFontFamily) || currentFontFamily.equals(getCurrentFontFamily(0))) {
                currentFontFamily = FOLLOW_CHINESE_FONT;
            }
        }

        return currentFontFamily;
    }

    /**
     * FontMgr stores family to path, so the map is flipped to path to family for lookups by file
     * path. If two families share a path, the later entry wins. The result is never null, only
     * empty.
     */
    private ArrayMap<String, String> getInvertedFonts(int index) {
        ArrayMap<String, String> currentFontMap = FontMgr.getInstance().getFonts(index);

        // 取键值反转map
        ArrayMap<String, String> currentReverseMap = new ArrayMap<>();
        if (currentFontMap != null && !currentFontMap.isEmpty()) {
            for (Map.Entry<String, String> entry : currentFontMap.entrySet()) {
                currentReverseMap.put(entry.getValue(), entry.getKey());
            }
        }

        return currentReverseMap;
    }

    /**
     * The adapter is changed inside runOnUiThread, which runs at once when already on the UI
     * thread and otherwise posts there. If the page has not been created yet, the list is dropped.
     */
    private void updateFontList(final ArrayList<FileDownloadInfor> fontList, final int pageIndex) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                FontListAdapter listAdapter = pagerAdapter.getListAdapter(pageIndex);
                if (listAdapter != null) {
                    listAdapter.setFontList(fontList);
                    listAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each lifecycle override brackets the superclass call with start and end trace markers;
        // onWindowFocusChanged records only the start marker.
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivityAllFont", "onCreate", true);
        super.onCreate(savedInstanceState);
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivityAllFont", "onCreate", false);
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivityAllFont", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivityAllFont", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivityAllFont", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivityAllFont", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivityAllFont", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Creates ListView pages lazily and keeps them in pageViews for the adapter's lifetime. Each
     * page's FontListAdapter is stored as the view tag, which getListAdapter reads back.
     */
    class FontPagerAdapter extends PagerAdapter {
        private ArrayList<ListView> pageViews;
        private int pageCount;

        public FontPagerAdapter(int pageCount) {
            this.pageCount = pageCount;
            pageViews = new ArrayList<>(pageCount);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Creates every missing page up to position. Pages are never dropped from pageViews,
            // so each page is built, and its download started, only once.
            while (position >= pageViews.size()) {
                ListView listView = new ListView(ActivityAllFont.this);
                pageViews.add(listView);
                listView.setDivider(new ColorDrawable(0));
                listView.setVerticalScrollBarEnabled(false);
                listView.setHorizontalScrollBarEnabled(false);
                listView.setScrollingCacheEnabled(false);
                listView.setSelector(new ColorDrawable(0));
                listView.setFadingEdgeLength(0);
                listView.setScrollbarFadingEnabled(false);
                // The first page lists Chinese fonts (0); any other page lists English ones (1).
                FontListAdapter adapter = new FontListAdapter(position == 0 ? 0 : 1);
                listView.setAdapter(adapter);
                listView.setTag(adapter);
                // The list stays empty until the download callback supplies data through
                // updateFontList.
                startFontDownload(position);
            }

            View view = pageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            CharSequence title = "";
            switch (position) {

                case 0:
                    title = ActivityAllFont.this.getResources().getString(R.string.font_cn);
                    break;
                case 1:
                    title = ActivityAllFont.this.getResources().getString(R.string.font_en);
                    break;
            }

            return title;
        }

        @Override
        public int getCount() {
            // Returns the count given to the constructor; onResume passes 1, so the pager offers
            // only the first page.
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the view but keeps it in pageViews so instantiateItem can reattach the same
            // list.
            if (position < pageViews.size()) {
                container.removeView(pageViews.get(position));
            }
        }

        public ListView getPageView(int index) {
            if (index < pageViews.size()) {
                return pageViews.get(index);
            } else {
                return null;
            }
        }

        public FontListAdapter getListAdapter(int index) {
            // Any nonzero index means the English page; null is returned while that page has not
            // been created.
            index = index == 0 ? 0 : 1;
            if (index < pageViews.size()) {
                return (FontListAdapter) pageViews.get(index).getTag();
            }

            return null;
        }

    }

    /**
     * Shows the list set by updateFontList; until then getCount is 0.
     */
    private class FontListAdapter extends BaseAdapter {
        private ArrayList<FileDownloadInfor> fontList;

        private int listType;

        private FontListAdapter(int listType) {
            this.listType = listType;
        }

        private void setFontList(ArrayList<FileDownloadInfor> fontList) {
            this.fontList = fontList;

        }

        @Override
        public int getCount() {
            return fontList == null ? 0 : fontList.size();
        }

        @Override
        public Object getItem(int position) {
            return fontList == null ? null : fontList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled together with their holder tag; findViews runs on every call,
            // which rebinds the click listener to the holder.
            FontItemHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.font_list_item_layout, null);
                holder = new FontItemHolder();
            } else {
                holder = (FontItemHolder) convertView.getTag();
            }
            holder.listType = listType;
            convertView.setTag(holder);
            holder.findViews(convertView);
            holder.bind(fontList.get(position));

            return convertView;
        }

    }

    /**
     * Result 0 always rebuilds page 0, whatever fontType is. Result 5 rebuilds the fontType page
     * with isInitFonts true and records that the font list was loaded. Other result types change
     * nothing here and leave the dialog showing.
     */
    class FontDownloadCallback implements FontDownloadTask.FontDownloadListener {
        private int fontType;

        private FontDownloadCallback(int fontType) {
            this.fontType = fontType;
        }

        @Override
        public void onDownloadResult(int type, ArrayList<FileDownloadInfor> filelist) {
            switch (type) {
                case 0:
                    updateFontList(loadFontListWithoutSync(0), 0);
                    APP.hideProgressDialog();
                    return;
                case 5:
                    updateFontList(loadFontList(fontType, true), fontType);
                    SPHelperTemp.getInstance().setBoolean("KEY_FONT_LIST", true);
                    APP.hideProgressDialog();
                    return;
            }
        }
    }

    /**
     * One holder per row view. Because the click listener reads fontInfo at click time, it acts on
     * whichever record bind set last.
     */
    private class FontItemHolder {

        private FileDownloadInfor fontInfo;
        private ImageView iconView;
        private TextView nameView;
        private TextView sizeView;
        private UIDownloadRoundCornerTextView statusButton;
        private ImageView usingIcon;

        private View bottomDivider;
        private int listType;


        /**
         * Type 4096 entries (the top row and local registered fonts) are applied by show name,
         * which for them is a family name. Status 5 ignores the click, and status 4 applies the
         * file unless it is already in use. Any other status toggles the download through
         * changeStatus once the font folder exists, logging an event chosen by the current status.
         */
        private View.OnClickListener itemClickListener = new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (fontInfo != null) {
                    if (fontInfo.mType == 4096) {
                        applyFontFamily(fontInfo.mShowName, fontInfo.mShowName, listType);
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("val", fontInfo.mShowName);
                        BEvent.event("use_font", map);
                    } else if (fontInfo.mDownload_INFO.downloadStatus == 5) {
                        //该状态下点击不做处理
                    } else {
                        String filePath = fontInfo.mDownload_INFO.filePathName;
                        //应用字体
                        if (fontInfo.mDownload_INFO.downloadStatus == 4) {
                            //判断是否在使用
                            boolean useState = isFontInUse(fontInfo, listType);
                            if (useState) {
                                ArrayMap<String, String> map = new ArrayMap<>();
                                map.put("val", fontInfo.mShowName);
                                BEvent.event("font_in_use", map);
                            } else {
                                applyDownloadedFont(fontInfo.mShowName, filePath, listType);
                                ArrayMap<String, String> map = new ArrayMap<>();
                                map.put("val", fontInfo.mShowName);
                                BEvent.event("use_font", map);
                            }
                        } else {
                            if (fontInfo.mDownload_INFO.downloadStatus == 0 || fontInfo.mDownload_INFO.downloadStatus == 4) {
                                BEvent.event("down_font", fontInfo.mShowName);
                            } else if (fontInfo.mDownload_INFO.downloadStatus == 1) {
                                BEvent.event("suspend_down_font", fontInfo.mShowName);
                            } else {
                                BEvent.event("continue_down_font", fontInfo.mShowName);
                            }
                            FILE.createDir(PATH.getFontDir());
                            if (FILE.isDirExist(PATH.getFontDir())) {
                                FileDownloadManager.getInstance().changeStatus(filePath);
                            } else {
                                APP.showToast(getString(R.string.create_folder_fail));
                            }
                        }
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        /**
         * Hides the size for installed rows or rows with no size text. Progress is scaled by 100
         * before the int cast, so 0.37 becomes 37.
         */
        private void refreshViews(double newProgress) {
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(fontInfo.mShowName);
            if (fontInfo.mDownload_INFO.downloadStatus == 4 || TextUtils.isEmpty(fontInfo.mShowSize)) {
                sizeView.setVisibility(View.INVISIBLE);
            } else {
                sizeView.setVisibility(View.VISIBLE);
                sizeView.setText(fontInfo.mShowSize);
            }
            statusButton.setState(fontInfo.mDownload_INFO.downloadStatus, (int) (newProgress * 100), isFontInUse(fontInfo, listType));

            // The cache key is the icon path plus ICON_CACHE_SUFFIX and is also stored as the view
            // tag. A late response for a recycled row, whose tag has since changed, is therefore
            // ignored.
            String iconPath = FileDownloadConfig.getDownloadFullIconPath(fontInfo.getFilePath()) + ICON_CACHE_SUFFIX;
            iconView.setTag(iconPath);
            iconView.setVisibility(View.GONE);
            // The icon stays hidden and the name shown unless the network is usable and the bitmap
            // arrives.
            if (!NetUtil.isNetInvalid()) {
                VolleyLoader.getInstance().get(fontInfo.mIConURL, iconPath, new ImageListener() {
                    @Override
                    public void onResponse(ImageContainer response, boolean isImmediate) {
                        String tag = (String) iconView.getTag();
                        if (!BM.isRecycle(response.mBitmap)
                                && response.mCacheKey.equals(iconPath) && tag.equals(response.mCacheKey)) {
                            Bitmap src = response.mBitmap;
                            iconView.setImageBitmap(src);
                            int bitmapWidth = src.getWidth();
                            int bitmapHeight = src.getHeight();
                            if (bitmapWidth > 0 && bitmapHeight > 0) {
                                ViewGroup.LayoutParams params = iconView.getLayoutParams();
                                if (params != null) {
                                    // Keeps the bitmap's aspect at the layout height, e.g. height
                                    // 40 with a 200x50 bitmap gives width 160.
                                    params.width = params.height * bitmapWidth / bitmapHeight;
                                    iconView.setLayoutParams(params);
                                }
                            }
                            iconView.postInvalidate();
                            iconView.setVisibility(View.VISIBLE);
                            nameView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onErrorResponse(ErrorVolley error) {
                    }
                });
            }
        }

        /**
         * A row is in use when its family name equals the tab's current family; an empty value on
         * either side returns false. A match on the Chinese tab also records the row's icon URL
         * and file path.
         */
        private boolean isFontInUse(FileDownloadInfor fileDownloadInfor, int index) {
            String currentFontFamily = getCurrentFontFamily(index);
            String familyName = getFontFamilyName(fileDownloadInfor);

            if (TextUtils.isEmpty(familyName) || TextUtils.isEmpty(currentFontFamily)) return false;
            boolean result = familyName.equals(currentFontFamily);
            if (result && index == 0) {
                selectedFontIconUrl = fileDownloadInfor.mIConURL;
                selectedFontFilePath = fileDownloadInfor.getFilePath();
            }
            return result;
        }

        /**
         * Rows without a file path (system default and follow) use their show name; others use the
         * family FontMgr has for the path.
         */
        private String getFontFamilyName(FileDownloadInfor fileDownloadInfor) {
            String fontFamily = "";
            if (TextUtils.isEmpty(fileDownloadInfor.mDownload_INFO.filePathName))
                return fileDownloadInfor.mShowName;

            fontFamily = FontMgr.getInstance().getFontName(fileDownloadInfor.mDownload_INFO.filePathName);

            return fontFamily;
        }

        /**
         * For font types 1 and 7, reconciles the stored status with the disk before drawing. An
         * installed record whose file is missing becomes -1. Status 5 uses 100.0. Any other status
         * whose final file exists becomes installed with progress 1.0, shown as 100. If only the
         * temp file exists, progress comes from total and downloaded sizes.
         */
        private void bind(FileDownloadInfor fileDownloadInfor) {
            this.fontInfo = fileDownloadInfor;
            if (this.fontInfo == null) return;

            sizeView.setVisibility(View.VISIBLE);

            double newProgress = 0.0;
            if (fontInfo.mType == 1 || fontInfo.mType == 7) {
                boolean fileExists = FILE.isExist(fontInfo.mDownload_INFO.filePathName);
                switch (fontInfo.mDownload_INFO.downloadStatus) {
                    case 4:
                        if (!fileExists) {
                            fontInfo.mDownload_INFO.downloadStatus = -1;
                        }
                        break;
                    case 5:
                        newProgress = 100.0f;
                        break;
                    default:
                        if (fileExists) {
                            newProgress = 1.0f;
                            fontInfo.mDownload_INFO.downloadStatus = 4;
                        } else if (FILE.isExist(fontInfo.mDownload_INFO.mTmpFilePath)) {
                            newProgress = DOWNLOAD_INFO.createDownloadProgress(fontInfo.mDownload_INFO.fileTotalSize, fontInfo.mDownload_INFO.downloadSize);
                        }
                        break;
                }
            }

            refreshViews(newProgress);

        }

        /**
         * Redraws only the status button. Progress comes from total and downloaded sizes, and
         * status -1 with positive progress is promoted to 1.
         */
        private void refreshStatus() {
            double newProgress = DOWNLOAD_INFO.createDownloadProgress(fontInfo.mDownload_INFO.fileTotalSize, fontInfo.mDownload_INFO.downloadSize);
            switch (fontInfo.mDownload_INFO.downloadStatus) {
                case 5:
                    newProgress = 100.0;
                    break;
                case -1:
                    if (newProgress > 0) {
                        fontInfo.mDownload_INFO.downloadStatus = 1;
                    }
                    break;
            }
            statusButton.setState(fontInfo.mDownload_INFO.downloadStatus, (int) (newProgress * 100), isFontInUse(fontInfo, listType));
        }


        /**
         * Parses the family name from the font file and registers family to path in FontMgr for
         * this tab. A parse failure, or an empty name, falls back to the system default family.
         */
        private void applyDownloadedFont(String showName, String filePath, int index) {
            FontNameParser fontNameParser = new FontNameParser();
            String familyName = "";

            try {
                familyName = fontNameParser.parse(filePath);
                FontMgr.getInstance().put(familyName, filePath, index);
            } catch (Exception e) {
                LOG.e(e);
            }


            String fontFamily = TextUtils.isEmpty(familyName) ? SYSTEM_DEFAULT_FONT : familyName;
            applyFontFamily(showName, fontFamily, index);
        }

        /**
         * The same listener is set on the status button and on the whole row, so either tap
         * triggers the same action.
         */
        private void findViews(View view) {
            iconView = view.findViewById(R.id.Id_font_download_item_Icon);
            nameView = view.findViewById(R.id.Id_font_download_item_Name);
            sizeView = view.findViewById(R.id.Id_font_download_item_Size);
            statusButton = view.findViewById(R.id.Id_font_download_status);
            usingIcon = view.findViewById(R.id.Id_font_using_iv);
            bottomDivider = view.findViewById(R.id.Id_font_bottom_divider_line);

            statusButton.setOnClickListener(itemClickListener);
            view.setOnClickListener(itemClickListener);

        }


    }
}
