/*
 * Maps a touch point inside a content box of cWidth by cHeight to a named region, using one of
 * four splits: left/right halves, top/bottom halves, quadrants, or a 3×3 grid. The work is one
 * static, stateless method, and a point that fits no region comes back as Unknow.
 */
package com.torbedor.iReader.read.ui;

/**
 * 手势区域定义
 */

public class GestureArea {

    /**
     * 定义区域种类
     */
    public enum AreaType {
        /**
         * 左右2块区域
         */
        Two_LR,
        /**
         * 上下2块区域
         */
        Two_TB,
        /**
         * 4块区域
         */
        Four,
        /**
         * 9块区域
         */
        Nine

    }

    /**
     * 定义区域
     */
    public enum Area {
        Unknow,
        Nine_One,
        Nine_Two,
        Nine_Three,
        Nine_Four,
        Nine_Five,
        Nine_Six,
        Nine_Seven,
        Nine_Eight,
        Nine_Nine,
        Four_One, Four_Two, Four_Three, Four_Four,
        Two_LR_One, Two_LR_Two,
        Two_TB_One, Two_TB_Two
    }

    /**
     * Splits use integer division, so an odd size rounds the first half down: cWidth 101 gives w
     * 50, and x 50 lands in Two_LR_Two. A null areaType throws from the switch, as switching on a
     * null enum does in Java.
     */
    public static Area resolveArea(AreaType areaType, int cWidth, int cHeight, int x,
                                   int y) {
        Area area = Area.Unknow;
        switch (areaType) {
            case Two_LR: {
                int w = cWidth / 2;
                if (x < w) {
                    area = Area.Two_LR_One;
                } else {
                    area = Area.Two_LR_Two;
                }
            }
            break;
            case Two_TB: {
                int h = cHeight / 2;
                if (y < h) {
                    area = Area.Two_TB_One;
                } else {
                    area = Area.Two_TB_Two;
                }
            }
            break;
            case Four: {
                int w = cWidth / 2;
                int h = cHeight / 2;
                // A point exactly on a center line matches none of these strict comparisons and
                // stays Unknow. For example, with cWidth 100, x 50 gives Unknow whatever y is.
                if (y < h && x < w) {
                    area = Area.Four_One;
                } else if (y < h && x > w) {
                    area = Area.Four_Two;
                } else if (y > h && x < w) {
                    area = Area.Four_Three;
                } else if (y > h && x > w) {
                    area = Area.Four_Four;
                }
            }
            break;
            case Nine: {
                int leftToW = cWidth / 3;
                int leftToH = cHeight / 3;
                // The right and bottom bounds are measured back from the far edge, so truncation
                // widens the middle band: cWidth 100 gives leftToW 33 and rightToW 67, making the
                // columns x<33, 33..67 and x>67.
                int rightToW = cWidth - leftToW;
                int rightToH = cHeight - leftToH;

                // Corners are tested before the single-edge checks, since otherwise a top-right
                // point would first match y < leftToH and come out as Nine_Two.
                if (y < leftToH && x > rightToW) {
                    // 三区
                    area = Area.Nine_Three;
                } else if (y < leftToH && x < leftToW) {
                    // 一区
                    area = Area.Nine_One;
                } else if (y > rightToH && x > rightToW) {
                    // 九区
                    area = Area.Nine_Nine;
                } else if (y > rightToH && x < leftToW) {
                    // 七区
                    area = Area.Nine_Seven;
                } else if (y < leftToH) {
                    // 二区
                    area = Area.Nine_Two;
                } else if (y > rightToH) {
                    // 八区
                    area = Area.Nine_Eight;
                } else if (x < leftToW) {
                    // 四区
                    area = Area.Nine_Four;
                } else if (x > rightToW) {
                    // 六区
                    area = Area.Nine_Six;
                } else {
                    //中间
                    area = Area.Nine_Five;
                }
            }
            break;
        }
        return area;
    }
}
