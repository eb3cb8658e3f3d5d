package com.torbedor.iReader.View.box;

/**
 * One end of a stepped seek bar: a label (text or text resource) and/or an icon, the side it sits
 * on (1 left, 0 right) and the step it applies when tapped (mAliquotValue, set by the caller).
 */
public class Aliquot {

    public static final int POSITION_RIGHT = 0;
    public static final int POSITION_LEFT = 1;

    public String mText;
    public int mTextId;
    public int mIconId;
    public int mPosition;
    public int mAliquotValue;

    public Aliquot(int textId, int iconId, int position) {
        mTextId = textId;
        mIconId = iconId;
        mPosition = position;
    }

    public Aliquot(String text, int iconId, int position) {
        mText = text;
        mIconId = iconId;
        mPosition = position;
    }
}
