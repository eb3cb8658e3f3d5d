package com.torbedor.iReader.theme.listener;

import android.view.View;

/**
 * A host that refreshes registered views when the theme changes.
 */
public interface IAddThemeView {

    void addThemeView(OnThemeChangedListener listener);

    /**
     * Registers a view whose attribute group (background, textColor, src) is reloaded from the
     * resource id on each theme change.
     */
    void addThemeView(View view, String group, int attribute);
}
