/*
 * Gathers one book's cloud-sync data from the local databases into a CloudBook: the book row, its
 * bookmarks, highlights and ideas, plus the pending IDs held by CloudSyncManager. buildCloudBook
 * takes every record for the book ID, while buildCloudBookByIds fetches only the listed record IDs
 * and skips any that are not found. Each query helper returns null rather than an empty list, and
 * as a side effect it records its result size in a count field. queryBook2 likewise caches the
 * book's name, progress and type in the instance fields.
 */
package com.dj.cihuai.cloudsync;

import com.dj.cihuai.idea.IdeaDbManager;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.cloud3.vo.CloudVo.CloudBook;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.tools.STR;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

class CloudBookCollector {
	/**
	 * These fields are filled by queryBook2 from the last book it loaded, and they keep their
	 * earlier values when that load fails.
	 */
	protected String bookName;
	protected float readPercent;
	protected String readPosition;
	protected long readTime;
	protected int bookType;
	/**
	 * Each count holds the size of the list last returned by the matching query helper, or 0 when
	 * that helper returned null.
	 */
	private int bookmarkCount;
	private int highlightCount;
	private int ideaCount;
	private String bookUnique;
	
	protected static final String cloudTag = "Cloud";

	protected CloudBookCollector(String bookUnique) {
		this.bookUnique = bookUnique;
	}
	
	private ArrayList<BookHighLight> queryHighLights(long book_id,String bookUnique) {
		ArrayList<BookHighLight> highlights = DBAdapter.getInstance().queryHighLightsList(book_id);
		highlightCount = highlights == null ? 0 : highlights.size();
		if(highlightCount > 1){
			Collections.sort(highlights, CloudBookHelper.highlightPositionComparator());
		}
		highlightCount = highlights == null ? 0 : highlights.size();
		// An empty or missing list becomes null, so the CloudBook receives null instead of an
		// empty list.
		return highlightCount == 0 ? null : highlights;
	}

	private ArrayList<PercentIdeaBean> queryIdeas(long book_id,String bookUnique) {
		ArrayList<PercentIdeaBean> ideas = IdeaDbManager.getInstance().queryPercentIdeas(book_id);
		ideaCount = ideas == null ? 0 : ideas.size();

		return ideaCount == 0 ? null : ideas;
	}
	
	private ArrayList<PercentIdeaBean> queryIdeasByIds(ArrayList<Long>ids, long book_id,String bookUnique) {
		// The loop runs over the requested IDs, and then the count is reset to the number actually
		// found. For IDs [5, 7, 9] with 7 not found, the result has two ideas and ideaCount is 2.
		ideaCount = ids == null ? 0 : ids.size();
		ArrayList<PercentIdeaBean> ideas = new ArrayList<PercentIdeaBean>();
		for(int i = 0; i < ideaCount; ++i){
			PercentIdeaBean idea = IdeaDbManager.getInstance().query(ids.get(i));
			if(idea != null){
				ideas.add(idea);
			}
		}
		ideaCount = ideas.size();
		
		return ideaCount <= 0 ? null : ideas;
	}

	private ArrayList<BookHighLight> queryHighLightsByIds(ArrayList<Long>ids,long book_id,String bookUnique) {
		highlightCount = ids == null ? 0 : ids.size();
		ArrayList<BookHighLight> highlights = new ArrayList<BookHighLight>();
		for(int i = 0; i < highlightCount; ++i){
			BookHighLight highlight = DBAdapter.getInstance().queryHighLightByKeyID(ids.get(i));
			if(highlight != null){
				highlights.add(highlight);
			}
		}
		highlightCount = highlights.size();
		if(highlightCount <= 0){
			return null;
		}
		// Sorting by position happens only when there are at least two entries, since a single
		// highlight is already in order.
		if(highlightCount>1){		
			Collections.sort(highlights, CloudBookHelper.highlightPositionComparator());
		}
		return highlights;
	}

