/*
 * Saves and restores which main screen the app was on, and which screen came before opening the
 * reader. Each is kept as a static int mirrored into SPHelperTemp so it survives a restart. The
 * getters fall back to the stored value while the in-memory field is still 0 (STATE_UNKNOWN), and
 * the setters skip unchanged values. It also reads a saved id to find the book to reopen, and
 * decides whether a given activity may start the reader.
 */
package com.torbedor.iReader.app;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.ShelfBook;
import com.torbedor.iReader.tools.LOG;

public class ZYStateRecover {
	public static final String TAG = "ZYStateRecover";
	public static final String KEY_STATE_RECOVER = "state_recover";
	public static final String KEY_STATE_RECOVER_KE_ID = "state_recover_key_id";
	public static final String KEY_STATE_RECOVER_TIME = "state_recover_time";
	public static final String KEY_TO_STORE_DAY_OF_MONTH = "key_to_store_day_of_month";
	public static final String KEY_OPEN_READ_PRE_STATE_RECOVER = "open_read_pre_state_recover";//打开阅读页前态的
	/**
	 * Screen codes stored under KEY_STATE_RECOVER and KEY_OPEN_READ_PRE_STATE_RECOVER; 0 also
	 * means nothing was set in this process.
	 */
	public static final int STATE_UNKNOWN = 0;
	public static final int STATE_SHELF = 1;
	public static final int STATE_READ = 2;
	public static final int STATE_DISCOVER = 3;
	public static final int STATE_MINE = 4;
	public static final int STATE_LIBRARY = 5;
	public static final int STATE_WELFARE = 6;
	public static final int STATE_READ_DIALOGUE = 7;

	/**
	 * Both in milliseconds: 60 000 by default and 5 000 in continue-read mode;
	 * getMinStateRecoverTime returns 5 000 directly in that mode.
	 */
	private static final long STATE_RECOVER_TIME_DEFAULT = 60 * 1000;//默认确定恢复时间
	private static final long STATE_RECOVER_TIME_NEW = 5000;//继续读模式下确定恢复时间


	private static int mCurrentState;//主界面各个页面的切换状态恢复
	private static int mOpenReadPreState;//打开阅读页前态状态恢复

	/**
	 * Returns the book whose id is saved under KEY_STATE_RECOVER_KE_ID. It returns null when no id
	 * is saved (-1), when the database finds no book, or when openAble rejects activity. The
	 * database query runs before the activity check.
	 */
	public static ShelfBook getCurrBookHolder(ActivityBase activity){
		long keyID = SPHelperTemp.getInstance().getLong(ZYStateRecover.KEY_STATE_RECOVER_KE_ID, -1);
		if(keyID == -1){
			return null;
		}
		ShelfBook holder = DBAdapter.getInstance().queryBookWithHolder(keyID);

		if(openAble(activity) && holder != null){
			return holder;
		}else{
			return null;
		}
	}

	public static int getCurrentState() {
		// A field of 0 means nothing was set since the process started, so the persisted value
		// (default STATE_UNKNOWN) is used.
		if (mCurrentState == 0) {
			return SPHelperTemp.getInstance().getInt(KEY_STATE_RECOVER, STATE_UNKNOWN);
		}
		return mCurrentState;
	}

	/**
	 * Reads the same preference key as getCurrBookHolder, so one saved id serves as either a book
	 * id or a dialogue id.
	 */
	public static long getDialogueId() {
		long dialogueId = SPHelperTemp.getInstance().getLong(ZYStateRecover.KEY_STATE_RECOVER_KE_ID, -1);
		return dialogueId;
	}

	public static long getMinStateRecoverTime() {
		if (APPInitConfig.isContinueReadType()) {//继续读模式
			return  5000;
		}
		return STATE_RECOVER_TIME_DEFAULT;
	}

	public static int getOpenReadPreState() {
		if (mOpenReadPreState == 0) {
			return SPHelperTemp.getInstance().getInt(KEY_OPEN_READ_PRE_STATE_RECOVER, STATE_UNKNOWN);
		}
		return mOpenReadPreState;
	}

	/**
	 * Null, the PDF activity matched by class name, and any page reporting isReadingPage all give
	 * false. Only a non-null non-reading page that is not the PDF activity gives true.
	 */
	public static boolean openAble(ActivityBase activity){
		if(activity == null)
			return false;

		/**PDF不能唤起阅读器*/
		if(activity.getClass().getName().equals("com.torbedor.iReader.PDF2.ui.ActivityPDF2")){
			return false;
		}
		/**如果不是阅读页，可以唤起阅读器*/
		if(!activity.isReadingPage()){
			return true;
		}
		return false;
	}

	public static void recoverState(Activity activity, Intent intent) {
		LOG.I("WelcomeActivity_DJ","recoverState:activity==null" + (activity == null?"null":activity.toString()) + ",intent:" + (intent != null? intent.toString():"null"));
		if (intent == null || activity == null) {
			return;
		}
		// An intent carrying a data URI resets the main screen to the shelf before the activity is
		// started.
		if (intent.getData() != null) {
			setCurrentState(STATE_SHELF);
		}
		activity.startActivity(intent);
	}

	public static void serOpenReadPrePageState(int state) {
		// Compares with the effective value, which may come from storage. For example, with
		// nothing in memory and 2 stored, passing 2 returns at once and leaves the field at 0.
		if (getOpenReadPreState() == state) {//判断如果存储的value和新的value相同，则不再进行存硬盘操作
			return;
		}
		mOpenReadPreState = state;
		LOG.D(TAG, "修改了前向状态--" + mOpenReadPreState);
		SPHelperTemp.getInstance().setInt(KEY_OPEN_READ_PRE_STATE_RECOVER, mOpenReadPreState);
	}

	public static void setCurrentState(int state) {
		// Compares only with the in-memory field. After a restart, the first call with a non-zero
		// state always writes. Passing 0 while the field is 0 leaves the stored value untouched.
		if (mCurrentState == state) {//判断如果存储的value和新的value相同，则不再进行存硬盘操作
			return;
		}
		mCurrentState = state;
		SPHelperTemp.getInstance().setInt(KEY_STATE_RECOVER, mCurrentState);
		LOG.E(TAG, "setCurrentState: " + mCurrentState);
	}
}
