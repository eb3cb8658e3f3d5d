package com.torbedor.iReader.core.drm;

import com.torbedor.iReader.app.PATH;

/**
 * Where the DRM tokens of the books are kept.
 */
public class DRMUtil {

    public static final String TOKEN_POSTFIX = ".drmtoken";

    /**
     * The token file of a book (downloaded with its first fee chapter).
     */
    public static String getDRMTokenDownloadPath(int bookId) {
        return PATH.getChapDir() + bookId + TOKEN_POSTFIX;
    }
}
