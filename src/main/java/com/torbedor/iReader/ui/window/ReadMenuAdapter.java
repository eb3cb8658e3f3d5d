/*
 * Picks day or night versions of colors, drawables and drawable resource ids for the reader's
 * menus, auto-scroll, TTS and style panels. Each getter calls PluginRely.getEnableNight() when it
 * runs, so callers must call again after the night mode changes. Night values are fixed. The day
 * menu background comes from getMenuBackgroundColor, which uses the current reading theme name and
 * an experiment check. Four drawable getters tint the day bottom-menu drawable with that
 * background color, so the menu matches the page theme.
 */
package com.torbedor.iReader.ui.window;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.dj.cihuai.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;

/**
 * 阅读器菜单夜间模式适配提供器
 **/
public class ReadMenuAdapter {

    /**
     * Color ints here are packed as ARGB, so 0x66 is the alpha byte: 102 of 255, about 40% opaque
     * black. The field is public, static and not final, so any code can reassign it for every
     * reader.
     */
    public static int NIGHT_SHADOW_COLOR = 0x66000000;

    /**
     * The night value is a mid gray and the day value a dark gray, both fully opaque (alpha 0xFF).
     */
    public static int getChapterIndicatorColor() {
        return PluginRely.getEnableNight() ? 0xFF8D8D8D : 0xFF333333;
    }

    /**
     * Both values are about half transparent (alpha 0x80 at night, 0x7F by day), so the
     * empty-chapter hint draws lighter than the indicator.
     */
    public static int getChapterEmptyTextColor() {
        return PluginRely.getEnableNight() ? 0x808D8D8D : 0x7F818181;
    }

    public static int getBrightSelectedRes() {
        return PluginRely.getEnableNight() ? R.drawable.ic_read_item_bright_s_night : R.drawable.ic_read_item_bright_s;
    }

    public static int getBrightUnSelectedRes() {
        return PluginRely.getEnableNight() ? R.drawable.ic_read_item_bright_night : R.drawable.ic_read_item_bright;
    }

    public static int getMoreSettingMenuRes() {
        return PluginRely.getEnableNight() ? R.drawable.icon_read_menu_more_setting_night : R.drawable.icon_read_menu_more_setting;
    }

    /**
     * The night icon is returned only when the caller passes isNeedNight true and night mode is
     * on. With isNeedNight false, the day bookshelf icon is returned even at night.
     */
    public static int getReadMenuSysBrightSelectedRes(boolean isNeedNight) {
        return (isNeedNight && PluginRely.getEnableNight()) ? R.drawable.row_spacing_selected_night : R.drawable.list_bookshelf_edit_selected;
    }

    /**
     * Uses the same rule as the selected variant. Both values of isNeedNight must be handled the
     * same way in both calls, or one state shows a night icon next to a day icon.
     */
    public static int getReadMenuSysBrightUnSelectedRes(boolean isNeedNight) {
        return (isNeedNight && PluginRely.getEnableNight()) ? R.drawable.row_spacing_unselected_night : R.drawable.list_bookshelf_edit_unselected;
    }

    public static int getMorePopMenuBgRes() {
        return PluginRely.getEnableNight() ? R.drawable.bg_read_menu_pop_night : R.drawable.bg_read_menu_pop;
    }

    public static int getReadMenuTurnTypeRes() {
        return PluginRely.getEnableNight() ? R.drawable.shape_read_menu_turnpage_bg_night : R.drawable.shape_read_menu_turnpage_bg;
    }

    public static int getReadMenuTurnTypeSelectedTextColor() {
        return PluginRely.getEnableNight() ? 0xFF8D8D8D : 0xFF333333;
    }

    public static int getReadMenuTurnTypeUnSelectedTextColor() {
        return PluginRely.getEnableNight() ? 0x808D8D8D : 0x80333333;
    }

    /**
     * Night resolves the read_night_color resource, the same one getMenuBackgroundColor uses at
     * night. Day resolves a white color from another library's resource class, not the theme-based
     * color used by the other menu backgrounds.
     */
    public static int getBottomMenuLayoutBgColor() {
        return PluginRely.getEnableNight() ? PluginRely.getColor(R.color.read_night_color) : PluginRely.getColor(com.kwad.sdk.R.color.white);
    }

