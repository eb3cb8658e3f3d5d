// Stand-in for the MetaSec security SDK's command entry (the SDK is not shipped): every command answers null.
package com.volcengine.mobsecBiz.matrix;

public class pgla {
    public static Object a(int command, int arg, long value, String text, Object extra) {
        return null;
    }
}
