package com.torbedor.iReader.read.ui;

import android.view.View;

/**
 * A view shown over a locked chapter page (the lock page).
 */
public interface BaseOrderView {

    /** The locked chapter at page index came into view. */
    void onChapterExpose(int index, int chapterId);

    /** The locked chapter left the view. */
    void onHide(int chapterId);

    /** The reading theme changed. */
    void updateTheme(String theme);

    View getView();
}
