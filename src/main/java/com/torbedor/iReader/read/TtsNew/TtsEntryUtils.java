/*
 * Keeps one process-wide text-to-speech session in the static instance, and the static helpers
 * return a default value when no session exists. openBook builds the session's data and
 * components, then setInstance installs it, so openBook must run first: setInstance reads ttsData
 * and syncs progress through bookReader. buildSaveBean takes a snapshot of the open bean, the
 * position and the chapter. saveProgress and saveHistory write that snapshot to the local saved
 * bean, the reading-history table and the bookshelf table. ttsInstances maps file paths to
 * callbacks, which openBook, registerTts and removeInstance attach to or detach from
 * ttsData.entryCallback.
 */
package com.torbedor.iReader.read.TtsNew;

import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.dj.cihuai.callback.PlaybackCallback;
import com.dj.cihuai.download.ChapterDocument;
import com.dj.cihuai.download.TaskInfo;
import com.dj.cihuai.readhistory.ReadHistoryDB;
import com.dj.cihuai.status.FloatClickTracker;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.Tts.LoadDirction;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.core.serializedEpub.task.SerializedEpubTaskManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.privilege.PrivilegeManager;
import com.torbedor.iReader.read.Book.AbstractBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.ui.fragment.TTSPlayerFragment;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.threadpool.BackgroundTaskExecutor;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;

public class TtsEntryUtils {
	private static final String TAG = "TTS_TTSEntryUtils";
	/**
	 * The single active session. Static helpers read it through the synchronized getInstance,
	 * setInstance replaces it, and releaseInstance sets it back to null.
	 */
	static TtsEntryUtils instance = null;
	public static boolean ttsEnabled = false;

	/**
	 * The last position passed to updatePosition. A repeated identical string is ignored, and it
	 * is reset to null on release so the next session's first update always saves.
	 */
	private static String lastPosition;
	/**保存其它书籍的回调*/
	static HashMap<String, PlaybackCallback> ttsInstances = new HashMap<>();

	/**
	 * The controller, loader, manager and player are all created together in openBook for a fresh
	 * session. They stay null until then.
	 */
	public TtsPlayController bookReader = null;
	public TtsBookData ttsData = null;
	public TtsContentLoader engine = null;
	public TtsManager ttsPlayer = null;
	/**听书页看到的播放器*/
	public TtsPlayer player = null;
	/**记录阅读页中的Page index*/
	public int ttsLayoutIndex = -1;
	/**
	 * The book id and chapter file index recorded when redownloadChapter finishes.
	 * isPendingChapter tests both fields, and resetPending sets both to -1.
	 */
	public int pendingBookId=-1;
	public int pendingChapterIndex;


	/**
	 * The callback is added only when a session with data exists. Otherwise the call is dropped,
	 * not queued.
	 */
	public static void registerListener(PlaybackCallback ttsListener){
		if (getInstance()!=null&&getInstance().ttsData!=null){
			getInstance().ttsData.addCallback(ttsListener);
		}
	}

	/**
	 * Returns false with no session; otherwise returns the manager's isTtsActive result.
	 */
	public static boolean isReady(){
		if (getInstance()==null)return false;
		return getInstance().ttsPlayer.isTtsActive();
	}

	public static boolean isPlaybackActive() {
		if (getInstance()==null)return false;
		 return getInstance().ttsPlayer!=null&&getInstance().ttsPlayer.isPlaying() ;
	}

	/**
	 * Two books match when both ids are positive and equal, or when the path is non-empty and
	 * equal to the other path. Example: ids 0 and 0 with both paths "a.epub" match by path, and
	 * ids 5 and 5 match even if the paths differ.
	 */
	private static boolean isSameBook(String path, int bookId, String tocPath, int tocId) {
		boolean isSamePath = !TextUtils.isEmpty(path) && path.equals(tocPath);
		if (bookId > 0 && bookId == tocId) return true;
		return isSamePath;
	}


	public static boolean isPaused() {
		if (getInstance()==null)return false;
		return  getInstance().ttsPlayer.isPlayerStatus(TTSStatus.Pause);
	}

	public static boolean isPlaying() {
		if (getInstance()==null)return false;
		 return getInstance().ttsPlayer.isPlayerStatus(TTSStatus.Play);
	}



	/**
	 * Unlike isReady, this tests whether the manager holds a player instance, and it also guards
	 * against a null manager.
	 */
	public static boolean isTtsReady() {
		if (getInstance()==null)return false;
		return getInstance().ttsPlayer!=null&& getInstance().ttsPlayer.hasPlayer();
	}