	private BookItem queryBook2(long book_id,String bookUnique) {
		try {
			// Any exception, including one caused by a null result, ends in the catch and gives
			// null, leaving the cached fields untouched.
			BookItem book = DBAdapter.getInstance().queryBook(book_id);
			bookName = book.mName;
			readPercent = book.mReadPercent;
			readPosition = book.mReadPosition;
			readTime = book.mReadTime;
			bookType = book.mType;		
			return book;
		} catch (Exception e) {
			return null;
		}

	}

	private JSONObject bookmarkToJson(BookMark mark,String bookUnique) {
		// The uniquecheck key joins the book's unique ID with the mark position. A JSONException
		// is swallowed, and the object is returned with whatever was put before the failure.
		String key = CloudBookHelper.joinKey(bookUnique, mark.mPositon);
		JSONObject cloudBookMarks = new JSONObject();
		try {
			cloudBookMarks.put("uniquecheck", key);
			cloudBookMarks
					.put("marksummary", STR.isEmpty(mark.mSummary) ? "" : mark.mSummary);
			cloudBookMarks.put("markpostion", mark.mPositon);
			cloudBookMarks.put("markpercent", mark.mPercent);
			cloudBookMarks.put("markstyle", mark.mStyle);
			cloudBookMarks.put("marktime", mark.mDate);
		} catch (JSONException E) {
		}

		return cloudBookMarks;
	}

	private ArrayList<BookMark> queryBookMarks(long book_id,String bookUnique) {
		ArrayList<BookMark> bookMarks = DBAdapter.getInstance().queryBookMarksA(book_id);
		bookmarkCount = bookMarks == null ? 0 : bookMarks.size();
		if (bookmarkCount > 0) {
			Collections.sort(bookMarks, CloudBookHelper.bookMarkComparator());
		}
		bookmarkCount = bookMarks == null ? 0 : bookMarks.size();
		return bookmarkCount == 0 ? null : bookMarks;
	}
	
	private ArrayList<BookMark> queryBookMarksByIds(ArrayList<Long>ids, long book_id,String bookUnique) {
		bookmarkCount = ids == null ? 0 : ids.size();
		ArrayList<BookMark> bookMarks = new ArrayList<BookMark>();
		for(int i = 0; i < bookmarkCount; ++i){
			BookMark bookMark = DBAdapter.getInstance().queryBookMarksByKeyId(ids.get(i));
			if(bookMark != null){
				// Marks loaded by key ID are tagged with the caller's bookUnique before they are
				// returned.
				bookMark.mBookUnique = bookUnique;
				bookMarks.add(bookMark);
			}
		}
		bookmarkCount = bookMarks.size();
		if(bookmarkCount == 0){
			return null;
		}
		if (bookmarkCount > 1) {
			Collections.sort(bookMarks, CloudBookHelper.bookMarkComparator());
		}
		return bookMarks;
	}
	
	protected  CloudBook buildCloudBookByIds(ArrayList<Long>highlightIds, ArrayList<Long>bookmarkIds, ArrayList<Long>ideaIds, long book_id,String bookUnique){
		// queryBook2 may return null, and that null is passed straight to the CloudBook
		// constructor.
		CloudBook cloudBook = new CloudBook(queryBook2(book_id,bookUnique));
		cloudBook.setBookMarks(queryBookMarksByIds(bookmarkIds,book_id,bookUnique));
		cloudBook.setHighLights(queryHighLightsByIds(highlightIds,book_id,bookUnique));
		cloudBook.setIdeas(queryIdeasByIds(ideaIds,book_id,bookUnique));
		// Pending IDs are looked up by the bookUnique argument, not by the value given to the
		// constructor.
		cloudBook.setPendingIds(CloudSyncManager.getInstance().getPendingIds(bookUnique));
		return cloudBook;
	}
	
	protected CloudBook buildCloudBook(long book_id,String bookUnique) {
		CloudBook cloudBook = new CloudBook(queryBook2(book_id,bookUnique));
		cloudBook.setBookMarks(queryBookMarks(book_id,bookUnique));
		cloudBook.setHighLights(queryHighLights(book_id,bookUnique));
		cloudBook.setIdeas(queryIdeas(book_id,bookUnique));
		cloudBook.setPendingIds(CloudSyncManager.getInstance().getPendingIds(bookUnique));
		
		return cloudBook;
	}

}
