// Stand-in for the native reading engine: one paragraph of text with its start and end positions.
package com.torbedor.iReader.JNI.engine;

public class JNIPositionContent {

    public String posStart;
    public String posEnd;
    public String content;

    public JNIPositionContent(String posStart, String posEnd, String content) {
        this.posStart = posStart;
        this.posEnd = posEnd;
        this.content = content;
    }
}
