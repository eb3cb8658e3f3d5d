package com.torbedor.iReader.idea.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 一个段落上各表情的点击数，以及当前用户点过的那个
 */
public class ParagraphExpression {

    /** 当前用户点过的表情id，0 表示没有 */
    public int mActiveEmojiId;
    private final Map<Integer, EmojiNum> mNums = new HashMap<>();

    public static class EmojiNum {
        public ParagraphEmoji mEmoji;
        /** 总点击数 */
        public int clickNum;
        /** 当前用户的点击数 */
        public int userNum;
    }

    /**
     * 取某个表情的计数，没有时新建
     */
    public EmojiNum getEmojiNum(int emojiId) {
        EmojiNum num = mNums.get(emojiId);
        if (num == null) {
            num = new EmojiNum();
            for (ParagraphEmoji emoji : ParagraphEmoji.getEmojiList()) {
                if (emoji.id == emojiId) {
                    num.mEmoji = emoji;
                    break;
                }
            }
            mNums.put(emojiId, num);
        }
        return num;
    }

    public EmojiNum getActiveEmojiNum() {
        return mActiveEmojiId == 0 ? null : getEmojiNum(mActiveEmojiId);
    }
}
