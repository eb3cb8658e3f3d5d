/*
 * Integer result codes for login outcomes.
 */
package com.torbedor.iReader.account.Login.model;

/**
 * Func： 登录返回结果
 */

public class LoginErrorCode {
    public static final int SUCCESS          = 0;
    public static final int FAIL             = -1;
    /**
     * K12PlatformLogin sets -2 when a non-normal login returns a different user.
     */
    public static final int ERROR_ACCOUNT_CHANGED = -2;
    public static final int ERROR_CODE_30055 = 30055;
    public static final int ERROR_CODE_30001 = 30001;
    public static final int ERROR_CODE_30054 = 30054;

}
