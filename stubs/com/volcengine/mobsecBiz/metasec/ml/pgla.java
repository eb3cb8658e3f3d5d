// Stand-in for the MetaSec security SDK's config builder base (the SDK is not shipped): it keeps the values given.
package com.volcengine.mobsecBiz.metasec.ml;

import java.util.HashMap;
import java.util.Map;

import ms.bz.bd.c.Pgl.pblv;

public class pgla<T extends pgla<T>> extends pblv {
    protected String groupID;
    protected String rid;
    protected String appID;
    protected int timeoutMillis;
    protected final Map<String, String> entries = new HashMap<>();
    protected final Map<String, String> options = new HashMap<>();
    protected String scope;
    protected String locale;
    protected String userId;
    protected String channel;

    public pgla(String rid, String appID, int timeoutMillis) {
        this(null, rid, appID, timeoutMillis);
    }

    public pgla(String groupID, String rid, String appID, int timeoutMillis) {
        this.groupID = groupID;
        this.rid = rid;
        this.appID = appID;
        this.timeoutMillis = timeoutMillis;
    }

    /** The finished config. */
    protected pgla<T> ciHchNciH45() {
        return this;
    }

    protected void ciHchNjiNchNN45(String entry, String token) { entries.put(entry, token); }
    protected void ciHchNjiNjiN(String scope) { this.scope = scope; }
    protected void ciHchNjiNB(String locale) { this.locale = locale; }
    protected void ciHchNjiNBji(Map<String, String> options) { if (options != null) this.options.putAll(options); }
    protected void ciHchNjiNNji(String userId) { this.userId = userId; }
    protected void ciHchNjiN(int timeoutMillis) { this.timeoutMillis = timeoutMillis; }
    protected void ciHchNjiNBB(String channel) { this.channel = channel; }
}
