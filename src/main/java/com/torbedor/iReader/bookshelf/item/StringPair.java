/*
 * Two public strings holding one key and its value, with no behavior.
 */
package com.torbedor.iReader.bookshelf.item;

public class StringPair {
    public String key;
    public String value;
}
