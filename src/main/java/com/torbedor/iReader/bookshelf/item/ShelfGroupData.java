/*
 * Holds two lists of shelf groups, items and subItems, exposed through plain getters and setters.
 * Each ShelfGroupItem bundles an id with a title, name, summary and count. Nothing here checks or
 * copies the lists: callers get the same references they set, and null when nothing was set.
 */
package com.torbedor.iReader.bookshelf.item;

import java.util.List;

public class ShelfGroupData {
    public List<ShelfGroupItem> items;
    public List<ShelfGroupItem> subItems;

    public List<ShelfGroupItem> getItems() {
        return this.items;
    }

    public List<ShelfGroupItem> getSubItems() {
        return this.subItems;
    }

    public void setItems(List<ShelfGroupItem> items) {
        this.items = items;
    }

    public void setSubItems(List<ShelfGroupItem> subItems) {
        this.subItems = subItems;
    }

    /**
     * A mutable record whose fields are private and reached only through the accessors. The count
     * default is 0, and the strings stay null until set.
     */
    public static class ShelfGroupItem {
        private String title;
        private int id;
        private String name;
        private String summary;
        private int count;

        public String getTitle() {
            return this.title;
        }

        public int getCount() {
            return this.count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public String getSummary() {
            return summary;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getId() {
            return this.id;
        }

        public String getName() {
            return this.name;
        }
    }
}
