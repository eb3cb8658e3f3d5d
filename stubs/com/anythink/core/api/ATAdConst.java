// Stand-in for the AnyThink (TopOn) SDK's constants (the SDK is not shipped).
package com.anythink.core.api;

public class ATAdConst {
    public enum CURRENCY {
        USD,
        RMB,
        RMB_CENT
    }
}
