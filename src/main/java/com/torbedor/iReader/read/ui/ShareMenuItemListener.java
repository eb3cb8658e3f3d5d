/*
 * Callback for the reading page menu bar that sends a click_Item analytics event only when the
 * item with id 19 is selected, and ignores all other items. The event's origin page, screen name
 * and book id come from the fragment reached through the menu bar listener passed to the
 * constructor.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.ListenerSite;

import org.json.JSONException;
import org.json.JSONObject;

class ShareMenuItemListener implements ListenerSite {


    final BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener menuBarListener;

    ShareMenuItemListener(BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener bookBrowserMenuBarListener) {
        this.menuBarListener = bookBrowserMenuBarListener;
    }

    @Override
    public void onSite(MenuItem menuItem) {
        // Track clicks on the share entry of the reading page menu
        if (menuItem.mId == 19) {
            // If any put throws a JSONException, the whole event is dropped and no error is
            // reported.
            try {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("from_page", this.menuBarListener.owner.fragment.fromPage);
                jSONObject.put("page", this.menuBarListener.owner.fragment.getFragmentScreenName());
                jSONObject.put("block", "item");
                // Position and content are fixed labels for the reading page menu and its share
                // entry.
                jSONObject.put("position", "阅读页-菜单");
                jSONObject.put("content", "分享");
                jSONObject.put("item_id", this.menuBarListener.owner.fragment.getBookId());
                MineRely.sensorsTrack("click_Item", jSONObject);
            } catch (JSONException jSONException) {
            }
        }
    }
}
