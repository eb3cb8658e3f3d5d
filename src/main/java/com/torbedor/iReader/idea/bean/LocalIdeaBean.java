/*
 * A highlight or idea stored on the device, with its positions, quoted text, public or private
 * type and chapter. Its user id is always the current account's user name, and its idea time is
 * the style field. getIdeaType tells a bare highlight apart from an idea.
 */
package com.torbedor.iReader.idea.bean;

import com.torbedor.iReader.account.Account;

/**
 * 本地的划线/想法
 */
public class LocalIdeaBean extends IdeaItem {

    /** 公开 */
    public static final int NOTE_TYPE_PUBLIC = 1;
    /** 私密 */
    public static final int NOTE_TYPE_PRIVATE = 2;

    public long id;
    public long bookId;
    /** 起点、终点位置 */
    public String positionS;
    public String positionE;
    /** 划线的原文 */
    public String summary;
    /** 创建/修改时间（毫秒） */
    public long style;
    /** 只处理表情的想法内容 */
    public CharSequence remarkSimpleFormat;
    /** 1 公开，2 私密 */
    public int noteType = NOTE_TYPE_PUBLIC;
    /** 删除时需要同步到服务端 */
    public boolean needUpload = true;
    /** 章节id（从 1 开始） */
    public int chapterId;

    public LocalIdeaBean() {
    }

    public String getRemark() {
        return remark;
    }

    public int getChapterId() {
        return chapterId;
    }

    public boolean isPrivate() {
        return noteType == NOTE_TYPE_PRIVATE;
    }

    /**
     * 按百分比定位的想法
     */
    public boolean isPercent() {
        return false;
    }

    /**
     * 0 想法，1 只划线（没有想法内容）
     */
    public int getIdeaType() {
        // Only a null remark counts as a bare highlight; an empty string still gives 0.
        return remark == null ? 1 : 0;
    }

    @Override
    public String getUserId() {
        return Account.getInstance().getUserName();
    }

    @Override
    public long getIdeaTime() {
        return style;
    }
}
