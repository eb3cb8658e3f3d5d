/*
 * Plain mutable data holder for one book entry; every field is public and read or written
 * directly, with no checks or defaults beyond Java's zero, false and null.
 */
package com.vellelor.iReader.ui.activity.SelectBook;

public class ClassifyBookBean {
    public boolean isOpen;
    public String source;
    public String downloadUrl;
    public int bookId;
    public int bookType;
    public String fileName;
    public String bookName;
    public String mDownloadUrl;
    public String resourceName;
    public int resourceType;
    public int resourceId;
    public int resourceVersion;
    public boolean isEpubSerial;
    public String encStr;

    @Override
    public String toString() {
        // The text labels the resource fields with an m prefix and uses a different class label,
        // so log searches must match these labels rather than the field names.
        return "ClassfyBookBean{" +
                "bookId=" + bookId +
                ", bookType=" + bookType +
                ", fileName='" + fileName + '\'' +
                ", bookName='" + bookName + '\'' +
                ", mDownloadUrl='" + mDownloadUrl + '\'' +
                ", mResourceName='" + resourceName + '\'' +
                ", mResourceType=" + resourceType +
                ", mResourceId=" + resourceId +
                ", mResourceVersion=" + resourceVersion +
                ", isEpubSerial=" + isEpubSerial +
                ", encStr='" + encStr + '\'' +
                ", isOpen=" + isOpen +
                ", source='" + source + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                '}';
    }
}
