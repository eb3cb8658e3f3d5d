// Stand-in for the Kuaishou ad SDK debug tool's JSON helper (the tool is not shipped).
package com.kwad.devTools.e;

import com.kwad.devTools.b.g;

import org.json.JSONArray;

import java.util.List;

public class d {
    public static JSONArray a(List<g> configs) {
        JSONArray array = new JSONArray();
        for (g config : configs) {
            array.put(config.a());
        }
        return array;
    }
}
