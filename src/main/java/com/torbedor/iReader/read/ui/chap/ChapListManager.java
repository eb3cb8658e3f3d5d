/*
 * Builds and drives the reading screen's catalogue drawer, a WindowUIChapList whose swipeable
 * pages hold the chapter list with either notes or bookmarks. showChapterList and showMarkList
 * create the window, pages, adapters and listeners on the first call and only refresh the existing
 * chapter adapter on later calls, then show it under one fixed window id. Row clicks and
 * long-presses go to the injected ChapterCallback, while long-press menus delete single or all
 * bookmarks and notes, queueing cloud deletion keys before the database rows are removed and then
 * posting app messages. The window's bottom buttons either start a chapter download, or open the
 * purchase page when there is no privilege, or export notes to a text file or a share sheet.
 * updateColorMode, setItemListener, setNoteManager and setWindowStatusListener should be called
 * before showing, because building the pages reads colorMode and installs the listeners.
 */
package com.torbedor.iReader.read.ui.chap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;

import com.dj.cihuai.R;
import com.dj.cihuai.cloudsync.CloudBookHelper;
import com.dj.cihuai.cloudsync.CloudSyncManager;
import com.dj.cihuai.db.IdeaDbManager;
import com.dj.cihuai.download.ChapterDocument;
import com.dj.cihuai.download.TaskInfo;
import com.dj.cihuai.export.TextFileExporter;
import com.dj.cihuai.util.PaidChapterItem;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.SerialEpubChapterItem;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.ebk3.EBK3ChapDownloadKey;
import com.torbedor.iReader.core.serializedEpub.EpubKeys;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.core.serializedEpub.task.EpubDownloadTasks;
import com.torbedor.iReader.core.serializedEpub.task.EpubTaskManager;
import com.torbedor.iReader.core.serializedEpub.task.SerializedEpubTaskManager;
import com.torbedor.iReader.idea.ChapterLoader;
import com.torbedor.iReader.idea.IdeaDialog;
import com.torbedor.iReader.idea.IdeaSaveOptions;
import com.torbedor.iReader.idea.bean.IdeaBaseBean;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.privilege.PrivilegeManager;
import com.torbedor.iReader.read.Book.AbstractBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Book.Ebk3Book;
import com.torbedor.iReader.read.Book.SerializedEpubBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.chap.OnChapterGetCallback;
import com.torbedor.iReader.read.chap.SerializedEpubChapterListXML;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.manager.ReadDialogManager;
import com.torbedor.iReader.read.ui.manager.ReadPageMenuAdManager;
import com.torbedor.iReader.read.util.ReadEventUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Templete;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.window.IWindowControl;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.ReadMenuAdapter;
import com.torbedor.iReader.ui.window.WindowUIChapList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One instance holds the drawer window and its pages across repeated shows, so fields such as the
 * sort order and the adapters persist between openings of the drawer.
 */
public final class ChapListManager {
    private Activity activity;
    /**
     * Passed straight into the WindowUIChapList constructor; the one-argument constructor leaves
     * both this flag and the next one false.
     */
    private boolean cacheEnabled;
    private boolean exportEnabled;
    private WindowUIChapList chapWindow;
    /**
     * True when the chapter list is shown last-to-first; every rebuild or refresh of the adapter
     * reverses the freshly set items again so the order survives reloads.
     */
    private boolean reversed;
    private ViewGroup chapPage;
    private ViewGroup markPage;
    private ViewGroup ideaPage;
    private ViewGroup headerLayout;
    private TextView countView;
    private TextView sortView;
    private ChapterLoader chapterLoader;
    private ListenerWindowStatus windowStatusListener;
    private ListDialogHelper dialogHelper;
    private ChapterBaseAdapter listAdapter;
    private BookmarkAdapter markAdapter;
    private ChapterTreeAdapter packAdapter;
    /**
     * Created lazily by getPackListener and reused for every pack download, so the same instance
     * is handed to each task.
     */
    private ChapterDocument packListener;
    private EpubDownloadTasks.DownloadProgressListener downloadListener;
    /**
     * Owns the notes page and its idea list; it is created only in the first showChapterList call,
     * so the export, refresh and delete paths that read it depend on that call having run.
     */
    private ChapNoteListener ideaManager;
    /**
     * The book passed to the latest showChapterList or showMarkList call; downloads, exports,
     * deletions and cloud key building all read it.
     */
    private AbstractBook book;
    private AlertDialog dialog;
    private AbstractBook currentBook; // 当前书籍引用，用于获取解锁状态数据
    private boolean bookVip;
    /**
     * Theme key set by updateColorMode ("night", a theme id, or a hex background colour) and
     * passed to ChapterUiUtil to pick text, translucent and accent colours.
     */
    private String colorMode;
    private RenderConfig renderConfig;
    /**
     * HTML fragment rendered once per note by buildNoteExportHtml; its $$chaptername$$, $$time$$,
     * $$source$$ and $$note$$ placeholders are filled from each highlight.
     */
    private String noteTemplate = "<div style=\"font-size:10pt;padding:0 1em;\"><div style=\"border-bottom:1px dotted #ebebeb; padding:0.6em 0\"><div style=\"color:#999; font-size:9pt; margin-left:-11px; margin-bottom:5px; position:relative\"><em style=\"color:#e8554d; font-style:normal; margin-right:3px; font-size:9pt\">●</em>$$chaptername$$<span class=\"time\" style=\"position:absolute; right:0; top:2px;font-size:9pt\">$$time$$</span></div><div><div style=\"display:table-cell; padding:5px 0; vertical-align:top\"><span style=\"width:3em; color:#999;\">原文：</span>$$source$$</div></div><div><div style=\"display:table-cell; padding:5px 0; vertical-align:top\"><span style=\"width:3em; color:#999;\">想法：</span>$$note$$</div></div></div></div>";
    public ChapterCallback getItemListener(){
        return itemListener;
    }
    private ChapterCallback itemListener;
    /**
     * Stops the bookmark list's scroll listener from overwriting the saved position until the
     * posted restore in initMarkList has run.
     */
    private boolean scrollReady = false;
    /**
     * Last scroll state reported by either list; refreshIfIdle compares it with 0, the idle state
     * of AbsListView.
     */
    private int scrollState = 0;

    // 章节解锁状态监听器
    private OnChapterGetCallback chapterGetCallback = new OnChapterGetCallback() {
        @Override
        public void onChapterGet(SerializedEpubChapterListXML.ChapterUnlockResponse response) {
            // Registered as the static callback of SerializedEpubChapterListXML only when no
            // unlock data was cached at build time; the response argument only gates the update,
            // and the data actually applied is re-read from and removed from the cache keyed by
            // book id.
            if (PluginRely.isDebuggable()) {
                Log.e("UIChapListManager", "chapter get = " + response);
            }
            // 检查适配器是否为章节列表类型
            if (response != null && listAdapter instanceof ChapterListAdapter && currentBook != null && currentBook.getBookItem() != null) {
            	// 取出并清除缓存的解锁状态数据
            	SerializedEpubChapterListXML.ChapterUnlockResponse response1 = SerializedEpubChapterListXML.getAndClearUnlockResponse(currentBook.getBookItem().mBookID);
                if (PluginRely.isDebuggable()) {
                    Log.e("UIChapListManager", "cache chapter : " + response1);
                }
            	if (response1 != null) {
            		// 更新 Adapter 数据
            		if (currentBook.getBookItem().mType != 3) {
	            		// Books of type 3 use the tree adapter built in initChapterList, so the
	            		// unlock state is pushed only into flat chapter lists before redrawing.
	            		if (PluginRely.isDebuggable()) {
	                        Log.e("UIChapListManager", "update the chapter unlock status, and notify data set change.");
	                    }
	            		((ChapterListAdapter)listAdapter).setUnlockState(response1);
	                    listAdapter.notifyDataSetChanged();
            		}
            	}
            }
        }
    };

