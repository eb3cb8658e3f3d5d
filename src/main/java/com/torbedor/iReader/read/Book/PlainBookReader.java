/*
 * Plain reader that reports format type 2 and returns true from usesFixedPages.
 */
package com.torbedor.iReader.read.Book;

public class PlainBookReader extends BookCommentManager {

	protected PlainBookReader(String bookPath) {
		super(bookPath);
	}

	@Override
	public int getFormatType() {
		return 2;
	}
	
	@Override
	public boolean usesFixedPages() {
		return true;
	}
}
