/*
 * A single callback for taps on a banner page, which also hands over the tapped view.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.view.View;

/**
 * 运营位轮播条目的点击，position 为数据下标
 */
public interface BannerPageClickListener {
    void onItemClick(View view, int position);
}
