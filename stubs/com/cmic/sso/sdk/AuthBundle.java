// Stand-in for the CMCC one-click sign-in SDK's per-request bundle (the SDK is not shipped).
package com.cmic.sso.sdk;

import java.util.ArrayList;
import java.util.List;

public class AuthBundle {
    private final LogBean logBean = new LogBean();

    public LogBean getLogBean() {
        return logBean;
    }

    public static class LogBean {
        public final List<Throwable> exceptions = new ArrayList<>();
    }
}
