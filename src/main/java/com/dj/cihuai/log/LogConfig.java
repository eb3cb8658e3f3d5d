/*
 * Holds one global debugEnabled switch, which starts as true.
 */
package com.dj.cihuai.log;

public class LogConfig {

    public static boolean debugEnabled = true;

}
