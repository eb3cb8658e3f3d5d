package com.torbedor.iReader.core.ebk3;

/**
 * Progress of a chapter-range download: chapters start..end, current is the one just done.
 */
public class Ebk3DownloadEvent {
    public int bookId;
    public int start;
    public int end;
    public int current;
}
