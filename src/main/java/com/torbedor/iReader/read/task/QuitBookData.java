/*
 * Two plain holders with no logic: BookInfo2 bundles a book's name, cover URL, description, tag
 * text, coin count and a nested Label whose only field is its text.
 */
package com.torbedor.iReader.read.task;

/**
 * 退出阅读时推荐的书
 */
public class QuitBookData {

    public static class BookInfo2 {
        public String name;
        public String coverUrl;
        public String description;
        /** 逗号分隔的标签 */
        public String tagText;
        public Label label;
        /** 读这本书可得的金币数 */
        public int coinNum;
    }

    public static class Label {
        public String text;
    }
}
