/*
 * Presenter for the book-library screen: it keeps the cold-open "continue reading" configs and the
 * selected one, rotates search-box hint keywords, and opens a history item in the right player or
 * reader. Search keywords arrive asynchronously in loadSearchKeywords and are then stepped through
 * by nextSearchKeyword. A click reaches doContinueRead through onContinueClick and
 * continueReading, and doContinueRead branches on the item kind. An account switch, seen through
 * the account callback registered in onCreate, sets needsRefresh, and the next onResume reloads
 * the "channel_my" channels.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vellelor.iReader.ui.activity.PrivacyDialogs;
import com.dj.cihuai.R;
import com.dj.cihuai.FileReadableChecker;
import com.torbedor.app.init.vod.VodInit;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.BookEntrance;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.bookshelf.bean.ColdOpenContinueReadConfig;
import com.torbedor.iReader.bookshelf.coldread.ColdReadHelper;
import com.torbedor.iReader.bookshelf.coldread.ShortPlayUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.fragment.BookLibraryFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookLibraryPresenter extends FragmentPresenter<BookLibraryFragment> implements
        IAccountChangeCallback {

    private String currentKeyword = "";
    private int keywordIndex = 0;
    private ColdOpenContinueReadConfig currentItem;
    /**
     * Set only in onAfterAccountChange and cleared by onResume or resetRefreshFlag.
     */
    private boolean needsRefresh; // 在我的tab时，如果切换了账号，需要reload channels数据
    /**
     * Supplied by setBookList and searched by findItemById; it may be null until then.
     */
    private List<ColdOpenContinueReadConfig> books;
    private ArrayList<String> searchKeywords;

    public BookLibraryPresenter(BookLibraryFragment view) {
        super(view);
    }

    public int getCurrentItemType() {
        // Returns the selected config's readDuration, or -1 when no item is selected.
        return currentItem != null ? currentItem.readDuration : -1;
    }

    public ColdOpenContinueReadConfig getCurrentItem() {
        return currentItem;
    }

    /**
     * 打开续读书籍
     *
     * @param item 当前续读书籍
     */
    private void continueReadBook(ReadHistoryModel item) {
        // TTS playback resumes only when three checks all pass: the stored flag is the exact
        // string "true", a matching book row exists in the database, and the book file is still on
        // disk. Any failing check falls back to the reader.
        BookItem bookItem = DBAdapter.getInstance().queryBookID(item.getBookIdInt(), item.type);
        if ("true".equals(item.isLastReadStatusTTS) && bookItem != null && FILE.isExist(item.bookPath)) {
            //TTS正在听书,直接恢复听书
            ColdReadHelper.openHistoryBook(item, bookItem, true);
        } else {
            //按历史记录打开续读书籍
            openBookBrowser(item);
        }
    }

    private void openBookBrowser(ReadHistoryModel item) {
        Bundle bundle = new Bundle();
        // A readable local file is opened by path; otherwise the book must be fetched online,
        // which needs a network.
        boolean isLocalBookOpened = FileReadableChecker.isReadable(item.bookPath);
        if (isLocalBookOpened) {
            bundle.putString(Activity_BookBrowser_TXT.KEY_BOOK_PATH, item.bookPath);
        } else {
            // 无网络时无法在线打开
            if (Device.getNetType() == -1) {
                APP.showToast((APP.getString(R.string.online_net_error_tip)));
                return;
            }
        }
        bundle.putInt(Activity_BookBrowser_TXT.KEY_CHAP_INDEX, item.chapIndex);
        bundle.putString(Activity_BookBrowser_TXT.KEY_READ_POSITION, item.readposition);
        // The source label is set before openBook so the opened reader can see where the open came
        // from.
        APP.mCurOpenReadFrom = "书城续读条";
        BookEntrance.openBook(item.getBookIdInt(), bundle);
        return;
    }

    public int getCurrentItemFlag() {
        // Returns showDuration, or -1 with no selection.
        return currentItem != null ? currentItem.showDuration : -1;
    }

    public String getCurrentKeyword() {
        return currentKeyword;
    }

    @Override
    public boolean onAfterAccountChange(String pOldAccount, String pNewAccount) {
        // Reacts only to a real switch away from a non-empty account. The case-insensitive
        // comparison means a change in letter case alone does not count. The reset is skipped when
        // no current handler exists.
        if (!TextUtils.isEmpty(pOldAccount) && !pOldAccount.equalsIgnoreCase(pNewAccount)) {
            if (APP.getCurrHandler() != null) {
                ChannelManager.getInstance().resetChannels();
                ChannelManager.getInstance().selectCategory(null);
                needsRefresh = true;
            }
        }
        // Returning false leaves the account change to other callbacks.
        return false;
    }

    public List<ColdOpenContinueReadConfig> getBookList() {
        return books;
    }

    /**
     * Advances cyclically. For example, with 3 keywords and keywordIndex 2, the check 3 > 3 fails,
     * so the index wraps to 0 and the first keyword is returned. With no keywords loaded, it
     * returns "" without touching currentKeyword.
     */
    public synchronized String nextSearchKeyword() {

        if (searchKeywords != null && searchKeywords.size() > 0) {
            if (searchKeywords.size() > keywordIndex + 1) {
                keywordIndex++;
            } else {
                keywordIndex = 0;
            }

            if (searchKeywords.size() > keywordIndex) {
                currentKeyword = searchKeywords.get(keywordIndex);
            }
            return currentKeyword;
        }
        return "";
    }

    public int getCurrentItemSource() {
        // Returns showTimesLimit, or -1 with no selection.
        return currentItem != null ? currentItem.showTimesLimit : -1;
    }

    public void continueReading(ReadHistoryModel item, String value2) {
        // Passes false for exIsShowBookShelf, so item kinds other than short play, type 26 and
        // type 24 do nothing on this path.
        doContinueRead(item, value2, false);
    }

    public void resetRefreshFlag() {
        needsRefresh = false;
    }

    /**
     * 继续阅读
     */
    public void doContinueRead(ReadHistoryModel item, String value2, boolean exIsShowBookShelf) {
        //防止快速重复点击
        if (PluginRely.inQuickClick()) {
            LOG.I("ContinueRead", "继续阅读-快速点击: " + item.toString());
            return;
        }
        // The detailed log line is written only in debuggable builds; the quick-click log above is
        // always written.
        if (PluginRely.isDebuggable()) {
            LOG.I("ContinueRead", "点击继续阅读的书: " + item.toString());
        }
        // Short plays resume at the saved watch progress, with a negative value clamped to 0. The
        // local "action_has_real_read" broadcast is then sent.
        if (item.isShortPlay()) {
            //短视频（追剧）流程
            VodInit.INSTANCE.init(IreaderApplication.getInstance());
            PrivacyDialogs.prepareShortPlay();

            long progress = ShortPlayUtil.INSTANCE.getDramaWatchProgress((long) item.playId);
            ShortPlayUtil.INSTANCE.openShortPlayer(String.valueOf(item.playId), item.chapIndex, item.playSourceType, Math.max(progress, 0L), false, item.bookName);

            Intent intent = new Intent();
            intent.setAction("action_has_real_read");
            if (PluginRely.isDebuggable()) {
                LOG.D("ContinueRead", "继续观看短视频");
            }
            LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
            return;

        }
        //真人听书，打开插件播放页
        else if (26 == item.type) {
            // The Intent only gathers extras; its Bundle is what the plugin fragment receives.
            // Integer.parseInt throws if bookId is not numeric.
            Intent intent = new Intent(getView().getActivity(), ClubPlayerActivity.class);
            intent.putExtra("reqType", item.type);
            intent.putExtra("albumId", Integer.parseInt(item.bookId));
            intent.putExtra("isPlay", true);
            intent.putExtra("plugin_version", 0);
            intent.putExtra("FilePath", item.bookPath);
            DynamicPluginLauncher.startPluginFragment(getView().getActivity(), DynamicPluginLauncher.getPluginPath("pluginwebdiff_djbookstore") + "/ClubPlayerFragment", intent.getExtras());
            return;
        }
        //非短视频续读流程
        else if (24 == item.type) {
            //小说阅读
            continueReadBook(item);
            return;
        } else {
            // Types other than 26 and 24 open in the reader only when the caller asks, as the
            // bookshelf path does with exIsShowBookShelf true.
            if (exIsShowBookShelf) {
                continueReadBook(item);
                return;
            }
        }
    }

    public void loadSearchKeywords() {
        // The listener handles event 5 by parsing body.keywords. Event 0 is only logged, so on
        // error the previously loaded keywords stay in place.
        PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener() {

            @Override
            public <T> void onHttpEvent(int type, Object pObj, Object... pParams) {
                switch (type) {
                    case 5:
                        String jsonStr = String.valueOf(pObj);
                        try {

                            JSONObject jsonObject = new JSONObject(jsonStr);
                            JSONObject bodyJs = jsonObject.optJSONObject("body");
                            // If body or keywords is missing, the exception raised below is caught
                            // and logged, and the state is left unchanged.
                            JSONArray array = bodyJs.optJSONArray("keywords");

                            int size = array.length();
                            // An empty array keeps the old list instead of clearing it.
                            if (size == 0) {
                                return;
                            } else {
                                // The list is replaced but keywordIndex is not reset, so the next
                                // nextSearchKeyword call steps from the old position.
                                searchKeywords = new ArrayList<>();
                                for (int i = 0; i < size; i++) {
                                    String item = array.optString(i);
                                    searchKeywords.add(item);
                                }
                            }
                            if (searchKeywords.size() > 0) {
                                currentKeyword = searchKeywords.get(0);
                            }
                            if (getView() != null) {
                                getView().setSearchWord(currentKeyword);
                            }
                        } catch (Exception e) {
                            PluginRely.logI("BookLibraryPresenter", " loadSearchPreWords exception = " + e);
                        }
                        break;
                    case 0:
                        PluginRely.logI("BookLibraryPresenter", " loadSearchPreWords  HTTP_EVENT_ON_ERROR");
                        break;
                }
            }
        };
        String url = PluginRely.appendURLParam(URL.URL_GET_SEARCH_KEYS);
        PluginRely.getUrlString(false, url, httpListener, null);
    }

    public boolean isCurrentItemReady() {
        return currentItem != null && currentItem.isLastBookRead();
    }

    public void onContinueClick(View view, int id) {
        if (id == R.id.read_continue_tv) {
            // The row view carries the ReadHistoryModel as its plain tag and a String under the
            // read_continue_tv key.
            ReadHistoryModel item = (ReadHistoryModel) view.getTag();
            Object tag = view.getTag(R.id.read_continue_tv);
            continueReading(item, (String) tag);
            if (getCurrentItem() != null) {
                // Records today's click against the selected config's showChance once the book has
                // been opened.
                ColdReadHelper.markTodayClicked(getCurrentItem().showChance);
            }
            return;
        }
    }

    public void setBookList(List<ColdOpenContinueReadConfig> books) {
        this.books = books;
    }

    public void setCurrentItemById(int id) {
        // Matches on showChance, not on any other id field; no match clears the selection to null.
        this.currentItem = findItemById(id);
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean consumed = false;
        switch (msg.what) {
            // Both messages count as consumed even when the view is detached, so super never sees
            // them.
            case 210002:
                if (isViewAttached()) {
                    getView().reselectCurrentTab();
                }
                consumed = true;
                break;
            case 910030:
                if (isViewAttached()) {
                    getView().hideColdOpenPop();
                }
                consumed = true;
                break;

        }
        if (consumed) {
            return true;
        }
        return super.handleMessage(msg);
    }

    /**
     * Returns the first config whose showChance equals the argument. Null or empty books give
     * null.
     */
    public ColdOpenContinueReadConfig findItemById(int showChance) {
        if (books == null || books.isEmpty()) {
            return null;
        }
        for (ColdOpenContinueReadConfig item : books) {
            if (item.showChance == showChance) {
                return item;
            }
        }
        return null;
    }

    public boolean isCurrentItemChecked() {
        return currentItem != null && currentItem.isPopupStyleFull();
    }

    @Override
    public boolean onBeforeAccountChange(String pOldAccount, String pNewAccount) {
        return false;
    }

    public String getLaunchStatusText() {
        if (currentItem == null) {
            return "";
        }
        // showChance values 0, 1 and 2 map to the cold-start, warm-start and back-from-reader
        // labels; any other value gives "".
        switch (currentItem.showChance) {
            case 0:
                return "书城冷启动";
            case 1:
                return "书城热启动";
            case 2:
                return "阅读器返回到书城";
        }
        return "";
    }

    public String getBookTypeLabel(ReadHistoryModel item) {
        if (item == null) {
            return "";
        }
        if (item.isShortPlay()) {
            return "短剧";
        } else if (26 == item.type) {
            return "真人听书";
        } else if (24 == item.type) {
            // Comparing against String.valueOf(true), which is "true", matches the TTS test in
            // continueReadBook, so the label agrees with how the item would open.
            if (String.valueOf(true).equals(item.isLastReadStatusTTS)) {
                return "tts听书";
            }
            return "小说";
        } else {
            return "";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removal in onDestroy so that the account singleton stops calling back into
        // this presenter.
        Account.getInstance().addAccountChangeCallback(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Account.getInstance().removeAccountChangeCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            // Pushes the "my" channel list and the current channel index to the view. The flag is
            // then cleared, so the reload happens once per account change.
            getView().updateChannels((ArrayList) ChannelManager.getInstance().getChannelMap().get("channel_my"),
                    ChannelManager.getInstance().getCurrentChannelIndex(), true);
            needsRefresh = false;
        }
    }
}
