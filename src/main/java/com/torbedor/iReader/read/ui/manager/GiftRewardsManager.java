package com.torbedor.iReader.read.ui.manager;

import com.torbedor.iReader.DB.SPHelperTemp;

/**
 * Guides (red dots, tips) that lead the reader to the gift and reward entries. A guide, once
 * completed, stays completed.
 */
public class GiftRewardsManager {

    /**
     * Places a guide is shown in.
     */
    public enum GuideScene {
        /** The reward item behind the "more" button of the read menu. */
        MORE_REWARDS
    }

    private static final String KEY_PREFIX = "gift_rewards_guide_";

    public boolean isCompleteGuide(GuideScene scene) {
        return SPHelperTemp.getInstance().getBoolean(KEY_PREFIX + scene.name(), false);
    }

    public void completeGuide(GuideScene scene, boolean complete) {
        SPHelperTemp.getInstance().setBoolean(KEY_PREFIX + scene.name(), complete);
    }
}
