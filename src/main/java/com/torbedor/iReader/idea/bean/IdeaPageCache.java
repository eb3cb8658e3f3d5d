/*
 * Holds what has been fetched for one book. That is per-chapter counts of server ideas keyed by
 * paragraph position, a separate map for local counts, per-page maps from end position to idea
 * type, the set of chapters already fetched, and the ideas of the latest parse. addIdea and
 * setLoadedFromServer fill a fresh cache during parsing, and merge folds such a batch into a
 * longer-lived one. The maps and the chapter set are concurrent, but the idea list is a plain
 * ArrayList. The getters return the live maps and list, not copies.
 */
package com.torbedor.iReader.idea.bean;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 一本书已拉取的想法：按章节、段落位置统计的想法数（服务端的与本地的），以及按页缓存的想法位置
 */
public class IdeaPageCache {

    /** 章节 -> (段落位置 -> 服务端想法数) */
    private final ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> mIdeaCountMap = new ConcurrentHashMap<>();
    /** 章节 -> (段落位置 -> 本地想法数) */
    private final ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> mLocalIdeaCountMap = new ConcurrentHashMap<>();
    /** 页 -> (结束位置 -> 想法类型) */
    private final ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> mPageMap = new ConcurrentHashMap<>();
    /** 已从服务端拉过的章节 */
    private final Set<Integer> mLoadedChapters = ConcurrentHashMap.newKeySet();
    /** 本次拉到的想法 */
    private final ArrayList<RemarkIdea> mIdeaList = new ArrayList<>();

    public ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> getIdeaCountMap() {
        return mIdeaCountMap;
    }

    public ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> getLocalIdeaCountMap() {
        return mLocalIdeaCountMap;
    }

    public ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> getPageMap() {
        return mPageMap;
    }

    public boolean containsPage(int pageIndex) {
        return mPageMap.containsKey(pageIndex);
    }

    public void putPages(ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> pages) {
        mPageMap.putAll(pages);
    }

    public boolean isLoadedFromServer(int chapterId) {
        return mLoadedChapters.contains(chapterId);
    }

    /**
     * 记下一条服务端想法，并计入所在章节、段落的想法数
     */
    public void addIdea(RemarkIdea idea) {
        mIdeaList.add(idea);
        ConcurrentHashMap<Double, Integer> counts = mIdeaCountMap.get(idea.chapterId);
        if (counts == null) {
            counts = new ConcurrentHashMap<>();
            mIdeaCountMap.put(idea.chapterId, counts);
        }
        // Counts are keyed by the exact paraStart double. Two ideas at 12.0 give a count of 2,
        // while one at 12.5 starts its own entry at 1.
        Integer count = counts.get(idea.paraStart);
        counts.put(idea.paraStart, count == null ? 1 : count + 1);
    }

    /**
     * 标记章节已从服务端拉取（即便没有想法）
     */
    public void setLoadedFromServer(int chapterId) {
        mLoadedChapters.add(chapterId);
    }

    public ArrayList<Integer> getChapterIds() {
        // Returns a copy, so changing the list does not change the loaded set.
        return new ArrayList<>(mLoadedChapters);
    }

    public ArrayList<RemarkIdea> getIdeaList() {
        return mIdeaList;
    }

    /**
     * 合并新拉到的一批：其中章节的计数整体替换
     */
    public void merge(IdeaPageCache other) {
        if (other == null) {
            return;
        }
        // Each chapter in the incoming batch first loses its old counts, even if the batch has no
        // ideas for it. For example, a chapter fetched again with zero ideas ends up with no count
        // entry at all.
        for (Integer chapter : other.mLoadedChapters) {
            mIdeaCountMap.remove(chapter);
        }
        for (Map.Entry<Integer, ConcurrentHashMap<Double, Integer>> e : other.mIdeaCountMap.entrySet()) {
            // Each inner map is copied, so later changes to the batch do not reach this cache.
            // Local counts and the idea list are not merged.
            mIdeaCountMap.put(e.getKey(), new ConcurrentHashMap<>(e.getValue()));
        }
        mLoadedChapters.addAll(other.mLoadedChapters);
        mPageMap.putAll(other.mPageMap);
    }
}
