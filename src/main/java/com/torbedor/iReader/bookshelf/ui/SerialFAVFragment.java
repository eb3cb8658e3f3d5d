/*
 * Configures the shared favourites fragment as the drama-following page: drama mode on, neither
 * bookshelf nor list layout, and no grid ad. It reports page source 0 and builds its own grid
 * instance. Its selection title and count texts come from drama-specific string resources.
 */
package com.torbedor.iReader.bookshelf.ui;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;

/**
 * 书架容器里的追剧页：书架上收藏的短剧（dramaitem），只读网格。
 */
public class SerialFAVFragment extends BaseFAVFragment {

    @Override
    protected int getPageSource() {
        return 0;
    }

    @Override
    protected String getPage() {
        return "追剧页";
    }

    @Override
    public String getPageType() {
        return "zhuiju";
    }

    @Override
    protected boolean isDramaPage() {
        return true;
    }

    @Override
    protected boolean isBookShelf() {
        return false;
    }

    @Override
    protected boolean isListShelf() {
        return false;
    }

    @Override
    public boolean isShowGridAd() {
        return false;
    }

    @Override
    protected ViewGridBookShelf getViewGridShelf() {
        return new ViewGridBookShelf(getShelfActivity(), true, false);
    }

    @Override
    protected String getSelectTitleString() {
        return APP.getString(R.string.shelf_selected_none_drama);
    }

    @Override
    protected String getSelectString(int size) {
        // The selected count fills the resource's placeholder; for example, size 3 yields the
        // drama wording with 3 in it.
        return APP.getResources().getString(R.string.shelf_fold_selected_drama_num, size);
    }
}
