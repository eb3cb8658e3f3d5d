/*
 * Single-method callback that delivers the result of loading a book's chapters: the count, book
 * info, refresh list and a success flag.
 */
package com.torbedor.iReader.read.chap;

import java.util.ArrayList;

public interface ChapterCallback
{
	void onChaptersLoaded(String bookId, int chapterCount, BookInfo2 bookInfo2, ArrayList<BookInfo2> refreshInfo,
			boolean isSuccess, String encodeName, boolean isQianZhui);
}
