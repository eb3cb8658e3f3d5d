/*
 * Fixed-layout reader whose only behaviour here is reporting format type 8.
 */
package com.torbedor.iReader.read.Book;

public class FixedLayoutBookReader extends BookCommentManager {

	protected FixedLayoutBookReader(String bookPath) {
		super(bookPath);
	}

	@Override
	public int getFormatType() {
		return 8;
	}
}
