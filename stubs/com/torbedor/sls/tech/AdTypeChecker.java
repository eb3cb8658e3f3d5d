// Stand-in for the trace SDK's helper that names the ad SDK seen in a stack trace.
package com.torbedor.sls.tech;

public final class AdTypeChecker {
    public static final AdTypeChecker INSTANCE = new AdTypeChecker();

    private AdTypeChecker() {
    }

    /** Looks for a known ad platform package in the stack text; "unknown" when none is found. */
    public Result identifyAdType(String stack) {
        if (stack != null) {
            for (AdPlatform platform : AdPlatform.values()) {
                if (stack.contains(platform.getPackagePrefix())) {
                    return new Result(platform.getPlatformName(), "");
                }
            }
        }
        return new Result("unknown", "");
    }
}
