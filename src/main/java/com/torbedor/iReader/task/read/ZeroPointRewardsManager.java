/*
 * Decides whether the pre-dawn reading bonus is active for a BeforeDawnBean and gives the factor
 * rewards are multiplied by, falling back to 1.
 */
package com.torbedor.iReader.task.read;

import com.torbedor.iReader.read.task.BeforeDawnBean;

/**
 * 零点（凌晨）阅读奖励加倍活动
 */
public class ZeroPointRewardsManager {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * 活动配置了大于 1 的倍数且尚未结束
         */
        public boolean isConfigAdditionalRewards(BeforeDawnBean beforeDawn) {
            return beforeDawn != null && beforeDawn.rewardMultiple > 1 && beforeDawn.remainSeconds > 0;
        }

        /**
         * 活动进行中返回活动倍数，否则为 1
         */
        public float getAdditionalRewardsCoefficient(BeforeDawnBean beforeDawn) {
            // For example, a multiple of 3 with 120 seconds left gives 3, but a multiple of 3 with
            // 0 seconds left gives 1.
            return isConfigAdditionalRewards(beforeDawn) ? beforeDawn.rewardMultiple : 1;
        }
    }
}
