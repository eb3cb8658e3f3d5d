/*
 * Builds and runs the reading menu's settings panel: brightness and eye-care controls, a font size
 * stepper and font name, a theme row, page-turn effect choices, and a row of bottom actions.
 * Callers first hand in state and listeners through setParams, the init methods and the listener
 * setters, then call build(), which inflates the layout and wires every view from those fields.
 * Font size changes are clamped in onAjust and sent to the font listener through a delayed handler
 * message, so rapid taps or a long press produce one callback. Theme, page-effect and night/day
 * colors are reapplied by setResourceByNightOrDay, setPageItemSelector and changeThemeSelected
 * whenever the reading config or selection changes.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_BrightSetting;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.privilege.PrivilegeSwitchUtil;
import com.torbedor.iReader.privilege.PrivilegeManager;
import com.torbedor.iReader.read.Book.AbstractBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read_Theme;
import com.torbedor.iReader.read.Config.ReadThemeItem;
import com.torbedor.iReader.read.util.ReadThemeUtil;
import com.torbedor.iReader.read.util.ReadEventUtil;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.DiffShapeScreenUtil;
import com.torbedor.iReader.tools.FontUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ImageStyleView;
import com.torbedor.iReader.ui.extension.view.listener.StyleItemListener;
import com.torbedor.iReader.ui.view.ReadMenuDivider2;

import java.util.Map;
import java.util.Set;

/**
 * A WindowBase popup whose state fields must be filled before build(), because build() reads them
 * once while wiring views; a listener or value set afterwards does not reach views that are
 * already built.
 */
public class WindowReadMenuSetting extends WindowBase {
    /**
     * Tag strings put on the bottom action views so one shared click listener can tell which
     * action was tapped by reading the view's tag.
     */
    public static final String TAG_ADJUST_STYLE = "ADJUST_STYLE";
    public static final String TAG_PROFECT_EYE = "PROTECT_EYES";
    public static final String TAG_MORE_SETTING = "MORE_SETTING";
    public static final String TAG_ADJUST_SCREEN = "ADJUST_SCREEN";
    public static final String TAG_AUTO_PAGE = "AUTO_PAGE";

    private static final String TAG = "WindowReadMenuSetting";

    /**
     * Chooses the portrait or landscape layout in build() and also drives theme margins, the
     * orientation text and the orientation icon; setParams must set it before build() to take
     * effect.
     */
    private boolean isPortrait = true;
    private Line_BrightSetting brightSettingView;
    private int brightMinValue;
    private int brightMaxValue;
    private int brightProgress;

    private StyleItemListener styleItemListener;

    /**
     * Shared by every bottom action view; it is attached during build(), so setButtomClickListener
     * has to be called before build().
     */
    private View.OnClickListener buttomClickListener;
    private boolean enableAutoBrightness;
    public static int gLastItemIndex;

    private int fontSize;
    private String fontName;
    private int minFontSize, maxFontSize;
    private TextView fontView, turnPageView, adjustStyleText;
    private TextView orientationText;
    private TextView autoPageText;
    private TextView goSettingView;
    private ImageView fontReduceView;
    private ImageView fontAddView;
    private ImageView lineSpaceIcon;
    private ImageView moreSettingIcon;
    private TextView fontSizeNumView;
    private TextView fontNameView;
    private TextView menuTitleView;
    private TextView themeTitleView;
    private TextView pageEffectPage;
    private TextView pageEffectFull;
    private TextView pageEffectScrollView;
    private FrameLayout pageEffectScrollLayout;
    private TextView pageEffectLrScroll;
    private ImageView pageEffectScrollVip;
    private TextView nullPageEffectView;
    private ReadMenuDivider2 divider;
    private ImageView orientationIcon;
    private ImageView autoPageIcon;
    private AbstractBook book;

    private LinearLayout orientationLayout;
    private LinearLayout autoPageLayout;
    private LinearLayout goSettingLayout;

    private Typeface customTypeface;

    /**
     * What the delayed font-size message carries; scheduleFontUpdate removes pending copies before
     * posting a new one, so only the latest size is sent.
     */
    private static final int MSG_UPDATE_FONT_SIZE = 3;
    public static final int CHANGE_THEME = 1;

    private ViewGroup rootView;

    /**
     * Brightness step handed to the two end controls of the brightness bar as -mMuilt and +mMuilt.
     */
    protected int mMuilt = 1;

    public int mBookEffectMode;

    private ViewGroup themeContainer;


    private boolean isVipFree;

    private View.OnClickListener pageEffectClickListener;

    private String currentThemeName;
    private Map<String, ReadThemeItem> themeMap;
    private int selectedThemeIndex;

    private ListenerBright brightListener;
    private ListenerEye eyeListener;
    private ListenerFont fontListener;

    /**
     * Both bitmaps are decoded from app resources each time an instance is constructed, before any
     * constructor body runs.
     */
    private final Bitmap checkedThemeBitmap = BitmapFactory.decodeResource(APP.getResources(), R.drawable.icon_read_menu_theme_checked);
    private final Bitmap checkedNightThemeBitmap = BitmapFactory.decodeResource(APP.getResources(), R.drawable.icon_read_menu_theme_checked_night);

    public WindowReadMenuSetting(Context context) {
        super(context);
    }

