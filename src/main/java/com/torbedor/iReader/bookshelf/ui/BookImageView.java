/*
 * Lays out and draws one bookshelf cell without child views: a single cover slot, or a folder
 * background holding up to four small cover slots, with name and chapter text below and overlays
 * for edit state, playback and drag-merge animations. Sizes are static fields shared by every
 * cell; onMeasure recomputes them from the measured width and any exact height, then
 * initDrawableBound places every cover and text drawable. Covers are kept per slot (0 to 3 inside
 * a folder, SLOT_SINGLE otherwise) and each slot's book is read from the holders list, so callers
 * add holders before calling setCover. Bitmaps come from the loader's cache, a local file or a
 * network load, and a late network result is dropped if the slot now shows a different cover path.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.dj.cihuai.R;
import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookDownloadState;
import com.torbedor.iReader.bookshelf.item.ShelfBook;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.ui.Interface.ModeChangeListener;
import com.torbedor.iReader.bookshelf.ui.Interface.NameChangeListener;
import com.torbedor.iReader.bookshelf.ui.Interface.PageChangeListener;
import com.torbedor.iReader.bookshelf.ui.Interface.StatusChangeListener;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 书架格子：单本书（书封 + 书名 + 进度）或文件夹（背景上 2x2 小书封 + 文件夹名 + 本数）。
 * 拖书合并时的背景放大、书封缩进文件夹等动画也在这里画。
 * 尺寸以静态值共享，第一次测量后按格子宽度更新。
 */
public class BookImageView extends ImageView {

    /**
     * Status of the cell: Normal shows no selection mark, Edit an empty circle, Selected a red
     * circle with a tick; single books pass it to their cover drawable, folders draw their own
     * mark.
     */
    public enum ImageStatus {
        Normal,
        Edit,
        Selected
    }

    /** 单本书书封所在的槽位；文件夹内的书用 0~3 */
    public static final int SLOT_SINGLE = 10;

    /**
     * Corner radius read by BookCoverDrawable for every cover it draws.
     */
    public static int BOOK_RADIAS = Util.dipToPixel2(APP.getAppContext(), 4);
    /** 格子顶部留白（角标区域） */
    public static int BKSH_PADDING_TOP = Util.dipToPixel2(APP.getAppContext(), 8);
    public static int mPaddingTop = BKSH_PADDING_TOP;
    /** 书封背景超出书封的上下留白 */
    public static int mBookPaddingBGTop = Util.dipToPixel2(APP.getAppContext(), 4);
    public static int mBookPaddingBGBottom = Util.dipToPixel2(APP.getAppContext(), 4);
    public static int TEXT_DISTANCE = Util.dipToPixel2(APP.getAppContext(), 6);
    public static int BOOK_NAME_HEIGHT = Util.dipToPixel2(APP.getAppContext(), 36);
    public static int CHAP_TEXT_HEIGHT = Util.dipToPixel2(APP.getAppContext(), 16);
    /** 书封下方文字区高度 */
    public static int BOOK_BOTTOM_HEIGHT = TEXT_DISTANCE + BOOK_NAME_HEIGHT + CHAP_TEXT_HEIGHT;
    /** 文件夹内小书封间距 */
    public static int mInnerBookGap = Util.dipToPixel2(APP.getAppContext(), 6);
    public static int mInnerBookPaddingTop = mInnerBookGap;

    public static int mSingleBookWidth = Util.dipToPixel2(APP.getAppContext(), 90);
    public static int mSingleBookHeight = Util.dipToPixel2(APP.getAppContext(), 120);
    /**
     * Three gaps (left, middle, right) share the width with two small covers: a 270px cover with
     * 18px gaps gives (270 - 54) / 2 = 108px per small cover.
     */
    public static int mInnerBookWidth = (mSingleBookWidth - 3 * mInnerBookGap) / 2;
    public static int mInnerBookHeight = (mSingleBookHeight - 3 * mInnerBookGap) / 2;
    /**
     * Ratio of a small folder cover to a single cover, 108 / 270 = 0.4 in the same example.
     */
    public static float mScaleSmallInner = mInnerBookWidth / (float) mSingleBookWidth;
    /** 格子高度，-1 表示需按当前尺寸重新计算 */
    public static int BKSH_IMAGE_VIEW_HEIGHT = -1;
    /**
     * Default cell height: top padding, background padding above and below the cover, the cover
     * itself and the text area.
     */
    public static int mImageViewHeight = BKSH_PADDING_TOP + mBookPaddingBGTop + mSingleBookHeight + mBookPaddingBGBottom + BOOK_BOTTOM_HEIGHT;
    /** 书封中心相对格子左上角的位置，拖书动画的起止点 */
    public static int mCenterImageviewWidth = ViewConstKt.BOOK_PADDING_BG_LEFT + mSingleBookWidth / 2;
    public static int BKSH_CENTER_IMAGE_VIEW_HEIGHT_TOP = BKSH_PADDING_TOP + mBookPaddingBGTop + mSingleBookHeight / 2;
    /** 文件夹第一个小书封中心 */
    public static int mCenterSmallImageviewWidth = ViewConstKt.BOOK_PADDING_BG_LEFT + mInnerBookGap + mInnerBookWidth / 2;
    public static int BKSH_CENTER_SMALL_IMAGE_VIEW_HEIGHT = BKSH_PADDING_TOP + mBookPaddingBGTop + mInnerBookPaddingTop + mInnerBookHeight / 2;

