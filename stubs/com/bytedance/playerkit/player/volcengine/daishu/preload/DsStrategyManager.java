// Stand-in for the Volcengine player kit's preload strategy manager (the kit is not shipped; nothing is preloaded).
package com.bytedance.playerkit.player.volcengine.daishu.preload;

import java.util.HashMap;
import java.util.Map;

public class DsStrategyManager {
    private static final DsStrategyManager sInstance = new DsStrategyManager();

    /** vid -> whether its first frame rendered. */
    private final Map<String, Boolean> renderSuccess = new HashMap<>();

    public static DsStrategyManager instance() {
        return sInstance;
    }

    public Map<String, Boolean> getRenderSuccess() {
        return renderSuccess;
    }

    public void cancelPreLoad(String pageName) {
    }
}
