/*
 * Plain record of one book download, with a helper that builds the local file path under the book
 * directory and a completeness check.
 */
package com.torbedor.iReader.core.download;

import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

/**
 * Download record of a book; the local file path takes the source file's extension.
 */
public class DownloadBookInfo {
	
	public String fileName ;
	public String bookId;
	public int offset ; 
	public int status ; 
	public int totalBytes ; 
    public String sourceFileName;
    public String url;
    public int version; 
	 
	
	public DownloadBookInfo(){
	}
				
	public String getFilePath() {
		String ext = FILE.getExt(sourceFileName);
		if (TextUtils.isEmpty(ext)) {
			// This fallback is used when no extension can be taken from sourceFileName.
			ext = ".ebk3";
		}
		return PATH.getBookDir() + fileName + "." + ext;
	}
		
	public boolean isValid() {
		// A record is valid only when fileName, bookId and sourceFileName are non-empty and
		// totalBytes is positive. offset, status, url and version are not checked.
		return !(TextUtils.isEmpty(fileName) || TextUtils.isEmpty(bookId)
				|| TextUtils.isEmpty(sourceFileName) || totalBytes <= 0);
	}
	
	
	
}
