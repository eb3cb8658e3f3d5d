/*
 * Reader that reports format type 25 and explicitly returns false from usesFixedPages.
 */
package com.torbedor.iReader.read.Book;

public class SubTypeBookReader extends BookCommentManager {

	protected SubTypeBookReader(String bookPath) {
		super(bookPath);
	}

	@Override
	public int getFormatType() {
		return 25;
	}
	
	@Override
	public boolean usesFixedPages() {
		return false;
	}
}
