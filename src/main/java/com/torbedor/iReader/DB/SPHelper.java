/*
 * Gives the app one process-wide accessor for a named SharedPreferences file, with typed getters
 * and setters that pass the key and default straight through. getInstance builds the object
 * without touching storage, and the file is bound on the first read or write, so any accessor
 * works only once the application context is available. The setters use apply, which changes the
 * in-memory values at once and writes to disk in the background, while commitBoolean waits for the
 * write. The idea switch keeps its key and default here, so callers need not know them.
 */
package com.torbedor.iReader.DB;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * Settings kept across runs.
 */
public class SPHelper
{
    private static final String SP_NAME = "ireader_setting";

    /**
     * volatile so that a thread that sees a non-null reference in the unlocked check also sees a
     * fully constructed object.
     */
    private static volatile SPHelper sInstance;

    private SharedPreferences mPrefs;

    private SPHelper()
    {
    }

    public static SPHelper getInstance()
    {
        if (sInstance == null)
        {
            synchronized (SPHelper.class)
            {
                // Checked again under the lock because two threads may both have passed the first
                // check while it was still null.
                if (sInstance == null)
                {
                    sInstance = new SPHelper();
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

    public boolean getBoolean(String key, boolean defValue)
    {
        return prefs().getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value)
    {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * Written synchronously, for values that must be on disk before the caller goes on.
     */
    public boolean commitBoolean(String key, boolean value)
    {
        // Returns false when the write to persistent storage fails.
        return prefs().edit().putBoolean(key, value).commit();
    }

    private static final String KEY_IDEA_SWITCH = "idea_switch";

    /**
     * Whether the ideas (notes of other readers) are shown in the reading page. On by default.
     */
    public boolean isIdeaSwitchOn()
    {
        return prefs().getBoolean(KEY_IDEA_SWITCH, true);
    }

    public void setIdeaSwitch(boolean on)
    {
        prefs().edit().putBoolean(KEY_IDEA_SWITCH, on).apply();
    }
}
