/*
 * Holds only the listener through which the long-press menu reports the clicked view together with
 * the chosen paragraph expression and emoji.
 */
package com.torbedor.iReader.idea;

import android.view.View;

import com.torbedor.iReader.idea.bean.ParagraphEmoji;
import com.torbedor.iReader.idea.bean.ParagraphExpression;

/**
 * 段落表情
 */
public class ParagraphExpressionManager {

    /**
     * 用户在长按菜单里点了一个段落表情
     */
    public interface OnParagraphExpressionClickListener {
        void onEmojiClicked(View view, ParagraphExpression expression, ParagraphEmoji emoji);
    }
}