    /**
     * Target background scale while a book hovers over this cell; drawBook spreads the extra 10%
     * equally on every side.
     */
    private static final float BG_SCALE_ENLARGE = 1.1f;

    /**
     * Estimated by initWidth before layout, then replaced by the measured width.
     */
    protected int mImageViewWidth;

    public boolean isFolder;
    /** 拖书悬停时背景已放大 */
    public boolean isBgEnlarge;
    /** 画放大的书封背景（拖书悬停或合并中） */
    public boolean mIsShowEnlargeBg;
    /** 松手后正在合并 */
    public boolean isActionUp;
    /** 单本书正在变成文件夹 */
    public boolean isSingleBookMerge;
    /** 短剧显示样式，1 只显示标签第一段 */
    public int dramaType;
    public BookEvent mExposeEvent;

    /**
     * Books of this cell: index 0 is the single book, and inside a folder the index is the slot
     * number.
     */
    private final ArrayList<ShelfBook> holders = new ArrayList<ShelfBook>();
    /**
     * Cover drawables keyed by slot, so a folder may have gaps and a single book lives under
     * SLOT_SINGLE.
     */
    private final SparseArray<BookCoverDrawable> covers = new SparseArray<BookCoverDrawable>();
    /**
     * Set by setCover right before creatDrawable, which stores the new drawable under this key;
     * creatDrawable has no slot parameter of its own.
     */
    private int pendingSlot = SLOT_SINGLE;
    private String folderName;
    private int folderBackgroundRes;
    private Drawable folderBackground;
    private MultiLineTextDrawable nameDrawable;
    private MultiLineTextDrawable chapDrawable;
    private MultiLineTextDrawable kocDrawable;
    private ImageStatus imageStatus = ImageStatus.Normal;
    private int folderSelectedCount;
    private int bookCounts;
    private boolean isShelf = true;
    private boolean showPlayIcon;

    /**
     * Current background scale; the from/to pair is the range both animators interpolate over.
     */
    private float bgScale = 1f;
    private float bgScaleFrom = 1f;
    private float bgScaleTo = 1f;
    /** 0~1：书封缩进文件夹的进度 */
    private float transProgress;
    /**
     * When true and transProgress is above 0, drawBook moves the single cover towards folder slot
     * 0.
     */
    private boolean singleTrans;
    /**
     * Kept so a restart or resetAnimation can cancel a running animator.
     */
    private ValueAnimator bgAnimator;
    private ValueAnimator transAnimator;

    private ModeChangeListener mIBgAnimationListener;
    private PageChangeListener mITransAnimationListener;
    private StatusChangeListener mIStartViewVisibleListener;
    private NameChangeListener onFolderSelectAllListener;

    /**
     * Reused results: the rects returned by computeSingleRect and getSlotBounds change on the next
     * call, so callers read them before calling again.
     */
    private final Rect singleRect = new Rect();
    private final Rect slotRect = new Rect();
    private final RectF tmpRect = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path playPath = new Path();

    public BookImageView(Context context) {
        super(context);
        initWidth();
    }

