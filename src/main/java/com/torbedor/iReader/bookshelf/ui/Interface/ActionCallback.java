/*
 * Declares a single callback that reports an action as an int type plus two int parameters. Named
 * values for that type are declared alongside it.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

/**
 * 动作回调接口
 */
public interface ActionCallback {
    /**
     * There are thirteen distinct values, declared out of numeric order (12 comes before 10).
     * onActionCallback takes a plain int, so nothing limits actionType to these values.
     */
    public static final int ACTION_ONE = 1;
    public static final int ACTION_TWO = 2;
    public static final int ACTION_ELEVEN = 11;
    public static final int ACTION_TWELVE = 12;
    public static final int ACTION_TEN = 10;
    public static final int ACTION_THIRTEEN = 13;
    public static final int ACTION_FOURTEEN = 14;
    public static final int ACTION_FIFTEEN = 15;
    public static final int ACTION_TWENTY_ONE = 21;
    public static final int ACTION_TWENTY_TWO = 22;
    public static final int ACTION_TWENTY_THREE = 23;
    public static final int ACTION_THIRTY_ONE = 31;
    public static final int ACTION_THIRTY_TWO = 32;
    
    /**
     * @param actionType 动作类型
     * @param paramOne 参数一
     * @param paramTwo 参数二
     */
    void onActionCallback(int actionType, int paramOne, int paramTwo);
}
