/*
 * Routes each reading-page menu tap to a fragment action, using the menu id passed to onMenuBar.
 * Every branch works through the ShowMenuTask's fragment: it closes the menu, changes bookmarks,
 * shelf state, idea display, listening or gift guides, and reports the tap for analytics. Some
 * branches hand the follow-up work to a runnable posted on the fragment's handler with a short
 * delay so the menu can close first. Ids not listed in the switch are ignored.
 */
package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.collection.ArrayMap;

import com.vellelor.iReader.ui.activity.PrivacyDialogUtil;
import com.vellelor.iReader.ui.activity.PrivacyDialogs;
import com.dj.cihuai.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.EntranceRouter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.ui.manager.GiftRewardsManager;
import com.torbedor.iReader.read.ui.manager.GiftRewardsUtils;
import com.torbedor.iReader.read.util.ReadEventUtil;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.thirdplatform.push.PushHelper;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.ListenerMenuBar;

import java.util.ArrayList;

class BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener implements ListenerMenuBar
{

	/**
	 * The ShowMenuTask whose fragment every branch uses.
	 */
	final BookBrowserFragment$ShowMenuTask	task;
	/**
	 * Set to the same ShowMenuTask as task.
	 */
	final BookBrowserFragment$ShowMenuTask	owner;

	BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener(BookBrowserFragment$ShowMenuTask showMenuTask)
	{
		super();
		this.task = showMenuTask;
		this.owner = showMenuTask;
	}

