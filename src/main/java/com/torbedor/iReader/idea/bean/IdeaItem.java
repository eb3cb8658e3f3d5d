/*
 * Common fields of an idea shown in the notes list, whether it comes from the local store or the
 * server. Subclasses supply the author's account and the time used for ordering. getUIType
 * defaults to the local-note type, and getCycleId returns circle_id.
 */
package com.torbedor.iReader.idea.bean;

/**
 * 一条想法（本地或服务端），本地想法与服务端同一条想法以 unique 对应
 */
public abstract class IdeaItem extends IdeaBaseBean {

    /** 想法唯一标识 */
    public String unique;
    /** 想法内容（html） */
    public String remark;
    /** 格式化后的想法内容 */
    public CharSequence remarkFormat;
    /** 话题id */
    public String topic_id;
    /** 圈子id */
    public String circle_id;
    public int likeNum;
    /** 作者本人 */
    public boolean isAuthor;
    /** 当前用户已点赞 */
    public boolean liked;
    public boolean is_vip;
    /** 用户等级 */
    public int level;

    public String getUnique() {
        return unique;
    }

    /**
     * 圈子id
     */
    public String getCycleId() {
        return circle_id;
    }

    /**
     * 作者账号
     */
    public abstract String getUserId();

    /**
     * 发表时间（毫秒），用于按时间倒序
     */
    public abstract long getIdeaTime();

    @Override
    public int getUIType() {
        return UI_TYPE_LOCAL_NOTE;
    }
}
