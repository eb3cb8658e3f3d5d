package com.torbedor.iReader.discover;

import com.torbedor.iReader.app.URL;

/**
 * Addresses of the discover page data.
 */
public class DiscoverUrls {

    /**
     * The discover list; "&type=" chooses the list (2: activities of the mine page).
     */
    public static final String URL_DISCOVER = URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=Discover.Index";
}
