package com.torbedor.iReader.online.ui.booklist;

import android.os.Bundle;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.ui.ActivityOnline;

/**
 * "My book lists": the server's page of the user's lists. A change elsewhere (collect, like,
 * edit) sets {@link #needRefresh}, and the page reloads when it comes back.
 */
public class ActivityMyBookList extends ActivityOnline {

    /** 书单有变化，回到本页时刷新 */
    public static boolean needRefresh;

    public static final String URL_MY_BOOKLIST = URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=Booklist.My";

    @Override
    protected String getPageUrl(android.content.Intent intent) {
        String url = super.getPageUrl(intent);
        return url != null ? url : URL.appendURLParam(URL_MY_BOOKLIST);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needRefresh = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh) {
            needRefresh = false;
            com.torbedor.iReader.ui.fragment.base.BaseFragment top = getCoverFragmentManager().getTopFragment();
            if (top instanceof com.torbedor.iReader.ui.fragment.WebFragment
                    && ((com.torbedor.iReader.ui.fragment.WebFragment) top).getWebView() != null) {
                ((com.torbedor.iReader.ui.fragment.WebFragment) top).getWebView().reload();
            }
        }
    }
}
