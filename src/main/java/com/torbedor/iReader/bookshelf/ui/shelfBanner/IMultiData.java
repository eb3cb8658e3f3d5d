/*
 * Contract for banner data: Parcelable items that report a type, which the adapter uses as the
 * view type.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.os.Parcelable;

public interface IMultiData extends Parcelable {

    /**
     * Item Type：普通类型
     */
    int ITEM_TYPE_DEFAULT = 0;
    /**
     *  Item Type：广告
     */
    int ITEM_TYPE_AD = 1;

    int getItemType();
}
