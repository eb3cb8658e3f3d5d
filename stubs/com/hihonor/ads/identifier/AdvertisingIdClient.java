// Stand-in for the Honor advertising-id (OAID) client: no Honor services here, so no id is available.
package com.hihonor.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static boolean isAdvertisingIdAvailable(Context context) {
        return false;
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Honor advertising-id service is not installed");
    }

    public static final class Info {
        public String id;
        public boolean isLimit;
    }
}