	/**
	 * True only when the current activity is an ActivityBase whose cover-fragment stack has the
	 * TTS player fragment on top. This does not depend on whether a session exists.
	 */
	public static boolean isTtsPlayerShowing() {
		if(APP.getCurrActivity()!=null&&APP.getCurrActivity() instanceof ActivityBase
				&&(((ActivityBase)APP.getCurrActivity()).getCoverFragmentManager().getTopFragment() instanceof TTSPlayerFragment)){
			return true;
		}
		return false;
	}

	/**
	 * Matches while the session is playing or paused, comparing against the session book's item.
	 * The sibling checks below differ only in which status they require.
	 */
	public static boolean isPlayingSameBook(String filePath, int bookId) {
		if (getInstance()==null)return false;
			return getInstance().ttsPlayer.isPlayingOrPaused()&&isSameBook(filePath,bookId,getInstance().ttsData.book.getBookItem().mFile
			, getInstance().ttsData.book.getBookItem().mBookID);
	}

	public static boolean isSpeakingSameBook(String fileName, int bookId) {
		if (getInstance()==null)return false;
		return  getInstance().ttsPlayer.isTtsActive() && isSameBook(fileName, bookId, getInstance().ttsData.book.getBookItem().mFile, getInstance().ttsData.book.getBookItem().mBookID);
	}

	/**
	 * Compares against the persisted save bean instead of the live session, so it still works
	 * after release, as long as the bean was not cleared.
	 */
	public static boolean isSavedBook(String fileName, int bookId) {
		TTSSaveBean saveBean = TtsUtils.loadSavedBean();
		if (saveBean == null) return false;
		return isSameBook(fileName, bookId, saveBean.getFilePath(), saveBean.getBookID());
	}

	public static boolean isPausedSameBook(String fileName, int bookId) {
		if (getInstance()==null)return false;
		return getInstance().ttsPlayer.isPlayerStatus(TTSStatus.Pause) && isSameBook(fileName, bookId
				, getInstance().ttsData.book.getBookItem().mFile, getInstance().ttsData.book.getBookItem().mBookID);
	}


	public static void removeListener(PlaybackCallback ttsListener){
		if (getInstance()!=null&&getInstance().ttsData!=null){
			getInstance().ttsData.removeCallback(ttsListener);
		}
	}


	/**
	 * 保存当前播放进度到本地和阅读记录
	 */
	public static void saveCurrentPosition(boolean isNewRead) {
		if (getInstance()==null)return;
		// The snapshot goes to the local save and to an existing history row only. Unlike
		// saveProgress, it never creates history and never touches the bookshelf row.
		TTSSaveBean saveBean = buildSaveBean();
		saveHistory(saveBean, isNewRead);
	}


    /**
     * Marks the duration task as running before asking the manager to restart playback. Nothing
     * happens without a session or manager.
     */
    public static void stopPlayback() {
		if (getInstance()==null)return;
		if (getInstance().ttsPlayer!=null){
			getInstance().ttsPlayer.setDurationTaskRunning(true);
			getInstance().ttsPlayer.restartPlayback();
		}
	}

	private static void saveHistory(TTSSaveBean saveBean, boolean isNewRead) {
		// The bean is always written locally first, even if the history update below fails.
		if (saveBean == null) return;
		TtsUtils.saveBean(saveBean);
		try {
			ReadHistoryModel history = ReadHistoryDB.getInstance().getHistoryByBookId(String.valueOf(saveBean.getBookID()));
			if (history != null) {
				// The history position only moves forward. If the TTS position is after the stored
				// one, the row takes the bean's chapter, name and position and is flagged as last
				// read by TTS; otherwise only the flag becomes "false". The update time is
				// refreshed in both cases.
				if (core.comparePosition(saveBean.getCurPositon(), history.readposition) > 0) {
					history.chapIndex = saveBean.getCurChapterIndex();
					history.chapterName = saveBean.getCurChapterName();
					history.readposition = saveBean.getCurPositon();
					history.isLastReadStatusTTS = "true";
				} else {
					history.isLastReadStatusTTS = "false";
				}
				history.updateTime = System.currentTimeMillis();
				// 更新数据库上次阅读时间
				ReadHistoryDB.getInstance().updateOrInsert(history);
			}

		} catch (Exception e) {
			// Database errors are logged and swallowed after the local save has already been done.
			LOG.e(e);
		}
	}
	/**
	 * 释放控制相关的数据
	 */
	public static synchronized void releaseInstance() {
		 // Progress is synced with force before the components are released, because
		 // syncCurrentProgress reads the instance that is cleared below.
		 if (getInstance()==null)return;
		//先检测一下是否需要更新
		syncCurrentProgress(true);
		// The manager is released before the controller. The instance is set to null afterwards,
		// so later static calls fall back to their defaults.
		getInstance().ttsPlayer.release();
		getInstance().bookReader.release();
		LOG.D("TTS_check","releaseInstance,instance hashcode: "+(instance!=null?instance.hashCode():"instance is null"));
		instance = null;
		// Clearing lastPosition lets the next session's first updatePosition save even if it
		// repeats the old position string.
		lastPosition = null;
	}

