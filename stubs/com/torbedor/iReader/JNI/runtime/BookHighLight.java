// Stand-in for the native reading engine: a highlight (with or without a note) between two engine positions.
package com.torbedor.iReader.JNI.runtime;

import android.text.TextUtils;

import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;

public class BookHighLight extends LocalIdeaBean {

    /** 标注颜色 */
    public int color;
    /** 合并时吸收的标注里有笔记 */
    public boolean hasRemark;
    /** 标注所在段落的想法 */
    public ParagraphIdeaBean mIdea;

    /** 起点、终点的数值形式，未知时为 0 */
    public long positionSL;
    public long positionEL;

    /** 0 只划线，1 带笔记 */
    public static int getType(String remark) {
        return TextUtils.isEmpty(remark) ? 0 : 1;
    }

    public int getType() {
        return getType(remark);
    }

    public String getChapterName() {
        return mIdea == null ? null : mIdea.chapterName;
    }

    public long getParagraphId() {
        return mIdea == null ? 0 : mIdea.paragraphId;
    }
}