    /**
     * The only constructor that sets the book; without a book, getBookId reports "0" and the
     * vertical-layout and fine-book checks on page effects are skipped.
     */
    public WindowReadMenuSetting(Context context, AbstractBook book) {
        super(context);
        this.book = book;
    }

    public WindowReadMenuSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowReadMenuSetting(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Reads the fields filled by setParams and the init methods, so those calls must come first;
     * the theme row, page effects and brightness bar all use the stored values.
     */
    @Override
    public void build(int whichMode) {
        super.build(whichMode);

        enableAnimation();

        // isPortrait must already be set through setParams, since the layout file chosen here
        // cannot be swapped later without building again.
        if (isPortrait) {
            rootView = (ViewGroup) mInflater.inflate(R.layout.pop_read_menu_setting_layout, null);
        } else {
            rootView = (ViewGroup) mInflater.inflate(R.layout.pop_read_menu_setting_layout_h, null);
        }
        rootView.setBackground(ReadMenuAdapter.getWindowReadMenuBgRes());

        ViewGroup viewContainer = rootView;
        menuTitleView = viewContainer.findViewById(R.id.Id_read_menu_bright_sys_tv);
        divider = viewContainer.findViewById(R.id.divider);


        // 字体设置初始化
        minFontSize = 20;
        maxFontSize = 60;
        // Every branch overwrites the 20 and 60 defaults with inch-based pixel sizes for the
        // screen type; the lines after the brightness block then lower minFontSize by 5 with a
        // floor of 5, e.g. 20 becomes 15, while 3 becomes 5 because 3 - 5 is not above 0.
        switch (DeviceInfor.mScreenType) {
            case PHONE:
                this.minFontSize = Util.inToPixel(APP.getAppContext(), 0.08f);
                this.maxFontSize = Util.inToPixel(APP.getAppContext(), 0.42f);
                break;
            case PAD:
                this.minFontSize = Util.inToPixel(APP.getAppContext(), 0.15f);
                this.maxFontSize = Util.inToPixel(APP.getAppContext(), 0.6f);
                break;
            default:
                this.minFontSize = Util.inToPixel(APP.getAppContext(), 0.08f);
                this.maxFontSize = Util.inToPixel(APP.getAppContext(), 0.42f);
                break;
        }

        // brightSettingView初始化
        brightSettingView = viewContainer.findViewById(R.id.Id_read_menu_line_brightsetting);
        // The left control lowers brightness and the right one raises it; only the step values set
        // next differ between them in sign.
        Aliquot leftAliquot = new Aliquot(0, R.drawable.icon_read_menu_reduce_bright, 1);
        Aliquot rightAliquot = new Aliquot(0, R.drawable.icon_read_menu_add_bright, 0);
        leftAliquot.mAliquotValue = -mMuilt;
        rightAliquot.mAliquotValue = mMuilt;
        // Uses the min, max, progress and auto flag stored by initBrightInfo; if that call was
        // skipped, all of them are still zero or false.
        brightSettingView.setupBrightness(brightMinValue, brightMaxValue, brightProgress, leftAliquot, rightAliquot, enableAutoBrightness);
        brightSettingView.setSeekListener(seekListener);
        brightSettingView.setBrightListener(brightListener);
        brightSettingView.setEyeListener(eyeListener);
        // The brightness bar is wired but starts hidden.
        brightSettingView.setVisibility(View.GONE);

        // 字号设置
        minFontSize = minFontSize - 5 > 0 ? minFontSize - 5 : 5;
        fontView = viewContainer.findViewById(R.id.Id_read_menu_font_tv);
        fontSizeNumView = viewContainer.findViewById(R.id.Id_read_menu_fontsize_num);
        fontReduceView = viewContainer.findViewById(R.id.Id_read_menu_reduce_fontsize);
        fontAddView = viewContainer.findViewById(R.id.Id_read_menu_add_fontsize);
        fontNameView = viewContainer.findViewById(R.id.Id_read_menu_font_name);
        fontNameView.setOnClickListener(fontClickListener);
        fontReduceView.setOnClickListener(fontClickListener);
        fontAddView.setOnClickListener(fontClickListener);

        fontReduceView.setOnLongClickListener(fontLongClickListener);
        fontAddView.setOnLongClickListener(fontLongClickListener);

        fontNameView.setText(fontName);

        // Loading the chosen font file can throw, for example on a missing file; the exception is
        // swallowed and the font name keeps the default typeface.
        try {
            customTypeface = Typeface.createFromFile(FontUtil.getUseFontFilePath());
        } catch (Exception e) {
        }

        if (customTypeface != null) {
            fontNameView.setTypeface(customTypeface);
        }

        // Shows the size stored by initFontInfo; onAjust later keeps this label in step with each
        // change.
        setFontSizeNumber(fontSize);

        // 主题与翻页方式初始化
        themeContainer = viewContainer.findViewById(R.id.Id_window_theme_layout);
        themeTitleView = viewContainer.findViewById(R.id.Id_read_menu_theme_tv);
        // Needs themeMap from initThemeInfo; with no map the theme row stays empty.
        addThemeViews(getContext());

        turnPageView = viewContainer.findViewById(R.id.Id_read_menu_turnpage_tv);
        pageEffectPage = viewContainer.findViewById(R.id.pageturn_effect_page_id);
        pageEffectFull = viewContainer.findViewById(R.id.pageturn_effect_full_id);
        pageEffectScrollLayout = viewContainer.findViewById(R.id.pageturn_effect_scroll_layout_id);
        pageEffectScrollView = viewContainer.findViewById(R.id.pageturn_effect_scroll_id);
        // The scroll effect option, and later the auto-page and orientation actions, appear only
        // when the privilege switch is open.
        if (PrivilegeSwitchUtil.isPrivilegeSwitchOpened()) {
            pageEffectScrollLayout.setVisibility(View.VISIBLE);
        } else {
            pageEffectScrollLayout.setVisibility(View.GONE);
        }
        pageEffectLrScroll = viewContainer.findViewById(R.id.pageturn_effect_lr_scroll_id);
        pageEffectScrollVip = viewContainer.findViewById(R.id.pageturn_effect_scroll_vip_id);
        nullPageEffectView = viewContainer.findViewById(R.id.pageturn_effect_null_id);
        // These integer tags are the mode numbers that setPageEffectItemSelector maps back to the
        // same views, so a page-effect click listener can read the chosen mode from the tag.
        pageEffectPage.setTag(Integer.valueOf(1));
        pageEffectFull.setTag(Integer.valueOf(2));
        pageEffectScrollView.setTag(Integer.valueOf(3));
        pageEffectLrScroll.setTag(Integer.valueOf(8));
        nullPageEffectView.setTag(Integer.valueOf(0));
        pageEffectPage.setOnClickListener(pageEffectClickListener);
        pageEffectFull.setOnClickListener(pageEffectClickListener);
        pageEffectScrollView.setOnClickListener(pageEffectClickListener);
        nullPageEffectView.setOnClickListener(pageEffectClickListener);
        pageEffectLrScroll.setOnClickListener(pageEffectClickListener);

        // 滚动翻页的vip标签处理
        updateScrollVipIcon();
        // Marks the option for the mode stored by initPageEffectInfo; the landscape two-page and
        // vertical-book rules in that method can override it.
        setPageEffectItemSelector(mBookEffectMode);

        // 底部按钮区域初始化
        lineSpaceIcon = viewContainer.findViewById(R.id.Id_read_menu_adjust_style_iv);
        adjustStyleText = viewContainer.findViewById(R.id.Id_read_menu_adjust_style_tv);
        // Icon and label carry the same tag, so a tap on either one reaches buttomClickListener as
        // the same action.
        lineSpaceIcon.setTag(TAG_ADJUST_STYLE);
        adjustStyleText.setTag(TAG_ADJUST_STYLE);
        lineSpaceIcon.setOnClickListener(buttomClickListener);
        adjustStyleText.setOnClickListener(buttomClickListener);


        autoPageLayout = viewContainer.findViewById(R.id.Id_read_menu_autopage_layout);
        autoPageIcon = viewContainer.findViewById(R.id.Id_read_menu_autopage_iv);
        autoPageText = viewContainer.findViewById(R.id.Id_read_menu_autopage_tv);
        autoPageIcon.setTag(TAG_AUTO_PAGE);
        autoPageText.setTag(TAG_AUTO_PAGE);
        autoPageIcon.setOnClickListener(buttomClickListener);
        autoPageText.setOnClickListener(buttomClickListener);

        orientationLayout = viewContainer.findViewById(R.id.Id_read_menu_orientation_layout);
        orientationIcon = viewContainer.findViewById(R.id.Id_read_menu_orientation_iv);
        orientationText = viewContainer.findViewById(R.id.Id_read_menu_orientation_tv);
        orientationIcon.setTag(TAG_ADJUST_SCREEN);
        orientationText.setTag(TAG_ADJUST_SCREEN);
        orientationIcon.setOnClickListener(buttomClickListener);
        orientationText.setOnClickListener(buttomClickListener);

        goSettingLayout = viewContainer.findViewById(R.id.Id_read_menu_go_setting_layout);
        goSettingLayout.setTag(TAG_MORE_SETTING);
        goSettingLayout.setOnClickListener(buttomClickListener);
        goSettingView = goSettingLayout.findViewById(R.id.Id_read_menu_go_setting);
        moreSettingIcon = goSettingLayout.findViewById(R.id.Id_read_menu_go_setting_icon);



        updateOrientationText();

        // Syncs the eye-care icon with mProtectEyes in the read config.
        updateEyeStatus();

        // Adds the left inset from DiffShapeScreenUtil to the layout's own left padding, keeping
        // the other three sides as they are.
        rootView.setPadding(DiffShapeScreenUtil.getLeftPadding() + rootView.getPaddingLeft(),
                rootView.getPaddingTop(),
                rootView.getPaddingRight(),
                rootView.getPaddingBottom());

        addButtom(viewContainer);

        // Runs after every view is found so icons, text colors and theme alphas match the current
        // night or day mode on first show.
        setResourceByNightOrDay();

        if (PrivilegeSwitchUtil.isPrivilegeSwitchOpened()) {
            autoPageLayout.setVisibility(VISIBLE);
            orientationLayout.setVisibility(VISIBLE);
        } else {
            autoPageLayout.setVisibility(GONE);
            orientationLayout.setVisibility(GONE);
        }
    }

    /**
     * Walks the theme row, matches each child's tagged ReadThemeItem by themeId, and records the
     * matching position in selectedThemeIndex for scrollTheme; a null theme or a missing container
     * changes nothing.
     */
    public void changeThemeSelected(ReadThemeItem selectTheme) {
        if (selectTheme == null) return;
        int childCount = themeContainer == null ? 0 : themeContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ImageStyleView childView = (ImageStyleView) themeContainer.getChildAt(i);
            ReadThemeItem childTheme = (ReadThemeItem) childView.getTag();
            boolean selected = selectTheme.themeId.equals(childTheme.themeId);
            childView.setIsSelect(selected);
            if (selected) {
                selectedThemeIndex = i;
            }
            childView.postInvalidate();
        }
    }

