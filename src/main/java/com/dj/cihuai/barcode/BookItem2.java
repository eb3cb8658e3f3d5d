package com.dj.cihuai.barcode;

import org.json.JSONObject;

/**
 * A book offered by a download QR code.
 */
public class BookItem2 {

    public String bookName;
    public String fileName;
    public String downloadUrl;
    public int bookType;
    public int category;
    public int subCategory;
    public String resourceName;
    public String resourceId;
    public String resourceType;
    public String resourceVersion;
    /** The item as the code gave it. */
    public JSONObject data;
}
