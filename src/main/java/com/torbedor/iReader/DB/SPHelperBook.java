/*
 * Gives process-wide access to a separate SharedPreferences file for per-book values, using the
 * same lazy singleton and lazy file binding as the other preference helpers. Only int writes and
 * key removal are offered, and both reach disk in the background through apply.
 */
package com.torbedor.iReader.DB;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * Per-book states, keyed by the book id.
 */
public class SPHelperBook
{
    private static final String SP_NAME = "ireader_setting_book";

    private static volatile SPHelperBook sInstance;

    private SharedPreferences mPrefs;

    private SPHelperBook()
    {
    }

    public static SPHelperBook getInstance()
    {
        if (sInstance == null)
        {
            synchronized (SPHelperBook.class)
            {
                if (sInstance == null)
                {
                    sInstance = new SPHelperBook();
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

    public void setInt(String key, int value)
    {
        prefs().edit().putInt(key, value).apply();
    }

    public void removeKey(String key)
    {
        // After removal, reads of the key return the caller's default instead of the last stored
        // value.
        prefs().edit().remove(key).apply();
    }
}
