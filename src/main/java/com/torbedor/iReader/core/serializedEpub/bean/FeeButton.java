package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * A buy button of a chapter's fee page: its label and the order URL it opens.
 */
public class FeeButton {
    public String mName;
    public String mUrl;
    public int mType;
}
