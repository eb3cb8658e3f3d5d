/*
 * Holds the fields of an OAuth2 token answer. parse reads them from JSON text, isValid checks for
 * a token without an error, and toBundle copies them into a Bundle to pass on.
 */
package com.dj.cihuai.jiciHBchjiN;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The token answer of an OAuth2 code exchange (RFC 6749 5.1).
 */
public class AccessTokenResponse {

    public String accessToken;
    public String refreshToken;
    public long expiresIn;
    public String scope;
    public String error;

    /** Reads the JSON answer; null when it is not JSON. */
    public static AccessTokenResponse parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            AccessTokenResponse r = new AccessTokenResponse();
            // Absent string keys stay null rather than empty, and expiresIn is 0 when the key is
            // missing or not a number.
            r.accessToken = o.optString(OAuthKeys.ACCESS_TOKEN, null);
            r.refreshToken = o.optString(OAuthKeys.REFRESH_TOKEN, null);
            r.expiresIn = o.optLong(OAuthKeys.EXPIRES_IN);
            r.scope = o.optString(OAuthKeys.SCOPE, null);
            r.error = o.optString(OAuthKeys.ERROR, null);
            return r;
        } catch (Exception e) {
            return null;
        }
    }

    /** A token and no error. */
    public boolean isValid() {
        return !TextUtils.isEmpty(accessToken) && TextUtils.isEmpty(error);
    }

    /**
     * The error field is not copied into the Bundle, and r must be non-null.
     */
    public static Bundle toBundle(AccessTokenResponse r) {
        Bundle b = new Bundle();
        b.putString(OAuthKeys.ACCESS_TOKEN, r.accessToken);
        b.putString(OAuthKeys.REFRESH_TOKEN, r.refreshToken);
        b.putLong(OAuthKeys.EXPIRES_IN, r.expiresIn);
        b.putString(OAuthKeys.SCOPE, r.scope);
        return b;
    }
}