	public static void pausePlayback() {
		if (getInstance()==null)return;
		if(getInstance().ttsPlayer!=null){
			getInstance().ttsPlayer.pausePlayback();
		}
	}

	/**
	 * 删除当前播放引用
	 */
	public static synchronized void destroyInstance() {
		// Besides releasing, this deletes the persisted save bean and notifies listeners of the
		// uninitialized status, so nothing is left to resume.
		if (getInstance()==null)return;
       releaseInstance();
       TtsUtils.clearSavedBean();
		FloatClickTracker.notifyStatus(TTSStatus.Uninit,0,null,0);
	}


	/**
	 * Takes the id, path, cover and forbid flag from the open bean, the position from ttsData, and
	 * the chapter name and index from the engine. The stored index is the engine's catalog index
	 * plus one, so 4 is stored as 5.
	 */
	public static TTSSaveBean buildSaveBean() {
		if (getInstance()==null)return null;
		TTSSaveBean saveBean = new TTSSaveBean();
		saveBean.setBookID(getInstance().ttsData.openBean.getBookID());
		saveBean.setFilePath(getInstance().ttsData.openBean.getFilePath());
		saveBean.setBookCoverPath(getInstance().ttsData.openBean.getBookCoverPath());
		saveBean.setCurPositon(getInstance().ttsData.getPosition());
		saveBean.setCurChapterName(getInstance().bookReader.getEngine().getChapterNameCur());
		saveBean.setCurChapterIndex(getInstance().bookReader.getEngine().getCatalogIndexCur()+1);
		saveBean.setForbid(getInstance().ttsData.openBean.isForbid());
	return saveBean;}




	public static void setVoice(String voiceId) {
		if (getInstance()==null)return;
		getInstance().ttsPlayer.speakWithoutId(voiceId);
	}

	public static void setPitch(String pitch) {
		if (getInstance()==null)return;
		getInstance().ttsPlayer.speakText(pitch);
	}

	/**
	 * @param saveBean 为null不更新历史记录
	 */
	public static void stopAndSave(TTSSaveBean saveBean) {
		// A null bean is ignored entirely. Without a session the bean is only persisted. With a
		// session, playback is stopped without recording time only when paused, and the bean is
		// saved either way.
		if (saveBean == null) return;
		if (getInstance()==null){
			TtsUtils.saveBean(saveBean);
			return;
		}
		if (isPaused()){
			//停止时不记录时间
			stopBy(BID.TTSStopBy.notRecord);
		}
		//退出时保存整个对象到本地
		TtsUtils.saveBean(saveBean);
	}

	/**
	 * The callback is always stored by path, replacing any earlier one. It is attached to the live
	 * session only when the path or id matches the persisted save bean, not the session's own
	 * book.
	 */
	public static void registerTts(int bookId,String path,PlaybackCallback entryCallback){
		ttsInstances.put(path,entryCallback);
		if (getInstance()!=null&&getInstance().ttsData!=null&&isSavedBook(path,bookId)){
			//刷新存储中的回调
			getInstance().ttsData.entryCallback = entryCallback;
		}
	}

	/**
	 * Installing a different object first releases the current one, which syncs and frees its
	 * components; installing the same object again skips that step. After the swap, progress is
	 * synced with force.
	 */
	public synchronized static void setInstance(TtsEntryUtils localInstance) {
		if (instance != null && localInstance != instance) {
			releaseInstance();
		}
		ensureBookInDb(localInstance);
		LOG.D("TTS_check","setInstance: instance hashCode: "+(localInstance!=null?localInstance.hashCode():"初始化异常，instance is null"));
		instance = localInstance;
		//创建时检测一下是否需要更新
		TtsEntryUtils.syncCurrentProgress(true);
	}



	/**
	 * Uses the same stop call as stopBy with the notRecord reason.
	 */
	public static void stopCurrent() {
		if (getInstance()==null)return;
		if (getInstance().ttsPlayer!=null){
			getInstance().ttsPlayer.stopPlayback(BID.TTSStopBy.notRecord, true, 2);
		}
	}

