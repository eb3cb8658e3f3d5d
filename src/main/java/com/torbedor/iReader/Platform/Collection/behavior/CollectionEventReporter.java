/*
 * Builds reading-page, bookshelf and welcome-screen analytics events and hands them to Util or
 * BEvent for reporting, as either clicks or exposures. Most reading-page methods fill an
 * EventMapData, blank its block fields and attach a station uid plus an ext map, while bookshelf
 * methods build flat string maps whose ext is flattened with Map.toString() and pass BEvent a
 * boolean that the bookshelf methods vary per event. Screen size is cached in static fields and
 * loaded on first use. Privacy-dialog reporting reads flags saved in SPHelper, reports them and
 * then resets them, so it depends on those flags being written before it runs.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 上报埋点事件收集
 */
public class CollectionEventReporter {
    //站点
    public static final String slidePageStationUid = "S155348890872545";//上下翻屏站点uid
    public static final String autoPageStationUid = "S155348860747293";//自动翻屏站点uid
    public static final String ttsStationUid = "S155348906836924";//听书开关站点uid
    public static final String horizontalScreenStationUid = "S15534888251498";//横竖屏切换站点
    public static final String bookshelfRecommendStationUid = "S155349327904153";
    public static final String shareStationUid = "S15537776454821";
    /**
     * Zero means not yet loaded; both dimensions are filled together by initScreenSize.
     */
    private static int screenWidth;
    private static int screenHeight;


    /**
     * Loads lazily: if the device reports a height of 0, the size is queried again on every call.
     */
    public static int getScreenHeight() {
        if (screenHeight == 0) {
            initScreenSize();
        }
        return screenHeight;
    }

    public static int getScreenWidth() {
        if (screenWidth == 0) {
            initScreenSize();
        }
        return screenWidth;
    }

    /**
     * Sets width and height in one step, so a call through either getter also caches the other
     * dimension.
     */
    private static void initScreenSize() {
        screenWidth = DeviceInfor.getRealScreenWidth(APP.getAppContext());
        screenHeight = DeviceInfor.getRealScreenHeight(APP.getAppContext());
    }

    /**
     * Overwrites the six block and position fields with empty strings, so click events without a
     * block send empty values instead of whatever EventMapData starts with.
     */
    private static void clearBlockFields(EventMapData eventData) {
        eventData.cli_res_id = "";
        eventData.cli_res_pos = "";
        eventData.block_type = "";
        eventData.block_name = "";
        eventData.block_id = "";
        eventData.block_pos = "";
    }

    /**
     * 上下翻屏点击事件
     */
    public static void reportSlidePageClick(String pageName, String pageKey, boolean isVip, boolean isShowingBanner) {
        EventMapData eventData = new EventMapData();
        eventData.page_type = "reading";
        eventData.page_name = pageName;
        eventData.page_key = pageKey;
        eventData.cli_res_type = "slide_page";
        eventData.cli_res_name = "上下翻页";
        // Block fields are blanked before the station uid is set, because this event comes from no
        // block.
        clearBlockFields(eventData);
        eventData.station_uid = slidePageStationUid;
        Map<String, String> ext = new HashMap<>();
        // Example: isVip true and isShowingBanner false give ext {user_type=vip0,
        // banner_status=0}.
        ext.put("user_type", isVip ? "vip0" : "non_vip");
        ext.put("banner_status", isShowingBanner ? "1" : "0");
        eventData.ext = ext;
        Util.clickEvent(eventData);
    }

    /**
     * 自动翻页点击事件
     */
    public static void reportAutoPageClick(String pageName, String pageKey, boolean isVip) {
        EventMapData eventData = new EventMapData();
        eventData.page_type = "reading";
        eventData.page_name = pageName;
        eventData.page_key = pageKey;
        eventData.cli_res_type = "auto_page";
        eventData.cli_res_name = "自动翻页";
        clearBlockFields(eventData);
        eventData.station_uid = autoPageStationUid;
        Map<String, String> ext = new HashMap<>();
        ext.put("user_type", isVip ? "vip0" : "non_vip");
        eventData.ext = ext;
        Util.clickEvent(eventData);
    }


    /**
     * 听书点击事件
     */
    public static void reportTtsClick(String pageName, String pageKey, boolean isVip) {
        // Same shape as the other reading-page clicks; only the resource type, name and station
        // uid differ.
        EventMapData eventData = new EventMapData();
        eventData.page_type = "reading";
        eventData.page_name = pageName;
        eventData.page_key = pageKey;
        eventData.cli_res_type = "tts";
        eventData.cli_res_name = "语音助手";
        clearBlockFields(eventData);
        eventData.station_uid = ttsStationUid;
        Map<String, String> ext = new HashMap<>();
        ext.put("user_type", isVip ? "vip0" : "non_vip");
        eventData.ext = ext;
        Util.clickEvent(eventData);
    }