    // 底部按钮事件：1 章节下载，2 导出笔记
    private BottomClickListener bottomClickListener = new BottomClickListener() {
        @Override
        public void onBottomClick(int id) {
            // The ids come from the window's bottom buttons; any other id is ignored.
            switch (id) {
                case 1:
                    startChapterDownload();
                    break;
                case 2:
                    showExportDialog();
                    break;
            }
        }
    };
    /**
     * Called as chapter caching progresses; only rows currently attached to the ListView are
     * touched, because off-screen rows are rebound by the adapter when they scroll in.
     */
    private WindowUIChapList.InvalidateChapCacheProgress cacheProgressListener = new WindowUIChapList.InvalidateChapCacheProgress() {
        @Override
        public void onProgress(int progress) {
            // 仅对可见的已经绑定过的目录项刷新
            ListView listView = chapPage.findViewById(R.id.list_id);
            int count = listView.getChildCount();
            // The first non-null row decides the mode for the whole pass (1 for serialized EPUB
            // chapters, 0 otherwise), assuming every visible row has the same item type.
            int lastEBK3 = -1;
            for (int i = 0; i < count; i++) {
                ChapterListAdapter.ViewHolder holder = (ChapterListAdapter.ViewHolder) listView.getChildAt(i).getTag();
                ChapterItem chapterItem = holder.chapterItem;
                if (chapterItem != null) {
                    if (lastEBK3 == -1) {// 只做第一个的类型的记录
                        lastEBK3 = (chapterItem instanceof SerialEpubChapterItem) ? 1 : 0;// 1 表示连载 epub 章节，0 表示其他
                    }

                    if (lastEBK3 == 1) {
                        // Progress is one-based relative to chapter ids: with progress 8 only the
                        // row whose chapter id is 7 is rebound, while in mode 0 every visible row
                        // is rebound on each call.
                        boolean repaired = chapterItem.getId() + 1 == progress;
                        if (repaired) {
                            holder.bind();
                        }
                    } else {
                        holder.bind();
                    }
                }
            }
        }
    };

    /**
     * Use this constructor when the drawer should offer the cache and export buttons; the flags
     * are read only when the window is first created.
     */
    public ChapListManager(Activity activity, boolean cacheEnabled, boolean exportEnabled) {
        this.activity = activity;
        this.cacheEnabled = cacheEnabled;
        this.exportEnabled = exportEnabled;
    }

    /**
     * Leaves cacheEnabled and exportEnabled false, so windows built from this instance have both
     * features disabled.
     */
    public ChapListManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns an empty string before a book is set; the sort click turns that empty value into "0"
     * for tracking.
     */
    private String getBookIdText() {
        if (book != null && book.getBookItem() != null) {
            return String.valueOf(book.getBookItem().mBookID);
        }
        return "";
    }

    /**
     * Finds the header views once per page build, colours them from colorMode and writes the
     * serial status followed by the chapter total; it must run before initChapterList, which
     * attaches the sort click handler to sortView.
     */
    private void initChapterHeader(ViewGroup v, int count, boolean bookIsOver) {
        headerLayout = v.findViewById(R.id.Id_chapter_header_layout);
        countView = headerLayout.findViewById(R.id.Id_chapter_header_counts);
        sortView = headerLayout.findViewById(R.id.Id_chapter_header_sort);
        countView.setTextColor(ChapterUiUtil.getTranslucentTextColor(colorMode));
        sortView.setTextColor(ChapterUiUtil.getTextColor(colorMode));

        StringBuffer buffer = new StringBuffer();
        buffer.append(bookIsOver ? "已完结 | " : "连载中 | ");
        // With zero chapters only the status prefix is shown; with 120 the formatted
        // read_chapters_total text for 120 is appended after the separator.
        if (count > 0) {
            String tip = String.format(APP.getString(R.string.read_chapters_total), count);
            buffer.append(tip);
        }
        countView.setText(buffer);

        updateSortButton();
    }

    /**
     * Chooses the normal or reversed sort icon and label from the reversed flag, so it must be
     * called after every change to that flag.
     */
    private void updateSortButton() {
        Drawable drawable;
        if (!reversed) {
            drawable = APP.getResources().getDrawable(R.drawable.icon_chapter_sort_normal);
        } else {
            drawable = APP.getResources().getDrawable(R.drawable.icon_chapter_sort_reverse);
        }
        // 着色
        drawable.setColorFilter(ChapterUiUtil.getTextColor(colorMode), PorterDuff.Mode.SRC_ATOP);
        // setCompoundDrawables draws nothing without explicit bounds, so the drawable is sized to
        // its minimum dimensions first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        sortView.setCompoundDrawables(drawable, null, null, null);
        sortView.setText(APP.getString(reversed ? R.string.cartoon_chapter_sort_r : R.string.cartoon_chapter_sort));
    }

    /**
     * When the adapter is empty, the list and header are hidden and the placeholder container is
     * shown; otherwise the reverse. Bookmark and flat chapter adapters also get their own icon and
     * text, but a tree adapter only has its visibility switched.
     */
    private void updateEmptyView(ChapterBaseAdapter adapter, ViewGroup group) {
        // mark或目录为空时显示图标 文字和整个列表页
        TextView text = group.findViewById(R.id.list_null_show_content_id);
        ImageView img = group.findViewById(R.id.list_null_show_img_id);
        if (adapter.getCount() == 0) {
            text.setTextColor(ReadMenuAdapter.getChapterEmptyTextColor());
            View list = group.findViewById(R.id.list_id);
            if (list != null) {
                list.setVisibility(View.GONE);
            }
            View header = group.findViewById(R.id.Id_chapter_header_layout);
            if (header != null) {
                header.setVisibility(View.GONE);
            }
            View container = group.findViewById(R.id.list_scrooll);
            if (container != null) {
                container.setVisibility(View.VISIBLE);
            }
            // Picks the placeholder image and message by adapter type, then greys the image
            // according to the night-mode setting.
            if (adapter instanceof BookmarkAdapter) {// mark book
                img.setImageResource(R.drawable.bookmarks_empty_icon);
                text.setText(R.string.tip_book_no_mark);
            } else if (adapter instanceof ChapterListAdapter) {// chapter list
                img.setImageResource(R.drawable.book_directory_empty_icon);
                text.setText(R.string.tip_book_no_chap);
            }
            ReadPageMenuAdManager.applyGrayEffect(img, PluginRely.getEnableNight());
        } else {
            View list = group.findViewById(R.id.list_id);
            if (list != null) {
                list.setVisibility(View.VISIBLE);
            }
            View header = group.findViewById(R.id.Id_chapter_header_layout);
            if (header != null) {
                header.setVisibility(View.VISIBLE);
            }
            View container = group.findViewById(R.id.list_scrooll);
            if (container != null) {
                container.setVisibility(View.GONE);
            }
        }
        // The window is told to redraw whichever branch ran, so its pager picks up the visibility
        // changes.
        chapWindow.notifyDataSetChanged();
    }

