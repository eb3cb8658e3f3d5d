/*
 * Shows shelf items in a grid and lets the user long-press a cover and carry a bitmap copy of it
 * in a full-screen popup. The item can then be reordered, merged with another book into a new
 * folder, put into an existing folder, or dropped back on the shelf, with each result written
 * through DBAdapter. Drags that begin in this grid start in startDrag and report through
 * folderDropListener and touchMoveListener. Items handed in by startDragBook report through
 * touchActionListener and may be inserted once by insertBookAt. downPosition, dragState,
 * hoverPosition, isAnimationIdle and isScrollEnabled are shared by both paths, and
 * autoScrollRunnable scrolls near the edges.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

import com.dj.cihuai.R;
import com.dj.cihuai.shelf.FolderStateHolder;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DIP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.bookshelf.item.ShelfBook;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.ui.Interface.ModeChangeListener;
import com.torbedor.iReader.bookshelf.ui.Interface.IndexCallback;
import com.torbedor.iReader.bookshelf.ui.Interface.HideCallback;
import com.torbedor.iReader.bookshelf.ui.Interface.PageChangeListener;
import com.torbedor.iReader.bookshelf.ui.Interface.StatusChangeListener;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.bookshelf.ui.ShelfModeManager;
import com.torbedor.iReader.bookshelf.ui.BookshelfLayoutUtil;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MultiPackageUtil;
import com.torbedor.iReader.tools.Util;

/**
 * Many fields used here, such as downPosition, dragView, shelfItem, popupWindow, lastDropIndex,
 * rowCount, itemCount, columnCount and lastDragIndex, are declared in AbsViewGridBookShelf, not in
 * this class.
 */
