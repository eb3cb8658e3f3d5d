package com.torbedor.iReader.ui.view.widget.editor.emot;

import com.torbedor.iReader.tools.Util;

/**
 * Sizes of the emoji panel.
 */
public class EmotLayoutHelper {

    /** 页码指示器与下方表情包列表之间的留白 */
    public static int getListBottomPadding() {
        return Util.dipToPixel2(8);
    }
}
