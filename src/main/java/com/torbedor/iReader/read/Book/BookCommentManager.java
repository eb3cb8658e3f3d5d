/*
 * Adds bookmarks, highlights and reader ideas to AbstractBook. The native core object supplies
 * positions, chapters and highlight geometry, and the DBAdapter, IdeaDao and IdeaDbManager
 * singletons store the data. A new highlight is created in the database and the core together; any
 * highlights the core reports as overlapping are merged into it. The listener held in ideaRef
 * hears of each add, update and removal. Reading progress is copied into bookItem on the calling
 * thread, then written to the read-history and book tables by a background task. Many methods fall
 * back to false, null, -1, 0 or an empty string when core is null.
 */
package com.torbedor.iReader.read.Book;

import android.database.Cursor;
import android.text.TextUtils;

import com.dj.cihuai.R;
import com.dj.cihuai.cloudsync.CloudBookHelper;
import com.dj.cihuai.cloudsync.CloudSyncManager;
import com.dj.cihuai.readhistory.ReadHistoryDB;
import com.dj.cihuai.idea.IdeaDao;
import com.dj.cihuai.idea.IdeaDbManager;
import com.dj.cihuai.recommend.DialogVisibilityHelper;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.highlight.MarkResult;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.Positon;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.idea.IdeaSaveOptions;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.read.TtsNew.TtsEntryUtils;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.util.ChapterFooterAdManager;
import com.torbedor.iReader.threadpool.BackgroundTaskExecutor;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.net.httpserver.IHttpStream;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 支持书签，笔记本的书
 */
public abstract class BookCommentManager extends AbstractBook {
    /**
     * Created lazily by initRecommend and kept, so its listener is set only once; the results it
     * reports are passed into core through insertRecomend.
     */
    protected DialogVisibilityHelper recommend;
    
    /**
     * Ad load callback handed to the core in openCore. It is created on the first open of a layout
     * core and kept until resetChapterPatchCallback clears it.
     */
    protected ChapterFooterAdManager chapterPatchCallback;
    
    protected BookCommentManager(String filePathName) {
        super(filePathName);
    }

    /**
     * Gives no parsed position for any string.
     */
    @Override
    public Positon getPosition(String positionString) {
        return null;
    }

    /**
     * Records a bookmark at the core's current position; the reflow string and both y values are
     * not read. The summary is the position content cut by Util.getMaxLenStr to 50. Success means
     * insertBookMark returned anything other than -1. Returns false when there is no core or no
     * current position.
     */
    @Override
    public boolean addBookMark(String reflowString, float leftTopY, float rightButtomY) {
        if (core == null)
            return false;

        String positionString = core.getPosition();
        if (positionString == null)
            return false;

        BookMark bookMark = new BookMark();
        bookMark.mPositon = positionString;
        bookMark.mPercent = core.getPositionPercent();
        bookMark.mBookID = bookItem.mID;
        bookMark.mSummary = Util.getMaxLenStr(core.getPositionContent(), 50);
        bookMark.mDate = System.currentTimeMillis();
        return DBAdapter.getInstance().insertBookMark(bookMark) != -1 ? true : false;
    }
    
    /**
     * Reports whether a bookmark already exists for this book at the core's current position,
     * matched by book id and position string. With no core it answers false, but with no current
     * position it answers true.
     */
    @Override
    public boolean selectAt(String reflowString, float leftTopY, float rightButtomY) {
        if (core == null)
            return false;

        String positionString = core.getPosition();
        if (positionString == null) {
            return true;
        }

        BookMark bookMark = new BookMark();
        bookMark.mPositon = positionString;
        bookMark.mBookID = bookItem.mID;
        return DBAdapter.getInstance().queryByUniQuecheckBookMarkExsit(bookMark.mBookID, bookMark.mPositon);
    }

