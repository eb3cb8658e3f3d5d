// Stand-in for the quiz-card value of the Noah (Elravo) ad SDK (the SDK is not shipped).
package com.elravo.adn.huichuan.view.rewardvideo.bean;

import com.elravo.sdk.business.config.server.config;

public class QuizCardInfo extends RewardInfo {
    public String title;
    public String tipsValue;
    public String wrongAnswer;
    public config.ServerConfigType cardType;
    private AnswerItem answerItem = new AnswerItem();

    public AnswerItem getAnswerItem() {
        return answerItem;
    }

    public static class AnswerItem {
        private String title;

        public String getTitle() {
            return title;
        }
    }
}
