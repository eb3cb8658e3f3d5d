// Stand-in for the native reading engine: a located position in a book.
package com.torbedor.iReader.JNI.parser;

public class Positon {
}