    /**
     * Returns the same opaque dark gray in both modes and does not check the night flag. For a
     * mode-aware menu text color, getMenuTextColor or getMorePopMenuTextColor choose per mode.
     */
    public static int getReadMenuTextColor() {
        return 0xFF333333;
    }

    /**
     * Reads the color from application resources each call, with no caching.
     */
    public static int getMenuTextColor() {
        return PluginRely.getEnableNight() ? APP.getResources().getColor(R.color.color_8D8D8D) : APP.getResources().getColor(R.color.font_color_black_3);
    }

    public static int getReadMenuDividerColor2() {
        return PluginRely.getEnableNight() ? 0x1AFFFFFF : 0x08333333;
    }

    public static int getReadMenuIconVipRes() {
        return PluginRely.getEnableNight() ? R.drawable.menu_icon_vip_night : R.drawable.menu_icon_vip;
    }

    public static int getReadMenuIconUnVipRes() {
        return PluginRely.getEnableNight() ? R.drawable.menu_icon_vip_default_night : R.drawable.menu_icon_vip_default;
    }

    public static int getReadMenuAutoPageVipRes() {
        return PluginRely.getEnableNight() ? R.drawable.icon_read_menu_auto_page_vip_night : R.drawable.icon_read_menu_auto_page_vip;
    }

    public static int getReadMenuAutoPageUnVipRes() {
        return PluginRely.getEnableNight() ? R.drawable.icon_read_menu_auto_page_unvip_night : R.drawable.icon_read_menu_auto_page_unvip;
    }

    public static int getReadMenuHoriVipRes() {
        return PluginRely.getEnableNight() ? R.drawable.icon_read_menu_hori_vip_night : R.drawable.icon_read_menu_hori_vip;
    }

    public static int getReadMenuHoriUnVipRes() {
        return PluginRely.getEnableNight() ? R.drawable.icon_read_menu_hori_unvip_night : R.drawable.icon_read_menu_hori_unvip;
    }

    public static int getReadMenuVerticalVipRes() {
        return PluginRely.getEnableNight() ? R.drawable.icon_read_menu_vertical_vip_night : R.drawable.icon_read_menu_vertical_vip;
    }

    public static int getReadMenuVerticalUnVipRes() {
        return PluginRely.getEnableNight() ? R.drawable.icon_read_menu_vertical_unvip_night : R.drawable.icon_read_menu_vertical_unvip;
    }

    public static int getReadMenuMoreRes() {
        return PluginRely.getEnableNight() ? R.drawable.icon_read_menu_arrow_night : R.drawable.icon_read_menu_arrow;
    }

    public static int getMorePopMenuTextColor() {
        return PluginRely.getEnableNight() ? APP.getResources().getColor(R.color.color_8D8D8D) : APP.getResources().getColor(R.color.color_333);
    }

    public static int getResetBtnClickImgRes() {
        return PluginRely.getEnableNight() ? R.drawable.icon_read_menu_seek_back_night : R.drawable.icon_read_menu_seek_back;
    }

    public static int getResetBtnNotClickImgRes() {
        return PluginRely.getEnableNight() ? R.drawable.icon_read_menu_seek_back_disable_night : R.drawable.icon_read_menu_seek_back_disable;
    }

    /**
     * Each call loads the drawable again from application resources; the night and day resources
     * differ only by the _night suffix.
     */
    public static Drawable getReadSettingSeekbarProgressDrawable() {
        return PluginRely.getEnableNight() ? APP.getResources().getDrawable(R.drawable.read_seek_bar_progress_drawable493_night) : APP.getResources().getDrawable(R.drawable.read_seek_bar_progress_drawable493);
    }

    public static int getReadSettingSeekbarThumbColor() {
        return PluginRely.getEnableNight() ? APP.getResources().getColor(R.color.read_setting_seekbar_thumb_night) : APP.getResources().getColor(R.color.read_setting_seekbar_thumb);
    }

    public static int getReadSettingSeekbarBgColor() {
        return PluginRely.getEnableNight() ? APP.getResources().getColor(R.color.read_setting_seekbar_right_night) : APP.getResources().getColor(R.color.read_setting_seekbar_right);
    }

    public static int getAutoScrollTypeColor() {
        return PluginRely.getEnableNight() ? 0x808D8D8D : 0xFF999999;
    }