public class ViewGridBookShelf extends AbsViewGridBookShelf implements NestedScrollingChild {
    private static final int FLAG_ON = 1;
    private static final int FLAG_OFF = 0;
    /**
     * Set once in initView from getDragSpacing. getExtraOffset returns it, and autoScrollRunnable
     * subtracts it from the view height when deciding whether the last row still reaches the
     * bottom edge.
     */
    private int bottomPadding;
    private Drawable layerCenterDrawable;
    private Drawable topBgDrawable;
    private Drawable layerDockDrawable;
    private DrawFinishListener drawListener;
    private Paint backgroundPaint;
    private ActivityBase activity;
    private ViewShelfHeadParent headParent;
    /**
     * Created empty in initView. canStartDrag accepts an ACTION_DOWN only when its point lies
     * inside this rectangle.
     */
    private Rect hitRect;
    /**
     * Holds the grid's window y from the previous draw. updateShelfLocation compares it with
     * lastDragIndex and stops measuring once two draws agree; -1 means nothing has been measured
     * yet.
     */
    protected int headerHeight = -1;
    /**
     * While true, updateShelfLocation skips its work. resetDragFlags clears it, and
     * setLayoutPending sets it from outside.
     */
    private boolean layoutPending;
    /**
     * Set by startDragBook. While it is true, onDragMove ignores moves and onDragDrop stores a
     * copy of the event in pendingEvent instead of dropping.
     */
    public boolean touchDisabled;
    private NestedScrollingChildHelper nestedScrollHelper;
    /**
     * Recomputed from the cover offsets in every onLayout.
     */
    private int contentOffsetTop;
    private int pendingPosition = -1;
    /**
     * Adapter position of the cover currently highlighted as a merge target, or -1. clearHoverBook
     * unhighlights that cover and resets this field.
     */
    private int hoverPosition = -1;
    /**
     * -1 when the finger is not over another cell, 0 when it is inside another cell's cover
     * rectangle, and 1 when it is over another cell but outside its cover. A release in state 0
     * merges with the target; any other state drops the item on the shelf or returns it to its
     * slot.
     */
    private int dragState = -1;
    /**
     * Scale the drag view currently shows. Each scale animation starts from this value, and the
     * animation-end cases in touchMoveListener set it to 1.1 or 1.0 once an enlarge or shrink
     * finishes.
     */
    private float dragScale = 1.0F;
    /**
     * insertBookAt sets this after its single insertion, so later calls return false and
     * onDragMove falls through to moveDraggedBook. startDragBook clears it.
     */
    private boolean reordering = false;
    /**
     * True when the picked-up cell is a folder. A folder is never merged, so handleTouchMove and
     * handleDragMove skip the hover and merge paths for it, and moveBookInShelf reorders it by
     * class name instead of by id.
     */
    private boolean draggingFromFolder;
    /**
     * A copy made with MotionEvent.obtain, so it has to be recycled. resetDragFlags recycles it
     * and clears the field.
     */
    private MotionEvent pendingEvent;
    /**
     * Registered on the fragment by registerShelfListener. Index 2 replays the drop deferred in
     * pendingEvent; every other index is ignored.
     */
    private com.torbedor.iReader.bookshelf.ui.Interface.IndexSelectListener dragStateListener = new com.torbedor.iReader.bookshelf.ui.Interface.IndexSelectListener() {
        @Override
        public void onIndexSelected(int index) {
            if (index == 2 && pendingEvent != null) {
                onDragDrop(pendingEvent);
            }

        }
    };
    private com.torbedor.iReader.bookshelf.ui.Interface.TouchActionListener touchActionListener = new com.torbedor.iReader.bookshelf.ui.Interface.TouchActionListener() {
        @Override
        public void onTouchAction(int action, MotionEvent event, float lastY, long lastTime) {
            if (action != 1) {
                if (action == 2 && dragView != null && dragView.isShown()) {
                    onDragDrop(event);
                }
            } else if (dragView != null && dragView.isShown()) {
                onDragMove(event, lastY, lastTime);
            }

        }
    };
    /**
     * Source 1 freezes reordering by clearing isScrollEnabled, and source 2 turns it back on and
     * handles an action code. The codes 10, 12, 13, 14, 15 and 31 are the same values this class
     * passes as the ninth argument of startMoveAnimation. Each case therefore runs after its
     * matching animation: pick-up, return to slot, enlarge, shrink, fly off-screen and drop on the
     * shelf.
     */
    private com.torbedor.iReader.bookshelf.ui.Interface.ActionCallback touchMoveListener = new com.torbedor.iReader.bookshelf.ui.Interface.ActionCallback() {
        @Override
        public void onActionCallback(int source, int action, int position) {
            if (source != 1) {
                if (source == 2) {
                    isScrollEnabled = true;
                    switch (action) {
                        // Pick-up finished. The drag view stops settling, its scale is recorded as
                        // 1.1 to match the animation's end value, and the source cover loses its
                        // color filter and mark.
                        case 10:
                            dragView.settling = false;
                            dragScale = 1.1F;
                            resetHighlightedBook();
                            return;
                        // The item is back on its own visible slot. Auto-scroll stops, the adapter
                        // selection is cleared with -100, and restoreBookView shows the original
                        // cell again before the popup closes.
                        case 12:
                            cancelAutoScroll();
                            dragView.moving = false;
                            if (dragListener != null) {
                                dragListener.setSelectedIndex(-100);
                            }

                            restoreBookView();
                            return;
                        // Records the end scale, so the next startMoveAnimation starts from the
                        // size actually on screen instead of jumping.
                        case 13:
                            dragScale = 1.1F;
                            return;
                        case 14:
                            dragScale = 1.0F;
                            return;
                        // The item flew above or below the screen because its slot was off-screen.
                        // The popup is dismissed on a later pass of the message loop, after this
                        // callback has returned.
                        case 15:
                            cancelAutoScroll();
                            dragView.moving = false;
                            if (dragListener != null) {
                                dragListener.setSelectedIndex(-100);
                            }

                            post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissDragPopup();
                                }
                            });
                            return;
                        // Dropped on the shelf. The book's class becomes the shelf literal, and
                        // position is written as the fourth argument of updateShelfItemAll.
                        // dropBookOnShelf passes its chosen order as the last startMoveAnimation
                        // argument together with code 31.
                        case 31:
                            dragView.moving = false;
                            long bookId = shelfItem.mID;
                            shelfItem.mBookClass = "书架";
                            DBAdapter.getInstance().updateBookClass(bookId, "书架");
                            DBAdapter.getInstance().updateShelfItemAll(bookId, "书架", -1, position, 1);
                            if (dragListener != null) {
                                dragListener.setSelectedIndex(-100);
                            }

                            finishDragInFolder();
                            return;
                        default:
                            return;
                    }
                }
            } else {
                isScrollEnabled = false;
            }

        }
    };
    /**
     * Installed by startDrag for drags that begin inside this grid. Action 1 is a move handled by
     * handleTouchMove, and action 2 is the release handled by handleDragMove.
     */
    private com.torbedor.iReader.bookshelf.ui.Interface.TouchEndListener folderDropListener = new com.torbedor.iReader.bookshelf.ui.Interface.TouchEndListener() {
        @Override
        public void onTouchEnd(int action, MotionEvent event) {
            if (action != 1) {
                if (action == 2) {
                    handleDragMove();
                }
            } else {
                handleTouchMove(event);
            }

        }
    };
    // Scrolls the grid while the dragged book is held near the bottom or top edge.
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // The downward branch needs the finger's screen y to be past itemCount and the grid to
            // still have room to scroll. That holds when the last item is not shown yet, or when
            // the last child's top plus CACHE_STAMP is below the height minus bottomPadding. It
            // stops at once if the fragment's smoothToOriginal returns false. While scrolling,
            // isPopupShown makes handleTouchMove and onDragMove skip their hit tests. Each tick
            // scrolls dragMarginPx over 10 ms and posts itself again.
            if (dragView != null && dragView.isShown() && (getLastVisiblePosition() != getCount() - 1 || getChildAt(ViewGridBookShelf.this.getLastVisiblePosition() - ViewGridBookShelf.this.getFirstVisiblePosition()).getTop() + BookImageView.CACHE_STAMP > ViewGridBookShelf.this.getHeight() - bottomPadding) && ViewGridBookShelf.this.rawDragY > ViewGridBookShelf.this.itemCount) {
                if (ViewGridBookShelf.this.shelfFragment != null && !ViewGridBookShelf.this.shelfFragment.smoothToOriginal()) {
                    return;
                }

                ViewGridBookShelf.this.isPopupShown = true;
                ViewGridBookShelf.this.smoothScrollBy(AbsViewGridBookShelf.dragMarginPx, 10);
                ViewGridBookShelf.this.postDelayed(this, 10L);
                // The cell under the finger keeps changing while the grid scrolls, so the drag
                // view goes back to full size and any hover highlight is dropped.
                ViewGridBookShelf.this.enlargeDragView();
                ViewGridBookShelf.this.clearHoverBook();
            } else if (dragView != null && dragView.isShown() && ViewGridBookShelf.this.rawDragY < ViewGridBookShelf.this.rowCount && (ViewGridBookShelf.this.getFirstVisiblePosition() != 0 || ViewGridBookShelf.this.getChildAt(0).getTop() < ViewGridBookShelf.this.getPaddingTop())) {
                boolean scrollNext = true;
                ViewGridBookShelf.this.isPopupShown = true;
                int scrollOffset = -AbsViewGridBookShelf.dragMarginPx;
                // Near the top, only the remaining gap is scrolled and the runnable does not
                // repeat. With dragMarginPx 30 and the first child's top 12 px above the top
                // padding, the gap of -12 is greater than -30, so the grid scrolls by -12 and
                // isPopupShown is cleared.
                if (ViewGridBookShelf.this.getFirstVisiblePosition() == 0 && ViewGridBookShelf.this.getChildAt(0).getTop() < 0 && ViewGridBookShelf.this.getChildAt(0).getTop() - ViewGridBookShelf.this.getPaddingTop() > scrollOffset) {
                    scrollNext = false;
                    scrollOffset = ViewGridBookShelf.this.getChildAt(0).getTop() - ViewGridBookShelf.this.getPaddingTop();
                }

                ViewGridBookShelf.this.smoothScrollBy(scrollOffset, 10);
                if (scrollNext) {
                    ViewGridBookShelf.this.postDelayed(this, 10L);
                } else {
                    ViewGridBookShelf.this.isPopupShown = false;
                }

                ViewGridBookShelf.this.enlargeDragView();
                ViewGridBookShelf.this.clearHoverBook();
            } else {
                // The finger is in neither edge band, so the auto-scroll state ends without
                // posting again.
                ViewGridBookShelf.this.isPopupShown = false;
            }
        }
    };
    /**
     * notifyDataChanged calls this after each database change so the owner can reload the adapter.
     * The shift animations that follow wait for the next pre-draw, after the reload has been
     * requested.
     */
    private com.torbedor.iReader.bookshelf.ui.Interface.RefreshCallback refreshListener;

    public ViewGridBookShelf(Context context) {
        super(context);
        this.initView(context, (AttributeSet) null, 0);
    }

    public void onHeaderChanged(int header) {
    }

    /**
     * Returns false for every index, so the null checks on getChildAt after each call are what
     * stop an index outside the visible children.
     */
    private boolean isChildIndexInvalid(int i) {
        return false;
    }

    /**
     * Does nothing for a null view or one that is already highlighted. Calling it on every move
     * over the same cover therefore starts the 200 ms highlight only once.
     */
    private void highlightBook(BookImageView bookImageView) {
        if (bookImageView != null) {
            if (!bookImageView.highlighted) {
                bookImageView.highlighted = true;
                bookImageView.animating = true;
                bookImageView.prepareHighlight();
                bookImageView.animateHighlight(200L);
            }
        }
    }

    /**
     * pending marks the drag view as shrunk, and this method animates only then. It scales from
     * dragScale to 1.1 in place over 200 ms with tag 13, and touchMoveListener then records the
     * new scale. The flag keeps repeated calls from restarting the animation.
     */
    private void enlargeDragView() {
        if (dragView != null && dragView.pending) {
            dragView.pending = false;
            float offsetX = downRawX;
            dragView.startMoveAnimation(offsetX, offsetX, getDragY(), getDragY(), dragScale, 1.1F, 200L, 13, -1);
        }

    }

    /**
     * Counterpart of enlargeDragView. It runs only when the view is not already shrunk, scales to
     * 0.95 over 200 ms with tag 14, and keeps x and y fixed at the current drag point.
     */
    private void shrinkDragView() {
        if (dragView != null && !dragView.pending) {
            dragView.pending = true;
            float offsetX = downRawX;
            dragView.startMoveAnimation(offsetX, offsetX, getDragY(), getDragY(), dragScale, 0.95F, 200L, 14, -1);
        }

    }

    /**
     * Undoes the selected look on the picked-up cell at downPosition by clearing its cover color
     * filter and calling markItem with 0. It needs dataHolder to have been set through
     * setFolderListener; otherwise it changes nothing.
     */
    private void resetHighlightedBook() {
        int index = this.downPosition - this.getFirstVisiblePosition();
        if (this.isChildIndexInvalid(index)) {
            return;
        }
        BookImageView bookImageView = (BookImageView) this.getChildAt(index);
        if (dataHolder == null || bookImageView == null) {
            return;
        }

        BookCoverDrawable coverDrawable = bookImageView.getCoverDrawable();
        if (coverDrawable != null) {
            coverDrawable.setColorFilter(null);
        }
        dataHolder.markItem(bookImageView, 0);
    }

    /**
     * The reverse of highlightBook. animating stays true until the view reports mode 2. A one-shot
     * listener then clears the flag and removes itself, but only for cells that are not folders.
     */
    private void unhighlightBook(final BookImageView bookView) {
        if (bookView != null) {
            if (bookView.highlighted) {
                bookView.highlighted = false;
                bookView.animating = true;
                bookView.setModeChangeListener(new ModeChangeListener() {
                    @Override
                    public void onModeChanged(int mode) {
                        if (mode == 2 && !bookView.isFolder) {
                            bookView.animating = false;
                            bookView.setModeChangeListener(null);
                        }
                    }
                });
                bookView.playEnterAnimation();
                bookView.animateHighlight(200L);
            }
        }
    }

    private float getDragOffsetX() {
        return downRawY;
    }

    /**
     * The popup's dismiss listener nulls popupWindow, so a second call finds null and does
     * nothing. Exceptions from dismiss are printed and swallowed so the rest of the cleanup still
     * runs.
     */
    private void dismissDragPopup() {
        try {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * downRawX and downRawY are grid-local points used for hit tests. y is shifted up by the
     * cover's bottom margin and the header height, so the test follows the cover rather than the
     * fingertip: with y 900, margin 20 and header 100, downRawY is 780. rawDragY adds the status
     * bar delta, and autoScrollRunnable compares it with rowCount and itemCount.
     */
    private void recordTouchPosition(MotionEvent event) {
        downRawX = event.getX();
        downRawY = event.getY() - BookshelfLayoutUtil.getCoverMarginBottom() - com.torbedor.iReader.bookshelf.ui.ViewShelfHeadParent.HEADER_HEIGHT;
        rawDragY = event.getY() + IMenu.getDetaStatusBar();
    }


    /**
     * Inserts an item dragged in from outside the grid. It works only while downPosition is -1 and
     * reordering is false, and returns false otherwise. For a folder or ordinary book target, the
     * range from that target's order to the last order goes to
     * updateShelfOrderByFolderPlus1FromTo, and the item then takes the target's order; with target
     * order 5 and last order 12, the range 5..12 is passed and the item gets 5. For a type 13
     * target, the item gets the last order plus one and nothing is shifted.
     */
    private boolean insertBookAt(final int position) {
        if (this.downPosition == -1 && !this.reordering) {
            int order1 = -1;
            int index = position - this.getFirstVisiblePosition();
            if (!this.isChildIndexInvalid(index)) {
                BookImageView bookImageView = (BookImageView)this.getChildAt(index);
                if (bookImageView != null) {
                    ShelfBook item = bookImageView.getBook(0);
                    if (item != null) {
                        if (bookImageView.isFolder) {
                            order1 = DBAdapter.getInstance().queryShelfOrderByClass(item.mBookClass);
                            int order2 = DBAdapter.getInstance().queryLastOrder();
                            DBAdapter.getInstance().updateShelfOrderByFolderPlus1FromTo(order1, order2);
                        } else if (item.mBookType == 13) {
                            order1 = DBAdapter.getInstance().queryLastOrder() + 1;
                        } else {
                            order1 = DBAdapter.getInstance().queryShelfOrderById(item.mID);
                            int order2 = DBAdapter.getInstance().queryLastOrder();
                            DBAdapter.getInstance().updateShelfOrderByFolderPlus1FromTo(order1, order2);
                        }
                    }
                }
            }

            // No usable target cell or book, so the item goes after the last order. If
            // queryLastOrder returns -1, the order becomes max(0, 0), which is 0.
            if (order1 == -1) {
                order1 = Math.max(0, DBAdapter.getInstance().queryLastOrder() + 1);
            }

            long bookId = this.shelfItem.mID;
            // The dragged item becomes a type 1 shelf entry with the new order, and its old folder
            // is deleted if that left the folder empty.
            DBAdapter.getInstance().updateShelftype(bookId, 1);
            DBAdapter.getInstance().updateShelfOrderById(bookId, order1);
            DBAdapter.getInstance().deleteFolderIfIsEmpty(this.shelfItem.mBookClass);
            // getAdapter must implement IndexCallback, or the cast throws. The selected index
            // tells the adapter which slot the dragged item occupies.
            this.dragListener = (IndexCallback)this.getAdapter();
            this.dragListener.setSelectedIndex(position);
            this.notifyDataChanged();
            // Set before the next layout so that further move events cannot insert a second copy.
            this.reordering = true;
            final ViewTreeObserver observer = this.getViewTreeObserver();
            // Runs once, after the reloaded adapter has laid out. The item now lives at position,
            // so downPosition is updated here, and the cells from the last visible one to it are
            // animated. The animation is skipped when the shelf holds a single item.
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    observer.removeOnPreDrawListener(this);
                    downPosition = position;
                    int lastVisible = getLastVisiblePosition();
                    if (BookshelfManager.getShelfData().getCount() > 1) {
                        animateShift(lastVisible, downPosition);
                    }

                    return true;
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shared by all three constructors. The context is cast to ActivityBase, so this view can only
     * be created inside such an activity. It sets up padding, themed drawables, nested scrolling
     * and the click and long-click handlers.
     */
    private void initView(Context context, AttributeSet attrs, int defStyle) {
        this.activity = (ActivityBase)context;
        bottomPadding = getDragSpacing();
        hitRect = new Rect();
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        // -1 is the ARGB value 0xFFFFFFFF, which is opaque white.
        backgroundPaint.setColor(-1);
        nestedScrollHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
        loadDragDrawables();
        applyGridPadding();
        // Children are not clipped to the padding, so covers near the edges can draw into it.
        setClipToPadding(false);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click counts only when position equals downPosition and downPosition is inside
                // the visible range. Any other click is tracked for analytics but takes no action.
                if (ViewGridBookShelf.this.downPosition == position && ViewGridBookShelf.this.downPosition <= ViewGridBookShelf.this.getLastVisiblePosition() && ViewGridBookShelf.this.downPosition >= ViewGridBookShelf.this.getFirstVisiblePosition()) {
                    if (adapter != null) {
                        adapter.onItemAction(view, 0);
                    }
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears the state left by any earlier drag before deciding, and recycles a
                // leftover pendingEvent.
                resetDragFlags();
                // Handles a long press outside edit mode on the visible cell at downPosition.
                // Returning true consumes the press so no click follows it; false reports it as
                // not handled.
                if (!isEditMode && ViewGridBookShelf.this.downPosition == position && ViewGridBookShelf.this.downPosition <= ViewGridBookShelf.this.getLastVisiblePosition() && ViewGridBookShelf.this.downPosition >= ViewGridBookShelf.this.getFirstVisiblePosition()) {
                    int index = ViewGridBookShelf.this.downPosition - ViewGridBookShelf.this.getFirstVisiblePosition();
                    if (!ViewGridBookShelf.this.isChildIndexInvalid(index) && ViewGridBookShelf.this.getChildAt(index) instanceof BookImageView) {
                        BookImageView bookView = (BookImageView) ViewGridBookShelf.this.getChildAt(index);
                        if (bookView == null) {
                            return true;
                        }

                        // A drag needs the fragment to allow it. Folders can always be picked up,
                        // but a book of type 13 never is.
                        if (ViewGridBookShelf.this.shelfFragment != null && ViewGridBookShelf.this.shelfFragment.isDragEnabled()) {
                            if (!bookView.isFolder) {
                                ShelfBook book = bookView.getBook(0);
                                if (book != null && book.mBookType == 13) {
                                    return true;
                                }
                            }

                            ViewGridBookShelf.this.startDrag(ViewGridBookShelf.this.downX, ViewGridBookShelf.this.downY);
                            return true;
                        }

                        // When dragging is not allowed, the cell is only marked through
                        // dataHolder.
                        if (ViewGridBookShelf.this.dataHolder != null) {
                            ViewGridBookShelf.this.dataHolder.markItem(bookView, 0);
                        }

                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Reorders an item that was inserted from outside. It runs only when reordering is enabled and
     * no shift animation is running, and it claims isAnimationIdle before touching the database.
     * Moving from order 3 to order 7 passes 3..7 to updateShelfOrderSubtract1FromTo, then gives
     * the item 7. Moving from 7 to 3 passes 3..7 to updateShelfOrderPlus1FromTo instead. Equal
     * orders change nothing.
     */
    private void moveDraggedBook(final int position) {
        if (!this.isScrollEnabled) {
            return;
        }
        if (!this.isAnimationIdle) {
            return;
        }
        this.isAnimationIdle = false;
        if (this.shelfItem == null) {
            return;
        }
        final int order1 = DBAdapter.getInstance().queryShelfOrderById(this.shelfItem.mID);
        int index = position - this.getFirstVisiblePosition();
        if (this.isChildIndexInvalid(index)) {
            return;
        }
        BookImageView targetView = (BookImageView) this.getChildAt(index);
        if (targetView == null) {
            return;
        }
        ShelfBook book = targetView.getBook(0);
        if (book == null) {
            return;
        }
        int order2;
        if (targetView.isFolder) {
            order2 = DBAdapter.getInstance().queryShelfOrderByClass(book.mBookClass);
        } else {
            order2 = DBAdapter.getInstance().queryShelfOrderById(book.mID);
        }

        if (order1 < order2) {
            DBAdapter.getInstance().updateShelfOrderSubtract1FromTo(order1, order2);
        } else {
            if (order1 <= order2) {
                return;
            }

            DBAdapter.getInstance().updateShelfOrderPlus1FromTo(order2, order1);
        }

        DBAdapter.getInstance().updateShelfOrderById(this.shelfItem.mID, order2);
        this.dragListener = (IndexCallback)this.getAdapter();
        this.dragListener.setSelectedIndex(position);
        this.notifyDataChanged();
        // columnCount holds the previous slot here. The pre-draw listener reads it to animate the
        // cells between the old slot and the new one.
        this.columnCount = this.downPosition;
        this.downPosition = position;
        final ViewTreeObserver observer = this.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                observer.removeOnPreDrawListener(this);
                // Only visible children can be animated, so the old slot is clamped to the visible
                // range. A slot that scrolled off below starts the shift from the last visible
                // cell.
                if (columnCount > getLastVisiblePosition()) {
                    columnCount = getLastVisiblePosition();
                } else if (columnCount < getFirstVisiblePosition()) {
                    columnCount = getFirstVisiblePosition();
                }

                if (columnCount == -1) {
                    animateShift(position, getLastVisiblePosition() - 1);
                } else {
                    animateShift(columnCount, position);
                }

                return true;
            }
        });
    }

    /**
     * Picks up the visible cell at downPosition. A copy of its drawing cache becomes the dragged
     * image, its book becomes shelfItem, and a popup holding the drag view is shown over the whole
     * window. The drag view moves from the cell's cover to the touch point and scales to 1.1 over
     * 200 ms with tag 10, whose case in touchMoveListener completes the pick-up. If the cache
     * cannot be copied, no drag starts.
     */
    @SuppressLint("RtlHardcoded")
    private void startDrag(float x, float y) {
        int downPos = this.downPosition - this.getFirstVisiblePosition();
        if (this.isChildIndexInvalid(downPos)) {
            return;
        }
        final BookImageView bookView = (BookImageView) this.getChildAt(downPos);
        if (bookView == null) {
            return;
        }

        bookView.clearAnimation();
        bookView.setDragEnabled(false);
        if (ShelfModeManager.getInstance().getShelfMode() == ShelfMode.Normal) {
            bookView.setImageStatus(BookImageView.ImageStatus.Selected);
        }

        bookView.setDrawingCacheEnabled(true);
        Bitmap bookBitmap;
        try {
            Bitmap drawingCache = bookView.getDrawingCache();
            // createBitmap copies the cache, so the image still exists after destroyDrawingCache
            // below.
            bookBitmap = Bitmap.createBitmap(drawingCache);
            VolleyLoader.getInstance().addCache("drag_bitmap_cache", bookBitmap);
        } catch (Exception e) {
            return;
        }

        bookView.destroyDrawingCache();
        this.shelfItem = bookView.getBook(0);
        this.draggingFromFolder = bookView.isFolder;
        this.dragView = (BookDragView) this.container.findViewById(R.id.bookshelf_book_image);
        this.dragView.reset();
        this.dragView.useDragListener = false;
        // -1 for both sizes is MATCH_PARENT. The popup covers the window, so the drag view can
        // move anywhere on screen.
        this.popupWindow = new PopupWindow(this.container, -1, -1);
        Util.setPopupWindowLayoutType(this.popupWindow, 65536);
        this.dragView.settling = true;
        int[] loc = new int[2];
        bookView.getLocationInWindow(loc);
        int offsetX = loc[0];
        // The same status bar delta is taken from the cell's window y and from the touch y in the
        // call below, so the start and end points share one origin.
        int offsetY = loc[1] - IMenu.getDetaStatusBar();
        this.dragView.startMoveAnimation(offsetX + BookImageView.COVER_OFFSET_X, x, offsetY + BookImageView.COVER_OFFSET_Y, y - IMenu.getDetaStatusBar(), this.dragScale, 1.1F, 200L, 10, -1);
        BitmapDrawable layoutDrawable = new BitmapDrawable(bookBitmap);
        // The bounds center the bitmap on the drag point, with TOP_INSET extra above it. A 200 by
        // 300 cell with TOP_INSET 20 gives halfWidth 100 and halfHeight 140, so the bounds run
        // from (-100, -160) to (100, 140), which is still 200 by 300.
        int halfWidth = Math.round(bookView.getWidth() / 2.0F);
        int halfHeight = Math.round((bookView.getHeight() - BookImageView.TOP_INSET) / 2.0F);
        layoutDrawable.setBounds(new Rect(-halfWidth, -BookImageView.TOP_INSET - halfHeight, halfWidth, halfHeight));
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            layoutDrawable.setColorFilter(Util.getNightModeColorFilter());
        }

        this.dragView.setImageDrawable(layoutDrawable);
        this.dragView.setStateListener(this.touchMoveListener);
        this.dragView.setNormalListener(this.folderDropListener);
        // When the drag view reports action 1 through this listener, the source cell is hidden so
        // the book does not appear twice. The listener removes itself first. The hide is posted to
        // the main handler and looks up the cell again by downPosition when it runs.
        this.dragView.setDrawListener(new com.torbedor.iReader.bookshelf.ui.Interface.StateChangeListener() {
            @Override
            public void onStateChanged(int action) {
                if (action == 1) {
                    if (dragView != null) {
                        dragView.setDrawListener(null);
                    }

                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            int downPos = downPosition - getFirstVisiblePosition();
                            if (!ViewGridBookShelf.this.isChildIndexInvalid(downPos)) {
                                BookImageView bookView = (BookImageView) ViewGridBookShelf.this.getChildAt(downPos);
                                if (bookView != null) {
                                    // 4 is View.INVISIBLE, so the cell keeps its space in the
                                    // grid.
                                    bookView.setVisibility(4);
                                }

                            }
                        }
                    });
                }
            }
        });
        // Ends the drag. It sets drag state 0, dismisses the popup, drops dragView, and has the
        // fragment update the cell at downPosition in Edit_Normal mode.
        this.dragView.setDragViewListener(new HideCallback() {
            @Override
            public void onHide() {
                if (dragView != null) {
                    dragView.setDragState(0);
                }

                dismissDragPopup();
                dragView = null;
                if (shelfFragment != null) {
                    int downPos = downPosition - getFirstVisiblePosition();
                    if (!ViewGridBookShelf.this.isChildIndexInvalid(downPos)) {
                        BookImageView bookView = (BookImageView) ViewGridBookShelf.this.getChildAt(downPos);
                        shelfFragment.updateBookItem(ShelfMode.Edit_Normal, bookView, null);
                    }
                }
            }
        });

        try {
            // Gravity 51 is TOP | LEFT, so offsets 0, 0 put the full-screen popup at the window's
            // top-left corner. Any failure to show it is logged, and the listeners set above stay
            // in place.
            this.popupWindow.showAtLocation(this, 51, 0, 0);
            this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Clearing the field here keeps dismissDragPopup from dismissing the same
                    // window a second time.
                    popupWindow = null;
                }

            });
        } catch (Throwable e) {
            LOG.e(e);
        }

        // Passes downPosition to the adapter as its selected index. Elsewhere -100 is passed to
        // clear the selection.
        this.dragListener = (IndexCallback) this.getAdapter();
        if (this.dragListener != null) {
            this.dragListener.setSelectedIndex(this.downPosition);
        }

    }

    /**
     * The finishing step after onDragDrop has stored a folder change, posted to the main handler.
     * It clears the target's removal and folder flags, clears the adapter selection with -100, and
     * reloads the data. On the next pre-draw it posts notifyDrop for the drag view. If
     * downPosition is visible, not counting the last visible slot, it shifts the cells from there
     * to the last visible one.
     */
    private void onNewFileDropped(final BookImageView bookView) {
        BEvent.event("newfile");
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                bookView.pendingRemoval = false;
                bookView.folderMode = false;
                if (dragListener != null) {
                    dragListener.setSelectedIndex(-100);
                }

                ViewGridBookShelf.this.notifyDataChanged();
                final ViewTreeObserver observer = ViewGridBookShelf.this.getViewTreeObserver();
                observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        observer.removeOnPreDrawListener(this);
                        ViewGridBookShelf.this.post(new Runnable() {
                            @Override
                            public void run() {
                                if (dragView != null) {
                                    dragView.notifyDrop();
                                    dragView.moving = false;
                                    dragView = null;
                                }
                            }
                        });
                        if (downPosition >= getFirstVisiblePosition() && downPosition < getLastVisiblePosition()) {
                            int lastPos = getLastVisiblePosition();
                            // A last visible position equal to the adapter count is one past the
                            // end, so it is pulled back to count - 1.
                            lastPos = lastPos == ViewGridBookShelf.this.getAdapter().getCount() ? lastPos - 1 : lastPos;
                            animateShift(downPosition, lastPos);
                        }
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Returns at once when nothing is hovered. Otherwise it unhighlights the visible cell at
     * hoverPosition, if there is one, and forgets the position either way.
     */
    private void clearHoverBook() {
        if (hoverPosition == -1) {
            return;
        }
        int index = hoverPosition - getFirstVisiblePosition();
        if (isChildIndexInvalid(index)) {
            return;
        }
        BookImageView bookView = (BookImageView) getChildAt(index);
        if (bookView != null) {
            unhighlightBook(bookView);
        }

        hoverPosition = -1;
    }

    /**
     * These three helpers each end one outcome and clear the hover. The first returns the item to
     * its slot, the second drops it on the shelf, and the third only resets the hover with the
     * drag view enlarged, clearing lastDropIndex so the next move counts as a new target.
     */
    private void resetDragAndRefresh() {
        animateDragBackToSlot();
        dragState = -1;
        clearHoverBook();
    }

    private void finishDragOrDrop() {
        dropBookOnShelf();
        dragState = -1;
        clearHoverBook();
    }

    private void resetDragState() {
        lastDropIndex = -1;
        dragState = -1;
        enlargeDragView();
        clearHoverBook();
    }

    /**
     * Sends the drag view back to the slot at downPosition. A visible slot gets a 300 ms flight
     * onto the cell's cover with tag 12, whose case shows the cell again. A slot below or above
     * the visible range gets a flight off-screen to 1.1 or -0.1 times the display height, with tag
     * 15, whose case only dismisses the popup. For those flights the x comes from the child at
     * index downPosition % getNumColumns(): with 3 columns and downPosition 10, that is child 1.
     */
    private void animateDragBackToSlot() {
        if (dragView == null) {
            return;
        }

        dragView.moving = true;
        if (downPosition > getLastVisiblePosition()) {
            View columnView = getChildAt(downPosition % getNumColumns());
            if (columnView == null) {
                return;
            }

            int[] loc = new int[2];
            columnView.getLocationInWindow(loc);
            dragView.startMoveAnimation(downRawX, loc[0] + BookImageView.COVER_OFFSET_X, getDragY(), (int) (DeviceInfor.DisplayHeight() * 1.1), this.dragScale, 1.0F, 300L, 15, -1);
        } else if (downPosition < getFirstVisiblePosition()) {
            View columnView = getChildAt(downPosition % getNumColumns());
            if (columnView == null) {
                return;
            }

            int[] loc = new int[2];
            columnView.getLocationInWindow(loc);
            dragView.startMoveAnimation(downRawX, loc[0] + BookImageView.COVER_OFFSET_X, getDragY(), (int) (-DeviceInfor.DisplayHeight() * 0.1), this.dragScale, 1.0F, 300L, 15, -1);
        } else {
            int downPos = downPosition - getFirstVisiblePosition();
            if (isChildIndexInvalid(downPos)) {
                return;
            }

            int[] loc = new int[2];
            BookImageView bookView = (BookImageView) getChildAt(downPos);
            if (bookView == null) {
                return;
            }

            bookView.getLocationInWindow(loc);
            dragView.startMoveAnimation(downRawX, loc[0] + BookImageView.COVER_OFFSET_X, getDragY(), loc[1] - IMenu.getDetaStatusBar() + BookImageView.COVER_OFFSET_Y, this.dragScale, 1.0F, 300L, 12, -1);
        }

    }

    /**
     * Runs when the shelf-drop animation (tag 31) ends. It passes the item to
     * ShelfModeManager.addFolder and reloads the data. 250 ms later it sends notifyDrop to the
     * drag view and releases it.
     */
    private void finishDragInFolder() {
        if (shelfItem != null) {
            ShelfModeManager.getInstance().addFolder(shelfItem);
        }

        notifyDataChanged();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dragView != null) {
                    dragView.notifyDrop();
                    dragView = null;
                }

            }
        }, 250L);
    }

    /**
     * Asks ViewLocationHelper to measure the first child, but only while the first entry of its
     * window location is still 0 and at least one child exists. notifySecondVisibleChild does the
     * same with the second child and the cached location array.
     */
    private void notifyFirstVisibleChild() {
        if (ViewLocationHelper.windowLocation[0] == 0 && this.getChildCount() >= 1) {
            View firstChild = this.getChildAt(0);
            if (firstChild != null) {
                ViewLocationHelper.getWindowOffset(firstChild);
            }
        }
    }

    /**
     * Requests a reload through refreshListener. With no listener set, the database changes are
     * stored but the grid is not refreshed from here.
     */
    private void notifyDataChanged() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * The finishing step after handleDragMove has stored a folder change. It works like
     * onNewFileDropped, with four differences: it removes the dragged id through
     * ShelfModeManager.removeFolder, and it dismisses the popup instead of notifying the drag
     * view. It also accepts downPosition equal to the last visible slot, and it shifts up to one
     * past the last visible position.
     */
    private void onBookMovedToFolder(final BookImageView bookView) {
        BEvent.event("newfile");
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (shelfItem != null) {
                    ShelfModeManager.getInstance().removeFolder(shelfItem.mID);
                }

                bookView.pendingRemoval = false;
                bookView.folderMode = false;
                if (dragListener != null) {
                    dragListener.setSelectedIndex(-100);
                }

                ViewGridBookShelf.this.notifyDataChanged();
                final ViewTreeObserver observer = ViewGridBookShelf.this.getViewTreeObserver();
                observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        observer.removeOnPreDrawListener(this);
                        ViewGridBookShelf.this.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissDragPopup();
                            }
                        });
                        if (downPosition >= getFirstVisiblePosition() && downPosition <= getLastVisiblePosition()) {
                            int lastPos = getLastVisiblePosition();
                            if (lastPos == ViewGridBookShelf.this.getAdapter().getCount()) {
                                --lastPos;
                            }
                            animateShift(downPosition, lastPos + 1);
                        }
                        return true;
                    }

                });
            }
        });
    }

    /**
     * Handles the release of a drag that began in this grid. A dragged folder, or a release not
     * over another cover (dragState other than 0), goes back to its slot. Otherwise the drag view
     * flies onto the target cover at DRAG_SCALE with tag 11. The target then takes the book in if
     * it is a folder, or merges with it into a new folder. The database is written when the
     * target's page listener reports state 2.
     */
    private void handleDragMove() {
        if (dragView == null) {
            return;
        }

        dragView.setDragState(1);
        if (draggingFromFolder) {
            animateDragBackToSlot();
            return;
        }
        if (dragState != 0) {
            animateDragBackToSlot();
            return;
        }
        int touchX = (int) downRawX;
        // getDropPositionBeforeEnd finds the cell under the last recorded touch. -1, or the item's
        // own slot, means there is no merge target.
        int dropPos = getDropPositionBeforeEnd(touchX, (int) downRawY);
        if (dropPos != downPosition && dropPos != -1) {
            int downPos = dropPos - getFirstVisiblePosition();
            if (isChildIndexInvalid(downPos)) {
                return;
            }

            final BookImageView bookView = (BookImageView) getChildAt(downPos);
            if (bookView == null) {
                return;
            }

            dragView.moving = true;
            int[] loc = new int[2];
            bookView.getLocationInWindow(loc);
            float col = (float) loc[0] + BookImageView.DRAG_OFFSET_X;
            float row = (float) loc[1] - (float) IMenu.getDetaStatusBar() + BookImageView.DRAG_OFFSET_Y;
            dragView.startMoveAnimation(this.downRawX, col, this.getDragY(), row, this.dragScale, BookImageView.DRAG_SCALE, 300L, 11, -1);
            if (bookView.isFolder) {
                bookView.resetState();
                bookView.setFolderPreview(bookView.getFolderPreview());
                bookView.folderMode = true;
                bookView.setPageListener(new PageChangeListener() {
                    @Override
                    public void onPageChanged(int state) {
                        // The book joins the existing folder ahead of its current first item: if
                        // the first order in the folder is 4, the book is stored with 3.
                        if (state == 2) {
                            ShelfBook shelfItem = ViewGridBookShelf.this.shelfItem;
                            if (shelfItem != null) {
                                DBAdapter.getInstance().updateBookClass(shelfItem.mID, bookView.getFolderName());
                                int firstOrder = DBAdapter.getInstance().queryFirstInFolderOrder(bookView.getFolderName());
                                DBAdapter.getInstance().updateShelfItemAll(shelfItem.mID, bookView.getFolderName(), firstOrder - 1, -1, 3);
                            }

                            onBookMovedToFolder(bookView);
                        }

                    }
                });
                bookView.playEnterAnimation();
                bookView.highlighted = false;
                bookView.animating = true;
                bookView.animateToFolder(300L);
            } else {
                bookView.playExitAnimation();
                bookView.pendingRemoval = true;
                bookView.folderMode = true;
                bookView.setPageListener(new PageChangeListener() {
                    @Override
                    public void onPageChanged(int state) {
                        if (state == 2) {
                            ShelfBook draggedBook = shelfItem;
                            ShelfBook targetBook = bookView.getBook(0);
                            if (targetBook == null) {
                                return;
                            }

                            int targetOrder = DBAdapter.getInstance().queryShelfOrderById(targetBook.mID);
                            if (draggedBook != null) {
                                // Folder names are the bksh_folder string plus the smallest unused
                                // number from 1, so with 1 and 2 taken the new folder gets 3. If
                                // every number up to 99999 is taken, folderIndex stays 1.
                                int folderIndex = 1;

                                for (int i = 1; i < 100000; ++i) {
                                    String name = APP.getString(R.string.bksh_folder) + i;
                                    if (!DBAdapter.getInstance().queryIfExisClassNameFolder(name)) {
                                        folderIndex = i;
                                        break;
                                    }
                                }

                                String className = APP.getString(R.string.bksh_folder) + folderIndex;
                                // The writes share one transaction and are made while holding the
                                // DBAdapter lock. The dragged book gets in-folder order 1000000
                                // and the target 1000001, so the dragged one has the lower value.
                                // The new folder row takes the target's shelf order.
                                synchronized (DBAdapter.getInstance()) {
                                    DBAdapter.getInstance().beginTransaction();
                                    DBAdapter.getInstance().updateBookClass(draggedBook.mID, className);
                                    DBAdapter.getInstance().updateBookClass(targetBook.mID, className);
                                    DBAdapter.getInstance().updateShelfItemAll(draggedBook.mID, className, 1000000, -1, 3);
                                    DBAdapter.getInstance().updateShelfItemAll(targetBook.mID, className, 1000001, -1, 3);
                                    DBAdapter.getInstance().insertShelfItemFolder(className, targetOrder);
                                    DBAdapter.getInstance().setTransactionSuccessful();
                                    DBAdapter.getInstance().endTransaction();
                                }
                            }

                            if (targetBook != null) {
                                ShelfModeManager.getInstance().removeFolder(targetBook.mID);
                            }

                            onBookMovedToFolder(bookView);
                            TaskMgr.getInstance().addFeatureTask(2);
                        }

                    }
                });
                bookView.playEnterAnimation();
                bookView.highlighted = false;
                bookView.animating = true;
                bookView.animateToSlot(300L);
            }

            SensorsDataHelper.trackBookGroupClick("bookshelf_click", "书架分组", "书架分组");
        } else {
            // There is no cover under the finger, or it is the item's own slot, so the item
            // returns to its slot.
            resetDragAndRefresh();
        }
    }

    /**
     * Makes the source cell visible again (0 is View.VISIBLE) and waits for its status action 1
     * before dismissing the popup. A 250 ms delayed dismissal is scheduled first, so the popup
     * also closes if the cell is missing or never reports that action.
     */
    private void restoreBookView() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissDragPopup();
            }
        }, 250L);
        int downPos = this.downPosition - this.getFirstVisiblePosition();
        if (this.isChildIndexInvalid(downPos)) {
            return;
        }


        BookImageView bookView = (BookImageView) this.getChildAt(downPos);
        if (bookView == null) {
            return;
        }

        bookView.setStatusListener(new StatusChangeListener() {
            @Override
            public void onStatusChanged(int action) {
                if (action == 1) {
                    int downPos = downPosition - getFirstVisiblePosition();
                    if (!ViewGridBookShelf.this.isChildIndexInvalid(downPos)) {
                        BookImageView bookView = (BookImageView) ViewGridBookShelf.this.getChildAt(downPos);
                        if (bookView != null) {
                            bookView.setStatusListener(null);
                        }

                    }
                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            dismissDragPopup();
                        }
                    });
                }

            }
        });
        bookView.setVisibility(0);
        bookView.invalidate();
    }

    /**
     * Called on every draw. lastDragIndex caches the grid's window y minus the status bar delta,
     * and headerHeight keeps the previous value. Measuring repeats until two draws agree: on the
     * first draw -1 becomes the measured 300, on the second headerHeight (-1) differs from 300 so
     * it measures again, and on the third both are 300 and it stops. A y equal to the status bar
     * height is stored as -1, which keeps it measuring.
     */
    private void updateShelfLocation() {
        if (!this.layoutPending) {
            if (this.lastDragIndex == -1 || this.headerHeight != this.lastDragIndex) {
                this.headerHeight = this.lastDragIndex;
                int[] loc = new int[2];
                this.getLocationInWindow(loc);
                this.lastDragIndex = loc[1] - IMenu.getDetaStatusBar();
                if (loc[1] == Util.getStatusBarHeight()) {
                    this.lastDragIndex = -1;
                }
                // rowCount is the upper band: a drag y above header height + status bar height +
                // dipToPixel2(65) scrolls up. itemCount is the lower band: if the display is 1920
                // px and dipToPixel2(50) returns 150, any drag y past 1770 scrolls down.
                this.rowCount = com.torbedor.iReader.bookshelf.ui.ViewShelfHeadParent.HEADER_HEIGHT + Util.getStatusBarHeight() + Util.dipToPixel2(65);
                this.itemCount = DeviceInfor.DisplayHeight() - Util.dipToPixel2(50);
            }

        }
    }

    /**
     * Reorders a cell dragged within this grid. The order shifting is the same as in
     * moveDraggedBook, but a dragged folder is looked up and moved by class name instead of id. On
     * the next pre-draw, the cells between the old and new slot are animated, clamped to the
     * visible range.
     */
    private void moveBookInShelf(final int position) {
        if (!this.isScrollEnabled) {
            return;
        }

        if (!this.isAnimationIdle) {
            return;
        }

        this.isAnimationIdle = false;
        BEvent.event("mu0601");
        if (this.shelfItem == null) {
            return;
        }

        int order1;
        if (this.draggingFromFolder) {
            order1 = DBAdapter.getInstance().queryShelfOrderByClass(this.shelfItem.mBookClass);
        } else {
            order1 = DBAdapter.getInstance().queryShelfOrderById(this.shelfItem.mID);
        }

        int index = position - this.getFirstVisiblePosition();
        if (this.isChildIndexInvalid(index)) {
            return;
        }
        BookImageView bookImageView = (BookImageView) this.getChildAt(index);
        if (bookImageView == null) {
            return;
        }

        ShelfBook item = bookImageView.getBook(0);
        if (item == null) {
            return;
        }

        int order2;
        if (bookImageView.isFolder) {
            order2 = DBAdapter.getInstance().queryShelfOrderByClass(item.mBookClass);
        } else {
            order2 = DBAdapter.getInstance().queryShelfOrderById(item.mID);
        }

        if (order1 < order2) {
            DBAdapter.getInstance().updateShelfOrderSubtract1FromTo(order1, order2);
        } else {
            if (order1 <= order2) {
                return;
            }

            DBAdapter.getInstance().updateShelfOrderPlus1FromTo(order2, order1);
        }

        if (this.draggingFromFolder) {
            DBAdapter.getInstance().updateShelfOrderByClass(this.shelfItem.mBookClass, order2);
        } else {
            DBAdapter.getInstance().updateShelfOrderById(this.shelfItem.mID, order2);
        }

        this.dragListener = (IndexCallback) this.getAdapter();
        this.dragListener.setSelectedIndex(position);
        this.notifyDataChanged();
        final ViewTreeObserver observer = this.getViewTreeObserver();
        this.columnCount = this.downPosition;
        this.downPosition = position;
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                observer.removeOnPreDrawListener(this);
                if (columnCount > getLastVisiblePosition()) {
                    columnCount = getLastVisiblePosition();
                } else if (columnCount < getFirstVisiblePosition()) {
                    columnCount = getFirstVisiblePosition();
                }

                animateShift(columnCount, position);
                return true;
            }
        });
    }

    /**
     * Handles a release not over another cover. If the item's slot is visible, the drag view flies
     * back onto that cell, scaling from 1.1 to 1.0 over 300 ms with tag 31 and the cell's current
     * order. Otherwise the item is inserted near the top of the visible grid, in front of an
     * anchor cell. The range from the anchor's order to the last order goes to
     * updateShelfOrderByFolderPlus1FromTo, and the item is stored at the anchor's order as a shelf
     * entry.
     */
    private void dropBookOnShelf() {
        if (this.dragView == null) {
            return;
        }

        this.dragView.moving = true;
        if (this.downPosition == -1 || this.downPosition > this.getLastVisiblePosition() || this.downPosition < this.getFirstVisiblePosition()) {
            View firstChild;
            // Which child counts as the first book depends on MultiPackageUtil.isSpeed. When it
            // returns false, child 0 is skipped, matching the +1 added to targetPosition below.
            if (MultiPackageUtil.isSpeed()) {
                firstChild = this.getChildAt(0);
            } else {
                firstChild = this.getChildAt(1);
            }

            BookImageView anchorView = null;
            int childCount = this.getChildCount();
            int[] loc = new int[2];
            // true when only the ad child is shown and the default book position is used
            boolean useDefaultPosition;
            // An ad child is never used as the anchor. With an ad and more children, the next
            // child becomes the anchor. With no children at all there is no anchor, and the drop
            // returns without moving the item.
            if (firstChild instanceof IAdView) {
                if (childCount > 1) {
                    anchorView = (BookImageView) this.getChildAt(1);
                    useDefaultPosition = false;
                } else {
                    useDefaultPosition = childCount == 1;
                }
            } else {
                anchorView = (BookImageView) firstChild;
                useDefaultPosition = false;
            }

            // The order stays 1000000 when the anchor is a type 13 book, or a folder whose class
            // order is -1 while exactly two children are shown.
            int order = 1000000;
            if (!useDefaultPosition) {
                if (anchorView == null) {
                    return;
                }

                ShelfBook anchorBook = anchorView.getBook(0);
                if (anchorBook == null) {
                    return;
                }

                if (anchorView.isFolder) {
                    order = DBAdapter.getInstance().queryShelfOrderByClass(anchorBook.mBookClass);
                    if (order == -1 && childCount == 2) {
                        order = 1000000;
                    }
                } else if (anchorBook.mBookType != 13) {
                    order = DBAdapter.getInstance().queryShelfOrderById(anchorBook.mID);
                }

                int order2 = DBAdapter.getInstance().queryLastOrder();
                // A last order of -1 means there is nothing to shift, so the update is skipped.
                if (order2 != -1) {
                    DBAdapter.getInstance().updateShelfOrderByFolderPlus1FromTo(order, order2);
                }

                anchorView.getLocationInWindow(loc);
            } else {
                loc = Util.position2Book;
                order = 1000000;
            }

            long bookId = this.shelfItem.mID;
            // Class and order are written in one transaction while holding the DBAdapter lock.
            synchronized (DBAdapter.getInstance()) {
                DBAdapter.getInstance().beginTransaction();
                DBAdapter.getInstance().updateBookClass(bookId, "书架");
                DBAdapter.getInstance().updateShelfItemAll(bookId, "书架", -1, order, 1);
                DBAdapter.getInstance().setTransactionSuccessful();
                DBAdapter.getInstance().endTransaction();
            }

            int targetPosition;
            if (!MultiPackageUtil.isSpeed()) {
                targetPosition = this.getFirstVisiblePosition() + 1;
            } else {
                targetPosition = this.getFirstVisiblePosition();
            }

            this.dragListener = (IndexCallback) this.getAdapter();
            this.dragListener.setSelectedIndex(targetPosition);
            this.downPosition = targetPosition;
            this.notifyDataChanged();
            final ViewTreeObserver observer = this.getViewTreeObserver();
            final int insertPosition = targetPosition;
            // After the reload the inserted item sits at insertPosition, so the cells from the
            // last visible one to it are shifted.
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    observer.removeOnPreDrawListener(this);
                    int lastVisible = getLastVisiblePosition();
                    animateShift(lastVisible, insertPosition);
                    return true;
                }
            });
            float col = loc[0] + BookImageView.COVER_OFFSET_X;
            float row = loc[1] - IMenu.getDetaStatusBar() + BookImageView.COVER_OFFSET_Y;
            this.dragView.startMoveAnimation(this.downRawX, col, this.getDragY(), row, 1.1F, 1.0F, 300L, 31, order);
        } else {
            int[] loc = new int[2];
            int downPos = this.downPosition - this.getFirstVisiblePosition();
            if (this.isChildIndexInvalid(downPos)) {
                return;
            }

            BookImageView bookView = (BookImageView) this.getChildAt(downPos);
            if (bookView == null) {
                return;
            }

            bookView.getLocationInWindow(loc);
            int order2;
            if (bookView.isFolder) {
                order2 = DBAdapter.getInstance().queryShelfOrderByClass(bookView.getBook(0).mBookClass);
            } else {
                order2 = DBAdapter.getInstance().queryShelfOrderById(bookView.getBook(0).mID);
            }

            float col = loc[0] + BookImageView.COVER_OFFSET_X;
            float row = loc[1] - IMenu.getDetaStatusBar() + BookImageView.COVER_OFFSET_Y;
            this.dragView.startMoveAnimation(this.downRawX, col, this.getDragY(), row, 1.1F, 1.0F, 300L, 31, order2);
        }

    }

    /**
     * Move handler for drags that began in this grid. It reads downRawX and downRawY as already
     * recorded and never calls recordTouchPosition. Auto-scroll is scheduled on every call. Hit
     * testing is skipped while auto-scroll runs, while a shift animation runs, or while reordering
     * is frozen. A target must be held for dragScrollLimit, at a slow enough speed, before
     * anything changes.
     */
    private void handleTouchMove(final MotionEvent event) {
        if (this.isPopupShown) {
            return;
        }

        Util.resetLastClickTime();
        this.postDelayed(this.autoScrollRunnable, 10L);
        if (!this.isAnimationIdle) {
            return;
        }

        if (!this.isScrollEnabled) {
            return;
        }

        int targetPos = this.getDropPosition((int) this.downRawX, (int) this.downRawY);
        long eventTime = event.getEventTime();
        if (targetPos != this.downPosition && targetPos != -1) {
            // A new target restarts the dwell timer and clears the shrink and hover left by the
            // previous target.
            if (targetPos != this.lastDropIndex) {
                this.enlargeDragView();
                this.clearHoverBook();
                this.lastTouchTime = eventTime;
            }

            if (eventTime - this.lastTouchTime > AbsViewGridBookShelf.dragScrollLimit) {
                // Speed in pixels per second, from the y distance since lastDragOffset and the
                // time since lastEventTime. With a touch slop of 24 the limit is 72: 2 px in 20 ms
                // gives 100 and the event is ignored, while 1 px in 20 ms gives 50 and passes.
                int speed = (int) (Math.abs(this.downRawY - this.lastDragOffset) * 1000.0F / (eventTime - this.lastEventTime));
                if (speed > this.scaledTouchSlop * 3) {
                    return;
                }

                int index = targetPos - this.getFirstVisiblePosition();
                if (this.isChildIndexInvalid(index)) {
                    return;
                }

                BookImageView bookView = (BookImageView) this.getChildAt(index);
                if (bookView == null) {
                    return;
                }

                // The cover rectangle is the cell inset by its padding, with hitSlopPx taken off
                // both sides and TOP_INSET off the top. A release inside it would merge; a move
                // outside it may reorder.
                Rect coverRect = new Rect(bookView.getLeft() + BookImageView.CELL_PADDING_LEFT + AbsViewGridBookShelf.hitSlopPx, bookView.getTop() + BookImageView.TOP_INSET + BookImageView.CELL_PADDING_TOP, bookView.getRight() - BookImageView.CELL_PADDING_RIGHT - AbsViewGridBookShelf.hitSlopPx, bookView.getBottom() - BookImageView.CELL_PADDING_BOTTOM);
                if (coverRect.contains((int) this.downRawX, (int) this.downRawY)) {
                    // Entering state 0 restarts the dwell timer; staying in state 0 does not.
                    if (this.dragState != 0) {
                        this.lastTouchTime = eventTime;
                    }

                    this.dragState = 0;
                    // A folder is never merged, so over a cover it just stays full size with no
                    // hover.
                    if (this.draggingFromFolder) {
                        this.resetDragState();
                        return;
                    }

                    BEvent.event("ps0603");
                    if (this.hoverPosition != -1 && this.hoverPosition != targetPos) {
                        this.clearHoverBook();
                    }

                    this.highlightBook(bookView);
                    this.shrinkDragView();
                    this.hoverPosition = targetPos;
                } else {
                    if (this.dragState != 1) {
                        this.lastTouchTime = eventTime;
                    }

                    this.dragState = 1;
                    this.enlargeDragView();
                    this.clearHoverBook();
                    // Reordering needs a second, longer dwell of scrollDistance while in state 1.
                    if (eventTime - this.lastTouchTime > AbsViewGridBookShelf.scrollDistance) {
                        // No forward move onto the first column of a row while the finger is left
                        // of that cover. With 4 columns, going from slot 2 to slot 4 with the
                        // finger in the left gap of slot 4 does nothing. The next check is the
                        // mirror case for backward moves onto the last column.
                        if (targetPos > this.downPosition && targetPos % this.getNumColumns() == 0 && this.downRawX < (float) (bookView.getLeft() + BookImageView.CELL_PADDING_LEFT + AbsViewGridBookShelf.hitSlopPx)) {
                            return;
                        }

                        if (targetPos < this.downPosition && (targetPos + 1) % this.getNumColumns() == 0 && this.downRawX > (float) (bookView.getRight() - BookImageView.CELL_PADDING_RIGHT - AbsViewGridBookShelf.hitSlopPx)) {
                            return;
                        }

                        // Moving forward while still left of the target cover's right edge and
                        // above its bottom takes the slot before it: from slot 2 toward slot 5,
                        // the item lands in slot 4.
                        if (targetPos > this.downPosition && this.downRawX < (float) (bookView.getRight() - BookImageView.CELL_PADDING_RIGHT - AbsViewGridBookShelf.hitSlopPx) && this.downRawY < (float) bookView.getBottom()) {
                            --targetPos;
                        }

                        // If that step back lands on the item's own slot, only the hover is reset.
                        if (targetPos != this.downPosition) {
                            this.moveBookInShelf(targetPos);
                        } else {
                            this.resetDragState();
                        }
                    }
                }
            }
        } else {
            this.dragState = -1;
            this.enlargeDragView();
            this.clearHoverBook();
        }

        // Recorded only when the handler reaches its end. An early return leaves the previous
        // target in place.
        this.lastDropIndex = targetPos;
    }

    private void notifySecondVisibleChild() {
        if (ViewLocationHelper.cachedLocation[0] == 0 && this.getChildCount() > 1) {
            View secondChild = this.getChildAt(1);
            if (secondChild != null) {
                ViewLocationHelper.getCachedOffset(secondChild);
            }
        }
    }

    /**
     * Removes pending ticks and clears isPopupShown, so move handling resumes.
     */
    public void cancelAutoScroll() {
        this.removeCallbacks(this.autoScrollRunnable);
        this.isPopupShown = false;
    }

    /**
     * Searches the visible children for a folder whose name matches, ignoring case, and returns
     * the first match or null. It casts every visible child to BookImageView.
     */
    public BookImageView findBookImageByClass(String className) {
        int firstVisible = this.getFirstVisiblePosition();
        int lastVisible = this.getLastVisiblePosition();
        int index = 0;
        BookImageView bookView = null;

        while (true) {
            int visibleCount = lastVisible + 1 - firstVisible;
            if (index >= visibleCount) {
                break;
            }

            BookImageView child = (BookImageView) this.getChildAt(index);
            if (child != null && child.isFolder && child.getFolderName().equalsIgnoreCase(className)) {
                bookView = child;
                break;
            }

            ++index;
        }

        return bookView;
    }

    /**
     * Requires setHeadParent to have been called; returns the bottom edge of the head parent.
     */
    public int getShelfBottom() {
        return this.headParent.getBottom();
    }

    public int getDragSpacing() {
        return Util.dipToPixel2(8);
    }

    /**
     * Called before each long press. It clears the hover, target, drag state, scale, speed
     * baseline and animation lock, and recycles any pendingEvent, so state from the previous drag
     * does not carry over.
     */
    public void resetDragFlags() {
        this.layoutPending = false;
        this.hoverPosition = -1;
        this.lastDropIndex = -1;
        this.dragState = -1;
        this.dragScale = 1.0F;
        this.lastDragOffset = 0.0F;
        this.lastEventTime = 0L;
        this.isAnimationIdle = true;
        if (this.pendingEvent != null) {
            this.pendingEvent.recycle();
            this.pendingEvent = null;
        }

    }

    /**
     * Move handler for items handed in by startDragBook. Unlike handleTouchMove, it records the
     * touch itself and takes its speed baseline from the listener arguments, which are the
     * previous y and event time. The first time the dwell passes outside a cover, insertBookAt
     * inserts the item. After that, moveDraggedBook reorders it.
     */
    public void onDragMove(final MotionEvent event, float offsetX, long offsetY) {
        if (this.touchDisabled) {
            return;
        }

        this.postDelayed(this.autoScrollRunnable, 10L);
        if (!this.isAnimationIdle) {
            return;
        }

        if (!this.isScrollEnabled) {
            return;
        }

        this.recordTouchPosition(event);
        if (this.isPopupShown) {
            return;
        }

        long eventTime = event.getEventTime();
        int targetPos = this.getDropPosition((int) this.downRawX, (int) this.downRawY);
        if (targetPos != this.downPosition && targetPos != -1) {
            if (targetPos != this.lastDropIndex) {
                this.enlargeDragView();
                this.clearHoverBook();
                this.lastTouchTime = eventTime;
            }

            if (eventTime - this.lastTouchTime > AbsViewGridBookShelf.dragScrollLimit) {
                // A move that is too fast still records the target and restarts the dwell here, so
                // the dwell must pass again at a slow speed.
                int speed = (int) (Math.abs(event.getY() - offsetX) * 1000.0F / (eventTime - offsetY));
                if (speed > this.scaledTouchSlop * 3) {
                    this.lastDropIndex = targetPos;
                    this.lastTouchTime = eventTime;
                    return;
                }

                int index = targetPos - this.getFirstVisiblePosition();
                if (this.isChildIndexInvalid(index)) {
                    return;
                }

                BookImageView bookView = (BookImageView) this.getChildAt(index);
                if (bookView == null) {
                    return;
                }

                // Same cover rectangle as in handleTouchMove. Here a dragged folder is not
                // excluded from hovering.
                Rect coverRect = new Rect(bookView.getLeft() + BookImageView.CELL_PADDING_LEFT + AbsViewGridBookShelf.hitSlopPx, bookView.getTop() + BookImageView.TOP_INSET + BookImageView.CELL_PADDING_TOP, bookView.getRight() - BookImageView.CELL_PADDING_RIGHT - AbsViewGridBookShelf.hitSlopPx, bookView.getBottom() - BookImageView.CELL_PADDING_BOTTOM);
                if (coverRect.contains((int) this.downRawX, (int) this.downRawY)) {
                    if (this.dragState != 0) {
                        this.lastTouchTime = eventTime;
                    }

                    this.dragState = 0;
                    if (this.hoverPosition != -1 && this.hoverPosition != targetPos) {
                        this.clearHoverBook();
                    }

                    this.highlightBook(bookView);
                    this.shrinkDragView();
                    this.hoverPosition = targetPos;
                } else {
                    if (this.dragState != 1) {
                        this.lastTouchTime = eventTime;
                    }

                    this.dragState = 1;
                    this.enlargeDragView();
                    this.clearHoverBook();
                    if (eventTime - this.lastTouchTime > AbsViewGridBookShelf.scrollDistance) {
                        // && binds tighter than ||, so inside the parentheses the test reads: the
                        // target is the last adapter item and the finger is right of its cover, or
                        // the finger is below the cell. Either case inserts after the target;
                        // otherwise the item is inserted at the target.
                        if (BookshelfManager.getShelfData().getCount() > 0 && (targetPos >= this.getAdapter().getCount() - 1 && this.downRawX > bookView.getRight() - BookImageView.CELL_PADDING_RIGHT || this.downRawY > bookView.getBottom())) {
                            if (this.insertBookAt(targetPos + 1)) {
                                return;
                            }
                        } else if (this.insertBookAt(targetPos)) {
                            return;
                        }

                        // After the insertion, forward moves onto a first-column cell are skipped
                        // unless the target is the second-to-last item.
                        if (targetPos > this.downPosition && targetPos % this.getNumColumns() == 0 && targetPos != this.getCount() - 2) {
                            return;
                        }

                        if (targetPos < this.downPosition && (targetPos + 1) % this.getNumColumns() == 0 && this.downRawX > (float) (bookView.getRight() - BookImageView.CELL_PADDING_RIGHT)) {
                            return;
                        }

                        if (targetPos > this.downPosition && this.downRawX < (float) (bookView.getRight() - BookImageView.CELL_PADDING_RIGHT - AbsViewGridBookShelf.hitSlopPx) && this.downRawY < (float) bookView.getBottom()) {
                            --targetPos;
                        }

                        if (targetPos != this.downPosition) {
                            this.moveDraggedBook(targetPos);
                        } else {
                            this.enlargeDragView();
                            this.clearHoverBook();
                        }
                    }
                }
            }
        } else {
            this.dragState = -1;
            this.enlargeDragView();
            this.clearHoverBook();
        }

        this.lastDropIndex = targetPos;
    }

    /**
     * shelfFragment must be set before this call.
     */
    public void registerShelfListener() {
        this.shelfFragment.setShelfCallback(this.dragStateListener);
    }

    public void setItemClickListener(OnBookItemActionListener listener) {
        this.adapter = listener;
    }

    public void setRefreshListener(com.torbedor.iReader.bookshelf.ui.Interface.RefreshCallback listener) {
        this.refreshListener = listener;
    }

    public void setFolderListener(FolderStateHolder listener) {
        this.dataHolder = listener;
    }

    public void setDrawListener(DrawFinishListener listener) {
        this.drawListener = listener;
    }

    /**
     * Hands an item dragged from elsewhere to this grid. touchDisabled makes a release wait in
     * pendingEvent until the fragment reports index 2, and clearing reordering allows insertBookAt
     * to insert the item once.
     */
    public void startDragBook(ShelfBook item, final BookDragView dragView) {
        this.touchDisabled = true;
        this.dragView = dragView;
        this.shelfItem = item;
        dragView.setStateListener(this.touchMoveListener);
        this.dragView.setDragListener(this.touchActionListener);
        this.reordering = false;
    }

    public void setLayoutPending(boolean pending) {
        this.layoutPending = pending;
    }

    public void setHeadParent(ViewShelfHeadParent headParent) {
        this.headParent = headParent;
    }

    /**
     * True for an empty grid or a missing first child. Otherwise true only when position 0 is
     * first and its top equals the list's top padding.
     */
    public boolean isAtTop() {
        if (this.getCount() == 0) {
            return true;
        }
        View firstChild = this.getChildAt(0);
        return firstChild != null ? this.getFirstVisiblePosition() == 0 && firstChild.getTop() == this.getListPaddingTop() : true;
    }

    /**
     * Loads the themed layer drawables. Any failure is ignored and the previous drawables are
     * kept. postInvalidate queues a redraw and may be called from a thread other than the UI
     * thread.
     */
    public void loadDragDrawables() {
        try {
            this.layerCenterDrawable = ThemeManager.getInstance().getDrawable(R.drawable.bookshelf_layer_center);
            this.layerDockDrawable = ThemeManager.getInstance().getDrawable(R.drawable.bookshelf_layer_dock);
            this.topBgDrawable = ThemeManager.getInstance().getDrawable(R.drawable.bookshelf_top_bg);
            this.postInvalidate();
        } catch (Exception e) {
        }
    }

    /**
     * Handles the release for items handed in by startDragBook, and the replayed pendingEvent. It
     * marks the drag view state 1 before any check and defers while touchDisabled is set.
     * Otherwise it follows handleDragMove: with no cover under the finger the item drops on the
     * shelf, a folder cover takes the book, and a book cover forms a new folder. Its fly-in
     * animation carries tag -1, which touchMoveListener has no case for.
     */
    public void onDragDrop(MotionEvent event) {
        if (this.dragView == null) {
            return;
        }

        this.dragView.setDragState(1);
        if (this.touchDisabled) {
            // obtain makes a copy because the framework reuses the original event after dispatch.
            // resetDragFlags recycles the copy.
            this.pendingEvent = MotionEvent.obtain(event);
            return;
        }
        this.recordTouchPosition(event);
        if (this.dragState != 0) {
            this.dropBookOnShelf();
            return;
        }
        int touchX = (int) this.downRawX;
        int dropPos = this.getDropPositionBeforeEnd(touchX, (int) this.downRawY);
        if (dropPos != this.downPosition && dropPos != -1 && !this.touchDisabled) {
            int downPos = dropPos - this.getFirstVisiblePosition();
            if (this.isChildIndexInvalid(downPos)) {
                return;
            }

            final BookImageView bookView = (BookImageView) this.getChildAt(downPos);
            if (bookView == null) {
                return;
            }

            this.dragView.moving = true;
            int[] loc = new int[2];
            bookView.getLocationInWindow(loc);
            float col = (float) loc[0] + BookImageView.DRAG_OFFSET_X;
            float row = (float) loc[1] - (float) IMenu.getDetaStatusBar() + BookImageView.DRAG_OFFSET_Y;
            this.dragView.startMoveAnimation(this.downRawX, col, this.getDragY(), row, this.dragScale, BookImageView.DRAG_SCALE, 300L, -1, -1);
            if (bookView.isFolder) {
                bookView.resetState();
                bookView.setFolderPreview(bookView.getFolderPreview());
                bookView.folderMode = true;
                bookView.setPageListener(new PageChangeListener() {
                    @Override
                    public void onPageChanged(int page) {
                        if (page == 2) {
                            ShelfBook shelfItem = ViewGridBookShelf.this.shelfItem;
                            if (shelfItem != null) {

                                // The book moves in ahead of the first item, then every other item
                                // in the folder has its in-folder order raised by 1. This holds
                                // the DBAdapter lock but uses no transaction. With a first order
                                // of 4, the book gets 3 and the item at 4 moves to 5.
                                synchronized (DBAdapter.getInstance()) {
                                    DBAdapter.getInstance().updateBookClass(shelfItem.mID, bookView.getFolderName());
                                    int order = DBAdapter.getInstance().queryFirstInFolderOrder(bookView.getFolderName());
                                    DBAdapter.getInstance().updateShelfItemAll(shelfItem.mID, bookView.getFolderName(), order - 1, -1, 3);
                                    Cursor cursor = DBAdapter.getInstance().queryShelfInFolderItemsByClass(bookView.getFolderName());

                                    while (cursor.moveToNext()) {
                                        long id = (long) cursor.getInt(cursor.getColumnIndex("shelfItemId"));
                                        if (id != shelfItem.mID) {
                                            int order2 = cursor.getInt(cursor.getColumnIndex("shelfItemOrderInFolder"));
                                            DBAdapter.getInstance().updateShelfOrderInFolder(id, order2 + 1);
                                        }
                                    }

                                    Util.close(cursor);
                                }
                            }

                            onNewFileDropped(bookView);
                        }

                    }
                });
                bookView.playEnterAnimation();
                bookView.highlighted = false;
                bookView.animating = true;
                bookView.animateToFolder(300L);
            } else {
                bookView.playExitAnimation();
                bookView.pendingRemoval = true;
                bookView.folderMode = true;
                bookView.setPageListener(new PageChangeListener() {
                    @Override
                    public void onPageChanged(int page) {
                        if (page == 2) {
                            ShelfBook shelfItem = ViewGridBookShelf.this.shelfItem;
                            ShelfBook book = bookView.getBook(0);
                            if (book == null) {
                                return;
                            }

                            int order = DBAdapter.getInstance().queryShelfOrderById(book.mID);
                            if (shelfItem != null) {
                                int folderIndex = 1;

                                // Same numbering as in handleDragMove, but the search stops at
                                // 9999.
                                for (int i = 1; i < 10000; ++i) {
                                    String name = APP.getString(R.string.bksh_folder) + i;
                                    if (!DBAdapter.getInstance().queryIfExisClassNameFolder(name)) {
                                        folderIndex = i;
                                        break;
                                    }
                                }

                                String className = APP.getString(R.string.bksh_folder) + folderIndex;
                                synchronized (DBAdapter.getInstance()) {
                                    DBAdapter.getInstance().beginTransaction();
                                    DBAdapter.getInstance().updateBookClass(shelfItem.mID, className);
                                    DBAdapter.getInstance().updateBookClass(book.mID, className);
                                    DBAdapter.getInstance().updateShelfItemAll(shelfItem.mID, className, 1000000, -1, 3);
                                    DBAdapter.getInstance().updateShelfItemAll(book.mID, className, 1000001, -1, 3);
                                    DBAdapter.getInstance().insertShelfItemFolder(className, order);
                                    DBAdapter.getInstance().setTransactionSuccessful();
                                    DBAdapter.getInstance().endTransaction();
                                }
                            }

                            if (book != null) {
                                ShelfModeManager.getInstance().removeFolder(book.mID);
                            }

                            onNewFileDropped(bookView);
                        }

                    }
                });
                bookView.playEnterAnimation();
                bookView.highlighted = false;
                bookView.animating = true;
                bookView.animateToSlot(300L);
            }
        } else {
            this.finishDragOrDrop();
        }
    }

    @Override
    protected int getTopOffset() {
        return BookImageView.TOP_INSET;
    }

    @Override
    protected int getExtraOffset() {
        return bottomPadding;
    }

    @Override
    protected boolean canStartDrag(MotionEvent event) {
        // Only ACTION_DOWN (0) is tested, and it passes only inside hitRect. Every other action is
        // allowed.
        return event.getAction() != 0 ? true : hitRect.contains((int) event.getX(), (int) event.getY());
    }

    @Override
    public int getItemCount() {
        // Counts the laid-out children, minus one when the last visible cell holds a type 13 book.
        int index = this.getLastVisiblePosition() - this.getFirstVisiblePosition();
        BookImageView bookView = (BookImageView) this.getChildAt(index);
        if (bookView != null) {
            ShelfBook book = bookView.getBook(0);
            if (book != null && 13 == book.mBookType) {
                return this.getChildCount() - 1;
            }
        }
        return this.getChildCount();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int firstChildTop = this.getChildAt(0) != null ? this.getChildAt(0).getTop() - DIP.DIP12 : 0;
        this.updateShelfLocation();
        this.notifyFirstVisibleChild();
        this.notifySecondVisibleChild();
        super.dispatchDraw(canvas);
        if (drawListener != null) {
            drawListener.onDrawFinished();
        }

    }

    /**
     * The nested scrolling calls below all forward to the helper and log under the same tag.
     */
    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        LOG.I("GZGZ_SCROLL", "dispatchNestedFling：velocityY=" + velocityY + ",consumed=" + consumed);
        return this.nestedScrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        LOG.I("GZGZ_SCROLL", "dispatchNestedPreFling：velocityY=" + velocityY);
        return this.nestedScrollHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        LOG.I("GZGZ_SCROLL", "dispatchNestedPreScroll：dy=" + dy + ",offsetInWindow=" + offsetInWindow[0] + "," + offsetInWindow[1] + ",consumed=" + consumed[0] + "," + consumed[1]);
        return this.nestedScrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        LOG.I("GZGZ_SCROLL", "dispatchNestedScroll：dyConsumed=" + dyConsumed + ",offsetInWindow=" + offsetInWindow[0] + "," + offsetInWindow[1]);
        return this.nestedScrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While the fragment reports a folder drag, every touch is consumed here and never reaches
        // the grid.
        return shelfFragment != null && shelfFragment.isFoldDraging() ? true : super.dispatchTouchEvent(event);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        LOG.I("GZGZ_SCROLL", "hasNestedScrollingParent");
        return this.nestedScrollHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return this.nestedScrollHelper.isNestedScrollingEnabled();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.contentOffsetTop = BookImageView.COVER_TOP_OFFSET + BookImageView.CELL_PADDING_TOP;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // CACHE_STAMP is reset to -1 on any size change, before the parent handles it.
        // autoScrollRunnable adds it to the last child's top.
        BookImageView.CACHE_STAMP = -1;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        this.nestedScrollHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public void smoothScrollToPosition(int position) {
        // With more than 100 items this jumps straight to the position. Otherwise it
        // smooth-scrolls with a 5 ms duration and then calls smoothScrollToPosition. Any error is
        // logged instead of thrown.
        try {
            if (this.getAdapter() != null && this.getAdapter().getCount() > 100) {
                this.setSelection(position);
            } else {
                super.smoothScrollToPositionFromTop(position, 0, 5);
                super.smoothScrollToPosition(position);
            }
        } catch (Throwable e) {
            LOG.e(e);
        }

    }

    @Override
    public boolean startNestedScroll(int axes) {
        LOG.I("GZGZ_SCROLL", "startNestedScroll");
        return this.nestedScrollHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        LOG.I("GZGZ_SCROLL", "stopNestedScroll");
        this.nestedScrollHelper.stopNestedScroll();
    }

    public ViewGridBookShelf(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context, attrs, 0);
    }

    public ViewGridBookShelf(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView(context, attrs, defStyle);
    }

    /**
     * Called at the end of every dispatchDraw, after the children have been drawn.
     */
    interface DrawFinishListener {
        void onDrawFinished();
    }
}
