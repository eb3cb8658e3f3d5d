/*
 * Declares public class FillerClass in com.dj.cihuai with no fields or methods.
 */
package com.dj.cihuai;

public class FillerClass {
}
