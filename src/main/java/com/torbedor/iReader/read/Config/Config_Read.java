package com.torbedor.iReader.read.Config;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.dj.cihuai.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperReadSetting;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.APPInitConfig;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.manager.BookshelfDefaultsManager;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.util.ReadViewRefresher;
import com.torbedor.iReader.setting.ui.LanguageHelper;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.DiffShapeScreenUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class Config_Read {
    public static final int FANJIAN_MODE_DEFAULT = 0;
    public static final int FANJIAN_MODE_FAN = 1;
    public static final int FANJIAN_MODE_JIAN = 2;
    /**
     * Name of the reading-settings preferences file; the constructor and load open it, and reset
     * clears it.
     */
    public static final String DEFAULT_FILE = "ReadSetting";
    public static final String USER_LAST_SAVE = "theme_user_last";
    /**
     * Fallback for the "DayFontEnFamily" key in load; it is a display name, not a font file.
     */
    public static final String DEFAULE_FONT_NAME_EN = "跟随中文";
    /**
     * Font sizes in inches, the same unit as mFontSize and mDefaultFontSize, which
     * buildRenderConfig passes through Util.inToPixel. The suffixes pair each value with a screen
     * class (phone or pad, by screen size).
     */
    public static final float FONTSIZE_DEF_PHONE_35 = 0.123f;
    public static final float FONTSIZE_DEF_PHONE_50 = 0.148f;
    public static final float FONTSIZE_DEF_PAD_70 = 0.173f;
    public static final float FONTSIZE_DEF_PAD_100 = 0.203f;
    public static final float FONTSIZE_MAX_PHONE_35 = 0.42f;
    public static final float FONTSIZE_MAX_PHONE_50 = 0.5f;
    public static final float FONTSIZE_MAX_PAD_70 = 0.6f;
    public static final float FONTSIZE_MAX_PAD_10 = 0.8f;
    public static final float FONTSIZE_MIN_PHONE_35 = 0.08f;
    public static final float FONTSIZE_MIN_PHONE_50 = 0.1f;
    public static final float FONTSIZE_MIN_PAD_10 = 0.15f;
    public static final float FONTSIZE_MIN_PAD_70 = 0.15f;
    public static final float FONTSIZE_DRAWABLE_TEXT = 0.07f;
    public static final float FONTSIZE_INFORBAR_TEXT = 0.070f;
    public static final int FONTSIZE_INFORBAR_TEXT_PLANB_DIP = 13;
    /**
     * Gap widths between the two pages of a spread; the constructor copies one into
     * mMiddleRidgeWidth based on screen size.
     */
    public static final int RIDGE_WIDTH_PHONE_35 = 20;
    public static final int RIDGE_WIDTH_PHONE_50 = 25;
    public static final int RIDGE_WIDTH_PAD_70 = 25;
    public static final int RIDGE_WIDTH_PAD_100 = 40;
    public static final String DEFAULT_USER_FILE_THEME = "theme_user";
    public static final String DEFAULE_FONT_NAME_CN = "系统默认";
    /**
     * Bits combined by getEnableFlag. Each constant is a distinct power of two from 1<<0 to 1<<10,
     * so they can be OR-ed and tested independently.
     */
    public static final int FLAG_ENABLE_OPENGL = 1 << 0;
    public static final int FLAG_ENABLE_REALBOOK = 1 << 1;
    public static final int FLAG_ENABLE_TWO_PAGE = 1 << 2;
    public static final int FLAG_ENABLE_SHOW_SYSBAR = 1 << 3;
    public static final int FLAG_ENABLE_SHOW_TOPINFOBAR = 1 << 4;
    public static final int FLAG_ENABLE_SHOW_BOTTOMINFOBAR = 1 << 5;
    public static final int FLAG_ENABLE_TURN_PAGE_VOLUMEKEY = 1 << 6;
    public static final int FLAG_ENABLE_TURN_PAGE_FULLSCREEN = 1 << 7;
    public static final int FLAG_ENABLE_INDENT = 1 << 8;
    public static final int FLAG_ENABLE_NIGHTMODE = 1 << 9;
    public static final int FLAG_ENABLE_IMMERSIVE = 1 << 10;
    /**
     * 夜间模式时屏幕亮度百分比
     */
    public static final float NIGHT_PERCENT_DIM = 0.60f;
    /**
     * Defaults for the eye-protection settings, used as load fallbacks and restored by
     * recoveryProtectEyesSetting.
     */
    public static final int DEFAULT_PROTECT_EYES_COLOR = 1500;
    public static final int DEFAULT_PROTECT_EYES_INTENSITY = 25;
    public static final int DEFAULT_PROTECT_EYES_DIM = 5;
    public static int mSystemWindowInsetLeft = 0;
    public static int mSystemWindowInsetRight = 0;
    public static int mSystemWindowInsetBottom = 0;
    /**
     * Static and set by every constructor run: true only for the SEVEN and TEN screen classes.
     * load uses it as the fallback for "EnableTwoPage".
     */
    public static boolean mDefaultEnableTwoPage = false;
    public int mScreenDirection;
    public String mReadMode;
    public String mUseTheme, mUseStyle, mUseLayout;
    public String mFontFamily, mFontEnFamily, mFontFamilyShowName;
    public String mTTSVoiceL, mTTSVoiceO;
    public String mTTSNameL, mTTSNameO;
    public String mReadNightStyleFile;
    public float mFontSize;
    /**
     * The initial value is replaced in every branch of the constructor's switch. load uses the
     * result as the "FontSize" fallback, and buildRenderConfig sends it as the default font size.
     */
    public float mDefaultFontSize = FONTSIZE_DEF_PHONE_35;
    public float mBrightness;
    public float mBrightnessForNight;
    public boolean mEnableAutoBrightness;
    public boolean mEnableAutoBrightnessForNight;
    public boolean mEnableBitmapEdger;
    /**
     * Stored under "KEY_LANGUAGE"; when the key is missing, load takes the value from
     * LanguageHelper.isTraditionalChinese().
     */
    public boolean mLanguage;
    public boolean mEnableOpenGL;
    public boolean mEnableChmZoom;
    public boolean mEnableRealBook;
    public boolean mIsVLayout;
    public boolean mEnableTwoPage;
    public boolean mEnableRestMind;
    public boolean mEnableShowSysBar;
    public boolean mEnableShowImmersive;
    public boolean mEnableShowLastLine;
    public boolean mEnableVolumeKey;
    public boolean mEnableFullScreenNextPage;
    public boolean mEnableCustomLightUp;
    public boolean mEnableAutoScroll;
    public boolean mEnableShowTopInfobar;
    public boolean mEnableShowBottomInfobar;
    public boolean mEnableIndent;
    public boolean mEnableShowAnnotation;
    public boolean mEnableShowBatteryNumber;
    /**
     * changeReadProgStyleTo keeps this in step with mCustomReadProgStyle: it is true exactly when
     * the style is 1. enableShowPositionByPage can set it on its own.
     */
    public boolean mEnableShowPositionByPage;
    public boolean mEnableAutoCloud;
    public boolean mEnableDanmu;
    public boolean mEnableEpubChangeFont;
    public boolean mProtectEyes;
    public boolean mProtectEyesPop;
    public int mProtectEyesDim;
    public int mProtectEyesColor;
    public int mProtectEyesIntensity;
    public int mCustomLightUpTime;
    public int mRestMindTime;
    public int mCustomReadProgStyle;
    public int mCustomReadProgressMode;
    public int mCartoonReadMode;
    public int mComicReadMode;
    public int mBookEffectMode;
    public int mAutoScrollMode;
    public int mAutoScrollSpeed;
    public int mTTSSpeed;
    public int mTTSMode;
    public int mTTSRestMindTime;
    public int mTTSExitTimeout;
    public int mMiddleRidgeWidth;
    public int mEbk3CacheChapLen;
    public boolean mEnableSendIdeaOnlyForself;

    public int mBookShelfSortMode;

    //漫画相关
    public boolean mCartoonNetAlertEnable;
    public boolean mCartoonDoubleClickZoomable;
    public boolean mCartoonSensorEnable;

    /**
     * load assigns these three objects. buildRenderConfig, isNightMode, getEnableFlag and the
     * change methods dereference them without null checks, so an instance not built by load would
     * fail there.
     */
    public Config_Read_Theme mRead_Theme;
    public ReadStyle mRead_Style;
    /**
     * Opened by the constructor and used by every setter. reset clears the file behind it.
     */
    private SharedPreferences readSettingPrefs;
    public ReadLayout mRead_Layout;
    /**
     * Static, so they hold the defaults of the most recently constructed instance. load reads them
     * as fallbacks right after the constructor writes them.
     */
    public static String mDefaultStyleFile = "";
    public static String mDefaultLayoutFile = "";
    public static String mDefaultThemeFile = "";

    /**
     * Picks defaults from DeviceInfor.getScreenInch(). THREE falls through to FOUR. THREE, FOUR,
     * FIVE and SIX take style and layout names from BookshelfDefaultsManager. SEVEN and TEN use
     * fixed names, with the same name for style and layout. Any other value gets the phone-35
     * defaults. The default font size comes from a different ReadTextMetrics method per branch.
     */
    private Config_Read() {
        // Always the same theme, whatever the screen size.
        mDefaultThemeFile = "theme_pager";
        switch (DeviceInfor.getScreenInch()) {
            case THREE:
            case FOUR:

                mDefaultStyleFile = BookshelfDefaultsManager.getDefaultStyleFile();
                mDefaultLayoutFile = BookshelfDefaultsManager.getDefaultLayoutFile();
                mDefaultFontSize = ReadTextMetrics.getDefaultLineSpacing();
                mMiddleRidgeWidth = RIDGE_WIDTH_PHONE_35;
                mDefaultEnableTwoPage = false;
                break;
            case FIVE:
                mDefaultStyleFile = BookshelfDefaultsManager.getDefaultStyleFile();
                mDefaultLayoutFile = BookshelfDefaultsManager.getDefaultLayoutFile();

                mDefaultFontSize = ReadTextMetrics.getLineSpacingByDpi();
                mMiddleRidgeWidth = RIDGE_WIDTH_PHONE_50;
                mDefaultEnableTwoPage = false;
                break;
            case SIX:
                mDefaultStyleFile = BookshelfDefaultsManager.getDefaultStyleFile();
                mDefaultLayoutFile = BookshelfDefaultsManager.getDefaultLayoutFile();
                mDefaultFontSize = ReadTextMetrics.getLineSpacingForDpi();
                mMiddleRidgeWidth = RIDGE_WIDTH_PHONE_50;
                mDefaultEnableTwoPage = false;
                break;
            case SEVEN:
                mDefaultStyleFile = "theme_layout_pad70_chuban";
                mDefaultLayoutFile = "theme_layout_pad70_chuban";
                mDefaultFontSize = ReadTextMetrics.getLargeLineSpacing();
                mMiddleRidgeWidth = RIDGE_WIDTH_PAD_70;
                mDefaultEnableTwoPage = true;
                break;
            case TEN:
                mDefaultStyleFile = "theme_layout_pad100_chuban";
                mDefaultLayoutFile = "theme_layout_pad100_chuban";
                mDefaultFontSize = ReadTextMetrics.getExtraLargeLineSpacing();
                mMiddleRidgeWidth = RIDGE_WIDTH_PAD_100;
                mDefaultEnableTwoPage = true;
                break;
            default:
                mDefaultStyleFile = "theme_layout_phone35_chuban";
                mDefaultLayoutFile = "theme_layout_phone35_chuban";
                mDefaultFontSize = ReadTextMetrics.getDefaultLineSpacing();
                mMiddleRidgeWidth = RIDGE_WIDTH_PHONE_35;
                mDefaultEnableTwoPage = false;
                break;
        }
        // Opened after the switch; the switch does not use it.
        readSettingPrefs = APP.getAppContext().getSharedPreferences(DEFAULT_FILE, APP.getPreferenceMode());
    }

    @SuppressLint("ApplySharedPref")
    public void reset() {
        this.readSettingPrefs.edit().clear().commit();
        // Its name equals the "theme_user" fallback that load uses when a style or layout file is
        // missing.
        SharedPreferences prefs = APP.getAppContext().getSharedPreferences(Config_Read.DEFAULT_USER_FILE_THEME, APP.getPreferenceMode());
        prefs.edit().clear().commit();
        // Uses separate editors, so the clear is committed before these entries are written.
        prefs.edit().putString("StyleName", "@string/custom").putInt("StyleWeight", 100).commit();
        prefs.edit().putString("LayoutName", "@string/custom").putInt("LayoutWeight", 100).commit();
    }

    /**
     * Stores the enum constant's name as text; load falls back to "Read" when nothing is stored.
     */
    public void changeReadModeTo(ReadMode mode) {
        mReadMode = mode.name();
        Util.setSetting(this.readSettingPrefs, "ReadMode", mReadMode);
    }

    /**
     * Builds a RenderConfig from the current fields. Lengths held in inches (font sizes, infobar
     * heights, paddings, margins) are converted to pixels here, while the style's spacing values
     * are passed through unchanged. Needs mRead_Theme, mRead_Style and mRead_Layout to be loaded.
     */
    public RenderConfig buildRenderConfig() {
        RenderConfig config = new RenderConfig();
        config.setThemeName(mRead_Theme.themeName);
        config.setInfobarFontSize(Util.inToPixel(APP.getAppContext(), FONTSIZE_INFORBAR_TEXT));
        config.setFontSize(Util.inToPixel(APP.getAppContext(), mFontSize));
        config.setDefFontSize(Util.inToPixel(APP.getAppContext(), mDefaultFontSize));
        config.setFontColor(mRead_Theme.fontColor);
        config.setBgColor(mRead_Theme.bgColor);
        config.setBgImgPath(mRead_Theme.bgImgPath);
        config.setHoriBgImgPath(mRead_Theme.bgImgPathHori);
        config.isUseBgImgPath(mRead_Theme.useBgImg);
        // A theme that names its own font family overrides the user's choice for both the Chinese
        // and the English family. In that case no show name is set; otherwise all three user
        // values are used.
        String themeFamily = mRead_Theme.fontFamily;
        if (themeFamily != null) {
            config.setFontFamily(themeFamily);
            config.setFontEnFamily(mRead_Theme.fontFamily);
        } else {
            config.setFontFamily(mFontFamily);
            config.setFontEnFamily(mFontEnFamily);
            config.setFontFamilyShowName(mFontFamilyShowName);
        }
        config.setLineSpace(mRead_Style.lineSpacing);
        config.setSectSapce(mRead_Style.sectionSpacing);
        config.setIndentWidth(mRead_Style.indentWidth);
        config.setIsShowLastLine(mEnableShowLastLine);
        config.setEnableIndent(mEnableIndent);
        config.setEnableShowTopInfoBar(mEnableShowTopInfobar);
        config.setEnableShowBottomInfoBar(mEnableShowBottomInfobar);
        // Both bar heights add the same element [3] of DiffShapeScreenUtil.getPaddingArray() to
        // the layout height converted to pixels.
        config.setTopInfoBarHeight(Util.inToPixel(APP.getAppContext(), mRead_Layout.topInfoBarHeight) + DiffShapeScreenUtil.getPaddingArray()[3]);
        config.setBottomInfoBarHeight(Util.inToPixel(APP.getAppContext(), mRead_Layout.bottomInfoBarHeight) + DiffShapeScreenUtil.getPaddingArray()[3]);

        config.setPaddingLeft(Util.inToPixel(APP.getAppContext(), mRead_Layout.paddingLeft));
        config.setPaddingRight(Util.inToPixel(APP.getAppContext(), mRead_Layout.paddingRight));
        config.setPaddingTop(Util.inToPixel(APP.getAppContext(), mRead_Layout.paddingTop));
        config.setPaddingBottom(Util.inToPixel(APP.getAppContext(), mRead_Layout.paddingBottom));
        config.setMarginLeft(Util.inToPixel(APP.getAppContext(), mRead_Layout.marginLeft));
        config.setMarginRight(Util.inToPixel(APP.getAppContext(), mRead_Layout.marginRight));
        config.setMarginTop(Util.inToPixel(APP.getAppContext(), mRead_Layout.marginTop));
        config.setMarginBottom(Util.inToPixel(APP.getAppContext(), mRead_Layout.marginBottom));

        // Non-short-circuit & on booleans: real-book mode needs both the layout flag and
        // mEnableRealBook. load always starts mEnableRealBook as false, so this is false until
        // enableRealBook(true) is called.
        config.IsRealBookMode(mRead_Layout.realBookMode & mEnableRealBook);
        return config;
    }

    /**
     * Updates the field, the live RenderConfig and the stored "DayFontFamily" value together, so
     * the current view and the next load agree.
     */
    public void changeFontFamilyTo(String familyShowName, RenderConfig renderConfig) {
        mFontFamily = familyShowName;
        renderConfig.setFontFamily(mFontFamily);
        Util.setSetting(this.readSettingPrefs, "DayFontFamily", mFontFamily);
    }

    /**
     * Same pattern as changeFontFamilyTo, for the English family under "DayFontEnFamily".
     */
    public void changeFontEnFamilyTo(String familyShowName, RenderConfig renderConfig) {
        mFontEnFamily = familyShowName;
        renderConfig.setFontEnFamily(mFontEnFamily);
        Util.setSetting(this.readSettingPrefs, "DayFontEnFamily", mFontEnFamily);
    }

    /**
     * Same pattern, for the display name under "DayFontFamilyShowName".
     */
    public void changeFontFamilyShowNameTo(String fontFamilyShowName, RenderConfig renderConfig) {
        mFontFamilyShowName = fontFamilyShowName;
        renderConfig.setFontFamilyShowName(mFontFamilyShowName);
        Util.setSetting(this.readSettingPrefs, "DayFontFamilyShowName", mFontFamilyShowName);
    }

    /**
     * The caller passes pixels. The RenderConfig gets them unchanged, but the field and the stored
     * value are in inches, matching the inToPixel conversion in buildRenderConfig. Writing
     * "FontSize" also changes how isBgFontColorExperiment classifies a user who is not yet
     * flagged.
     */
    public void changeFontSizeTo(int px, RenderConfig renderConfig) {
        mFontSize = Util.pixelToIn(APP.getAppContext(), px);
        renderConfig.setFontSize(px);
        Util.setSetting(this.readSettingPrefs, "FontSize", mFontSize);
    }

    /**
     * Persisted under "BookEffectMode"; load's fallback is 2.
     */
    public void changeTurnBookEffectTo(int effect) {
        mBookEffectMode = effect;
        Util.setSetting(this.readSettingPrefs, "BookEffectMode", mBookEffectMode);
    }

    /**
     * Persisted under "AutoScrollMode"; load's fallback is 0.
     */
    public void changeAutoScrollEffectTo(int effect) {
        mAutoScrollMode = effect;
        Util.setSetting(this.readSettingPrefs, "AutoScrollMode", mAutoScrollMode);
    }


    /**
     * Persisted under "AutoScrollSpeed"; load's fallback is 26.
     */
    public void changeAutoScrollSpeedTo(int speed) {
        mAutoScrollSpeed = speed;
        Util.setSetting(this.readSettingPrefs, "AutoScrollSpeed", mAutoScrollSpeed);
    }


    /**
     * Persisted under "KEY_HVLAYOUT"; load's fallback is false.
     */
    public void changeHVLayout(boolean enable) {
        mIsVLayout = enable;
        Util.setSetting(this.readSettingPrefs, "KEY_HVLAYOUT", mIsVLayout);
    }


    /**
     * Loads the style before touching anything else, then copies its three spacing values into the
     * RenderConfig, and only then records and persists the file name.
     */
    public void changeStyleTo(String styleFile, RenderConfig renderConfig) {
        mRead_Style = ReadStyle.loadStyle(styleFile);
        renderConfig.setLineSpace(mRead_Style.lineSpacing);
        renderConfig.setSectSapce(mRead_Style.sectionSpacing);
        renderConfig.setIndentWidth(mRead_Style.indentWidth);
        mUseStyle = styleFile;
        Util.setSetting(this.readSettingPrefs, "UseStyleFile", mUseStyle);
    }

    /**
     * Loads the layout for the given width and pushes every padding and margin (converted to
     * pixels) plus the real-book flag into the RenderConfig, then persists the layout file name.
     */
    public void changeLayoutTo(String layoutFile, int width, RenderConfig renderConfig) {
        mRead_Layout = ReadLayout.loadLayout(layoutFile, width);
        renderConfig.setPaddingLeft(Util.inToPixel(APP.getAppContext(), mRead_Layout.paddingLeft));
        renderConfig.setPaddingRight(Util.inToPixel(APP.getAppContext(), mRead_Layout.paddingRight));
        renderConfig.setPaddingTop(Util.inToPixel(APP.getAppContext(), mRead_Layout.paddingTop));
        renderConfig.setPaddingBottom(Util.inToPixel(APP.getAppContext(), mRead_Layout.paddingBottom));
        renderConfig.setMarginLeft(Util.inToPixel(APP.getAppContext(), mRead_Layout.marginLeft));
        renderConfig.setMarginRight(Util.inToPixel(APP.getAppContext(), mRead_Layout.marginRight));
        renderConfig.setMarginTop(Util.inToPixel(APP.getAppContext(), mRead_Layout.marginTop));
        renderConfig.setMarginBottom(Util.inToPixel(APP.getAppContext(), mRead_Layout.marginBottom));
        renderConfig.IsRealBookMode(mRead_Layout.realBookMode & mEnableRealBook);
        mUseLayout = layoutFile;
        Util.setSetting(this.readSettingPrefs, "UseLayoutFile", mUseLayout);
    }

    /**
     * Reloads the current layout file (mUseLayout) for a new width and updates the RenderConfig in
     * the same way as changeLayoutTo, but stores nothing, because the file name has not changed.
     */
    public void changeLayoutModeTo(int width, RenderConfig renderConfig) {
        mRead_Layout = ReadLayout.loadLayout(mUseLayout, width);
        renderConfig.setPaddingLeft(Util.inToPixel(APP.getAppContext(), mRead_Layout.paddingLeft));
        renderConfig.setPaddingRight(Util.inToPixel(APP.getAppContext(), mRead_Layout.paddingRight));
        renderConfig.setPaddingTop(Util.inToPixel(APP.getAppContext(), mRead_Layout.paddingTop));
        renderConfig.setPaddingBottom(Util.inToPixel(APP.getAppContext(), mRead_Layout.paddingBottom));
        renderConfig.setMarginLeft(Util.inToPixel(APP.getAppContext(), mRead_Layout.marginLeft));
        renderConfig.setMarginRight(Util.inToPixel(APP.getAppContext(), mRead_Layout.marginRight));
        renderConfig.setMarginTop(Util.inToPixel(APP.getAppContext(), mRead_Layout.marginTop));
        renderConfig.setMarginBottom(Util.inToPixel(APP.getAppContext(), mRead_Layout.marginBottom));
        renderConfig.IsRealBookMode(mRead_Layout.realBookMode & mEnableRealBook);
    }


    /**
     * FLAG_ENABLE_OPENGL is always included, whatever mEnableOpenGL holds. The indent bit needs
     * both the setting and a positive indent width. Calling isNightMode here also updates
     * HighLighter. Example: with only two-page and the bottom bar on, and neither night mode nor
     * immersive active, the result is 1 | 4 | 32 = 37.
     */
    public int getEnableFlag() {
        return FLAG_ENABLE_OPENGL
                | (mEnableRealBook ? FLAG_ENABLE_REALBOOK : 0)
                | (mEnableTwoPage ? FLAG_ENABLE_TWO_PAGE : 0)
                | (mEnableShowSysBar ? FLAG_ENABLE_SHOW_SYSBAR : 0)
                | (mEnableShowImmersive ? FLAG_ENABLE_SHOW_SYSBAR : 0)
                | (mEnableShowTopInfobar ? FLAG_ENABLE_SHOW_TOPINFOBAR : 0)
                | (mEnableShowBottomInfobar ? FLAG_ENABLE_SHOW_BOTTOMINFOBAR : 0)
                | (mEnableVolumeKey ? FLAG_ENABLE_TURN_PAGE_VOLUMEKEY : 0)
                | (mEnableFullScreenNextPage ? FLAG_ENABLE_TURN_PAGE_FULLSCREEN : 0)
                | (mEnableIndent && mRead_Style.indentWidth > 0 ? FLAG_ENABLE_INDENT : 0)
                | (isNightMode() ? FLAG_ENABLE_NIGHTMODE : 0)
                | (isImmersive() ? FLAG_ENABLE_IMMERSIVE : 0);
    }

    public boolean isCartoonDanmuOpened() {
        return mEnableDanmu;
    }

    /**
     * 沉浸式模式
     */
    public boolean isImmersive() {
        // False in multi-window mode or when the device cannot go immersive, even if the setting
        // is on.
        return !APP.isInMultiWindowMode && DeviceInfor.isCanImmersive(APP.getAppContext()) && mEnableShowImmersive;
    }

    /**
     * 夜间模式
     */
    public boolean isNightMode() {
        // Only the theme whose name matches the night1 string resource counts as night mode. For
        // it, the highlight level is half the font colour's lightness, with a floor of 0.1.
        // Example: lightness 0.3 gives 0.15, and 0.16 gives 0.08, which is raised to 0.1.
        if (mRead_Theme.themeName.equals(APP.getResources().getString(R.string.night1))) {
            float[] hsl = new float[3];
            Util.rgb2hsl(mRead_Theme.fontColor, hsl);
            float fontBrightness = hsl[2];
            HighLighter.setColorLightPercent(fontBrightness / 2 < 0.1 ? 0.1f : fontBrightness / 2);
            return true;
        } else if (mRead_Theme.useBgImg)//背景图片
        {
            // With a background image there is no single colour to measure, so highlighting is
            // reset to 0.
            HighLighter.setColorLightPercent(0f);
            return false;
        } else {
            float[] hsl = new float[3];
            Util.rgb2hsl(mRead_Theme.bgColor, hsl);
            float bgBrightness = hsl[2];
            // A dark background (lightness below 0.4) is not night mode, but it still sets a
            // highlight level. Example: background 0.2 and font 0.8 give 0.8 / 2 = 0.4. Background
            // 0.15 and font 0.1 give 0.075, which is raised to 0.1.
            if (bgBrightness < 0.4f) {
                //背景为深色时，取字体与背景中较亮者亮度的一半，最低为0.1
                Util.rgb2hsl(mRead_Theme.fontColor, hsl);
                float fontBrightness = hsl[2];
                // Overwritten in both branches below.
                float tmp = 0.1f;
                if (fontBrightness > bgBrightness) {
                    tmp = fontBrightness / 2 < 0.1 ? 0.1f : fontBrightness / 2;
                } else {
                    tmp = bgBrightness / 2 < 0.1 ? 0.1f : bgBrightness / 2;
                }
                HighLighter.setColorLightPercent(tmp);
                return false;
            }
            HighLighter.setColorLightPercent(0f);
        }
        return false;
    }

    /**
     * Changes the in-memory theme only; nothing is stored and no RenderConfig is updated. Image
     * use follows whether the portrait path is null; the landscape path is not checked.
     */
    public void changeBgImage(String bgImg, String bgImgHori) {
        mRead_Theme.bgImgPath = bgImg;
        mRead_Theme.bgImgPathHori = bgImgHori;
        mRead_Theme.useBgImg = bgImg != null;
    }

    /**
     * Choosing a plain colour switches image use off; this is also in memory only.
     */
    public void changeBgColor(int bgColor) {
        mRead_Theme.bgColor = bgColor;
        mRead_Theme.useBgImg = false;
    }

    /**
     * In memory only; the caller must rebuild or update the RenderConfig to see it.
     */
    public void changeFontColor(int fontColor) {
        mRead_Theme.fontColor = fontColor;
    }

    /**
     * Loads the theme first, because both colour paths read mRead_Theme. A theme font family
     * replaces the RenderConfig's family only when non-null; otherwise the previous family stays.
     * The name is persisted, and the read view is refreshed last so it sees the updated config.
     */
    public void changeThemeTo(String themeFile, RenderConfig renderConfig) {
        mRead_Theme = Config_Read_Theme.loadTheme(themeFile);

        if (isBgFontColorExperiment()) {
            applyExperimentThemeColors(renderConfig);
        } else {
            applyThemeColors(renderConfig);
        }

        String fontFamily = mRead_Theme.fontFamily;
        if (fontFamily != null) {
            renderConfig.setFontFamily(fontFamily);
        }

        mUseTheme = themeFile;
        Util.setSetting(this.readSettingPrefs, "UseThemeFile", mUseTheme);

        ReadViewRefresher.refresh();
    }

    /**
     * Copies the theme's own colours and background images into the RenderConfig.
     */
    private void applyThemeColors(RenderConfig renderConfig) {
        renderConfig.setFontColor(mRead_Theme.fontColor);
        renderConfig.setBgColor(mRead_Theme.bgColor);
        renderConfig.setBgImgPath(mRead_Theme.bgImgPath);
        renderConfig.setHoriBgImgPath(mRead_Theme.bgImgPathHori);
        renderConfig.isUseBgImgPath(mRead_Theme.useBgImg);
    }

    /**
     * Takes the colours from the table returned by Config_Read_Theme.getThemeColors: index 0 is
     * the background and index 1 is the font. When the table has no entry (null), the theme's own
     * colours are used instead.
     */
    private void applyExperimentThemeColors(RenderConfig renderConfig) {
        int[] colors = Config_Read_Theme.getThemeColors(mRead_Theme.themeName);
        if (colors != null) {
            renderConfig.setFontColor(colors[1]); // 字体颜色
            renderConfig.setBgColor(colors[0]); // 背景颜色
            LOG.D("default_parameters", "主题切换应用实验颜色 - 背景色：" + colors[0] + "，字体颜色：" + colors[1]);

            // The two VIP themes drop their background images and show a plain colour. Every other
            // theme keeps its image settings.
            if ("@string/vip_female".equals(mRead_Theme.themeName)
                    || "@string/vip_male".equals(mRead_Theme.themeName)) {
                renderConfig.setBgImgPath(null);
                renderConfig.setHoriBgImgPath(null);
                renderConfig.isUseBgImgPath(false);
                LOG.D("default_parameters", "实验组VIP主题不使用背景图片，改为纯色背景");
            } else {
                renderConfig.setBgImgPath(mRead_Theme.bgImgPath);
                renderConfig.setHoriBgImgPath(mRead_Theme.bgImgPathHori);
                renderConfig.isUseBgImgPath(mRead_Theme.useBgImg);
            }
        } else {
            applyThemeColors(renderConfig);
        }
    }

    /**
     * Runs on each theme change. When the A/B switch is off, the answer is false and nothing is
     * written. A user already flagged stays in the experiment. Otherwise a user counts as new when
     * no "FontSize" value is stored (the -1 sentinel is returned), and is then flagged
     * permanently, so a later font size change cannot take them out.
     */
    private boolean isBgFontColorExperiment() {
        if (!ABTestUtil.isReadPageBgFontColorNewStyle()) {
            return false;
        }

        SPHelper spHelper = SPHelper.getInstance();
        boolean isExperimentUser = spHelper.getBoolean("bg_font_color_experiment_user", false);
        if (isExperimentUser) {
            LOG.D("default_parameters", "主题切换 - 已标记为实验用户，使用实验逻辑");
            return true;
        }

        float existingFontSize = SPHelperReadSetting.getInstance()
                .getFloat("FontSize", -1f);
        boolean isNewUser = (existingFontSize == -1f);
        if (isNewUser) {
            spHelper.setBoolean("bg_font_color_experiment_user", true);
            LOG.D("default_parameters", "主题切换 - 新用户，标记为实验用户，使用实验逻辑");
            return true;
        }

        LOG.D("default_parameters", "主题切换 - 老用户，使用默认逻辑");
        return false;
    }

    /**
     * Persisted under "Brightness"; load's fallback is 0.5.
     */
    public void changeBrightnessTo(float brightness) {
        mBrightness = brightness;
        Util.setSetting(this.readSettingPrefs, "Brightness", mBrightness);
    }

    /**
     * Night brightness is kept separately, under "NeightBrightness", with the same 0.5 fallback.
     */
    public void changeNeightBrightnessTo(float brightness) {
        mBrightnessForNight = brightness;
        Util.setSetting(this.readSettingPrefs, "NeightBrightness", mBrightnessForNight);
    }

    /**
     * Load falls back to "##_##_##" for both voice keys, and to an empty string for both name
     * keys.
     */
    public void changeTTSVoiceLocalTo(String vName) {
        mTTSVoiceL = vName;
        Util.setSetting(this.readSettingPrefs, "TTSVoiceL", mTTSVoiceL);
    }

    public void changeTTSVoiceOnlineTo(String vName) {
        mTTSVoiceO = vName;
        Util.setSetting(this.readSettingPrefs, "TTSVoiceO", mTTSVoiceO);
    }

    public void changeTTSVoiceNameLocalTo(String name) {
        mTTSNameL = name;
        Util.setSetting(this.readSettingPrefs, "TTSVoiceNameL", mTTSNameL);
    }

    public void changeTTSVoiceNameOnlineTo(String name) {
        mTTSNameO = name;
        Util.setSetting(this.readSettingPrefs, "TTSVoiceNameO", mTTSNameO);
    }


    public void changeTTSSpeedTo(int value) {
        mTTSSpeed = value;
        Util.setSetting(this.readSettingPrefs, "TTSSpeed", mTTSSpeed);
    }

    public void changeTTSModeTo(int mode) {
        mTTSMode = mode;
        Util.setSetting(this.readSettingPrefs, "TTSMode", mTTSMode);
    }

    public void changeTTSRestMindTime(int time) {
        mTTSRestMindTime = time;
        Util.setSetting(this.readSettingPrefs, "TTSRestMindTime", mTTSRestMindTime);
    }

    /**
     * Stored as given; load's fallback is -1.
     */
    public void changeTTSExitTimeout(int timeInMs) {
        mTTSExitTimeout = timeInMs;
        Util.setSetting(this.readSettingPrefs, "TTSExitTimeout", mTTSExitTimeout);
    }

    /**
     * Goes through the three setters, so each default is also persisted. The on/off state and the
     * pop setting are left unchanged.
     */
    public void recoveryProtectEyesSetting() {
        changeProtectEyesColor(DEFAULT_PROTECT_EYES_COLOR);
        changeProtectEyesIntensity(DEFAULT_PROTECT_EYES_INTENSITY);
        changeProtectEyesDim(DEFAULT_PROTECT_EYES_DIM);
    }

    public void changeProtectEyes(boolean open) {
        mProtectEyes = open;
        Util.setSetting(readSettingPrefs, "KEY_PROTECT_EYES_MODE", open);
    }

    public void changeProtectEyesColor(int color) {
        mProtectEyesColor = color;
        Util.setSetting(readSettingPrefs, "KEY_PROTECT_EYES_COLOR", mProtectEyesColor);
    }

    public void changeProtectEyesIntensity(int intensity) {
        mProtectEyesIntensity = intensity;
        Util.setSetting(readSettingPrefs, "KEY_PROTECT_EYES_INTENSITY", mProtectEyesIntensity);
    }

    public void changeProtectEyesDim(int dim) {
        mProtectEyesDim = dim;
        Util.setSetting(readSettingPrefs, "KEY_PROTECT_EYES_DIM", mProtectEyesDim);
    }

    public void changeProtectEyesPop(boolean checked) {
        mProtectEyesPop = checked;
        Util.setSetting(readSettingPrefs, "KEY_PROTECT_EYES_POP", mProtectEyesPop);
    }

    /**
     * Also derives and stores the page-position flag (style 1 means true, any other value false),
     * so load reads a matching pair.
     */
    public void changeReadProgStyleTo(int value) {
        mCustomReadProgStyle = value;
        mEnableShowPositionByPage = mCustomReadProgStyle == 1;
        Util.setSetting(this.readSettingPrefs, "CustomReadProgStyle", mCustomReadProgStyle);
        Util.setSetting(this.readSettingPrefs, "EnableShowPositionByPage", mEnableShowPositionByPage);
    }

    /**
     * Persisted under "CustomReadProgressMode"; load's fallback is 0.
     */
    public void changeReadProgressModeTo(int value) {
        mCustomReadProgressMode = value;
        Util.setSetting(this.readSettingPrefs, "CustomReadProgressMode", mCustomReadProgressMode);
    }

    /**
     * Persisted under "RestMindTime"; load's fallback is 0.
     */
    public void changeRestMindTimeTo(int value) {
        mRestMindTime = value;
        Util.setSetting(this.readSettingPrefs, "RestMindTime", mRestMindTime);
    }

    /**
     * Persisted under "CustomLightUpTime"; load's fallback is 5.
     */
    public void changeCustomLightUpTimeTo(int value) {
        mCustomLightUpTime = value;
        Util.setSetting(this.readSettingPrefs, "CustomLightUpTime", mCustomLightUpTime);
    }

    public void changeLanguage(boolean isT) {
        mLanguage = isT;
        Util.setSetting(this.readSettingPrefs, "KEY_LANGUAGE", mLanguage);
    }

    public void changeScreenDirctionTo(int dir) {
        mScreenDirection = dir;
        Util.setSetting(this.readSettingPrefs, "ScreenDirection", mScreenDirection);
    }

    public void changeBitmapEdger(boolean enable) {
        mEnableBitmapEdger = enable;
        Util.setSetting(this.readSettingPrefs, "BitmapEdger", mEnableBitmapEdger);
    }

    /**
     * load's fallback for this key is the screen-size default mDefaultEnableTwoPage.
     */
    public void enableTwoPage(boolean enable) {
        mEnableTwoPage = enable;
        Util.setSetting(this.readSettingPrefs, "EnableTwoPage", mEnableTwoPage);
    }

    public void enableRestMind(boolean enable) {
        mEnableRestMind = enable;
        Util.setSetting(this.readSettingPrefs, "EnableRestMind", enable);
    }

    public void enableAutoBrightness(boolean enable) {
        mEnableAutoBrightness = enable;
        Util.setSetting(this.readSettingPrefs, "AutoBrightness", enable);
    }

    public void enableNeightAutoBrightness(boolean enable) {
        mEnableAutoBrightnessForNight = enable;
        Util.setSetting(this.readSettingPrefs, "NeightAutoBrightness", enable);
    }


    /**
     * getEnableFlag always sets the OpenGL bit regardless of this field.
     */
    public void enableOpenGL(boolean open) {
        mEnableOpenGL = open;
        Util.setSetting(readSettingPrefs, "EnableOpenGL", mEnableOpenGL);
    }

    public void enableChmZoom(boolean open) {
        mEnableChmZoom = open;
        Util.setSetting(readSettingPrefs, "EnableChmZoom", mEnableChmZoom);
    }

    /**
     * load does not read "EnableRealBook" back; it always starts the field as false.
     */
    public void enableRealBook(boolean enable) {
        mEnableRealBook = enable;
        Util.setSetting(readSettingPrefs, "EnableRealBook", mEnableRealBook);
    }


    /**
     * load does not read "EnableShowSysBar" back; it always starts the field as false.
     */
    public void enableShowSysBar(boolean enable) {
        mEnableShowSysBar = enable;
        Util.setSetting(this.readSettingPrefs, "EnableShowSysBar", enable);
    }

    /**
     * load does not read "EnableShowImmersive" back; it always starts the field as true.
     */
    public void enableShowImmersive(boolean enable) {
        mEnableShowImmersive = enable;
        Util.setSetting(this.readSettingPrefs, "EnableShowImmersive", enable);
    }


    /**
     * load does not read "EnableShowTopInfoBar" back; it always starts the field as true.
     */
    public void enableShowTopInfoBar(boolean enable) {
        mEnableShowTopInfobar = enable;
        Util.setSetting(this.readSettingPrefs, "EnableShowTopInfoBar", enable);
    }

    public void enableShowBottomInfoBar(boolean enable) {
        mEnableShowBottomInfobar = enable;
        Util.setSetting(this.readSettingPrefs, "EnableShowBottomInfoBar", enable);
    }

    public void enableShowLastLine(boolean enable) {
        mEnableShowLastLine = enable;
        Util.setSetting(this.readSettingPrefs, "ShowLastLine", enable);
    }

    public void enableVolumeKey(boolean enable) {
        mEnableVolumeKey = enable;
        Util.setSetting(this.readSettingPrefs, "VolumeKey", enable);
    }

    public void enableFullScreenNextPage(boolean enable) {
        mEnableFullScreenNextPage = enable;
        Util.setSetting(this.readSettingPrefs, "EnableFullScreenNextPage", enable);
    }

    public void enableCustomLightUp(boolean enable) {
        this.mEnableCustomLightUp = enable;
        Util.setSetting(this.readSettingPrefs, "EnableCustomLightUp", enable);
    }

    public void enableIndent(boolean enable) {
        mEnableIndent = enable;
        Util.setSetting(this.readSettingPrefs, "EnableIndent", enable);
    }


    public void enableShowBatteryNumber(boolean enable) {
        mEnableShowBatteryNumber = enable;
        Util.setSetting(this.readSettingPrefs, "EnableShowBatteryNumber", enable);
    }


    public void enableShowPositionByPage(boolean enable) {
        mEnableShowPositionByPage = enable;
        Util.setSetting(this.readSettingPrefs, "EnableShowPositionByPage", enable);
    }

    public void enableAnnotation(boolean enable) {
        mEnableShowAnnotation = enable;
        Util.setSetting(this.readSettingPrefs, "KEY_READ_ENABLE_ANNOTATION", enable);
    }


    /**
     * load does not read "KEY_READ_NIGHT_PATH" back; it always sets "theme_bg_yejian7".
     */
    public void changeReadNight(String night) {
        mReadNightStyleFile = night;
        Util.setSetting(this.readSettingPrefs, "KEY_READ_NIGHT_PATH", mReadNightStyleFile);
    }

    public void changeAutoCloud(boolean enable) {
        mEnableAutoCloud = enable;
        Util.setSetting(this.readSettingPrefs, "AutoCloudSysch", enable);
    }

    public void setCartoonReadMode(int value) {
        mCartoonReadMode = value;
        Util.setSetting(this.readSettingPrefs, "CartoonReadMode", value);
    }

    public void setComicReadMode(int value) {
        mComicReadMode = value;
        Util.setSetting(this.readSettingPrefs, "ComicReadMode", value);
    }

    /**
     * Persisted under "BookShelfSortMode"; load's fallback is 3.
     */
    public void setBookShelfSortMode(int mode) {
        mBookShelfSortMode = mode;
        Util.setSetting(this.readSettingPrefs, "BookShelfSortMode", mBookShelfSortMode);
    }

    /**
     * load does not read "bookCartoon_danmu" back; danmu always starts off.
     */
    public void changeCartoonDanmu(boolean open) {
        mEnableDanmu = open;
        Util.setSetting(this.readSettingPrefs, "bookCartoon_danmu", open);
    }

    /**
     * Persisted under "Ebk3CacheChapLen"; load reads it through Util.getIntValue with a fallback
     * of 1.
     */
    public void changeEbk3CacheChapLen(int maxLen) {
        mEbk3CacheChapLen = maxLen;
        Util.setSetting(this.readSettingPrefs, "Ebk3CacheChapLen", mEbk3CacheChapLen);
    }

    public void enableCartoonDoubleClickZoom(boolean enable) {
        this.mCartoonDoubleClickZoomable = enable;
        Util.setSetting(this.readSettingPrefs, "DclickZoomable", enable);
    }

    public void enableCartoonNetworkAlert(boolean enable) {
        this.mCartoonNetAlertEnable = enable;
        Util.setSetting(this.readSettingPrefs, "cartoon_net_alert", enable);
    }

    public void enableCartoonSensorEnable(boolean enable) {
        this.mCartoonSensorEnable = enable;
        Util.setSetting(this.readSettingPrefs, "SensorEnable", enable);
    }

    public void changeSendIdeaOnlyForself(boolean enable) {
        this.mEnableSendIdeaOnlyForself = enable;
        Util.setSetting(this.readSettingPrefs, "setting_sendidea_onlyforself", enable);
    }

    /**
     * load does not read "EpubChangeFont" back; it always starts the field as true.
     */
    public void changeEpubFont(boolean chanageEpubFont) {
        mEnableEpubChangeFont = chanageEpubFont;
        Util.setSetting(this.readSettingPrefs, "EpubChangeFont", mEnableEpubChangeFont);
    }


    /**
     * 获取默认style
     */
    public ReadStyle getConfigReadStyle(String styleFile) {
        // Loads lazily. The argument is used only while no style is loaded; after that it is
        // ignored and the current style is returned.
        if (mRead_Style == null) {
            mRead_Style = ReadStyle.loadStyle(styleFile);
        }
        return mRead_Style;
    }

    /**
     * Same lazy pattern, loading with width 0, as load does.
     */
    public ReadLayout getConfigReadLayout(String layOutFile) {
        if (mRead_Layout == null) {
            mRead_Layout = ReadLayout.loadLayout(layOutFile, 0);
        }
        return mRead_Layout;
    }

    /**
     * Same lazy pattern for the theme; later arguments are ignored.
     */
    public Config_Read_Theme getConfigReadTheme(String themeFile) {
        if (mRead_Theme == null) {
            mRead_Theme = Config_Read_Theme.loadTheme(themeFile);
        }
        return mRead_Theme;
    }

    /**
     * The constants' names are what changeReadModeTo stores and what load compares against, so
     * renaming one changes the stored text.
     */
    public enum ReadMode {
        Read, Scroll, Select, Edit, AutoScroll
    }

    /**
     * Runs the constructor first so the static defaults are set before they serve as fallbacks
     * below. The fields are then filled from preferences, and the theme, style and layout objects
     * are loaded only after their names have been checked.
     */
    public static final Config_Read load() {
        Config_Read c = new Config_Read();
        // Opens the same file the constructor already holds in c.readSettingPrefs.
        SharedPreferences prefs = APP.getAppContext().getSharedPreferences(DEFAULT_FILE, APP.getPreferenceMode());

        c.mReadMode = prefs.getString("ReadMode", ReadMode.Read.name());
        // When "FontSize" is missing, the screen-size default font size chosen by the constructor
        // is used.
        c.mFontSize = prefs.getFloat("FontSize", c.mDefaultFontSize);
        c.mBrightness = prefs.getFloat("Brightness", 0.5f);
        c.mEnableAutoBrightness = prefs.getBoolean("AutoBrightness", true);
        c.mBrightnessForNight = prefs.getFloat("NeightBrightness", 0.5f);
        c.mEnableAutoBrightnessForNight = prefs.getBoolean("NeightAutoBrightness", true);
        c.mUseTheme = prefs.getString("UseThemeFile", mDefaultThemeFile);
        c.mUseStyle = prefs.getString("UseStyleFile", mDefaultStyleFile);
        c.mUseLayout = prefs.getString("UseLayoutFile", mDefaultLayoutFile);
        if (null != DeviceInfor.mBrand && null != DeviceInfor.mModelNumber
                && DeviceInfor.mBrand.equalsIgnoreCase("meizu")
                && DeviceInfor.mModelNumber.equalsIgnoreCase("m040")) {
            c.mEnableOpenGL = prefs.getBoolean("EnableOpenGL", true);
        } else {
            c.mEnableOpenGL = prefs.getBoolean("EnableOpenGL", true);
        }
        c.mEnableChmZoom = prefs.getBoolean("EnableChmZoom", false);
        c.mEnableTwoPage = prefs.getBoolean("EnableTwoPage", mDefaultEnableTwoPage);
        c.mEnableRestMind = prefs.getBoolean("EnableRestMind", true);

        // These two are fixed on every load; the values stored by the setters are not read back.
        c.mEnableShowSysBar = false;
        c.mEnableShowImmersive = true;

        c.mEnableShowLastLine = prefs.getBoolean("ShowLastLine", false);
        c.mEnableVolumeKey = prefs.getBoolean("VolumeKey", true);
        c.mEnableCustomLightUp = prefs.getBoolean("EnableCustomLightUp", false);
        c.mEnableRealBook = false;
        c.mEnableIndent = prefs.getBoolean("EnableIndent", true);

        c.mEnableAutoScroll = prefs.getBoolean("EnableAutoScroll", false);

        c.mEnableShowTopInfobar = true;
        c.mEnableShowBottomInfobar = prefs.getBoolean("EnableShowBottomInfoBar", true);
        c.mEnableShowBatteryNumber = prefs.getBoolean("EnableShowBatteryNumber", false);
        c.mEnableFullScreenNextPage = prefs.getBoolean("EnableFullScreenNextPage", false);
        c.mEnableShowPositionByPage = prefs.getBoolean("EnableShowPositionByPage", false);
        c.mCustomLightUpTime = prefs.getInt("CustomLightUpTime", 5);
        c.mRestMindTime = prefs.getInt("RestMindTime", 0);
        c.mCustomReadProgStyle = prefs.getInt("CustomReadProgStyle", 0);
        c.mCustomReadProgressMode = prefs.getInt("CustomReadProgressMode", 0);
        c.mBookEffectMode = prefs.getInt("BookEffectMode", 2);
        c.mAutoScrollMode = prefs.getInt("AutoScrollMode", 0);
        c.mAutoScrollSpeed = prefs.getInt("AutoScrollSpeed", 26);//默认速度

        c.mTTSSpeed = prefs.getInt("TTSSpeed", 50);
        c.mTTSMode = prefs.getInt("TTSMode", APPInitConfig.getTTSModeType());
        c.mTTSVoiceL = prefs.getString("TTSVoiceL", "##_##_##");
        c.mTTSVoiceO = prefs.getString("TTSVoiceO", "##_##_##");
        c.mTTSNameL = prefs.getString("TTSVoiceNameL", "");
        c.mTTSNameO = prefs.getString("TTSVoiceNameO", "");
        c.mTTSRestMindTime = prefs.getInt("TTSRestMindTime", 60);
        c.mTTSExitTimeout = prefs.getInt("TTSExitTimeout", -1);

        c.mScreenDirection = prefs.getInt("ScreenDirection", 0);


        c.mEbk3CacheChapLen = Util.getIntValue(prefs, "Ebk3CacheChapLen", 1);

        c.mFontFamily = prefs.getString("DayFontFamily", DEFAULE_FONT_NAME_CN);
        c.mFontFamilyShowName = prefs.getString("DayFontFamilyShowName", DEFAULE_FONT_NAME_CN);
        c.mFontEnFamily = prefs.getString("DayFontEnFamily", DEFAULE_FONT_NAME_EN);

        // A theme name that fails validation is replaced. "theme_bg_yejian7" is accepted
        // regardless. "theme_bg_huyan" maps to "theme_bg_green", and any other invalid name,
        // including "theme_bg2", becomes mDefaultThemeFile ("theme_pager").
        boolean hasTheme = ConfigMgr.isValidedThemes(c.mUseTheme);

        if ("theme_bg_yejian7".equals(c.mUseTheme)) {
            hasTheme = true;
        }
        if (!hasTheme) {
            String defaultTheme = mDefaultThemeFile;
            if (c.mUseTheme.equals("theme_bg2")) {
                defaultTheme = "theme_pager";
            } else if (c.mUseTheme.equals("theme_bg_huyan")) {
                defaultTheme = "theme_bg_green";
            }
            c.mUseTheme = defaultTheme;
        }
        // A style or layout whose preferences file does not exist falls back to "theme_user", the
        // file that reset rewrites.
        if (!FILE.isExist(PATH.getSharePrefsPathName(c.mUseStyle))) {
            c.mUseStyle = "theme_user";
        }
        if (!FILE.isExist(PATH.getSharePrefsPathName(c.mUseLayout))) {
            c.mUseLayout = "theme_user";
        }

        // Loaded only now, after all three names have been checked; the layout is loaded with
        // width 0.
        c.mRead_Theme = Config_Read_Theme.loadTheme(c.mUseTheme);
        c.mRead_Style = ReadStyle.loadStyle(c.mUseStyle);
        c.mRead_Layout = ReadLayout.loadLayout(c.mUseLayout, 0);
        c.mEnableShowAnnotation = prefs.getBoolean("KEY_READ_ENABLE_ANNOTATION", true);
        c.mReadNightStyleFile = "theme_bg_yejian7";
        c.mProtectEyes = prefs.getBoolean("KEY_PROTECT_EYES_MODE", false);
        c.mProtectEyesPop = prefs.getBoolean("KEY_PROTECT_EYES_POP", true);
        c.mProtectEyesColor = prefs.getInt("KEY_PROTECT_EYES_COLOR", DEFAULT_PROTECT_EYES_COLOR);
        c.mProtectEyesIntensity = prefs.getInt("KEY_PROTECT_EYES_INTENSITY", DEFAULT_PROTECT_EYES_INTENSITY);
        c.mProtectEyesDim = prefs.getInt("KEY_PROTECT_EYES_DIM", DEFAULT_PROTECT_EYES_DIM);
        c.mLanguage = prefs.getBoolean("KEY_LANGUAGE", LanguageHelper.isTraditionalChinese());
        c.mIsVLayout = prefs.getBoolean("KEY_HVLAYOUT", false);
        c.mEnableAutoCloud = prefs.getBoolean("AutoCloudSysch", true);
        //漫画设置
        c.mCartoonDoubleClickZoomable = prefs.getBoolean("DclickZoomable", true);
        c.mCartoonNetAlertEnable = prefs.getBoolean("cartoon_net_alert", true);
        c.mCartoonSensorEnable = prefs.getBoolean("SensorEnable", true);
        // Danmu is fixed off on every load, whatever was stored.
        c.mEnableDanmu = false;
        c.mCartoonReadMode = prefs.getInt("CartoonReadMode", 0);
        c.mComicReadMode = prefs.getInt("ComicReadMode", 0);
        c.mBookShelfSortMode = prefs.getInt("BookShelfSortMode", 3);
        c.mEnableBitmapEdger = prefs.getBoolean("BitmapEdger", false);
        // Fixed on every load; the "EpubChangeFont" value stored by changeEpubFont is not read
        // back.
        c.mEnableEpubChangeFont = true;
        c.mEnableSendIdeaOnlyForself = prefs.getBoolean("setting_sendidea_onlyforself", false);
        return c;
    }
}
