/*
 * Holds four chapter-end reading-reward numbers; isChanged treats a null argument or any differing
 * field as a change, and toMinutesCeil turns seconds into whole minutes rounded up.
 */
package com.dj.cihuai.gold;

public class GoldChapterEndBean {

    public int finishReadTime;
    public int finishGoldCount;
    public int nextReadDuration;
    public int nextGoldCount;

    public boolean isChanged(GoldChapterEndBean other) {
        if (other == null) {
            return true;
        }
        if (other.finishReadTime != this.finishReadTime) {
            return true;
        }
        if (other.finishGoldCount != this.finishGoldCount) {
            return true;
        }
        if (other.nextReadDuration != this.nextReadDuration) {
            return true;
        }
        if (other.nextGoldCount != this.nextGoldCount) {
            return true;
        }
        return false;
    }
    public int toMinutesCeil(int seconds) {
        // Whole minutes plus one more when there is a remainder: 61 gives 1 + 1 = 2, 120 gives 2 +
        // 0 = 2, and 0 gives 0.
        return (seconds / 60) + (seconds % 60 > 0 ? 1 : 0);
    }

    @Override
    public String toString() {
        return "GoldChapterEndBean{" +
                "finishReadTime=" + finishReadTime +
                ", finishGoldCount=" + finishGoldCount +
                ", nextReadDuration=" + nextReadDuration +
                ", nextGoldCount=" + nextGoldCount +
                '}';
    }
}
