/*
 * Builds the reader settings screen entirely in code. onCreate reads the book arguments and
 * installs an empty PreferenceScreen, then initPreferences appends items, so call order is screen
 * order. Most switches are non-persistent mirrors of Config_Read or the general config: readSwitch
 * supplies the initial state, and writeSwitch sends each change through ConfigChanger or a
 * Config_Read method, both keyed by the string resource. addPreferenceItem picks the kind of item
 * from the key, and its duplicate check stops a key added earlier from appearing twice.
 */
package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.AttributeSet;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;

/**
 * 阅读设置（默认页，txt/epub 等）：页面内容在代码里搭建，每一项读写阅读配置。
 * 子类（PDF、CHM、漫画）通过 addPreferenceItems / addExtraPreferences / hidePreference 增减条目。
 */
public class FragmentSettingDefault extends AbsReaderFragmentSetting {

    /** 翻页方式；PDF 页不可改 */
    protected OptionListPreference optionPreference;
    /** 双页显示；CHM 页不可改 */
    protected ItemSwitchPreference defaultItemPreference;
    /** 竖排版；漫画页不可改 */
    protected ItemSwitchPreference pdfItemPreference;

    /**
     * Created in onCreate before any item exists, since the change listeners below call into it.
     */
    protected ConfigChanger configChanger;
    protected String bookId = "";
    /**
     * These defaults hold when no arguments are passed: an empty book id, and conversion allowed.
     */
    protected boolean ableFanjianConversion = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configChanger = new ConfigChanger();
        Bundle args = getArguments();
        if (args != null) {
            bookId = args.getString(ActivityReaderSetting.BOOK_ID_KEY, "");
            ableFanjianConversion = args.getBoolean(ActivityReaderSetting.ABLE_FANJIAN_CONVERSION_KEY, true);
        }
        // Must come before initPreferences, because every add and remove goes through
        // getPreferenceScreen().
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(getActivity()));
        initPreferences();
        getColorPreference(getString(R.string.setting_key_place_holder));
    }

    protected String getTitle() {
        return APP.getString(R.string.setting);
    }

    protected String getSubTitle() {
        return APP.getString(R.string.setting);
    }

    @Override
    protected void initPreferences() {
        // Order matters: initExtraPreferences removes items, so it must run after both add steps
        // or there is nothing to remove.
        addPreferenceItems();
        addExtraPreferences();
        initExtraPreferences();
    }

    /**
     * 各类书都有的条目
     */
    protected void addPreferenceItems() {
        // Initial values are read from the config once, when the screen is built.
        final Config_Read readConfig = ConfigMgr.getInstance().getReadConfig();
        optionPreference = new OptionListPreference(getActivity());
        optionPreference.setKey("setting_key_turn_page_effect");
        optionPreference.setTitle("翻页方式");
        optionPreference.setEntries(new CharSequence[] {"无", "覆盖", "仿真", "平移"});
        // Entry values are the string form of mBookEffectMode; if the stored mode is none of 0 to
        // 3, getEntry finds no match and the summary stays empty.
        optionPreference.setEntryValues(new CharSequence[] {"0", "1", "2", "3"});
        optionPreference.setPersistent(false);
        optionPreference.setValue(String.valueOf(readConfig.mBookEffectMode));
        optionPreference.setSummary(optionPreference.getEntry());
        optionPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is one of the entry value strings, parsed back into the effect mode
                // number.
                int effect = Integer.parseInt((String) newValue);
                configChanger.turnBookEffectTo(effect);
                ListPreference lp = (ListPreference) preference;
                // Looks up the label for the chosen value; for example "2" is index 2, so the
                // summary becomes 仿真.
                lp.setSummary(lp.getEntries()[lp.findIndexOfValue((String) newValue)]);
                // Returning true lets the list keep the new value; with persistence off nothing
                // goes to preference storage, and the config is the only store.
                return true;
            }
        });
        getPreferenceScreen().addPreference(optionPreference);

        defaultItemPreference = new ItemSwitchPreference(getActivity());
        defaultItemPreference.setKey("setting_key_two_page");
        defaultItemPreference.setTitle("双页显示");
        defaultItemPreference.setPersistent(false);
        defaultItemPreference.setChecked(readConfig.mEnableTwoPage);
        defaultItemPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                configChanger.enableTwoPage((Boolean) newValue);
                return true;
            }
        });
        getPreferenceScreen().addPreference(defaultItemPreference);

        pdfItemPreference = new ItemSwitchPreference(getActivity());
        pdfItemPreference.setKey("setting_key_v_layout");
        pdfItemPreference.setTitle("竖排版");
        pdfItemPreference.setPersistent(false);
        pdfItemPreference.setChecked(readConfig.mIsVLayout);
        pdfItemPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Unlike the other two items, this writes straight to Config_Read instead of going
                // through configChanger.
                ConfigMgr.getInstance().getReadConfig().changeHVLayout((Boolean) newValue);
                return true;
            }
        });
        getPreferenceScreen().addPreference(pdfItemPreference);

        // The remaining shared items are plain switches resolved by key in addPreferenceItem.
        addPreferenceItem(R.string.setting_key_setting_show_immersive);
        addPreferenceItem(R.string.setting_key_fullscreen_next_page);
        addPreferenceItem(R.string.setting_key_font_traditional_chinese);
        addPreferenceItem(R.string.setting_key_mine_recommend);
        addPreferenceItem(R.string.setting_key_notify_push);
    }

    /**
     * 默认页另有的条目；CHM 页自己逐项添加，所以不走这里
     */
    protected void addExtraPreferences() {
        // Categories are appended to the screen itself and hold no children, so each header only
        // precedes the items added after it; this call order is the layout.
        addPreferenceItem(R.string.setting_key_group_show);
        addPreferenceItem(R.string.setting_key_use_open_book_animation);
        addPreferenceItem(R.string.setting_key_read_sound_key);
        addPreferenceItem(R.string.setting_key_read_cloud_sysch);
        addPreferenceItem(R.string.setting_key_group_show2);
        addPreferenceItem(R.string.setting_key_read_show_topbar);
        addPreferenceItem(R.string.setting_key_read_show_bottombar);
        addPreferenceItem(R.string.setting_key_read_progress_show_type);
        addPreferenceItem(R.string.setting_key_read_show_battery_type);
        addPreferenceItem(R.string.setting_key_book_bian);
        addPreferenceItem(R.string.setting_key_cover_flower);
        addPreferenceItem(R.string.setting_key_group_show3);
        addPreferenceItem(R.string.setting_key_auto_download_font_string);
        addPreferenceItem(R.string.setting_key_sendidea_onlyforself);
        addPreferenceItem(R.string.setting_key_read_auto_buy);
        addPreferenceItem(R.string.setting_key_show_float);
    }

    /**
     * 依赖打开设置页时传入的参数：不能繁简转换的书去掉繁体一项
     */
    protected void initExtraPreferences() {
        // When the argument is false, the traditional Chinese switch added in addPreferenceItems
        // is removed again.
        if (!ableFanjianConversion) {
            hidePreference(R.string.setting_key_font_traditional_chinese);
        }
    }

    /**
     * Removal works on direct children of the screen, which is where every item in this class is
     * added.
     */
    protected void hidePreference(int keyRes) {
        Preference item = findPreference(getString(keyRes));
        // A key that is not on the screen is ignored.
        if (item != null) {
            getPreferenceScreen().removePreference(item);
        }
    }

    /**
     * 按 key 添加一项：分组标题、进入下一页的条目，或读写阅读配置的开关
     */
    protected void addPreferenceItem(int keyRes) {
        final String key = getString(keyRes);
        // A key already on the screen is left as it is, including its listener, so a repeated or
        // earlier add does nothing.
        if (findPreference(key) != null) {
            return;
        }
        PreferenceScreen screen = getPreferenceScreen();
        if (keyRes == R.string.setting_key_group_show || keyRes == R.string.setting_key_group_show2
                || keyRes == R.string.setting_key_group_show3) {
            PreferenceCategory category = new PreferenceCategory(getActivity());
            category.setKey(key);
            // group_show gives 通用, group_show2 gives 显示, and group_show3 gives 其他.
            category.setTitle(keyRes == R.string.setting_key_group_show ? "通用"
                    : keyRes == R.string.setting_key_group_show2 ? "显示" : "其他");
            screen.addPreference(category);
            return;
        }
        if (keyRes == R.string.setting_key_read_auto_buy) {
            // Auto-buy is a link row that opens ActivitySettingAutoBuy and holds no value of its
            // own.
            Preference autoBuy = new PreferenceRightIcon(getActivity());
            autoBuy.setKey(key);
            autoBuy.setTitle("自动购买下一章");
            autoBuy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(new Intent(getActivity(), ActivitySettingAutoBuy.class));
                    return true;
                }
            });
            screen.addPreference(autoBuy);
            return;
        }
        final PreferenceSwitch item = new PreferenceSwitch(getActivity());
        item.setKey(key);
        item.setTitle(getItemTitle(keyRes));
        // Keys without a config field, such as setting_key_mine_recommend or
        // setting_key_show_float, return null and keep the preference's own persistence and state.
        Boolean configValue = readSwitch(keyRes);
        if (configValue != null) {
            // 阅读配置里有的开关以配置为准，不另存
            item.setPersistent(false);
            item.setChecked(configValue);
        }
        item.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // writeSwitch ignores keys it does not list, so for those keys only the preference
                // itself keeps the change.
                writeSwitch(key, (Boolean) newValue);
                return true;
            }
        });
        screen.addPreference(item);
    }

    /**
     * Reuses an existing item with the same key and only swaps its listener; the title is set only
     * on creation. An existing item must be a PreferenceSwitch or the cast throws. New items are
     * not persistent, so the listener has to apply the change.
     */
    protected PreferenceSwitch addSwitchPreference(String key, String title, Preference.OnPreferenceChangeListener listener) {
        PreferenceSwitch item = (PreferenceSwitch) findPreference(key);
        if (item == null) {
            item = new PreferenceSwitch(getActivity());
            item.setKey(key);
            item.setTitle(title);
            item.setPersistent(false);
            getPreferenceScreen().addPreference(item);
        }
        item.setOnPreferenceChangeListener(listener);
        return item;
    }

    /**
     * Keys not listed fall back to the resource string itself, which is the key text.
     */
    private String getItemTitle(int keyRes) {
        if (keyRes == R.string.setting_key_setting_show_immersive) return "沉浸式阅读";
        if (keyRes == R.string.setting_key_fullscreen_next_page) return "全屏点击翻下页";
        if (keyRes == R.string.setting_key_font_traditional_chinese) return "繁体显示";
        if (keyRes == R.string.setting_key_mine_recommend) return "个性化推荐";
        if (keyRes == R.string.setting_key_notify_push) return "消息推送";
        if (keyRes == R.string.setting_key_use_open_book_animation) return "打开书籍动画";
        if (keyRes == R.string.setting_key_read_sound_key) return "音量键翻页";
        if (keyRes == R.string.setting_key_read_cloud_sysch) return "自动云同步";
        if (keyRes == R.string.setting_key_read_show_topbar) return "显示顶部信息栏";
        if (keyRes == R.string.setting_key_read_show_bottombar) return "显示底部信息栏";
        if (keyRes == R.string.setting_key_read_progress_show_type) return "按页码显示进度";
        if (keyRes == R.string.setting_key_read_show_battery_type) return "显示电量数字";
        if (keyRes == R.string.setting_key_book_bian) return "书页边缘";
        if (keyRes == R.string.setting_key_cover_flower) return "封面花纹";
        if (keyRes == R.string.setting_key_auto_download_font_string) return "自动下载字体";
        if (keyRes == R.string.setting_key_sendidea_onlyforself) return "想法仅自己可见";
        if (keyRes == R.string.setting_key_show_float) return "显示听书悬浮窗";
        return getString(keyRes);
    }

    /** 阅读配置中对应开关的当前值；不在配置里的开关返回 null（由 SharedPreferences 保存） */
    private Boolean readSwitch(int keyRes) {
        Config_Read c = ConfigMgr.getInstance().getReadConfig();
        // Each value is boxed to Boolean; null is kept for keys with no config field.
        if (keyRes == R.string.setting_key_setting_show_immersive) return c.mEnableShowImmersive;
        if (keyRes == R.string.setting_key_fullscreen_next_page) return c.mEnableFullScreenNextPage;
        if (keyRes == R.string.setting_key_font_traditional_chinese) return c.mLanguage;
        if (keyRes == R.string.setting_key_notify_push) return ConfigMgr.getInstance().getGeneralConfig().mEnablePush;
        // Inverted: the switch is on when animation is not disabled.
        if (keyRes == R.string.setting_key_use_open_book_animation) return !ConfigMgr.getInstance().getGeneralConfig().mDisableAnimation;
        if (keyRes == R.string.setting_key_read_sound_key) return c.mEnableVolumeKey;
        if (keyRes == R.string.setting_key_read_cloud_sysch) return c.mEnableAutoCloud;
        if (keyRes == R.string.setting_key_read_show_topbar) return c.mEnableShowTopInfobar;
        if (keyRes == R.string.setting_key_read_show_bottombar) return c.mEnableShowBottomInfobar;
        if (keyRes == R.string.setting_key_read_progress_show_type) return c.mEnableShowPositionByPage;
        if (keyRes == R.string.setting_key_read_show_battery_type) return c.mEnableShowBatteryNumber;
        if (keyRes == R.string.setting_key_book_bian) return c.mEnableBitmapEdger;
        return null;
    }

    /**
     * Mirrors readSwitch key by key, comparing against each resource string in turn; a key
     * matching no branch changes nothing.
     */
    private void writeSwitch(String key, boolean on) {
        Config_Read c = ConfigMgr.getInstance().getReadConfig();
        if (key.equals(getString(R.string.setting_key_setting_show_immersive))) {
            configChanger.enableShowImmersive(on);
        } else if (key.equals(getString(R.string.setting_key_fullscreen_next_page))) {
            configChanger.enableFullScreenNextPage(on);
        } else if (key.equals(getString(R.string.setting_key_font_traditional_chinese))) {
            // Language and page edge go straight to Config_Read; the rest go through
            // configChanger.
            c.changeLanguage(on);
        } else if (key.equals(getString(R.string.setting_key_notify_push))) {
            configChanger.enablePushSwitch(on);
        } else if (key.equals(getString(R.string.setting_key_use_open_book_animation))) {
            // Inverted to match readSwitch: turning the switch on clears the disable flag.
            configChanger.disableAnimation(!on);
        } else if (key.equals(getString(R.string.setting_key_read_sound_key))) {
            configChanger.enableVolumeKey(on);
        } else if (key.equals(getString(R.string.setting_key_read_cloud_sysch))) {
            configChanger.enableCloud(on);
        } else if (key.equals(getString(R.string.setting_key_read_show_topbar))) {
            configChanger.enableShowTopInfoBar(on);
        } else if (key.equals(getString(R.string.setting_key_read_show_bottombar))) {
            configChanger.enableShowBottomInfoBar(on);
        } else if (key.equals(getString(R.string.setting_key_read_progress_show_type))) {
            // On selects progress style 1, and off selects 0.
            configChanger.restReadProgStyleTo(on ? 1 : 0);
        } else if (key.equals(getString(R.string.setting_key_read_show_battery_type))) {
            configChanger.enableShowBatteryNumber(on);
        } else if (key.equals(getString(R.string.setting_key_book_bian))) {
            c.changeBitmapEdger(on);
        }
    }

    /** 可整体禁用的开关项 */
    public static class ItemSwitchPreference extends PreferenceSwitch {
        public ItemSwitchPreference(Context context) {
            super(context);
        }

        public ItemSwitchPreference(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Disables the row and makes it unselectable together, so it is greyed out and cannot be
         * clicked.
         */
        public void setItemEnabled(boolean enabled) {
            setEnabled(enabled);
            setSelectable(enabled);
        }
    }

    /** 可整体禁用的选项列表 */
    public static class OptionListPreference extends ListPreference {
        public OptionListPreference(Context context) {
            super(context);
        }

        public OptionListPreference(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Same as setItemEnabled, for the list of options.
         */
        public void setOptionEnabled(boolean enabled) {
            setEnabled(enabled);
            setSelectable(enabled);
        }
    }
}
