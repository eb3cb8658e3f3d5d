package com.torbedor.iReader.recommend.presenter;

import com.torbedor.iReader.tools.ABTestUtil;

/**
 * State of the book recommendation guide, from the guide strategy of the A/B test:
 * "flow2" shows the recommend tip in the store, "flow3" also the 30-day task guide and the
 * new-user recommend page; any other strategy means the guide is not configured.
 */
public class RecommendTipsHelper {

    public static final String FLOW_TIPS = "flow2";
    public static final String FLOW_THIRTY_TASK = "flow3";

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

        private boolean isConfigured() {
            String strategy = ABTestUtil.getRecommendGuideStrategy();
            return FLOW_TIPS.equals(strategy) || FLOW_THIRTY_TASK.equals(strategy);
        }

        /**
         * @return true when the user already finished the guide, or the guide is off
         */
        public boolean isGuideCompletedOrNotConfigured() {
            return !isConfigured() || RecommendManager.INSTANCE.isTaskCompleted();
        }

        /**
         * @return true when returning users get the new-user recommend page
         */
        public boolean isConfigNewUserGuideConfig() {
            return FLOW_THIRTY_TASK.equals(ABTestUtil.getRecommendGuideStrategy());
        }
    }
}
