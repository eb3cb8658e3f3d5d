/*
 * Builds a book's display list of reader notes ("ideas") and loads remote notes for ranges of
 * chapters. Subclasses supply, for a region type T, local and remote lookups, URL bases and
 * counts. getMergedIdeas and mergeRemoteIdeas show local notes first, then the remaining remote
 * ones, each group newest first. loadIdeas cancels any pending request and picks a window of
 * chapters not yet in mPageCache. Those ids go into mLoadingChapterIds while an IdeaHttpTask
 * fetches them; its result replaces the book's stored rows for those chapters and is merged into
 * mPageCache. setUseNewIndex switches between plain chapter numbers and document ids of the form 3
 * + 5*n, and sets the fetch window to match.
 */
package com.torbedor.iReader.idea;

import android.text.TextUtils;

import com.dj.cihuai.cloudsync.CloudBookHelper;
import com.dj.cihuai.ideadb.IdeaDBAdapter;
import com.dj.cihuai.ideadb.IdeaUpdateFlag;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.bean.IdeaItem;
import com.torbedor.iReader.idea.bean.IdeaPageCache;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.RemarkIdea;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.net.AbsHttpChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 书评加载访问的基类
 *
 */
public abstract class BaseIdeaLoader<T>
{

    /**
     * Book whose ID goes into every request; loadIdeas does nothing when it is null or its ID is
     * 0.
     */
    protected BookItem     mBookItem;
    /**
     * Records which chapter ids were already loaded from the server and holds the idea count maps;
     * loadIdeas merges each successful response into it.
     */
    protected IdeaPageCache mPageCache;
    /**
     * Ids requested by the current load, appended by the build methods; cleared when the request
     * succeeds or fails.
     */
    protected ArrayList<Integer> mLoadingChapterIds;
	/**
	 * When false, mergeIdeas drops remote ideas by the current user or without a circle id; it is
	 * also passed to IdeaHttpTask and to the database delete.
	 */
	protected boolean      mShowOwnRemoteIdeas;

    /**
     * At most one request is tracked; it is set back to null on success, on failure and by
     * cancelRequest.
     */
    private IdeaHttpTask   mHttpTask;

    /**
     * When empty, filterOwnIdeas returns its input untouched.
     */
    private String         mBookKey;

    /**
     * With the document index, chapter number n maps to document id GROUP_OFFSET + GROUP_SIZE * n,
     * e.g. 9 gives 48.
     */
    private static final int GROUP_SIZE   = 5;
    /**
     * Also the width of the request window: the last id is at most the first plus 3, so at most 4
     * chapters are asked for.
     */
    private static final int GROUP_OFFSET = 3;
	public final int mLoadCount = 3;
	/**
	 * Chooses buildChapterIdsByDoc over buildChapterIdsByChapter; set it through setUseNewIndex so
	 * the fetch window changes with it.
	 */
	public boolean mUseNewIndex = false;
	/**
	 * The unique set is stored by reference, so later changes by the caller are seen by
	 * filterOwnIdeas.
	 */
	public BaseIdeaLoader(BookItem pItem, TreeSet<String> pUniques) {
		mBookItem = pItem;
        mPageCache = new IdeaPageCache();
        mLoadingChapterIds = new ArrayList<Integer>();
		mBookKey = CloudBookHelper.getBookKey(pItem);
		mUniques = pUniques;
	}

    /**
     * Unique keys of ideas that filterOwnIdeas removes when they are the user's own circle ideas.
     */
    protected TreeSet<String> mUniques;
	/**
	 * May return null; mergeIdeas handles a null local list.
	 */
	protected abstract ArrayList<LocalIdeaBean> getLocalIdeas(int chaperId,Double paraStart, T paraRegion);

	/**
	 * Removes, in place, ideas that have a circle id and an author equal to the current user
	 * (ignoring case) when they are in mUniques or isOwnIdeaVisible rejects them; other ideas stay
	 * and the same list is returned.
	 */
	protected ArrayList<RemarkIdea> filterOwnIdeas(int chaperId,Double paraStart, ArrayList<RemarkIdea> textIdeas) {
		if (textIdeas == null || TextUtils.isEmpty(mBookKey)){
			return textIdeas;
		}
		String myAccount = Account.getInstance().getUserName();
		for (int i = 0; i < textIdeas.size(); i ++){
			RemarkIdea idea = textIdeas.get(i);
			String author = idea.author;
			String circleId = idea.circleId;
			boolean predicate = !TextUtils.isEmpty(circleId) && author != null && author.equalsIgnoreCase(myAccount);
			if (predicate){
				if ((mUniques != null && mUniques.contains(idea.getUnique())) || !isOwnIdeaVisible(chaperId,paraStart,circleId)){
					textIdeas.remove(idea);
					// Step back because remove shifted the next element into index i; without it
					// that element would be skipped.
					i -- ;
					continue;
				}
			}
		}
		return textIdeas;
	}

