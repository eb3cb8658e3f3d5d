/*
 * A mutable pair of strings whose public fields can also be set directly, bypassing the accessors.
 */
package com.torbedor.iReader.read.ui.bean;

public class KeyValuePair {
	public String key;
	public String value;

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
