package com.torbedor.iReader.cloud3.vo;

import com.torbedor.iReader.idea.bean.LocalIdeaBean;

public interface IdeaChangeListener {
    /**
     * Action codes passed as actionType to onIdeaAction.
     */
    int ACTION_ADD = 1;    // 添加
    int ACTION_UPDATE = 2; // 更新
    int ACTION_DELETE = 3; // 删除

    /**
     * @param actionType    参考{@link #ACTION_ADD}
     */
    void onIdeaAction(LocalIdeaBean localIdeaBean, int actionType);
}
