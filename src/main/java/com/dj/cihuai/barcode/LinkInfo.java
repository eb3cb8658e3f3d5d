package com.dj.cihuai.barcode;

/**
 * A link QR code: "inside" links open in the app, others in the browser.
 */
public class LinkInfo {

    public String type;
    public String url;
}
