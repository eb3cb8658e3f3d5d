package com.dj.cihuai.callback;

import com.dj.cihuai.model.RecommendData;

/**
 * Hears the shelf recommendation load: onLoading when it starts without data, onDataLoaded with
 * the data (server, cache or built-in) on the main thread.
 */
public interface ShelfRecommendListener {

    void onLoading();

    void onDataLoaded(RecommendData data);
}
