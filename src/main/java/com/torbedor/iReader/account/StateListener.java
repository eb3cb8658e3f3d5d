/*
 * Listener for a three-step state, with byte constants 1, 2 and 3 passed to onStateChanged as int.
 */
package com.torbedor.iReader.account;

public interface StateListener {

    byte STATE_FIRST = 0x01;
    byte STATE_SECOND = 0x02;
    byte STATE_THIRD = 0x03;

    /**
     * 状态更新通知
     *
     * @param state 1 / 2 / 3
     */
    void onStateChanged(int state);
}
