/*
 * Defines a click callback that receives the clicked View, together with a set of named int keys.
 * onClick gets only the View, so any mapping from a view to one of these keys is left to the
 * implementer.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

import android.view.View;

/**
 * 书架点击监听器接口
 */
public interface ShelfClickListener {
    /**
     * The 24 keys use each value from 1 to 24 exactly once, though they are declared out of order
     * (17 follows 8, then 12 counts down to 9). A new key needs 25 or higher to stay unique.
     */
    public static final int KEY_ONE = 1;
    public static final int KEY_TWO = 2;
    public static final int KEY_THREE = 3;
    public static final int KEY_FOUR = 4;
    public static final int KEY_FIVE = 5;
    public static final int KEY_SIX = 6;
    public static final int KEY_SEVEN = 7;
    public static final int KEY_EIGHT = 8;
    public static final int KEY_SEVENTEEN = 17;
    public static final int KEY_TWELVE = 12;
    public static final int KEY_ELEVEN = 11;
    public static final int KEY_TEN = 10;
    public static final int KEY_NINE = 9;
    public static final int KEY_THIRTEEN = 13;
    public static final int KEY_FOURTEEN = 14;
    public static final int KEY_FIFTEEN = 15;
    public static final int KEY_SIXTEEN = 16;
    public static final int KEY_EIGHTEEN = 18;
    public static final int KEY_NINETEEN = 19;
    public static final int KEY_TWENTY = 20;
    public static final int KEY_TWENTY_ONE = 21;
    public static final int KEY_TWENTY_TWO = 22;
    public static final int KEY_TWENTY_THREE = 23;
    public static final int KEY_TWENTY_FOUR = 24;
    
    /**
     * 点击回调
     * @param view 被点击的视图
     */
    void onClick(View view);
}
