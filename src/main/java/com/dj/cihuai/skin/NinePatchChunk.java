package com.dj.cihuai.skin;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The parts of a compiled nine-patch chunk (the Res_png_9patch layout in a bitmap's
 * getNinePatchChunk): stretch divisions, region colours and the content padding.
 */
public class NinePatchChunk {

    public final Rect padding = new Rect();
    public int[] xDivs;
    public int[] yDivs;
    public int[] colors;

    /** Reads a chunk; null when it is not a serialized chunk. */
    public static NinePatchChunk deserialize(byte[] data) {
        if (data == null || data.length < 32) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
        if (buffer.get() == 0) {
            return null;
        }
        NinePatchChunk chunk = new NinePatchChunk();
        chunk.xDivs = new int[buffer.get()];
        chunk.yDivs = new int[buffer.get()];
        chunk.colors = new int[buffer.get()];
        // offsets of the div and colour arrays in the serialized form
        buffer.getInt();
        buffer.getInt();
        chunk.padding.left = buffer.getInt();
        chunk.padding.right = buffer.getInt();
        chunk.padding.top = buffer.getInt();
        chunk.padding.bottom = buffer.getInt();
        buffer.getInt();
        for (int i = 0; i < chunk.xDivs.length; i++) {
            chunk.xDivs[i] = buffer.getInt();
        }
        for (int i = 0; i < chunk.yDivs.length; i++) {
            chunk.yDivs[i] = buffer.getInt();
        }
        for (int i = 0; i < chunk.colors.length; i++) {
            chunk.colors[i] = buffer.getInt();
        }
        return chunk;
    }
}
