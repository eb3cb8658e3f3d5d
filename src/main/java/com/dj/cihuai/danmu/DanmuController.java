/*
 * Fetches danmu for a comic page through DanmuRequester, routes each one into a list of DanmuTrack
 * objects, and passes draw, pause, resume, seek and stop calls on to every track in that list. The
 * constructor builds six tracks, but updateLayout later drops any track whose bounds would fall
 * below bottomOffset. Because the list can shrink, track lookups fold a danmu's arc into the list
 * size with modulo. danmuCount is set by each dispatch and raised by each sent danmu, and it gates
 * resume and stop. Request results arrive in listener callbacks, which both write into the shared
 * page objects and drive the tracks.
 */
package com.dj.cihuai.danmu;

import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;

import com.dj.cihuai.R;
import com.dj.cihuai.request.DanmuRequester;
import com.dj.cihuai.util.DanmuUtils;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.danmu.model.Danmu;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpCacheAvailableListener;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DanmuController {
    /**
     * Stays Integer.MAX_VALUE until the first updateLayout call stores the real offset.
     */
    private int topOffset = Integer.MAX_VALUE;
    private int visibleHeight;

    private HttpChannel requestChannel;
    private View view;
    private int[] trackDelays;
    /**
     * Set by pause and cleared by unpause, and by stop when it runs; it lets repeated pause calls
     * skip the track loop.
     */
    private boolean paused;
    private DanmuRequester danmuRequester;
    private List<DanmuTrack> tracks;
    /**
     * Size of the last dispatched list, counting entries that were not routed to any track, plus
     * one for each danmu posted since; hasDanmu reads it.
     */
    private int danmuCount;

    public DanmuController() {
        this(null);
    }

    public DanmuController(View view) {
        this.view = view;
        danmuRequester = new DanmuRequester();
        tracks = new ArrayList<>();
        trackDelays = DanmuUtils.getTrackDelays(6);
        for (int i = 0; i < 6; i++) {
            // Track i starts after trackDelays[i] scaled by 500, with a duration of 4000 for even
            // indexes and 6000 for odd ones; for example, track 3 gets 6000.
            DanmuTrack track = new DanmuTrack(this.view, getTrackDuration(i), trackDelays[i] * 500L);
            tracks.add(track);
        }
    }

    private long getTrackDuration(int index) {
        return index % 2 == 0 ? 4000 : 6000;
    }

    private boolean hasDanmu() {
        return danmuCount > 0;
    }

    /**
     * Keeps only danmu whose book, chapter and page match the requested page and whose arc is 0 to
     * 5. Each one is added to the track at index arc, folded by modulo when fewer tracks remain;
     * for example, arc 5 with 4 tracks goes to track 1.
     */
    private void dispatchDanmu(ArrayList<Danmu> danmus, String bookId, int chapterId, int page,
                               boolean fromCache) {
        danmuCount = danmus == null ? 0 : danmus.size();
        for (int i = 0; i < danmuCount; i++) {
            Danmu danmu = danmus.get(i);
            if (danmu != null) {
                boolean isMy = bookId.equals(danmu.bookId) && String.valueOf(chapterId).equals(danmu.chapterId) && String.valueOf(page).equals(danmu.bookPage);
                if (isMy) {
                    int index = danmu.arc;
                    if (index >= 0 && index < 6) {
                        danmu.formatContent();
                        int id = danmu.arc;
                        if (tracks.size() != 0) {
                            id = id >= tracks.size() ? (danmu.arc % tracks.size()) : id;
                            if (tracks.get(id) != null)
                                tracks.get(id).addDanmu(danmu);
                        } else {
                            LOG.E("mDanmuPath", " mdanmuPath size = 0");
                        }

                    }
                }
            }
        }
        // A non-empty list posts message 920015 and stops the tracks, while an empty or null list
        // pauses them instead.
        if (danmuCount > 0) {
            APP.sendEmptyMessage(920015);
            stop();
        } else {
            pause();
        }
    }

    /**
     * Places track i with its top at topOffset + firstGap + i*(trackSpacing + trackHeight).
     * Example: with topOffset 0, firstGap 10, trackHeight 40, spacing 10 and bottomOffset 120,
     * track 0 spans 10–50 and track 1 spans 60–100. Track 2 would span 110–150, so it is removed
     * from the list for good, and so are tracks 3 to 5.
     */
    public void updateLayout(int top, int topOffset, int bottom, int bottomOffset) {
        this.topOffset = topOffset;
        this.visibleHeight = (bottom - top);
        int trackCount = tracks == null ? 0 : tracks.size();
        if (trackCount > 0) { //1.计算可以摆放多少个轨道 2. 摆正第一轨道
            int firstGap = DanmuUtils.firstGap;
            // If the area is shorter than one track plus the gap, the gap is dropped so the first
            // track can still fit.
            if ((bottomOffset - topOffset) < (DanmuUtils.trackHeight + firstGap)) {
                firstGap = 0;
            }
            // Walking from the highest index down lets remove(i) run without shifting the indexes
            // still to be visited.
            for (int i = trackCount - 1; i >= 0; i--) { //从下往上摆放

                int trackTopOffset = topOffset + firstGap + (DanmuUtils.trackSpacing + DanmuUtils.trackHeight) * i; //轨道距离显示区域的偏移
                int trackBottomOffset = trackTopOffset + DanmuUtils.trackHeight;
                if (trackBottomOffset > bottomOffset) {
                    if (tracks.get(i).getDanmus() != null) {
                        tracks.get(i).getDanmus().size();
                    }
                    tracks.remove(i);
                    continue;
                }
                tracks.get(i).updateBounds(top, trackTopOffset, bottom, trackBottomOffset);
            }
        }
        if (tracks != null && tracks.size() == 1) {
            tracks.get(0).resumeTrack();
        }
    }

    /**
     * Picks CACHE_THEN_NET when DanmuUtils.isExpired reports the owner's last count fetch as
     * expired against 300000, and CACHE_ONLE otherwise.
     */
    public void loadChapterCounts(final CartoonPaintHead.Page page) {
        if (page == null || page.owner == null) return;
        final CartoonPaintHead paintHead = page.owner;
        boolean expired = DanmuUtils.isExpired(paintHead.mFetchChapterDanmuInfoTime, 300000L);
        HttpChannel.CacheMode mode = expired ? HttpChannel.CacheMode.CACHE_THEN_NET :
                HttpChannel.CacheMode.CACHE_ONLE;
        int type = mode.getRequstType();

        danmuRequester.requestChapterCounts(paintHead.mBookId, paintHead.mChapID, type, new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int event, Object data) {
                switch (event) {
                    // On event 5 the owner's count map is replaced with the entry for its chapter
                    // and the fetch time is stamped; a null parse leaves the old map in place.
                    case 5:
                        final String str = String.valueOf(data);
                        HashMap<Integer, HashMap<Integer, Integer>> counts =
                                danmuRequester.parseChapterCounts(str);
                        if (counts != null) {
                            page.owner.mChapteDanmuCounts = new ConcurrentHashMap<>();
                            if (counts.get(page.owner.mChapID) != null) {
                                page.owner.mChapteDanmuCounts.putAll(counts.get(page.owner.mChapID));
                            }
                            page.owner.mFetchChapterDanmuInfoTime = System.currentTimeMillis();
                            APP.sendEmptyMessage(920015);
                        }
                        break;
                }
            }

        }, new OnHttpCacheAvailableListener() {
            @Override
            public boolean isCacheAvailable(String data) {
                final String str = String.valueOf(data);
                HashMap<Integer, HashMap<Integer, Integer>> counts =
                        danmuRequester.parseChapterCounts(str);
                // Cached counts are applied only after a network fetch has already happened or
                // while the network is invalid, but the return value reports only whether the
                // cache parsed.
                if (counts != null && (page.owner.mFetchChapterDanmuInfoTime != 0 || NetUtil.isNetInvalid())) {
                    page.owner.mChapteDanmuCounts = new ConcurrentHashMap<>();
                    if (counts.get(page.owner.mChapID) != null) {
                        page.owner.mChapteDanmuCounts.putAll(counts.get(page.owner.mChapID));
                    }
                    APP.sendEmptyMessage(920015);
                }
                return counts != null;
            }
        });
    }

    public int getTopOffset() {
        return topOffset;
    }

    public int getVisibleHeight() {
        return visibleHeight;
    }

    /**
     * Uses the same cache policy as loadChapterCounts, but keyed on page.drawTime; both cache and
     * network results go through dispatchDanmu, and only a network result stamps drawTime.
     */
    public void loadDanmu(final CartoonPaintHead.Page page) {
        if (page != null && page.owner != null) {
            final CartoonPaintHead paintHead = page.owner;
            boolean expired = DanmuUtils.isExpired(page.drawTime, 300000L);
            HttpChannel.CacheMode mode = expired ? HttpChannel.CacheMode.CACHE_THEN_NET :
                    HttpChannel.CacheMode.CACHE_ONLE;
            int type = mode.getRequstType();

            danmuRequester.requestDanmu(paintHead.mBookId, paintHead.mChapID, page.index, type, new OnHttpEventListener() {
                        @Override
                        public void onHttpEvent(AbsHttpChannel channel, int event, Object data) {
                            switch (event) {
                                case 5:
                                    final String str = String.valueOf(data);
                                    ArrayList<Danmu> danmus = danmuRequester.parseDanmuList(str);
                                    dispatchDanmu(danmus, page.owner.mBookId, page.owner.mChapID, page.index, false);
                                    page.drawTime = System.currentTimeMillis();
                                    break;
                            }
                        }

                    }, new OnHttpCacheAvailableListener() {
                        @Override
                        public boolean isCacheAvailable(String data) {
                            // A page never loaded from the network rejects the cache while the
                            // network is usable; otherwise the cached danmu are dispatched, and
                            // the cache counts as available only if it held any.
                            if (page.drawTime == 0 && !NetUtil.isNetInvalid())
                                return false;
                            final String str = String.valueOf(data);
                            ArrayList<Danmu> danmus = danmuRequester.parseDanmuList(str);
                            dispatchDanmu(danmus, page.owner.mBookId, page.owner.mChapID, page.index, true);
                            return (danmus != null && danmus.size() > 0);
                        }
                    }
            );
        }
    }

    /**
     * Posts the content behind a progress dialog and keeps the channel so cancelRequest can abort
     * it, then logs a click event without waiting for the reply; empty content or a page without
     * an owner returns before anything is shown.
     */
    public void sendDanmu(String content, final CartoonPaintHead.Page page) {
        if (page == null || page.owner == null || TextUtils.isEmpty(content)) return;
        final CartoonPaintHead paintHead = page.owner;
        APP.showProgressDialog(APP.getString(R.string.launch_danmu));
        requestChannel = danmuRequester.postDanmu(content, paintHead.mBookId, paintHead.mChapID, page.index,
                new OnHttpEventListener() {
                    @Override
                    public void onHttpEvent(AbsHttpChannel channel, int event, Object data) {
                        switch (event) {
                            case 0:
                                APP.hideProgressDialog();
                                break;
                            // The parsed danmu goes into its folded track, and both the page count
                            // and danmuCount grow by one even when no track is left to show it.
                            case 5:
                                final String str = String.valueOf(data);
                                Danmu danmu = danmuRequester.parseDanmu(str);
                                if (danmu != null) {
                                    // all tracks may have been removed by updateLayout
                                    if (!tracks.isEmpty()) {
                                        // For example, arc 7 with 6 tracks lands on track 1.
                                        int id = danmu.arc < tracks.size() ? danmu.arc : (danmu.arc % tracks.size());
                                        if (tracks.get(id) != null) {
                                            tracks.get(id).insertDanmu(danmu);
                                        }
                                    }
                                    page.addDanmuCount();
                                    danmuCount++;
                                    APP.sendEmptyMessage(920014);
                                }
                                break;
                        }
                    }
                }
        );


        EventMapData data1 = new EventMapData();
        data1.page_type = "reading";
        data1.page_name = paintHead.mBookName;
        data1.page_key = paintHead.mBookId;
        data1.cli_res_type = "danmaku_launch";
        Util.clickEvent(data1);
    }

    /**
     * Tracks removed by updateLayout are no longer drawn.
     */
    public void draw(Canvas canvas) {
        int count = tracks == null ? 0 : tracks.size();
        for (int i = 0; i < count; i++) {
            tracks.get(i).draw(canvas);
        }
    }

    /**
     * Only the latest sendDanmu post is held, so only that one can be cancelled.
     */
    public void cancelRequest() {
        if (requestChannel != null) {
            requestChannel.cancel();
        }
    }

    /**
     * Does nothing until some danmu has been dispatched or sent, and unlike unpause it leaves the
     * paused flag unchanged.
     */
    public void resume() {
        if (!hasDanmu()) return;
        int count = tracks == null ? 0 : tracks.size();
        for (int i = 0; i < count; i++) {
            tracks.get(i).resumeTrack();
        }
    }

    public void pause() {
        if (paused) return;
        int count = tracks == null ? 0 : tracks.size();
        for (int i = 0; i < count; i++) {
            tracks.get(i).pauseTrack();
        }
        paused = true;
    }

    /**
     * Passes the scroll position unchanged to each remaining track.
     */
    public void seekTo(int scrollY) {
        int count = tracks == null ? 0 : tracks.size();
        for (int i = 0; i < count; i++) {
            tracks.get(i).seekTo(scrollY);
        }
    }

    public void unpause() {
        int count = tracks == null ? 0 : tracks.size();
        for (int i = 0; i < count; i++) {
            tracks.get(i).unpauseTrack();
        }
        paused = false;
    }

    /**
     * Skipped when danmuCount is zero, and in that case paused is also left as it was.
     */
    public void stop() {
        if (!hasDanmu()) return;
        int count = tracks == null ? 0 : tracks.size();
        for (int i = 0; i < count; i++) {
            tracks.get(i).stopTrack();
        }
        paused = false;
    }


    public void setView(View view) {
        // Compared by reference, so the tracks are only updated when a different view object
        // arrives.
        if (this.view != view) {
            this.view = view;
            for (int i = 0; i < tracks.size(); i++) {
                tracks.get(i).setView(this.view);
            }
        }
    }
}
