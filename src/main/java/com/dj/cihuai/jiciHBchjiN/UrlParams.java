/*
 * Parses a URL's query and fragment parameters into a Bundle of strings, decoding each name and
 * value with URLDecoder.
 */
package com.dj.cihuai.jiciHBchjiN;

import android.os.Bundle;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class UrlParams {

	public static Bundle parseParams(String query) {
		Bundle values = new Bundle();
		if (query != null) {
			String[] parameters = query.split("&");
			for (String parameter : parameters) { // each parameter
				// A repeated key keeps its last value, and a parameter without '=' maps to an
				// empty string.
				String[] keyValue = parameter.split("=");
				values.putString(URLDecoder.decode(keyValue[0]),
						keyValue.length > 1 ? URLDecoder.decode(keyValue[1]) : "");
			}
		}
		return values;
	}

	public static Bundle parseUrl(String url) {
		try {
			URL u = new URL(url);
			Bundle values = parseParams(u.getQuery());
			// Fragment values are added after the query values, so a key present in both takes the
			// fragment's value. A malformed URL yields an empty Bundle.
			values.putAll(parseParams(u.getRef()));
			return values;
		} catch (MalformedURLException e) {
			return new Bundle();
		}
	}

}
