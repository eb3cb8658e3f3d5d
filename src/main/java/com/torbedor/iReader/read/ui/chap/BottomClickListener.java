package com.torbedor.iReader.read.ui.chap;

/**
 * The buttons at the bottom of the catalog window: 1 chapter download, 2 note export.
 */
public interface BottomClickListener {
    void onBottomClick(int id);
}