    /**
     * 横竖屏切换
     */
    public static void reportHorizontalScreenSwitch(String pageName, String pageKey, boolean isVip) {
        EventMapData eventData = new EventMapData();
        eventData.page_type = "reading";
        eventData.page_name = pageName;
        eventData.page_key = pageKey;
        // The resource type is sent with a capital H, exactly as written here.
        eventData.cli_res_type = "Horizontal_screen";
        eventData.cli_res_name = "横竖屏切换";
        clearBlockFields(eventData);
        eventData.station_uid = horizontalScreenStationUid;
        Map<String, String> ext = new HashMap<>();
        ext.put("user_type", isVip ? "vip0" : "non_vip");
        eventData.ext = ext;
        Util.clickEvent(eventData);
    }

    /**
     * 点击阅读页分享点击事件
     */
    public static void reportShareClick(String pageName, String pageKey) {
        EventMapData eventData = new EventMapData();
        eventData.page_type = "reading";
        eventData.page_key = pageKey;
        eventData.page_name = pageName;
        eventData.cli_res_type = "share";
        eventData.cli_res_name = "分享";
        // The order matters: clearBlockFields sets cli_res_id to "", and the next line then
        // replaces it with null, so share clicks carry a null id.
        clearBlockFields(eventData);
        eventData.cli_res_id = null;
        eventData.station_uid = shareStationUid;
        Util.clickEvent(eventData);
    }


    /**
     * 设置窗口曝光事件
     */
    public static void reportSettingsWindowExpose(String pageName, String pageKey, String source) {
        EventMapData eventData = new EventMapData();
        eventData.page_type = "reading";
        eventData.page_name = pageName;
        eventData.page_key = pageKey;
        // Exposure event: it is sent through Util.showEvent and describes the settings window as
        // one ExposeBlock in blocks, not in the flat block_* fields.
        eventData.cli_res_type = "expose";
        ExposeBlock block = new ExposeBlock();
        block.id = "";
        block.name = "设置弹窗";
        block.type = "window";
        block.pos = "";
        ArrayList<ExposeBlock> blocks = new ArrayList<>();
        blocks.add(block);
        eventData.blocks = blocks;
        Map<String, String> ext = new ArrayMap<>();
        // source is stored unchanged under "page", so a null source is sent as a null value.
        ext.put("page", source);
        eventData.ext = ext;
        Util.showEvent(eventData);
    }


    /**
     * 书架功能弹窗按钮点击事件
     */
    public static void reportBookshelfWindowClick(String clickedButtonText) {
        Map<String, String> event = new ArrayMap<>();
        event.put("page_type", "bookshelf");
        event.put("page_name", "书架页");
        event.put("page_key", "");
        event.put("cli_res_type", "button");
        event.put("block_type", "window");
        event.put("block_name", "书架功能弹窗");
        // ext is only added when a button text exists; null or "" leaves the "ext" key out of the
        // map.
        if (!TextUtils.isEmpty(clickedButtonText)) {
            Map<String, String> ext = new ArrayMap<>();
            ext.put("option", clickedButtonText);
            // ext is sent as its toString() form, e.g. {option=Delete}, not as a nested map.
            event.put("ext", ext.toString());
        }
        // Passes true to BEvent.clickEvent, while the book click below passes false.
        BEvent.clickEvent(event, true, null);
    }

    /**
     * 书籍点击事件
     */
    public static void reportBookshelfBookClick(String bookId, String bookName, boolean isList) {
        // No page_key is put here, unlike the bookshelf window click, which sends an empty one.
        ArrayMap<String, String> event = new ArrayMap<>();
        event.put("page_type", "bookshelf");
        event.put("page_name", "书架页");
        event.put("cli_res_type", "bk");
        event.put("cli_res_id", bookId);
        event.put("cli_res_name", bookName);
        ArrayMap<String, String> ext = new ArrayMap<>();
        ext.put("type", isList ? "list_style" : "squared_style");
        event.put("ext", ext.toString());
        BEvent.clickEvent(event, false, null);
    }


    /**
     * 书籍点击事件
     */
    public static void reportRecommendBookClick(String bookName, int bookId) {
        EventMapData eventData = new EventMapData();
        eventData.page_type = "bookshelf";
        eventData.page_name = "书架";
        eventData.cli_res_type = "bk";
        eventData.cli_res_name = bookName;
        // The int id is turned into text, e.g. 1024 becomes "1024".
        eventData.cli_res_id = String.valueOf(bookId);
        eventData.block_type = "sec";
        eventData.block_name = "推荐书籍";
        eventData.cli_res_pos = "";
        eventData.block_pos = "";
        eventData.block_id = "";
        eventData.station_uid = bookshelfRecommendStationUid;
        Util.clickEvent(eventData);
    }


