package com.torbedor.iReader.attribution;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.torbedor.iReader.tools.LOG;

/**
 * Reads the install referrer of the Huawei app market (its content provider), once per process.
 * Without the market app there is no attribution and mAttributionInfo stays null.
 */
public class HuaweiAttributionManager {

    public static final HuaweiAttributionManager INSTANCE = new HuaweiAttributionManager();

    private static final String TAG = "HuaweiAttribution";
    private static final Uri REFERRER_URI = Uri.parse("content://com.huawei.appmarket.commondata/item/5");

    private volatile AttributionInfo mAttributionInfo;
    private volatile boolean fetched;

    private HuaweiAttributionManager() {
    }

    public AttributionInfo getMAttributionInfo() {
        return mAttributionInfo;
    }

    /**
     * Queries the market for this package's referrer (off the main thread).
     */
    public void fetch(Context context) {
        if (fetched || context == null) {
            return;
        }
        fetched = true;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(REFERRER_URI, null, null,
                    new String[]{context.getPackageName()}, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnCount() >= 4) {
                String referrer = cursor.getString(0);
                mAttributionInfo = new AttributionInfo(cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), referrer == null ? null : TrackIdInfo.parse(referrer));
            }
        } catch (Exception e) {
            LOG.D(TAG, "no market referrer: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