    /**
     * Copies the current reading state into bookItem, then hands the database writes to a
     * background task; start and end are only logged. On an ad patch page the saved position is
     * the patch's target start position.
     */
    @Override
    public void saveReadPosition(float start, float end) {
        LOG.D("AbsBook", "save:" + ",xPos:" + start + ",yPos:" + end);
        String posString = "";
        String type = "";
        // When no book is open, only mReadTime changes, and the fields already in bookItem are
        // written again by saveReadState.
        if (core != null && core.isBookOpened()) {
            if (core.isPatchPageCur()) {
                posString = core.getAdPatchTargetStartPosition();
            } else {
                posString = core.getPosition();
            }

            if (posString == null) {
                LOG.D("AbsBook", "save:position is null" + ",xPos:" + start + ",yPos:" + end);
                return;
            }
            boolean hasChapterEndAd = hasChapterEndAd();
            // On a page holding the chapter-end ad, with AdUtil enabling the chapter-end
            // recommend, the position moves to offset 0 of the current chapter index and
            // mCurChapIndex becomes the next index. For example, a current chapter id of 3 gives
            // index 4, a position built from 4 and an mCurChapIndex of 5.
            if (hasChapterEndAd && AdUtil.isChapterEndAddChapterRecBook()) {
                int _position = getCurrentChapterIndex();
                posString = core.createPosition(_position, 0, false);
                bookItem.mReadPosition = posString;
                bookItem.mReadPercent = core.getPositionPercent();
                bookItem.mTotalChapCount = core.getCatalogCount();
                bookItem.mCurChapName = getChapterNameAtPosition();
                int next = getNextChapterIndex();
                bookItem.mCurChapIndex = next;
                // The "1:" or "2:" tag goes only to the log line below, to show which branch
                // filled the fields.
                type = "1:" + bookItem.mCurChapIndex;
            } else {
                bookItem.mReadPosition = posString;
                bookItem.mReadPercent = core.getPositionPercent();
                bookItem.mTotalChapCount = core.getCatalogCount();
                bookItem.mCurChapName = getCurrentChapterName();
                bookItem.mCurChapIndex = getCurrentChapterIndex();
                type = "2:" + bookItem.mCurChapIndex;
            }
        }
        bookItem.mReadTime = System.currentTimeMillis();
        LOG.D("AbsBook", "save:" + ",xPos:" + start + ",yPos:" + end + ",position:" + posString + ",chapFrom:" + type);
        
        // The lambda reads bookItem when it runs on BackgroundTaskExecutor, so the database work
        // happens off the calling thread.
        BackgroundTaskExecutor.execute(() -> saveReadState());
    }

    /**
     * 保存阅读所需要的信息
     */
    private void saveReadState() {
        if (bookItem != null) {
            try {
                // Looks up the stored history row by book id so its saved position can be compared
                // with the new one.
                ReadHistoryModel model = ReadHistoryDB.getInstance().getHistoryByBookId(String.valueOf(bookItem.mBookID));
                boolean isPlayingTeen = false;
                // The flag passed to ReadHistoryModel.create is true only when a history row
                // exists, TTS is on this same book and playing, and comparePosition of the stored
                // position against the new one is zero or more.
                if (model != null && TtsEntryUtils.isPlayingSameBook(bookItem.mFile, bookItem.mBookID)) {
                    isPlayingTeen = TtsEntryUtils.isPlaying() && core.comparePosition(model.readposition, bookItem.mReadPosition) >= 0;
                }
               ReadHistoryDB.getInstance().updateOrInsert(ReadHistoryModel.create(bookItem, bookItem.mType, isPlayingTeen ? "true" : "false"));
            } catch (Exception e) {
                LOG.D("ReadHistory_DB", "e:"+e);
                LOG.e(e);
            }
            // An id of -1 means the book has no row yet, so it is inserted. Otherwise it is marked
            // read, updated, and moved to the first place in order when the shelf sorts by time.
            if (bookItem.mID == -1) {
                DBAdapter.getInstance().insertBook(bookItem);
            } else {
                bookItem.mHasRead = 1;
                DBAdapter.getInstance().updateBook(bookItem);
                if (BookSHUtil.isTimeSort()) {
                    DBAdapter.getInstance().pushBookToFirstOrder(bookItem.mID);
                }
            }
        }else {
            LOG.D("ReadHistory_DB", "mBookItem:null");
        }
    }

