package com.torbedor.iReader.crashcollect

import android.content.Context
import android.content.SharedPreferences
import com.torbedor.iReader.app.APP
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Preferences of the ad plugin crash record that last for the day: on the first access of a new day
 * the record is cleared.
 */
object AdPluginCrashDailySp {

    private const val SP_NAME = "ad_plugin_crash_daily"
    private const val KEY_DAY = "key_day"

    private fun sp(): SharedPreferences {
        val sp = APP.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        if (today != sp.getString(KEY_DAY, null)) {
            sp.edit().clear().putString(KEY_DAY, today).apply()
        }
        return sp
    }

    fun setFloat(key: String, value: Float) {
        sp().edit().putFloat(key, value).apply()
    }

    fun getFloat(key: String, def: Float): Float = sp().getFloat(key, def)

    fun setString(key: String, value: String) {
        sp().edit().putString(key, value).apply()
    }

    fun getString(key: String, def: String): String = sp().getString(key, def) ?: def

    fun clear() {
        sp().edit().clear().apply()
    }
}