	/**
	 * 同步更新阅读页面和数据库
	 * @param force 强制更新进度
	 */
	private static void saveProgress(TTSSaveBean saveBean,boolean force) {
		// Persists the bean locally, then loads the bookshelf row by path and the history row by
		// book id.
		if (saveBean == null) return;
		TtsUtils.saveBean(saveBean);
		BookItem bookItem = DBAdapter.getInstance().queryBook(saveBean.getFilePath());
		ReadHistoryModel history = ReadHistoryDB.getInstance().getHistoryByBookId(String.valueOf(saveBean.getBookID()));
		// History is written only while the status is Play. Paused or stopped sessions go straight
		// to the bookshelf step.
		if (isPlaying()){
			try {
				// With no history row, one is built from the session's book item. This also
				// replaces the queried bookItem with the in-memory one, which the shelf step below
				// then updates.
				if (history == null) {
					bookItem = getInstance().ttsData.book.getBookItem();
					history = ReadHistoryModel.create(bookItem, bookItem.mType);
					// 更新阅读记录
					history.chapIndex = saveBean.getCurChapterIndex();
					history.chapterName = saveBean.getCurChapterName();
					history.readposition = saveBean.getCurPositon();
					history.isLastReadStatusTTS = "true";
					history.updateTime = System.currentTimeMillis();
					ReadHistoryDB.getInstance().updateOrInsert(history);
				} else {
					// Without force, a position before the stored one only sets the flag to
					// "false". With force, or an equal or later position, the row takes the bean's
					// chapter and position.
					if (!force&&core.comparePosition(saveBean.getCurPositon(), history.readposition) < 0) {
						history.isLastReadStatusTTS = "false";
					} else {
						history.chapIndex = saveBean.getCurChapterIndex();
						history.chapterName = saveBean.getCurChapterName();
						history.readposition = saveBean.getCurPositon();
						history.isLastReadStatusTTS = "true";
					}
					history.updateTime = System.currentTimeMillis();
					ReadHistoryDB.getInstance().updateOrInsert(history);
				}
			} catch (Exception e) {
				LOG.e(e);
			}
		}

		// A book with no bookshelf row, and not replaced above, stops here, so the reader engine
		// is not moved.
		if(bookItem==null){
			return;
		}
		// Moves the reader engine to the TTS position whenever a shelf row exists, whether or not
		// force is set.
		getInstance().bookReader.getEngine().onGotoPosition(saveBean.getCurPositon());
		//强制更新进度或者大于历史记录
		if(force||(history!=null&&core.comparePosition(saveBean.getCurPositon(),history.readposition)>=0)){
			//进度选用当前阅读器位置
			bookItem.mReadPosition=saveBean.getCurPositon();
			// Reached with force, or when a history row exists and the bean is at or after it. A
			// null history without force leaves the shelf row unchanged.
			bookItem.mCurChapIndex=saveBean.getCurChapterIndex();
			bookItem.mCurChapName=saveBean.getCurChapterName();
			// The read percent is computed by the engine from the bean position, and the read time
			// is set to now.
			bookItem.mReadPercent = getInstance().bookReader.getEngine().getPercentByPosition(saveBean.getCurPositon());
			bookItem.mReadTime=System.currentTimeMillis();
			// Rows with mID -1 are not written. With time sorting on, the book is also moved to
			// the front of the shelf order.
			if (bookItem.mID!=-1){
				DBAdapter.getInstance().updateBook(bookItem);
				if(BookSHUtil.isTimeSort()) DBAdapter.getInstance().pushBookToFirstOrder(bookItem.mID);
			}
		}

	}

	/**
	 * 停止播放
	 */
	public static void stopBy(BID.TTSStopBy status) {
		// Stops with the given reason; the other arguments match stopCurrent's.
		if (getInstance()==null)return;
		if (getInstance().ttsPlayer!=null){
			getInstance().ttsPlayer.stopPlayback(status,true,2);
		}
	}

