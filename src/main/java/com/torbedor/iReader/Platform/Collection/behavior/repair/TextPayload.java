/*
 * Pairs a numeric type with raw bytes and a text copy decoded as UTF-8 at construction; an
 * encoding failure leaves the text empty.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import java.io.UnsupportedEncodingException;

public class TextPayload {

    public int type;
    public byte[] data;
    public String text;

    public TextPayload(int type, byte[] data) {
        this.type = type;
        this.data = data;
        try {
            text = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            text = "";
        }
    }

}
