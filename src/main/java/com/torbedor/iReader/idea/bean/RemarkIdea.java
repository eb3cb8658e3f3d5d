package com.torbedor.iReader.idea.bean;

/**
 * 服务端下发的一条段落想法
 */
public class RemarkIdea extends IdeaItem {

    /** 作者账号 */
    public String author;
    /** 圈子id */
    public String circleId;
    /** 所在章节 */
    public int chapterId;
    /** 段落起点 */
    public double paraStart;
    /** 发表时间（毫秒） */
    public long time;

    @Override
    public String getCycleId() {
        return circleId;
    }

    @Override
    public String getUserId() {
        return author;
    }

    @Override
    public long getIdeaTime() {
        return time;
    }
}