	@Override
		public void onMenuBar(int messageWhat, int menuId, int parentsId, int arg)
		{
			// Runs before the switch, so any open ad wall or ad view is torn down whatever item
			// was tapped. Because of ||, tryDestroyAdView runs only when tryDestroyPageAdWall
			// returns false. Case 9 reads the result to delay the start of listening.
			boolean destroyAdWall = task.fragment.tryDestroyPageAdWall() || task.fragment.tryDestroyAdView();

			switch (menuId)
			{
			case 1: // 返回
				BEvent.event("bkmu01");
				task.fragment.reportCommentButtonClick("阅读页菜单", "返回");
				// The menu is dismissed first; the book is recorded 150 ms later by the posted
				// runnable, once the close has begun.
				task.fragment.mControl.dissmiss(messageWhat);
				SystemBarUtil.closeNavigationBar(task.fragment.getActivity());
				task.fragment.getHandler().postDelayed(new BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener$RecordBookRunnable(this), 150);
				break;
			case 2: // 搜索
				BEvent.event("bkmu02");
				task.fragment.showSearchPanel();
				break;
			case 3: // 添加书签
				// On an html fee page no bookmark is added, and the early return also skips
				// closing the navigation bar at the end of this case.
				if (task.fragment.layoutCore.isHtmlFeePageCur())
				{
					APP.showToast(R.string.book_pre_read_book_mark);
					return;
				}
				BEvent.event("bkmu03");
				TaskMgr.getInstance().addFeatureTask(7);
				// A true result from selectAt is treated as failure and shows the same toast as a
				// failed addBookMark.
				if (task.fragment.book.selectAt(null, 0, 0))
				{
					APP.showToast(task.fragment.getResources().getString(R.string.toast_read_add_mark_fail));
				}
				else
				{
					if (task.fragment.book.addBookMark(null, 0, 0))
					{
						// The highlighter gets the book's full bookmark list again so the new mark
						// is drawn.
						if (task.fragment.highLighter != null)
							task.fragment.highLighter.setBookMarks(task.fragment.book.getBookMarks());

						// The page is redrawn except in effect mode 3 on a single page, e.g. mode
						// 3 with two pages still refreshes.
						if (!(task.fragment.layoutCore.getcurrentEffectMode() == 3 && !task.fragment.layoutCore
								.isTwoPage()))
							task.fragment.layoutCore.onRefreshPage(false);
					}
					else
						APP.showToast(task.fragment.getResources().getString(R.string.toast_read_add_mark_fail));
				}
				SystemBarUtil.closeNavigationBar(task.fragment.getActivity());
				break;
			case 16: // 删除当前页书签
				BEvent.event("bkmu03");
				TaskMgr.getInstance().addFeatureTask(7);
				final ArrayList<BookMark> listDel = new ArrayList<BookMark>();
				// Collects every mark whose position falls on the current page, so several marks
				// on one page are removed together.
				for (BookMark bk : task.fragment.highLighter.getBookMarks())
				{
					if (task.fragment.layoutCore.isPositionInCurPage(bk.mPositon))
						listDel.add(bk);
				}
				if (listDel.size() > 0)
				{
					// On success the same marks are dropped from the highlighter and synced; on
					// failure the highlighter reloads the book's list so it matches what is
					// stored.
					if (task.fragment.book.deleteBookMarks(listDel))
					{
						task.fragment.highLighter.getBookMarks().removeAll(listDel);
						task.fragment.syncBookmarks(listDel);
					}
					else
					{
						task.fragment.highLighter.setBookMarks(task.fragment.book.getBookMarks());
					}
					if (!(task.fragment.layoutCore.getcurrentEffectMode() == 3 && !task.fragment.layoutCore
							.isTwoPage()))
						task.fragment.layoutCore.onRefreshPage(false);
				}
				SystemBarUtil.closeNavigationBar(task.fragment.getActivity());
				break;
			case 23: // 章节下载
				task.fragment.mControl.dissmiss(messageWhat);
				((BookBrowserPresenter) task.fragment.mPresenter).openChapterDownload();
				break;
			case 18: { // 加入书架
				task.fragment.mControl.dissmiss(messageWhat);
				// A book already on the shelf only gets the flag, the fixAddShelf call and the
				// success toast; the return skips subscription and reporting.
				if (task.fragment.isAddedToBookShelf()) {
					task.fragment.addShelfFromMenu = true;
					ChapterRecBookManager.getInstance()
							.fixAddShelf(task.fragment.getBookId2(),true);
					APP.showToast(APP.getString(R.string.toast_add_bookshelf_success));

					return;
				}
				task.fragment.showPushLeadOrToast();
				// Subscription happens only for an available book of a special type.
				if (!task.fragment.isBookUnavailable()) {
					if (task.fragment.isSpecialBookType()){
						PluginRely.subscribeBook(task.fragment.getBookId2());
					}
				}
				// The flag is set before the reports so later code can tell the add came from the
				// menu.
				task.fragment.addShelfFromMenu = true;
				task.fragment.reportClickItem("负一屏", "加入书架");
				ChapterRecBookManager.getInstance()
						.fixAddShelf(task.fragment.getBookId2(),true);
				/**
				 * 神策埋点
				 */
				SensorsDataHelper.trackReadingOperationSimple(task.fragment.getBookIdString(), "book", "顶部菜单操作", "加入书架");
				SensorsDataHelper.trackJoinBookshelf(task.fragment.getBookIdText(), true, "阅读页菜单");
				//埋点打印
				ReadEventUtil.recordEvent(task.fragment.getBookIdString(),"add_bookcase");
				break;
				}
			case 10: // 问题反馈
				BEvent.event("check_issues");
				task.fragment.showCheckIssues(messageWhat);
				break;
			case 22:
				task.fragment.reportBook();
				break;
			case 24: // 下载
				task.fragment.mControl.dissmiss(messageWhat);
				task.fragment.reportClickItem("负一屏", "下载");
				SensorsDataHelper.trackReadingOperationSimple(task.fragment.getBookIdString(), "book", "顶部菜单操作", "下载");
				task.fragment.downloadCurrentChapter();
				break;
			case 12: { // 打赏
				ArrayMap<String, String> map = new ArrayMap<>();
				map.put("pos", String.valueOf(BID.MenuPosition.bookview_top_menu.ordinal()));
				map.put("bid", String.valueOf(task.fragment.book.getBookInfo().mBookID));
				// The chapter is sent one-based: current index 0 is reported as cid "1".
				map.put("cid", String.valueOf(task.fragment.layoutCore.getChapIndexCur() + 1));
				map.put("type", "book");
				BEvent.event("bkReward", map);
				// The reward page url is the base address plus the book id and fixed query
				// parameters.
				String url = URL.URL_BOOK_REWARD + task.fragment.book.getBookInfo().mBookID + "&pk=client_reReward&type=book";
				EntranceRouter.openUrl(task.fragment.getActivity(), url, false, false);
			}
			break;
			case 17: { // 书籍详情
				SensorsDataHelper.trackReadingOperationSimple(task.fragment.getBookIdString(), "book", "顶部...菜单操作", "书籍详情");
				Bundle bundle = new Bundle();
				bundle.putString("bookid", task.fragment.getBookIdString());
				bundle.putString("previous_page", "阅读页菜单");
				bundle.putBoolean("argument_is_from_read_page", true);
				// Tells the detail page whether the book is already on the shelf.
				bundle.putBoolean("argument_is_add_shelf_from_page", task.fragment.isAddedToBookShelf());
				DynamicPluginLauncher.openFragment(APP.getCurrActivity(), "plugin://pluginwebdiff_djbookdetail/BookDetailFragment", bundle, -1, true);
			}
			break;
			case 25:
				Intent intent = new Intent(task.fragment.getActivity(), ActivityTestJie.class);
				task.fragment.startActivity(intent);
				break;
			case 39:
				task.fragment.mControl.dissmiss(messageWhat);
				// Without an audioBean the menu still closes but nothing opens.
				if (task.fragment.audioBean != null) {
					task.fragment.openClubDetail(task.fragment.audioBean);
				}
				break;
			case 9: // 听书
				// Before the user agrees to the privacy terms, the dialog is shown and listening
				// does not start; its two actions handle agree and refuse.
				if (!PrivacyDialogs.isUserAgreedPrivacy()) {
					PrivacyDialogUtil.INSTANCE.showPrivacyDialog(task.fragment.hostActivity, new ActivityUpdateAction(this), new ShowToastAction(this));
					return;
				}
				/**
				 * 神策埋点
				 */
				SensorsDataHelper.trackPageClick("click_Item", APP.getString(R.string.bookbrowser_read_title), "阅读页", "听书", null);
				// An open menu is dismissed with its animation; otherwise the menu container is
				// closed at once.
				if (task.fragment.isMenuShowing(false)) {
					task.fragment.mControl.dissmiss(messageWhat);
				} else {
					task.fragment.menuContainer.closeWithoutAnimation();
				}
				SPHelperTemp.getInstance().setBoolean("sp_tts_click_ting_curversion", true);
				// 关闭了广告时延迟启动
				int timeout = destroyAdWall ? 300 : 0;
				task.fragment.getHandler().postDelayed(new TtsStartRunnable(this), timeout);
				break;
			case 11:
				SystemBarUtil.closeNavigationBar(task.fragment.getActivity());
				break;
			case 8: // 书圈
				// The recent-count key is per book, so it is reset only for a known book id above
				// 0.
				if (task.fragment.book != null && task.fragment.book.getBookInfo() != null && task.fragment.book.getBookInfo().mBookID > 0) {
					SPHelper.getInstance().setInt("circle_recent_count" + task.fragment.book.getBookInfo().mBookID, 0);
				}

				task.fragment.openBookBbs();
				break;
			case 15: // 显示想法
				// 保存开关状态
				SPHelper.getInstance().setIdeaSwitch(true);
				// The idea manager takes a one-based chapter: currentChapterIndex 4 becomes 5. The
				// switch is saved before the reload so the reload sees it.
				task.fragment.ideaManager.setChapterIndex(task.fragment.currentChapterIndex + 1, task.fragment.ideaChapterListener);
				task.fragment.scheduleDelayedReload();
				//神策埋点
				SensorsDataHelper.trackReadingOperationSimple(task.fragment.getBookIdString(), "book", "顶部...菜单操作", "显示想法");
				//埋点打印
				ReadEventUtil.recordEvent(task.fragment.getBookIdString(),"show_idea");
				break;
			case 14: // 隐藏想法
				// 保存开关状态
				SPHelper.getInstance().setIdeaSwitch(false);
				// Hiding needs no chapter index; the saved switch and the reload are enough.
				task.fragment.scheduleDelayedReload();
				//神策埋点
				SensorsDataHelper.trackReadingOperationSimple(task.fragment.getBookIdString(), "book", "顶部...菜单操作", "隐藏想法");
				//埋点打印
				ReadEventUtil.recordEvent(task.fragment.getBookIdString(),"hide_idea");
				break;

			case 4: // 更多菜单
				task.fragment.completeMoreGuide();
				task.fragment.reportClickItem("负一屏", "更多");
				ReadEventUtil.logEvent("19-202-300-401-502-e", task.fragment.getBookIdString(), "reading_interact");
				boolean isShowRewardItem = false;
				boolean needGuideToMoreReward = false;
				// The popup menu is 136 dp wide, converted to pixels for this screen.
				int menuWid = Util.dipToPixel(APP.getAppContext(), 136);
				ReaderUtils utils = new ReaderUtils(task.fragment.book);
				// The reward item shows only when the gift guide is ready; the guide dot is wanted
				// only if the more-rewards guide is not yet complete.
				isShowRewardItem = task.fragment.isGiftGuideReady();
				if (isShowRewardItem && task.fragment.giftRewardsManager != null) {
					needGuideToMoreReward = !task.fragment.giftRewardsManager.isCompleteGuide(GiftRewardsManager.GuideScene.MORE_REWARDS);
					if (!needGuideToMoreReward) {
						LOG.D("GiftRewardsManager", "顶部菜单-->更多按钮-->打赏红点已完成引导");
					}
				}
				// The fourth argument is false when there is no book, for a fine book, when
				// mBookOverStatus is non-zero or when the book id is 0, and true otherwise.
				utils.showMenu(task.fragment.getActivity(), task.fragment.mControl, this, task.fragment.book == null || task.fragment.book.isFineBook() || task.fragment.book.getBookInfo().mBookOverStatus != 0 || task.fragment.book.getBookInfo().mBookID == 0 ? false : true, task.fragment.pushEnabled, true, true, arg, menuWid, task.fragment.highLighter.currPageIsHasBookMark(), true, isShowRewardItem, needGuideToMoreReward);
				utils.setShareListener(new ShareMenuItemListener(this));
				//神策埋点
				SensorsDataHelper.trackReadingOperationSimple(task.fragment.getBookIdString(), "book", "顶部菜单操作", "...菜单");
				break;
			case 6: // 目录

				task.fragment.mControl.dissmiss(messageWhat);
				((BookBrowserPresenter)task.fragment.mPresenter).openChapterList();
				break;
			

			case 21: // 推送设置
				// Push settings need a logged-in user; otherwise the login page opens instead.
				if (PluginRely.isLoginSuccess()) {
					// Either the system push switch or the fragment's pushEnabled leads to the
					// guide; only when both are off is permission requested.
					if (PushHelper.isPushEnabled() || task.fragment.pushEnabled) {
						task.fragment.showPushGuide();
					} else {
						task.fragment.showPushPermissionDialog();
					}
				} else {
					PluginRely.login(task.fragment.getActivity());
				}
				break;
			
			case 38:{
				task.fragment.mControl.dissmiss(messageWhat);
				task.fragment.openSendGiftPage();
			}
			break;
			case 40:{
				task.fragment.mControl.dissmiss(messageWhat);

				// The review page opens 200 ms later, after the menu has been dismissed.
				task.fragment.getHandler().postDelayed(new BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener$WriteReviewRunnable(this),200);
			}
			break;

			case 41:{ // 打赏列表
				// Without a network only the no-network toast shows, and the guide is not marked
				// complete.
				if (!NetUtil.isNetInvalid()) {
					
					if (task.fragment.isGiftGuideReady() && task.fragment.giftRewardsManager != null) {
						if (task.fragment.giftRewardsManager.isCompleteGuide(GiftRewardsManager.GuideScene.MORE_REWARDS)) {
							LOG.D("GiftRewardsManager", "顶部菜单-->更多按钮-->打赏红点已完成引导");
						} else {
							LOG.D("GiftRewardsManager", "完成顶部菜单-->更多按钮-->打赏红点引导");
							// Tapping this item completes the more-rewards guide, so the red dot
							// in the more menu stops appearing.
							task.fragment.giftRewardsManager.completeGuide(GiftRewardsManager.GuideScene.MORE_REWARDS,true);
						}
					}

					GiftRewardsUtils.Companion.clickReadContentEvent(task.fragment.getBookIdString(),
						task.fragment.getBookName(),String.valueOf(task.fragment.getBookIdValue()),
							task.fragment.getCurChapterName(),"更多操作","打赏");
				task.fragment.openGiftRewards();
				} else {
					APP.showToast(R.string.no_net_tip);
				}
			}
			break;
			default:
				break;
			}
		}


}
