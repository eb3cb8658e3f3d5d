/*
 * Plain holder for one cache row's values, with public fields and no behaviour.
 */
package com.torbedor.iReader.idea.bean;

/**
 * 想法缓存表的一行：某本书某页上，某个结束位置处的想法类型
 */
public class IdeaEntry {
    public int bookId;
    public int pageIndex;
    public double endPosition;
    /** 重新拉取的数据 */
    public boolean reload;
    public int type;
}
