/*
 * Two public string fields with no accessors; both start null.
 */
package com.torbedor.iReader.read.ui.bean;

public class StringPair {
	public String first;
	public String second;
}
