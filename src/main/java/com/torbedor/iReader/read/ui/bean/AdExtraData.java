/*
 * Holds nine mutable string attributes about a reader and the page being shown: sex, favourite
 * book and its name, page title, content id, category, label, author name and serial status.
 * Callers either use the six-value constructor or start empty, then fill the remaining fields
 * through setters. Nothing is validated, so any field may be null. The only derived value is the
 * serial status, which is stored as a "1"/"0" string converted from a boolean.
 */
package com.torbedor.iReader.read.ui.bean;

public class AdExtraData {

    private String sex;
    private String favBook;
    private String pageTitle;
    private String pageContentId;
    private String pageContentCategory;
    private String pageContentLabel;
    private String favBookName;
    private String authorName;
    private String novelSerialStatus;

    /**
     * Sets the six page and reader fields in one step. favBookName, authorName and
     * novelSerialStatus stay null until their own setters run.
     */
    public AdExtraData(String sex, String favBook, String pageTitle, String pageContentId, String pageContentCategory, String pageContentLabel) {
        this.sex = sex;
        this.favBook = favBook;
        this.pageTitle = pageTitle;
        this.pageContentId = pageContentId;
        this.pageContentCategory = pageContentCategory;
        this.pageContentLabel = pageContentLabel;

    }

    /**
     * Leaves every field null, for callers that fill the object piece by piece through the
     * setters.
     */
    public AdExtraData() {
    }

    public void setPageContentId(String pageContentId) {
        this.pageContentId = pageContentId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getFavBook() {
        return favBook;
    }

    public String getPageContentLabel() {
        return pageContentLabel;
    }

    public String getSex() {
        return sex;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setFavBook(String favBook) {
        this.favBook = favBook;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    /**
     * Encodes the flag as text: true stores "1" and false stores "0". No other value can be set
     * through this method.
     */
    public void setNovelSerialStatus(boolean isFeedBookEnd) {
        novelSerialStatus = isFeedBookEnd ? "1" : "0";
    }

    public void setPageContentCategory(String pageContentCategory) {
        this.pageContentCategory = pageContentCategory;
    }

    public void setFavBookName(String favBookName) {
        this.favBookName = favBookName;
    }

    public String getFavBookName() {
        return favBookName;
    }

    public String getPageContentId() {
        return pageContentId;
    }

    /**
     * Returns null if setNovelSerialStatus has never been called, otherwise "1" or "0".
     */
    public String getNovelSerialStatus() {
        return novelSerialStatus;
    }

    public void setPageContentLabel(String pageContentLabel) {
        this.pageContentLabel = pageContentLabel;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getPageContentCategory() {
        return pageContentCategory;
    }

    /**
     * Prints all nine fields in declaration order, and string concatenation turns null fields into
     * the text null.
     */
    @Override
    public String toString() {
        return "AdExtraData{" +
                "sex='" + sex + '\'' +
                ", favBook='" + favBook + '\'' +
                ", pageTitle='" + pageTitle + '\'' +
                ", pageContentId='" + pageContentId + '\'' +
                ", pageContentCategory='" + pageContentCategory + '\'' +
                ", pageContentLabel='" + pageContentLabel + '\'' +
                ", favBookName='" + favBookName + '\'' +
                ", authorName='" + authorName + '\'' +
                ", novelSerialStatus='" + novelSerialStatus + '\'' +
                '}';
    }
}
