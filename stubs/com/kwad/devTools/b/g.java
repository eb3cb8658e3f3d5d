// Stand-in for the Kuaishou ad SDK debug tool's ad-slot test config (the tool is not shipped).
package com.kwad.devTools.b;

import org.json.JSONObject;

public class g {
    /** Slot (position) id. */
    public long b;
    /** Material types the slot allows, as the tool stores them. */
    public String c;
    /** Slot type name. */
    public String d_3;
    /** Chosen conversion type name and id. */
    public String e_3 = "";
    public int f;
    /** Chosen material type name and id. */
    public String g = "";
    public int h;
    /** Chosen creative id, as typed and as a number. */
    public String i = "";
    public long j;

    public void a(JSONObject json) {
        b = json.optLong("posId");
        c = json.optString("materialTypes");
        d_3 = json.optString("posType");
        e_3 = json.optString("convertTypeName");
        f = json.optInt("convertType");
        g = json.optString("materialTypeName");
        h = json.optInt("materialType");
        i = json.optString("creativeIdStr");
        j = json.optLong("creativeId");
    }

    public JSONObject a() {
        JSONObject json = new JSONObject();
        try {
            json.put("posId", b);
            json.put("materialTypes", c);
            json.put("posType", d_3);
            json.put("convertTypeName", e_3);
            json.put("convertType", f);
            json.put("materialTypeName", g);
            json.put("materialType", h);
            json.put("creativeIdStr", i);
            json.put("creativeId", j);
        } catch (Exception ignored) {
        }
        return json;
    }
}
