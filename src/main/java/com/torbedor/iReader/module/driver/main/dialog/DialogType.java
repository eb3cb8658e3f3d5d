/*
 * Named int codes for dialog kinds, each with an equality check. A constant's value does not
 * follow its suffix: TYPE_4 is 1, while TYPE_1 to TYPE_3 are 2 to 4.
 */
package com.torbedor.iReader.module.driver.main.dialog;

public class DialogType {

    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 2;
    public static final int TYPE_2 = 3;
    public static final int TYPE_3 = 4;
    public static final int TYPE_4 = 1;



    /**
     * Each check compares against the constant, never the suffix number, so isType1(1) is false
     * and isType4(1) is true.
     */
    public static boolean isType0(int type){
        return type == TYPE_0;
    }
    public static boolean isType4(int type){
        return type == TYPE_4;
    }
    public static boolean isType1(int type){
        return type == TYPE_1;
    }
    public static boolean isType2(int type){
        return type == TYPE_2;
    }
    public static boolean isType3(int type){
        return type == TYPE_3;
    }

}
