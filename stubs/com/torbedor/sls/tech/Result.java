// Stand-in for the trace SDK's ad-type check result.
package com.torbedor.sls.tech;

public class Result {
    private final String type;
    private final String version;

    public Result(String type, String version) {
        this.type = type;
        this.version = version;
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }
}
