/*
 * Holds string and int constants for reading themes and page layouts. Some theme strings are the
 * names that Config_Read_Theme.getThemeColors switches on. The layout names, row and column
 * counts, maximum count and padding are plain values with no logic in this class.
 */
package com.torbedor.iReader.read.Config;

public class ThemeConstants {

    /**
     * DEFAULT, GREEN, YELLOW, VIP_MALE, VIP_FEMALE and NIGHT serve as case labels in
     * Config_Read_Theme.getThemeColors, so they must remain compile-time constants.
     */
    public static final String DEFAULT_THEME = "theme_default";
    public static final String GREEN_THEME = "theme_bg_green";
    public static final String YELLOW_THEME = "theme_bg_yellow";
    public static final String VIP_MALE_THEME = "theme_vip_male";
    public static final String VIP_FEMALE_THEME = "theme_vip_female";
    public static final String NIGHT_THEME = "theme_bg_yejian7";
    public static final String DARK_THEME = "theme_bg_dark";
    public static final String BROWN_THEME = "theme_bg_brown";
    public static final String EYE_CARE_THEME = "theme_bg_huyan";
    public static final String PAGER_THEME = "theme_pager";
    public static final String BG1_THEME = "theme_bg1";
    public static final String BG2_THEME = "theme_bg2";
    public static final String BG3_THEME = "theme_bg3";

    /**
     * These keys hold the same strings as VIP_MALE_THEME and VIP_FEMALE_THEME.
     */
    public static final String VIP_MALE_THEME_KEY = "theme_vip_male";
    public static final String VIP_FEMALE_THEME_KEY = "theme_vip_female";

    public static final String PHONE35_LAYOUT = "theme_layout_phone35_chuban";
    public static final String PAD70_LAYOUT = "theme_layout_pad70_chuban";
    public static final String PAD100_LAYOUT = "theme_layout_pad100_chuban";
    /**
     * Each _ALT layout name is the same string as its counterpart without the suffix.
     */
    public static final String PHONE35_LAYOUT_ALT = "theme_layout_phone35_chuban";
    public static final String PAD70_LAYOUT_ALT = "theme_layout_pad70_chuban";
    public static final String PAD100_LAYOUT_ALT = "theme_layout_pad100_chuban";


    public static final int PHONE35_ROW_COUNT = 10;
    public static final int PAD70_ROW_COUNT = 1;
    public static final int PAD100_ROW_COUNT = 10;
    public static final int DEFAULT_ROW_COUNT = 12;
    public static final int DEFAULT_COLUMN_COUNT = 4;
    public static final int COLUMN_COUNT_3 = 3;


    public static final int DEFAULT_MAX_COUNT = 100;
    public static final int DEFAULT_PADDING = 15;

}
