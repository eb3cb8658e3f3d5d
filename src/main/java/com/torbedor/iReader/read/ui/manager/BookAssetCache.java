/*
 * Keeps, for each signed-in user name, one comma-joined string of book asset values in
 * SPHelperTemp storage. It answers whether a value is already recorded. Both methods build the
 * same per-user key on every call, so switching accounts switches the list.
 */
package com.torbedor.iReader.read.ui.manager;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;

public class BookAssetCache {
    private String bookAssetKey() {
        return "bookAsset_" + Account.getInstance().getUserName();
    }

    public void saveBookAsset(String bookAsset) {
        if (TextUtils.isEmpty(bookAsset)) {
            return;
        }
        String storeBookAsset = SPHelperTemp.getInstance().getString(bookAssetKey(), "");
        if (TextUtils.isEmpty(storeBookAsset)) {
            SPHelperTemp.getInstance().setString(bookAssetKey(), bookAsset);
        } else if (!storeBookAsset.contains(bookAsset)) {
            // New values are prepended to the stored string: stored "a" plus "b" becomes "b,a". A
            // value that the stored string already contains as a substring is not added again.
            SPHelperTemp.getInstance().setString(bookAssetKey(), bookAsset + "," + storeBookAsset);
        }
    }

    public boolean hasBookAsset(String bookAsset) {
        String storeBookAsset = SPHelperTemp.getInstance().getString(bookAssetKey(), "");
        return storeBookAsset.contains(bookAsset);
    }
}
