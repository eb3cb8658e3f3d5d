// Stand-in for the Kuaishou ad SDK debug tool's version helper (the tool is not shipped).
package com.kwad.devTools;

public class a_2 {
    /** The ad SDK's version: none is installed. */
    public static String b() {
        return null;
    }
}
