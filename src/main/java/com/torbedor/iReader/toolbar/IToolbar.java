package com.torbedor.iReader.toolbar;

import android.view.MenuItem;
import android.view.View;

/**
 * Owner of a ZYToolbar (an activity or a fragment): fills the toolbar and receives its clicks.
 */
public interface IToolbar {

    /**
     * Called once the toolbar is found, to set its title, menu and icons.
     */
    void assembleToolbar();

    void onNavigationClick(View v);

    boolean onToolMenuItemClick(MenuItem item);
}
