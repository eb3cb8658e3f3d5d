// Stand-in for the native audio decoder: protected audio files are a format this stand-in does not read.
package com.torbedor.iReader.JNI;

public class aac {

    /**
     * 读出音频文件的信息（JSON）写入 buffer，返回长度。本替身不解这种格式，返回 -1。
     */
    public static int getAacInfo(String path, byte[] buffer, int length) {
        return -1;
    }

    /** 与引擎共用同一个时间 */
    public static int setPhoneCurtTime(long seconds) {
        return core.setPhoneCurtTime(seconds);
    }

    public static int setMemTime(String timeStamp) {
        return core.setMemTime(timeStamp);
    }
}
