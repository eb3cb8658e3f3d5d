/*
 * Pairs a category name with its book list; the list field starts as a new ClassifyBookBean
 * instead of null, and toString prints both.
 */
package com.vellelor.iReader.ui.activity.SelectBook;

public class ClassifyBean {
    public String categoryName;
    public ClassifyBookBean booklist = new ClassifyBookBean();

    @Override
    public String toString() {
        return "ClassfyBean{" +
                "categoryName='" + categoryName + '\'' +
                ", booklist=" + booklist +
                '}';
    }
}