    public static int getAutoScrollQuitRes() {
        return PluginRely.getEnableNight() ? R.drawable.icon_quit_autoread_night : R.drawable.icon_quit_autoread;
    }

    public static int getAutoScrollBtnBgRes() {
        return PluginRely.getEnableNight() ? R.drawable.shape_read_autoscroll_bg_night : R.drawable.shape_read_autoscroll_bg;
    }

    /**
     * 获取工具条背景图片
     */
    public static Drawable getWindowReadMenuBgRes() {
        // The night drawable is returned untinted; only the day branch takes the theme color.
        if (PluginRely.getEnableNight()) {
            return PluginRely.getDrawable(R.drawable.bg_read_menu_bottom_night);
        } else {
            // The day bottom drawable is shared with getAdjustStyleBgRes, getAutoScrollBgRes and
            // getReadMenuProgressBgRes, which use the same tint steps.
            Drawable drawable = PluginRely.getDrawable(R.drawable.bg_read_menu_bottom);
            // SRC_ATOP keeps the drawable's own alpha and replaces its color with the theme color,
            // so rounded corners or shadow edges stay but the fill matches the page. With an
            // unknown theme, getMenuBackgroundColor returns -1, so the tint is opaque white.
            drawable.setColorFilter(getMenuBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
            return drawable;
        }
    }

    /**
     * 获取跳章节下面步长指示条背景图片
     */
    public static Drawable getReadMenuBgDrawable() {
        return PluginRely.getEnableNight() ? APP.getResources().getDrawable(R.drawable.shape_seekbar_progress_bg_night) : APP.getResources().getDrawable(R.drawable.shape_seekbar_progress_bg);
    }

    /**
     * 获取设置阅读设置中横竖翻seekbar
     */
    public static Drawable getReadMenuSeekBarProgressDrawable() {
        return PluginRely.getEnableNight() ? APP.getResources().getDrawable(R.drawable.seek_bar_progress_night) : APP.getResources().getDrawable(R.drawable.seek_bar_progress);
    }

    /**
     * 获取设置阅读设置中横竖翻seekbar的thumb
     */
    public static Drawable getReadMenuSeekBarThumbDrawable() {
        return PluginRely.getEnableNight() ? APP.getResources().getDrawable(R.drawable.seek_bar_thumb_night) : APP.getResources().getDrawable(R.drawable.seek_bar_thumb);
    }

    public static Drawable getReadSettingSwitchCompatTrack() {
        return PluginRely.getEnableNight() ? APP.getResources().getDrawable(R.drawable.switch_ios_track_selector_night) : APP.getResources().getDrawable(R.drawable.switch_ios_track_selector);
    }

    public static Drawable getReadSettingSwitchCompatThumb() {
        return PluginRely.getEnableNight() ? APP.getResources().getDrawable(R.drawable.switch_ios_thumb_night) : APP.getResources().getDrawable(R.drawable.switch_ios_thumb);
    }

    public static int getReadJumpDividerBgColor() {
        return PluginRely.getEnableNight() ? 0x1AFFFFFF : 0xFFF2F2F2;
    }

    public static int getJumpRemindLayoutBgRes() {
        return PluginRely.getEnableNight() ? R.drawable.bg_read_menu_center_night : R.drawable.bg_read_menu_center;
    }

    /**
     * Returns resource ids, not a Drawable, so no theme tint is applied here. The day TTS window
     * uses the plain bottom-menu drawable, unlike getWindowReadMenuBgRes.
     */
    public static int getTTSWindowBgRes() {
        return PluginRely.getEnableNight() ? R.drawable.bg_read_menu_bottom_night : R.drawable.bg_read_menu_bottom;
    }

    /**
     * The night red point is a darker orange than the day one, so it stands out less on the dark
     * menu.
     */
    public static int getTTSRedPointColor() {
        return PluginRely.getEnableNight() ? 0xFF8F3200 : 0xFFFF5A00;
    }

    public static int getReadMenuTextRedColor() {
        return PluginRely.getEnableNight() ? 0xFF331200 : 0xFFFF5A00;
    }

    public static int getReadMenuText333Color() {
        return PluginRely.getEnableNight() ? 0xFF333333 : 0xFF666666;
    }

    public static int getLooseRes() {

        return PluginRely.getEnableNight() ? R.drawable.icon_read_menu_loose_style_selected_night : R.drawable.icon_read_menu_loose_style_selected;
    }

    public static int getCompressedRes() {

        return PluginRely.getEnableNight() ? R.drawable.icon_read_menu_compressed_style_selected_night : R.drawable.icon_read_menu_compressed_style_selected;
    }

    public static int getNormalRes() {

        return PluginRely.getEnableNight() ? R.drawable.icon_read_menu_normal_style_selected_night : R.drawable.icon_read_menu_normal_style_selected;
    }

    public static int getMenuMoreIconRes() {
        return PluginRely.getEnableNight() ? R.drawable.icon_read_menu_more_night : R.drawable.icon_read_menu_more;

    }

    public static int getMenuBackIconRes() {
        return PluginRely.getEnableNight() ? R.drawable.ic_nav_back_black_night : R.drawable.ic_nav_back_black;

    }

    public static int getReadMenuAddFontRes() {
        return PluginRely.getEnableNight() ? R.drawable.icon_read_menu_font_add_night : R.drawable.icon_read_menu_font_add;
    }

    public static int getReadMenuReduceFontRes() {
        return PluginRely.getEnableNight() ? R.drawable.icon_read_menu_font_reduce_night : R.drawable.icon_read_menu_font_reduce;
    }

    public static int getReadMenuTTSClockRes() {
        return PluginRely.getEnableNight() ? R.drawable.img_clock_focus_night : R.drawable.img_clock_focus;
    }

    public static int getCartoonNavigationBarColor() {
        return PluginRely.getEnableNight() ? 0xFF0F0715 : 0xFFFFFFFF;
    }

    public static int getLineSpaceMenuRes() {
        return PluginRely.getEnableNight() ? R.drawable.icon_read_menu_adjust_style_night : R.drawable.icon_read_menu_adjust_style;
    }

    public static int getAdjustRowSelectRes() {
        return PluginRely.getEnableNight() ? R.drawable.adjust_style_selector_night : R.drawable.adjust_style_selector;
    }

    public static int getAdjustStyleBackIconRes() {
        return PluginRely.getEnableNight() ? R.drawable.ic_nav_back_black2_night : R.drawable.ic_nav_back_black2;
    }

    /**
     * Same steps as getWindowReadMenuBgRes: untinted night drawable, day drawable tinted with the
     * theme background.
     */
    public static Drawable getAdjustStyleBgRes() {
        if (PluginRely.getEnableNight()) {
            return PluginRely.getDrawable(R.drawable.bg_read_menu_bottom_night);
        } else {
            Drawable drawable = PluginRely.getDrawable(R.drawable.bg_read_menu_bottom);
            drawable.setColorFilter(getMenuBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
            return drawable;
        }
    }

    public static int getHadAddShelfColor() {
        return PluginRely.getEnableNight() ? 0x598D8D8D : 0x4D333333;
    }

    public static int getReadMenuDividerColor() {
        // Uses the same day color as getReadJumpDividerBgColor. The night value has alpha 0x08,
        // much fainter than the 0x1A used by the other night divider getters.
        return PluginRely.getEnableNight() ? (int) 0x08FFFFFF : 0xFFF2F2F2;
    }

    public static int getTitleBarDividerColor() {
        return PluginRely.getEnableNight() ? 0x1AFFFFFF : 0x08333333;
    }

    /**
     * Delegates to getMenuBackgroundColor, so the navigation bar follows the page theme by day and
     * read_night_color at night.
     */
    public static int getNavigationBarColor() {
        return getMenuBackgroundColor();
    }

    /**
     * Also delegates, so the top toolbar and bottom menu get the same color for any theme.
     */
    public static int getTopToolBarBgColor() {
        return getMenuBackgroundColor();
    }

    public static int getTtsImgRes() {
        return PluginRely.getEnableNight() ? R.drawable.icon_float_tts_night : R.drawable.icon_float_tts;
    }

    public static Drawable getReadItemBrightLow() {
        return PluginRely.getEnableNight() ? APP.getResources().getDrawable(R.drawable.ic_read_item_bright_low_night) : APP.getResources().getDrawable(R.drawable.ic_read_item_bright_low_day);
    }

    public static Drawable getReadItemBrightHigh() {
        return PluginRely.getEnableNight() ? APP.getResources().getDrawable(R.drawable.ic_read_item_bright_hight_night) : APP.getResources().getDrawable(R.drawable.ic_read_item_bright_hight_day);
    }

    /**
     * Shares the tint steps of the other bottom-menu background getters; a change to the tint rule
     * has to be made in all four.
     */
    public static Drawable getAutoScrollBgRes() {
        if (PluginRely.getEnableNight()) {
            return PluginRely.getDrawable(R.drawable.bg_read_menu_bottom_night);
        } else {
            Drawable drawable = PluginRely.getDrawable(R.drawable.bg_read_menu_bottom);
            drawable.setColorFilter(getMenuBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
            return drawable;
        }
    }

    /**
     * The fourth copy of the bottom-menu background steps; returns a new tinted day drawable for
     * the progress panel.
     */
    public static Drawable getReadMenuProgressBgRes() {
        if (PluginRely.getEnableNight()) {
            return PluginRely.getDrawable(R.drawable.bg_read_menu_bottom_night);
        } else {
            Drawable drawable = PluginRely.getDrawable(R.drawable.bg_read_menu_bottom);
            drawable.setColorFilter(getMenuBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
            return drawable;
        }
    }

    // 根据当前阅读主题返回菜单背景色，实验用户使用新配色
    public static int getMenuBackgroundColor() {
        // Night mode ignores the theme and returns the read_night_color resource.
        if (PluginRely.getEnableNight()) {
            return PluginRely.getColor(R.color.read_night_color);
        } else {

            // The theme name comes from a render config built on each call from the current read
            // config. It must not be null, because a switch on a null String throws
            // NullPointerException.
            String id = ConfigMgr.getInstance().getReadConfig().buildRenderConfig().getThemeName();
            // The case labels are theme name strings compared with equals, so a theme whose name
            // has no case here falls to default.
            switch (id) {
                // For yellow, green, blue (vip_male) and pink (vip_female), the color depends on
                // the experiment check. Parchment and brown have one fixed color each.
                case "@string/bgyellow":
                    // Both conditions must hold. The ABTestUtil flag is checked first, and the &&
                    // short-circuit means the stored preference is not read when the flag is
                    // false. The preference defaults to false, so a device without the key gets
                    // the older color.
                    if (ABTestUtil.isReadPageBgFontColorNewStyle()
                            && SPHelper.getInstance().getBoolean("bg_font_color_experiment_user", false)) {
                        LOG.D("dev_test", "ReadMenuAdapter 实验用户黄色主题菜单背景色：" + Integer.toHexString(0xFFEDE9D8));
                        return 0xFFEDE9D8;
                    } else {
                        return 0xFFDDD9C4;
                    }
                // Parchment returns this color whatever the experiment state, and writes no log.
                case "@string/parchment":
                    return 0xFFD8C9AF;
                case "@string/bgbrown":
                    return 0xFFF7DCC1;
                case "@string/bggreen":
                    if (ABTestUtil.isReadPageBgFontColorNewStyle()
                            && SPHelper.getInstance().getBoolean("bg_font_color_experiment_user", false)) {
                        LOG.D("dev_test", "ReadMenuAdapter 实验用户绿色主题菜单背景色：" + Integer.toHexString(0xFFEDFFEF));
                        return 0xFFEDFFEF;
                    } else {
                        return 0xFFE2F7E3;
                    }
                case "@string/vip_male":
                    if (ABTestUtil.isReadPageBgFontColorNewStyle()
                            && SPHelper.getInstance().getBoolean("bg_font_color_experiment_user", false)) {
                        LOG.D("dev_test", "ReadMenuAdapter 实验用户蓝色主题菜单背景色：" + Integer.toHexString(0xFFECF8FF));
                        return 0xFFECF8FF;
                    } else {
                        return 0xFFD7ECFF;
                    }
                case "@string/vip_female":
                    if (ABTestUtil.isReadPageBgFontColorNewStyle()
                            && SPHelper.getInstance().getBoolean("bg_font_color_experiment_user", false)) {
                        LOG.D("dev_test", "ReadMenuAdapter 实验用户粉色主题菜单背景色：" + Integer.toHexString(0xFFFFEEEE));
                        return 0xFFFFEEEE;
                    } else {
                        return 0xFFFFDCE1;
                    }

                // -1 as an int is 0xFFFFFFFF, opaque white. Unmatched themes therefore get a white
                // menu background, and the tinted day drawables are filled white.
                default:
                    return -1;
            }
        }
    }
}