    /**
     * 章节下载
     */
    private void startChapterDownload() {
        // Checks run in order and each one stops with a toast: no network, a download already
        // running for this book, then no chapter left to download.
        if (NetUtil.isNetInvalid()) {
            APP.showToast(R.string.tip_net_error);
            return;
        }
        if (Util.hasTask(book)) {
            APP.showToast(R.string.chap_download_ing);
            return;
        }
        if (!Util.hasNeedDownChap(book)) {
            APP.showToast(R.string.chap_download_buy_fail);
            return;
        }
        // A VIP flag set through setBookVip2 is enough; otherwise the global privilege check
        // decides between opening the purchase page and downloading directly.
        boolean hasPrivilege = bookVip || PrivilegeManager.getInstance().hasPrivilege(false);
        if (!hasPrivilege) {
        	((Activity_BookBrowser_TXT)activity).openPurchasePage();
        } else {
            downloadSerializedEpub();
        }

        // The click is reported in every case that passed the three checks, with the privilege
        // result, whether or not a download actually started.
        ReadEventUtil.reportDownloadClick(String.valueOf(book.getBookItem().mBookID), hasPrivilege);
    }

    /**
     * 从当前章节起查找需下载的章节并发起下载任务
     */
    private void downloadSerializedEpub() {
        // Starts downloading from the first chapter at or after the current one that still needs
        // it, using the pack task manager for type 24 books and the EBK3 key downloader for every
        // other type.
        BookItem item = this.book.getBookItem();
        int bookId = item.mBookID;
        boolean isDownloading;
        // For type 24 a running pack task or a running chapter task both count as downloading;
        // other types look up their download by file path.
        if (item.mType == 24) {
            isDownloading = EpubTaskManager.getInstance().hasTask(EpubKeys.getPackTaskKey("" + bookId));
            if (!isDownloading) {
                isDownloading = EpubTaskManager.getInstance().hasTask(EpubKeys.getChapTaskKey("" + bookId));
            }
        } else {
            isDownloading = EBK3ChapDownloadKey.getInstance().isDownloading(item.mFile);
        }
        if (isDownloading) {
            APP.showToast(R.string.chap_download_ing);
            return;
        }
        AbstractBook book = this.book;
        // Only Ebk3Book and SerializedEpubBook expose needDownload, so any other book type returns
        // here without downloading anything.
        if (!(book instanceof Ebk3Book) && !(book instanceof SerializedEpubBook)) {
            return;
        }
        // Skips chapters that are already downloaded; for type 24 the book is cast to
        // SerializedEpubBook, for every other type to Ebk3Book.
        int startIndex = book.getCurrentChapterIndex();
        while (startIndex < this.book.getChapterCount() && (item.mType == 24
                ? !((SerializedEpubBook) this.book).needDownload(startIndex)
                : !((Ebk3Book) this.book).needDownload(startIndex))) {
            startIndex++;
        }
        // Turns the zero-based index into a one-based one: with current index 5, where chapters 5
        // and 6 are present and 7 is missing, the loop stops at 7 and 8 is sent, and
        // getDownloadListener subtracts 1 again when reporting progress.
        startIndex++;
        if (item.mType == 24) {
            // Redraws the list before the download so rows can reflect the new task state.
            listAdapter.notifyDataSetChanged();
            ChapPackFeeInfo info = new ChapPackFeeInfo();
            info.bookId = bookId;
            info.bookName = item.mName;
            info.startIndex = startIndex;
            // The download URL is the key-download base with the book id appended and then passed
            // through URL.appendURLParam for the common parameters.
            String url = URL.appendURLParam(URL.URL_EBK3_KEY_DOWNLOAD + bookId);
            SerializedEpubTaskManager.getInstance()
                    .startDownload(1, url, info, getPackListener(), getDownloadListener());
        } else {
            // The chapter count is passed so the EBK3 downloader knows where the range ends.
            EBK3ChapDownloadKey.getInstance()
                    .startDownload(bookId, startIndex, item.mFile, this.book.getChapterCount());
        }
    }