    /**
     * Generic exposure with only page and resource fields and no block or ext, passing true to
     * BEvent.
     */
    public static void reportShowEvent(String pageType, String pageName, String pageKey, String clickType, String clickId) {
        Map<String, String> event = new ArrayMap<>();
        event.put("page_type", pageType);
        event.put("page_name", pageName);
        event.put("page_key", pageKey);
        event.put("cli_res_type", clickType);
        event.put("cli_res_id", clickId);
        BEvent.showEvent(event, true, null);
    }

    /**
     * Click counterpart of reportShowEvent with the same five fields and the same true flag.
     */
    public static void reportClickEvent(String pageType, String pageName, String pageKey, String clickType, String clickId) {
        Map<String, String> event = new ArrayMap<>();
        event.put("page_type", pageType);
        event.put("page_name", pageName);
        event.put("page_key", pageKey);
        event.put("cli_res_type", clickType);
        event.put("cli_res_id", clickId);
        BEvent.clickEvent(event, true, null);
    }


    /**
     * 上报阅读页继续阅读按钮曝光
     */
    public static void reportContinueReadingShow(String page_key, String pageName) {
        ArrayMap<String, String> event = new ArrayMap<>();
        event.put("page_type", "reading");
        event.put("page_key", page_key);
        event.put("page_name", pageName);
        event.put("cli_res_type", "show");
        // The station uid is written inline here instead of using one of the constants above.
        event.put("station_uid", "S159652495379259");//站点ID
        Map<String, String> ext = new HashMap<>();
        ext.put("source", "continue");
        // HashMap.toString() gives text such as {source=continue}.
        event.put("ext", ext.toString());
        BEvent.showEvent(event, true, null);
    }

    /**
     * 上报阅读页
     */
    public static void reportReadingShow(String page_key) {
        // Sets only page_type, page_key and cli_res_type; page_name and the block fields are not
        // assigned.
        EventMapData blockEvent = new EventMapData();
        blockEvent.page_type = "reading";
        blockEvent.page_key = page_key;
        blockEvent.cli_res_type = "show";
        Util.showEvent(blockEvent);
    }


    /**
     * Shorthand for reportBookshelfStyle with immediate set to false.
     */
    public static void reportBookshelfStyleBrief(String cliResType, String cliResName, boolean isList) {
        reportBookshelfStyle(cliResType, cliResName, isList, false);
    }

    /**
     * 书架点击事件，附带列表/宫格样式
     */
    public static void reportBookshelfStyle(String cliResType, String cliResName, boolean isList, boolean immediate) {
        // Example: isList false gives ext {type=squared_style}, which reportBookshelfClickWithExt
        // turns into text.
        ArrayMap<String, String> ext = new ArrayMap<>();
        ext.put("type", isList ? "list_style" : "squared_style");
        reportBookshelfClickWithExt(cliResType, cliResName, ext, immediate);
    }

