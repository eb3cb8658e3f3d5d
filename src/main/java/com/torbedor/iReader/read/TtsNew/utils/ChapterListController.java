/*
 * Drives the chapter list panel of the TTS player. It fills a FastScrollRecyclerView with an
 * expandable chapter adapter, keeps a sticky header showing the heading that owns the rows at the
 * top, marks the current and playing chapters, and applies a purchase filter parsed from a JSON
 * reply. bindChapters is the entry point: it stores the container and chapter list, picks the
 * current chapter, builds the views and listeners, then switches the loading and list views. The
 * later update calls do nothing while noData is set. Tapping a row sends that row's chapter id to
 * the presenter's playChapterAt.
 */
package com.torbedor.iReader.read.TtsNew.utils;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.read.Book.AbstractBook;
import com.torbedor.iReader.read.TtsNew.TtsPlayerPresenter;
import com.torbedor.iReader.read.TtsNew.adapter.ExpandableAdapterChaps;
import com.torbedor.iReader.read.TtsNew.bean.ChapterItemBean;
import com.torbedor.iReader.read.TtsNew.fastscroll.FastScrollRecyclerView;
import com.torbedor.iReader.read.util.ReadViewRefresher;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapterListController {

    /**
     * Set on every bindChapters call, including the empty-data path; release clears it, and the
     * null checks in setChapterPlaying and refreshChapterItem depend on that.
     */
    private ViewGroup container;
    private FastScrollRecyclerView recyclerView;
    private ChapterItem currentChapter;
    private ArrayList<ChapterItem> chapters;

    /**
     * Set when the last bind had no chapters or no book; while true, the progress, playing and
     * selection updates return at once.
     */
    private boolean noData = false;
    /**
     * Created on the first bind and reused by later binds through updateChapters; release does not
     * clear it.
     */
    private ExpandableAdapterChaps adapter;
    /**
     * Held weakly so this controller does not keep the presenter reachable; item clicks check both
     * the reference and its target before use.
     */
    private WeakReference<TtsPlayerPresenter> callbackRef;

    /**
     * 解析付费信息
     */
    public ExpandableAdapterChaps.ChapterFilter parseChapterPurchaseInfo(JSONObject body) throws JSONException {
        // When isFree is true, the filter is returned with selected set and no ids at all.
        ExpandableAdapterChaps.ChapterFilter filter = new ExpandableAdapterChaps.ChapterFilter();
        boolean isFree = body.optBoolean("isFree");
        filter.selected = isFree;
        if (isFree) {
            return filter;
        }
        String asset = body.optString("asset");
        int freeCount = body.optInt("freeCount");

        // 免费章节
        for (int i = 0; i <= freeCount; i++) {
            if (freeCount > 0) {
                filter.addId(i);
            }
        }

        if (!TextUtils.isEmpty(asset)) {
            // The brackets are stripped and entries split on commas, so "[5, 8-10]" adds 5, 8, 9
            // and 10.
            asset = asset.replace("[", "").replace("]", "");
            String[] assets = asset.split(",");
            for (String s : assets) {
                s = s.trim();
                if (TextUtils.isEmpty(s)) {
                    continue;
                }
                if (s.contains("-")) {
                    String[] split = s.split("-");
                    // An entry with a dash that does not split into exactly two parts is skipped.
                    // A non-numeric part throws NumberFormatException, which applyChapterFilter
                    // catches.
                    if (split.length == 2) {
                        int start = Integer.parseInt(split[0]);
                        int end = Integer.parseInt(split[1]);
                        for (int i = start; i <= end; i++) {
                            filter.addId(i);
                        }
                    }
                    continue;
                }
                filter.addId(Integer.parseInt(s));
            }
        }
        return filter;
    }

    public void applyChapterFilter(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // optInt gives 0 when "code" is missing, so a reply with no code is handled like a
            // success.
            if (object.optInt("code") == 0) {
                JSONObject body = object.optJSONObject("body");
                if (body == null) {
                    return;
                }
                ExpandableAdapterChaps.ChapterFilter filter = parseChapterPurchaseInfo(body);
                // The filter is applied on the application handler. The adapter is checked when
                // the runnable runs, not when the reply is parsed.
                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.setChapterFilter(filter);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Must run after bindAdapter has created the adapter, because the item click listener is set
     * on it below.
     */
    private void initViews(AbstractBook book, ArrayList chapterList) {
        bindAdapter(container, book, chapterList);
        recyclerView = container.findViewById(R.id.recycler_view_id);

        // Turning off change animations keeps the frequent notifyItemChanged calls for playing
        // state and progress from cross-fading the rows.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        // Tapping the sticky header jumps to the heading it stands for. If the top row is itself a
        // level-1 heading, that chapter is opened. Otherwise the parent of the second row is
        // opened, unless findParentId returns -2. The first two laid-out rows must exist and carry
        // holder tags.
        recyclerView.headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                FastScrollRecyclerView recyclerView = container.findViewById(R.id.recycler_view_id);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();

                View firstChild = manager.getChildAt(0);
                View twoChild = manager.getChildAt(1);

                ExpandableAdapterChaps.ChapterHolder firstHolder = (ExpandableAdapterChaps.ChapterHolder) firstChild.getTag();
                ExpandableAdapterChaps.ChapterHolder twoHolder = (ExpandableAdapterChaps.ChapterHolder) twoChild.getTag();
                int parentId;
                if (firstHolder != null && firstHolder.chapterBean != null && firstHolder.chapterBean.mLevel == 1) {
                    if (book.getLayoutCore() != null) {
                        book.getLayoutCore().onGotoChap(firstHolder.chapterBean.mId);
                    }
                } else if (adapter != null) {
                    parentId = adapter.findParentId(twoHolder.chapterBean.mId);
                    if (parentId != -2) {
                        book.getLayoutCore().onGotoChap(parentId);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        adapter.setItemClickListener(new ExpandableAdapterChaps.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Quick repeat taps are dropped, and the tap is also ignored without an adapter,
                // without a live presenter, or for a position past the item count.
                if (Util.inQuickClick()) {
                    return;
                }
                if (adapter == null) {
                    return;
                }
                if (callbackRef == null || callbackRef.get() == null) {
                    return;
                }

                if (position >= adapter.getItemCount()) {
                    return;
                }

                // The bottom sheet is closed before playback starts, and playback only starts
                // while the presenter still has a view.
                BottomSheetDialogUtils.instance().dismissDialog();
                if (callbackRef != null && callbackRef.get() != null && callbackRef.get().getView() != null) {
                    callbackRef.get().playChapterAt(adapter.getChapter(position).mId);
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                FastScrollRecyclerView view = (FastScrollRecyclerView) recyclerView;
                RelativeLayout headerLayout = view.headerLayout;
                TextView headerTitle = view.headerTitle;
                FrameLayout stickyContainer = view.stickyContainer;
                ImageView arrowIcon = view.arrowIcon;
                // Header text and arrow colors are re-read from the theme on every scroll event,
                // so a theme change shows up on the next scroll.
                headerTitle.setTextColor(ReadViewRefresher.getThemeColorWithAlpha("theme_bg2", 1.0f));
                ReadViewRefresher.tintImage(arrowIcon, ReadViewRefresher.getThemeColorWithAlpha("theme_bg2", 0.25f));

                // The header is hidden when shouldHideHeader finds fewer than two tagged rows, a
                // collapsed top row, or a childless level-1 top row.
                if (shouldHideHeader(view)) {
                    headerLayout.setVisibility(View.GONE);
                    return;
                }

                LinearLayoutManager manager = (LinearLayoutManager) view.getLayoutManager();

                View firstChild = manager.getChildAt(0);
                View twoChild = manager.getChildAt(1);

                ExpandableAdapterChaps.ChapterHolder firstHolder = (ExpandableAdapterChaps.ChapterHolder) firstChild.getTag();
                ExpandableAdapterChaps.ChapterHolder twoHolder = (ExpandableAdapterChaps.ChapterHolder) twoChild.getTag();

                headerLayout.setVisibility(View.VISIBLE);
                arrowIcon.setRotation(180);
                stickyContainer.setPadding(Util.dipToPixel2(5), 0, Util.dipToPixel2(5), 0);
                // A level-1 top row followed by a child row pins the header back to y 0 and titles
                // it with that heading's name.
                if (firstHolder.chapterBean.mLevel == 1) {
                    if (twoHolder.chapterBean.mLevel != 1) {
                        headerLayout.offsetTopAndBottom(-headerLayout.getTop());
                        headerTitle.setText(firstHolder.chapterBean.mName);
                    }
                } else {
                    // A child row on top followed by a level-1 row means the next heading is
                    // coming up, so the header moves with the scroll. While scrolling up it is
                    // first pulled off by its height, then retitled with the second row's parent
                    // name.
                    if (twoHolder.chapterBean.mLevel == 1) {
                        if (dy < 0) {
                            if (firstChild.getBottom() <= Math.abs(dy)) {
                                headerLayout.offsetTopAndBottom(-headerLayout.getHeight());
                            }
                            if (adapter != null) {
                                String parentName = adapter.findParentName(twoHolder.chapterBean.mId);
                                if (!TextUtils.isEmpty(parentName)) {
                                    headerLayout.setVisibility(View.VISIBLE);
                                    headerTitle.setText(parentName);
                                } else {
                                    headerLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                        // The move is capped at the second row's remaining distance. For a 60px
                        // row whose top is at 20, the distance is 40, so a dy of 55 moves the
                        // header by only 40.
                        int toScrollDistance = twoChild.getMeasuredHeight() - twoChild.getTop();
                        if (Math.abs(dy) > Math.abs(toScrollDistance)) {
                            dy = toScrollDistance;
                        }
                        headerLayout.offsetTopAndBottom(-dy);
                    } else {
                        if (adapter != null) {
                            String parentName = adapter.findParentName(twoHolder.chapterBean.mId);
                            if (!TextUtils.isEmpty(parentName)) {
                                headerLayout.setVisibility(View.VISIBLE);
                                headerTitle.setText(parentName);
                            } else {
                                headerLayout.setVisibility(View.GONE);
                            }
                        }
                        // Two child rows on top keep the header pinned at y 0 under their parent's
                        // name.
                        headerLayout.offsetTopAndBottom(-headerLayout.getTop());
                    }
                }
            }
        });

        // Posted so it runs after the first layout, when the layout manager has children for
        // shouldHideHeader to inspect.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (recyclerView == null) {
                    return;
                }
                RelativeLayout headerLayout = recyclerView.headerLayout;
                TextView headerTitle = recyclerView.headerTitle;
                headerLayout.setBackgroundColor(ReadViewRefresher.getThemeColor("theme_bg2"));
                int currentIndex = chapters.indexOf(currentChapter);
                // A chapter below level 1 scrolls to the row before it. For example, a level-2
                // chapter at index 7 puts row 6 at the top.
                if (currentChapter != null && currentChapter.mLevel != 1) {
                    --currentIndex;
                }
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(currentIndex, 0);
                if (shouldHideHeader(recyclerView)) {
                    headerLayout.setVisibility(View.GONE);
                } else {
                    String parentName = null;
                    if (currentChapter != null) {
                        // The first title comes from the current chapter's parent. With no current
                        // chapter, or an empty parent name, the header stays hidden.
                        parentName = adapter.findParentName(currentChapter.getId());
                    }
                    if (!TextUtils.isEmpty(parentName)) {
                        headerLayout.setVisibility(View.VISIBLE);
                        headerTitle.setText(parentName);
                    } else {
                        headerLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Decides from the first two laid-out rows only. Missing rows, tags or beans all count as a
     * reason to hide.
     */
    private boolean shouldHideHeader(RecyclerView recyclerView) {
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        View firstChild = manager.getChildAt(0);
        View twoChild = manager.getChildAt(1);
        if (firstChild == null || twoChild == null) {
            return true;
        }
        if (firstChild.getTag() == null || twoChild.getTag() == null) {
            return true;
        }

        ExpandableAdapterChaps.ChapterHolder firstHolder = (ExpandableAdapterChaps.ChapterHolder) firstChild.getTag();
        ExpandableAdapterChaps.ChapterHolder twoHolder = (ExpandableAdapterChaps.ChapterHolder) twoChild.getTag();
        if (firstHolder.chapterBean == null || twoHolder.chapterBean == null) {
            return true;
        }
        // Hide when the top bean is not expanded, or when it is a level-1 heading without
        // children; && binds tighter than ||.
        return !firstHolder.chapterBean.isExpand || firstHolder.chapterBean.mLevel == 1 && !firstHolder.chapterBean.hasChildren;
    }

    /**
     * Three states. Loading with no book hides the list and shows the loading view. Loading with a
     * book hides the list and shows list_scrooll instead of the loading view. Not loading shows
     * the list and hides the other two. The loading view must exist in the container.
     */
    private void updateLoadingState(ViewGroup container, boolean isLoading, AbstractBook book) {
        View loadingView = container.findViewById(R.id.loading_container);
        if (isLoading) {
            if (book == null) {
                if (container.findViewById(R.id.recycler_view_id) != null) {
                    container.findViewById(R.id.recycler_view_id).setVisibility(View.GONE);
                }
                loadingView.setVisibility(View.VISIBLE);
            } else {
                if (container.findViewById(R.id.recycler_view_id) != null) {
                    container.findViewById(R.id.recycler_view_id).setVisibility(View.GONE);
                }
                if (container.findViewById(R.id.list_scrooll) != null) {
                    container.findViewById(R.id.list_scrooll).setVisibility(View.VISIBLE);
                }
                loadingView.setVisibility(View.GONE);
            }
        } else {
            if (container.findViewById(R.id.recycler_view_id) != null) {
                container.findViewById(R.id.recycler_view_id).setVisibility(View.VISIBLE);
            }
            if (container.findViewById(R.id.list_scrooll) != null) {
                container.findViewById(R.id.list_scrooll).setVisibility(View.GONE);
            }
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same one-row-earlier rule for child chapters as the initial scroll, but leaves a
     * 100dp offset from the top.
     */
    private void scrollToCurrentChapter() {
        int currentIndex = this.chapters.indexOf(this.currentChapter);
        if (currentChapter != null && currentChapter.mLevel != 1) {
            --currentIndex;
        }
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(currentIndex, Util.dipToPixel2(100));
    }

    private void bindAdapter(ViewGroup view, AbstractBook book, ArrayList<ChapterItem> chapterList) {
        FastScrollRecyclerView viewById = view.findViewById(R.id.recycler_view_id);
        viewById.setVisibility(View.VISIBLE);
        // A fresh vertical layout manager is set on each bind, while the adapter is kept and
        // refilled.
        LinearLayoutManager layoutManager = new LinearLayoutManager(APP.getAppContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        viewById.setLayoutManager(layoutManager);

        if (adapter == null) {
            adapter = new ExpandableAdapterChaps(viewById, chapterList, 0, book);
        } else {
            adapter.updateChapters(chapterList, 0, book);
        }
        viewById.setAdapter(adapter);

        // currentChapter must already be chosen, which is why bindChapters calls selectChapter
        // before initViews.
        adapter.setCurrentChapter(currentChapter);
        adapter.notifyDataSetChanged();
    }

    public void bindChapters(AbstractBook book, ArrayList<ChapterItem> chapterList, ViewGroup view, int currentChapterId, TtsPlayerPresenter callback) {
        this.container = view;
        // An empty or missing list, or a missing book, marks noData and shows the loading state.
        // The presenter reference is not updated on this path.
        if (chapterList == null || chapterList.isEmpty() || book == null) {
            noData = true;
            updateLoadingState(view, true, book);
            return;
        }
        callbackRef = new WeakReference<>(callback);
        // Assigned before selectChapter, which returns early while chapters is null.
        chapters = chapterList;
        int chapterId = currentChapterId;
        selectChapter(chapterId, false);
        initViews(book, chapterList);
        onBookId(String.valueOf(book.getBookInfo().mBookID));

        noData = false;
        updateLoadingState(view, false, book);
    }

    public void onBookId(String bookId) {

    }

    /**
     * Rebinds visible rows directly through their holders instead of notifying the adapter. The
     * first row with a bean sets the mode. In serialized-EPUB mode only the row whose mId plus one
     * equals progress is rebound, so progress 5 rebinds mId 4. Otherwise every visible row is
     * rebound.
     */
    private final ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(int progress) {
            FastScrollRecyclerView recyclerView = container.findViewById(R.id.recycler_view_id);
            int childCount = recyclerView.getChildCount();
            int mode = -1;
            for (int i = 0; i < childCount; i++) {
                View child = recyclerView.getChildAt(i);
                ExpandableAdapterChaps.ChapterHolder holder = (ExpandableAdapterChaps.ChapterHolder) child.getTag();
                ChapterItemBean bean = holder.chapterBean;
                if (bean == null) {
                    continue;
                }
                if (mode == -1) {
                    mode = bean.isSerializeEpub ? 1 : 0;
                }
                if (mode == 1) {
                    if (bean.mId + 1 == progress) {
                        holder.bind(bean);
                    }
                } else {
                    holder.bind(bean);
                }
            }
        }
    };

    public void notifyProgress(int progress) {
        if (noData) {
            return;
        }
        progressListener.onProgress(progress);
    }

    /**
     * An index past the item count is ignored and a negative one becomes 0, so -1 marks row 0.
     * Only that one row is notified.
     */
    public void setChapterPlaying(int chapterIndex, boolean isPlaying) {
        if (noData || container == null) {
            return;
        }
        if (chapterIndex >= adapter.getItemCount()) {
            return;
        }
        if (chapterIndex < 0) {
            chapterIndex = 0;
        }
        adapter.getChapter(chapterIndex).isPlaying = isPlaying;
        adapter.notifyItemChanged(chapterIndex);
    }

    /**
     * Refreshes the row before the given index. Index 3 refreshes row 2, and index 0 is ignored.
     */
    public void refreshChapterItem(int chapterIndex) {
        if (noData || container == null) {
            return;
        }
        if (chapterIndex >= adapter.getItemCount()) {
            return;
        }

        if (chapterIndex - 1 < 0) {
            return;
        }
        adapter.notifyItemChanged(chapterIndex - 1);
    }

    /**
     * Matches by chapter id, not list position. A negative id is treated as 0, and an id with no
     * match leaves the previous current chapter in place.
     */
    public void selectChapter(int chapterId, boolean updateList) {
        try {
            if (chapters == null || noData) {
                return;
            }
            if (chapterId < 0) {
                chapterId = 0;
            }
            for (ChapterItem chapter : chapters) {
                if (chapterId == chapter.getId()) {
                    currentChapter = chapter;
                    break;
                }
            }

            // With updateList, the adapter is told about the new chapter, the whole list is
            // refreshed and scrolled. Without it, only the field changes, as during bindChapters
            // before the adapter exists.
            if (updateList && adapter != null) {
                adapter.setCurrentChapter(currentChapter);
                adapter.notifyDataSetChanged();
                scrollToCurrentChapter();
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public void refreshCurrentChapter() {
        if (chapters == null || noData) {
            return;
        }
        // The position in the chapters list is used as the adapter position, so the adapter must
        // list chapters in the same order.
        int chapterIndex = chapters.indexOf(currentChapter);
        adapter.notifyItemChanged(chapterIndex);
        scrollToCurrentChapter();
    }

    /**
     * Drops the view and presenter references, but keeps the adapter and chapter list so a later
     * bindChapters can reuse them.
     */
    public void release() {
        this.recyclerView = null;
        this.container = null;
        this.callbackRef = null;
    }

    public interface ProgressListener {
        void onProgress(int progress);
    }
}
