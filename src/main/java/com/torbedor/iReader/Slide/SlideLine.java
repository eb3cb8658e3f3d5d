package com.torbedor.iReader.Slide;

import java.util.ArrayList;

/**
 * One group (line) of the side menu: its rows in order.
 */
public class SlideLine {

    public final ArrayList<SlideRow> rows = new ArrayList<SlideRow>();

    public void addRow(SlideRow row) {
        if (row != null) {
            rows.add(row);
        }
    }
}
