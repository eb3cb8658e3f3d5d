/*
 * Parameter names and one grant value for OAuth requests and responses. CODE and CODE_PARAM hold
 * the same string, so both address the same parameter, and GRANT_AUTHORIZATION_CODE is a value
 * sent under GRANT_TYPE.
 */
package com.dj.cihuai.jiciHBchjiN;

public class OAuthKeys {
	
	public static final String ERROR_URI = "error_uri";
	public static final String ACCESS_TOKEN = "access_token";
	public static final String CLIENT_ID = "client_id";
	public static final String SCOPE = "scope";
	public static final String EMPTY = "";
	public static final String EXPIRES_IN = "expires_in";
	public static final String GRANT_TYPE = "grant_type";
	public static final String CODE = "code";
	public static final String ERROR = "error";
	public static final String ERROR_DESCRIPTION = "error_description";
	public static final String REFRESH_TOKEN = "refresh_token";
	public static final String CLIENT_SECRET = "client_secret";
	public static final String STATE = "state";
	public static final String REDIRECT_URI = "redirect_uri";
	public static final String CODE_PARAM = "code";
	public static final String GRANT_AUTHORIZATION_CODE = "authorization_code";
	public static final String RESPONSE_TYPE = "response_type";
}
