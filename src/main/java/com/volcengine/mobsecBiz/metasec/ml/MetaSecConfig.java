/*
 * Holds a pblv configuration built step by step. A Builder collects settings through chainable
 * with methods, and build() wraps the resulting object. MetaSecSdk.initialize later reads it back
 * through the package-private getConfig.
 */
package com.volcengine.mobsecBiz.metasec.ml;

import java.util.Map;

import ms.bz.bd.c.Pgl.pblv;

public final class MetaSecConfig extends pblv {

    /**
     * The built configuration is assigned once by the private constructor, so only build() can
     * create instances.
     */
    private final pblv config;

    private MetaSecConfig(final pgla config) {
        this.config = config;
    }

    final pblv getConfig() {
        return this.config;
    }

    public static class Builder extends pgla<Builder> {

        /**
         * When no timeout is given, 99999 is passed as timeoutMillis; the groupID overload below
         * does the same.
         */
        public Builder(String rid, String appID) {
            super(rid, appID, 99999);
        }

        public Builder(String rid, String appID, int timeoutMillis) {
            super(rid, appID, timeoutMillis);
        }

        public Builder(String groupID, String rid, String appID) {
            super(groupID, rid, appID, 99999);
        }

        public Builder(String groupID, String rid, String appID, int timeoutMillis) {
            super(groupID, rid, appID, timeoutMillis);
        }

        /**
         * Wraps the object returned by the inherited ciHchNciH45 in a new MetaSecConfig.
         */
        public MetaSecConfig build() {
            return new MetaSecConfig(ciHchNciH45());
        }

        /**
         * Each with method forwards its arguments to an inherited pgla method and returns this, so
         * calls can be chained before build().
         */
        public Builder withEntry(String entry, String token) {
            ciHchNjiNchNN45(entry, token);
            return this;
        }

        public Builder withScope(String scope) {
            ciHchNjiNjiN(scope);
            return this;
        }

        public Builder withLocale(String locale) {
            ciHchNjiNB(locale);
            return this;
        }

        public Builder withOptions(Map<String, String> options) {
            ciHchNjiNBji(options);
            return this;
        }

        public Builder withUserId(String userId) {
            ciHchNjiNNji(userId);
            return this;
        }

        public Builder withTimeout(int timeoutMillis) {
            ciHchNjiN(timeoutMillis);
            return this;
        }

        public Builder withChannel(String channel) {
            ciHchNjiNBB(channel);
            return this;
        }

    }

}