	/**
	 * 自己的书评是否放出
	 * @param chaperId
	 * @param paraStart
	 * @param pCircleId
	 * @return
	 */
	protected abstract boolean isOwnIdeaVisible(int chaperId, Double paraStart, String pCircleId);

	/**
	 * Remote ideas are fetched only while the idea switch is on; an exception from getRemoteIdeas
	 * is printed and leaves the result built from local ideas alone.
	 */
	public ArrayList<IdeaItem> getMergedIdeas(int chaperId, Double start, T region) {
		ArrayList<LocalIdeaBean> localForWriteIdeas = getLocalIdeas(chaperId, start, region);
		boolean ideaSwitchOn = SPHelper.getInstance().isIdeaSwitchOn();
		ArrayList<RemarkIdea> textIdeas = null;
		try {
			if(ideaSwitchOn) {
				textIdeas = getRemoteIdeas(chaperId, start, region);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mergeIdeas(localForWriteIdeas, textIdeas);
	}

	/**
	 * Takes an already fetched remote list and ignores it when the idea switch is off.
	 */
	protected ArrayList<IdeaItem> mergeRemoteIdeas(int chaperId, Double start, T end, ArrayList<RemarkIdea> textIdeas) {
		ArrayList<LocalIdeaBean> localForWriteIdeas = getLocalIdeas(chaperId, start, end);
		boolean isIdeaSwitchOn= SPHelper.getInstance().isIdeaSwitchOn();
		return mergeIdeas(localForWriteIdeas, isIdeaSwitchOn ? textIdeas : null);
	}

	protected abstract ArrayList<RemarkIdea> getRemoteIdeas(int chaperId, Double start, T end);




	/**
	 * 合并显示列表
	 * @param localForWriteIdeas
	 * @param textIdeas
	 * @return
	 */
	private ArrayList<IdeaItem> mergeIdeas(ArrayList<LocalIdeaBean> localForWriteIdeas, ArrayList<RemarkIdea> textIdeas) {
		// Both lists null gives null; if only the remote list is null, the local list is returned
		// even when empty.
		if(textIdeas == null && localForWriteIdeas == null) {
			return null;
		}
		// 富文本格式化 评论
		if (localForWriteIdeas != null) {
			for (LocalIdeaBean localDoc : localForWriteIdeas) {
				localDoc.remarkFormat = ZyEditorHelper.fromHtml(localDoc.remark);
			}
		}
		if (textIdeas != null) {
			for (RemarkIdea moudle : textIdeas) {
				moudle.remarkFormat = ZyEditorHelper.fromHtml(moudle.remark);
			}
		}
		ArrayList<IdeaItem> res = new ArrayList<>();
		if(textIdeas == null) {
			// The local list cannot be null here, because the first check returned when both were
			// null.
			Collections.sort(localForWriteIdeas,mTimeComparator);
			res.addAll(localForWriteIdeas);
			return res;
		}
		String accout = Account.getInstance().getUserName();
		for(int i = 0;i < textIdeas.size(); i ++) {
			IdeaItem remote = textIdeas.get(i);
			String userId = remote.getUserId();
			// Selects remote ideas whose user id matches the account (ignoring case) or whose
			// cycle id is empty.
			boolean filterCircleIdOrUserId = (!TextUtils.isEmpty(userId) && userId.equalsIgnoreCase(accout)) || TextUtils.isEmpty(remote.getCycleId());
			if(filterCircleIdOrUserId){
				// Hidden own ideas are dropped from the remote list, and their server fields are
				// copied onto the first local idea with the same unique, if there is one.
				if (!mShowOwnRemoteIdeas){
					textIdeas.remove(i);
					// Compensates for the removal so the element shifted into index i is still
					// visited.
					i = i - 1;
					int count = localForWriteIdeas == null ? 0 : localForWriteIdeas.size();
					for(int j = 0;j < count; j ++) {
						LocalIdeaBean local = localForWriteIdeas.get(j);
						String unit = local.getUnique();
						if(unit.equalsIgnoreCase(remote.getUnique())) {
							//更新本地请求词条
							localForWriteIdeas.get(j).topic_id = remote.topic_id;
							localForWriteIdeas.get(j).circle_id = remote.circle_id;
							localForWriteIdeas.get(j).likeNum = remote.likeNum;
							localForWriteIdeas.get(j).isAuthor = remote.isAuthor;
							localForWriteIdeas.get(j).liked = remote.liked;
							localForWriteIdeas.get(j).is_vip=remote.is_vip;
							localForWriteIdeas.get(j).level = remote.level;
							break;
						}
					}
					continue;
				}
				// When own remote ideas are shown, a selected remote idea is removed only if a
				// local copy exists; that copy takes its server fields, so the idea appears once.
				if (localForWriteIdeas != null){
					int count = localForWriteIdeas.size();
					for(int j = 0;j < count; j ++) {
						LocalIdeaBean local = localForWriteIdeas.get(j);
						String unit = local.getUnique();
						if(unit.equalsIgnoreCase(remote.getUnique())) {
							//更新本地请求词条
							textIdeas.remove(i);
							i = i - 1;
							localForWriteIdeas.get(j).topic_id = remote.topic_id;
							localForWriteIdeas.get(j).circle_id = remote.circle_id;
							localForWriteIdeas.get(j).likeNum = remote.likeNum;
							localForWriteIdeas.get(j).isAuthor = remote.isAuthor;
							localForWriteIdeas.get(j).liked = remote.liked;
							localForWriteIdeas.get(j).is_vip=remote.is_vip;
							localForWriteIdeas.get(j).level = remote.level;
							break;
						}
					}
				}
			}
		}
		// Local ideas come before remote ones in the result, each group sorted newest first.
		if(localForWriteIdeas != null){
			Collections.sort(localForWriteIdeas, mTimeComparator);
			res.addAll(localForWriteIdeas);
		}
		Collections.sort(textIdeas, mTimeComparator);
		res.addAll(textIdeas);
		// Returns null instead of an empty list, e.g. when both lists were given but are empty.
		return res.size() != 0 ? res : null;
	}
	/**
	 * Orders by getIdeaTime descending, so the larger (newer) time comes first.
	 */
	private Comparator mTimeComparator = new Comparator<IdeaItem>() {
		@Override
		public int compare(IdeaItem lhs, IdeaItem rhs) {
			return lhs.getIdeaTime() > rhs.getIdeaTime() ? -1 : 1;
		}
	};

	/**
	 * Example with mFetchBefore = mFetchAfter = 1, chaperId 10 and nothing loaded: begin 9, window
	 * end 12, ids "9,10,11,12". If 11 was already loaded, the end drops to 10.
	 */
	private String buildChapterIdsByChapter(int chaperId) {
		int realBegin = Math.max(1, chaperId - mFetchBefore);
		// If the current chapter is already loaded, the window starts right after it.
		realBegin = mPageCache.isLoadedFromServer(chaperId) ? chaperId + 1 : realBegin;
		int realEnd = realBegin + mFetchAfter;
		// Skips leading chapters already loaded, checking at most mFetchAfter + 1 of them.
		for(int i = realBegin; i <= realEnd; i++) {
			if(mPageCache.isLoadedFromServer(i)){
				realBegin ++;
				continue;
			}
			break;
		}
		if(realBegin > chaperId + mFetchAfter) return  null;
		int tempEnd = realBegin + GROUP_OFFSET;
		realEnd = tempEnd;
		// 结束位置取范围内第一个已加载章节的前一个
		for(int i = tempEnd; i >= realBegin; i--) {
			if(mPageCache.isLoadedFromServer(i)){
				realEnd = i - 1;
			}
		}

		// Returns null when no unloaded chapter is left to request.
		if(realBegin > realEnd){
			return  null;
		}

		StringBuilder sb = new StringBuilder();
		// Each id is recorded in mLoadingChapterIds and joined with commas.
		for(int i = realBegin;i <= realEnd; i++) {
			mLoadingChapterIds.add(i);
			sb.append(i);
			if(i != realEnd) {
				sb.append(",");
			}
		}
		return buildCHapterIds(sb.toString());
	}

	/**
	 * Signs bookId, chapterIds and usr with PluginRely.addSignParam, then reads the timestamp and
	 * sign back from the same map into the URL; fetchData is 1 only when Device.getNetType()
	 * returns 3.
	 */
	private String buildCHapterIds(String chapters) {
        LOG.E("lyy_idea", "********CHAPTERIDS********** is " + chapters);
		String url = URL.appendURLParam(getChapterIdsUrlBase());
		HashMap<String, String> signParambs = new HashMap<>();
		signParambs.put("bookId", "" + mBookItem.mBookID);
		signParambs.put("chapterIds", "" + chapters);
		signParambs.put("usr", Account.getInstance().getUserName());
		PluginRely.addSignParam(signParambs);

		url += "&bookId=" + mBookItem.mBookID;
		url += "&chapterIds=" + chapters;
		url += "&usr=" + Account.getInstance().getUserName();
		url += "&timestamp=" + signParambs.get("timestamp");
		url += "&sign=" + signParambs.get("sign");
		url += "&fetchData=" + (currentNetType() == 3?1:0);
		return url;
	}

	private String buildCHapterids(int chaperId) {
		if(mUseNewIndex) {
			return buildChapterIdsByDoc(chaperId);
		}
		return buildChapterIdsByChapter(chaperId);
	}

	private int currentNetType() {
		return Device.getNetType();
	}

	/***
	 * 计算chapterIds
	 */
	private String buildChapterIdsByDoc(int chaperId) {
		LOG.E("lyy_idea", "引擎传入的章节id "+chaperId);
		// Ids below 8 are raised to 8, so the chapter number below is at least (8 - 3) / 5 = 1.
		chaperId=chaperId > 8 ? chaperId : 8;

		//chapterId会是文档的id，文档id与章节id的映射关系：idDoc = 3 + 5*(idChapter)
		int numChaper = (chaperId - GROUP_OFFSET) / GROUP_SIZE;
		LOG.E("lyy_idea", "修正后获取到的真正章节数 "+numChaper);
		int realBegin = Math.max(1, numChaper - mFetchBefore);
		LOG.E("lyy_idea", "兼容sFetcherPre修正后获取到的真正章节数 "+realBegin);

		// A loaded first chapter moves the start forward before the skip loop below.
		if(mPageCache.isLoadedFromServer(toChapterId(realBegin))) {
			LOG.E("lyy_idea", "isLoadedNumFromServer "+realBegin);
			realBegin ++;
		}
		int realEnd = realBegin + mFetchAfter;
		for(int i = realBegin; i <= realEnd; i++) {
			if(mPageCache.isLoadedFromServer(toChapterId(i))){
				LOG.E("lyy_idea", "isLoadedNumFromServer "+realBegin);
				realBegin ++;
				continue;
			}
			break;
		}
		if(realBegin > chaperId + mFetchAfter) return  null;
		int tempEnd = realBegin + GROUP_OFFSET;
		realEnd = tempEnd;
		// 结束位置取范围内第一个已加载章节的前一个
		for(int i = tempEnd; i >= realBegin; i--) {
			if(mPageCache.isLoadedFromServer(toChapterId(i))){
				LOG.E("lyy_idea", "isLoadedNumFromServer "+realEnd);
				realEnd = i - 1;
			}
		}

		if(realBegin > realEnd){
			return  null;
		}

		StringBuilder sb = new StringBuilder();
		LOG.E("lyy_idea", "最终拼接 start "+realBegin+"-- end "+realEnd);
		// Ids are stored and sent as document ids, e.g. chapters 6 to 9 give "33,38,43,48".
		for(int i = realBegin;i <= realEnd; i++) {
			int idChapter = toChapterId(i);//章节id
			mLoadingChapterIds.add(idChapter);
			sb.append(idChapter);
			if(i != realEnd) {
				sb.append(",");
			}
		}
		return buildCHapterIds(sb.toString());
	}

	private int toChapterId(int numChaper) {
		//chapterId会是文档的id，文档id与章节id的映射关系：idDoc = 3 + 5*(idChapter)
		return GROUP_OFFSET + GROUP_SIZE * (numChaper);
	}
	/**获取的是chapterId*/
	public void loadIdeas(int chapterId, ChapterLoader.LoadCallback callback) {
		if (mBookItem == null || mBookItem.mBookID == 0) {
			return;
		}
		cancelRequest();
		if (!SPHelper.getInstance().isIdeaSwitchOn()) {
			return;
		}
		if ((currentNetType() == -1)) {
			return;
		}
		if(chapterId <= 0) {
			return;
		}
		mHttpTask = new IdeaHttpTask(mBookItem, mShowOwnRemoteIdeas);
		mHttpTask.setIdeaCallback(new HttpResultCallback<IdeaPageCache>() {

			@Override
			public IdeaResult<IdeaPageCache> chain(IdeaResult<IdeaPageCache> res) {
				// Clears the update flag, deletes the stored ideas of this book for the returned
				// chapter ids, then inserts the returned ideas.
				IdeaUpdateFlag.getInstance().setUpdated(false);
				IdeaDBAdapter.getInstance().delete(mBookItem.mBookID,
						mShowOwnRemoteIdeas, res.data == null ? null : res.data.getChapterIds());
				IdeaDBAdapter.getInstance().insert(res.data.getIdeaList());
				return res;
			}

			@Override
			public void onSuccess(IdeaResult<IdeaPageCache> doc) {
				try {
                    // A merge failure is only printed; loading state is still cleared and the
                    // callback still runs.
                    mPageCache.merge(doc.data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mLoadingChapterIds.clear();
				if (callback != null) {
					// Reports success along with the chapter ids the server returned.
					callback.onResult(true,
							doc.data == null ? null : doc.data.getChapterIds());
				}
				mHttpTask = null;

			}

			@Override
			public void onFail(int status, String message) {
                // On failure no callback runs; only the loading state is reset so a later
                // loadIdeas can retry.
                mLoadingChapterIds.clear();
				mHttpTask = null;
			}


			@Override
			public void onHttpEvent(AbsHttpChannel paramString, int paramInt, Object obj) {

			}
		});
		mHttpTask.getUrlString(buildCHapterids(chapterId));
	}

	/**
	 * Document mode fetches 3 before and 5 after; chapter mode fetches 1 and 1, the same as the
	 * field defaults.
	 */
	public void setUseNewIndex(boolean isUseNewIndex) {
		mUseNewIndex = isUseNewIndex;
		if(mUseNewIndex) {
			mFetchBefore=3;
			mFetchAfter = 5;
		}else {
			mFetchBefore = 1;
			mFetchAfter = 1;
		}
	}

	/**
	 * Returns "" when the subclass gives no value; getPageParam, when not null, replaces the page
	 * number; only bookId, chapterId, value and usr are signed.
	 */
	protected String buildIdeaUrl(int chapterId, Double chapterOffset, T region, int page, int size) {
		String url = URL.appendURLParam(getIdeaUrlBase());
		String value = buildIdeaValue(chapterId, chapterOffset, region, page, size);
		if (TextUtils.isEmpty(value)) {
			return "";
		}
		url += "&bookId=" + mBookItem.mBookID;
		url += "&usr=" + Account.getInstance().getUserName();
		url += "&chapterId=" + chapterId;
		url += "&size=" + size;
		url += "&value=" + value;
		url += "&page=" + (getPageParam() == null ? String.valueOf(page) : getPageParam());
		HashMap<String, String> signParams = new HashMap<>();
		signParams.put("bookId", "" + mBookItem.mBookID);
		signParams.put("chapterId", "" + chapterId);
		signParams.put("value", "" + value);
		signParams.put("usr", Account.getInstance().getUserName());
		PluginRely.addSignParam(signParams);
		url += "&timestamp=" + signParams.get("timestamp");
		url += "&sign=" + signParams.get("sign");
		return url;
	}

	public void cancelRequest() {
		if(mHttpTask != null) {
			mHttpTask.cancel();
			mHttpTask = null;
		}
	}

	/**
	 * 取消加载书评
	 */
	public void cancelLoadIdeas() {
		cancelRequest();
	}

	/**
	 * Returns the live cache that later loads keep merging into.
	 */
	public IdeaPageCache getPageCache() {
		return mPageCache;
	}



	public abstract void submitIdea(int BookId, Double chapterOffset, T region, int i, int idK, String idea, ChapterLoader.SubmitCallback callback);

    /**
     * Defaults match chapter mode, i.e. setUseNewIndex(false).
     */
    public int mFetchBefore = 1;
    public int mFetchAfter = 1;
	protected abstract String getChapterIdsUrlBase();
	protected abstract String buildIdeaValue(int chapterId, Double chapterOffset, T region, int page, int idK);
	protected abstract String getIdeaUrlBase();
	protected abstract String getPageParam();
	protected abstract int getServerIdeaCount(int chaperId, Double chapterOffset, T region);
	public abstract int getTotalIdeaCount(int chaperId, Double chapterOffset, T region);
	protected abstract int getLocalIdeaCount(int chaperId, Double chapterOffset, T region);
	protected abstract ArrayList<RemarkIdea> filterRemoteIdeas(int chapterId, Double chapterOffset, T region, ArrayList<RemarkIdea> idList);

	/**
	 * Adds the server and local counts for the location and clamps the sum at zero, e.g. 2 and -3
	 * give 0.
	 */
	protected int getCachedIdeaCount(int chapter, Double start, T region) {
		int count = countIdeas(mPageCache.getIdeaCountMap(), chapter, start, region);
		return Math.max(countIdeas(mPageCache.getLocalIdeaCountMap(), chapter, start, region) + count, 0);
	}

	protected abstract int countIdeas(ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> map, int chapter, Double start, T region);

}
