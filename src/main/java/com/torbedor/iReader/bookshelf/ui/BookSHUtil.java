/*
 * Holds shared bookshelf constants, the SQL query strings used against the shelfitem, booklist,
 * book_ext and drama tables, and small static helpers. The helpers cover touch-slop and distance
 * checks, removing a view from its parent now or on the next post, reading the configured sort
 * mode, and accepting a fixed set of type codes.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.read.Config.ConfigMgr;

public class BookSHUtil {

	public static final int TYPE_BOOK = 1;
	public static final int VALUE_SIXTEEN = 16;
	public static final int VALUE_SEVENTEEN = 17;
	public static final int FLAG_ONE = 1;
	/**
	 * Read once at class load from the application context; this value is scaled for the device's
	 * screen density.
	 */
	public static final int TOUCH_SLOP = ViewConfiguration.get(APP.getAppContext()).getScaledTouchSlop();
	/**
	 * Includes the app update version and the package name, so each version and package gets its
	 * own key.
	 */
	public static final String UPDATE_RESULT_KEY = "update_result" + Device.APP_UPDATE_VERSION + APP.getAppContext().getPackageName();
	public static final String SORT_KEY = "currentSort";

	public static boolean enabled = true;

	/**
	 * Takes one class argument and keeps rows with bookid 0 whose type is not 13, ordered by
	 * ext_txt3.
	 */
	public final static String SQL_SELECT_BOOKLIST_UNBOUND = "select id , name , bookid from booklist where class == ?  and bookid == 0  and type != 13 order by ext_txt3";

	public final static String SQL_SELECT_BOOKLIST_BOUND = "select id , name , bookid from booklist where class == ?  and bookid != 0  order by ext_txt3";

	/**
	 * The next two queries differ only in ordering: ext_txt3 first with most recent reads breaking
	 * ties, or most recent reads first with ext_txt3 breaking ties.
	 */
	public final static String SQL_SELECT_BOOKLIST_BY_CLASS = "select id , name , ext_txt3 from booklist where class == ?  order by ext_txt3 , readlasttime desc ";

	public final static String SQL_SELECT_BOOKLIST_BY_TIME = "select id , name , readlasttime from booklist where class == ?  order by readlasttime desc  , ext_txt3";

	/**
	 * Leaves out types 3 and 4 and any row whose shelfItemOrder equals 100000000.
	 */
	public final static String SQL_SELECT_ALL_SHELF_ORDERED = "select * from shelfitem where shelfItemType <> 3 and shelfItemType <> 4 and shelfItemOrder <> 100000000 order by shelfItemOrder";

	public final static String SQL_SELECT_BOOKS_AND_FOLDERS = "select * from shelfitem where shelfItemType == 1 OR shelfItemType == 2";

	public final static String SQL_SELECT_BOOKS_ORDERED = "select * from shelfitem where shelfItemType == 1 order by shelfItemOrder";

	/**
	 * Joins type-1 shelf rows to booklist on the item id and keeps those whose bookid is 0.
	 */
	public final static String SQL_SELECT_UNFOLDED_BOOKS = " select shelfItemId , shelfItemType , shelfItemClass , id , name , ext_txt3 from  (select * from shelfitem where shelfItemType == 1 )  a  left join booklist b  on shelfItemId == id where bookid == 0 order by ext_txt3";

	/**
	 * The single placeholder binds shelfItemClass; results follow the in-folder order.
	 */
	public final static String SQL_SELECT_FOLDER_CONTENTS = "select * from shelfitem x  left join booklist y  on x.shelfItemId= y.id left join book_ext z  on y.id= z.book_list_id where shelfItemType = 3 and shelfItemType = 3 and shelfItemOrder <> 100000000 and shelfItemClass=? order by shelfItemOrderInFolder";

	public final static String SQL_SELECT_FOLDER_ITEMS_ORDERED = "select * from shelfitem x  left join booklist y  on x.shelfItemId= y.id left join book_ext z  on y.id= z.book_list_id where shelfItemType = 3 and shelfItemType <> 4 and shelfItemOrder <> 100000000 order by shelfItemOrderInFolder";

	public final static String SQL_SELECT_DRAMA_ITEMS = "select * from dramaitem where shelfItemType == 7 or shelfItemType == 5 order by shelfItemOrder";

	public final static String SQL_SELECT_DRAMA_HISTORY = "select * from dramahistory where shelfItemType == 7 or shelfItemType == 5 order by shelfItemOrder";

	public final static String SQL_SELECT_SHELF_TYPE2 = "select  * from shelfitem where shelfItemType == 2";

	/**
	 * The bare shelfItemOrder condition is true only for non-zero, non-NULL values, so rows with
	 * order 0 are dropped.
	 */
	public final static String SQL_SELECT_SHELF_EXT_NO6 = "select * from shelfitem x  left join booklist y  on x.shelfItemId=y.id left join book_ext z  on y.id= z.book_list_id where shelfItemType <> 3 and shelfItemType <> 4 and shelfItemType <> 6 and shelfItemOrder order by shelfItemOrder";

	public final static String SQL_SELECT_SHELF_EXT_NO56 = "select * from shelfitem x  left join booklist y  on x.shelfItemId=y.id left join book_ext z  on y.id= z.book_list_id where shelfItemType <> 3 and shelfItemType <> 4 and shelfItemType <> 5 and shelfItemType <> 6 and shelfItemOrder order by shelfItemOrder";

	/**
	 * sortpinyin comes from booklist.ext_txt3 for type-1 rows and from the shelf row's
	 * item_ext_txt1 otherwise; shelfItemType desc lists type 2 before type 1.
	 */
	public final static String SQL_SORT_BY_TYPE_PINYIN = " select shelfItemId , shelfItemType , shelfItemClass , id , name ,  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin  from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id order by shelfItemType desc  ,  sortpinyin ";

	/**
	 * For a type-2 row, time is the latest readlasttime among books of the same class, and
	 * has_progress is 1 if any of them has curChapIndex > 0. Rows sort by progress, then recency,
	 * then sortpinyin.
	 */
	public final static String SQL_SORT_BY_PROGRESS = " select shelfItemId , shelfItemType ," + " shelfItemClass , id ,  case when shelfItemType = 1 then " + " b.ext_txt3 else a.item_ext_txt1 end " + "as sortpinyin , case when shelfItemType = 1 then " + " b.readlasttime else ( select readlasttime from booklist where class = shelfItemClass order by readlasttime desc  limit 1 offset 0 ) end as time, " + " case when shelfItemType = 1 then case when b.curChapIndex > 0 then 1 else 0 end else " + " case when (select count(*) from booklist where class = shelfItemClass and curChapIndex > 0) > 0 then 1 else 0 end end as has_progress " + " from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id order by has_progress desc, time desc , sortpinyin";

	public final static String SQL_SORT_PINYIN = " select shelfItemId , shelfItemType , shelfItemClass , id , name ,  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin  from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id order by  sortpinyin ";

	private final static String SQL_SELECT_PINYIN_ITEMS = " select shelfItemId , shelfItemType , shelfItemClass , id , name ,  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin  from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id";

	/**
	 * Type-1 rows are kept only when bookid is non-zero; type-2 rows are always kept.
	 */
	public final static String SQL_SORT_PINYIN_FILTERED = " select shelfItemId , shelfItemType , shelfItemClass , id , name ," + "  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin " + " from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id where " + " case when shelfItemType = 1 then bookid != 0 else shelfItemType == 2 end " + " order by  sortpinyin ";

	/**
	 * Inclusive on both axes: with a slop of 8, a difference of exactly 8 still counts as within,
	 * 9 does not.
	 */
	public static boolean isWithinTouchSlop(float x1, float y1, float x2, float y2) {
		return !(Math.abs(x1 - x2) > TOUCH_SLOP) && !(Math.abs(y1 - y2) > TOUCH_SLOP);
	}

	public static void removeFromParent(View view) {
		if (view == null)
			return;

		// The parent is cast to ViewGroup, so a parent of any other kind throws
		// ClassCastException.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null)
			parent.removeView(view);
	}

	/**
	 * Posts the removal to the application's handler, so it runs after the current call returns,
	 * on that handler's thread.
	 */
	public static void removeViewLater(final View view) {
		IreaderApplication.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				removeFromParent(view);
			}
		});
	}

	public static boolean isTimeSort() {
		// Sort mode value 3 is the one treated as sorting by time.
		return ConfigMgr.getInstance().getReadConfig().mBookShelfSortMode == 3;
	}

	/**
	 * Euclidean distance, e.g. (0,0) to (3,4) gives 5.
	 */
	public static float distance(float x1, float y1, float x2, float y2) {
		float dx = x1 - x2;
		float dy = y1 - y2;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Only the codes 0, 1, 2 and 5 are accepted.
	 */
	public static boolean isSupportedType(int type) {
		return type == 5 || type == 2 || type == 1 || type == 0;
	}
}
