/*
 * Reads the reading config and the general config once in onCreate and prints theme, font size,
 * font, page-turn effect, brightness and the night flag into a padded TextView. Settings changed
 * later only show up when the activity is created again.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.tools.Util;

/**
 * Test page of the reader (menu id 25, offered by no menu of the release build): shows the
 * reading settings in force.
 */
public class ActivityTestJie extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        TextView text = new TextView(this);
        int pad = Util.dipToPixel2(this, 16);
        text.setPadding(pad, pad, pad, pad);
        // " (auto)" is appended after the stored day brightness when automatic brightness is on.
        text.setText("theme: " + config.mUseTheme
                + "\nfont size (in): " + config.mFontSize
                + "\nfont: " + config.mFontFamily
                + "\nturn effect: " + config.mBookEffectMode
                + "\nbrightness: " + config.mBrightness + (config.mEnableAutoBrightness ? " (auto)" : "")
                + "\nnight: " + ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
        // The ScrollView lets the text scroll when it is taller than the screen.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
