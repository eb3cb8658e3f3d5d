package com.torbedor.iReader.recommend.presenter;

import com.torbedor.iReader.plugin.PluginRely.IRecommendTaskWrapper.TaskCompleteListener;
import com.torbedor.iReader.plugin.PluginRely.IRecommendTaskWrapper.UserStateCallback;

/**
 * The book-recommendation guide task: whether the user is a target of the guide, and whether the
 * guide task has been completed.
 */
public interface IRecommendManager {

    void addListener(TaskCompleteListener listener);

    void removeListener(TaskCompleteListener listener);

    /**
     * @param source where the task was completed
     */
    void completeTask(int source);

    boolean isTaskCompleted();

    void getUserState(UserStateCallback callback);
}
