/*
 * Describes the data shown at a chapter's end. It holds tag lists, recommended books stored as Tag
 * entries, hot, bottom and section tags, and a DeepConfig block. The nested Tag and DeepConfig
 * types are plain getter and setter beans for fastjson, which maps JSON keys onto these
 * properties. Tag's type and detailedId are set locally and marked to stay out of serialized JSON.
 * The class only holds state, with no logic beyond toString.
 */
package com.torbedor.iReader.read.ui.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ChapterEndTagBean {
    private List<Tag> tagInfo;//tag列表
    /**
     * Book recommendations reuse the Tag shape (id, name, url) rather than a type of their own.
     */
    private List<Tag> books;//推荐书籍列表
    private List<Tag> hotTags;
    private DeepConfig deepConfig;
    private List<Tag> bottomTags;
    private List<Tag> sectionTags;

    public List<Tag> getSectionTags() {
        return sectionTags;
    }

    public List<Tag> getBooks() {
        return books;
    }

    public void setSectionTags(List<Tag> sectionTags) {
        this.sectionTags = sectionTags;
    }

    public void setDeepConfig(DeepConfig deepConfig) {
        this.deepConfig = deepConfig;
    }

    public void setHotTags(List<Tag> hotTags) {
        this.hotTags = hotTags;
    }

    public void setBottomTags(List<Tag> bottomTags) {
        this.bottomTags = bottomTags;
    }

    public void setBooks(List<Tag> books) {
        this.books = books;
    }

    public void setTagInfo(List<Tag> tagInfo) {
        this.tagInfo = tagInfo;
    }

    public DeepConfig getDeepConfig() {
        return deepConfig;
    }

    public List<Tag> getTagInfo() {
        return tagInfo;
    }

    public List<Tag> getHotTags() {
        return hotTags;
    }

    public List<Tag> getBottomTags() {
        return bottomTags;
    }

    /**
     * Only tagInfo, hotTags and books appear, with hotTags labelled "hotTag". deepConfig,
     * bottomTags and sectionTags are left out.
     */
    @Override
    public String toString() {
        return "ChapterEndTagBean{" + "tagInfo=" + tagInfo + ", hotTag=" + hotTags + ", books=" + books + '}';
    }

    /**
     * One entry in any of the outer lists. id, name, showUserType and url come from JSON. type and
     * detailedId are assigned afterwards through their setters.
     */
    public static class Tag {
        private String id;
        private String name;
        private String showUserType;
        private String url;

        // 以下字段不参与序列化
        @JSONField(serialize = false)
        private TagType type;
        @JSONField(serialize = false)
        private String detailedId;

        public String getDetailedId() {
            return detailedId;
        }

        public String getId() {
            return id;
        }

        public void setDetailedId(String detailedId) {
            this.detailedId = detailedId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setShowUserType(String showUserType) {
            this.showUserType = showUserType;
        }

        public void setType(TagType type) {
            this.type = type;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getShowUserType() {
            return showUserType;
        }

        public TagType getType() {
            return type;
        }

        /**
         * type is left out of this text, while detailedId is included.
         */
        @Override
        public String toString() {
            return "Tag{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", url='" + url + '\'' +
                    ", detailedId='" + detailedId + '\'' +
                    ", showUserType='" + showUserType + '\'' +
                    '}';
        }
    }

    /**
     * Kinds a Tag can be given through setType. The value never appears in serialized JSON because
     * the field is excluded.
     */
    public enum TagType {
        gold,
        ad,
        tag,
        book,
        rank
    }

    /**
     * Settings block with a flag, two time values, a name and a url. The code here only stores
     * them, so their meaning comes from the server data.
     */
    public static class DeepConfig {
        private int flag;
        private int totalTime;
        private int deepTime;
        private String name;
        private String url;

        public int getDeepTime() {
            return deepTime;
        }

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public void setTotalTime(int totalTime) {
            this.totalTime = totalTime;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setDeepTime(int deepTime) {
            this.deepTime = deepTime;
        }

        public int getTotalTime() {
            return totalTime;
        }

        public String getUrl() {
            return url;
        }

        /**
         * Numeric fields are quoted like text in this output, e.g. flag='1'.
         */
        @Override
        public String toString() {
            return "deepConfig{" +
                    "flag='" + flag + '\'' +
                    ", totalTime='" + totalTime + '\'' +
                    ", deepTime='" + deepTime + '\'' +
                    ", name='" + name + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }
}
