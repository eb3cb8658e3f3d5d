package com.torbedor.iReader.crashcollect;

/**
 * Names of the app's log files: SysLogService writes them with this suffix.
 */
public class LogFileConfig {

	public static final String FILE_SUFFIX = ".log";
}
