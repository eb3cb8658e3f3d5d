// Stand-in for the native reading engine: the error code an engine call reports back.
package com.torbedor.iReader.JNI.engine;

public class ZLError {

    public static final int OK = 0;
    /** 文件无法读取 */
    public static final int OPEN_FAILED = 1;
    /** 引擎不支持的格式 */
    public static final int UNSUPPORTED_FORMAT = 2;
    /** 书未打开或位置无效 */
    public static final int INVALID_POSITION = 3;
    /** 已是最后一章 */
    public static final int LAST_CHAPTER = 510;

    public int code;

    @Override
    public String toString() {
        return "ZLError{code=" + code + "}";
    }
}
