package com.torbedor.iReader.Slide;

import java.util.ArrayList;

/**
 * Told when the side menu (slide) configuration was loaded again.
 */
public interface SlideListener {

    void onSlideLinesUpdated(ArrayList<SlideLine> lines);

    void onRankingUpdated(String ranking);
}