    /**
     * Stores values only; they reach the brightness bar when build() runs, so calling this after
     * build() does not update the bar.
     */
    public void initBrightInfo(int min, int max, int current, boolean enableAuto, ListenerBright listener, ListenerEye eyeListener) {
        this.brightMinValue = min;
        this.brightMaxValue = max;
        this.brightProgress = current;
        this.enableAutoBrightness = enableAuto;
        this.brightListener = listener;
        this.eyeListener = eyeListener;
    }

    public void initFontInfo(int fontSize, String fontName, ListenerFont listener) {
        this.fontSize = fontSize;
        this.fontName = fontName;
        this.fontListener = listener;
    }

    /**
     * effectMode picks the option marked in build(); the listener is attached to all five effect
     * views at that point.
     */
    public void initPageEffectInfo(int effectMode, OnClickListener listener) {
        mBookEffectMode = effectMode;
        pageEffectClickListener = listener;
    }

    /**
     * currentThemeName is compared with each themeId to decide which theme starts selected.
     */
    public void initThemeInfo(String currentThemeName, Map<String, ReadThemeItem> themes) {
        this.currentThemeName = currentThemeName;
        themeMap = themes;
    }

    /**
     * Returns the book's numeric id as text for analytics events, or "0" when there is no book or
     * book item.
     */
    private String getBookId() {
        String bookId = "0";
        if (book != null && book.getBookItem() != null) {
            bookId = String.valueOf(book.getBookItem().mBookID);
        }
        return bookId;
    }

