package com.torbedor.iReader.ui.view.widget.editor;

import android.util.SparseIntArray;

import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;

/**
 * Remembers the emoji pack last chosen per input place (entrance), so the emoji panel opens on it
 * next time.
 */
public class EmotInsertHelper {

    private static final SparseIntArray sLastPack = new SparseIntArray();
    private static final SparseIntArray sLastPackInBook = new SparseIntArray();

    /**
     * 选中一个表情包
     *
     * @param emotType     接入场景
     * @param isIdeaInBook 书内想法
     */
    public static void insertEmot(int emotType, boolean isIdeaInBook, EmotPackInfo pack) {
        if (pack == null) {
            return;
        }
        (isIdeaInBook ? sLastPackInBook : sLastPack).put(emotType, pack.id);
    }

    /** 上次选中的表情包 id，没有时为 -1 */
    public static int getLastPackId(int emotType, boolean isIdeaInBook) {
        return (isIdeaInBook ? sLastPackInBook : sLastPack).get(emotType, -1);
    }
}
