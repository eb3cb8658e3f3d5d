/*
 * Immutable name and value pair. It encodes to name=value through UrlCodec and orders by name and
 * then by value, so sorting places entries with the same name next to each other.
 */
package com.dj.cihuai.jiciHBchjiN;

public class NameValuePair implements Comparable<NameValuePair>{

	private final String name;
	private final String value;

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String toEncodedPair() {
		return UrlCodec.encode(name).concat("=").concat(UrlCodec.encode(value));
	}

	public int compareTo(NameValuePair another) {
		int keyResult = name.compareTo(another.name);
		if (keyResult == 0) {
			return value.compareTo(another.value);
		} else {
			return keyResult;
		}
	}

	@Override
	public boolean equals(Object another) {
		if (another == null) {
			return false;
		}
		if (another == this) {
			return true;
		}
		if (!(another instanceof NameValuePair)) {
			return false;
		}
		NameValuePair anotherNVP = (NameValuePair) another;
		return anotherNVP.name.equals(this.name)
				&& anotherNVP.value.equals(this.value);
	}

	@Override
	public int hashCode() {
		// The sum of both hashes stays consistent with equals. Swapping name and value gives the
		// same hash.
		return name.hashCode() + value.hashCode();
	}
}
