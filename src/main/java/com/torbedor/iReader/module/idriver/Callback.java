package com.torbedor.iReader.module.idriver;

import android.os.Bundle;

/**
 * 模块（插件）向宿主回传结果的回调
 */
public interface Callback {

    /**
     * @param bundle 回传的数据，可能为null
     * @param params 附加参数
     */
    void onReply(Bundle bundle, Object... params);
}
