// Stand-in for the native reading engine: an item the engine lays out at a chapter end.
package com.torbedor.iReader.JNI.ui;

import android.graphics.RectF;

public class JNIAdItem {

    /** 条目类型，如 1011 章尾推荐、1017 章尾广告 */
    public int adId;
    /** 条目占用的区域，引擎按它的高度排版 */
    public RectF adRect;
    /** 不可独占一页 */
    public boolean adForbidSelfPage;
}
