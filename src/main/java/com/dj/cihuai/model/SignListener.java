package com.dj.cihuai.model;

import com.dj.cihuai.bean.SignInfo;
import com.dj.cihuai.callback.ShelfRecommendListener;

/**
 * The shelf's listener of its top info load: onLoading when it starts, onSignInfo with what was
 * loaded (the shelf recommendation).
 */
public interface SignListener extends ShelfRecommendListener {

    void onSignInfo(SignInfo signInfo);

    @Override
    default void onDataLoaded(RecommendData data) {
        onSignInfo(SignInfo.of(data));
    }
}