    /**
     * 书签列表
     */
    private void initMarkList(AbstractBook book, ArrayList<BookMark> data, ViewGroup group) {
        // Book types 3, 4 and 12 use the fixed secondary text colour; all others take the reader's
        // current font colour from renderConfig.
        int fontColor;
        // 特定类型的书目录列表字体取特殊颜色
        if (book.getBookItem().mType == 3
                || book.getBookItem().mType == 4
                || book.getBookItem().mType == 12) {
            fontColor = APP.getResources().getColor(R.color.color_common_text_secondary);
        } else {
            fontColor = renderConfig.getFontColor();
        }
        // The adapter is also stored in the page's tag so code holding only the page can reach it.
        markAdapter = new BookmarkAdapter(data, fontColor);
        final ListView list = group.findViewById(R.id.list_id);
        list.setAdapter(markAdapter);
        markAdapter.notifyDataSetChanged();

        //save refrenece
        group.setTag(markAdapter);
        // Reset before the list is populated so the scroll events fired while the list lays out do
        // not replace the saved position.
        scrollReady = false;

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chapWindow.close();
                chapWindow.setHasReportButtonExpose(false);
                if (itemListener != null) {
                    itemListener.onChapterEvent(markAdapter.getItem(position), markAdapter, position);
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                if (itemListener != null) {
                    itemListener.onChapterUpdate(markAdapter.getItem(pos), markAdapter, pos);
                }
                return true;
            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Saves the first visible position and its top pixel offset into static fields on
                // WindowUIChapList, so a later drawer opening can return to the same spot.
                if (view != null && view.getChildCount() != 0 && scrollReady) {
                    WindowUIChapList.gMarkLastIndex = firstVisibleItem;
                    WindowUIChapList.gMarkLastOffset = view.getChildAt(0).getTop();
                }
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                ChapListManager.this.scrollState = scrollState;
            }

        });
        // Restoring the scroll position is posted to the main handler so it runs after the adapter
        // change has been laid out; only then does saving resume.
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            public void run() {
                list.setSelectionFromTop(WindowUIChapList.gMarkLastIndex, WindowUIChapList.gMarkLastOffset);
                scrollReady = true;
            }
        });
        updateEmptyView(markAdapter, group);
    }

    /**
     * Keeps only non-null level-0 items, dropping nested sub-entries, and returns a new list so
     * the book's list is left untouched.
     */
    private ArrayList<ChapterItem> filterTopLevelChapters(ArrayList<ChapterItem> list) {
        ArrayList<ChapterItem> result = new ArrayList<>();
        for (ChapterItem item : list) {
            if (item != null && item.mLevel == 0) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Returns the row index to scroll to for the current chapter, or 0 when either argument is
     * null or nothing matches. Plain items match by id; for paid items it returns the last
     * unlocked index seen up to the matching chapter key, so with rows 0 and 1 unlocked and 2
     * locked, a current item equal to row 2 gives 1.
     */
    private int findChapterIndex(ChapterItem curItem, ArrayList<ChapterItem> items) {
        int chapId = 0;
        if (curItem != null && items != null) {
            int count = items.size();
            for (int i = 0; i < count; i++) {
                if (curItem instanceof PaidChapterItem) {
                    PaidChapterItem curItem2 = (PaidChapterItem) curItem;
                    PaidChapterItem currentChap = (PaidChapterItem) items.get(i);
                    // The unlocked index is recorded before the key check, so a matching chapter
                    // that is itself unlocked returns its own index.
                    if (currentChap.isUnlocked()) chapId = i;
                    if(currentChap.getChapterKey() != null && currentChap.getChapterKey().equals(curItem2.getChapterKey())) return chapId;
                } else {
                    if (items.get(i).getId() == curItem.getId()) return i;
                }
            }
        }
        return 0;
    }

    /**
     * 目录列表
     */
    private void initChapterList(AbstractBook book, ChapterItem curItem, ArrayList<ChapterItem> data, ViewGroup group) {
        // Kept separately from book so chapterGetCallback can read the book id when unlock data
        // arrives later.
        this.currentBook = book; // 保存当前书籍引用

        // 从缓存中获取解锁状态数据
        SerializedEpubChapterListXML.ChapterUnlockResponse unlockData = null;
        if (book != null && book.getBookItem() != null) {
            // Reading clears the cache entry, so cached unlock data is used by the first list
            // built for that book only.
            unlockData = SerializedEpubChapterListXML.getAndClearUnlockResponse(book.getBookItem().mBookID);
            LOG.D("UIChapListManager", "获取解锁状态数据 - 书籍ID: " + book.getBookItem().mBookID +
                  ", 解锁数据: " + (unlockData != null ? unlockData.toString() : "null"));
        }
        // Without cached data the static callback is installed so a later response can update this
        // adapter; with data in hand the callback is cleared so no stale adapter is notified.
        if(unlockData == null) {
        	SerializedEpubChapterListXML.mChapterCallback = chapterGetCallback;
        } else {
            SerializedEpubChapterListXML.mChapterCallback = null;
        }
        // 该类型的书复制一份列表，原列表可能为null
        if (book.getBookItem().mType == 10) {
            // For type 10 books the adapter gets a fresh list that is never null, even when the
            // book returned no chapters.
            ArrayList<ChapterItem> newData = new ArrayList<>();
            if (data != null) {
                newData.addAll(data);
            }
            data = newData;
        }
        // Type 3 books get the tree adapter, with no font colour, unlock state or theme applied.
        if (book.getBookItem().mType == 3) {// 分卷列表
            listAdapter = new ChapterTreeAdapter(data, curItem);
        } else {
            // This branch never sees type 3, so 0 is passed as the font colour for types 4 and 12
            // and the reader's font colour for every other type.
            int fontColor = 0;
            // 特定类型的书目录列表字体取特殊颜色
            if (book.getBookItem().mType != 3
                    && book.getBookItem().mType != 4
                    && book.getBookItem().mType != 12) {
                fontColor = renderConfig.getFontColor();
            }
            // The adapter receives this.book (the book of the current show call) rather than the
            // parameter; both refer to the same object in the shown callers.
            listAdapter = new ChapterListAdapter(data, curItem, fontColor, ChapListManager.this.book);
            ((ChapterListAdapter) listAdapter).setColors(ChapterUiUtil.getTextColor(colorMode), ChapterUiUtil.getTranslucentTextColor(colorMode), ChapterUiUtil.getAccentColor(colorMode), 0);

            // 设置解锁状态数据
            if (unlockData != null) {
                LOG.D("UIChapListManager", "传递解锁状态数据给AdapterChaps: " + unlockData.toString());
                ((ChapterListAdapter) listAdapter).setUnlockState(unlockData);
            } else {
                LOG.D("UIChapListManager", "没有解锁状态数据传递给AdapterChaps");
            }

            // 设置主题ID
            ((ChapterListAdapter) listAdapter).setThemeId(colorMode);
        }

        ListView list = group.findViewById(R.id.list_id);
        list.setAdapter(listAdapter);
        // Reversal happens on the adapter's own item list after it is attached, so the selection
        // search below and later refreshes work in displayed order.
        if (reversed) {
            Collections.reverse(listAdapter.getItems());
        }
        listAdapter.notifyDataSetChanged();
        // save reference
        group.setTag(listAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With the tree adapter, tapping an unlocked entry leaves the drawer open and
                // tapping a locked one closes it; flat lists always close. The callback then gets
                // the item, the adapter and the row position.
                if (listAdapter instanceof ChapterTreeAdapter) {
                    // 仅点击未解锁的条目时关闭目录
                    PaidChapterItem curItem = (PaidChapterItem) listAdapter.getItem(position);
                    if (curItem.isUnlocked()) {
                    } else {
                        chapWindow.close();
                    }
                } else {
                    chapWindow.close();
                }
                if (itemListener != null) {
                    itemListener.onChapterEvent(listAdapter.getItem(position), listAdapter, position);
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        // Returning true consumes the long press, so no ordinary click is delivered after the
        // update callback.
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                if (itemListener != null) {
                    itemListener.onChapterUpdate(listAdapter.getItem(pos), listAdapter, pos);
                }
                return true;
            }
        });
        // The chapter list only records the scroll state for refreshIfIdle and, unlike the
        // bookmark list, saves no position.
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                ChapListManager.this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Runs before the delayed selection so an empty catalogue shows its placeholder straight
        // away.
        updateEmptyView(listAdapter, group);

        // After 100 ms the current chapter is looked up in the adapter's displayed order and
        // scrolled to; requesting focus from touch first puts the list into touch mode for the
        // selection.
        list.postDelayed(new Runnable() {
            @Override
            public void run() {
                int selChapId = findChapterIndex(curItem, (ArrayList<ChapterItem>) listAdapter.getItems());
                list.requestFocusFromTouch();
                list.setSelection(selChapId);
            }
        }, 100);

        sortView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A second tap within 200 ms is only tracked and does not flip the order.
                if (Util.inQuickClick(200)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                ReadEventUtil.reportSortClick(getBookIdText() ,"order");
                // The label comes from the flag before it flips, so it names the order being
                // switched to.
                SensorsDataHelper.trackReadingOperationSimple(TextUtils.isEmpty(getBookIdText()) ? "0" :
                                getBookIdText(), "book", "目录操作", reversed ? "正序" : "倒序");
                // Reverses the displayed list in place and redraws, then flips the flag and
                // updates the button so the icon, label and data stay in step.
                Collections.reverse(listAdapter.getItems());
                listAdapter.notifyDataSetChanged();
                reversed = !reversed;
                updateSortButton();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * 记录本书全部书签的云端标识，以便稍后同步
     */
    private void uploadBookMarks() {
        // Despite the name, this queues cloud deletion keys (category 1) for every bookmark of the
        // book, built from the book key and each bookmark's position; it is skipped for types 3
        // and 4 and for books without a cloud key. It has to run before the database rows are
        // deleted, because it reads them.
        BookItem item = book.getBookItem();
        if (item.mType == 3 || item.mType == 4) {
            return;
        }

        String guid = CloudBookHelper.getBookKey(item);
        if (STR.isEmpty(guid)) {
            return;
        }
        ArrayList<String> keys = new ArrayList<>();
        // A null query result is treated as zero bookmarks, so an empty key list is still queued.
        ArrayList<BookMark> items = DBAdapter.getInstance().queryBookMarksA(item.mID);
        int size = items == null ? 0 : items.size();
        for (int i = 0; i < size; i++) {
            String key = CloudBookHelper.joinKey(guid, items.get(i).mPositon);
            keys.add(key);
        }

        CloudSyncManager.getInstance().queueDeletedIdsByKey(guid, 1, keys);
    }

    /**
     * 分享书摘
     */
    private void shareText(String subject, String text) {
        // Sends the text through the system chooser as text/plain, adding a subject only when one
        // is given; empty text does nothing.
        if (STR.isEmpty(text)) return;
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        // Any failure, such as no current activity or no app to handle the share, is caught and
        // only printed.
        try {
            Activity act = APP.getCurrActivity();
            Intent chooser = Intent.createChooser(intent, APP.getString(R.string.choose_title));
            act.startActivity(chooser);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes notes through TextFileExporter for the current activity, but only after a network
     * check and with both subject and text present; a missing subject or text shows the
     * export_fail toast.
     */
    private void exportTextFile(String subject, String text) {
        Activity act = APP.getCurrActivity();
        if (act == null) {
            return;
        }

        // A network type of -1 is handled as no connection and stops the export with the network
        // error toast.
        if (Device.getNetType(act) == -1) {
            APP.showToast(R.string.tip_net_error);
            return;
        }
        if (TextUtils.isEmpty(subject) || TextUtils.isEmpty(text)) {
            APP.showToast(R.string.export_fail);
            return;
        }

        TextFileExporter exporter = new TextFileExporter(act);
        exporter.exportToFile(subject, text);
    }

    /**
     * 编辑想法
     *
     * @param object 想法模型
     */
    private void showIdeaEditor(final Activity activity, final Object object) {
        // Opens IdeaDialog for an existing note and, on submit, saves the new remark and updates
        // the book, the notes page and chapterLoader. Any open menu dialog is dismissed first, and
        // a null bean does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
        final LocalIdeaBean bean = (LocalIdeaBean) object;
        if (bean == null) {
            return;
        }
        String content = bean.summary;
        // With the reader's language option on, the quoted text is converted through
        // core.convertStrFanJian before display.
        if (ConfigMgr.getInstance().getReadConfig().mLanguage && !TextUtils.isEmpty(content)) {
            content = core.convertStrFanJian(content, 1);
        }
        // isPublic is the visibility before editing, and an empty remark marks the note as newly
        // written, which later affects whether it is saved as public.
        final boolean isPublic = !bean.isPrivate();
        boolean isPrivateChanged = false;
        if (TextUtils.isEmpty(bean.getRemark())) {
            isPrivateChanged = true;
        }
        // The dialog may offer publishing only when the book has a positive server id; book id and
        // name are added only when a book item exists.
        Bundle arguments = IdeaDialog.createArguments(content, "",
                bean.getRemark(),
                !isPublic, book != null && book.getBookItem() != null && book.getBookItem().mBookID > 0,
                bean.isPercent());
        if (book != null && book.getBookItem() != null) {
            IdeaDialog.putBookInfo(arguments, String.valueOf(book.getBookItem().mBookID), book.getBookItem().mName);
        }
        final boolean finalIsPrivate = isPrivateChanged;
        IdeaDialog ideaDialog = new IdeaDialog(activity, new IdeaDialog.IdeaSubmitListener() {
            @Override
            public void onSubmit(String content, String anchorContext, boolean toPublic) {
                // Notes tied to a positive chapter id get type 1 when submitted as public and 2
                // otherwise, written to the PercentIdeaBean or to the highlight's attached idea.
                int evaluationType = 0;
                if (bean.getChapterId() > 0) {
                    if(toPublic){
                        evaluationType = 1;
                    }else{
                        evaluationType = 2;
                    }
                    if (bean instanceof PercentIdeaBean) {
                        ((PercentIdeaBean)bean).noteType = evaluationType;
                    } else if (bean instanceof BookHighLight && ((BookHighLight)bean).mIdea != null) {
                        ((BookHighLight)bean).mIdea.noteType = evaluationType;
                    }
                }
                // The remark and the notes page are updated before the chapterLoader check, so an
                // edit still reaches the book and the list when no loader was set through
                // setNoteManager.
                book.updateIdeaRemark(bean, content);
                ideaManager.update();
                boolean isPrivateCurrent = TextUtils.isEmpty(content);
                if (chapterLoader == null) {
                    return;
                }
                if (bean instanceof BookHighLight) {
                    chapterLoader.updateHighlight((BookHighLight) bean);
                }
                // 按提交时选择的公开状态保存想法
                if (isPublic || !toPublic) {
                    // Nothing is saved when a note that was private is submitted as public; every
                    // other combination is saved through one of the two branches below.
                    if (!toPublic) {
                        // Worked case: a public note with remark "abc" resubmitted as private with
                        // "def" has finalIsPrivate false and isPublic true, so savePublic is true;
                        // a previously private note always gives false.
                        boolean savePublic = !((finalIsPrivate && !isPrivateCurrent) || !isPublic);
                        chapterLoader.saveIdea(bean, savePublic, new IdeaSaveOptions());
                        if (bean instanceof PercentIdeaBean && !isPublic) {
                            chapterLoader.updatePercentIdea((PercentIdeaBean) bean, 1);
                        }
                    } else {
                        // Public submits always save as public; the highlight is refreshed only
                        // when the note already had a remark and the new one is not empty.
                        chapterLoader.saveIdea(bean, true, null);
                        if (!finalIsPrivate && !isPrivateCurrent) {
                            chapterLoader.refreshIdea(bean, false);
                        }
                        if (bean instanceof PercentIdeaBean) {
                            chapterLoader.updatePercentIdea((PercentIdeaBean) bean, 2);
                        }
                    }
                }
                // Closes the reader's current dialog and posts app message 300, the same message
                // the deletion paths send after changing notes.
                ReadDialogManager.getInstance().dismissCurrentDialog();
                APP.sendEmptyMessage(300);
            }
        }, arguments);
        ideaDialog.show();
    }

    /**
     * 将笔记写入本地文件
     */
    private void writeNoteFile(String content) {
        // Writes the exported text to a .txt file in the notebook directory and shows a
        // confirmation dialog; it returns without writing when there are no ideas or the content
        // is empty.
        FileOutputStream fos = null;
        try {
            if (ideaManager.getIdeaList().size() == 0) {
                return;
            }
            if (STR.isEmpty(content)) {
                return;
            }

            String t = PATH.getNoteBook();
            if (!FILE.isDirExist(t)) {
                FILE.createDir(t);
            }

            String filename;
            // The file name is the book file name without its extension, a dash and the read_bz
            // string, so exporting the same book again overwrites the same file.
            filename = FILE.getNameNoPostfix(book.getBookItem().mFile) + "-" + APP.getString(R.string.read_bz);
            String filenameFull = t + filename + ".txt";
            File f = new File(filenameFull);
            // createNewFile leaves an existing file in place, and the stream then truncates and
            // rewrites it as UTF-8.
            f.createNewFile();
            fos = new FileOutputStream(f);
            fos.write(content.getBytes("UTF-8"));
            String folder = "cihuai/NoteBook/" + filename;
            String msg = String.format(APP.getString(R.string.cloud_my_notebook_Export_SUC), folder);
            // The message shows a relative folder string built from the file name, not the
            // absolute path written above.
            APP.showDialog_OK(APP.getString(R.string.cloud_my_notebook_edit_daochu), msg, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FILE.close(fos);
        }
    }

    /**
     * 拼接笔记内容
     */
    private String buildNoteExportHtml() {
        // Builds an HTML export: each note is rendered through noteTemplate, then the joined
        // fragments go into the raw youdaonote template with the book name and author. Returns
        // null if the activity is gone, the resource cannot be opened or reading it throws.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        // The placeholder names are parsed from the template once and reused for every note.
        Set<String> items = Templete.getParamNames(noteTemplate, "$$");
        List<IdeaBaseBean> list = ideaManager.getIdeaList();
        int size = ideaManager.getIdeaList().size();

        HashMap<String, String> item = new HashMap<String, String>();
        StringBuilder builder = new StringBuilder();
        // Notes are walked from the end of the list to the start, and those without a start
        // position are skipped.
        for (int i = size - 1; i >= 0; i--) {
            item.clear();
            // Each entry is cast to BookHighLight, so every item of the idea list must be a
            // highlight for this loop to finish.
            LocalIdeaBean ideaBean = (BookHighLight) list.get(i);
            if (STR.isEmpty(ideaBean.positionS)) {
                continue;
            }
            item.put("chaptername", book.getChapterName(ideaBean.positionS));
            // The style field is formatted as a yyyy-MM-dd date for the $$time$$ placeholder.
            item.put("time", (String) DateFormat.format("yyyy-MM-dd", ideaBean.style));
            item.put("source", ideaBean.summary);
            item.put("note", ideaBean.remark);
            builder.append(Templete.render(noteTemplate, item, items));
        }
        String note = builder.toString();
        // 设置模板
        String xml;
        // The same map is cleared and refilled with the book-level values before the outer
        // template is rendered.
        InputStream in = activity.getResources().openRawResource(R.raw.youdaonote_templete);
        if (in == null) {
            return null;
        }

        try {
            xml = Util.readString(in);
            if (!TextUtils.isEmpty(xml)) {
                item.clear();
                item.put("bookname", Util.getClearBookName(book.getBookItem().mName));
                item.put("author", book.getBookItem().mAuthor);
                item.put("content", note);
            }
            // If the resource text is empty the map is not refilled and is rendered as it is.
            xml = Templete.render(xml, item);

            return xml;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 导出笔记
     */
    private void showExportDialog() {
        // Tracks the export click, shows a toast when the idea list is empty, then offers two
        // choices: save to a local file or share as text.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("bid", String.valueOf(book.getBookItem().mBookID));
        map.put("name", book.getBookItem().mName);
        BEvent.event("bkmu090101", map);
        // Reaching the menu requires ideaManager and its list to be non-null and non-empty.
        if (ideaManager != null && ideaManager.getIdeaList() != null && ideaManager.getIdeaList().size() <= 0) {
            APP.showToast(R.string.export_note_null);
            return;
        }
        // The map keys double as the click ids handled in the listener below, where 5 writes the
        // file and 6 shares.
        Map<Integer, String> items = new ArrayMap<Integer, String>();
        items.put(5, APP.getString(R.string.cloud_my_notebook_daochu_local));
        items.put(6, APP.getString(R.string.cloud_my_notebook_daochu_other));
        dialogHelper = new ListDialogHelper(this.activity, items);

        OnZYItemClickListener listener = new OnZYItemClickListener() {
            @Override
            public void onItemClick(ZYDialog dialog, AdapterView<?> parent, View view, int position, long id) {
                dialogHelper.updateView(position);
                // Both choices use the plain-text export built by buildIdeaExportText, not the
                // HTML one.
                switch ((int) id) {
                    case 5:
                        writeNoteFile(buildIdeaExportText());
                        break;
                    case 6:
                        shareText(book.getBookItem().mName + "-" + APP.getString(R.string.read_bz), buildIdeaExportText());
                        break;
                    case 7:
                        exportTextFile(book.getBookItem().mName + "-" + APP.getString(R.string.read_bz), buildNoteExportHtml());
                        break;
                }
            }
        };
        AlertDialog dialog = dialogHelper.buildDialogSys(APP.getCurrActivity(), listener);
        dialog.show();
    }

    /**
     * Builds plain-text notes from the end of the idea list to the start: date, a "原文：" line with
     * the quote, a "想法：" line with the remark (emoticon HTML converted), then a blank line, all
     * with CRLF endings.
     */
    private String buildIdeaExportText() {
        StringBuilder content = new StringBuilder();
        try {
            List<IdeaBaseBean> ideas = this.ideaManager.getIdeaList();
            for (int i = this.ideaManager.getIdeaList().size() - 1; i >= 0; i--) {
                LocalIdeaBean ideaBean = (LocalIdeaBean) ideas.get(i);
                // Entries with no start position are kept only when they are percent-position
                // notes.
                if (STR.isEmpty(ideaBean.positionS) && ideaBean.isPercent() == false) {
                    continue;
                }
                content.append((String) DateFormat.format("yyyy-MM-dd", ideaBean.style));
                content.append("\r\n");

                content.append("原文：");
                content.append(ideaBean.summary);
                content.append("\r\n");

                content.append("想法：");
                // A null or empty remark produces an empty note line rather than "null".
                String remark = (STR.isEmpty(ideaBean.remark)) ? "" : ZyEditorHelper.fromHtmlOnlyHandleEmot(ideaBean.remark);
                content.append(remark);
                content.append("\r\n");
                content.append("\r\n");
            }
        } catch (Exception e) {
        }
        return content.toString();
    }

    /**
     * Asks for confirmation, then on button 11 clears every bookmark or every note of the book
     * depending on the object's type; other buttons only close the dialog.
     */
    private void showDeleteConfirm(String title, final Object object, String msg) {
        if (dialog != null) {
            dialog.dismiss();
        }
        APP.showDialog_custom(title, msg, R.array.alert_btn_d, new IDefaultFooterListener() {
            public void onEvent(int which, Object obj) {
                switch (which) {
                    case 11:
                        // ok
                        if (object instanceof BookMark) {
                            BookMark mark = (BookMark) object;
                            // Cloud keys are queued before the database delete, since
                            // uploadBookMarks reads the rows about to be removed; the adapter is
                            // then cleared, the empty view shown and message 309 posted.
                            uploadBookMarks();
                            DBAdapter.getInstance().deleteBookMarkByBookId(mark.mBookID);
                            markAdapter.clear();
                            markAdapter.notifyDataSetChanged();
                            updateEmptyView(markAdapter, markPage);
                            HashMap<String, String> st = new HashMap<String, String>();
                            st.put("set", "3");
                            BEvent.event("uc0102", st);
                            APP.sendEmptyMessage(309);
                        } else if (object instanceof LocalIdeaBean) {
                            LocalIdeaBean i = (LocalIdeaBean) object;
                            long bookId = i.bookId;
                            // The loader deletes by the open book's id, while the database deletes
                            // below use the id stored on the tapped note.
                            if (chapterLoader != null) {
                                chapterLoader.deleteIdeasByBookId(book.getBookItem().mBookID);
                            }
                            // Cloud keys for highlights and percent notes are collected before
                            // those rows are deleted from both databases.
                            uploadHighlights();
                            IdeaDbManager.getInstance().deleteByBookId(bookId);
                            DBAdapter.getInstance().deleteHighLightByBookId(bookId);
                            // The book's in-memory highlights and the notes page are cleared too,
                            // so the reader and the list agree with the emptied database.
                            book.clearHighlights();
                            if (ideaManager != null) {
                                ideaManager.clearAll();
                            }
                        }
                        // Sent after either branch, so the reading view redraws its marks.
                        APP.sendEmptyMessage(300);
                        break;
                }
            }
        }, false, null);
    }

    /**
     * Deletes one bookmark or note after queueing its cloud deletion key, updates the matching
     * list, and always posts message 300; bookmarks also post message 309.
     */
    private void deleteItem(Object object, int position) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (object instanceof BookMark) {
            BookMark mark = (BookMark) object;
            // The cloud key uses the bookmark's position, so it is built before the database row
            // is removed.
            uploadBookMark(mark);
            DBAdapter.getInstance().deleteBookMark(mark.mID);
            markAdapter.removeItem(object);
            markAdapter.notifyDataSetChanged();
            updateEmptyView(markAdapter, markPage);
            APP.sendEmptyMessage(309);
        } else if (object instanceof LocalIdeaBean) {
            LocalIdeaBean mark = (LocalIdeaBean) object;
            uploadIdea(mark);
            book.removeIdea(mark);
            if (ideaManager != null) {
                ideaManager.onItemDeleted(object, position);
            }
        }
        APP.sendEmptyMessage(300);
    }

    /**
     * Queues one bookmark key (category 1) for cloud deletion; types 3 and 4 and books without a
     * cloud key are skipped.
     */
    private void uploadBookMark(BookMark object) {
        BookItem item = book.getBookItem();
        if (item.mType == 3 || item.mType == 4) {
            return;
        }

        String guid = CloudBookHelper.getBookKey(item);
        if (STR.isEmpty(guid)) {
            return;
        }
        String key = CloudBookHelper.joinKey(guid, object.mPositon);
        final ArrayList<String> ids = new ArrayList<String>();
        ids.add(key);
        CloudSyncManager.getInstance().queueDeletedIds(1, guid, ids);
    }

    /**
     * Queues a note's unique key under category 2, the category uploadHighlights also uses, with
     * the same type and book-key checks.
     */
    private void uploadIdea(LocalIdeaBean object) {
        BookItem item = book.getBookItem();
        if (item.mType == 3 || item.mType == 4) {
            return;
        }

        String guid = CloudBookHelper.getBookKey(item);
        if (STR.isEmpty(guid)) {
            return;
        }
        String key = object.unique;
        final ArrayList<String> ids = new ArrayList<String>();
        ids.add(key);
        CloudSyncManager.getInstance().queueDeletedIds(2, guid, ids);
    }

    /**
     * Collects the unique keys of every stored highlight and percent note of the book and queues
     * them for cloud deletion as one category 2 batch.
     */
    private void uploadHighlights() {
        BookItem item = book.getBookItem();
        if (item.mType == 3 || item.mType == 4) {
            return;
        }

        String guid = CloudBookHelper.getBookKey(item);
        if (STR.isEmpty(guid)) {
            return;
        }

        ArrayList<String> ids = new ArrayList<String>();

        // Null query results count as zero entries, so either source can be missing without
        // failing.
        ArrayList<BookHighLight> highlights = DBAdapter.getInstance().queryHighLightsList(item.mID);
        final int size = highlights == null ? 0 : highlights.size();
        for (int i = 0; i < size; i++) {
            ids.add(highlights.get(i).getUnique());
        }
        ArrayList<PercentIdeaBean> lst = IdeaDbManager.getInstance().queryPercentIdeas(item.mID);
        final int getPercentIdeaSize = lst == null ? 0 : lst.size();
        for (int i = 0; i < getPercentIdeaSize; i++) {
            ids.add(lst.get(i).unique);
        }
        CloudSyncManager.getInstance().queueDeletedIdsByKey(guid, 2, ids);
    }

    /**
     * 下载任务状态监听
     */
    public ChapterDocument getPackListener() {
        // Lazily creates the pack-download callback shared by all downloads from this manager.
        if (packListener == null) {
            packListener = new ChapterDocument() {

                @Override
                public void update(TaskInfo task, boolean isAdd, Object param) {
                    // Only a removal event is handled: it hides the progress dialog and shows the
                    // pack failure toast, while additions are ignored.
                    if (!isAdd) {
                        APP.hideProgressDialog();
                        APP.showToast(APP.getString(R.string.pack_accept_fail));
                    }
                }
            };
        }
        return packListener;
    }

    public boolean isReversed() {
        return reversed;
    }

    /**
     * 普通下载任务状态监听
     */
    public EpubDownloadTasks.DownloadProgressListener getDownloadListener() {
        // Lazily creates one progress listener that forwards download events to the drawer window,
        // if one exists.
        if (downloadListener == null) {
            downloadListener = new EpubDownloadTasks.DownloadProgressListener() {
                @Override
                public void onEventProgress(EpubDownloadTasks.DownloadEvent evt, boolean isAdd) {
                    if (chapWindow != null) {
                        // startIndex is one-based (see downloadSerializedEpub), so 1 is subtracted
                        // to give the zero-based chapter index the window expects.
                        chapWindow.updateChapDownloadProgress(isAdd, evt.totalCount, evt.finishedCount, evt.startIndex - 1);
                    }
                }
            };
        }
        return downloadListener;
    }

    /**
     * Does nothing until showChapterList has created the notes manager.
     */
    public void refreshIdeas() {
        if (ideaManager == null) {
            return;
        }
        ideaManager.reload();
    }

    public WindowUIChapList getChapWindow() {
        return chapWindow;
    }

    /**
     * Shows the chapter-and-notes drawer. The first call builds the window, both pages, the header
     * and the chapter list; later calls reset the existing flat adapter's items and current
     * chapter and scroll to it. Either way the window status listener is set again and the window
     * is shown if it is not already.
     */
    @SuppressLint("InflateParams")
    public void showChapterList(IWindowControl v, AbstractBook book, LayoutCore layout,
                                RenderConfig renderConfig, int drawerWidth, int drawerHeight,
                                int bottomMargin, boolean bookIsOver) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        this.book = book;
        this.renderConfig = renderConfig;
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ArrayList<ChapterItem> items = book.getChapters(true);
        // When the layout reports no current catalogue item, the first chapter is used so the list
        // still has something to highlight.
        ChapterItem curItem = (ChapterItem) layout.getCatalogItemCur();
        if (curItem == null && items != null && items.size() > 0) {
            curItem = items.get(0);
        }
        // The window is built only once per manager, so bookVip, the cache icon and colorMode are
        // read at that point; later changes to them do not reach an existing window.
        if (chapWindow == null) {
            int type = book.getBookItem().mType;
            chapWindow = new WindowUIChapList(activity, book, drawerWidth, drawerHeight, this.cacheEnabled, this.exportEnabled);
            chapWindow.setBookVip(bookVip);
            chapWindow.setCacheDrawable(ChapterUiUtil.isNightTheme(colorMode) ? R.drawable.cache_vip_dark : R.drawable.cache_vip);

            // The notes page comes from ChapNoteListener, so ideaManager exists only after this
            // branch has run.
            ideaManager = new ChapNoteListener(activity, book, this, colorMode);

            List<View> listPageGroup = new ArrayList<View>();
            chapPage = (ViewGroup) layoutInflater.inflate(R.layout.pop_read_chap_list_pager_ext, null);
            ideaPage = ideaManager.createIdeaPage();
            listPageGroup.add(chapPage);
            listPageGroup.add(ideaPage);

            // The header has to be set up before initChapterList, which attaches the sort handler
            // to the header's sort view.
            initChapterHeader(chapPage, items == null ? 0 : items.size(), bookIsOver);
            initChapterList(book, curItem, items, chapPage);
            chapWindow.setPagers(listPageGroup);
            chapWindow.initColorInfo(colorMode);
            chapWindow.intTab(new int[]{R.string.read_chap, R.string.read_idea});
            chapWindow.setBookName(book.getBookItem().mName);
            chapWindow.noPaddingTop = true;
            chapWindow.noPaddingBottom = true;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
            lp.bottomMargin = bottomMargin;
            // The window is shown right after it is built; the isShowing check below then normally
            // skips the second show.
            v.show(900000008, chapWindow, lp);
            chapWindow.setOnBottomClickListener(bottomClickListener, cacheProgressListener);
        } else {
            // The adapter is read back from the ListView; only a flat chapter adapter gets new
            // items, so tree-adapter books keep the list from the first build.
            ListView list = chapPage.findViewById(R.id.list_id);
            final ChapterBaseAdapter adapter = (ChapterBaseAdapter) list.getAdapter();
            if (adapter instanceof ChapterListAdapter) {
                // The new list is reversed again when needed, because setItems replaces the
                // reversed one.
                listAdapter.setItems(items);
                if (reversed) {
                    Collections.reverse(listAdapter.getItems());
                }
                ChapterListAdapter opdAdapter = (ChapterListAdapter) adapter;
                opdAdapter.setCurrentChapter(curItem);
                opdAdapter.setColors(ChapterUiUtil.getTextColor(colorMode), ChapterUiUtil.getTranslucentTextColor(colorMode), ChapterUiUtil.getAccentColor(colorMode), 0);
                listAdapter.notifyDataSetChanged();
                final ListView finalList = list;
                final ChapterItem finalCurItem = curItem;
                // Posting the selection lets the ListView process the data change first, so the
                // index from findChapterIndex points at the displayed row.
                finalList.post(new Runnable() {
                    @Override
                    public void run() {
                        int selChapId = findChapterIndex(finalCurItem, (ArrayList<ChapterItem>) listAdapter.getItems());
                        finalList.setSelection(selChapId);
                    }
                });
            }
            updateEmptyView(listAdapter, chapPage);
        }
        chapWindow.setListenerWindowStatus(windowStatusListener);
        // Skips showing again when the window is already visible under id 900000008.
        if (v.isShowing(900000008)) {
            return;
        }
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(-1, -1);
        lp1.bottomMargin = bottomMargin;
        v.show(900000008, chapWindow, lp1);
    }

    /**
     * Shows a bookmarks-and-chapters drawer, building it only when no window exists yet; the
     * chapter page lists only top-level chapters.
     */
    @SuppressLint("InflateParams")
    public void showMarkList(IWindowControl v, AbstractBook book, PaidChapterItem curItem, int drawerWidth, int drawerHeight) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        this.book = book;
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (chapWindow == null) {
            chapWindow = new WindowUIChapList(activity, book, drawerWidth, drawerHeight, this.cacheEnabled, this.exportEnabled);
            chapPage = (ViewGroup) layoutInflater.inflate(R.layout.pop_read_chap_list_pager, null);
            markPage = (ViewGroup) layoutInflater.inflate(R.layout.pop_read_chap_list_pager, null);

            // The bookmark page comes first, so it is the first tab, matching the tab labels set
            // below.
            List<View> pageGroup = new ArrayList<View>();
            pageGroup.add(markPage);
            pageGroup.add(chapPage);

            // The chapter list reads renderConfig and sortView, which only showChapterList sets,
            // so this path depends on those being set beforehand.
            initChapterList(book, curItem, filterTopLevelChapters(book.getChapters(true)), chapPage);
            initMarkList(book, book.getBookMarks(), markPage);
            chapWindow.setPagers(pageGroup);
            
            int themeBgColor = Util.getNightColor(APP.getResources().getColor(R.color.menu_color_list_bg));
            int textColor = Util.getNightColor(APP.getResources().getColor(R.color.color_common_text_secondary));
            chapWindow.initShowInfor(themeBgColor, textColor, "");
            chapWindow.intTab(new int[]{R.string.read_mark, R.string.read_chap});
            chapWindow.setBookName(book.getBookItem().mName);
        }
        chapWindow.setListenerWindowStatus(windowStatusListener);
        chapWindow.noPaddingTop = true;
        chapWindow.noPaddingBottom = true;
        // Padding flags and the status listener are applied on every call, but the window is shown
        // only when not already visible.
        if (v.isShowing(900000008)) {
            return;
        }
        v.show(900000008, chapWindow);
    }

    /**
     * Closes the alert dialog of the most recent menu helper when the configuration changes.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (dialogHelper != null) {
            dialogHelper.tryDimissAlertDialog();
        }
    }

    /**
     * Set the order before the list is built or refreshed, since the reversal happens only then;
     * calling it afterwards only changes the next rebuild.
     */
    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public void setNoteManager(ChapterLoader noteManager) {
        this.chapterLoader = noteManager;
    }

    public void setItemListener(ChapterCallback itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * A true value lets startChapterDownload skip the privilege check; windows created afterwards
     * also receive it.
     */
    public void setBookVip2(boolean bookVip) {
        this.bookVip = bookVip;
    }

    /**
     * 笔记长按菜单
     */
    public void showNoteMenu(Activity activity, Object object, int position) {
        // Offers delete and clear-all for a note; the built dialog is stored in the dialog field
        // so the chosen action can dismiss it first.
        final LocalIdeaBean idea = (LocalIdeaBean) object;
        if (idea == null) {
            return;
        }
        // A note counts as upload-blocked when it is private or has no remark; only the edit id 3
        // reads this, and the menu map offers ids 1 and 2.
        boolean showUploadMenu = false;
        if (idea.isPrivate() || TextUtils.isEmpty(idea.remark)) {
            showUploadMenu = true;
        }

        Map<Integer, String> items = new LinkedHashMap<Integer, String>();
        items.put(1, APP.getString(R.string.notes_delete));
        items.put(2, APP.getString(R.string.notes_clear));
        dialogHelper = new ListDialogHelper(activity, items);
        final boolean isUploadBlocked = showUploadMenu;

        OnZYItemClickListener listener = new OnZYItemClickListener() {
            @Override
            public void onItemClick(ZYDialog dialog, AdapterView<?> parent, View view, int position, long id) {
                dialogHelper.updateView(position);
                switch ((int) id) {
                    case 1:
                        // Single deletion passes the menu row position, not the note's position in
                        // the notes list.
                        deleteItem(idea, position);
                        HashMap<String, String> st = new HashMap<String, String>();
                        st.put("set", "2");
                        BEvent.event("uc0102", st);
                        break;
                    case 2:
                        showDeleteConfirm(APP.getString(R.string.notes_clear),
                                idea, APP.getString(R.string.tanks_tip_all_delete_note));
                        break;
                    case 3:
                        if (isUploadBlocked) {
                            showIdeaEditor(activity, idea);
                            HashMap<String, String> st1 = new HashMap<String, String>();
                            st1.put("set", "1");
                            BEvent.event("uc0102", st1);
                        }
                        break;
                }
            }
        };
        dialog = dialogHelper.buildDialogSys(activity, listener);
        dialog.show();
    }

    /**
     * Night mode from the plugin takes priority, then a night theme id; otherwise the background
     * colour becomes a lowercase hex key, for example 0xFFFFFFFF gives "ffffffff".
     */
    public void updateColorMode(int bgColor, boolean isNight, String themeId) {
        if (PluginRely.getEnableNight()) {
            colorMode = "night";
        } else if (isNight) {
            colorMode = themeId;
        } else {
            colorMode = Integer.toHexString(bgColor);
        }
    }

    public void setWindowStatusListener(ListenerWindowStatus windowStatusListener) {
        this.windowStatusListener = windowStatusListener;
    }

    /**
     * Reloads the notes only while the list is idle and has notes, so a refresh does not interrupt
     * a scroll.
     */
    public void refreshIfIdle() {
        if (ideaManager.getIdeaList() != null && ideaManager.getIdeaList().size() > 0 && scrollState == 0) {
            ideaManager.update();
        }
    }

    public RenderConfig getRenderConfig() {
        return renderConfig;
    }

    /**
     * Offers delete and clear-all for a bookmark; single deletion always passes position 0, and
     * clear-all asks for confirmation first.
     */
    public void showMarkMenu(final Activity activity, final Object object) {
        Map<Integer, String> items = new ArrayMap<Integer, String>();
        items.put(1, APP.getString(R.string.mark_delete));
        items.put(2, APP.getString(R.string.mark_clear));
        dialogHelper = new ListDialogHelper(activity, items);
        OnZYItemClickListener listener = new OnZYItemClickListener() {
            @Override
            public void onItemClick(ZYDialog dialog, AdapterView<?> parent, View view, int position, long id) {
                dialogHelper.updateView(position);
                switch ((int) id) {
                    case 1:
                        deleteItem(object, 0);
                        break;
                    case 2:
                        showDeleteConfirm(APP.getString(R.string.mark_clear), object, APP.getString(R.string.tanks_tip_all_delete_mark));
                        break;
                }
            }
        };
        dialog = dialogHelper.buildDialogSys(activity, listener);
        dialog.show();
    }
}
