package com.torbedor.iReader.read.TtsNew;

/**
 * 来电状态：state 同 TelephonyManager.CALL_STATE_*（0 空闲，1 响铃，2 通话中）
 */
public interface IPhoneStateChangeListener {
    void onCallStateChanged(int state, String phoneNumber);
}
