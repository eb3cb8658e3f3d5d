package com.dj.cihuai;

/**
 * Declares public class SpacerClass in com.dj.cihuai with no fields or methods.
 */
public class SpacerClass {
}
