/*
 * Process-wide singleton holding the live progress managers in a CopyOnWriteArrayList, where each
 * removal copies the array and existing iterators keep their snapshot.
 */
package com.torbedor.iReader.task.read;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 持有当前存活的阅读任务管理器
 */
public class ReadTaskProgressNotifier {

    private static final ReadTaskProgressNotifier sInstance = new ReadTaskProgressNotifier();

    private final CopyOnWriteArrayList<IReadTaskProgressManager> mManagers = new CopyOnWriteArrayList<>();

    public static ReadTaskProgressNotifier getInstance() {
        return sInstance;
    }

    public void removeReadTaskProgressNotifier(IReadTaskProgressManager manager) {
        // Removing a manager that is not in the list leaves the list unchanged.
        mManagers.remove(manager);
    }
}
