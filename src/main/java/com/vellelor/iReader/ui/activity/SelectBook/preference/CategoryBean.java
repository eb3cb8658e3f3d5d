/*
 * Holds one category, its ordered list of selectable items and its UI state (checked, enabled,
 * expanded, position). Callers build it through the full constructor or through the empty one plus
 * setters; deselectAll is the only method that reaches into the items, clearing each item's
 * selected flag.
 */
package com.vellelor.iReader.ui.activity.SelectBook.preference;

import java.util.List;

/**
 * 分类及其子项的Bean
 */
public class CategoryBean {
    private int categoryId;
    private String title;
    /**
     * Stays null after the no-argument constructor, since no setter assigns it, so getItems can
     * return null.
     */
    private List<CategoryItem> items;
    private int order;
    private int type;
    /**
     * checked, enabled and expanded all start false; neither constructor sets them.
     */
    private boolean checked;
    private boolean enabled;
    private boolean expanded;
    private int position;

    public CategoryBean() {
    }

    /**
     * Keeps the caller's list reference, so later changes to that list, or to the one getItems
     * returns, show up in this bean.
     */
    public CategoryBean(int categoryId, String title, List<CategoryItem> items, int order, int type) {
        this.categoryId = categoryId;
        this.title = title;
        this.items = items;
        this.order = order;
        this.type = type;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Does nothing when the list is null and skips null entries; each item's visible flag is left
     * unchanged.
     */
    public void deselectAll() {
        if (this.items != null) {
            for (CategoryItem item : this.items) {
                if (item != null)
                    item.setSelected(false);
            }
        }
    }

    public String getTitle() {
        return this.title;
    }

    public int getType() {
        return this.type;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getPosition() {
        return this.position;
    }

    public List<CategoryItem> getItems() {
        return this.items;
    }

    public int getOrder() {
        return this.order;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getCategoryId() {
        return this.categoryId;
    }

    /**
     * One selectable entry of a category; its id and name come from the constructor, while
     * selected and visible start false until set.
     */
    public static class CategoryItem {
        private int id;
        private String name;
        private boolean selected;
        private boolean visible;

        public CategoryItem(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return this.id;
        }

        public String getName() {
            return this.name;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isVisible() {
            return this.visible;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelected() {
            return this.selected;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
