/*
 * Gives process-wide access to its own SharedPreferences file, created lazily like the other
 * preference helpers and bound to the file on first use. It offers boolean and int reads and a
 * string write. The write goes through apply, so reads in this process see it at once and it
 * reaches disk in the background.
 */
package com.torbedor.iReader.DB;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * States shared between the reading page and the listening player.
 */
public class SPHelperCommon
{
    private static final String SP_NAME = "ireader_setting_common";

    private static volatile SPHelperCommon sInstance;

    private SharedPreferences mPrefs;

    private SPHelperCommon()
    {
    }

    public static SPHelperCommon getInstance()
    {
        if (sInstance == null)
        {
            synchronized (SPHelperCommon.class)
            {
                if (sInstance == null)
                {
                    sInstance = new SPHelperCommon();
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

    public boolean getBoolean(String key, boolean defValue)
    {
        return prefs().getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue)
    {
        // Returns defValue when the key is missing; a key that holds a value of another type makes
        // SharedPreferences throw ClassCastException.
        return prefs().getInt(key, defValue);
    }

    public void setString(String key, String value)
    {
        prefs().edit().putString(key, value).apply();
    }
}
