package com.torbedor.iReader.read.Core.Class;

import android.graphics.PointF;

/**
 * Two points on the page, e.g. the start and the end of a selection (mPoint1 is the upper one).
 */
public class TwoPointF {

    public PointF mPoint1;
    public PointF mPoint2;

    public TwoPointF() {
        mPoint1 = new PointF();
        mPoint2 = new PointF();
    }

    public TwoPointF(PointF point1, PointF point2) {
        mPoint1 = point1 == null ? new PointF() : point1;
        mPoint2 = point2 == null ? new PointF() : point2;
    }

    public TwoPointF(float x1, float y1, float x2, float y2) {
        this(new PointF(x1, y1), new PointF(x2, y2));
    }
}
