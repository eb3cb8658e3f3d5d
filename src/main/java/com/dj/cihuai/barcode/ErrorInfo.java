package com.dj.cihuai.barcode;

/**
 * An error answer to a QR code: its code and the message shown.
 */
public class ErrorInfo {

    public int code;
    public String message;
}