    @Override
    public boolean supportsSelection() {
        if (core == null)
            return false;
        // bookProperty is refreshed here and is read later by isTtsEnabled and isOnline.
        bookProperty = getBookProperty();
        if (bookProperty != null) {
            bookItem.mAuthor = bookProperty.getBookAuthor();
            bookItem.mName = bookProperty.getBookName();
            bookItem.mBookID = bookProperty.getBookId();
            bookItem.mType = bookProperty.getBookType();   
            DBAdapter.getInstance().updateBook(bookItem);
        }
        core.insertCover(1, PATH.getCoverDir() + "copyright.xhtml");
        core.insertCover(2, PATH.getCoverDir() + "copyright.xhtml");
        
        // Recommend loading and layout setup both run before openPosition, which takes the vLayout
        // they prepare.
        initRecommend();
        initLayout();
        return core.openPosition(openPosition, vLayout);
    }
    
    protected void initRecommend() {
        // Runs only for a downloaded book on a layout core. Any exception is printed and dropped,
        // so opening the book continues.
        if (!isDownloaded() || !isLayoutCore()) {
            return;
        }
        try {
            if (recommend == null) {
                recommend = new DialogVisibilityHelper();
                recommend.setListener(new DialogVisibilityHelper.RecommendListener() {

                    @Override
                    public void onRecommend(String bookId, int result, int allReturn) {
                        if (core != null) {
                            core.insertRecomend(bookId, result, allReturn);
                        }
                    }
                });
            }
            recommend.loadRecommend(bookItem, getRecommendKeywords(), getChapterCount());
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Supplies null keywords to loadRecommend; subclasses can override this.
     */
    protected ArrayList<String> getRecommendKeywords() {
        return null;
    }
    
    // 以下为标注高亮标注
    public BookHighLight createHighlight(String reflowString, int color, boolean isRemarks, boolean isCreate) {

        // Saves the core's current selection as a highlight and builds its paragraph idea. When
        // the core merges it with overlapping highlights, their remarks are folded in, their rows
        // are deleted and the merged row is rewritten. The idea row is inserted at the end in
        // every case past the null-core return.
        if (core == null)
            return null;

        // Start, end and summary come from the core's current selection; the summary is read with
        // -1 and 0 as arguments, before the row has an id.
        BookHighLight highLight = new BookHighLight();
        highLight.bookId = bookItem.mID;
        highLight.positionS = core.getHighlightPosition(true);
        highLight.positionE = core.getHighlightPosition(false);
        highLight.summary = core.getHighlightContent(-1, 0);
        highLight.remark = reflowString;
        highLight.color = color;
        highLight.unique = CloudBookHelper.buildSignedKey(CloudBookHelper.getBookKey(bookItem), highLight.positionS, highLight.positionE);
        
        // The returned id becomes both the highlight id and the idea's notesId. A value of -1
        // suppresses the added callback below, and any value of 0 or less skips the merge step.
        highLight.id = DBAdapter.getInstance().insertHighLight(highLight);
        highLight.mIdea = new ParagraphIdeaBean();
        // Stored one higher than the core's value, so 0 becomes 1.
        highLight.mIdea.chapterId = core.getHighlightParagraphChapterIndex() + 1;
        highLight.mIdea.paragraphId = core.getHighlightParagraphID();
        highLight.mIdea.paragraphOffset = core.getHighlightParagraphSrcOff();
        highLight.mIdea.notesId = highLight.id;
        // With no chapter name, the label is the idea_from_chapter string formatted with the
        // current chapter index plus one.
        highLight.mIdea.chapterName = TextUtils.isEmpty(core.getChapterNameCur()) ? String.format(APP.getString(R.string.idea_from_chapter), core.getChapIndexCur() + 1) : core.getChapterNameCur();
        highLight.mIdea.noteType = 2;
        if (ideaRef != null && ideaRef.get() != null) {
            if (highLight.id != -1) {
                ideaRef.get().onHighlightAdded(highLight);
            }
        }
        
        //合并有交叉部分的标注
        int[] type = new int[]{0, 1};
        if (highLight.id > 0) {

            MarkResult markResult = new MarkResult();
            // Only a positive id reaches core.createHighlight, which fills markResult with the
            // merge outcome.
            core.createHighlight(highLight.id, highLight.getType(), 1, type, markResult);


            if (markResult.isMerged()) {
                //更新当前标注
                long[] delHids = markResult.getDelItems();

                StringBuilder remarks = new StringBuilder();
                boolean hasRemark = false;
                // Reads the rows about to be removed, to collect their remarks before they are
                // deleted in the loop below.
                Cursor cursor =  DBAdapter.getInstance().queryHighLightByKeyIds(delHids);
                while (cursor.moveToNext()) {
                    String remark = cursor.getString(cursor.getColumnIndex("remark"));
                    // hasRemark is overwritten on each row, so after the loop it holds the last
                    // row's value. highLight.hasRemark stays true once any row had a remark.
                    hasRemark = (BookHighLight.getType(remark) == 1);
                    if (hasRemark) {
                        highLight.hasRemark = true;
                        // Remarks are gathered only when isRemarks is set, each followed by a
                        // newline.
                        if (isRemarks) {
                            remarks.append(remark);
                            remarks.append("\n");
                        }
                    }
                }
                // Drops the last newline, so two merged remarks A and B become "A\nB".
                if (remarks.length() > 0) {
                    remarks.deleteCharAt(remarks.length() - 1);
                }
                // When the core reports a paragraph mark type other than -1, the stored paragraph
                // idea with that id replaces the one built above, and its chapterId is refreshed.
                if (markResult.getParagraphMarkType() != -1) {
                    ParagraphIdeaBean temp = IdeaDao.getInstance().getParagraphIdea(markResult.getParagraphMarkID());
                    if (temp != null) {
                        temp.chapterId = core.getHighlightParagraphChapterIndex() + 1;
                        highLight.mIdea = temp;
                    }
                }
                highLight.mIdea.noteType = 1;
                boolean hasPrivate = false;
                //更新notes, book ID相同的标注并且有交叉的标注
                for (int i = 0; i < delHids.length; i++) {
                    //删数据库数据
                    DBAdapter.getInstance().deleteHighLight(delHids[i]);
                    // Each merged-away id has already been deleted from the database. When the
                    // listener still knows that id, it is told of both the idea removal and the
                    // highlight removal.
                    if (ideaRef != null && ideaRef.get() != null) {
                        BookHighLight h = ideaRef.get().getHighlightById(delHids[i]);
                        if (h != null) {
                            if (h.isPrivate()) {
                                hasPrivate = true;
                            }
                            ideaRef.get().onIdeaRemoved(h, TextUtils.isEmpty(h.remark), null);
                            ideaRef.get().onHighlightRemoved(h);
                        }
                    }
                }
                // The merged idea's noteType is 1 if any removed highlight was private, else 2.
                highLight.mIdea.noteType = hasPrivate ? 1 : 2;
                if (reflowString != null) {
                    remarks.append(reflowString);
                }

                // The merged range from markResult replaces the original selection, and the
                // summary is read again from the core by highlight id.
                highLight.positionS = markResult.getMarkPosS();
                highLight.positionE = markResult.getMarkPosE();
                highLight.summary = core.getHighlightContent((int) highLight.id, hasRemark ? 1 : 0);
                // The remark ends as the joined text; or an empty string when the last merged row
                // had a remark but nothing was kept; or null otherwise.
                highLight.remark = remarks.length() > 0 ? remarks.toString() : hasRemark ? "" : null;
                // style takes the current time, the value getIdeas sorts on.
                highLight.style = System.currentTimeMillis();
                DBAdapter.getInstance().updateHighLight(highLight);

                if (ideaRef != null && ideaRef.get() != null) {
                    // Private merged highlights are not reported as updated. isCreate decides
                    // whether new save options go with the update.
                    if (!highLight.isPrivate()) {
                        ideaRef.get().onIdeaUpdated(highLight, TextUtils.isEmpty(highLight.remark), isCreate ? new IdeaSaveOptions() : null);
                    }
                }
            }
        }
        // Reached for every highlight past the null-core check, including one whose database
        // insert returned -1.
        IdeaDao.getInstance().insert(highLight.mIdea);
        return highLight;
    }
    
    /**
     * Returns -1 unchanged when there is no current chapter; otherwise one past
     * getCurrentChapterIndex.
     */
    public int getNextChapterIndex() {
        int chapterIndex = getCurrentChapterIndex();
        if (chapterIndex != -1) {
            chapterIndex++;
        }
        return chapterIndex;
    }
    
    /**
     * The core's current catalog item id plus one, so id 0 gives 1. Returns -1 with no core or
     * when the item is not a ChapterItem.
     */
    public int getCurrentChapterIndex() {
        if (core == null) {
            return -1;
        }
        Object chapter = core.getCatalogItemCur();
        if (chapter != null && chapter instanceof ChapterItem) {
            ChapterItem item = (ChapterItem) chapter;
            return item.getId() + 1;
        }
        return -1;
    }
    
    /**
     * Returns an empty string when there is no core or no ChapterItem.
     */
    public String getCurrentChapterName() {
        if (core == null) {
            return "";
        }
        Object chapter = core.getCatalogItemCur();
        if (chapter != null && chapter instanceof ChapterItem) {
            ChapterItem item = (ChapterItem) chapter;
            return item.getName();
        }
        return "";
    }
    
    public ChapterFooterAdManager getChapterPatchCallback() {
        return chapterPatchCallback;
    }
    
    /**
     * Clearing it makes the next openCore on a layout core build a new callback.
     */
    public void resetChapterPatchCallback() {
        this.chapterPatchCallback = null;
    }
    
    /**
     * True only when the layout core's current page lists an ad with id 1011; saveReadPosition
     * uses this to pick its chapter-end branch.
     */
    public boolean hasChapterEndAd() {
        if (getLayoutCore() != null) {
            JNIAdItem[] ads = getLayoutCore().getCurtPageAdList();
            if (!Util.isEmpty(ads)) {
                for (JNIAdItem item : ads) {
                    if (item.adId == 1011) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    public String getChapterNameAtPosition() {
        if (core == null) {
            return "";
        }
        // The lookup uses getCurrentChapterIndex, which is already the id plus one, so a current
        // id of 3 reads the catalog item at position 4.
        Object chapter = core.getCatalogItemByPositon(getCurrentChapterIndex());
        if (chapter != null && chapter instanceof ChapterItem) {
            ChapterItem item = (ChapterItem) chapter;
            return item.getName();
        }
        return "";
    }

    @Override
    public boolean isTtsEnabled(){
        // Allowed unless a book property is loaded and its canTextToSpeach answers false.
        return bookProperty == null || bookProperty.canTextToSpeach();
    }
    
    @Override
    public boolean isOnline(){
        // True when no property is loaded; otherwise the property's canFanjianConversion flag.
        return bookProperty == null || bookProperty.canFanjianConversion();
    }
    
    /**
     * Same as createHighlight with isCreate true, so merged updates carry new IdeaSaveOptions.
     */
    public BookHighLight addHighlight(String reflowString, int color, boolean isRemarks) {
        return createHighlight(reflowString, color, isRemarks, true);
    }

    @Override
    public void clearHighlights(){
        // Clears only the core's highlight items; database rows are left.
        if (core == null) {
            return;
        }
        core.clearHighlightItems();
    }
    
    @Override
    public long insertIdea(String selectedText, int color) {
        // Stores selectedText as the remark of a new highlight at the current selection. Returns
        // its id, or -1 when there is no core.
        BookHighLight bookHighLight = addHighlight(selectedText, color, true);
        return bookHighLight == null ? -1 : bookHighLight.id;
    }
    
    @Override
    public void updateHighlightColor(BookHighLight bookHighLight, int color){
        // Updates the field and the database row only.
        bookHighLight.color = color;
        DBAdapter.getInstance().updateHighLight(bookHighLight);
    }
    
    @Override
    public void removeIdea(LocalIdeaBean ideaBean) {
        // Highlights are removed from both the database and the core by id and type. Any other
        // idea is cast to PercentIdeaBean and deleted from the idea store.
        if (ideaBean == null || core == null) {
            return;
        }
        boolean isHighlight = ideaBean instanceof BookHighLight;
        if (isHighlight) {
            DBAdapter.getInstance().deleteHighLight(ideaBean.id);
            core.deleteHighlightItem(ideaBean.id, ((BookHighLight) ideaBean).getType());
        } else {
            IdeaDbManager.getInstance().delete((PercentIdeaBean) ideaBean);
        }
        if (ideaRef != null && ideaRef.get() != null) {
            if (isHighlight) {
                BookHighLight highLight = (BookHighLight) ideaBean;
                ideaRef.get().onHighlightRemoved(highLight);
            } else if (ideaBean instanceof PercentIdeaBean) {
                ideaRef.get().onPercentIdeaRemoved((PercentIdeaBean) ideaBean);
            }
            // The generic idea removal is reported only for ideas that are not private and need
            // upload. Percent ideas also refresh the info bar.
            if (!ideaBean.isPrivate() && ideaBean.needUpload) {
                ideaRef.get().onIdeaRemoved(ideaBean, false, null);
            }
            if (ideaBean instanceof PercentIdeaBean) {
                if (getLayoutCore() != null) {
                    getLayoutCore().onRefreshInfobar();
                }
            }
        }
    }
    
    @Override
    public void updateIdeaRemark(LocalIdeaBean ideaBean, String remark) {
        if (ideaBean == null) {
            return;
        }
        // Non-highlights, and any idea when core is null, take the percent-idea path: style gets
        // the current time and the row goes to IdeaDbManager.
        if (!(ideaBean instanceof BookHighLight) || core == null) {
            // float percent
            ideaBean.style = System.currentTimeMillis();
            ideaBean.remark = remark;
            // Empty for an empty or null remark; otherwise the remark converted by
            // fromHtmlOnlyHandleEmot.
            ideaBean.remarkSimpleFormat = STR.isEmptyNull(remark) ? "" : ZyEditorHelper.fromHtmlOnlyHandleEmot(ideaBean.remark);
            IdeaDbManager.getInstance().update((PercentIdeaBean) ideaBean);
            return;
        }
        //common ide
        BookHighLight h = (BookHighLight) ideaBean;
        // oldType is read before the remark changes, so the core can move the item from the old
        // type to the type the new remark gives.
        int oldType = h.getType();
        h.remark = remark;
        h.remarkSimpleFormat = STR.isEmptyNull(h.remark) ? "" : ZyEditorHelper.fromHtmlOnlyHandleEmot(h.remark);
        DBAdapter.getInstance().updateHighLight(h);

        core.editHighlightItem(h.id, oldType, h.getType());
    }

    @Override
    public ArrayList<LocalIdeaBean> getIdeas() {
        // Gathers this book's highlights and percent ideas. A null list from either store is
        // skipped, so the result is at worst empty.
        ArrayList<LocalIdeaBean> items = new ArrayList<LocalIdeaBean>();
        ArrayList<BookHighLight> list = DBAdapter.getInstance().queryHighLightsList(bookItem.mID);
        if (list != null) {
            items.addAll(list);
        }
        ArrayList<PercentIdeaBean> percentIdeas = IdeaDbManager.getInstance().getPercentIdeas(bookItem.mID);
        if (percentIdeas != null) {
            items.addAll(percentIdeas);
        }
        // One comparator (newest style first) orders highlights and percent ideas together, so
        // they come back interleaved in one order.
        Collections.sort(items, CloudBookHelper.ideaStyleComparator());
        if (items.size() > 0){
            for (LocalIdeaBean ideaBean : items) {
                // remarkSimpleFormat is rebuilt from the remark for every item on each call.
                ideaBean.remarkSimpleFormat = ZyEditorHelper.fromHtmlOnlyHandleEmot(ideaBean.remark);
            }
        }
        return items;
    }
    
    @Override
    public ArrayList<BookHighLight> getHighLights() {
        return DBAdapter.getInstance().queryHighLightsList(bookItem.mID);
    }

    @Override
    public void deleteOverlapHighlights() {
        // Asks the core to drop overlapping highlights in two passes, 0 then 1. Pass 0 ids are
        // deleted locally and queued for cloud deletion, but only when the book has a non-empty
        // cloud key.
        long[] list = core.deleteHighlightOverlap(0);
        if (list != null && list.length > 0) {
            String bookId = CloudBookHelper.getBookKey(getBookItem());
            if (!STR.isEmpty(bookId)) {
                ArrayList<String> deleteLocalIds = new ArrayList<>();
                // The uniquecheck values are read before the rows are deleted, so the cloud queue
                // gets their keys.
                Cursor cursor = DBAdapter.getInstance().queryHighLightByKeyIds(list);
                while (cursor.moveToNext()) {
                    String localId = cursor.getString(cursor.getColumnIndex("uniquecheck"));
                    deleteLocalIds.add(localId);
                }
                for (int i = 0; i < list.length; i++) {
                    DBAdapter.getInstance().deleteHighLight(list[i]);
                }
                CloudSyncManager.getInstance().queueDeletedIds(2, bookId, deleteLocalIds);
            }
        }

        // Pass 1 ids are always deleted locally, and the listener hears of each one it still
        // holds.
        list = core.deleteHighlightOverlap(1);
        if (list != null && list.length > 0) {
            for (int i = 0; i < list.length; i++) {
                DBAdapter.getInstance().deleteHighLight(list[i]);
                if (ideaRef != null && ideaRef.get() != null) {
                    BookHighLight highLight = ideaRef.get().getHighlightById(list[i]);
                    if (highLight != null) {
                        ideaRef.get().onIdeaRemoved(highLight, TextUtils.isEmpty(highLight.remark), null);
                        ideaRef.get().onHighlightRemoved(highLight);
                    }
                }
            }
        }
    }

    @Override
    public ArrayList<BookMark> getBookMarks() {
        return DBAdapter.getInstance().queryBookMarksA(bookItem.mID);
    }
    
    @Override
    public boolean deleteBookMark(BookMark bookMark) {
        return DBAdapter.getInstance().deleteBookMark(bookMark.mID);
    }
    
    @Override
    public boolean deleteBookMarks(ArrayList<BookMark> bookMarks) {
        // Deletes the whole list in one DBAdapter call and returns its result.
        return DBAdapter.getInstance().deleteBookMarks(bookMarks);
    }
    
    @Override
    public int getChapterCount() {
        // Returns 0 with no core.
        if (core == null) {
            return 0;
        }
        return core.getCatalogCount();
    }
    
    @Override
    public int getChapterIndex() {
        if (core == null) {
            return 0;
        }
        int index = super.getChapterIndex();
        // For book types 5 and 24, the index from AbstractBook is mapped through
        // core.getChapterCatalogIndex, and a negative result becomes 0. Other types return it as
        // is.
        if (core.getBookInfo() != null
                && (core.getBookInfo().mBookType == 5 || core.getBookInfo().mBookType == 24)) {
            index = core.getChapterCatalogIndex(index);
            return index < 0 ? 0 : index;
        }
        return index;
    }

    @Override
    public ArrayList<ChapterItem> getChapters(boolean regenerate) {
        // Builds the list once from the core's catalog and caches it in chapters. regenerate is
        // not read, so later calls return the cached list; with no core, an empty list is cached.
        if (chapters == null) {
            chapters = new ArrayList<>();
            if (core != null) {
                int chapterSize = core.getCatalogCount();
                for (int i = 0; i < chapterSize; i++) {
                    chapters.add((ChapterItem) core.getCatalogItemByPositon(i));
                }
            }
        }
        return (ArrayList) chapters;
    }

    @Override
    protected int openCore() {
        try {
            // On a layout core the ad callback is set before super.openCore. Failures here are
            // logged and ignored.
            if (isLayoutCore()) {
                if (chapterPatchCallback == null) {
                    chapterPatchCallback = new ChapterFooterAdManager();
                }
                core.setChapterPatchLoadCallback(chapterPatchCallback);
            }
        } catch (Throwable e) {
            LOG.e(e);
        }

        int id = super.openCore();
        chapterPatchCallback.onChapterShown();

        // After opening, a missing cover path is filled from the cover file for bookItem.mFile
        // when that file exists on disk.
        if (bookItem.mCoverPath == null) {
            String cover = PATH.getCoverPathName(bookItem.mFile);
            if (new File(cover).exists()) {
                bookItem.mCoverPath = cover;
            }
        }
        return id;
    }

    @Override
    public IHttpStream getHttpStream() {
        // This method and each one after it return a fixed value or, for drawAt, do nothing.
        return null;
    }

    @Override
    public int getCurrentPage() {
        return 0;
    }

    @Override
    public String getPageText(String position) {
        return null;
    }

    @Override
    public void drawAt(Object canvas, float left, float top) {}

    @Override
    public boolean isPaged() {
        return false;
    }

    @Override
    public String getFormat() {
        return null;
    }

    @Override
    public boolean isDownloaded() {
        // initRecommend checks this, so the download condition there passes unless a subclass
        // overrides it.
        return true;
    }

    @Override
    public boolean core() {
        return false;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean hasCover() {
        return true;
    }
    
    @Override
    public boolean isSearchable() {
        return false;
    }
}
