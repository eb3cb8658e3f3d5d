/*
 * Ordered list of NameValuePair that allows duplicates, used to build URL query strings and to
 * parse them back. toQueryString joins the encoded pairs with '&' in insertion order. appendTo
 * attaches the result to a URL with '?' or '&', depending on whether the URL already contains '?'.
 */
package com.dj.cihuai.jiciHBchjiN;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ParamList {

	private static final char QUERY_CHAR = '?';
	private static final String PARAM_SEPARATOR = "&";
	private static final String KEY_VALUE_SEPARATOR = "=";
	private static final String EMPTY = "";
	private final List<NameValuePair> pairs;
	
	public ParamList() {
		this.pairs = new ArrayList<NameValuePair>();
	}

	public void add(String name, String value) {
		this.pairs.add(new NameValuePair(name, value));
	}

	public void addAll(ParamList params) {
		this.pairs.addAll(params.pairs);
	}

	public boolean contains(NameValuePair nameValuePair) {
		return this.pairs.contains(nameValuePair);
	}

	/**
	 * The list is copied before sorting, so this instance keeps its insertion order.
	 */
	public ParamList sortedCopy() {
		ParamList copy = new ParamList(this.pairs);
		Collections.sort(copy.pairs);
		return copy;
	}

	public int size() {
		return this.pairs.size();
	}

	public void addFromQuery(String query) {
		if (query == null || query.length() <= 0) {
			return;
		}
		String[] parameters = query.split(PARAM_SEPARATOR);
		for (String parameter : parameters) {
			// Splitting on '=' keeps only the text before any second '='. For example, a=b=c gives
			// value b, and a bare a gives an empty value.
			String[] keyValue = parameter.split(KEY_VALUE_SEPARATOR);
			String key = UrlCodec.decode(keyValue[0]);
			String value = keyValue.length > 1 ? UrlCodec.decode(keyValue[1]) : EMPTY;
			this.pairs.add(new NameValuePair(key, value));
		}
	}

	public String toEncodedString() {
		String query = this.toQueryString();
		return UrlCodec.encode(query);
	}

	public String appendTo(String url) {
		if (url == null) {
			throw new IllegalArgumentException("Cannot append to null URL");
		}
		String queryString = this.toQueryString();
		if (queryString.equals("")) {
			return url;
		} else {
			// Example: url p?x=1 with pair y=2 gives p?x=1&y=2, and url p gives p?y=2.
			char c = (url.indexOf(QUERY_CHAR) != -1) ? '&' : QUERY_CHAR;
			return new StringBuilder().append(url).append(c).toString()
					+ queryString;
		}
	}

	public String toQueryString() {
		if (this.pairs.size() == 0) {
			return EMPTY;
		}
		StringBuilder result = new StringBuilder();
		for (NameValuePair pair : this.pairs) {
			result.append('&').append(pair.toEncodedPair());
		}
		// substring(1) drops the '&' that was added before the first pair.
		return result.toString().substring(1);
	}

	ParamList(List<NameValuePair> other) {
		this.pairs = new ArrayList<NameValuePair>(other);
	}
	
	public ParamList(Map<String, String> params) {
		this();
		for (Map.Entry<String, String> param : params.entrySet()) {
			this.pairs.add(new NameValuePair(param.getKey(), param.getValue()));
		}
	}
}
