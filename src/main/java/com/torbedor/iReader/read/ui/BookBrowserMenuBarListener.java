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

/**
 * Dispatches reader menu bar clicks by menuId to the owner fragment held by showMenuTask. Unknown
 * ids fall through to default and do nothing.
 */
class BookBrowserMenuBarListener implements ListenerMenuBar
{

	final BookBrowserFragment.ShowMenuTask	showMenuTask;

	BookBrowserMenuBarListener(BookBrowserFragment.ShowMenuTask showMenuTask)
	{
		super();
		this.showMenuTask = showMenuTask;
	}

	@Override
		public void onMenuBar(int messageWhat, int menuId, int parentsId, int arg)
		{
			// Runs for every menu id, not just listen. Short-circuit means the ad view is only
			// torn down when no page ad wall was destroyed. The result is only read by case 9 to
			// delay TTS start.
			boolean destroyAdWall = showMenuTask.owner.tryDestroyPageAdWall() || showMenuTask.owner.tryDestroyAdView();

			switch (menuId)
			{
			case 1: // 返回
				BEvent.event("bkmu01");
				showMenuTask.owner.reportCommentButtonClick("阅读页菜单", "返回");
				showMenuTask.owner.mControl.dissmiss(messageWhat);
				SystemBarUtil.closeNavigationBar(showMenuTask.owner.getActivity());
				// Records the book 150 ms after the menu is dismissed.
				showMenuTask.owner.getHandler().postDelayed(new RecordBookRunnable(this), 150);
				break;
			case 2: // 搜索
				BEvent.event("bkmu02");
				showMenuTask.owner.showSearchPanel();
				break;
			case 3: // 添加书签
				// Returning here also skips closing the navigation bar below.
				if (showMenuTask.owner.layoutCore.isHtmlFeePageCur())
				{
					APP.showToast(R.string.book_pre_read_book_mark);
					return;
				}
				BEvent.event("bkmu03");
				TaskMgr.getInstance().addFeatureTask(7);
				// A true result from selectAt is treated as failure, so no bookmark is added.
				if (showMenuTask.owner.book.selectAt(null, 0, 0))
				{
					APP.showToast(showMenuTask.owner.getResources().getString(R.string.toast_read_add_mark_fail));
				}
				else
				{
					if (showMenuTask.owner.book.addBookMark(null, 0, 0))
					{
						if (showMenuTask.owner.highLighter != null)
							showMenuTask.owner.highLighter.setBookMarks(showMenuTask.owner.book.loadBookMarks());

						// Refresh is skipped only when effect mode is 3 in single-page layout; any
						// other mode or two-page layout redraws so the bookmark shows.
						if (!(showMenuTask.owner.layoutCore.getcurrentEffectMode() == 3 && !showMenuTask.owner.layoutCore
								.isTwoPage()))
							showMenuTask.owner.layoutCore.onRefreshPage(false);
					}
					else
						APP.showToast(showMenuTask.owner.getResources().getString(R.string.toast_read_add_mark_fail));
				}
				SystemBarUtil.closeNavigationBar(showMenuTask.owner.getActivity());
				break;
			case 16: // 删除当前页书签
				BEvent.event("bkmu03");
				TaskMgr.getInstance().addFeatureTask(7);
				final ArrayList<BookMark> listDel = new ArrayList<BookMark>();
				for (BookMark bk : showMenuTask.owner.highLighter.getBookMarks())
				{
					if (showMenuTask.owner.layoutCore.isPositionInCurPage(bk.mPositon))
						listDel.add(bk);
				}
				// Nothing is deleted or refreshed when no bookmark falls on the current page.
				if (listDel.size() > 0)
				{
					// On success the in-memory list is trimmed and the deletion synced; on failure
					// the list is reloaded from the book so it matches storage.
					if (showMenuTask.owner.book.deleteBookMarks(listDel))
					{
						showMenuTask.owner.highLighter.getBookMarks().removeAll(listDel);
						showMenuTask.owner.syncBookmarks(listDel);
					}
					else
					{
						showMenuTask.owner.highLighter.setBookMarks(showMenuTask.owner.book.loadBookMarks());
					}
					if (!(showMenuTask.owner.layoutCore.getcurrentEffectMode() == 3 && !showMenuTask.owner.layoutCore
							.isTwoPage()))
						showMenuTask.owner.layoutCore.onRefreshPage(false);
				}
				SystemBarUtil.closeNavigationBar(showMenuTask.owner.getActivity());
				break;
			case 23: // 章节下载
				showMenuTask.owner.mControl.dissmiss(messageWhat);
				((BookBrowserPresenter) showMenuTask.owner.mPresenter).openChapterDownload();
				break;
			case 18: { // 加入书架
				showMenuTask.owner.mControl.dissmiss(messageWhat);
				// Already on the shelf: only set the flag, mark the book and toast, then return
				// before the subscribe and tracking steps below.
				if (showMenuTask.owner.isAddedToBookShelf()) {
					showMenuTask.owner.addShelfFromMenu = true;
					ChapterRecBookManager.getInstance()
							.fixAddShelf(showMenuTask.owner.getBookId2(),true);
					APP.showToast(APP.getString(R.string.toast_add_bookshelf_success));

					return;
				}
				showMenuTask.owner.showPushLeadOrToast();
				// Subscribing happens only for an available book of the special type; the shelf
				// flag and tracking below run either way.
				if (!showMenuTask.owner.isBookUnavailable()) {
					if (showMenuTask.owner.isSpecialBookType()){
						PluginRely.subscribeBook(showMenuTask.owner.getBookId2());
					}
				}
				showMenuTask.owner.addShelfFromMenu = true;
				showMenuTask.owner.reportClickItem("负一屏", "加入书架");
				ChapterRecBookManager.getInstance()
						.fixAddShelf(showMenuTask.owner.getBookId2(),true);
				/**
				 * 神策埋点
				 */
				SensorsDataHelper.trackReadingOperationSimple(showMenuTask.owner.getBookIdString(), "book", "顶部菜单操作", "加入书架");
				SensorsDataHelper.trackJoinBookshelf(showMenuTask.owner.getBookIdText(), true, "阅读页菜单");
				//埋点打印
				ReadEventUtil.recordEvent(showMenuTask.owner.getBookIdString(),"add_bookcase");
				break;
				}
			case 10: // 问题反馈
				BEvent.event("check_issues");
				showMenuTask.owner.showCheckIssues(messageWhat);
				break;
			case 22:
				showMenuTask.owner.reportBook();
				break;
			case 24: // 下载
				showMenuTask.owner.mControl.dissmiss(messageWhat);
				showMenuTask.owner.reportClickItem("负一屏", "下载");
				SensorsDataHelper.trackReadingOperationSimple(showMenuTask.owner.getBookIdString(), "book", "顶部菜单操作", "下载");
				showMenuTask.owner.downloadCurrentChapter();
				break;
			case 12: { // 打赏
				ArrayMap<String, String> map = new ArrayMap<>();
				map.put("pos", String.valueOf(BID.MenuPosition.bookview_top_menu.ordinal()));
				map.put("bid", String.valueOf(showMenuTask.owner.book.getBookInfo().mBookID));
				// cid is one-based, so chapter index 0 is reported as 1.
				map.put("cid", String.valueOf(showMenuTask.owner.layoutCore.getChapIndexCur() + 1));
				map.put("type", "book");
				BEvent.event("bkReward", map);
				// The book id is appended straight after the reward URL prefix, followed by fixed
				// query parameters.
				String url = URL.URL_BOOK_REWARD + showMenuTask.owner.book.getBookInfo().mBookID + "&pk=client_reReward&type=book";
				EntranceRouter.openUrl(showMenuTask.owner.getActivity(), url, false, false);
			}
			break;
			case 17: { // 书籍详情
				SensorsDataHelper.trackReadingOperationSimple(showMenuTask.owner.getBookIdString(), "book", "顶部...菜单操作", "书籍详情");
				Bundle bundle = new Bundle();
				bundle.putString("bookid", showMenuTask.owner.getBookIdString());
				bundle.putString("previous_page", "阅读页菜单");
				bundle.putBoolean("argument_is_from_read_page", true);
				bundle.putBoolean("argument_is_add_shelf_from_page", showMenuTask.owner.isAddedToBookShelf());
				DynamicPluginLauncher.openFragment(APP.getCurrActivity(), "plugin://pluginwebdiff_djbookdetail/BookDetailFragment", bundle, -1, true);
			}
			break;
			case 25:
				Intent intent = new Intent(showMenuTask.owner.getActivity(), ActivityTestJie.class);
				showMenuTask.owner.startActivity(intent);
				break;
			case 39:
				showMenuTask.owner.mControl.dissmiss(messageWhat);
				if (showMenuTask.owner.audioBean != null) {
					showMenuTask.owner.openClubDetail(showMenuTask.owner.audioBean);
				}
				break;
			case 9: // 听书
				// Without privacy consent only the dialog is shown and TTS is not started here.
				if (!PrivacyDialogs.isUserAgreedPrivacy()) {
					PrivacyDialogUtil.INSTANCE.showPrivacyDialog(showMenuTask.owner.hostActivity, new ActivityUpdateAction(this), new ShowToastAction(this));
					return;
				}
				/**
				 * 神策埋点
				 */
				SensorsDataHelper.trackPageClick("click_Item", APP.getString(R.string.bookbrowser_read_title), "阅读页", "听书", null);
				// A visible menu is dismissed normally; otherwise the container is closed without
				// animation so nothing animates over TTS start.
				if (showMenuTask.owner.isMenuShowing(false)) {
					showMenuTask.owner.mControl.dissmiss(messageWhat);
				} else {
					showMenuTask.owner.menuContainer.closeWithoutAnimation();
				}
				SPHelperTemp.getInstance().setBoolean("sp_tts_click_ting_curversion", true);
				// 关闭了广告时延迟启动
				int timeout = destroyAdWall ? 300 : 0;
				// Waits 300 ms when an ad was just destroyed, else posts with no delay.
				showMenuTask.owner.getHandler().postDelayed(new TtsStartRunnable(this), timeout);
				break;
			case 11:
				SystemBarUtil.closeNavigationBar(showMenuTask.owner.getActivity());
				break;
			case 8: // 书圈
				// The recent-count reset is keyed by book id and is only written for a loaded book
				// with an id above 0.
				if (showMenuTask.owner.book != null && showMenuTask.owner.book.getBookInfo() != null && showMenuTask.owner.book.getBookInfo().mBookID > 0) {
					SPHelper.getInstance().setInt("circle_recent_count" + showMenuTask.owner.book.getBookInfo().mBookID, 0);
				}

				showMenuTask.owner.openBookBbs();
				break;
			case 15: // 显示想法
				// 保存开关状态
				SPHelper.getInstance().setIdeaSwitch(true);
				// The idea manager receives the chapter index plus one, so index 4 is passed as 5.
				showMenuTask.owner.ideaManager.setChapterIndex(showMenuTask.owner.currentChapterIndex + 1, showMenuTask.owner.ideaChapterListener);
				showMenuTask.owner.scheduleDelayedReload();
				//神策埋点
				SensorsDataHelper.trackReadingOperationSimple(showMenuTask.owner.getBookIdString(), "book", "顶部...菜单操作", "显示想法");
				//埋点打印
				ReadEventUtil.recordEvent(showMenuTask.owner.getBookIdString(),"show_idea");
				break;
			case 14: // 隐藏想法
				// 保存开关状态
				SPHelper.getInstance().setIdeaSwitch(false);
				showMenuTask.owner.scheduleDelayedReload();
				//神策埋点
				SensorsDataHelper.trackReadingOperationSimple(showMenuTask.owner.getBookIdString(), "book", "顶部...菜单操作", "隐藏想法");
				//埋点打印
				ReadEventUtil.recordEvent(showMenuTask.owner.getBookIdString(),"hide_idea");
				break;

			case 4: // 更多菜单
				showMenuTask.owner.completeMoreGuide();
				showMenuTask.owner.reportClickItem("负一屏", "更多");
				ReadEventUtil.logEvent("19-202-300-401-502-e", showMenuTask.owner.getBookIdString(), "reading_interact");
				boolean isShowRewardItem = false;
				boolean needGuideToMoreReward = false;
				int menuWid = Util.dipToPixel(APP.getAppContext(), 136);
				ReaderUtils utils = new ReaderUtils(showMenuTask.owner.book);
				isShowRewardItem = showMenuTask.owner.isGiftGuideReady();
				// The reward guide dot is shown only while the MORE_REWARDS guide is not yet
				// complete.
				if (isShowRewardItem && showMenuTask.owner.giftRewardsManager != null) {
					needGuideToMoreReward = !showMenuTask.owner.giftRewardsManager.isCompleteGuide(GiftRewardsManager.GuideScene.MORE_REWARDS);
					if (!needGuideToMoreReward) {
						LOG.D("GiftRewardsManager", "顶部菜单-->更多按钮-->打赏红点已完成引导");
					}
				}
				// The book-related flag is false when the book is null, is a fine book, has a
				// non-zero over status or has book id 0.
				utils.showMenu(showMenuTask.owner.getActivity(), showMenuTask.owner.mControl, this, showMenuTask.owner.book == null || showMenuTask.owner.book.isFineBook() || showMenuTask.owner.book.getBookInfo().mBookOverStatus != 0 || showMenuTask.owner.book.getBookInfo().mBookID == 0 ? false : true, showMenuTask.owner.pushEnabled, true, true, arg, menuWid, showMenuTask.owner.highLighter.currPageIsHasBookMark(), true, isShowRewardItem, needGuideToMoreReward);
				utils.setShareListener(new ShareMenuItemListener(this));
				//神策埋点
				SensorsDataHelper.trackReadingOperationSimple(showMenuTask.owner.getBookIdString(), "book", "顶部菜单操作", "...菜单");
				break;
			case 6: // 目录

				showMenuTask.owner.mControl.dissmiss(messageWhat);
				((BookBrowserPresenter)showMenuTask.owner.mPresenter).openChapterList();
				break;
			

			case 21: // 推送设置
				if (PluginRely.isLoginSuccess()) {
					// Either the system setting or the owner's own flag counts as push enabled.
					if (PushHelper.isPushEnabled() || showMenuTask.owner.pushEnabled) {
						showMenuTask.owner.showPushGuide();
					} else {
						showMenuTask.owner.showPushPermissionDialog();
					}
				} else {
					// Not logged in: only the login flow starts; no push UI is shown.
					PluginRely.login(showMenuTask.owner.getActivity());
				}
				break;
			
			case 38:{
				showMenuTask.owner.mControl.dissmiss(messageWhat);
				showMenuTask.owner.openSendGiftPage();
			}
			break;
			case 40:{
				showMenuTask.owner.mControl.dissmiss(messageWhat);

				// Opens the review page 200 ms after dismissing the menu.
				showMenuTask.owner.getHandler().postDelayed(new WriteReviewRunnable(this),200);
			}
			break;

			case 41:{ // 打赏列表
				// Offline, only a toast is shown and the guide state is left untouched.
				if (!NetUtil.isNetInvalid()) {
					
					if (showMenuTask.owner.isGiftGuideReady() && showMenuTask.owner.giftRewardsManager != null) {
						// The MORE_REWARDS guide is completed at most once; later clicks only log.
						if (showMenuTask.owner.giftRewardsManager.isCompleteGuide(GiftRewardsManager.GuideScene.MORE_REWARDS)) {
							LOG.D("GiftRewardsManager", "顶部菜单-->更多按钮-->打赏红点已完成引导");
						} else {
							LOG.D("GiftRewardsManager", "完成顶部菜单-->更多按钮-->打赏红点引导");
							showMenuTask.owner.giftRewardsManager.completeGuide(GiftRewardsManager.GuideScene.MORE_REWARDS,true);
						}
					}

					GiftRewardsUtils.Companion.clickReadContentEvent(showMenuTask.owner.getBookIdString(),
						showMenuTask.owner.getBookName(),String.valueOf(showMenuTask.owner.getBookIdValue()),
							showMenuTask.owner.getCurChapterName(),"更多操作","打赏");
				showMenuTask.owner.openGiftRewards();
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