    public BookImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWidth();
    }

    public BookImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWidth();
    }

    /**
     * 测量前按共享的书封宽度估算格子宽度
     */
    private void initWidth() {
        // Width used until the first measure, from the default cover width plus the left and right
        // background padding.
        mImageViewWidth = ViewConstKt.BOOK_PADDING_BG_LEFT + mSingleBookWidth + ViewConstKt.BOOK_PADDING_BG_RIGHT;
    }

    // ------------------------------------------------------------------
    // 尺寸
    // ------------------------------------------------------------------

    protected float getImagePaddingTop() {
        // Hook for subclasses with a different top padding; cover and text positions follow it.
        return BKSH_PADDING_TOP;
    }

    protected boolean isFolderView() {
        // Subclasses return true to draw as a folder whatever isFolder says.
        return false;
    }

    protected int getImageViewHeight() {
        // The -1 marker means no height has been stored yet; the current default is taken once and
        // then kept until updateSizes writes a new one.
        if (BKSH_IMAGE_VIEW_HEIGHT == -1) {
            BKSH_IMAGE_VIEW_HEIGHT = mImageViewHeight;
        }
        return BKSH_IMAGE_VIEW_HEIGHT;
    }

    /**
     * 单本书书封（也是文件夹背景）的区域
     */
    protected Rect getSingleBookBounds() {
        // Overridable; a subclass may return null before it has its own layout, which singleBounds
        // covers.
        return computeSingleRect();
    }

    /**
     * 子类的单本书区域（测量前可能还没有）
     */
    private Rect singleBounds() {
        Rect rect = getSingleBookBounds();
        return rect != null ? rect : computeSingleRect();
    }

    private Rect computeSingleRect() {
        // Cover top is the (possibly overridden) top padding plus the background padding; the
        // cover width and height come from the shared statics.
        int top = (int) getImagePaddingTop() + mBookPaddingBGTop;
        singleRect.set(ViewConstKt.BOOK_PADDING_BG_LEFT, top,
                ViewConstKt.BOOK_PADDING_BG_LEFT + mSingleBookWidth, top + mSingleBookHeight);
        return singleRect;
    }

    private Rect getSlotBounds(int slot) {
        Rect single = singleBounds();
        // SLOT_SINGLE and any number outside 0 to 3 map to the full single-cover rect.
        if (slot == SLOT_SINGLE || slot < 0 || slot > 3) {
            slotRect.set(single);
            return slotRect;
        }
        // 2x2 grid, row-major: slot 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right. With a
        // 270px cover at left L, 18px gaps and 108px covers, slot 1 spans L + 144 to L + 252,
        // leaving an 18px gap on the right.
        int col = slot % 2;
        int row = slot / 2;
        int left = single.left + mInnerBookGap + col * (mInnerBookWidth + mInnerBookGap);
        int top = single.top + mInnerBookPaddingTop + row * (mInnerBookHeight + mInnerBookGap);
        slotRect.set(left, top, left + mInnerBookWidth, top + mInnerBookHeight);
        return slotRect;
    }

    /**
     * 按格子宽度算出书封尺寸，所有格子共用
     */
    private void updateSizes(int width, int height) {
        // An unmeasured width keeps the previous shared sizes.
        if (width <= 0) {
            return;
        }
        mImageViewWidth = width;
        int bookWidth = width - ViewConstKt.BOOK_PADDING_BG_LEFT - ViewConstKt.BOOK_PADDING_BG_RIGHT;
        // Covers are 3:4; an exact height that leaves less room caps it, so a 270px wide cover
        // wants 360px but gets 330px if only 330px remain after padding and text.
        int bookHeight = bookWidth * 4 / 3;
        if (height > 0) {
            int available = height - (int) getImagePaddingTop() - mBookPaddingBGTop - mBookPaddingBGBottom - BOOK_BOTTOM_HEIGHT;
            // A non-positive remainder is ignored so a too small exact height cannot shrink the
            // cover to nothing.
            if (available > 0 && available < bookHeight) {
                bookHeight = available;
            }
        }
        // Bails out before touching any shared field, so the sizes never become zero or negative.
        if (bookWidth <= 0 || bookHeight <= 0) {
            return;
        }
        mSingleBookWidth = bookWidth;
        mSingleBookHeight = bookHeight;
        mInnerBookWidth = (bookWidth - 3 * mInnerBookGap) / 2;
        mInnerBookHeight = (bookHeight - 3 * mInnerBookGap) / 2;
        mScaleSmallInner = mInnerBookWidth / (float) bookWidth;
        // An exact height is used as given; otherwise the cell height is rebuilt from the new
        // cover height.
        mImageViewHeight = height > 0 ? height : BKSH_PADDING_TOP + mBookPaddingBGTop + bookHeight + mBookPaddingBGBottom + BOOK_BOTTOM_HEIGHT;
        // These writes are static, so every cell uses the new sizes from its next layout or draw
        // on.
        BKSH_IMAGE_VIEW_HEIGHT = mImageViewHeight;
        // Cover centres used as start and end points of drag animations are rebuilt from the new
        // sizes.
        mCenterImageviewWidth = ViewConstKt.BOOK_PADDING_BG_LEFT + bookWidth / 2;
        BKSH_CENTER_IMAGE_VIEW_HEIGHT_TOP = BKSH_PADDING_TOP + mBookPaddingBGTop + bookHeight / 2;
        mCenterSmallImageviewWidth = ViewConstKt.BOOK_PADDING_BG_LEFT + mInnerBookGap + mInnerBookWidth / 2;
        BKSH_CENTER_SMALL_IMAGE_VIEW_HEIGHT = BKSH_PADDING_TOP + mBookPaddingBGTop + mInnerBookPaddingTop + mInnerBookHeight / 2;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the width is kept here; height-dependent sizes are handled in onMeasure.
        if (w > 0) {
            mImageViewWidth = w;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Only an EXACTLY height is honoured; with AT_MOST or UNSPECIFIED the computed cell height
        // is used instead.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : 0;
        updateSizes(width, height);
        // Drawables are placed from the freshly updated sizes before the dimension is reported, so
        // the first draw already uses them.
        initDrawableBound();
        setMeasuredDimension(width, height > 0 ? height : getImageViewHeight());
    }

    /**
     * 书封与文字的位置随尺寸变化
     */
    protected void initDrawableBound() {
        // Each cover is repositioned from its own slot key, so folder and single covers both
        // follow size changes.
        for (int i = 0; i < covers.size(); i++) {
            Rect r = getSlotBounds(covers.keyAt(i));
            covers.valueAt(i).setCoverBounds(r.left, r.top, r.right, r.bottom);
        }
        Rect single = singleBounds();
        // Name text starts below the cover, its background padding and the text gap; chapter text
        // follows directly under the name area.
        int textTop = single.bottom + mBookPaddingBGBottom + TEXT_DISTANCE;
        if (nameDrawable != null) {
            nameDrawable.setBounds(single.left, textTop, single.right, textTop + BOOK_NAME_HEIGHT);
            nameDrawable.setLayout(single.left, textTop, 0, 0);
        }
        if (chapDrawable != null) {
            int chapTop = textTop + BOOK_NAME_HEIGHT;
            chapDrawable.setBounds(single.left, chapTop, single.right, chapTop + CHAP_TEXT_HEIGHT);
            chapDrawable.setLayout(single.left, chapTop - Util.dipToPixel2(2), 0, 0);
        }
        if (kocDrawable != null) {
            // The overlay band covers the bottom CHAP_TEXT_HEIGHT plus 4dp of the cover itself,
            // not the text area below.
            int kocTop = single.bottom - CHAP_TEXT_HEIGHT - Util.dipToPixel2(4);
            kocDrawable.setBounds(single.left, kocTop, single.right, single.bottom);
            kocDrawable.setLayout(single.left + Util.dipToPixel2(4), kocTop - Util.dipToPixel2(2), Util.dipToPixel2(4), 0);
        }
    }

    // ------------------------------------------------------------------
    // 内容
    // ------------------------------------------------------------------

    public void clearChild() {
        // Clears books and covers together; covers must be rebuilt with setCover after the new
        // holders are added.
        holders.clear();
        covers.clear();
    }

    public void addChildHolder(ShelfBook book) {
        if (book != null) {
            // A null book is skipped, so later books move up one index and thus one slot.
            holders.add(book);
        }
    }

    public ShelfBook getChildHolderAt(int index) {
        // Out-of-range indexes give null; setCover then still creates a cover, with empty id and
        // name.
        if (index < 0 || index >= holders.size()) {
            return null;
        }
        return holders.get(index);
    }

    public int getChildHolderCount() {
        return holders.size();
    }

    public void setFolder(boolean folder) {
        this.isFolder = folder;
    }

    public void setFolderName(String name) {
        this.folderName = name;
    }

    public String getFolderName() {
        // Never null, because the name is passed to the select-all listener.
        return folderName == null ? "" : folderName;
    }

    public void setFolderBackground(int resId) {
        // The drawable is reloaded only when the resource changes; 0 removes the background.
        if (folderBackgroundRes != resId) {
            folderBackgroundRes = resId;
            folderBackground = resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId);
        }
    }

    /**
     * @param isShelf      书架格子（短剧收藏为 false）
     * @param showPlayIcon 书封上画播放标记（短剧）
     */
    public void setBookShelf(boolean isShelf, boolean showPlayIcon) {
        this.isShelf = isShelf;
        this.showPlayIcon = showPlayIcon;
    }

    public void setDramaType(int type) {
        this.dramaType = type;
    }

    public void setNameDrawable(MultiLineTextDrawable drawable, String text) {
        setNameDrawable(drawable, text, R.color.color_text);
    }

    public void setNameDrawable(MultiLineTextDrawable drawable, String text, int colorRes) {
        nameDrawable = drawable;
        if (drawable != null) {
            drawable.setTextSizeDip(13);
            drawable.setTextColorRes(colorRes);
            drawable.setText(text == null ? "" : text);
        }
        initDrawableBound();
        invalidate();
    }

    public void setChapDrawable(MultiLineTextDrawable drawable, String text) {
        chapDrawable = drawable;
        if (drawable != null) {
            drawable.setTextSizeDip(11);
            drawable.setTextColorRes(R.color.color_999999);
            drawable.setText(text == null ? "" : text);
        }
        initDrawableBound();
        invalidate();
    }

    /**
     * 书名以推广文案显示时，书封底部写上真实书名
     */
    public void setKocDrawable(MultiLineTextDrawable drawable, String text) {
        // Empty text drops the drawable even when one is passed, so no band is drawn.
        kocDrawable = TextUtils.isEmpty(text) ? null : drawable;
        if (kocDrawable != null) {
            kocDrawable.setTextSizeDip(10);
            kocDrawable.setTextColorRes(R.color.white);
            kocDrawable.setText(text);
        }
        initDrawableBound();
        invalidate();
    }

    public void setmImageStatus(ImageStatus status) {
        // Null becomes Normal, and the edit flag is pushed to the covers that already exist;
        // covers created later get it in setCover.
        this.imageStatus = status == null ? ImageStatus.Normal : status;
        for (int i = 0; i < covers.size(); i++) {
            covers.valueAt(i).setEditMode(imageStatus != ImageStatus.Normal);
        }
        invalidate();
    }

    public void setFolderSelectedBookCounts(int count) {
        this.folderSelectedCount = count;
        invalidate();
    }

    public void setBookCounts(int count) {
        this.bookCounts = count;
    }

    /**
     * 整批移入文件夹后更新本数，再继续后续流程
     */
    public void setPushFolderBookCount(int count, Runnable callback) {
        // The callback runs synchronously after invalidate, before the cell has actually redrawn.
        this.bookCounts = count;
        invalidate();
        if (callback != null) {
            callback.run();
        }
    }

    public void setOnFolderSelectAllListener(NameChangeListener listener) {
        this.onFolderSelectAllListener = listener;
    }

    public void setExposeEvent(ShelfBook book) {
        this.mExposeEvent = book;
    }

    /**
     * 上报当前格子的曝光，格子未显示时不报
     */
    public boolean manualTriggerExposure() {
        // Nothing is sent without an event or while the cell is not shown (itself and all
        // ancestors visible and attached); true only after the event is handed to the tracker.
        if (mExposeEvent == null || !isShown()) {
            return false;
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("item_id", mExposeEvent.getItemId());
            obj.put("item_type", mExposeEvent.getItemType());
            obj.put("content_style", mExposeEvent.getContentStyle());
            obj.put("position", mExposeEvent.getShowLocation());
            obj.put("pos_number", mExposeEvent.getPosNumber());
            SensorsDataHelper.trackEvent2(SensorsDataHelper.V3_GET_ITEM, obj);
            return true;
        } catch (Exception e) {
            // Any failure while reading the event fields, building the JSON or tracking is logged
            // and reported as false.
            LOG.e(e);
            return false;
        }
    }

    /**
     * 复用格子前清空文字与状态；书与书封留到 {@link #clearChild()}，调用方先读出旧书再清
     */
    public void reset() {
        // Animations are cancelled first so their update listeners stop touching bgScale and
        // transProgress; holders, covers, folder background, isShelf and the other listeners are
        // left as they are.
        resetAnimation();
        isFolder = false;
        folderName = null;
        nameDrawable = null;
        chapDrawable = null;
        kocDrawable = null;
        imageStatus = ImageStatus.Normal;
        folderSelectedCount = 0;
        bookCounts = 0;
        showPlayIcon = false;
        mExposeEvent = null;
        mIStartViewVisibleListener = null;
        isActionUp = false;
        isSingleBookMerge = false;
    }

    // ------------------------------------------------------------------
    // 书封
    // ------------------------------------------------------------------

    public BookCoverDrawable getBookCoverDrawable() {
        // Folders have no SLOT_SINGLE cover, so slot 0 stands in; null when neither exists.
        BookCoverDrawable cover = covers.get(SLOT_SINGLE);
        return cover != null ? cover : covers.get(0);
    }

    /**
     * 设置一个槽位的书封
     *
     * @param slot          0~3 文件夹内位置，{@link #SLOT_SINGLE} 单本书
     * @param defaultBitmap 封面未取到时的默认图
     * @param coverPath     封面本地路径
     */
    public void setCover(Context context, int slot, Bitmap defaultBitmap, String coverPath, boolean isUpdateCover,
                         boolean currentSelect, boolean newChapter, boolean isPlayingVoice) {
        // A single cover always reads the first holder; a folder slot reads the holder with the
        // same index.
        ShelfBook book = slot == SLOT_SINGLE ? getChildHolderAt(0) : getChildHolderAt(slot);
        // Must be set before creatDrawable, because that is where the new drawable gets its key.
        pendingSlot = slot;
        // A missing book gives type 0, empty id, no download state and empty title; the cover
        // counts as an online book only when the id is positive.
        creatDrawable(context, book == null ? 0 : book.mBookType, coverPath, book == null ? "" : String.valueOf(book.mBookId),
                defaultBitmap, book == null ? null : book.bookStatus, currentSelect, isShelf, (byte) 0, 2, 0, 0,
                book == null ? "" : book.getName(), book != null && book.mBookId > 0, true, false, false, false, false,
                false, false, "");
        BookCoverDrawable cover = covers.get(slot);
        if (cover != null) {
            // The new-chapter dot is only kept for the single slot, never inside a folder.
            cover.setNewChapter(newChapter && slot == SLOT_SINGLE);
            cover.setEditMode(imageStatus != ImageStatus.Normal);
        }
        // Gives the new cover its bounds; until then its bounds are empty and it would draw
        // nothing.
        initDrawableBound();
        if (book != null) {
            // Loads the real bitmap; the default bitmap shows until it arrives.
            setCover(book, slot);
        }
        invalidate();
    }

    protected void creatDrawable(Context context, int product, String path, String id, Bitmap bitmap, BookDownloadState bookState,
                                 boolean currentSelect,
                                 boolean isShelf,
                                 byte commentLineStyle,
                                 int commentLineMax,
                                 int coverBackgroundAnim,
                                 int resId,
                                 String defaultText,
                                 boolean isOnlineBook,
                                 boolean appPresent,
                                 boolean authorIcon,
                                 boolean emptyCover,
                                 boolean autoNext,
                                 boolean botNotice,
                                 boolean vipIcon,
                                 boolean showNotice,
                                 String noticeHint) {
        BookCoverDrawable drawable = new BookCoverDrawable(context, path, id, bitmap, bookState, currentSelect, isShelf,
                commentLineStyle, commentLineMax, coverBackgroundAnim, resId, defaultText, authorIcon);
        drawable.setOnlineBook(isOnlineBook);
        drawable.setEmptyCover(emptyCover);
        drawable.bindView(appPresent, this);
        // Replaces any cover already in this slot.
        covers.put(pendingSlot, drawable);
    }

    /**
     * 取封面：内存缓存、本地文件，都没有时从网络下载到书的封面路径
     */
    protected void setCover(ShelfBook book, int content) {
        // Books with an id but no path get one from the manager; books with neither return here
        // and keep the default bitmap.
        if (TextUtils.isEmpty(book.mCoverPath) && book.mBookId > 0) {
            book.mCoverPath = BookshelfManager.getCoverPath(book.mBookType, book.mBookId);
        }
        if (TextUtils.isEmpty(book.mCoverPath)) {
            return;
        }
        Rect r = getSlotBounds(content);
        // Cache lookup and decode are both sized to the slot, so a folder's small covers ask for
        // small bitmaps.
        Bitmap bitmap = VolleyLoader.getInstance().getCachedBitmap(book.mCoverPath, r.width(), r.height());
        // On a cache miss, an existing local file is decoded and put in the cache for the next
        // cell showing this book.
        if (BM.isRecycle(bitmap) && FILE.isExist(book.mCoverPath)) {
            bitmap = VolleyLoader.getInstance().get(book.mCoverPath, r.width(), r.height());
            if (!BM.isRecycle(bitmap)) {
                VolleyLoader.getInstance().addCache(book.mCoverPath, bitmap);
            }
        }
        if (!BM.isRecycle(bitmap)) {
            applyCover(content, bitmap);
        } else if (book.mBookId > 0) {
            loadImage(book, content);
        }
    }

    protected void loadImage(final ShelfBook book, final int content) {
        Rect r = getSlotBounds(content);
        // The loader gets the cover URL built from type and id, the book's local cover path and
        // the slot size.
        VolleyLoader.getInstance().get(this, BookshelfManager.getCoverUrl(book.mBookType, book.mBookId), book.mCoverPath,
                new ImageListener() {
                    // Errors are ignored, so the default bitmap stays.
                    @Override
                    public void onErrorResponse(ErrorVolley error) {
                    }

                    @Override
                    public void onResponse(ImageContainer response, boolean isImmediate) {
                        // 下载期间格子可能已换成别的书，只在封面路径仍一致时使用
                        ShelfBook holder = content == SLOT_SINGLE ? getChildHolderAt(0) : getChildHolderAt(content);
                        // A null path on the requesting book or a missing current holder also
                        // discards the result.
                        if (response != null && !BM.isRecycle(response.mBitmap) && holder != null
                                && book.mCoverPath != null && book.mCoverPath.equals(holder.mCoverPath)) {
                            applyCover(content, response.mBitmap);
                        }
                    }
                }, r.width(), r.height(), content);
    }

    private void applyCover(int slot, Bitmap bitmap) {
        BookCoverDrawable cover = covers.get(slot);
        if (cover != null) {
            cover.setCoverBitmap(bitmap);
        }
        // Redraws on the next animation frame even when the slot no longer has a cover.
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * 按下时书封变暗
     */
    public void setDrawableColorFilter(boolean pressed) {
        ColorMatrixColorFilter filter = null;
        if (pressed) {
            ColorMatrix matrix = new ColorMatrix();
            // RGB scaled to 80%, alpha kept: a pixel (200, 100, 50) is drawn as (160, 80, 40). A
            // release passes null, which removes the darkening.
            matrix.setScale(0.8f, 0.8f, 0.8f, 1f);
            filter = new ColorMatrixColorFilter(matrix);
        }
        for (int i = 0; i < covers.size(); i++) {
            covers.valueAt(i).setColorFilter(filter);
        }
        invalidate();
    }

    // ------------------------------------------------------------------
    // 动画
    // ------------------------------------------------------------------

    public void setIBgAnimationListener(ModeChangeListener listener) {
        this.mIBgAnimationListener = listener;
    }

    public void setmITransAnimationListener(PageChangeListener listener) {
        this.mITransAnimationListener = listener;
    }

    public void setmIStartViewVisibleListener(StatusChangeListener listener) {
        this.mIStartViewVisibleListener = listener;
    }

    public void setEnlargeBgAnimArgs() {
        // Starts from the current scale so a reversal mid-animation does not jump: at 1.05 an
        // enlarge runs from 1.05 to 1.1.
        bgScaleFrom = bgScale;
        bgScaleTo = BG_SCALE_ENLARGE;
    }

    public void setReduceBgAnimArgs() {
        bgScaleFrom = bgScale;
        bgScaleTo = 1f;
    }

    /**
     * 单本书变文件夹：书封缩到第一个小书封的位置
     */
    public void setSingleBookAnimArgs() {
        // Progress starts at 0, so nothing moves until startTrans drives it.
        singleTrans = true;
        transProgress = 0f;
    }

    /**
     * 书放进已有文件夹
     */
    public void setBookInFoldAnimArgs() {
        singleTrans = false;
        transProgress = 0f;
    }

    public void startBGChangeAnimation(long duration) {
        // Cancelling marks the old run as cancelled, so its end callback is not sent.
        if (bgAnimator != null) {
            bgAnimator.cancel();
        }
        bgAnimator = ValueAnimator.ofFloat(bgScaleFrom, bgScaleTo);
        bgAnimator.setDuration(duration);
        bgAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bgScale = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        bgAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationStart(Animator animation) {
                if (mIBgAnimationListener != null) {
                    // VALUE_ONE is sent on start, VALUE_TWO only when a run ends without being
                    // cancelled.
                    mIBgAnimationListener.onModeChanged(ModeChangeListener.VALUE_ONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled && mIBgAnimationListener != null) {
                    mIBgAnimationListener.onModeChanged(ModeChangeListener.VALUE_TWO);
                }
            }
        });
        bgAnimator.start();
    }

    public void startTransAnimation(long duration) {
        startTrans(duration);
    }

    public void startSigleTransAnimation(long duration) {
        // Forces the single-cover movement; startTransAnimation keeps whatever the last setup call
        // chose.
        singleTrans = true;
        startTrans(duration);
    }

    private void startTrans(long duration) {
        if (transAnimator != null) {
            transAnimator.cancel();
        }
        transAnimator = ValueAnimator.ofFloat(0f, 1f);
        transAnimator.setDuration(duration);
        transAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                transProgress = (Float) animation.getAnimatedValue();
                // The same run also moves the background between bgScaleFrom and bgScaleTo: from
                // 1.1 to 1 at progress 0.5 gives 1.05.
                bgScale = bgScaleFrom + (bgScaleTo - bgScaleFrom) * transProgress;
                invalidate();
            }
        });
        transAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationStart(Animator animation) {
                if (mITransAnimationListener != null) {
                    // 1 is sent on start, 2 only when the run ends without being cancelled.
                    mITransAnimationListener.onPageChanged(1);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled && mITransAnimationListener != null) {
                    mITransAnimationListener.onPageChanged(2);
                }
            }
        });
        transAnimator.start();
    }

    /**
     * Cancelling goes through the cancel callbacks first, so neither listener gets its end value
     * from these runs.
     */
    public void resetAnimation() {
        if (bgAnimator != null) {
            bgAnimator.cancel();
            bgAnimator = null;
        }
        if (transAnimator != null) {
            transAnimator.cancel();
            transAnimator = null;
        }
        // Scale, progress and flags go back to the resting state; isActionUp and isSingleBookMerge
        // are left to reset.
        bgScale = 1f;
        bgScaleFrom = 1f;
        bgScaleTo = 1f;
        transProgress = 0f;
        singleTrans = false;
        isBgEnlarge = false;
        mIsShowEnlargeBg = false;
    }

    // ------------------------------------------------------------------
    // 绘制与触摸
    // ------------------------------------------------------------------

    @Override
    protected void onDraw(Canvas canvas) {
        drawBook(canvas);
        // Sent on every draw while the cell is visible, not just the first one.
        if (mIStartViewVisibleListener != null && getVisibility() == View.VISIBLE) {
            mIStartViewVisibleListener.onStatusChanged(1);
        }
    }

    protected void drawBook(Canvas canvas) {
        Rect single = singleBounds();
        boolean folder = isFolder || isFolderView();
        // The background is drawn for folders, and for a single book only while the enlarged
        // background is shown during a drag.
        if ((folder || mIsShowEnlargeBg) && folderBackground != null) {
            // Half the extra size on each side: a 270px wide cover at scale 1.1 gains 13.5px,
            // truncated to 13px left and right.
            float dw = single.width() * (bgScale - 1f) / 2f;
            float dh = single.height() * (bgScale - 1f) / 2f;
            folderBackground.setBounds((int) (single.left - dw), (int) (single.top - dh),
                    (int) (single.right + dw), (int) (single.bottom + dh));
            folderBackground.draw(canvas);
        }
        if (folder) {
            for (int slot = 0; slot < 4; slot++) {
                BookCoverDrawable cover = covers.get(slot);
                if (cover != null) {
                    // Small covers are forced to Normal so none of them draws its own selection
                    // mark; the folder draws one mark for all.
                    cover.setImageStatus(ImageStatus.Normal);
                    cover.draw(canvas);
                }
            }
            drawFolderMark(canvas, single);
        } else {
            BookCoverDrawable cover = covers.get(SLOT_SINGLE);
            if (cover != null) {
                cover.setImageStatus(imageStatus);
                // While the cell turns into a folder, the cover is drawn at a rect interpolated
                // towards slot 0, then put back so later layout reads the normal bounds.
                if (singleTrans && transProgress > 0f) {
                    // 单本书缩向文件夹第一个位置
                    Rect target = getSlotBounds(0);
                    // Each edge moves linearly: with left at 20, slot 0 left at 38 and progress
                    // 0.5, the left edge is at 29.
                    int l = (int) (single.left + (target.left - single.left) * transProgress);
                    int t = (int) (single.top + (target.top - single.top) * transProgress);
                    int r = (int) (single.right + (target.right - single.right) * transProgress);
                    int b = (int) (single.bottom + (target.bottom - single.bottom) * transProgress);
                    cover.setCoverBounds(l, t, r, b);
                    cover.draw(canvas);
                    cover.setCoverBounds(single.left, single.top, single.right, single.bottom);
                } else {
                    cover.draw(canvas);
                }
            }
            // The play mark and the real-title band are drawn only for single books, above the
            // cover.
            if (showPlayIcon) {
                drawPlayIcon(canvas, single);
            }
            if (kocDrawable != null) {
                kocDrawable.draw(canvas);
            }
        }
        // Name and chapter text are drawn in both modes; a folder's text is whatever was set
        // through these drawables.
        if (nameDrawable != null) {
            nameDrawable.draw(canvas);
        }
        if (chapDrawable != null) {
            chapDrawable.draw(canvas);
        }
    }

    /**
     * 编辑态文件夹右上角：未全选为空圈，有选中时显示已选本数
     */
    private void drawFolderMark(Canvas canvas, Rect single) {
        // No mark outside edit mode.
        if (imageStatus == ImageStatus.Normal) {
            return;
        }
        int r = Util.dipToPixel2(9);
        float cx = single.right - r - Util.dipToPixel2(4);
        float cy = single.top + r + Util.dipToPixel2(4);
        paint.setStyle(Paint.Style.FILL);
        // With any book selected, a red circle shows the count; with none, an empty circle
        // matching the single-book edit mark.
        if (folderSelectedCount > 0) {
            paint.setColor(0xFFE8544D);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setColor(0xFFFFFFFF);
            paint.setTextSize(Util.dipToPixel2(11));
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Centres the digits vertically: ascent -24 and descent 6 put the baseline at cy + 9.
            canvas.drawText(String.valueOf(folderSelectedCount), cx, cy - (fm.ascent + fm.descent) / 2, paint);
        } else {
            paint.setColor(0x33000000);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Util.dipToPixel2(1.5f));
            paint.setColor(0xFFFFFFFF);
            canvas.drawCircle(cx, cy, r, paint);
        }
    }

    private void drawPlayIcon(Canvas canvas, Rect single) {
        int r = Util.dipToPixel2(14);
        float cx = single.centerX();
        float cy = single.centerY();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x66000000);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(0xFFFFFFFF);
        playPath.reset();
        // Triangle with its left edge a third of the radius left of centre and its tip half a
        // radius right of centre.
        playPath.moveTo(cx - r / 3f, cy - r / 2f);
        playPath.lineTo(cx + r / 2f, cy);
        playPath.lineTo(cx - r / 3f, cy + r / 2f);
        playPath.close();
        canvas.drawPath(playPath, paint);
    }

    /**
     * 编辑态点文件夹右上角选择圈：全选/全不选文件夹内的书
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only folders in edit mode with a listener take over touches here; everything else goes
        // to the normal ImageView handling.
        if (isFolder && imageStatus != ImageStatus.Normal && onFolderSelectAllListener != null) {
            Rect single = singleBounds();
            // 30dp square at the top-right, larger than the drawn 9dp circle, so the mark is easy
            // to hit.
            int size = Util.dipToPixel2(30);
            tmpRect.set(single.right - size, single.top, single.right, single.top + size);
            if (tmpRect.contains(event.getX(), event.getY())) {
                // The listener runs once, on release, with the folder name; all events in the
                // square are consumed so no click or long press fires for them.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    onFolderSelectAllListener.onNameChanged(getFolderName());
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
