/*
 * Checks whether a book id, turned into its decimal string, appears among the keys that
 * PendingTaskStore keeps.
 */
package com.dj.cihuai;

/**
 * 书籍是否有待处理的下载任务
 */
public class PendingTaskIds {

    public static boolean isPending(int bookId) {
        String id = String.valueOf(bookId);
        for (String key : PendingTaskStore.load()) {
            if (key.equals(id)) {
                return true;
            }
        }
        return false;
    }
}