    /**
     * 上报隐私弹窗事件
     */
    public static void reportPrivacyDialogEvents() {
        // Reads four saved flags, sends up to four events (two exposures and two clicks), then
        // clears every flag, so each saved record is reported only once.
        EventMapData eventData;
        Map<String, String> ext;
        boolean isPrivacyDialogOneShowed = SPHelper.getInstance().getBoolean("be_privacy_dialog_one_expose", false);
        if (isPrivacyDialogOneShowed) {
            eventData = new EventMapData();
            eventData.page_type = "welcome";
            eventData.page_name = "欢迎页";
            eventData.cli_res_type = "expose";
            eventData.block_type = "window";
            ext = new ArrayMap<>();
            ext.put("event", "popup_Useragreement_Window");
            eventData.ext = ext;
            Util.showEvent(eventData);
        }
        // 0 means no click was saved; 1 is reported as agree, and any other non-zero value, e.g.
        // 2, as disagree.
        int clickType = SPHelper.getInstance().getInt("be_privacy_dialog_one_click", 0);//1=点击同意，其他=点击拒绝
        if (clickType != 0) {
            eventData = new EventMapData();
            eventData.page_type = "Useragreement_Window";
            eventData.page_name = "用户协议弹窗";
            eventData.block_type = "window";
            ext = new ArrayMap<>();
            ext.put("event", "click_Useragreement_Window");
            eventData.ext = ext;
            eventData.cli_res_type = clickType == 1 ? "agree" : "disagree";
            Util.clickEvent(eventData);
        }

        boolean isPrivacyDialogTwoShowed = SPHelper.getInstance().getBoolean("be_privacy_dialog_two_expose", false);
        if (isPrivacyDialogTwoShowed) {
            eventData = new EventMapData();
            eventData.page_type = "welcome";
            eventData.page_name = "欢迎页2";
            eventData.cli_res_type = "expose";
            eventData.block_type = "window";
            ext = new ArrayMap<>();
            ext.put("event", "popup_Useragreement_Window");
            eventData.ext = ext;
            Util.showEvent(eventData);
        }
        // The variable is reused for the second dialog's click value, which follows the same 0 / 1
        // / other rule.
        clickType = SPHelper.getInstance().getInt("be_privacy_dialog_two_click", 0);
        if (clickType != 0) {//1=点击同意，其他=点击拒绝
            eventData = new EventMapData();
            eventData.page_type = "Useragreement_Window";
            eventData.page_name = "拒绝隐私弹框";
            eventData.block_type = "window";
            ext = new ArrayMap<>();
            ext.put("event", "click_Useragreement_Window");
            eventData.ext = ext;
            eventData.cli_res_type = clickType == 1 ? "agree" : "disagree";
            Util.clickEvent(eventData);
        }
        // The flags are reset only after all four reads, and they are reset even when nothing was
        // reported.
        SPHelper.getInstance().setBoolean("be_privacy_dialog_one_expose", false);
        SPHelper.getInstance().setBoolean("be_privacy_dialog_two_expose", false);
        SPHelper.getInstance().setInt("be_privacy_dialog_one_click", 0);
        SPHelper.getInstance().setInt("be_privacy_dialog_two_click", 0);
    }


    /**
     * 上报书架页曝光埋点
     */
    public static void reportBookshelfShow(boolean isList) {
        // Passes false to BEvent.showEvent, unlike reportShowEvent, which passes true.
        Map<String, String> event = new ArrayMap<>();
        event.put("page_type", "bookshelf");
        event.put("page_name", "书架页");
        event.put("cli_res_type", "show");
        ArrayMap<String, String> ext = new ArrayMap<>();
        ext.put("type", isList ? "list_style" : "squared_style");
        event.put("ext", ext.toString());
        BEvent.showEvent(event, false, null);
    }


    /**
     * Shared bookshelf click builder: page_key and cli_res_id are always empty, and a null ext
     * leaves the "ext" key out instead of sending the text "null".
     */
    public static void reportBookshelfClickWithExt(String cliResType, String cliResName, Map<String, String> ext, boolean isInstant) {
        ArrayMap<String, String> event = new ArrayMap();
        event.put("page_type", "bookshelf");
        event.put("page_name", "书架页");
        event.put("page_key", "");
        event.put("cli_res_type", cliResType);
        event.put("cli_res_id", "");
        event.put("cli_res_name", cliResName);
        if (ext != null) {
            event.put("ext", ext.toString());
        }
        BEvent.clickEvent(event, isInstant, null);
    }

    /**
     * The arguments map onto fields as written: clickId goes to cli_res_name, blockName to
     * block_type and blockClickType to block_name. A null block leaves blocks unassigned.
     */
    public static void reportClickWithBlock(String pageType, String pageName, String pageKey, String clickType, String clickId,
                                            String blockName, String blockClickType, ExposeBlock block) {
        EventMapData eventData = new EventMapData();
        eventData.page_type = pageType;
        eventData.page_name = pageName;
        eventData.page_key = pageKey;
        eventData.cli_res_type = clickType;
        eventData.cli_res_name = clickId;
        eventData.block_type = blockName;
        eventData.block_name = blockClickType;
        if (block != null) {
            ArrayList<ExposeBlock> blocks = new ArrayList<>();
            blocks.add(block);
            eventData.blocks = blocks;
        }
        Util.clickEvent(eventData);
    }

    /**
     * Same mapping as reportClickWithBlock, but also takes ext of any type; a null ext leaves
     * eventData.ext as it was.
     */
    public static void reportClickWithBlockAndExt(String pageType, String pageName, String pageKey, String clickType, String clickId,
                                                  String blockName, String blockClickType, ExposeBlock block, Object ext) {
        EventMapData eventData = new EventMapData();
        eventData.page_type = pageType;
        eventData.page_name = pageName;
        eventData.page_key = pageKey;
        eventData.cli_res_type = clickType;
        eventData.cli_res_name = clickId;
        eventData.block_type = blockName;
        eventData.block_name = blockClickType;
        if (block != null) {
            ArrayList<ExposeBlock> blocks = new ArrayList<>();
            blocks.add(block);
            eventData.blocks = blocks;
        }
        if (ext != null) {
            eventData.ext = ext;
        }
        Util.clickEvent(eventData);
    }


}
