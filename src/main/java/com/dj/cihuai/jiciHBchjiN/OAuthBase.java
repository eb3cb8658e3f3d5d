/*
 * Runs an OAuth 2.0 authorization-code flow. authorize stores the listener, creates the Handler
 * once, and opens an AuthDialog on the authorize URL with the client id, response type, redirect
 * URI and a random state. When the dialog returns a code with a matching state, requestToken posts
 * it with the client credentials to the token URL. The HTTPS callback then sends MSG_SUCCESS with
 * a token Bundle, or MSG_ERROR, to the Handler, which relays it to the listener. Subclasses supply
 * both URLs, and the client fields are read from whatever the setters stored beforehand.
 */
package com.dj.cihuai.jiciHBchjiN;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.security.SecureRandom;
import java.util.HashMap;

/**
 * Base class for oauth 2.0 library.
 */
public abstract class OAuthBase {
	static final int MSG_SUCCESS = 1;
	static final int MSG_ERROR = 0;

	protected String clientId;
	protected String clientSecret;
	protected String redirectUri;

	AuthListener listener;
	Handler handler;

	private void initHandler() {
		// The Handler is built without a Looper argument, so it binds to the calling thread's
		// Looper. authorize must run on a thread that has one, and listener calls arrive on that
		// thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_ERROR:
					if (listener != null) {
						listener.onError();
					}
					break;
				case MSG_SUCCESS:
					if (listener != null) {
						Bundle b = msg.getData();
						listener.onComplete(b);
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	public void authorize(Activity context, AuthListener listener) {
		this.listener = listener;
		// The Handler is created once and reused. A later authorize only replaces the listener,
		// which the Handler reads when each message is handled.
		if (this.handler == null) {
			initHandler();
		}
		ParamList params = new ParamList();
		this.startAuthDialog(context, params);
	}

	protected void requestToken(String code) {
		ParamList params = new ParamList();
		params.add(OAuthKeys.CLIENT_ID, clientId);
		params.add(OAuthKeys.CLIENT_SECRET, clientSecret);
		params.add(OAuthKeys.GRANT_TYPE, OAuthKeys.GRANT_AUTHORIZATION_CODE);
		params.add(OAuthKeys.CODE_PARAM, code);
		params.add(OAuthKeys.REDIRECT_URI, redirectUri);
		HttpsChannel ch = new HttpsChannel(new OnHttpsEventListener() {
			@Override
			public void onHttpEvent(int what, Object obj) {
				// Event codes other than these two send no message, so the listener is not called
				// for them.
				switch (what) {
				case 5: { // response received
					AccessTokenResponse response = AccessTokenResponse
							.parse((String) obj);
					// A null parse result and an invalid response both become MSG_ERROR.
					if (response == null ||!response.isValid()) {
						handler.sendEmptyMessage(MSG_ERROR);
					} else {
						Bundle bundle = AccessTokenResponse.toBundle(response);
						Message msg = new Message();
						msg.what = MSG_SUCCESS;
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
					break;
				}
				case 0: { // request failed
					handler.sendEmptyMessage(MSG_ERROR);
					break;
				}
				}
			}
		});
		ch.onPost(params.appendTo(getTokenUrl()),
				new HashMap<String, String>());
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setClientSecret(String secret) {
		this.clientSecret = secret;
	}

	public void setRedirectUri(String uri) {
		this.redirectUri = uri;
	}

	public String getRedirectUri() {
		return this.redirectUri;
	}

	protected abstract String getTokenUrl();

	protected abstract String getAuthorizeUrl();

	protected void startAuthDialog(Context context,
			ParamList params) {
		params.add(OAuthKeys.CLIENT_ID, clientId);
		params.add(OAuthKeys.RESPONSE_TYPE, "code");
		params.add(OAuthKeys.REDIRECT_URI, redirectUri);
		final String state = newState();
		params.add(OAuthKeys.STATE, state);
		String url = params.appendTo(getAuthorizeUrl());
		AuthDialog dialog = new AuthDialog(context, url, this.getRedirectUri(),
				new AuthListener() {

					@Override
					public void onComplete(Bundle values) {
						String code = values.getString("code");
						// A missing or empty code is dropped silently, and neither onComplete nor
						// onError reaches the outer listener. A state mismatch reports an error
						// instead of requesting a token.
						if (!TextUtils.isEmpty(code)) {
							if (state.equals(values.getString(OAuthKeys.STATE))) {
								requestToken(code);
							} else {
								listener.onError();
							}
						}
					}

					@Override
					public void onCancel() {
						listener.onCancel();
					}

					@Override
					public void onError() {
						listener.onError();
					}
				});
		dialog.show();
	}

	/**
	 * 16 random bytes become a 32-character lowercase hex string. For example, byte -1 formats as
	 * ff because %02x treats a Byte as unsigned.
	 */
	private static String newState() {
		byte[] bytes = new byte[16];
		new SecureRandom().nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

}
