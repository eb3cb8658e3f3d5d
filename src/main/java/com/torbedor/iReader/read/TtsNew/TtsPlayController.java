/*
 * Connects a text-to-speech reader to a native layout engine: it opens a book file, loads its
 * catalog and returns spoken-text content for positions, while reacting to engine events that need
 * chapter fetches, tokens, time sync or resource downloads. The engine posts those events to a
 * main-looper Handler, which starts the matching network or task work. When that work ends,
 * notifyResult either finishes loading the book through loadCatalog or retries the stored content
 * request, and notifyError fails whichever request is waiting. Two pieces of shared state link
 * this together: pendingResult, set by openBook, and pendingContentRequest, set by getTtsContent
 * when content is blocked. openBook must run first, because it creates the chapter fetcher and
 * catalog downloader that the event handlers rely on.
 */
package com.torbedor.iReader.read.TtsNew;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dj.cihuai.R;
import com.dj.cihuai.log.ChapFeeLogger;
import com.dj.cihuai.task.ChapterDocument;
import com.dj.cihuai.task.TaskInfo;
import com.dj.cihuai.tts.CatalogDownloader;
import com.dj.cihuai.tts.ChapterFetcher;
import com.torbedor.iReader.JNI.JNIHandler;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.EngineBaseCore;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.Tts.LoadDirction;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.drm.DRMHelper;
import com.torbedor.iReader.core.drm.DRMUtil;
import com.torbedor.iReader.core.drm.IDRMTimeStampListener;
import com.torbedor.iReader.core.serializedEpub.EpubKeys;
import com.torbedor.iReader.core.serializedEpub.task.EpubResourceTask;
import com.torbedor.iReader.core.serializedEpub.task.EpubTaskManager;
import com.torbedor.iReader.core.serializedEpub.task.TTSChapterTokenTask;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.AbstractBook;
import com.torbedor.iReader.read.Book.DownloadableBook;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
import com.torbedor.iReader.read.TtsNew.utils.ReservoirManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.voice.media.PlayerController2;

import java.util.List;

public class TtsPlayController implements JNITokenLoader {
    private final String TAG = "TTS_Engine";
    
    /**
     * Created in the constructor with a JNIHandler that returns this class's handler, so engine
     * events arrive in handleMessage.
     */
    EngineBaseCore engine = null;

    /**
     * Holder for the outcome of openBook; loadCatalog posts 1 on success and 2 while a forced
     * catalog download runs, and failures post 3. It is set to null once resolved, so each holder
     * gets one final status.
     */
    private MsgLiveData<Object> pendingResult = null;
    /**
     * Set only by getTtsContent when content is blocked by an event; cleared at the start of each
     * getTtsContent, by notifyError, and by notifyResult when shouldRetry returns true.
     */
    private ContentRequest<JNIPositionContent[], TTSEventListener> pendingContentRequest = null;
    private TtsBookData ttsHost;

    protected String filePath;
    protected Book_Property bookProperty;
    /**
     * Taken from the host; if it is empty, loadCatalog replaces it with the position of catalog
     * entry 0 and writes that back to the host.
     */
    protected String startPosition;
    
