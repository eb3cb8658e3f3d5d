/*
 * Reports user actions on the gift area of the reading page to analytics. Each method fills a
 * fresh EventMapData with page_type "reading", the caller's page name and key, and fixed
 * cli_res_type and block values. The three click methods send through Util.clickEvent, and the
 * exposure method sends through Util.showEvent. No state is kept between calls.
 */
package com.dj.cihuai.events;

import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.tools.Util;

public class DialogVisibilityHelper {

    /**
     * Shares cli_res_type "In_gift" with clickGift, so the two events differ only in block_type
     * and block_name.
     */
    public static void clickStatusBar(String page_key, String page_name) {
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = "reading";
        eventMapData.page_name = page_name;
        eventMapData.page_key = page_key;
        eventMapData.cli_res_type = "In_gift";
        eventMapData.block_type = "status_bar";
        eventMapData.block_name = "状态栏";
        Util.clickEvent(eventMapData);


    }

    /**
     * Differs from clickGift only in cli_res_type "In_gift_win".
     */
    public static void clickGiftWindow(String page_key, String page_name) {
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = "reading";
        eventMapData.page_name = page_name;
        eventMapData.page_key = page_key;
        eventMapData.cli_res_type = "In_gift_win";
        eventMapData.block_type = "gift";
        eventMapData.block_name = "礼物模块";
        Util.clickEvent(eventMapData);

    }

    public static void clickGift(String page_key, String page_name) {
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = "reading";
        eventMapData.page_name = page_name;
        eventMapData.page_key = page_key;
        eventMapData.cli_res_type = "In_gift";
        eventMapData.block_type = "gift";
        eventMapData.block_name = "礼物模块";
        Util.clickEvent(eventMapData);

    }

    /**
     * page_key is the decimal text of bookId, so 1024 is sent as "1024".
     */
    public static void exposeGift(int bookId, String page_name) {
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = "reading";
        eventMapData.page_name = page_name;
        eventMapData.page_key = bookId + "";
        eventMapData.cli_res_type = "expose";
        eventMapData.block_type = "gift";
        eventMapData.block_name = "礼物模块";
        Util.showEvent(eventMapData);

    }
}
