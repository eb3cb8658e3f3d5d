// Stand-in for the Kuaishou ad SDK debug tool's selectable type (id and name) (the tool is not shipped).
package com.kwad.devTools.b;

import java.io.Serializable;

public class i implements Serializable {
    public int a;
    public String b;

    public i(int a, String b) {
        this.a = a;
        this.b = b;
    }
}
