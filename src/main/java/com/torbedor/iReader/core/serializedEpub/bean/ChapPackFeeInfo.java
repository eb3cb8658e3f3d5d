package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * A request to fetch a range of chapters of a book: startIndex..endIndex, one-based, endIndex -1
 * meaning to the last chapter. downloadURL is the fee/download address the server gave.
 */
public class ChapPackFeeInfo {
    public int bookId;
    public String bookName;
    public int startIndex;
    public int endIndex = -1;
    public String downloadURL;
    /** chapters already bought, as "start-end" ranges joined by commas */
    public String assetInfo;
    /** without a privilege, the last chapter that may be fetched (one-based); 0 no limit */
    public int onlyEndIndex;
}
