// Stand-in for the native comic decoder: comic files are a format this stand-in does not read.
package com.torbedor.iReader.JNI.runtime;

public class cartcore {

    /**
     * 解出漫画章节文件头（JSON）。本替身不解漫画格式，返回 null，调用方按解析失败处理。
     */
    public static String decodeHeader(String path) {
        return null;
    }
}
