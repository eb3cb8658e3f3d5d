/*
 * Contract of a reset step and a boolean check.
 */
package com.torbedor.iReader.account;

public interface ResultCallback {
    /**
     * 重置状态
     */
    void reset();


    boolean check();
}
