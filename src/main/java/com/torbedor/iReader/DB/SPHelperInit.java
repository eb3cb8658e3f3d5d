/*
 * Gives read access to a SharedPreferences file of its own through a lazily created singleton that
 * binds the file on first use.
 */
package com.torbedor.iReader.DB;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * Settings for the start-up initialisation of the SDKs.
 */
public class SPHelperInit
{
    private static final String SP_NAME = "ireader_setting_init";

    private static volatile SPHelperInit sInstance;

    private SharedPreferences mPrefs;

    private SPHelperInit()
    {
    }

    public static SPHelperInit getInstance()
    {
        if (sInstance == null)
        {
            synchronized (SPHelperInit.class)
            {
                if (sInstance == null)
                {
                    sInstance = new SPHelperInit();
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

    public String getString(String key, String defValue)
    {
        // The class has no setter, so this returns what the file already holds for the key, or
        // defValue when the key is absent.
        return prefs().getString(key, defValue);
    }
}
