/*
 * Builds the items the layout engine inserts at the end of a chapter, answering the engine through
 * JNIChapterPatchLoadCallback. loadChapterFooterAdItem collects them in a fixed order: the comment
 * item, the author tip entry, one task or ad picked by priority in addAdsForChapter, an optional
 * coin video item, then the book-end recommendation. The fragment and layout core must be set
 * through the setters before loading, and release clears them again. The comment helper is created
 * lazily and is shared by the public forwarding methods. Summer task exposure counts and the
 * chapter directory scan time are kept in preference storage across calls.
 */
package com.torbedor.iReader.read.util;

import android.graphics.RectF;
import android.view.View;

import com.dj.cihuai.comment.ChapterNotifyData;
import com.dj.cihuai.comment.CommentPageHelper;
import com.dj.cihuai.gold.GoldChapterEndBean;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.JNIAdItemLifeCycle;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchItem;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.util.ScanTool;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.ChapFooter.ChapterCoinRedEnvelopeAd;
import com.torbedor.iReader.read.Book.ChapFooter.BannerAdItem;
import com.torbedor.iReader.read.Book.ChapFooter.CoinVideoJNIAdItemData;
import com.torbedor.iReader.read.Book.ChapFooter.ImproveActiveUsrJNIAdItemData;
import com.torbedor.iReader.read.Book.ChapFooter.ReadGoldAdItem;
import com.torbedor.iReader.read.Book.ChapFooter.ThirtyTaskAdItem;
import com.torbedor.iReader.read.Book.ChapFooter.WithdrawReminderJniData;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.task.RedEnvelopeTaskHelper;
import com.torbedor.iReader.read.task.TaskRewardInfo;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.ChapterBannerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ChapterFooterAdManager implements JNIChapterPatchLoadCallback {

	private static final String TAG = "chapter_footer";

	/**
	 * File count above which cleanChapDirIfNeeded deletes every file in the chapter directory, so
	 * 15001 files trigger deletion and 15000 do not.
	 */
	private static final int CHAP_DIR_FILE_LIMIT = 15000;

	private final ConcurrentHashMap<Integer, View> viewCache = new ConcurrentHashMap<>();

	private BookBrowserFragment bookBrowserFragment;
	/**
	 * Created lazily by initCommentPageHelper with the book id current at that moment; release
	 * does not reset it, and the forwarding methods do nothing or return defaults while it is
	 * null.
	 */
	private CommentPageHelper commentPageHelper;

	private LayoutCore layoutCore;

	@Override
	public List<JNIChapterPatchItem> loadChapterFooter(int chapterIndex) {
		return null;
	}

	@Override
	public JNIAdItem[] loadChapterFooterAdItem(int chapterIndex) {
		// Fine books get no footer for chapter 0, other books accept any index from 0, and
		// negative indices return null; e.g. a fine book asking for chapter 0 gets null, while
		// chapter 1 passes.
		if ((!isFineBook() && chapterIndex >= 0) || (isFineBook() && chapterIndex >= 1)) {
			if (bookBrowserFragment.isInTTSMode()) {
				LOG.I(TAG, "isInTTSMode == true, 不支持章尾");
				return null;
			}

			if (LayoutModeUtil.isVertical()) { // 仅对横排生效
				LOG.D(TAG, "竖排版,不支持章尾");
				return null;
			}
			LOG.D(TAG, "chapterIndex: " + chapterIndex);
			// The order of these calls is the order the engine receives items in, and hasReadEndAd
			// below only sees items already added here.
			ArrayList<JNIAdItem> adItemArrayList = new ArrayList<>();
			addChapterCommentAd(chapterIndex, adItemArrayList);
			addAuthorTipAd(chapterIndex, adItemArrayList);
			addAdsForChapter(chapterIndex, adItemArrayList);
			if (!bookBrowserFragment.isAnimationActive()) {
				// The coin video item needs all of these: no animation, no item with adId 1040 in
				// the list yet, a valid chapter-end task, and permission to show the reward video.
				if (!hasReadEndAd(adItemArrayList)) {
					TaskRewardInfo taskRewardInfo = ReadTaskManager.getInstance().getChapterEndTask(true);
					if (taskRewardInfo != null && taskRewardInfo.isValid()) {
						boolean canShow = VideoAdHelper.canShowRewardVideo("VIDEOFREE", "VIDEO_READENDREWARD", 100);
						LOG.APM_D("coin_chapter_end", "可以看视频VIDEO_READENDREWARD：" + canShow);
						if (canShow) {
							adItemArrayList.add(new CoinVideoJNIAdItemData());
						}
					}else {
						LOG.APM_D("coin_chapter_end", "没有有效任务信息。章尾红包不显示");
					}
				} else {
					LOG.APM_D("coin_chapter_end", "由于展示2元新人礼，故不展示章尾领金币");
				}
			}

			addBookEndRecommendAd(chapterIndex, adItemArrayList);

			// An empty list gives null rather than an empty array, the same result as the early
			// exits.
			int size = adItemArrayList.size();
			if (size > 0) {
				JNIAdItem[] jniAdItems = new JNIAdItem[size];
				for (int i = 0; i < size; i++) {
					jniAdItems[i] = adItemArrayList.get(i);
				}
				return jniAdItems;
			}
		}
		return null;
	}

	/**
	 * Tries candidates in priority order and returns as soon as one is added, so this method
	 * contributes at most one item; the 1017 branch at the end needs no return because nothing
	 * follows it.
	 */
	private void addAdsForChapter(int chapterIndex, ArrayList<JNIAdItem> adItemArrayList) {
		if (PluginRely.isDebuggable()) {
			LOG.D(TAG,
					"尝试在同一个位置，根据优先级注入：时长挑战赛>>30日任务>>暑期活动>>阅读时长任务>>（章尾直接提现>>章尾金币红包）>>章尾特权");
		}

		//添加优先级最高的任务：提现提醒。章尾
		if (ReadTaskManager.getInstance().getWithdrawReminder(bookBrowserFragment.getTodayReadDuration(), 1) != null) {
			// The withdraw reminder outranks everything, including the vertical-layout and
			// null-fragment checks that follow.
			adItemArrayList.add(new WithdrawReminderJniData());
			LOG.D(TAG, "注入：提现提醒 章尾");
			return;
		}
		if (LayoutModeUtil.isVertical()) {
			if (PluginRely.isDebuggable()) {
				LOG.D(TAG, "竖排版，不支持章尾任务：时长挑战赛>>30日任务>>暑期活动>>阅读时长任务>>（章尾直接提现>>章尾金币红包）>>章尾特权");
			}
			return;
		}

		if (bookBrowserFragment == null) {
			if (PluginRely.isDebuggable()) {
				LOG.D(TAG, "mBookBrowserFragment == null，不支持章尾任务：时长挑战赛>>30日任务>>暑期活动>>阅读时长任务>>（章尾直接提现>>章尾金币红包）>>章尾特权");
			}
			return;
		}

		LOG.D(TAG, "chapterIndex: " + chapterIndex);

		// 拉活回流任务
		ThirtyTaskData thirtyTaskData = ReadTaskManager.getInstance().getThirtyTaskForChapterEnd(-1L);
		// This first lookup passes -1L as the duration; with data and no animation it adds the
		// reactivation item, and with an animation running it falls through to the later checks.
		if (thirtyTaskData != null && !thirtyTaskData.isEmpty()) {
			if (bookBrowserFragment.isAnimationActive()) {
			}else{
				ImproveActiveUsrJNIAdItemData improveActiveUsrJNIAdItemData = new ImproveActiveUsrJNIAdItemData(thirtyTaskData);
				adItemArrayList.add(improveActiveUsrJNIAdItemData);
				LOG.D(TAG, "注入：拉活-回流任务");
				return;
			}
		}else{
			LOG.D(TAG, "注入：拉活-回流任务失败，此时还没有数据");
		}

		//时长挑战赛入口
		if (bookBrowserFragment.isChallengeEntryShown()) {
			JNIAdItem adItem = new JNIAdItem();
			adItem.adId = 1034;
			// Width is the display width minus 40dp and height is 88dp; adForbidSelfPage is set
			// only on this item.
			adItem.adRect = new RectF(0, 0, PluginRely.getDisplayWidth() - Util.dipToPixel2(40), Util.dipToPixel2(88));
			adItem.adForbidSelfPage = true;
			adItemArrayList.add(adItem);
			LOG.D(TAG, "注入：时长挑战赛入口");
			return;
		}

		//动画下不添加章尾广告的任务或者章尾广告：30日任务>>暑期活动>>阅读时长任务>>（章尾直接提现>>章尾金币红包）>>章尾特权
		if (bookBrowserFragment.isAnimationActive()) {
			if (PluginRely.isDebuggable()) {
				LOG.D(TAG, "noSupportPatchPageAd，不支持章尾任务：" +
						"30日任务>>暑期活动>>阅读时长任务>>（章尾直接提现>>章尾金币红包）>>章尾特权");
			}
			return;
		}

		//30日任务
		long taskDuration = bookBrowserFragment.getTaskDuration2();
		// Second lookup of the thirty-day task, this time with the fragment's task duration, so
		// the result can differ from the -1L lookup above.
		ThirtyTaskData thirtyTask = ReadTaskManager.getInstance().getThirtyTaskForChapterEnd(taskDuration);
		if (thirtyTask != null) {
			ThirtyTaskAdItem thirtyTaskAdItem = new ThirtyTaskAdItem(thirtyTask);
			adItemArrayList.add(thirtyTaskAdItem);
			if (PluginRely.isDebuggable()) {
				LOG.D(TAG, "注入：30日任务章尾");
			}
			return;
		}

		//暑期活动
		ReadGoldTask readGoldTask = ReadTaskManager.getInstance().getTask("key_summer_task");
		if (readGoldTask != null) {
			// Only checks the daily limit of 10; the count is raised by recordSummerTaskExposure,
			// not here.
			if (!isSummerTaskLimitReached()) {
				ReadGoldAdItem readGoldAdItem = new ReadGoldAdItem(readGoldTask);
				adItemArrayList.add(readGoldAdItem);
				if (PluginRely.isDebuggable()) {
					LOG.D(TAG, "注入：暑期活动");
				}
				return;
			} else {
				if (PluginRely.isDebuggable()) {
					LOG.D(TAG, "暑期活动,今日曝光次数达到最大限制 10 次，不显示");
				}
			}
		}

		//阅读任务
		GoldChapterEndBean goldChapterEndBean = computeChapterEndBean(bookBrowserFragment.getTodayReadDuration(), false);
		// computeChapterEndBean was called with add false, so building the list does not mark any
		// reading task as shown.
		if (goldChapterEndBean != null) {
			BannerAdItem bannerAdItem = new BannerAdItem(getBookId(), goldChapterEndBean);
			adItemArrayList.add(bannerAdItem);
			if (PluginRely.isDebuggable()) {
				LOG.D(TAG, "注入：章尾阅读时长任务-->有已经完成的阅读时长任务："
						+ goldChapterEndBean.toString() + "--chapterIndex：" + chapterIndex + "---getCurrChapIndex()：" + getCurrentChapterIndex());
			}
			return;
		}

		//banner阅读页章尾banner
		boolean isShowAd = bookBrowserFragment.isChapterEndAdShown(chapterIndex);
		// The logged chapter number is one-based, e.g. index 4 logs as 5.
		if (PluginRely.isDebuggable()) {
			LOG.I(TAG, "阅读页章尾banner isShowAd:" + isShowAd + ", chapterIndex:" + (chapterIndex + 1));
		}

		if (isShowAd) {
			JNIAdItem adItem = new JNIAdItem();
			adItem.adId = 1039;
			adItem.adRect = new RectF(0, 0, (float) (DeviceInfor.DisplayWidth() - Util.dipToPixel2(40)),
					bookBrowserFragment.getTopAdHeight());
			adItemArrayList.add(adItem);
			if (PluginRely.isDebuggable()) {
				LOG.I(TAG, "注入：阅读页章尾banner");
			}
			return;
		}

		// Members, ad-free users and users in the seven-day experiment skip the red envelope and
		// go straight to the 1017 check.
		if (AdUtil.isPreventAd()) {
			if (PluginRely.isDebuggable()) {
				LOG.D(TAG, "会员或者免广告特权，不展示章尾红包");
			}
		} else {
			if (AdUtil.needForbiddenAdInSevenDays()) {
				if (PluginRely.isDebuggable()) {
					LOG.D(TAG, "新用户7日内去阅读任务插页内容实验，不展示章尾红包");
				}
			} else {
				RedEnvelopesTask taskInfo = bookBrowserFragment.getRedEnvelopeTask(chapterIndex);
				// With the exposure limit reached, or with a null task, no red envelope is added
				// and control reaches the 1017 fallback.
				if (RedEnvelopeTaskHelper.reachedMaxExposure(taskInfo)) {
					if (PluginRely.isDebuggable()) {
						int maxExposure = RedEnvelopeTaskHelper.getExposureCount(taskInfo);
						if (PluginRely.isDebuggable()) {
							LOG.D(TAG, "当前任务或者其他任务曝光达到最大次数，不展示章尾红包，当前任务曝光次数:" + maxExposure + ",当前任务：" + taskInfo);
						}
					}
				} else {
					if (taskInfo != null) {
						reportEvent("RedEnvelopesTask", "向引擎添加了章尾红包配置");
						ChapterCoinRedEnvelopeAd chapterCoinRedEnvelopeAd = new ChapterCoinRedEnvelopeAd(taskInfo, getBookId());
						adItemArrayList.add(chapterCoinRedEnvelopeAd);
						if (PluginRely.isDebuggable()) {
							LOG.D(TAG, "注入：章尾直接提现>>章尾金币红包");
						}
						return;
					}
				}
			}
		}

		boolean isShowAd1 = bookBrowserFragment.isReadPageAdShown();
		if (PluginRely.isDebuggable()) {
			LOG.I(TAG, "isShowAd:" + isShowAd1 + ", chapterIndex:" + (chapterIndex + 1));
		}

		// Last fallback: full display width, fragment's bottom ad height.
		if (isShowAd1) {
			JNIAdItem adItem = new JNIAdItem();
			adItem.adId = 1017;
			adItem.adRect = new RectF(0, 0, (float) (DeviceInfor.DisplayWidth()),
					bookBrowserFragment.getBottomAdHeight());
			adItemArrayList.add(adItem);
			if (PluginRely.isDebuggable()) {
				LOG.D(TAG, "注入：章尾兑换奖励 - 特权");
			}
		}
	}

	/**
	 * 列表中是否已注入 adId 为 1040 的章尾项
	 */
	private boolean hasReadEndAd(ArrayList<JNIAdItem> adItemArrayList) {
		// Linear scan that stops at the first item with adId 1040.
		boolean hasReadEndAd = false;
		for (int i = 0; i < adItemArrayList.size(); i++) {
			if (adItemArrayList.get(i).adId == 1040) {
				hasReadEndAd = true;
				break;
			}
		}
		return hasReadEndAd;
	}

	public void onCommentUpdate(int chapterIndex, String newContent) {
		if (commentPageHelper != null) {
			commentPageHelper.updateComment(chapterIndex, newContent);
		}
	}

	/**
	 * 精品类书
	 */
	private boolean isFineBook() {
		// True only when the property exists and its isFineBookNotFromEbk flag is set.
		Book_Property bookProperty = bookBrowserFragment.book.bookProperty;
		if (bookProperty != null && bookProperty.isFineBookNotFromEbk) {
			return true;
		}
		return false;
	}

	private void initCommentPageHelper() {
		// Built once; a later book change does not replace it, because nothing here sets it back
		// to null.
		if (commentPageHelper == null) {
			commentPageHelper = new CommentPageHelper(String.valueOf(bookBrowserFragment.book.bookProperty.getBookId()));
		}
	}

	public void checkAdBookState() {
		if (!isFineBook() && getBookId() != 0) {

		}
	}

	private int getBookId() {
		// Returns 0 when any link is missing, and callers such as onChapterShown treat 0 as no
		// book.
		if (bookBrowserFragment != null && bookBrowserFragment.book != null && bookBrowserFragment.book.bookProperty != null) {
			return bookBrowserFragment.book.bookProperty.getBookId();
		}
		return 0;
	}

	public int getCurrentChapterIndex() {
		if (layoutCore == null) {
			return 0;
		}

		// Starts from the engine's current chapter; for book types 5 and 24 it is mapped through
		// the catalog, and a negative result is clamped to 0.
		int currChapIndex = layoutCore.getChapIndexCur();
		if (layoutCore.getBookInfo() != null &&
				(layoutCore.getBookInfo().mBookType == 5 || layoutCore.getBookInfo().mBookType == 24)) {
			// 类型 5、24 需经章节目录换算章节索引
			currChapIndex = layoutCore.getChapterCatalogIndex(currChapIndex);
			if (currChapIndex < 0) {
				currChapIndex = 0;
			}
		}
		return currChapIndex;
	}

	public void onChapterShown() {
		if (getBookId() == 0) {
			return;
		}

		if (isFineBook()) {
			// 精品书不插入此评论
			return;
		}

		initCommentPageHelper();
		// Both calls pass the one-based current chapter as both arguments.
		commentPageHelper.onChapterDisplayed(getCurrentChapterIndex() + 1, getCurrentChapterIndex() + 1);
		commentPageHelper.onChapterRead(getCurrentChapterIndex() + 1, getCurrentChapterIndex() + 1);
	}

	public void handleChapterNotify(int chapterIndex, ChapterNotifyData data) {
		// Creates the helper here too, so notifications that arrive before any chapter is shown
		// are still handled.
		initCommentPageHelper();
		if (commentPageHelper != null) {
			commentPageHelper.handleNotify(chapterIndex, data);
		}
	}

	/**
	 * 距上次检查超过7天时，chapDir 下文件数超过上限就清空一次
	 */
	public void cleanChapDirIfNeeded() {
		long lastScanTime = SPHelper.getInstance().getLong("chap_dir_checked_time", 0);
		long currentTime = System.currentTimeMillis();
		long diff = currentTime - lastScanTime;
		// Seven days in milliseconds: 7 × 86,400,000 = 604,800,000.
		long SCAN_TIME_INTERVAL = 24 * 60 * 60 * 1000L * 7;
		if (diff > SCAN_TIME_INTERVAL) {
			// The time is saved before scanning, so the next scan waits a full interval whatever
			// the scan finds; a stored time of 0 makes the first call scan.
			SPHelper.getInstance().setLong("chap_dir_checked_time", currentTime);
			long fileCount = ScanTool.getFileCountInDir(PATH.getChapDir());
			if (fileCount > CHAP_DIR_FILE_LIMIT) {
				//删除chap文件夹下全部文件
				ScanTool.delFilesInDir(PATH.getChapDir());
			}
		}
	}

	private void reportEvent(String eventId, String eventDesc) {

	}

	private void addAuthorTipAd(int chapterIndex, ArrayList<JNIAdItem> adItemArrayList) {
		if (LayoutModeUtil.isVertical()) { // 仅对横排生效
			if (PluginRely.isDebuggable()) {
				LOG.D(TAG, "竖排版，不支持章尾任务：作者打赏");
			}
			return;
		}
		if (bookBrowserFragment == null) {
			if (PluginRely.isDebuggable()) {
				LOG.D(TAG, "mBookBrowserFragment == null，不支持作者打赏");
			}
			return;
		}
		if (bookBrowserFragment.showGiftIfAvailable()) {
			// The value used as the item height comes from getCurrentPageIndex; when it is 0 or
			// less, a height request is made and the entry is left out of this round.
			int height = bookBrowserFragment.getCurrentPageIndex();
			if (height <= 0) {
				bookBrowserFragment.requestAuthorTipHeight();
				LOG.D(TAG, "作者打赏控件高度计算为0，不支持作者打赏");
				return;
			}
			if (bookBrowserFragment.isNotAutoScrollMode()) {
				LOG.D(TAG, "当前翻页模式等不支持作者感谢入口，"
						+ " mIsAutoScrolling："
						+ (layoutCore != null && layoutCore.mIsAutoScrolling)
						+ " 是否是滑动翻页："
						+ (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3));
				return;
			}

			JNIAdItem adItem = new JNIAdItem();
			adItem.adId = 1038;
			// Full display width, with the height obtained above.
			adItem.adRect = new RectF(0, 0, (float) DeviceInfor.DisplayWidth(), (float) height);
			adItemArrayList.add(adItem);
			LOG.D(TAG, "注入：作者感言入口,height:" + height);
		}
	}

	private void addChapterCommentAd(int chapterIndex, ArrayList<JNIAdItem> adItemArrayList) {
		if (bookBrowserFragment == null) {
			if (PluginRely.isDebuggable()) {
				LOG.D(TAG, "mBookBrowserFragment == null，不支持章尾评论");
			}
			return;
		}
		if (!bookBrowserFragment.isBookLoaded()) {
			if (PluginRely.isDebuggable()) {
				LOG.D(TAG, "本地书，bookID无效，不支持章尾评论");
			}
			return;
		}
		if (LayoutModeUtil.isVertical()) { // 仅对横排生效
			return;
		}
		initCommentPageHelper();
		// Both the requested chapter and the current chapter are passed one-based; the helper may
		// return null, in which case nothing is added.
		JNIAdItemLifeCycle commentAd = commentPageHelper.createCommentAd(chapterIndex + 1, getCurrentChapterIndex() + 1, bookBrowserFragment.isAddedToBookShelf());
		if (commentAd != null) {
			adItemArrayList.add(commentAd);
		}
	}

	/**
	 * All five checks must pass: no animation, the new recommendation view variant, the last
	 * chapter, the book end hidden, and the recommendation switch on.
	 */
	private void addBookEndRecommendAd(int chapterIndex, ArrayList<JNIAdItem> adItemArrayList) {
		if (bookBrowserFragment.isAnimationActive()) {
			return;
		}
		if (!ABTestUtil.BookEndRecommendBookView.isNew2()) {
			return;
		}
		if (!isLastChapter(chapterIndex)) {
			return;
		}

		if (!bookBrowserFragment.isBookEndHidden()) {
			return;
		}

		if (!ABTestUtil.isShowBookEndRecommendBook()) {
			return;
		}

		JNIAdItem adItem = new JNIAdItem();
		adItem.adId = 1018;
		// Spans the full display width and the fragment's view height.
		adItem.adRect = new RectF(0, 0, (float) DeviceInfor.DisplayWidth(), bookBrowserFragment.getViewHeight());
		adItemArrayList.add(adItem);
	}

	private boolean isLastChapter(int chapterIndex) {
		int chapCount = bookBrowserFragment.book.getChapterCount();
		int chapIndexRecord = bookBrowserFragment.getChapterIndex2();
		// When the recorded index exceeds the chapter count, the record decides: with count 100
		// and record 120 the last index is 119; otherwise it is 99.
		if (chapIndexRecord > chapCount) {
			return chapterIndex == chapIndexRecord - 1;
		}
		return chapterIndex == chapCount - 1;
	}

	public void clearViewCache() {
		viewCache.clear();
	}

	public void setBookBrowserFragment(BookBrowserFragment bookBrowserFragment) {
		this.bookBrowserFragment = bookBrowserFragment;
	}

	public void setLayoutCore(LayoutCore layoutCore) {
		this.layoutCore = layoutCore;
	}

	/**
	 * Drops the view cache and both references but keeps commentPageHelper.
	 */
	public void release() {
		clearViewCache();
		bookBrowserFragment = null;
		layoutCore = null;
	}

	public int getExposureCount(int chapIndex) {
		if (commentPageHelper != null) {
			return commentPageHelper.getExposureCount(chapIndex);
		}
		return 0;
	}

	public void setBannerVisible(int chapIndex, boolean isVisible) {
		if (commentPageHelper != null) {
			commentPageHelper.updateVisibility(chapIndex, isVisible);
		}
	}

	public void bindChapterBanner(int chapIndex, ChapterBannerView view) {
		if (commentPageHelper != null) {
			commentPageHelper.bindBanner(chapIndex, view);
		}
	}

	public ChapterBannerView getChapterBannerView(int chapIndex) {
		// Needs both the helper and the fragment, whose activity builds the view.
		if (commentPageHelper != null && bookBrowserFragment != null) {
			return commentPageHelper.createBannerView(chapIndex, bookBrowserFragment.getActivity());
		}
		return null;
	}

	public boolean isSummerTaskLimitReached() {
		long summer_task_time = SPHelperTemp.getInstance().getLong("sp_key_summer_task_time", 0);
		if (PluginRely.isDebuggable()) {
			LOG.D(TAG, "暑期活动上次曝光时间：" + Util.getyyyy_MM_dd_HH_mm_ss(summer_task_time));
		}

		// Compares the stored last exposure time with server-or-phone time; on another day the
		// limit is never reached, however high the stored count is.
		if (DATE.isSameDayOfMillis(summer_task_time, Util.getServerTimeOrPhoneTime())) {
			int count = SPHelperTemp.getInstance().getInt("sp_key_summer_task_count", 0);
			if (PluginRely.isDebuggable()) {
				LOG.D(TAG, "暑期活动今天曝光次数：" + count);
			}

			// Ten exposures on the same day reach the limit; e.g. a count of 9 still returns
			// false.
			if (count >= 10) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 阅读时长任务 - 检查是否有已经完成的阅读时长任务
	 */
	public GoldChapterEndBean computeChapterEndBean(long todayReadDuration, boolean add) {
		long readAndTTSTime = ReadDuration.getTodayDurationByType("TTSRead");
		long readAndListenTime = ReadDuration.getTodayDurationByType("listenRead");
		LOG.D(TAG, "章尾阅读时长任务 todayReadDuration:" + todayReadDuration + ", readAndTTSTime:" + readAndTTSTime + ", readAndListenTime:" + readAndListenTime);
		// Listening time and then TTS time are each subtracted only if the result stays at or
		// above 0; e.g. 1,800,000 minus 600,000 minus 300,000 leaves 900,000, but a listening time
		// of 2,000,000 would be left unsubtracted.
		todayReadDuration = todayReadDuration - readAndListenTime >= 0 ? todayReadDuration - readAndListenTime : todayReadDuration;
		todayReadDuration = todayReadDuration - readAndTTSTime >= 0 ? todayReadDuration - readAndTTSTime : todayReadDuration;
		final ReadGoldTask readGoldTask = ReadTaskManager.getInstance().getTask("reading_task");
		GoldChapterEndBean chapterEndBean = null;
		if (readGoldTask != null && !Util.isEmpty(readGoldTask.getConfigs())) {
			int rewardToast = 0;
			ConfigItem readyItem = null;
			ConfigItem nextItem = null;
			for (ConfigItem item : readGoldTask.getConfigs()) {
				LOG.D(TAG, "item:" + item.toString());
				// Skips items with a no-ad time, coin2Cash 1, already shown, or status 1.
				if (item.getNoAdTime() > 0 || item.getCoin2Cash() == 1 || item == null || item.isHasShow() || item.getStatus() == 1) {
					continue;
				}
				// Item time is in seconds and the duration in milliseconds, hence × 1000. An item
				// not yet reached and not status 2 is a next candidate, and the smallest time
				// wins, with ties going to the later item.
				if (item.getStatus() != 2 && item.getTime() * 1000L > todayReadDuration) {
					if (nextItem == null || item.getTime() <= nextItem.getTime()) {
						nextItem = item;
					}
				} else {
					// Reached items add their coins to the total, and the one with the largest
					// time becomes readyItem; with add true they are also marked shown, so later
					// calls skip them.
					if (add) {
						item.setHasShow(true);
					}
					rewardToast = rewardToast + item.getCoin();
					if (readyItem == null || item.getTime() >= readyItem.getTime()) {
						readyItem = item;
					}
				}
			}
			// Example: items 600s/10 coins, 1200s/20 and 1800s/30 at 900,000 ms give finish 10
			// coins at 600s and next 20 coins at 1200s; with no ready item, or a coin total of 0,
			// the result is null.
			if (readyItem != null && rewardToast > 0) {
				chapterEndBean = new GoldChapterEndBean();
				chapterEndBean.finishGoldCount = rewardToast;
				chapterEndBean.finishReadTime = readyItem.getTime();
				chapterEndBean.nextGoldCount = nextItem == null ? 0 : nextItem.getCoin();
				chapterEndBean.nextReadDuration = nextItem == null ? 0 : nextItem.getTime();
			}
		}
		LOG.D(TAG, "章尾阅读时长任务 chapterEndBean:" + (chapterEndBean == null ? "null" : chapterEndBean.toString()));
		return chapterEndBean;
	}

	public void recordSummerTaskExposure() {
		long summer_task_time = SPHelperTemp.getInstance().getLong("sp_key_summer_task_time", 0);
		// The old time is read before it is overwritten; the same day increments the count, while
		// another day resets it to 1.
		SPHelperTemp.getInstance().setLong("sp_key_summer_task_time", Util.getServerTimeOrPhoneTime());
		if (DATE.isSameDayOfMillis(summer_task_time, Util.getServerTimeOrPhoneTime())) {
			int count = SPHelperTemp.getInstance().getInt("sp_key_summer_task_count", 0);
			SPHelperTemp.getInstance().setInt("sp_key_summer_task_count", count + 1);
		} else {
			SPHelperTemp.getInstance().setInt("sp_key_summer_task_count", 1);
		}
	}
}
