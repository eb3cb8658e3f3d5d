/*
 * Overrides collectFiles to give the inherited collector the readable log files in
 * PATH.getLogDir(). Their combined size stays under the inherited maxSize, and each accepted
 * length is added to the inherited collectedSize.
 */
package com.torbedor.iReader.crashcollect;

import com.dj.cihuai.collector.FileCollector;
import com.torbedor.iReader.app.PATH;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class LogFileCollector extends FileCollector {

	public static final String PROCESSED_SUFFIX = ".cshiz";

	@Override
	protected List<File> collectFiles() {
		File logFileDir = new File(PATH.getLogDir());
		// Returns null, not an empty list, when the directory is missing.
		if (!logFileDir.exists()) {
			return null;
		}
		final List<File> logFiles = new ArrayList<>();
		logFileDir.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				if (pathname == null) {
					return false;
				}
				long length = pathname.length();
				if (length <= 0) {
					return false;
				}
				// Files are tested in listing order, and the array that listFiles returns is
				// ignored because logFiles is filled inside the filter. A file that would reach
				// maxSize is skipped, but smaller later files may still fit. Example: with maxSize
				// 100 and files of 60, 50 and 30 bytes, 60 and 30 are taken and 50 is not.
				long currentSize = collectedSize + length;
				if (pathname.getName().endsWith(LogFileConfig.FILE_SUFFIX)
						&& pathname.canRead()
						&& currentSize < maxSize
						&& !pathname.getAbsolutePath().endsWith(PROCESSED_SUFFIX)) {
					collectedSize = currentSize;
					logFiles.add(pathname);
					return true;
				} else {
					return false;
				}
			}
		});
		return logFiles;
	}
}
