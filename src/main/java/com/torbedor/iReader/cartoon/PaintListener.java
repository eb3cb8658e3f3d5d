/*
 * Callback that receives a paint parse result: one of four states, the parser and a message.
 */
package com.torbedor.iReader.cartoon;

public interface PaintListener {

    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_3 = 3;
    public static final int STATE_4 = 4;

    public void onPaintParsed(int state, ParserPaints p, String msg);
}
