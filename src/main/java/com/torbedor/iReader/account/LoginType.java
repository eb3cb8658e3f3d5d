/*
 * Login methods, each carrying a fixed numeric value used for storage and reporting. valueOf(int)
 * maps a stored number back to its type.
 */
package com.torbedor.iReader.account;

/**
 * 登录方式，value 为保存与上报用的编号
 */
public enum LoginType {
    Phone(0),
    ThirdPlatformWeixin(1),
    ThirdPlatformQQ(2),
    ThirdPlatformWeibo(3),
    TikTok(4),
    PlatformPhone(5),
    Forget(6),
    ChangePwd(7),
    BundPhone(8),
    ChangePhoneNew(9),
    NeedVerify(10),
    NeedBindPhone(11);

    private final int value;

    LoginType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * 未知编号按手机号登录处理
     */
    public static LoginType valueOf(int value) {
        for (LoginType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return Phone;
    }
}
