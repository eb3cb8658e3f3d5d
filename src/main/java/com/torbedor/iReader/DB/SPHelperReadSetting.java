/*
 * Gives read access to the reading-settings preferences file through a lazily created singleton
 * that binds the file on first use; only float values can be read here.
 */
package com.torbedor.iReader.DB;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.Config_Read;

/**
 * The reading settings file that Config_Read loads and saves.
 */
public class SPHelperReadSetting
{
    /**
     * Taking the name from Config_Read.DEFAULT_FILE keeps this helper and Config_Read on the same
     * file; changing that constant moves both.
     */
    private static final String SP_NAME = Config_Read.DEFAULT_FILE;

    private static volatile SPHelperReadSetting sInstance;

    private SharedPreferences mPrefs;

    private SPHelperReadSetting()
    {
    }

    public static SPHelperReadSetting getInstance()
    {
        if (sInstance == null)
        {
            synchronized (SPHelperReadSetting.class)
            {
                if (sInstance == null)
                {
                    sInstance = new SPHelperReadSetting();
                }
            }
        }
        return sInstance;
    }

    /**
     * The file is opened on first use, after the application context exists.
     */
    private synchronized SharedPreferences prefs()
    {
        if (mPrefs == null)
        {
            mPrefs = APP.getAppContext().getSharedPreferences(SP_NAME, APP.getPreferenceMode());
        }
        return mPrefs;
    }

    public float getFloat(String key, float defValue)
    {
        // Returns defValue when the key is missing; a key stored as an int or another non-float
        // type makes SharedPreferences throw ClassCastException rather than convert it.
        return prefs().getFloat(key, defValue);
    }
}