	/**
	 * 保证数据库中有当前播放的书
	 */
	public static void ensureBookInDb(final TtsEntryUtils ttsImpl) {
         // Acts only when a saved bean exists and its path differs from the new session's path. In
         // that case the session's book is inserted if the book table lacks it.
         if (ttsImpl==null)return;
		TTSSaveBean bean = TtsUtils.loadSavedBean();
		if (bean==null)return;
		String path = bean.getFilePath();
		if (path.equals(ttsImpl.ttsData.getOpenBean().getFilePath()))
			return;
		BookItem bookItem = DBAdapter.getInstance().queryBook(ttsImpl.ttsData.getOpenBean().getFilePath());
		if (bookItem == null) {
			// The insert runs on a background executor, so this returns before the row is written.
			BackgroundTaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					AbstractBook.insertBookItem(ttsImpl.ttsData.book.getBookItem());
				}
			});
		}

	}


	/**
	 * Skips positions equal to the last one. A new position overrides the snapshot's position and
	 * is saved without force, so an earlier position does not overwrite history.
	 */
	public static void updatePosition(String position) {
		if (getInstance()==null)return;
		if(TextUtils.equals(lastPosition,position)){
			return;
		}
		// This is updated before saving, so a save that fails for this position is not retried by
		// an identical call.
		lastPosition=position;
		TTSSaveBean bean = buildSaveBean();
		bean.setCurPositon(position);
		saveProgress(bean, false);
	}


	/**
	 * 清空数据
	 */
	public static void clearTtsData() {
		if (getInstance()==null)return;
		if (getInstance().ttsData != null) {
			getInstance().ttsData.clearCallbacks();
		}
	}


	/**
	 * Opens the player with no open bean, animated and keeping the current page.
	 */
	public static void showPlayer() {
		showPlayerFragment(null, true, true,null);
	}

	/**
	 * 释放当前播放引用并删除存储数据
	 */
	public static synchronized void releaseAndClear(){
		// The save bean is cleared in both branches. With a session, it is cleared after
		// releaseInstance, whose forced sync writes the bean once more first.
		if (getInstance()==null){
			//如果没有内存中的，就删除本地的
			TtsUtils.clearSavedBean();
			return;
		}
		releaseInstance();
		TtsUtils.clearSavedBean();
	}
	/**
	 * While no player fragment instance exists, everything is released and the save is cleared.
	 * Otherwise playback is only stopped without recording time.
	 */
	public static void stopTtsOrRelease() {
		if (TTSPlayerFragment.currentInstance==null){
			//退出播放器时释放所有内存数据
           releaseAndClear();
		}else {
			//不记录时长的暂停停止
			stopBy(BID.TTSStopBy.notRecord);
		}
	}








	/**
	 * Prefers the live open bean's id. At each missing level (no session, no data, no open bean)
	 * it falls back to the persisted bean, and returns null only when that is missing too. Ids
	 * come back as decimal strings, for example 1024 becomes "1024".
	 */
	public static String getCurrentBookId() {
		String bookId;
		if(getInstance() == null) {
			if(TtsUtils.loadSavedBean() != null) {
				bookId = TtsUtils.loadSavedBean().getBookID() + "";
				return bookId;
			}
			LOG.D("TTS_check","getInstance() == null");
			return null;
		}
		if(getInstance().ttsData == null) {
			if(TtsUtils.loadSavedBean() != null) {
				return TtsUtils.loadSavedBean().getBookID() + "";
			}
			LOG.D("TTS_check","getInstance().mTTSData == null");
			return null;
		}
		if(getInstance().ttsData.openBean==null) {
			if(TtsUtils.loadSavedBean() != null) {
				bookId = TtsUtils.loadSavedBean().getBookID() + "";
				return bookId;
			}
			LOG.D("TTS_check","getInstance().mTTSData.mOpenBean == null");
			return null;
		}
		return getInstance().ttsData.openBean.getBookID()+"";
	}



	/**
	 * @param openBean   传入打开保存的对象
	 */
	public static void showPlayerFragment(TTSSaveBean openBean, boolean showAnim, boolean keepCurrent, Bundle voiceData) {
		// Builds the launch arguments: the optional open bean, the voice bundle (stored even when
		// null), the current activity's class name, and, when the TXT browser is current, its open
		// book path. Both bottom-animation flags are always true, while showAnim and keepCurrent
		// go to the launcher.
		Bundle mBundle = new Bundle();
		if (openBean != null) {
			mBundle.putSerializable(TtsPlayerPresenter.OPEN_BEAN_DATA_KEY, openBean);
		}
		mBundle.putBundle(CONSTANT.TTS_VOICE_FIX_KEY,voiceData);
		APP.sendEmptyMessage(210002);
		if(APP.getCurrActivity()!=null){
			mBundle.putString(TtsPlayerPresenter.OPEN_SCREEN_KEY,APP.getCurrActivity().getClass().getSimpleName());
		}
		if(APP.getCurrActivity()instanceof Activity_BookBrowser_TXT&&(((Activity_BookBrowser_TXT) APP.getCurrActivity()).getBrowserFragment()!=null) ){
			mBundle.putString(TtsPlayerPresenter.OPEN_BOOKPATH_KEY,((Activity_BookBrowser_TXT) APP.getCurrActivity()).getBrowserFragment().getBookFilePath());
		}
		mBundle.putBoolean("inBottomAnim",true);
		mBundle.putBoolean("outBottomAnim",true);
		DynamicPluginLauncher.launch(keepCurrent, APP.getCurrActivity(), "page://main/TTSPlayerFragment", mBundle, 12293, showAnim);
	}

	/**
	 * 返回当前播放的章节
	 */
	public static String getChapterIndexText() {
		// Returns "-1" with no session; otherwise the manager's current chapter, which is also -1
		// when no manager exists.
		if (getInstance()==null)return "-1";
		return String.valueOf( getInstance().getCurrentChapter());
	}

	public int getTtsLayoutIndex() {
		return ttsLayoutIndex;
	}

	/**
	 * 初始化播放数据，已有数据时只更新打开的对象和位置
	 * @return 书籍无法打开时返回false
	 */
	public boolean openBook(TTSSaveBean openBean, Bundle bundle) {
		// A session that already has data is only retargeted: the open bean, the path callback,
		// the position and the launch flags are replaced. The existing book and components are
		// reused as they are.
		if (ttsData != null) {
			ttsData.setOpenBean(openBean);
			ttsData.entryCallback = getInstanceByPath(openBean.getFilePath());
			ttsData.setPosition(openBean.getCurPositon());
			if (bundle != null) {
				// Flags are read only when a bundle is given. Missing keys default to false and 0.
				ttsData.isFirstOpen = bundle.getBoolean(CONSTANT.TTS_OPEN_IS_FIRST, false);
				ttsData.openTimeStamp = bundle.getLong(CONSTANT.TTS_OPEN_TIME_STAMP, 0L);
			}
			return true;
		}
		// Fresh session: ttsData is filled before the book is created. If creation fails, ttsData
		// stays assigned with a null book and false is returned.
		ttsData = new TtsBookData();
		ttsData.entryCallback = getInstanceByPath(openBean.getFilePath());
		ttsData.setOpenBean(openBean);
		ttsData.setPosition(openBean.getCurPositon());
		if (bundle != null) {
			ttsData.isFirstOpen = bundle.getBoolean(CONSTANT.TTS_OPEN_IS_FIRST, false);
			ttsData.openTimeStamp = bundle.getLong(CONSTANT.TTS_OPEN_TIME_STAMP, 0L);
		}
		ttsData.book = AbstractBook.createBook(openBean.getFilePath());
		AbstractBook book = ttsData.book;
		if (book == null) {
			return false;
		}
		// A book item whose id is 0 takes its id from the open bean.
		if (book.getBookItem() != null && ttsData.book.getBookItem().mBookID == 0) {
			ttsData.book.getBookItem().mBookID = openBean.getBookID();
		}
		// The components are chained: the controller wraps the data, the loader wraps the
		// controller, and the manager uses the controller's engine and book item. The player wraps
		// the manager, and init runs last, once all of them exist.
		bookReader = new TtsPlayController(ttsData);
		engine = new TtsContentLoader(bookReader);
		ttsPlayer = new TtsManager(APP.getAppContext(), bookReader.getEngine(), ttsData.book.getBookItem(), this);
		player = new TtsPlayer(ttsPlayer);
		ttsPlayer.init();
		return true;
	}

	/**
	 * Pending only for the book recorded by redownloadChapter, and only while the chapter index is
	 * not -1.
	 */
	public boolean isPendingChapter(int bookId) {
		return bookId == pendingBookId && pendingChapterIndex != -1;
	}

	/**
	 * Reads the global instance, not this object. Returns null without a session or manager.
	 */
	public String getChapterText(int catalogIndex) {
		if (getInstance()==null)return null;
		if(getInstance().ttsPlayer!=null){
			return  getInstance().ttsPlayer.findNextChapterStartPosition(catalogIndex);
		}
		return null;
	}

	public ReadDuration getTtsTask() {
		if(ttsPlayer!=null){
			return ttsPlayer.getReadDurationTask();
		}
		return null;
	}

	/**
	 * Only for the event code compared here is the result parsed. It must split on "|" into
	 * exactly three fields. A first field of "offline" selects local voices, and any other value
	 * selects online voices.
	 */
	public void onTtsEvent(int ttsExitSuccssInsed,String result) {
		if(ttsExitSuccssInsed==8800000){
			String[] temps=result.split("\\|");
			if(temps.length==3){
				boolean isOnline=!temps[0].equals("offline");
				ttsPlayer.onlineType=isOnline?1:0;
				ttsPlayer.lastPositionEnd=temps[1];
				ttsPlayer.lastContentId=temps[2];
				String []allVoiceIds;
				if(!isOnline){
					allVoiceIds=ttsPlayer.getLocalVoiceIds();
				}else{
					allVoiceIds=ttsPlayer.getOnlineVoiceIds();
				}
				String []allVoiceNames=!isOnline?ttsPlayer.getLocalVoiceNames():ttsPlayer.getOnlineVoiceNames();

				// The voice id is field 1 when offline and field 2 when online. The name at the
				// same index in the name list becomes currentVoiceName. Example: "offline|v1|c9"
				// gives onlineType 0 and looks up "v1" among the local ids.
				String voiceId=!isOnline? temps[1]:temps[2];
				for (int i = 0; i < allVoiceIds.length; i++) {
					if(allVoiceIds[i].equals(voiceId)){
						ttsPlayer.currentVoiceName=allVoiceNames[i];
						break;
					}
				}
			}
		}
		// The event code is forwarded as an app message in every case, whether or not it was
		// parsed.
		APP.sendEmptyMessage(ttsExitSuccssInsed);
	}

	/**
	 * Returns -1 when no manager exists.
	 */
	public int  getCurrentChapter() {
	 if(ttsPlayer!=null){
		return ttsPlayer.getCurrentChapterId();
	}
	return -1;
}

	public int getLineCount(int catalogIndex) {
		if (getInstance()==null)return -1;
		if(getInstance().ttsPlayer!=null){
			return getInstance().ttsPlayer.getChapterVersion(catalogIndex);
		}
		return -1;
	}

	public void setTtsLayoutIndex(int ttsLayoutIndex) {
		this.ttsLayoutIndex = ttsLayoutIndex;
	}


	/**
	 * 删除并重新下载章节
	 */
	public void redownloadChapter(int bookId, final int chapterIndex) {
		// Acts only when the session's book id equals bookId. The chapter file index is the
		// catalog index plus one, and nothing happens if that file is not on disk.
		if (ttsData!=null&&ttsData.book!=null&&ttsData.book.getBookItem()!=null&&ttsData.book.getBookItem().mBookID == bookId) {
			final int mChapterIndex = ttsData.book.toCatalogIndex(chapterIndex) + 1;
			final String chapFile = PATH.getSerializedEpubChapPathName(ttsData.book.getBookItem().mBookID,
					mChapterIndex);
			if (!FILE.isExist(chapFile)) {
				return;
			}
			if (PluginRely.isDebuggable()){
				String msg="遇到 hash 问题，删除章节，然后重新下载章节开始:"+chapterIndex;
			}
			 // The cached file is deleted before the download is requested.
			 FILE.deleteFileSafe(chapFile);
			SerializedEpubTaskManager.getInstance().requestChapterDownload(ttsData.book.getBookItem().mBookID, mChapterIndex, true,null, null, new ChapterDocument() {
				@Override
				public void update(TaskInfo task, boolean isFinish, Object obj) {
					// Intermediate updates are ignored. On finish, the manager reloads the
					// chapter, the pending fields record the book and chapter, and a book browser
					// fragment on top of the current ActivityBase is told to reload its TTS
					// chapter.
					if (isFinish) {
						if (PluginRely.isDebuggable()){
							String msg="重新缓存章节成功:"+chapterIndex+"；；" + mChapterIndex+";;"+obj+";;"+(Looper.myLooper()==Looper.getMainLooper());
						}
						if(ttsPlayer!=null){
							ttsPlayer.reloadChapter(mChapterIndex);
						}
						pendingBookId=ttsData.book.getBookItem().mBookID;
						pendingChapterIndex=mChapterIndex;
						if(APP.getCurrActivity()!=null&&APP.getCurrActivity() instanceof ActivityBase
								&&((ActivityBase)APP.getCurrActivity()).getCoverFragmentManager()!=null
								&&((ActivityBase)APP.getCurrActivity()).getCoverFragmentManager().getTopFragment() instanceof BookBrowserFragment ){
							((BookBrowserFragment)((ActivityBase)APP.getCurrActivity()).getCoverFragmentManager().getTopFragment()).reloadTtsChapter();
						}
					}
				}
			});
		}
	}

	public void resetPending() {
		pendingBookId=-1;
		pendingChapterIndex=-1;
	}

	public String getBookPathAt(int ttsCatalogIndex) {
		if (getInstance()==null)return null;
		if(getInstance().ttsPlayer!=null){
			return getInstance().ttsPlayer.getNextChapterFirstPosition(ttsCatalogIndex);
		}

		return null;
	}

	/**
	 * Returns the manager's result for the position, or -1 when no manager exists.
	 */
	public int getChapterIndexFor(String pathCur) {
		if(ttsPlayer!=null){
			return ttsPlayer.getContentHash(pathCur);
		}
		return -1;
	}
	
	/**
	 * Synchronized on the class, so a caller on another thread waits while setInstance or a
	 * release method is running.
	 */
	public static synchronized TtsEntryUtils getInstance() {
		return instance;
    }

	public static TtsEntryUtils getInstance2() {
		return getInstance();
	}

	/**
	 * The speed is returned as a string, with "0" when no session or manager exists.
	 */
	public static String getSpeed() {
		if (getInstance()==null)return "0";
		if (getInstance().ttsPlayer!=null){
			return String.valueOf(getInstance().ttsPlayer.getSpeed());
		}
		return "0";
	}

	/**
	 * Returns null for a path that was never registered or was removed.
	 */
	public static PlaybackCallback getInstanceByPath(String path){
		if (ttsInstances.containsKey(path)){
			return ttsInstances.get(path);
		}
		return null;
	}

	public static String getTtsVoice() {
		if (getInstance()==null)return "";
		if (getInstance().ttsPlayer!=null){
			return getInstance().ttsPlayer.getVoiceName();
		}else{
			return "";
		}
	}


	public static int getPlayStatus() {
		if (getInstance()==null)return -1;
		if(getInstance().ttsPlayer!=null){
			return getInstance().ttsPlayer.getBookId();
		}
		return -1;
	}

	/**
	 * Returns the mark start position when it is non-empty, otherwise the current position.
	 */
	public static String getBookPath() {
		if (getInstance()==null||getInstance().ttsData==null)return null;
		if (!TextUtils.isEmpty(getInstance().ttsData.markStartPosition)){
			return getInstance().ttsData.markStartPosition;
		}else{
			return getCurrentPosition();
		}
	}

	public static String getCurrentPosition(){
		if(getInstance()!=null&&getInstance().ttsData!=null){
			return getInstance().ttsData.getPosition();
		}
		return null;
	}



	/**
	 * Always drops the path's registered callback. It also detaches the callback from the session
	 * when the session's open bean has the same path.
	 */
	public static void removeInstance(String  path) {
		ttsInstances.remove(path);
		if (getInstance()!=null&&getInstance().ttsData!=null&&path!=null&&getInstance().ttsData.getOpenBean().getFilePath().equals(path)){
			//当前播放的activitu的书被删除了
			getInstance().ttsData.entryCallback = null;
		}
	}

	/**
	 * Returns the mark end position when it is non-empty, otherwise the current position.
	 */
	public static String getTtsFilePath() {
		if (getInstance()!=null&&getInstance().ttsData!=null){
			if (!TextUtils.isEmpty(getInstance().ttsData.markEndPosition)){
				return getInstance().ttsData.markEndPosition;
			}else{
				return getCurrentPosition();
			}
		}
		return null;
	}

	/**
	 * 区分书本。
	 *
	 * @param filePath 文件名。
	 * @param bookId   书id
	 */
	public static boolean isPlayingBook(String filePath, int bookId) {
		if (getInstance()==null)return false;
		return getInstance().ttsPlayer.isPlayerStatus(TTSStatus.Play) && isSameBook(filePath, bookId
				, getInstance().ttsData.book.getBookItem().mFile, getInstance().ttsData.book.getBookItem().mBookID);
	}

	/**
	 * 添加范围标记
	 *
	 * @param uiCore                     当前引擎
	 */
	public static void markTtsPosition(UICore uiCore) {
		// Uses the persisted bean's position, not the live one, to fetch one content segment from
		// the engine. It loads forward from that position first, then backward if nothing came
		// back.
		if (getInstance()==null||uiCore==null)return;
		TTSSaveBean curBean = TtsUtils.loadSavedBean();
		if (curBean == null) return;
		core core=getInstance().bookReader.getEngine();
		int size= 1;
		boolean revrse=false;
		ZLError error = new ZLError();
		JNIPositionContent[] posContent = core.getTTSContent(curBean.getCurPositon(), LoadDirction.next_here.ordinal(),size, 1, revrse, error);
		if(posContent==null||posContent.length==0){
			 posContent = core.getTTSContent(curBean.getCurPositon(), LoadDirction.pre.ordinal(),size, 1, revrse, error);
		}
		if(posContent!=null&&posContent.length!=0){
			JNIPositionContent temp = posContent[0];
			// The segment's start and end are always marked. The flag is false only when the bean
			// position is off the current page but the segment end is on it.
			if (uiCore.isPositionInCurPage(curBean.getCurPositon())) {//起点在当前Page
				uiCore.addTTSMark(temp.posStart, temp.posEnd, true);
			} else if ( uiCore.isPositionInCurPage(temp.posEnd)) {//终点在当前Page
				uiCore.addTTSMark(temp.posStart, temp.posEnd, false);
			} else {//起始点终点都在同一段落内部
				uiCore.addTTSMark(temp.posStart, temp.posEnd, true);
			}
		}
	}

	/**
	 * 同步当前进度
	 */
	public static void syncCurrentProgress(boolean force) {
		// Saves a fresh snapshot through saveProgress, so force decides whether an earlier
		// position may overwrite the stored one.
		if (getInstance()==null)return;
		saveProgress(buildSaveBean(), force);
	}

	/**
	 * With remaining duration, this plays if the manager already has a player, and otherwise asks
	 * it to load the plugin.
	 */
	public static void togglePlayback(boolean isNewRead) {
		if (getInstance() != null&&getInstance().ttsPlayer!=null&&getInstance().ttsPlayer.hasRemainingDuration() ) {
			if (getInstance().ttsPlayer.hasPlayer()) {
				getInstance().ttsPlayer.play();
			}else{
				getInstance().ttsPlayer.ensurePluginLoaded(null);
			}
		} else {
			// Without a session, manager or remaining duration, this stops or releases, and for a
			// new read it also refreshes privileges.
			stopTtsOrRelease();
            if (isNewRead){
				PrivilegeManager.getInstance().refreshPrivilege();
			}
		}
	}


}
