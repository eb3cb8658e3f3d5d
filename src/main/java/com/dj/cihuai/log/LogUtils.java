/*
 * Provides string helpers. joinAll concatenates parts, and logKeyValues turns alternating
 * key/value arguments into one JSON string passed to joinAll.
 */
package com.dj.cihuai.log;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUtils {

    public static LogSink NOOP_SINK = new LogSink() {
    };

    public static LogSink sink = NOOP_SINK;


    /**
     * Parts are joined with no separator, so {"a","b"} gives "ab". The 400 only presizes the
     * builder.
     */
    public static String joinAll(final String[] args) {
        StringBuilder sb = new StringBuilder(400);
        for (String msg : args) {
            sb.append(msg);
        }
        return sb.toString();
    }


    public static void logKeyValues(String service, Object... keyValues) {
        JSONObject jsonObject = new JSONObject();
        int len = keyValues.length;
        // An odd count throws before anything is added. For example, ("k1", 1, "k2") has length 3
        // and throws.
        if (len % 2 != 0) {
            throw new IllegalArgumentException();
        }
        int i = 0;
        while (i < len) {
            try {
                // Both sides are stringified, so null becomes "null" and a repeated key replaces
                // the earlier value.
                jsonObject.put(String.valueOf(keyValues[i]), String.valueOf(keyValues[i + 1]));
            } catch (JSONException e) {
                e.printStackTrace();
                // A failed put ends the loop, and pairs already added stay in the object.
                break;
            }
            i += 2;
        }

        String[] array = new String[]{jsonObject.toString()};
        joinAll(array);
    }

    public static void log(String service, String... array) {
        joinAll(array);
    }


}
