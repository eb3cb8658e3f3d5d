/*
 * Drives the reading-history screen. It asks a ReadHistoryFetcher to load the records for the
 * selected tab and passes results to the fragment only while that tab is still selected. It
 * handles clicks, long clicks, deletes and add-to-shelf actions from the adapter, and sends
 * analytics events for each. Fragment lifecycle calls set its state: onViewCreated reads the
 * arguments and the saved tab, onActivityCreated starts the first load and registers account and
 * playback callbacks that onDestroy removes, and onResume reloads when an account switch has set
 * needRefresh.
 */
package com.dj.cihuai.readhistory.ui;

import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.collection.ArrayMap;

import com.dj.cihuai.R;
import com.dj.cihuai.readhistory.ReadHistoryDB;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.coldread.ShortPlayUtil;
import com.torbedor.iReader.bookshelf.item.DramaHolder;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.manager.RiskBookUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.history.model.ReadHistoryFetcher;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.history.ui.ReadHistoryAdapter;
import com.torbedor.iReader.read.history.ui.ReadHistoryFragment;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class ReadHistoryPresenter extends FragmentPresenter<ReadHistoryFragment> implements View.OnClickListener, ReadHistoryAdapter.OnItemClickListener, ReadHistoryAdapter.OnItemActionListener, ReadHistoryFetcher.Listener, PluginRely.OnPlayStateChangedListener, IAccountChangeCallback {

	/**
	 * Bundle key under which onSaveInstanceState stores selectedTab and onViewCreated reads it
	 * back.
	 */
	public static final String KEY_TAG_SELECTED = "key_tag_selected";

	/**
	 * Default pageType, and the title getPageTitle falls back to for any unrecognised
	 * previousPage.
	 */
	public static final String SHELF_PAGE_TYPE = "书架";

	private ReadHistoryFetcher historyModel;
	/**
	 * Tab whose records are shown. onLoaded drops results for any other tag, so a late load for an
	 * earlier tab cannot overwrite the list.
	 */
	private String selectedTab = "全部";
	//是否需要刷新列表
	private boolean needRefresh;
    /**
     * Taken from the arguments in onViewCreated with a default of true; stays false when no
     * arguments bundle is supplied.
     */
    private boolean showTitleBarStyle;

	/**
	 * Page that opened this screen. getPageTitle maps it to a title, and onViewCreated sets
	 * "阅读记录_我的" when it is empty.
	 */
	public String previousPage;
	private String pageType = SHELF_PAGE_TYPE;

	public ReadHistoryPresenter(ReadHistoryFragment f) {
		super(f);
		// The fetcher holds this presenter as its Listener, so loads and deletes report back
		// through onLoaded and onDeleted.
		historyModel = new ReadHistoryFetcher(this);
	}

	/**
	 * Builds one click_Item event with page fixed to "浏览历史" and block "item". content1 is added
	 * only for a non-empty kocValue, so callers pass "" to leave it out. JSON errors are printed
	 * and swallowed, so a tracking failure never stops the click.
	 */
	public static void reportItemClick(String itemId, String position, String button, String itemType, String page, String tab, String kocValue) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("page","浏览历史");
			jsonObject.put("block", "item");
            jsonObject.put("position", position);
			jsonObject.put("item_id", itemId);
			jsonObject.put("item_type", itemType);
			jsonObject.put("button", button);
			jsonObject.put("content", page);
			if(!TextUtils.isEmpty(kocValue)){
				jsonObject.put("content1", kocValue);
			}
			jsonObject.put("tab", tab);
			SensorsDataHelper.trackEvent2("click_Item", jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void cancel(int taskCode, int arg1) {
		// A cancelled task only repaints the list, and nothing at all happens once the fragment is
		// detached.
		if(!isViewAttached()) {
			return;
		}
		getView().notifyAdapterOnUi();
	}

	@Override
	public void onPlayPositionChanged(Bundle bundle, int percent) {
	}

	@Override
	public void onBufferingProgressChanged(Bundle bundle, int percent) {
	}

	@Override
	public void onPlayerStateChanged(Bundle bundle, int status) {
		if(!isViewAttached()) {
			return;
		}
		// Only statuses 0, 3 and 4 repaint the list; every other status is ignored.
		if(status == 0
				|| status == 3
				|| status == 4) {
			getView().notifyAdapterOnUi();
		}
	}

	@Override
	public void onMediaError(int errorCode, int cpErrorCode, Exception e) {
		if (!isViewAttached()) {
			return;
		}
		getView().notifyAdapterOnUi();
	}

	@Override
	public void onMediaParepared(Bundle bundle, int totalDuration) {
	}

	@Override
	public boolean onBeforeAccountChange(String oldAccount, String newAccount) {
		return false;
	}

	@Override
	public boolean onAfterAccountChange(String oldAccount, String newAccount) {
		// Flags a reload only when switching between two different non-empty accounts, compared
		// case-insensitively. Logging in from an empty account, or changing to an empty one,
		// leaves the list alone. The reload waits for onResume.
		if (!TextUtils.isEmpty(newAccount)) {
			if (TextUtils.isEmpty(oldAccount) || oldAccount.equalsIgnoreCase(newAccount)) {
				//跳过不需要刷新的状态
			} else {
				setNeedRefresh(true);
			}
		}

		return false;
	}

	public boolean isShowTitleBarStyle() {
		return showTitleBarStyle;
	}

	public void setNeedRefresh(boolean need) {
		this.needRefresh = need;
	}

	public void launchSearch(String word) {
		Bundle args = new Bundle();
		args.putString("keyWord", word);
		// The keyword goes under "keyWord", and 3 is passed as the plugin's request code.
		PluginFactory.launchSearchPlugin(getView().getActivity(), args, 3);
	}

	public void selectTab(String tag) {
		// A null tag falls back to "全部". selectedTab is set before loading so that onLoaded
		// accepts the matching result. Calling this with the current tab reloads it, which is how
		// onDeleted, onResume and onActivityCreated refresh.
		if (tag == null) {
			tag = "全部";
		}

		selectedTab = tag;
		historyModel.loadAsync(tag);
	}

	public String getSelectedTab() {
		return selectedTab;
	}

	public void deleteRecords(Set<ReadHistoryModel> models) {
		historyModel.delete(models);
	}

	public String getPageTitle() {
		// Example: with the default "阅读记录_我的" set in onViewCreated, this returns "我的"; null or any
		// other value returns SHELF_PAGE_TYPE.
		if ("阅读记录_书城".equals(previousPage)) {
			return "书城";
		} else if ("阅读记录_我的".equals(previousPage)) {
			return "我的";
		} else {
			return SHELF_PAGE_TYPE;
		}
	}

	@Override
	public boolean addToShelf(ReadHistoryModel model, String position) {
		if (model == null) {
			return false;
		}
		ArrayMap<String, String> params = new ArrayMap<>();
		params.put("page_type", "reading_log");
		params.put("page_name", "阅读记录页");
		params.put("page_key", "");
		params.put("cli_res_type", "add_bookcase");
		params.put("cli_res_name", "加入书架");
		params.put("block_type", "bk");
		params.put("block_id", model.bookId);
		params.put("block_name", model.bookName);
		BEvent.clickEvent(params,true, null);
		SensorsDataHelper.trackJoinBookshelf(model.bookId, true,previousPage);

		if (model.isShortPlay()){
			// Short plays are reported with clickType 1, so the position argument is sent as
			// content.
			reportDramaClick(1,getPageTitle(),model.bookName,String.valueOf(model.playId),model.getPosition(),position);
		}else {
			reportItemClick(model.getItemId(),model.position,"加入书架","button",previousPage,getView().getCurrentTag(),"");
		}
		if (model.isShortPlay()) {
			long dramaId = Long.parseLong(model.bookId);
			int type = 31;
			DramaHolder dramaHolder = new DramaHolder.Builder()
					.dramaId(dramaId)
					.dramaName(model.bookName)
					.zyDramaId(model.playId)
					.totalCount(model.mTotalChapterCount)
					.currentCount(model.chapIndex)
					.dramaSourceType(model.playSourceType)
					.time(SystemClock.elapsedRealtime())
					.type(type)
					.build();

			ShortPlayUtil.INSTANCE.addShortPlayToShelf(dramaHolder);

			ShortPlayUtil.INSTANCE.requestCollectAsync(String.valueOf(model.playId));
			APP.showToast("追剧成功");
			return false;
		} else if (model.isTingOrAlbum()) {
			HashMap<String, String> params1 = new HashMap<String, String>();
			params1.put("type", String.valueOf(model.type));
			params1.put("albumId",model.bookId);
			params1.put("albumName",model.bookName);
			PluginRely.add2Bookshelf(params1);
			return false;
		}
		if (FILE.isExist(model.bookPath)) {
			BookItem bookItem = new BookItem();
			bookItem.mBookID = Integer.parseInt(model.bookId);
			bookItem.mName = model.bookName;
			bookItem.mFile = model.bookPath;
			bookItem.mType = model.type;
			bookItem.mReadPosition = model.readposition;
			// Type 28 keeps its type and gets a fixed mDownTotalSize of 4369. Any other type is
			// replaced with one derived from the file's extension.
			if (bookItem.mType == 28) {
				bookItem.mDownTotalSize = 4369;
			} else if(!model.isTingOrAlbum()) {
				bookItem.mType = FileItem.getBookType(FILE.getExt(model.bookPath));
			}
			DBAdapter.getInstance().insertBook(bookItem);
			// The insert above happens even when the fragment is detached; only the button refresh
			// is skipped.
			if (isViewAttached()) {
				getView().refreshAddShelfButton(model.bookId);
			}
			return false;
		} else {
			PluginRely.addToBookShelf(Integer.parseInt(model.bookId));
			return !FILE.isExist(model.bookPath);
		}
	}

	@Override
	public void onDeleted(Set<ReadHistoryModel> models) {
		// Hides the progress dialog, leaves manager mode and reloads the current tab so that the
		// deleted rows disappear.
		if (!isViewAttached()) {
			return;
		}
		PluginRely.hideProgressDialog(getView().getActivity());
		getView().hideManagerBars();
		selectTab(selectedTab);
	}

	@Override
	public void onSelectionChanged(ReadHistoryModel model, boolean status) {
		// Ignores its arguments and only recounts the selection shown in the view.
		getView().refreshSelectedCount();
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean result = true;
		switch (msg.what) {
			case 920006:
			case 920007:
				if (isViewAttached()) {
					getView().refreshAddShelfButton(String.valueOf(msg.arg1));
				}
				BookItem item = DBAdapter.getInstance().queryBookID(msg.arg1);
				if (null != item) {
					// This local shadows the fetcher field of the same name and holds the stored
					// history row for the book.
					ReadHistoryModel historyModel = ReadHistoryDB.getInstance().getHistoryByBookId(String.valueOf(msg.arg1));
					if (null != historyModel) {
						item.mReadPosition = historyModel.readposition;
						DBAdapter.getInstance().updateBook(item);
					}
				}
				break;

			case 920043:
				if (isViewAttached()) {
					getView().enterManagerMode("");
				}
				break;

			case 920044:
				if (isViewAttached()) {
					getView().openSearch();
				}
				break;

			default:
				result = super.handleMessage(msg);
				break;
		}

		return result;
	}

	/**
	 * content is sent only when clickType is 1. onItemClick passes its position here as clickType,
	 * so a button tap (position 2) leaves content out. Errors are swallowed without logging.
	 */
	public void reportDramaClick(int clickType, String barTab, String title,String dramaID, String top2Tab, String content){
		try {
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("bar_tab", barTab);
			jsonObject.put("top_tab", getSelectedTab());
			jsonObject.put("top2_tab", top2Tab);
			jsonObject.put("duanju_id", dramaID);
			jsonObject.put("duanju_name",title);
			if (clickType==1) {
				jsonObject.put("content", content);
			}
			jsonObject.put("position", "短剧");
			SensorsDataHelper.trackEvent2("click_browsinghistory_content", jsonObject);
		} catch (Exception e) {
		}
	}

	public String getPageType() {
		return pageType;
	}


	@Override
	public void onItemClick(ReadHistoryModel model, int position, String pageName) {
		if ((model == null) || model.isDowning) {
			return;
		}

		if (com.torbedor.iReader.bookshelf.manager.RiskBookUtil.isRiskBookIdWithToast(model.bookId, true)) {
			return;
		}

		if (model.isShortPlay()){
			reportDramaClick(position,getPageTitle(),model.bookName,String.valueOf(model.playId),model.getPosition(),pageName);
		}else if(position == 1){
			reportItemClick(model.getItemId(),model.position,"立即阅读","button", previousPage, getView().getCurrentTag(), model.kocValue);
		}else {
			reportItemClick(model.getItemId(),model.position,"","book", previousPage, getView().getCurrentTag(), model.kocValue);
		}
		SensorsDataHelper.trackTurningPage(model.getItemId(),model.getShowLocation(),model.getItemType());
		if (model.isTingOrAlbum() == false) {
			APP.mCurOpenReadFrom = "浏览历史";
			APP.mCurOpenReadBillboard = null;
		}
		PluginRely.openBook(model);
	}

	@Override
	public boolean onItemLongClick(ReadHistoryModel model, int position) {
		getView().enterManagerMode("长按",position);
		return true;
	}

	@Override
	public void onItemButtonClick(ReadHistoryModel model, String position) {
		if (!getView().isManagerShown()) {
			onItemClick(model, 2,position);
		}
	}

	@Override
	public void onLoaded(String tag, List<ReadHistoryModel> models) {
		if (!isViewAttached()) {
			return;
		}
		// The list updates only when the result belongs to the current tab. A stale load is
		// dropped, as is any load that finishes after detach.
		if (selectedTab.equals(tag)) {
			getView().updateList(models,tag);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		selectTab(selectedTab);
		MineRely.addGlobalAccountChangeCallback(this);
		//播放状态监听，用于刷新UI
		PluginRely.addPlayStateCallback(this);
	}

	@Override
	public void loadPlayTasker(int adStyle, int loadTasker) {
	}

	@Override
	public void loadPlayTaskerFinish(Bundle extra) {
	}

	@Override
	public void loadFeeTasker(Bundle extra) {

	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		// During a rapid repeat click the tap is only tracked, not handled. Both exits call
		// trackViewOnClick.
		if(Util.inQuickClick()) {
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
			return;
		}

		switch (v.getId()) {
			case R.id.Id_manager_tv:
				getView().enterManagerMode("");
				break;

			case R.id.delete_view:
				getView().showDeleteDialog();
				break;

			case R.id.tv_cancel:
				getView().hideManagerBars();
				break;

			case R.id.btn_select:
				getView().toggleManagerMode();
				break;

			default:
				break;
		}

		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MineRely.removeGlobalAccountChangeCallback(this);
		//播放状态监听移除
		PluginRely.removePlayStateCallback(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before reloading, so each account switch triggers one reload.
		// Failures in page-enter tracking are ignored.
		if (needRefresh) {
			setNeedRefresh(false);
			selectTab(selectedTab);
		}
        try {
            JSONObject data = new JSONObject();
            BehaviorTracker.trackPageEnter(data, "浏览历史", "书架");
            MineRely.sensorsTrack("enter_Page", data);
        } catch (Exception e) {
        }
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_TAG_SELECTED, selectedTab);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle arguments = getView().getArguments();
		if (null != arguments) {
			previousPage = arguments.getString("previous_page");
			showTitleBarStyle = arguments.getBoolean("showTitleBarStyle",true);
			pageType = arguments.getString("argument_pageType", SHELF_PAGE_TYPE);
		}

		if (savedInstanceState != null) {
			selectedTab = savedInstanceState.getString(KEY_TAG_SELECTED, "全部");
		}
		if(TextUtils.isEmpty(previousPage)){
			previousPage = "阅读记录_我的";
		}
	}
}
