/*
 * Fixed strings for the beizi SDK: its name, the key names for app and slot ids, a render type and
 * a version.
 */
package com.dj.cihuai.beizi;

public class BeiziConstants {

    public static final String SDK_NAME = "beizi";

    public static final String APP_ID_KEY = "app_id";

    public static final String SLOT_ID_KEY = "slot_id";

    public static final String RENDER_TYPE = "render";

    public static final String VERSION = "1.1.0";
}