    private void updateOrientationText() {
        if (orientationText != null) {
            orientationText.setText(APP.getString(isPortrait ? R.string.read_menu_screen_port : R.string.read_menu_screen_hori));
        }
    }

    /**
     * The VIP icon variant is shown when vipFree was passed in setParams or the privilege check
     * passes; otherwise the non-VIP variant is shown.
     */
    private void updateScrollVipIcon() {
        if (isVipFree || PrivilegeManager.getInstance().checkPrivilege(false)) {
            pageEffectScrollVip.setImageResource(ReadMenuAdapter.getReadMenuIconVipRes());
        } else {
            pageEffectScrollVip.setImageResource(ReadMenuAdapter.getReadMenuIconUnVipRes());
        }
    }

    /**
     * Reads the night or day brightness pair from the read config; the stored fraction is scaled
     * to percent and truncated, e.g. 0.75 gives 75, and the bar is updated only if it has been
     * built.
     */
    private void updateBrightnessFromConfig() {
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            enableAutoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            brightProgress = (int) (ConfigMgr.getInstance().getReadConfig().mBrightnessForNight * 100);
        } else {
            enableAutoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            brightProgress = (int) (ConfigMgr.getInstance().getReadConfig().mBrightness * 100);
        }

        if (brightSettingView != null) {
            brightSettingView.updateState(enableAutoBrightness, brightProgress);
        }
    }

    /**
     * Debounces font size updates: three taps 40 ms apart leave one message, sent 100 ms after the
     * last tap with the fontSize current at that moment.
     */
    private void scheduleFontUpdate() {
        handler.removeMessages(MSG_UPDATE_FONT_SIZE);
        handler.sendEmptyMessageDelayed(MSG_UPDATE_FONT_SIZE, 100);
    }

    /**
     * Chooses VIP or non-VIP icons by the same test as updateScrollVipIcon, and the orientation
     * icon also follows isPortrait.
     */
    private void updateAutoPageIcons() {
        if (isVipFree || PrivilegeManager.getInstance().checkPrivilege(false)) {
            autoPageIcon.setImageResource(ReadMenuAdapter.getReadMenuAutoPageVipRes());
            if (isPortrait) {
                orientationIcon.setImageResource(ReadMenuAdapter.getReadMenuVerticalVipRes());
            } else {
                orientationIcon.setImageResource(ReadMenuAdapter.getReadMenuHoriVipRes());
            }
        } else {
            autoPageIcon.setImageResource(ReadMenuAdapter.getReadMenuAutoPageUnVipRes());
            if (isPortrait) {
                orientationIcon.setImageResource(ReadMenuAdapter.getReadMenuVerticalUnVipRes());
            } else {
                orientationIcon.setImageResource(ReadMenuAdapter.getReadMenuHoriUnVipRes());
            }
        }
    }

    private void setFontSizeNumber(int size) {
        fontSizeNumView.setText(String.valueOf(size));
    }

    /**
     * Adds one ImageStyleView per theme in the map's entry order; index counts only the views
     * actually added, so selectedThemeIndex matches the child position even when entries are
     * skipped.
     */
    private void addThemeViews(Context context) {
        if (themeMap == null) return;
        int index = 0;
        Set<Map.Entry<String, ReadThemeItem>> entrys = themeMap.entrySet();
        for (Map.Entry<String, ReadThemeItem> entry : entrys) {
            ReadThemeItem readTheme = entry.getValue();
            LOG.I(TAG, "summary:" + readTheme.nameRes + " " + readTheme.themeId);
            boolean isSelected = readTheme.themeId.equals(currentThemeName);
            // Entries with an empty id or an id starting with theme_user get no view.
            if (TextUtils.isEmpty(readTheme.themeId) || readTheme.themeId.startsWith("theme_user")) {
                continue;
            }

            // A/B测试：新的阅读页背景色和字体色样式
            boolean isExperimentUser = false;
            // When the A/B test is on, the experiment flag from SPHelper changes which themes
            // appear, whether background images are used, the item style, the icon color and the
            // item width.
            if (ABTestUtil.isReadPageBgFontColorNewStyle()) {
                isExperimentUser = SPHelper.getInstance().getBoolean("bg_font_color_experiment_user", false);
                LOG.D("jsy_test", "WindowReadMenuSetting - 是否已标记为实验用户：" + isExperimentUser);

                // 实验用户跳过 parchment 和 bgbrown 两个主题
                boolean isParchment = "@string/parchment".equals(readTheme.nameRes);
                boolean isBgBrown = "@string/bgbrown".equals(readTheme.nameRes);

                if (isExperimentUser && (isParchment || isBgBrown)) {
                    LOG.D("jsy_test", "WindowReadMenuSetting 跳过实验中不想用到的主题：" + readTheme.themeId + " 名称：" + readTheme.nameRes);
                    continue;
                }
                LOG.D("jsy_test", "WindowReadMenuSetting 不跳过主题，继续创建ImageStyleView");

            } else {
                LOG.D("jsy_test", "WindowReadMenuSetting A/B实验未开启，正常显示所有主题");
            }

            ImageStyleView child = new ImageStyleView(context);
            // The loaded theme config supplies the background color, the image flag and the image
            // path used for preview and color below.
            Config_Read_Theme theme = Config_Read_Theme.loadTheme(readTheme.themeId);

            if (isExperimentUser) {
                // 实验用户不使用背景图片
                LOG.D("jsy_test", "WindowReadMenuSetting 实验用户非夜间主题不使用背景图片，只使用纯色背景：" + readTheme.themeId);
            } else {
                // Prefers the item's preview image from the VolleyLoader cache; when there is
                // none, the theme's own background image is used if the theme has one, otherwise
                // the view gets no bitmap.
                Bitmap bitmap = STR.isEmptyNull(readTheme.bgImage) ? null : VolleyLoader.getInstance().get(APP.getAppContext(), readTheme.bgImage);
                if (bitmap == null) {
                    // 没有预览图时退回主题自身的背景图
                    if (theme.useBgImg) {
                        Bitmap themeBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), theme.bgImgPath);
                        if (themeBitmap != null) {
                            child.setBitmap(themeBitmap, true);
                        }
                    }
                } else {
                    child.setBitmap(bitmap, true);
                }
            }

            // Ids starting with theme_bg_yejian use the night background color; other themes pass
            // resolveThemeValue's image path or hex color to ReadThemeUtil.getBgColor. Experiment
            // users get style type 4 with a fixed overlay color, others get type 1 with 0.
            if (isExperimentUser) {
                if (readTheme.themeId.startsWith("theme_bg_yejian")) {
                    child.setType(4, Color.parseColor("#26000000"), ReadThemeUtil.getBgColor("night"));
                } else {
                    String theme1 = (resolveThemeValue(theme.bgColor, theme.useBgImg, theme.bgImgPath));
                    child.setType(4, Color.parseColor("#26000000"), ReadThemeUtil.getBgColor(theme1));
                }
            } else {
                // 非实验用户：正常处理
                if (readTheme.themeId.startsWith("theme_bg_yejian")) {
                    child.setType(1, 0, ReadThemeUtil.getBgColor("night"));
                } else {
                    child.setType(1, 0, ReadThemeUtil.getBgColor(resolveThemeValue(theme.bgColor, theme.useBgImg, theme.bgImgPath)));
                }
            }
            // The theme's background color is the default icon color; for experiment users a color
            // list from Config_Read_Theme replaces it with its first entry when the list exists.
            int color = theme.bgColor;

            // 实验用户：使用实验用户专用的图标颜色
            if (isExperimentUser) {
                int[] experimentColors = Config_Read_Theme.getThemeColors(readTheme.themeId);
                if (experimentColors != null) {
                    color = experimentColors[0];
                    LOG.D("jsy_test", "WindowReadMenuSetting 实验用户主题图标颜色：" + Integer.toHexString(color) + " 主题：" + readTheme.themeId);
                }
            }

            child.setColor(color);
            child.setIsSelect(isSelected);
            // In night mode every theme except the theme_bg_yejian ones is dimmed to 0.55 alpha;
            // setResourceByNightOrDay applies the same rule on later mode changes.
            if (PluginRely.getEnableNight() && !readTheme.themeId.startsWith("theme_bg_yejian")) {
                child.setAlpha(0.55f);
            } else {
                child.setAlpha(1f);
            }
            if (isSelected) {
                selectedThemeIndex = index;
            }

            LinearLayout.LayoutParams layoutParams = null;
            // Experiment users get 35x28 dp items and others 28x28 dp; the right margin is 14 dp
            // in portrait and 40 dp in landscape.
            if (isExperimentUser) {
                // 实验用户：设置为dp的35*28（宽度x高度）
                layoutParams = new LinearLayout.LayoutParams(Util.dipToPixel2(getContext(), 35), Util.dipToPixel2(getContext(), 28));
            } else {
                // 非实验用户：28*28dp尺寸
                layoutParams = new LinearLayout.LayoutParams(Util.dipToPixel2(getContext(), 28), Util.dipToPixel2(getContext(), 28));
            }
            if (isPortrait) {
                layoutParams.rightMargin = Util.dipToPixel2(getContext(), 14);
            } else {
                layoutParams.rightMargin = Util.dipToPixel2(getContext(), 40);
            }
            // The tag carries the ReadThemeItem that themeClickListener, changeThemeSelected and
            // setResourceByNightOrDay read back.
            child.setTag(readTheme);
            child.setOnClickListener(themeClickListener);
            themeContainer.addView(child, index, layoutParams);
            index++;
        }
    }

    /**
     * Handles the font name, minus and plus views by id. The name opens the font loader; the
     * steppers change the size by one, show a toast at a limit and otherwise schedule the
     * debounced listener update, then record analytics with the resulting size.
     */
    private View.OnClickListener fontClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (v.getId() == R.id.Id_read_menu_font_name) {
                fontListener.tryLoadFont();
                ReadEventUtil.recordEventWithValue(getBookId(), "font_type", fontName);
            } else if (v.getId() == R.id.Id_read_menu_reduce_fontsize) {
                // When onAjust reports a clamp, no update is scheduled because fontSize did not
                // move past the limit.
                boolean isAjustZero = onAjust(-1);
                if (isAjustZero) {
                    APP.showToast(R.string.toast_font_reach_min);
                } else {
                    scheduleFontUpdate();
                }
                SensorsDataHelper.trackReadingOperation(getBookId(), "book", "阅读设置", "字体调小", fontSize);
                ReadEventUtil.recordEvent(getBookId(), "font_small");
            } else if (v.getId() == R.id.Id_read_menu_add_fontsize) {
                boolean isAjustMax = onAjust(1);
                if (isAjustMax) {
                    APP.showToast(R.string.toast_font_reach_max);
                } else {
                    scheduleFontUpdate();
                }
                SensorsDataHelper.trackReadingOperation(getBookId(), "book", "阅读设置", "字体调大", fontSize);
                ReadEventUtil.recordEvent(getBookId(), "font_big");

            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Starts a repeating step in the direction of the pressed control and returns true so the
     * event counts as handled.
     */
    private View.OnLongClickListener fontLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (v == fontReduceView) {
                repeatAdjustFontSize(v, -1);
            } else if (v == fontAddView) {
                repeatAdjustFontSize(v, 1);
            }
            return true;
        }

    };

    /**
     * The no-argument Handler binds to the looper of the thread that creates the window; it both
     * delivers the font-size message and runs the long-press repeat.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_UPDATE_FONT_SIZE) {
                if (fontListener != null) {
                    fontListener.onChangeFontSize(fontSize);
                }
            }
        }
    };

    /**
     * Brightness bar callbacks: adjust forwards progress changes, onSeek only records analytics.
     */
    private ListenerSeek seekListener = new ListenerSeek() {

        @Override
        public void adjust(View view, int progress, int rate) {
            // Skips the listener when the progress has not changed, so a repeated value does not
            // reapply the same brightness.
            if (brightProgress != progress) {
                brightProgress = progress;
                if (brightListener != null) {
                    brightListener.onChangeBright(brightProgress);
                }
            }
        }

        @Override
        public void onSeek(View view, int progress, int rate) {
            SensorsDataHelper.trackReadingEvent(getBookId(), "book", "阅读设置", "亮度拖动");
            ReadEventUtil.recordEvent(getBookId(), "bright_slide");
        }

    };

    /**
     * Asks styleItemListener to apply the tapped theme; only when it returns true does the panel
     * recolor for night or day, move the selection mark, and write the auto-brightness flag from
     * the config back through enableAutoBrightness.
     */
    private View.OnClickListener themeClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            ReadThemeItem theme = (ReadThemeItem) v.getTag();
            PluginRely.getEnableNight();
            if (styleItemListener != null && styleItemListener.onStyleSelected(theme, CHANGE_THEME)) {
                refreshWhenNightChanged();
                if (theme != null) {
                    changeThemeSelected(theme);
                    boolean wasAutoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
                    ConfigMgr.getInstance().getReadConfig().enableAutoBrightness(wasAutoBrightness);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    @Override
    public void onEnterAnimation() {
        super.onEnterAnimation();
    }

    @Override
    public void onCloseAnimation() {
        super.onCloseAnimation();
    }

    /**
     * Redraws each visible bottom button so it picks up the new mode, then reapplies every themed
     * resource through setResourceByNightOrDay.
     */
    public void refreshWhenNightChanged() {
        if (mButtomLayout != null && mButtomLayout.getVisibility() == View.VISIBLE) {
            int count = mButtomLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                View btnView = mButtomLayout.getChildAt(i);
                btnView.invalidate();
            }
        }

        setResourceByNightOrDay();
    }

    /**
     * Asks the enclosing HorizontalScrollView to bring the child at selectedThemeIndex into view;
     * it relies on the theme container's parent being that scroll view.
     */
    public void scrollTheme() {
        LinearLayout selectedThemeView = (LinearLayout) themeContainer.getChildAt(selectedThemeIndex);
        ((HorizontalScrollView)themeContainer.getParent()).requestChildFocus(themeContainer, selectedThemeView);
    }

    public void setButtomClickListener(View.OnClickListener listener) {
        this.buttomClickListener = listener;
    }

    @Override
    protected void addBottomBackground() {
    }

    public void setListenerStyleItem(StyleItemListener listener) {
        styleItemListener = listener;
    }

    /**
     * Landscape with two-page reading always marks the page option. Otherwise mode 1 marks page, 2
     * full, 3 scroll unless the book is vertical-layout or fine (then page), 0 none, and 8
     * left-right scroll; any other mode leaves the marks as they are.
     */
    public void setPageEffectItemSelector(int mode) {
        boolean isSplitTwoPage = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
        boolean isLand = false;
        Configuration cfg = getResources().getConfiguration();
        if (cfg != null && cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLand = true;
        }
        if (isLand && isSplitTwoPage) {
            setPageItemSelector(pageEffectPage);
        } else if (mode == 1) {
            setPageItemSelector(pageEffectPage);
        } else if (mode == 2) {
            setPageItemSelector(pageEffectFull);
        } else if (mode == 3) {
            if (book != null && (book.isVerticalLayout() || book.isFineBook())) {
                setPageItemSelector(pageEffectPage);
            } else {
                setPageItemSelector(pageEffectScrollView);
            }
        } else if (mode == 0) {
            setPageItemSelector(nullPageEffectView);
        } else if (mode == 8) {
            setPageItemSelector(pageEffectLrScroll);
        }
    }

    /**
     * Clears every option to unselected with the unselected text color, sets alphas for what is
     * available, then marks the given view; a null or non-TextView argument leaves all options
     * unselected.
     */
    public void setPageItemSelector(View view) {
        pageEffectPage.setSelected(false);
        pageEffectFull.setSelected(false);
        pageEffectScrollView.setSelected(false);
        nullPageEffectView.setSelected(false);
        pageEffectLrScroll.setSelected(false);
        pageEffectPage.setTextColor(ReadMenuAdapter.getReadMenuTurnTypeUnSelectedTextColor());
        pageEffectFull.setTextColor(ReadMenuAdapter.getReadMenuTurnTypeUnSelectedTextColor());
        pageEffectScrollView.setTextColor(ReadMenuAdapter.getReadMenuTurnTypeUnSelectedTextColor());
        pageEffectLrScroll.setTextColor(ReadMenuAdapter.getReadMenuTurnTypeUnSelectedTextColor());
        nullPageEffectView.setTextColor(ReadMenuAdapter.getReadMenuTurnTypeUnSelectedTextColor());

        boolean isSplitTwoPage = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;

        boolean isLand = false;
        Configuration cfg = getResources().getConfiguration();
        if (cfg != null && cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLand = true;
        }
        // Options that cannot be used are dimmed to 0.4: all but page in landscape two-page mode,
        // and scroll alone for vertical-layout or fine books.
        pageEffectPage.setAlpha(1f);
        if (isLand && isSplitTwoPage) {
            pageEffectFull.setAlpha(0.4f);
            pageEffectScrollView.setAlpha(0.4f);
            nullPageEffectView.setAlpha(0.4f);
            pageEffectLrScroll.setAlpha(0.4f);
        } else {
            pageEffectFull.setAlpha(1f);
            nullPageEffectView.setAlpha(1f);
            pageEffectLrScroll.setAlpha(1f);
            if (book != null && (book.isVerticalLayout() || book.isFineBook())) {
                pageEffectScrollView.setAlpha(0.4f);
            } else {
                pageEffectScrollView.setAlpha(1f);
            }
        }

        if (view != null && view instanceof TextView) {
            TextView child = (TextView) view;
            child.setSelected(true);
            child.setTextColor(ReadMenuAdapter.getReadMenuTurnTypeSelectedTextColor());
        }
    }

    /**
     * Must run before build(): vipFree feeds the VIP icon checks and isPortrait chooses the
     * layout.
     */
    public void setParams(boolean vipFree, boolean isPortrait) {
        this.isVipFree = vipFree;
        this.isPortrait = isPortrait;
    }

    /**
     * Reapplies backgrounds, icons, turn-type styles, VIP icons, divider, theme alphas and menu
     * text colors for the current night or day mode; each view is checked for null so this can run
     * before build().
     */
    public void setResourceByNightOrDay() {
        if (isNotNull(rootView)) {
            rootView.setBackground(ReadMenuAdapter.getWindowReadMenuBgRes());
        }

        if (isNotNull(brightSettingView)) {
            brightSettingView.refreshTheme();
        }

        if (isNotNull(fontReduceView)) {
            fontReduceView.setImageResource(ReadMenuAdapter.getReadMenuReduceFontRes());
        }

        if (isNotNull(fontAddView)) {
            fontAddView.setImageResource(ReadMenuAdapter.getReadMenuAddFontRes());
        }

        if (isNotNull(lineSpaceIcon)) {
            lineSpaceIcon.setImageResource(ReadMenuAdapter.getLineSpaceMenuRes());
        }

        if (isNotNull(moreSettingIcon)) {
            moreSettingIcon.setImageResource(ReadMenuAdapter.getMoreSettingMenuRes());
        }

        applyTurnTypeStyle(pageEffectPage, pageEffectFull, pageEffectLrScroll, pageEffectScrollView, nullPageEffectView);

        updateAutoPageIcons();

        updateScrollVipIcon();

        if (isNotNull(divider)) {
            divider.refreshTheme();
        }

        if (isNotNull(menuTitleView)) {
            menuTitleView.setTextColor(ReadMenuAdapter.getMenuTextColor());
        }

        if (isNotNull(fontNameView)) {
            Drawable drawable = Util.getDrawable(ReadMenuAdapter.getReadMenuMoreRes());
            fontNameView.setCompoundDrawables(null, null, drawable, null);
        }

        if (isNotNull(themeContainer)) {
            int count = themeContainer.getChildCount();
            // An empty theme row returns here, so the menu text colors below are not reapplied in
            // that case.
            if (count <= 0) {
                return;
            }

            for (int i = 0; i < count; i++) {
                View child = themeContainer.getChildAt(i);
                ReadThemeItem item = (ReadThemeItem) child.getTag();
                if (PluginRely.getEnableNight() && item != null && !item.themeId.startsWith("theme_bg_yejian")) {
                    child.setAlpha(0.55f);
                } else {
                    child.setAlpha(1f);
                }
            }
        }

        // These labels share one menu text color read once from ReadMenuAdapter.
        applyMenuTextColor(fontView, fontSizeNumView, themeTitleView, turnPageView, fontNameView, adjustStyleText, autoPageText, orientationText, goSettingView);
    }

    /**
     * Gives each option the turn-type background and picks its text color from its current
     * selected state, so setPageItemSelector should have run first for the colors to match the
     * selection.
     */
    private void applyTurnTypeStyle(TextView... textViews) {
        if (textViews != null && textViews.length > 0) {
            for (TextView textView : textViews) {
                if (textView != null) {
                    textView.setBackgroundResource(ReadMenuAdapter.getReadMenuTurnTypeRes());
                    if (textView.isSelected()) {
                        textView.setTextColor(ReadMenuAdapter.getReadMenuTurnTypeSelectedTextColor());
                    } else {
                        textView.setTextColor(ReadMenuAdapter.getReadMenuTurnTypeUnSelectedTextColor());
                    }
                }
            }
        }
    }

    /**
     * Returns the image path when the theme uses an image, otherwise the color as lowercase hex
     * without padding, e.g. 0xFFF5F5F5 gives "fff5f5f5" and 0x00AABBCC gives "aabbcc".
     */
    private String resolveThemeValue(int color, boolean useImg, String path) {
        if (useImg) {
            return path;
        } else {
            return Integer.toHexString(color);
        }
    }

    private void applyMenuTextColor(TextView... textViews) {
        if (textViews != null && textViews.length > 0) {
            int color = ReadMenuAdapter.getMenuTextColor();
            for (TextView textView : textViews) {
                if (textView != null) {
                    textView.setTextColor(color);
                }
            }
        }
    }

    /**
     * The eye-care state is read from mProtectEyes in the read config; before build() there is no
     * bar and nothing happens.
     */
    public void updateEyeStatus() {
        if (brightSettingView != null) {
            brightSettingView.updateSysIcon(ConfigMgr.getInstance().getReadConfig().mProtectEyes);
        }
    }

    public void updateSeekProgress(int progress) {
        if (brightSettingView != null) {
            brightSettingView.setCurrentBright(progress);
        }
    }

    /**
     * Adds value to fontSize, clamps it to [minFontSize, maxFontSize] and updates the label; it
     * returns true only when a clamp happened, e.g. with max 60 and size 60, +1 gives 61, is
     * clamped to 60 and returns true.
     */
    protected boolean onAjust(int value) {
        int curFont = fontSize + value;
        boolean isAjustZero = false;
        if (curFont > maxFontSize) {
            isAjustZero = true;
            curFont = maxFontSize;
        } else if (curFont < minFontSize) {
            isAjustZero = true;
            curFont = minFontSize;
        }
        fontSize = curFont;
        setFontSizeNumber(fontSize);
        return isAjustZero;
    }

    /**
     * Steps the size once immediately and again every 100 ms while the view stays pressed; clamp
     * results are ignored here, so holding at a limit shows no toast.
     */
    private void repeatAdjustFontSize(final View view, final int value) {
        onAjust(value);
        // On release the repeating stops, and the final size is sent once through the debounced
        // message instead of once per step.
        if (view.isPressed()) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    repeatAdjustFontSize(view, value);
                }
            }, 100);
        } else {
            scheduleFontUpdate();
        }
    }

    /**
     * Plain null test used by setResourceByNightOrDay so restyling can run before build() has
     * found the views.
     */
    protected boolean isNotNull(View view) {
        return view != null;
    }

}
