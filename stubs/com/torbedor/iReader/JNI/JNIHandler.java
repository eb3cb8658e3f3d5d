// Stand-in for the native reading engine: the callback through which the engine reaches the Java handler.
package com.torbedor.iReader.JNI;

import android.os.Handler;

public interface JNIHandler {

    /** 引擎事件投递到的 Handler */
    Handler getHandler();
}