    /**
     * Runs on the main looper, so engine events and the work they start are dispatched from the
     * main thread; each case starts async work whose outcome returns through notifyResult or
     * notifyError.
     */
    public Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 410:
                // Reopens the book with no result holder, which also clears pendingResult.
                openBook(null);
                break;
            case 111:
            case 600:
            case 112:
            case 90071:
            case 90072:
                // Forwarded to the chapter fetcher; dropped if openBook has not created it yet.
                if(playController!=null)
                    playController.dispatchMessage(msg);
                break;
            case 90009:
            case 90050:
            case 90010:
                ReservoirManager.notifyShowDialog("unlock_chapter", true);
                // Book types 10 and 9 take arg2 unchanged as the chapter index; all other cases,
                // including a missing book info, use arg2 + 1, so arg2 = 4 requests chapter 5.
                if (book == null || book.getBookInfo() == null) {
                    requestChapter(msg.arg1, msg.arg2 + 1);
                } else if (book.getBookInfo().getBookType() == 10
                        || book.getBookInfo().getBookType() == 9) {
                    requestChapter(msg.arg1, msg.arg2);
                } else {
                    requestChapter(msg.arg1, msg.arg2 + 1);
                }
                break;
            case 90063:
                if(playController!=null) {
                    // 判断书籍是否为付费书籍
                    if (TtsManager.isFeeCheckEnabled()
                            && book != null && book.getBookInfo() != null
                            && (book.getBookInfo().getBookType() == 10
                            || book.getBookInfo().getBookType() == 5)) {
                        // 是付费书,提示缺少权限
                        notifyError(90009, -1, APP.getString(R.string.tts_need_fee), null);
                        return;
                    }
                    if (book != null && book.getBookItem() != null)
                        playController.checkBookFee(book.getBookItem().mBookID, book.getBookItem().mName);
                }
                break;
            case 90057:
                syncTimeStamp();
                break;
            case 90056:
                // Serialized EPUBs use arg2 + 1 as the chapter index; other books pass -9527 as
                // the index. The final flag marks this as a first request rather than a retry.
                fetchChapterToken(msg.arg1, isSerialEpub() ? msg.arg2 + 1 : -9527, false);
                break;
            case 90058:
                fetchChapterToken(msg.arg1, isSerialEpub() ? msg.arg2+1 : -9527, true);
                break;
            case 90067:
                downloadEpubResource();
                break;
            case 90004 :
                // Marks the book as not ready so a completed catalog download reruns loadCatalog,
                // and forces a fresh catalog request.
                bookReady = false;
                loadCatalog(true);
                break;
            }
        }
    };

    /**
     * Used only in loadCatalog to request the catalog; created once, together with playController,
     * on the first successful openBook.
     */
    private CatalogDownloader feeChecker;
    private AbstractBook   book;
    private ChapterFetcher playController;
    /**
     * Becomes true only when loadCatalog reaches the end; while false, notifyResult reruns
     * loadCatalog instead of retrying content.
     */
    private boolean bookReady;
    
    /**
     * The handler field is initialized before this body runs, so the engine's getHandler never
     * returns null; the host book gets the engine core before any open happens.
     */
    public TtsPlayController(TtsBookData host) {
        this.ttsHost = host;
        engine = new EngineBaseCore(new JNIHandler() {
            
            @Override
            public Handler getHandler() {
                return handler;
            }
        });
        engine.setTokenLoader(this);
        
        filePath = host.openBean.getFilePath();
        bookProperty = LayoutCore.getFileBookProperty(filePath);
        startPosition = host.getPosition();
        this.ttsHost.book.setCore(engine);
        book = this.ttsHost.book;
    }

    /**
     * When force is set and requestCatalog returns false, this posts status 2 and waits; onSuccess
     * re-enters with force false and continues the rest of the load. If requestCatalog returns
     * true, or no downloader exists, loading continues at once.
     */
    private final void loadCatalog(boolean force) {
        if (force && feeChecker != null && !feeChecker.requestCatalog(new CatalogDownloader.CatalogCallback() {           
            @Override
            public void onPrepared(List<ChapterItem> catalog) {

            }
            
            @Override
            public void onSuccess(List<ChapterItem> catalog) {
                loadCatalog(false);
            }
            
            @Override
            public void onFail(int resultCode, String errInfo) {
                // A failed catalog download ends the pending open with status 3 and the error
                // text.
                if(pendingResult!=null) {
                    pendingResult.postStatus(3, errInfo);
                    pendingResult = null;
                }
            }
        }))
        {
            if(pendingResult!=null)
                pendingResult.postStatus(2);
            return;
        }
        
        if (book instanceof DownloadableBook) {
            // For downloadable books, catalog completeness goes to the engine and is mirrored into
            // mBookOverStatus as 1 or 0.
            engine.setCatalogStatus(((DownloadableBook) book)
                    .isCatalogComplete());
            if (book.getBookItem() != null)
                book.getBookItem().mBookOverStatus = ((DownloadableBook) book)
                        .isCatalogComplete() ? 1 : 0;
        }

        if(book == null)
        {
            if(pendingResult!=null) {
                pendingResult.postStatus(3);
                pendingResult = null;
            }
            return;
        }
        
        // A stored over-status of 1 also marks the catalog complete for books that are not
        // downloadable.
        if (book.getBookItem() != null && book.getBookItem().mBookOverStatus == 1) {
            engine.setCatalogStatus(true);
        }
         
        engine.setCatalogUpdated();
        
        book.getBookItem().mChapterCount = book.getChapterCount();
        
        if(TextUtils.isEmpty(startPosition))
        {
            // Falls back to the first catalog entry when no resume position was given.
            this.startPosition = engine.createPositionByCatalog(0, false);
            if(ttsHost!=null)
                ttsHost.setStartPos(this.startPosition);
        }
        
        book.setOpenPosition(startPosition);

        // If the book cannot be selected and the open error maps to one of the six event codes,
        // pendingResult is left untouched; the handler for that event later calls notifyResult,
        // which reruns loadCatalog. Any other error fails the open with status 3.
        if (!book.supportsSelection()) {
            switch (EngineBaseCore.mapCodeInJava(engine.getOpenError().code)) {          
            case 90009:
            case 90056:
            case 90057:
            case 90058:
            case 90063:
            case 90067:
                break;
            default:
                if(pendingResult!=null) {
                    pendingResult.postStatus(3);
                    pendingResult = null;
                }
                break;
            }
            return;
        }
        bookReady = true;
        if(pendingResult!=null) {
            pendingResult.postStatus(1);
            pendingResult = null;
        }
    }

    private boolean isSerialEpub() {
        // Book type 24 changes how chapter indexes are passed on and how repeated token requests
        // are filtered.
        return bookProperty != null && bookProperty.getBookType() == 24;
    }

    boolean chapterFeeRequested = false;
    /**
     * For serialized EPUBs, fetchChapterToken skips a request whose chapter index equals this
     * value.
     */
    int lastFeeChapterIndex = -1;
    /**
     * Checks run in order: the fee check for type 5 gives an error; no network gives an error; a
     * missing fetcher returns silently; with fee checks disabled, types 10 and 9 stop playback
     * with code 4 instead of fetching. Only then is the chapter fetched.
     */
    private final void requestChapter(final int bookId, final int chapterIndex) {   
        // 判断书籍是否为付费鉴权,提示缺少权限
        if (TtsManager.isFeeCheckEnabled()
                && book != null && book.getBookInfo() != null 
                && (book.getBookInfo().getBookType() == 5)) {
            notifyError(90009, -1, APP.getString(R.string.tts_need_fee), null);
            return;
        }

        if (Device.getNetType() == -1) {            
            notifyError(90009, -1, APP.getString(R.string.online_net_error_tip), null);
            return;
        }
        
        if(playController == null)
            return;                
        
        if (!TtsManager.isFeeCheckEnabled() && book != null
                && book.getBookInfo() != null && (book.getBookInfo().getBookType() == 10
                || book.getBookInfo().getBookType() == 9)) {
            int code = 4;
            TtsEntryUtils.pausePlayback();
            TtsEntryUtils.stopCurrent();
            PlayerController2.getInstance().stopPlaying(code, false);
            return;
        }
        
        // onError reports the fetcher's code under event 90009; onComplete calls
        // notifyResult(90009), which either finishes the book load or retries the blocked content
        // request.
        playController.fetchChapter(bookId, chapterIndex, !TtsManager.isFeeCheckEnabled(), new ChapterFetcher.FetchListener() {
            @Override
            public void onError(int code, String errInfo, Object obj) {
                notifyError(90009, code, errInfo, obj);
            }
            
            @Override
            public void onRetry() {
                // With fee checks disabled, a retry request stops playback with code 4 instead of
                // reporting progress.
                if (!TtsManager.isFeeCheckEnabled()) {
                    int code = 4;
                    TtsEntryUtils.pausePlayback();
                    TtsEntryUtils.stopCurrent();
                    PlayerController2.getInstance().stopPlaying(code, false);
                    return;
                }
                if(pendingContentRequest!=null)
                    pendingContentRequest.getContent().onProgress(bookId, chapterIndex);
            }
            
            @Override
            public void onComplete(int current, int maxChapter) {
                notifyResult(90009);
            }
        });
    }

    /**
     * Without a network, the time is applied as null, so applyTimeStamp falls back to the device
     * clock. Otherwise both DRM callbacks move back to the UI thread before applying. An error
     * callback with empty data applies nothing, so no result or error is reported.
     */
    private final void syncTimeStamp() {
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            applyTimeStamp(null, "NET_TYPE_INVALID=true");
            return;
        }
        DRMHelper helper = new DRMHelper();
        helper.setDRMTimeStampListener(new IDRMTimeStampListener() {
            @Override
            public void onError(final String jsonData) {
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(jsonData)) {
                            applyTimeStamp(null,
                                    "onError=" + (jsonData.length() > 500 ? jsonData.substring(0, 500) : jsonData));
                        }
                    }
                });
            }

            @Override
            public void onComplete(final String memTime) {
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        applyTimeStamp(memTime, "onComplete");
                    }
                });

            }
        });

        helper.getTimeStamp();
    }

    /**
     * Tries the server time first and uses the device clock in seconds when that time is empty or
     * setMemTime returns nonzero. For example, a null memTime leaves res at -1, so
     * setPhoneCurtTime(currentTimeMillis / 1000) decides success. The outcome is reported as event
     * 90057.
     */
    private boolean applyTimeStamp(String memTime, String from) {
        int res = -1;
        if (!STR.isEmptyNull(memTime))
            res = core.setMemTime(memTime);
        if (res != 0)
            res = core.setPhoneCurtTime(System.currentTimeMillis() / 1000);
        boolean success = res == 0;
        if (success)
            notifyResult(90057);
        else
            notifyError(90057, 0, "", null);
        return success;
    }

    /**
     * Requests the chapter token unless the network is down or the request is filtered out. On
     * success it reports 90058 for retries and 90056 otherwise. On failure, serialized EPUBs
     * delete any cached chapter file and fall back to requestChapter; other books report an error
     * under 90056.
     */
    private final void fetchChapterToken(final int bookId, final int chapterIndex, final boolean forRetry) {
        if (Device.getNetType() == -1) {            
            notifyError(90009, -1, APP.getString(R.string.online_net_error_tip), null);
            return;
        }
        // Serialized EPUBs are filtered by chapter index; other books are filtered by the
        // chapterFeeRequested flag.
        if (isSerialEpub() ? lastFeeChapterIndex == chapterIndex : chapterFeeRequested) {
            return;
        }
        ChapFeeLogger.getInstance().log("chapFee,onJNIEventDRMTokenInner,bookId="+bookId+",chapter="+chapterIndex);
        TTSChapterTokenTask task = new TTSChapterTokenTask(bookId, chapterIndex, forRetry);
        EpubTaskManager.getInstance().execute(task, new ChapterDocument() {
            @Override
            public void update(TaskInfo taskInfo, boolean ok, Object ex) {
                if (ok) {
                    if (forRetry) {
                        notifyResult(90058);
                    } else {
                        notifyResult(90056);
                    }
                } else {
                    if (isSerialEpub()) {
                        String chapterPath = PATH.getSerializedEpubChapPathName(bookId, chapterIndex);
                        if (FILE.isExist(chapterPath)) {
                            FILE.delete(chapterPath);
                        }
                        requestChapter(bookId, chapterIndex);
                    } else {
                        notifyError(90056, -1, "获取token失败", null);
                    }
                }
            }
        });
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Returns a token file path only for book type 5 and only if that file already exists; the
     * result goes to engine.openBook.
     */
    private String getDrmTokenPath() {
        if (bookProperty == null
                || (bookProperty.getBookType() != 5)) {
            return null;
        }

        String path = DRMUtil.getDRMTokenDownloadPath(bookProperty.getBookId());
        if (FILE.isExist(path))
            return path;
        else
            return null;
    }

    public boolean appendData(String book, int mode, ZLError code) {
        // Mode 5 appends EPUB data; every other mode appends chapter data and reports failures
        // through code.
        if (mode != 5)
            return engine.appendChap(book, code);
        else
            return engine.appendEpub(book);
    }
    
    /**
     * Downloads the shared resource file to the version-0 path. On success it reads the version
     * from the downloaded file and renames the file to that version's path; for example, version 3
     * moves it to the path for 3. A failed rename still counts as success if the target file
     * already exists.
     */
    void downloadEpubResource() {
       final int bookId = book.getBookInfo().getBookId();
       String url = URL.URL_EPUB_PUB_RES_DOWNLOAD + "&bookId=" + bookId;
       final String resPath = PATH.getSerializedEpubResPathName(bookId, 0);
       try {
           EpubResourceTask task = new EpubResourceTask(bookId, url ,
                   resPath);
           EpubTaskManager.getInstance().execute(task, new ChapterDocument() {
               @Override
               public void update(TaskInfo taskInfo, boolean ok, Object ex) {
                   // The progress dialog is hidden for every outcome.
                   APP.hideProgressDialog();
                   //if update success rename epub.res to epub.res."resid"
                   if (ok) {
                       // If the book is still loading, the downloaded file is gone and the
                       // resource is ready, loading resumes instead of renaming.
                       if (!bookReady && !FILE.isExist(resPath)
                               && EpubKeys.isResourceReady(bookId)) {
                           loadCatalog(false);
                           return;
                       }

                       int resId = core.getSerialEpubPubResVersion(resPath);
                       String resPathNew = PATH.getSerializedEpubResPathName(bookId,
                               resId);
                       ok = FILE.rename(resPath, resPathNew);
                       if (!ok) {
                           ok = FILE.isExist(resPathNew);
                       }
                       if (ok) {
                           notifyResult(90067);
                       }
                   }
                   if (!ok) {
                       notifyError(90067, 0, "", null);
                   }
               }
           });
       } catch (Exception e) {

       }
    }
    
    /**
     * When no request is waiting, the error cannot go to a caller, so playback stops and a toast
     * shows the message, or a generic failure string if the message is empty. Any pending open
     * then fails with status 3, and any pending content listener gets the code, message and
     * object; both are cleared.
     */
    void notifyError(int event, int code, String msg, Object obj) {
    	if(pendingResult==null && pendingContentRequest == null) {
    		if(TtsEntryUtils.getInstance() != null && TtsEntryUtils.getInstance().ttsPlayer != null)
    			TtsEntryUtils.getInstance().ttsPlayer.stopPlayback(BID.TTSStopBy.notRecord, true, 2);
            if(msg!=null && msg.length()>0) {
            	APP.showToast(msg);
            }else{
            	PluginRely.showToast(R.string.str_tts_play_failed);
            }
        }
        if(pendingResult!=null) {
            pendingResult.postStatus(3, msg);
            pendingResult = null;
        }
        if(pendingContentRequest!=null && pendingContentRequest.getContent()!=null) {
            pendingContentRequest.getContent().onEvent(code, msg, obj);
            pendingContentRequest = null;
        }
    }
    
    /**
     * Before the book is ready, any resolved event reruns loadCatalog, which settles
     * pendingResult. After that, the stored content request is dropped only when shouldRetry
     * returns true, so a request still blocked by a different event stays pending.
     */
    void notifyResult(int event) {
        if(!bookReady) {
            loadCatalog(false);
        } else if(pendingContentRequest!=null) {
            if(pendingContentRequest.shouldRetry(event)) {
                pendingContentRequest = null;
            }
        }
    }
    
    /**
     * Closes the engine and detaches the host's callbacks; the controller should not be used
     * afterwards.
     */
    public void release() {
        if(getEngine()!=null)
            getEngine().close();
        book = null;
        if (ttsHost != null) { 
            ttsHost.entryCallback = null;
            ttsHost.clearCallbacks();
            ttsHost = null;
        }
    }
    
    public EngineBaseCore getEngine() {
        return engine;
    }
    
    /**
     * A nonzero engine result posts status 3 at once. On success, the chapter fetcher and catalog
     * downloader are created only if the downloader does not exist yet. The holder is stored as
     * pendingResult until loadCatalog or notifyError resolves it.
     */
    public void openBook(MsgLiveData<Object> result) {
        if(engine.openBook(filePath, getDrmTokenPath())!=0) {
            if(result!=null)
                result.postStatus(3);
        } else if (feeChecker == null) {
            playController = ChapterFetcher.create(ttsHost.book);
            feeChecker = CatalogDownloader.create(ttsHost.book);
        }
        pendingResult = result;
    }
    
    /**
     * Pairs a listener with a retry check; the default shouldRetry returns true, so the request is
     * dropped after any resolved event.
     */
    public static abstract class ContentRequest<T, C> {
        C content = null;
        ContentRequest(C content) {
            this.content = content;
        }
        
        public C getContent() {
            return content;
        }
        
        public boolean shouldRetry(int eventCode) {
            return true;
        }
    }
    
    /**
     * Returns null without a listener. The request's shouldRetry reruns the same content query:
     * contents are delivered and the request ends; if the query fails again with the same code
     * that was just resolved, the listener gets a failure and the request ends, which stops
     * endless retries. Any other failure returns false and keeps it pending.
     */
    public ContentRequest<JNIPositionContent[], TTSEventListener> createContentRequest(
            final String position, final LoadDirction direction, final int count, final TTSEventListener event) {
        if(event == null)
            return null;
        
        return new ContentRequest<JNIPositionContent[], TTSEventListener>(event) {
            @Override
            public boolean shouldRetry(int eventCode) {
                ZLError code = new ZLError();
                JNIPositionContent[] contents = engine.getTTSContent(position, direction.ordinal(),
                        10000, count, true, code);
                if(contents!=null) {
                    content.onPositionContent(contents, "");
                    return true;
                }
                if(EngineBaseCore.mapCodeInJava(code.code) == eventCode) {
                	content.onEvent(0, "获取章节内容失败！", null);
                    return true;
                }
                
                return false;
            }
        };
        
    }
    
    public Handler getHandler2() {
        return handler;
    }
    
    /**
     * Returns null for indexes outside the catalog. A null position for a trial EPUB posts 90063
     * so the book can be checked.
     */
    public String getPositionAt(int index) {
        if(index >= engine.getCatalogCount() || index< 0)
            return null;
        String position = engine.createPositionByCatalog(index, false);
        if(position == null && book.isZYEpubTrial())
            handler.sendEmptyMessage(90063);
        return position;
    }
    
    public String getPreviousPosition() {
        // Index 0 has no previous entry, so this returns null.
        if(getCurrentIndex() -1 >= 0 )
            return getPositionAt(getCurrentIndex()-1);
        return null;
    }

    /**
     * Stores a 1-based index: index 0 is saved as 1.
     */
    public void saveProgress(int index) {
        if (playController != null)
            playController.saveCatalogIndex(bookProperty.getBookId(), index + 1);
    }
    
    public String getNextPosition() {
        if(getCurrentIndex() +1 < engine.getCatalogCount())
            return getPositionAt(getCurrentIndex()+1);
        return null;
    }
    
    public int getCurrentIndex() {
        // The host's index wins when it is 0 or more; otherwise the engine's current index is
        // used.
        if(ttsHost.getCurtCatalogIndex()>=0)
            return ttsHost.getCurtCatalogIndex();
        else
            return engine.getCatalogIndexCur();
    }

    /**
     * Clears any earlier pending request first. Contents are returned directly when non-empty, or
     * when there is no listener, even if they are null or empty.
     */
    public JNIPositionContent[] getTtsContent(String position, LoadDirction direction, final int count, TTSEventListener event) {
        pendingContentRequest = null;
        if (position == null)
            return null;

        ZLError error = new ZLError();
        JNIPositionContent[] contents = engine.getTTSContent(position, direction.ordinal(), 10000, count,
                event != null, error);
        if (contents != null && contents.length != 0 || event == null) {
            if (contents != null) {
                int length = contents.length;
            }
            return contents;
        }

        // For the six event codes, the request is stored for retry and the listener is told to
        // stop; 510 reports the last-chapter message; -1 sends code 0 with an empty message. Other
        // codes notify nothing, and null is returned in every case.
        switch (EngineBaseCore.mapCodeInJava(error.code)) {
        case 90009:
        case 90056:
        case 90057:
        case 90058:
        case 90063:
        case 90067:
            // remember the request so it can be retried once the event is resolved
            pendingContentRequest = createContentRequest(position, direction, count, event);
            event.onStop();
            break;
        case 510:
            event.onEvent(510, APP.getString(R.string.tts_already_is_last_chapter), null);
            break;
        case -1:
            event.onEvent(0, "", null);
            break;
        }
        return null;
    }

    private String loadedToken;
    /**
     * Fetches the token on the calling thread and returns its bytes; the token text is also stored
     * in loadedToken on the UI thread.
     */
    @Override
    public byte[] loadToken(final int bookId, int chapterIndex) {

        final StringBuilder tokenBuilder = new StringBuilder();
        byte[] tokenBytes = TTSChapterTokenTask.requestToken(bookId, chapterIndex, tokenBuilder);
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadedToken = tokenBuilder.toString();
            }
        });

        return tokenBytes;
    }
}
