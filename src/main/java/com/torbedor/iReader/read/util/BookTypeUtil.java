package com.torbedor.iReader.read.util;

/**
 * Book type names used in reading reports ("tg"): the file format of a book type (BookItem.mType).
 */
public class BookTypeUtil {

    /**
     * 1 txt, 2 umd, 3 chm, 4 html, 5 ebk3, 6 ebk2, 7 mobi, 9/10 epub, 12 pdf, 24 serialized epub;
     * other types give "other".
     */
    public static String fromBookType(int type) {
        switch (type) {
            case 1:
                return "txt";
            case 2:
                return "umd";
            case 3:
                return "chm";
            case 4:
                return "html";
            case 5:
                return "ebk3";
            case 6:
                return "ebk2";
            case 7:
                return "mobi";
            case 9:
            case 10:
            case 24:
                return "epub";
            case 12:
                return "pdf";
            default:
                return "other";
        }
    }
}
