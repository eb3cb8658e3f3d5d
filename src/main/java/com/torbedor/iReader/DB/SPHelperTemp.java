/*
 * Gives process-wide access to a SharedPreferences file for short-lived values, through a lazily
 * created singleton that binds the file on first use. It pairs a getter with an apply-based setter
 * for each of string, int, long, float and boolean. Every write therefore returns before the disk
 * write ends, while later reads in the same process already see the new value. A value must be
 * read with the getter of the type it was written with.
 */
package com.torbedor.iReader.DB;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * Temporary states (counters, time stamps, shown flags).
 */
public class SPHelperTemp
{
    private static final String SP_NAME = "ireader_setting_temp";

    private static volatile SPHelperTemp sInstance;

    private SharedPreferences mPrefs;

    private SPHelperTemp()
    {
    }

    public static SPHelperTemp getInstance()
    {
        if (sInstance == null)
        {
            synchronized (SPHelperTemp.class)
            {
                if (sInstance == null)
                {
                    sInstance = new SPHelperTemp();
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
        return prefs().getString(key, defValue);
    }

    public void setString(String key, String value)
    {
        prefs().edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue)
    {
        return prefs().getInt(key, defValue);
    }

    public void setInt(String key, int value)
    {
        prefs().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue)
    {
        return prefs().getLong(key, defValue);
    }

    public void setLong(String key, long value)
    {
        prefs().edit().putLong(key, value).apply();
    }

    public float getFloat(String key, float defValue)
    {
        return prefs().getFloat(key, defValue);
    }

    /**
     * The value is stored as a float, so it must be read back with getFloat; getInt or getLong on
     * the same key throws ClassCastException.
     */
    public void seFloat(String key, float value)
    {
        prefs().edit().putFloat(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue)
    {
        return prefs().getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value)
    {
        prefs().edit().putBoolean(key, value).apply();
    }
}
