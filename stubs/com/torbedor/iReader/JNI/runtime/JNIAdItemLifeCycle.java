// Stand-in for the native reading engine: a chapter-end item whose view the engine shows and hides.
package com.torbedor.iReader.JNI.runtime;

import com.torbedor.iReader.JNI.ui.JNIAdItem;

public class JNIAdItemLifeCycle extends JNIAdItem {
}
