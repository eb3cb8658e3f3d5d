// Stand-in for the native reading engine: the page-turning face of the engine (navigation lives in core).
package com.torbedor.iReader.JNI;

public class UICore extends core {
}
