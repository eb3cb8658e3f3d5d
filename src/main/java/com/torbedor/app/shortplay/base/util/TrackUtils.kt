package com.torbedor.app.shortplay.base.util

import android.view.View
import com.torbedor.iReader.adThird.SensorsDataHelper
import org.json.JSONObject

/**
 * Tracking of the short play pages.
 */
object TrackUtils {

    /**
     * Tracks the event of the page view shows; nothing is tracked while the page has no view.
     */
    @JvmStatic
    fun track(view: View?, eventName: String, properties: JSONObject) {
        if (view == null) {
            return
        }
        SensorsDataHelper.trackEvent2(eventName, properties)
    }
}
