/*
 * Names the string keys of the extras map passed with book downloads; Ebk3DownloadManager fills
 * the DRM flag and the four resource keys.
 */
package com.torbedor.iReader.core.ebk3;

public class DownloadExtraKeys {

    public static final String GET_DRM_AUTH = "getDRMAuth";
    public static final String NOT_SHOW_TOAST = "notShowToast";
    public static final String BOOK_SRC = "bookSrc";
    public static final String RESOURCE_NAME = "resourceName";
    public static final String RESOURCE_ID = "resourceId";
    public static final String RESOURCE_TYPE = "resourceType";
    public static final String RESOURCE_VERSION = "resourceVersion";
    public static final String BOOK_VERSION = "bookVersion";

}
