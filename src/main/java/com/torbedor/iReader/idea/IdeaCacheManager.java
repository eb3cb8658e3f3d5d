/*
 * Keeps a book's per-page "idea" entries in a sliding window around the current page, using a
 * database as backing store and one background thread fed by a blocking queue. enqueueLoad runs on
 * the caller's thread and strips pages outside the window from the in-memory IdeaPageCache before
 * it queues a task. The worker saves those stripped pages through IdeaCacheDao. It then queries
 * the database for in-window pages that are not in memory and posts the result to the main thread,
 * which merges it and notifies the listener. evictNeighbors queues a task that deletes the
 * window's pages from both DAOs, and stop interrupts the worker.
 */
package com.torbedor.iReader.idea;

import android.os.Handler;
import android.os.Looper;

import com.dj.cihuai.db.IdeaCacheDao;
import com.dj.cihuai.db.IdeaDetailDao;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.idea.bean.IdeaEntry;
import com.torbedor.iReader.idea.bean.IdeaPageCache;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class IdeaCacheManager {
	private BookItem book;

	public static int NO_INDEX = -1;

	private boolean cacheEnabled = true;

	private Handler mainHandler;

	private CacheThread cacheThread;

	/**
	 * pages to cache before current index
	 */
	public int preRange = 1;

	/**
	 * pages to cache after current index
	 */
	public int postRange = 1;

	/**
	 * This unbounded queue is filled by callers on any thread and drained only by cacheThread.
	 */
	private LinkedBlockingQueue<CacheTask> taskQueue;

	/**
	 * A task is either a cleanup, which uses only pageIndex, or a load, which carries the cache,
	 * the listener and the evicted pages to persist.
	 */
	private class CacheTask {
		int pageIndex;
		boolean reload;
		boolean cleanup;
		ChapterLoader.OnIdeaLoadListener callback;
		IdeaPageCache ideas;
		/**
		 * The layout is page index to a map of end position to type, the same shape as
		 * IdeaPageCache's page map.
		 */
		ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> cachedEntries;
		boolean notifyCallback = true;
		long timestamp;
	}

	private class CacheThread extends Thread {

		@Override
		public void run() {
			while (true) {
				try {
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					// take() blocks until a task arrives; an interrupt from stop() while waiting
					// throws InterruptedException.
					CacheTask h = taskQueue.take();
					int pageIndex = h.pageIndex;
					boolean reload = h.reload;
					final ChapterLoader.OnIdeaLoadListener callback = h.callback;
					final IdeaPageCache ideas = h.ideas;
					if (h.cleanup) {
						List<Integer> range = new ArrayList<Integer>();
						// With pageIndex 1 and both ranges at 1, i runs 0..2, and the i > 0 test
						// keeps pages 1 and 2.
						for (int i = pageIndex - preRange; i <= (pageIndex + postRange); i++) {
							if (i > 0) {
								range.add(i);
							}
						}
						IdeaDetailDao.getInstance().deletePages(book.mBookID, range);
						IdeaCacheDao.getInstance().deletePages(book.mBookID, range);
						return;
					}

					saveCache(h.cachedEntries, reload);

					final ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> pages = queryPages(ideas, pageIndex, reload);

					// run result callback
					mainHandler.post(new Runnable() {

						@Override
						public void run() {

							// Only the first key of the result is checked, and if memory already
							// holds that page, none of the result is merged.
							if (pages != null && pages.size() > 0) {
								Set<Integer> indexSet = pages.keySet();
								Iterator<Integer> ite = indexSet.iterator();
								Integer pageIndex = null;
								if (ite.hasNext()) {
									pageIndex = ite.next();
								}
								if (ideas.getPageMap() == null || !ideas.getPageMap().containsKey(pageIndex)) {
									ideas.putPages(pages);
								}
							}
							// The listener is told success even when pages is empty, and it then
							// receives an empty list.
							if (pages != null && callback != null && h.notifyCallback) {
								List<Integer> list = new ArrayList<Integer>();
								Iterator<Integer> ite = pages.keySet().iterator();
								while (ite.hasNext()) {
									list.add(ite.next());
								}
								callback.onIdeaLoaded(true, list);
							}
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				} catch (Exception e) {
					// Other failures are printed, and the loop goes on to the next task.
					e.printStackTrace();
				}
			}
		}
	}

	public IdeaCacheManager(BookItem book) {
		super();
		this.book = book;
		// The handler is bound to the main looper, so merging and callbacks happen on the UI
		// thread.
		mainHandler = new Handler(Looper.getMainLooper());
		taskQueue = new LinkedBlockingQueue<CacheTask>();
		cacheThread = new CacheThread();
		cacheThread.setName("IdeaCacheThread");
		try {
			cacheThread.start();
		} catch (Exception e) {
		}
	}

	/**
	 * The wide setting gives an 11-page window (5 + 1 + 5), and the narrow setting gives 3 pages.
	 */
	public void setWideRange(boolean wide) {
		if (wide) {
			preRange = 5;
			postRange = 5;
		} else {
			preRange = 1;
			postRange = 1;
		}
	}

	/**
	 * Flattens each page's map into IdeaEntry rows, with a null type stored as 0. Existing rows
	 * for those pages and that reload flag are deleted before the insert. A page with a null map
	 * is still deleted but gets no rows.
	 */
	private void saveCache(ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> pages, boolean reload) {
		if (pages == null || pages.size() == 0) {
			return;
		}
		List<Integer> indexRange = new ArrayList<Integer>();
		Iterator<Integer> ite = pages.keySet().iterator();
		List<IdeaEntry> entries = new ArrayList<IdeaEntry>();
		while (ite.hasNext()) {
			int index = ite.next();
			ConcurrentHashMap<Double, Integer> mapData = pages.get(index);
			indexRange.add(index);
			if (mapData == null) {
				continue;
			}
			Iterator<Double> entryKeysIte = mapData.keySet().iterator();
			while (entryKeysIte.hasNext()) {
				double endPosition = entryKeysIte.next();
				Integer type = mapData.get(endPosition);
				IdeaEntry idea = new IdeaEntry();
				idea.bookId = book.mBookID;
				idea.pageIndex = index;
				idea.endPosition = endPosition;
				idea.reload = reload;
				idea.type = type != null ? type : 0;
				entries.add(idea);
			}
		}

		IdeaCacheDao.getInstance().delete(book.mBookID, reload, indexRange.toArray(new Integer[indexRange.size()]));
		IdeaCacheDao.getInstance().insert(entries);

	}

	/**
	 * With pageIndex 10 and both ranges at 1, pages 9 to 11 stay in memory, while page 12
	 * (distance 2) is moved into the returned map and removed from the caller's cache through the
	 * iterator.
	 */
	private ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> takeOutOfRange(IdeaPageCache
																                                  pageCache, int pageIndex) {
		if (pageCache == null || pageCache.getPageMap() == null) {
			return null;
		}
		ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> ideaMap = new ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>>();
		Iterator<Integer> ite = pageCache.getPageMap().keySet().iterator();
		while (ite.hasNext()) {
			int index = ite.next();
			int dis = index - pageIndex;
			if (dis > postRange || dis < -preRange) {
				ideaMap.put(index, pageCache.getPageMap().get(index));
				ite.remove();
			}
		}
		return ideaMap;
	}

	private ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> queryPages(IdeaPageCache
																			 ideas, int pageIndex, boolean reload) {
		// Unlike the cleanup window, indexes at or below 0 are not filtered here.
		List<Integer> indexs = new ArrayList<Integer>();
		for (int i = pageIndex - preRange; i <= (pageIndex + postRange); i++) {
			if (!ideas.containsPage(i)) {
				indexs.add(i);
			}
		}
		return IdeaCacheDao.getInstance().query(book.mBookID, reload, indexs.toArray(new Integer[indexs.size()]));
	}

	public void evictNeighbors(int pageIndex) {
		if (cacheEnabled) {
			CacheTask h = new CacheTask();
			h.pageIndex = pageIndex;
			h.timestamp = System.currentTimeMillis();
			h.cleanup = true;
			taskQueue.add(h);
		}
	}

	public void stop() {
		if (cacheThread != null) {
			cacheThread.interrupt();
		}
	}

	public void enqueueLoad(IdeaPageCache ideas, final int pageIndex, final boolean reload, ChapterLoader
                          .OnIdeaLoadListener callback, boolean notifyCallback) {
		// When the switch is off or the cache is missing, no task is queued and the callback is
		// never called.
		boolean on = SPHelper.getInstance().isIdeaSwitchOn();
		if (cacheEnabled && on && ideas != null && ideas.getPageMap() != null) {
			CacheTask task = new CacheTask();
			task.pageIndex = pageIndex;
			task.reload = reload;
			task.callback = callback;
			task.timestamp = System.currentTimeMillis();
			task.ideas = ideas;
			// This runs on the caller's thread, so the out-of-window pages leave memory before the
			// worker has saved them.
			task.cachedEntries = takeOutOfRange(ideas, pageIndex);
			task.notifyCallback = notifyCallback;
			taskQueue.add(task);
		}
	}
}
