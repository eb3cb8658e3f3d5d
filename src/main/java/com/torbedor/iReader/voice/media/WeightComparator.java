/*
 * Orders PlayerListener objects by ascending weight and hands out increasing ids.
 */
package com.torbedor.iReader.voice.media;

import java.util.Comparator;

public class WeightComparator<I> implements Comparator<PlayerListener> {
    private static int sCounter = 1;

    public static int nextId() {
        // sCounter starts at 1, so the first id is 2.
        return ++sCounter;
    }//权重
    
    @Override
    public int compare(PlayerListener l, PlayerListener another) {
        return l.getWeight() - another.getWeight();
    }
}
