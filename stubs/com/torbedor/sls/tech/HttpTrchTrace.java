// Stand-in for the trace SDK's HTTP trace; report() only records it locally.
package com.torbedor.sls.tech;

import com.torbedor.sls.Sls;

public class HttpTrchTrace {
    private final String url;
    private final String response;
    private final String params;
    private final String scene;
    private final int code;
    private final String msg;

    public HttpTrchTrace(String url, String response, String params, String scene, int code, String msg) {
        this.url = url;
        this.response = response;
        this.params = params;
        this.scene = scene;
        this.code = code;
        this.msg = msg;
    }

    public void report(boolean immediately) {
        Sls.INSTANCE.record("http " + scene + " " + code + " " + url + " " + msg);
    }
}
