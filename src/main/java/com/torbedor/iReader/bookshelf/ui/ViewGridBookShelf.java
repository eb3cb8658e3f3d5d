/*
 * Lets a user long-press a shelf item and drag a bitmap copy of it across a grid shown inside a
 * full-window popup, reordering items or merging them into folders by rewriting orders and classes
 * through DBAdapter. A long click calls clearDragFlags and then startDragBook, after which the
 * drag view reports moves and the release to onDragMove and onDragRelease; a drag begun by
 * beginDrag reports to onDragFling and onDragUp instead. Hover handling keeps shared state in
 * lastHoverPosition, lastSwitchTime, touchState and pendingFolderPosition: holding over a cell's
 * cover area marks it as a merge target, while holding beside it reorders. Each database change is
 * followed by notifyShelfChanged and then a one-shot pre-draw listener, so cell animations run
 * against the refreshed layout. The view also forwards nested scrolling to a
 * NestedScrollingChildHelper and measures itself at full content height.
 */
package com.torbedor.iReader.bookshelf.ui;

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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.ClickTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DIP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.bookshelf.item.ShelfBook;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.ui.Interface.ActionCallback;
import com.torbedor.iReader.bookshelf.ui.Interface.FolderDismissListener;
import com.torbedor.iReader.bookshelf.ui.Interface.GridCallback;
import com.torbedor.iReader.bookshelf.ui.Interface.HideCallback;
import com.torbedor.iReader.bookshelf.ui.Interface.IndexCallback;
import com.torbedor.iReader.bookshelf.ui.Interface.ModeChangeListener;
import com.torbedor.iReader.bookshelf.ui.Interface.PageChangeListener;
import com.torbedor.iReader.bookshelf.ui.Interface.RefreshCallback;
import com.torbedor.iReader.bookshelf.ui.Interface.StateChangeListener;
import com.torbedor.iReader.bookshelf.ui.Interface.StatusChangeListener;
import com.torbedor.iReader.bookshelf.ui.Interface.TouchActionListener;
import com.torbedor.iReader.bookshelf.ui.Interface.TouchEndListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MultiPackageUtil;
import com.torbedor.iReader.tools.Util;

/**
 * dragPosition, dragView, dragBook, dragPopup, dragListener, touchX, touchY, rawTouchY, downX,
 * downRawY, favFragment, contentLayout and gridItemClickListener are used here but not declared
 * here, so they come from AbsViewGridBookShelf; this class reads and writes them directly.
 */
public class ViewGridBookShelf extends AbsViewGridBookShelf implements NestedScrollingChild {
   private static final int STATE_ACTIVE = 1;
   private static final int STATE_IDLE = 0;
   /**
    * Filled in initView by casting the constructor's Context, so each constructor needs an
    * ActivityBase context or a ClassCastException is thrown.
    */
   private ActivityBase activity;
   // scrolls the grid while the dragged book is held near the top or bottom edge
   private Runnable autoScrollRunnable = new Runnable() {
      @Override
      public void run() {
         ImageView view = ViewGridBookShelf.this.dragView;
         boolean keepScrolling = true;
         // Downward scrolling runs only while the drag view is shown and the grid is not already
         // at its end: either the last adapter item is off screen, or its row's top plus
         // BKSH_IMAGE_VIEW_HEIGHT still reaches past the height minus headerPadding.
         if(view != null && view.isShown() && (getLastVisiblePosition() != getCount() - 1 || getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getTop() + BookImageView.BKSH_IMAGE_VIEW_HEIGHT > getHeight() - headerPadding)) {
            // rawTouchY is in screen coordinates, since updateTouchPosition adds the status bar
            // delta, matching scrollLimitBottom, which is measured from the display height.
            if(rawTouchY > scrollLimitBottom) {
               BaseFAVFragment fragment = favFragment;
               // When favFragment reports it could not return to its original position, the
               // runnable stops without rescheduling and leaves isAutoScrolling as it was.
               if(fragment != null && !fragment.smoothToOriginal()) {
                  return;
               }

               isAutoScrolling = true;
               smoothScrollBy(AbsViewGridBookShelf.ITEM_SPACING, 10);
               // Reposting every 10 ms keeps scrolling while the finger stays in the edge zone;
               // cancelAutoScroll ends the chain, and so does a pass that finds neither zone,
               // because it posts nothing.
               postDelayed(autoScrollRunnable, 10L);
               // The cell under the finger changes as the grid scrolls, so the drag view is grown
               // back to full size and any half-made merge target is released.
               enlargeDragView();
               clearPendingFolder();
               return;
            }
         }

         view = ViewGridBookShelf.this.dragView;
         // Upward scrolling needs the finger above scrollLimitTop and the grid not already at its
         // top, meaning either item 0 is off screen or its top lies above the top padding.
         if(view != null && view.isShown() && rawTouchY < scrollLimitTop && (getFirstVisiblePosition() != 0 || getChildAt(0).getTop() < getPaddingTop())) {
            isAutoScrolling = true;
            int dy = -AbsViewGridBookShelf.ITEM_SPACING;
            // Near the top the last step is clamped to the distance left, so the grid stops
            // exactly at its padding. For example, with ITEM_SPACING 30, top padding 0 and item 0
            // at top -10, dy becomes -10 and scrolling ends after this step.
            if(getFirstVisiblePosition() == 0 && getChildAt(0).getTop() < 0 && getChildAt(0).getTop() - getPaddingTop() > dy) {
               dy = getChildAt(0).getTop() - getPaddingTop();
               keepScrolling = false;
            }

            smoothScrollBy(dy, 10);
            if(keepScrolling) {
               postDelayed(autoScrollRunnable, 10L);
            } else {
               isAutoScrolling = false;
            }

            enlargeDragView();
            clearPendingFolder();
            return;
         }

         // Neither edge zone applies, so the flag is cleared and no further run is posted.
         isAutoScrolling = false;
      }
   };
   /**
    * Set by beginDrag. While true, onDragFling ignores moves, and onDragUp keeps a copy of the up
    * event in pendingEvent instead of dropping the book.
    */
   public boolean isDragPending;
   /**
    * Taken from the pressed cell in startDragBook. A dragged folder is never merged: onDragMove
    * resets hover state over covers, onDragRelease sends it back, and reorderBook moves it by
    * class order instead of by id.
    */
   private boolean isFolderDrag;
   /**
    * The drag position before the last reorder or swap; the pre-draw listeners clamp it into the
    * visible range before animating from it to the new position.
    */
   private int prevDragPosition = -1;
   /** The cell last under the dragged book, or -1; lastSwitchTime is when it changed or a swap was made. */
   private int lastHoverPosition = -1;
   private long lastSwitchTime;
   /** Set while the runnable above scrolls the grid because the finger is past scrollLimitTop or scrollLimitBottom. */
   private boolean isAutoScrolling;
   /**
    * Screen-space thresholds set by updateScrollBounds and compared with rawTouchY by the
    * auto-scroll runnable.
    */
   private int scrollLimitTop;
   private int scrollLimitBottom;
   /** Window Y of the grid when updateScrollBounds last ran, or -1 to force a recompute. */
   private int scrollOffset2;
   /**
    * Cleared when the drag view's animation reports state 1 and set again on state 2, so moves and
    * reorders are ignored while a move animation is running.
    */
   private boolean isDragAllowed;
   /**
    * While true, a long click returns false and no drag starts.
    */
   private boolean isDragDisabled;
   /**
    * Set by clearDragFlags at each long click. reorderBook and swapBookOrder clear it before their
    * lookups, and within this class only clearDragFlags sets it back to true; both move handlers
    * return early while it is false.
    */
   private boolean isTouchActive;
   /**
    * Baseline for the speed check in onDragMove; clearDragFlags resets both to 0, so the interval
    * is then measured from time zero rather than from the press.
    */
   private float touchDownY;
   private long touchDownTime;
   /**
    * Cell whose background is enlarged as a merge target, or -1. clearPendingFolder shrinks that
    * background and resets the field, except when the cell's index counts as an ad position.
    */
   private int pendingFolderPosition = -1;
   /**
    * Theme drawables loaded by loadDrawables; when the theme lookup throws, the fields keep their
    * earlier values.
    */
   private Drawable centerDrawable;
   /**
    * State 1 marks the start of a drag view animation and blocks moves; state 2 marks its end and
    * acts on the tag given to startMoveAnimation. Tag 10 ends the lift from startDragBook, 12 the
    * return to a visible cell, 13 and 14 the grow and shrink, 15 the flight off screen, and 31 the
    * landing from updateDragTarget, whose order arrives as the third argument. Other tags only
    * re-enable moves.
    */
   private ActionCallback dragActionListener = new ActionCallback() {
      @Override
      public void onActionCallback(int state, int tag, int order) {
         if(state != 1) {
            if(state == 2) {
               isDragAllowed = true;
               switch(tag) {
               case 12:
                  cancelAutoScroll();
                  dragView.isSliding = false;
                  if(dragListener != null) {
                     // -100 is the value each end-of-drag path in this class passes to
                     // setSelectedIndex.
                     dragListener.setSelectedIndex(-100);
                  }

                  animateBookIn();
                  break;
               case 13:
                  // dragScale becomes the start scale of the next grow or shrink animation, so it
                  // follows the size the drag view finished at.
                  dragScale = 1.1F;
                  break;
               case 14:
                  dragScale = 1.0F;
                  break;
               case 15:
                  cancelAutoScroll();
                  dragView.isSliding = false;
                  if(dragListener != null) {
                     dragListener.setSelectedIndex(-100);
                  }

                  // Posting delays the dismissal until this callback has returned, rather than
                  // dismissing the popup from inside the drag view's own animation callback.
                  post(new Runnable() {
                     @Override
                     public void run() {
                        dismissDragPopup();
                     }
                  });
                  break;
               case 31:
                  // the book was moved back out to the top-level shelf
                  dragView.isSliding = false;
                  ShelfBook book = dragBook;
                  long id = book.mID;
                  // The book's class is set to the same literal in memory, in the book row and in
                  // the shelf-item row; order is the value updateDragTarget read or shifted for
                  // its target cell.
                  book.mBookClass = "\u4e66\u67b6";
                  DBAdapter.getInstance().updateBookClass(id, "\u4e66\u67b6");
                  DBAdapter.getInstance().updateShelfItemAll(id, "\u4e66\u67b6", -1, order, 1);
                  if(dragListener != null) {
                     dragListener.setSelectedIndex(-100);
                  }

                  // The tag-31 landing ends by returning the book to BookShelfManager, refreshing,
                  // and releasing the drag view.
                  finishDragRemoval();
                  break;
               case 10:
                  dragView.isFlipping = false;
                  dragScale = 1.1F;
                  // Lift finished: the source cover's colour filter is cleared and gridCallback
                  // hears a long click on it.
                  resetBookState();
                  break;
               default:
                  break;
               }
            }
         } else {
            isDragAllowed = false;
         }

      }
   };
   /**
    * Used by drags started from a long click: action 1 is a move and action 2 the release; other
    * actions are ignored.
    */
   private TouchEndListener dragMoveListener = new TouchEndListener() {
      @Override
      public void onTouchEnd(int action, MotionEvent event) {
         if(action != 1) {
            if(action == 2) {
               onDragRelease();
            }
         } else {
            onDragMove(event);
         }
      }
   };
   /**
    * Installed by beginDrag. Action 1 carries the down Y and down time for the speed check in
    * onDragFling, action 2 is the release; both are ignored once the drag view is hidden.
    */
   private TouchActionListener dragListener2 = new TouchActionListener() {
      @Override
      public void onTouchAction(int action, MotionEvent event, float downY, long downTime) {
         if(action != 1) {
            if(action == 2 && dragView != null && dragView.isShown()) {
               onDragUp(event);
            }

         } else {
            if(dragView != null && dragView.isShown()) {
               onDragFling(event, downY, downTime);
            }

         }
      }
   };
   private Drawable dockDrawable;
   private OnDrawListener drawListener;
   private Paint highlightPaint;
   /**
    * From getTopOffset at construction; returned as extra top padding and used in the auto-scroll
    * runnable's bottom check.
    */
   private int headerPadding;
   private ViewShelfHeadParent headParent;
   private GridCallback gridCallback;
   private boolean isLongPressEnabled = true;
   private boolean isReadOnly = false;
   private boolean isReordering = false;
   /**
    * The scrollOffset2 value seen by the previous updateScrollBounds pass; a difference triggers a
    * recompute.
    */
   protected int lastScrollOffset = -1;
   private int paddingTopOffset;
   /**
    * A copy obtained in onDragUp while isDragPending is set; folderDismissListener replays it on
    * state 2, and clearDragFlags recycles it.
    */
   private MotionEvent pendingEvent;
   /**
    * While true, updateScrollBounds does nothing; setPendingLayout sets it and clearDragFlags
    * clears it.
    */
   private boolean pendingLayout;
   private NestedScrollingChildHelper nestedHelper;
   private RefreshCallback shelfChangedListener;
   /**
    * -1 when the finger is over no other cell, 0 while it is inside the hovered cell's cover
    * rectangle (a merge target), 1 while it is over the cell but outside the cover (a reorder). A
    * release merges only when this is 0.
    */
   private int touchState = -1;
   private Drawable topBgDrawable;
   /**
    * isTouchAllowed refuses a down event outside this rectangle; other actions pass.
    */
   private Rect touchRect;
   /**
    * The scale the drag view is taken to be at, used as the from-scale of the next animation;
    * clearDragFlags resets it to 1.0.
    */
   private float dragScale = 1.0F;
   /**
    * Registered with favFragment by bindFolderListener; replays a held up event once the folder
    * reports state 2.
    */
   private FolderDismissListener folderDismissListener = new FolderDismissListener() {
      @Override
      public void onFolderDismiss(int state) {
         if(state == 2 && ViewGridBookShelf.this.pendingEvent != null) {
            ViewGridBookShelf.this.onDragUp(ViewGridBookShelf.this.pendingEvent);
         }
      }
   };

   public ViewGridBookShelf(Context context) {
      this(context, true);
   }

   /**
    * With longPressEnabled false no long-click listener is installed, and the flag is also passed
    * to BookshelfManager.getCount when counting items.
    */
   public ViewGridBookShelf(Context context, boolean longPressEnabled) {
      super(context);
      this.isLongPressEnabled = longPressEnabled;
      this.initView(context, (AttributeSet)null, 0);
   }

   /**
    * readOnly also suppresses the long-click listener, makes onDragMove ignore moves, and stops
    * the source cell from being hidden when a drag starts.
    */
   public ViewGridBookShelf(Context context, boolean readOnly, boolean unused) {
      super(context);
      this.isReadOnly = readOnly;
      this.initView(context, (AttributeSet)null, 0);
   }

   public ViewGridBookShelf(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.initView(context, attrs, 0);
   }

   public ViewGridBookShelf(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.initView(context, attrs, defStyle);
   }

   private float getTouchY() {
      return this.touchY;
   }

   /**
    * Undoes the hiding done when the drag began: the cell is made visible, and the popup is
    * dismissed when the cell reports status 1, with a 250 ms delayed dismissal as a fallback;
    * dismissDragPopup skips a popup that is already gone.
    */
   private void animateBookIn() {
      this.postDelayed(new Runnable() {
         @Override
         public void run() {
            ViewGridBookShelf.this.dismissDragPopup();
         }
      }, 250L);
      int index = this.dragPosition - this.getFirstVisiblePosition();
      if(!this.isAdPosition(index)) {
         BookImageView child = (BookImageView)this.getChildAt(index);
         if(child != null) {
            child.setmIStartViewVisibleListener(new StatusChangeListener() {
               @Override
               public void onStatusChanged(int status) {
                  if(status == 1) {
                     int startIndex = ViewGridBookShelf.this.dragPosition - ViewGridBookShelf.this.getFirstVisiblePosition();
                     if(!ViewGridBookShelf.this.isAdPosition(startIndex)) {
                        BookImageView startView = (BookImageView)ViewGridBookShelf.this.getChildAt(startIndex);
                        if(startView != null) {
                           // The listener is removed inside its own callback, so later status
                           // changes on this cell do not dismiss anything again.
                           startView.setmIStartViewVisibleListener(null);
                        }
                     }

                     IreaderApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                           ViewGridBookShelf.this.dismissDragPopup();
                        }
                     });
                  }

               }
            });
            child.setVisibility(View.VISIBLE);
            child.invalidate();
         }

      }
   }

   /**
    * Horizontal padding comes from the same resource on both sides, top padding is 0, and bottom
    * padding is Util.dipToPixel2(32).
    */
   public void applyGridPadding() {
      this.setPadding(this.getContext().getResources().getDimensionPixelSize(R.dimen.bookshelf_gridview_padding), 0, this.getContext().getResources().getDimensionPixelSize(R.dimen.bookshelf_gridview_padding), Util.dipToPixel2(32));
   }

   /**
    * Removes each pending run of the runnable, so no further scroll step fires.
    */
   public void cancelAutoScroll() {
      this.removeCallbacks(this.autoScrollRunnable);
      this.isAutoScrolling = false;
   }

   /**
    * The position is cleared only when its cell index is not an ad position; otherwise it stays
    * set.
    */
   private void clearPendingFolder() {
      if(this.pendingFolderPosition != -1) {
         int index = this.pendingFolderPosition - this.getFirstVisiblePosition();
         if(!this.isAdPosition(index)) {
            BookImageView child = (BookImageView)this.getChildAt(index);
            if(child != null) {
               this.resetBookBackground(child);
            }

            this.pendingFolderPosition = -1;
         }
      }

   }

   /**
    * Any exception from dismiss is printed rather than thrown; the popup's own dismiss listener
    * sets dragPopup to null.
    */
   private void dismissDragPopup() {
      try {
         PopupWindow popup = this.dragPopup;
         if(popup != null) {
            popup.dismiss();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * isBgEnlarge stops the 200 ms grow animation from restarting on each move event over the same
    * cell.
    */
   private void enlargeBookBackground(BookImageView view) {
      if(view != null && !view.isBgEnlarge) {
         view.isBgEnlarge = true;
         view.mIsShowEnlargeBg = true;
         view.setEnlargeBgAnimArgs();
         view.startBGChangeAnimation(200L);
      }

   }

   /**
    * isFinished marks a shrunk drag view. The animation keeps the view at the finger and grows it
    * from dragScale to 1.1 with tag 13, whose end records 1.1 in dragScale.
    */
   private void enlargeDragView() {
      BookDragView view = this.dragView;
      if(view != null && view.isFinished) {
         view.isFinished = false;
         float x = this.touchX;
         view.startMoveAnimation(x, x, this.getStatusBarAdjustedY(), this.getStatusBarAdjustedY(), this.dragScale, 1.1F, 200L, 13, -1);
      }

   }

   /**
    * The book is added back to BookShelfManager and the shelf refreshed; the drag view is ended
    * and released 250 ms later.
    */
   private void finishDragRemoval() {
      if(this.dragBook != null) {
         BookShelfManager.getInstance().addItem(this.dragBook);
      }

      this.notifyShelfChanged();
      this.postDelayed(new Runnable() {
         @Override
         public void run() {
            BookDragView view = ViewGridBookShelf.this.dragView;
            if(view != null) {
               view.notifyEnd();
               ViewGridBookShelf.this.dragView = null;
            }

         }
      }, 250L);
   }

   /**
    * Release outside a merge target in the beginDrag path: the book flies to its cell or is placed
    * at the head of the grid, then hover state is cleared.
    */
   private void finishDragToPosition() {
      this.updateDragTarget();
      this.touchState = -1;
      this.clearPendingFolder();
   }

   /**
    * Sends the drag view back toward the book's own cell and clears hover state.
    */
   private void finishDragToShelf() {
      this.animateDragBackToShelf();
      this.touchState = -1;
      this.clearPendingFolder();
   }

   /**
    * Only runs when dragPosition is -1 (the dragged book has no cell on this grid) and no insert
    * has happened yet in this drag. A folder or ordinary book at the target gives up its order,
    * and every order from there to the last is shifted up by one to make room. A type-13 item, or
    * no item at all, makes the book append after the last order.
    */
   private boolean insertBookAtPosition(final int position) {
      // beginDrag resets isReordering, so each such drag gets at most one insert.
      if(this.dragPosition == -1 && !this.isReordering) {
         int index = position - this.getFirstVisiblePosition();
         int order;
         if(!this.isAdPosition(index)) {
            BookImageView child = (BookImageView)this.getChildAt(index);
            if(child != null) {
               ShelfBook holder = child.getChildHolderAt(0);
               if(holder != null) {
                  if(child.isFolder) {
                     order = DBAdapter.getInstance().queryShelfOrderByClass(holder.mBookClass);
                     int lastOrder = DBAdapter.getInstance().queryLastOrder();
                     DBAdapter.getInstance().updateShelfOrderByFolderPlus1FromTo(order, lastOrder);
                  } else if(holder.mBookType == 13) {
                     order = DBAdapter.getInstance().queryLastOrder() + 1;
                  } else {
                     order = DBAdapter.getInstance().queryShelfOrderById(holder.mID);
                     int lastOrder = DBAdapter.getInstance().queryLastOrder();
                     DBAdapter.getInstance().updateShelfOrderByFolderPlus1FromTo(order, lastOrder);
                  }
               } else {
                  order = -1;
               }
            } else {
               order = -1;
            }
         } else {
            order = -1;
         }

         // With no target order the book goes after the last one: if queryLastOrder returns 7 the
         // new order is 8, and if it returns -1 Math.max gives 0.
         int newOrder = order == -1 ? Math.max(0, DBAdapter.getInstance().queryLastOrder() + 1) : order;
         long id = this.dragBook.mID;
         // The book becomes a top-level shelf item with the chosen order, and its former folder is
         // removed if this left it empty.
         DBAdapter.getInstance().updateShelftype(id, 1);
         DBAdapter.getInstance().updateShelfOrderById(id, newOrder);
         DBAdapter.getInstance().deleteFolderIfIsEmpty(this.dragBook.mBookClass);
         this.dragListener = (IndexCallback)this.getAdapter();
         this.dragListener.setSelectedIndex(position);
         this.notifyShelfChanged();
         // Blocks a second insert in the same drag; the pre-draw listener below sets dragPosition,
         // so later moves reorder instead.
         this.isReordering = true;
         final ViewTreeObserver observer = this.getViewTreeObserver();
         observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
               // Runs once, after the refresh has laid out the new cells: dragPosition is set and
               // the cells from the last visible one to the insert point animate, unless the shelf
               // holds one item or fewer.
               observer.removeOnPreDrawListener(this);
               ViewGridBookShelf.this.dragPosition = position;
               int lastVisible = ViewGridBookShelf.this.getLastVisiblePosition();
               if(BookshelfManager.getInstance().getCount(ViewGridBookShelf.this.isLongPressEnabled) > 1) {
                  ViewGridBookShelf.this.animateReorder(lastVisible, ViewGridBookShelf.this.dragPosition);
               }

               return true;
            }
         });
         return true;
      } else {
         return false;
      }
   }

   private void initView(Context context, AttributeSet attrs, int defStyle) {
      this.activity = (ActivityBase)context;
      this.headerPadding = this.getTopOffset();
      this.touchRect = new Rect();
      this.highlightPaint = new Paint();
      this.highlightPaint.setAntiAlias(true);
      this.highlightPaint.setColor(-1);
      // The helper is created before setNestedScrollingEnabled is called, because that override
      // and each nested-scroll method here delegate to it.
      nestedHelper = new NestedScrollingChildHelper(this);
      setNestedScrollingEnabled(true);
      this.loadDrawables();
      this.applyGridPadding();
      // Cells keep drawing inside the padding area instead of being clipped at it.
      this.setClipToPadding(false);
      this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         @SensorsDataInstrumented
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A click on the visible item at dragPosition is reported as action 0; every click is
            // tracked.
            if(ViewGridBookShelf.this.dragPosition == position && ViewGridBookShelf.this.dragPosition <= ViewGridBookShelf.this.getLastVisiblePosition() && ViewGridBookShelf.this.dragPosition >= ViewGridBookShelf.this.getFirstVisiblePosition()) {
               if(ViewGridBookShelf.this.gridItemClickListener != null) {
                  ViewGridBookShelf.this.gridItemClickListener.onItemAction(view, 0);
               }

               SensorsDataAutoTrackHelper.trackListView(parent, view, position);
               return;
            }
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
         }
      });
      // Read-only shelves and shelves built with long press disabled get no drag-start listener at
      // all.
      if(this.isLongPressEnabled && !this.isReadOnly) {
         this.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
               // The flags are reset first. A drag starts only when the pressed item is
               // dragPosition, is visible and is a BookImageView. Type-13 books consume the long
               // press without dragging; returning false lets the default handling continue.
               ViewGridBookShelf.this.clearDragFlags();
               if(!ViewGridBookShelf.this.isDragDisabled) {
                  // The pressed item must already be dragPosition and be on screen; otherwise the
                  // long press falls through with false.
                  if(ViewGridBookShelf.this.dragPosition == position && ViewGridBookShelf.this.dragPosition <= ViewGridBookShelf.this.getLastVisiblePosition() && ViewGridBookShelf.this.dragPosition >= ViewGridBookShelf.this.getFirstVisiblePosition()) {
                     int index = ViewGridBookShelf.this.dragPosition - ViewGridBookShelf.this.getFirstVisiblePosition();
                     if(!ViewGridBookShelf.this.isAdPosition(index) && ViewGridBookShelf.this.getChildAt(index) instanceof BookImageView) {
                        BookImageView child = (BookImageView)ViewGridBookShelf.this.getChildAt(index);
                        if(child == null) {
                           return true;
                        }

                        if(!child.isFolder) {
                           ShelfBook holder = child.getChildHolderAt(0);
                           if(holder != null && holder.mBookType == 13) {
                              return true;
                           }
                        }

                        // downX and downRawY are the press point, so the drag view flies from the
                        // cell's centre to where the finger went down.
                        ViewGridBookShelf.this.startDragBook(ViewGridBookShelf.this.downX, ViewGridBookShelf.this.downRawY);
                        return true;
                     }
                  }
               }

               return false;
            }
         });
      }

   }

   /**
    * True only when BookSHUtil.isSupportedType accepts the child index and the child is an
    * IAdView; callers skip such indices before casting children to BookImageView.
    */
   private boolean isAdPosition(int index) {
      return BookSHUtil.isSupportedType(index) && this.getChildAt(index) instanceof IAdView;
   }

   /**
    * Each database change in this class is followed by this call; the one-shot pre-draw listeners
    * added after it run once the refresh has produced a new layout.
    */
   private void notifyShelfChanged() {
      RefreshCallback listener = this.shelfChangedListener;
      if(listener != null) {
         listener.onRefresh();
      }

   }

   /**
    * Move handler for drags begun by beginDrag. Past the pending check the auto-scroll runnable is
    * posted before the other guards, so edge scrolling runs even while moves are ignored;
    * coordinates are then refreshed from the event, and hover logic is skipped while
    * auto-scrolling.
    */
   public void onDragFling(MotionEvent event, float downY, long downTime) {
      if(this.isDragPending) {
         return;
      }
      this.postDelayed(this.autoScrollRunnable, 10L);
      if(!this.isTouchActive) {
         return;
      }
      if(!this.isDragAllowed) {
         return;
      }
      this.updateTouchPosition(event);
      if(this.isAutoScrolling) {
         return;
      }
      long eventTime = event.getEventTime();
      int hover = this.findPositionAboveRow((int)this.touchX, (int)this.touchY);
      // Only a cell other than the dragged one counts; entering a new cell grows the drag view
      // back and restarts the hover timer.
      if(hover != this.dragPosition && hover != -1) {
         if(hover != this.lastHoverPosition) {
            this.enlargeDragView();
            this.clearPendingFolder();
            this.lastSwitchTime = eventTime;
         }

         // Nothing happens until the finger has stayed on one cell for HOVER_DELAY ms.
         if(eventTime - this.lastSwitchTime > AbsViewGridBookShelf.HOVER_DELAY) {
            // a fast move only passes over the item
            if((int)(Math.abs(event.getY() - downY) * 1000.0F / (eventTime - downTime)) > this.touchSlop * 3) {
               // Speed is the distance from the down point in pixels per second: 300 pixels over
               // 500 ms gives 600, compared with touchSlop * 3. The division is in float, so a
               // zero interval gives Infinity, which the int cast turns into Integer.MAX_VALUE. A
               // fast pass restarts the hover timer on this cell.
               this.lastHoverPosition = hover;
               this.lastSwitchTime = eventTime;
               return;
            }

            int index = hover - this.getFirstVisiblePosition();
            if(this.isAdPosition(index)) {
               return;
            }

            BookImageView child = (BookImageView)this.getChildAt(index);
            if(child == null) {
               return;
            }

            int margin = AbsViewGridBookShelf.ITEM_MARGIN;
            int paddingRight = ViewConstKt.BOOK_PADDING_BG_RIGHT;
            // The cover rectangle is the cell shrunk by the background paddings plus ITEM_MARGIN
            // on the sides, by BKSH_PADDING_TOP plus mBookPaddingBGTop at the top, and by
            // mBookPaddingBGBottom at the bottom.
            Rect coverRect = new Rect(child.getLeft() + ViewConstKt.BOOK_PADDING_BG_LEFT + margin, child.getTop() + BookImageView.BKSH_PADDING_TOP + BookImageView.mBookPaddingBGTop, child.getRight() - paddingRight - margin, child.getBottom() - BookImageView.mBookPaddingBGBottom);
            if(coverRect.contains((int)this.touchX, (int)this.touchY)) {
               // Switching between cover and margin restarts lastSwitchTime, so SHIFT_DISTANCE,
               // compared here against event times in ms, counts from the switch.
               if(this.touchState != 0) {
                  this.lastSwitchTime = eventTime;
               }

               this.touchState = 0;
               if(this.pendingFolderPosition != -1 && this.pendingFolderPosition != hover) {
                  this.clearPendingFolder();
               }

               // Grows the target's background and shrinks the drag view; a different cell still
               // marked is released first, so one target is marked at a time.
               this.enlargeBookBackground(child);
               this.shrinkDragView();
               this.pendingFolderPosition = hover;
            } else {
               if(this.touchState != 1) {
                  this.lastSwitchTime = eventTime;
               }

               this.touchState = 1;
               this.enlargeDragView();
               this.clearPendingFolder();
               if(eventTime - this.lastSwitchTime > AbsViewGridBookShelf.SHIFT_DISTANCE) {
                  // Past the last adapter item with the finger right of its cover, or below the
                  // hovered cell, the insert goes after hover; otherwise at hover.
                  // insertBookAtPosition refuses unless the book has no cell here, and then the
                  // swap logic below runs.
                  if(BookshelfManager.getInstance().getCount(this.isLongPressEnabled) > 0 && (hover >= this.getAdapter().getCount() - 1 && this.touchX > child.getRight() - paddingRight || this.touchY > child.getBottom())) {
                     if(this.insertBookAtPosition(hover + 1)) {
                        return;
                     }
                  } else if(this.insertBookAtPosition(hover)) {
                     return;
                  }

                  // Moving forward onto the first cell of a row does nothing, except when hover is
                  // getCount() - 2.
                  if(hover > this.dragPosition && hover % this.getNumColumns() == 0 && hover != this.getCount() - 2) {
                     return;
                  }

                  // Moving backward onto a last-column cell with the finger right of its cover
                  // does nothing.
                  if(hover < this.dragPosition && (hover + 1) % this.getNumColumns() == 0 && this.touchX > child.getRight() - paddingRight) {
                     return;
                  }

                  // When moving forward with the finger on the left part of the item, the book
                  // lands just before it. For example, with dragPosition 3 and hover 6, the
                  // target becomes 5.
                  if(hover > this.dragPosition && this.touchX < child.getRight() - paddingRight - margin && this.touchY < child.getBottom()) {
                     hover--;
                  }

                  if(hover != this.dragPosition) {
                     this.swapBookOrder(hover);
                  } else {
                     this.enlargeDragView();
                     this.clearPendingFolder();
                  }
               }
            }
         }
      } else {
         // Off every cell or over the dragged book's own cell: hover state is dropped and the drag
         // view grown back.
         this.touchState = -1;
         this.enlargeDragView();
         this.clearPendingFolder();
      }

      // Recorded on each path that reaches here, so the next move can tell whether it entered a
      // new cell.
      this.lastHoverPosition = hover;
   }

   /**
    * Move handler for drags begun by startDragBook. It reads touchX and touchY as they stand and
    * takes no coordinates from event; its speed check uses touchDownY and touchDownTime.
    */
   private void onDragMove(MotionEvent event) {
      if(!this.isAutoScrolling && !this.isReadOnly) {
         // Called on each move while not auto-scrolling.
         Util.resetLastClickTime();
         this.postDelayed(this.autoScrollRunnable, 10L);
         if(!this.isTouchActive) {
            return;
         }
         if(!this.isDragAllowed) {
            return;
         }
         int hover = this.findPositionAboveRow((int)this.touchX, (int)this.touchY);
         long eventTime = event.getEventTime();
         if(hover != this.dragPosition && hover != -1) {
            if(hover != this.lastHoverPosition) {
               this.enlargeDragView();
               this.clearPendingFolder();
               this.lastSwitchTime = eventTime;
            }

            if(eventTime - this.lastSwitchTime > AbsViewGridBookShelf.HOVER_DELAY) {
               if((int)(Math.abs(this.touchY - this.touchDownY) * 1000.0F / (eventTime - this.touchDownTime)) > this.touchSlop * 3) {
                  return;
               }

               int index = hover - this.getFirstVisiblePosition();
               if(this.isAdPosition(index)) {
                  return;
               }

               BookImageView child = (BookImageView)this.getChildAt(index);
               if(child == null) {
                  return;
               }

               int paddingLeft = ViewConstKt.BOOK_PADDING_BG_LEFT;
               int margin = AbsViewGridBookShelf.ITEM_MARGIN;
               int paddingRight = ViewConstKt.BOOK_PADDING_BG_RIGHT;
               Rect coverRect = new Rect(child.getLeft() + paddingLeft + margin, child.getTop() + BookImageView.BKSH_PADDING_TOP + BookImageView.mBookPaddingBGTop, child.getRight() - paddingRight - margin, child.getBottom() - BookImageView.mBookPaddingBGBottom);
               if(coverRect.contains((int)this.touchX, (int)this.touchY)) {
                  if(this.touchState != 0) {
                     this.lastSwitchTime = eventTime;
                  }

                  this.touchState = 0;
                  // A dragged folder never becomes part of a merge: over a cover, hover state is
                  // reset and nothing is marked.
                  if(this.isFolderDrag) {
                     this.resetDragState();
                     return;
                  }

                  // Logged on each move event that reaches this branch, not once per target.
                  BEvent.event("ps0603");
                  if(this.pendingFolderPosition != -1 && this.pendingFolderPosition != hover) {
                     this.clearPendingFolder();
                  }

                  this.enlargeBookBackground(child);
                  this.shrinkDragView();
                  this.pendingFolderPosition = hover;
               } else {
                  if(this.touchState != 1) {
                     this.lastSwitchTime = eventTime;
                  }

                  this.touchState = 1;
                  this.enlargeDragView();
                  this.clearPendingFolder();
                  if(eventTime - this.lastSwitchTime > AbsViewGridBookShelf.SHIFT_DISTANCE) {
                     // Moving forward onto a first-column cell with the finger left of its cover
                     // does nothing; with 4 columns and the book at 3, that is hover 8.
                     if(hover > this.dragPosition && hover % this.getNumColumns() == 0 && this.touchX < child.getLeft() + paddingLeft + margin) {
                        return;
                     }

                     // Moving backward onto a last-column cell with the finger right of its cover
                     // does nothing; with 4 columns and the book at 10, that is hover 7.
                     if(hover < this.dragPosition && (hover + 1) % this.getNumColumns() == 0 && this.touchX > child.getRight() - paddingRight - margin) {
                        return;
                     }

                     // Moving forward with the finger on the cell's left part lands the book just
                     // before it, as in onDragFling.
                     if(hover > this.dragPosition && this.touchX < child.getRight() - paddingRight - margin && this.touchY < child.getBottom()) {
                        hover--;
                     }

                     if(hover != this.dragPosition) {
                        // reorderBook, unlike swapBookOrder, moves a dragged folder by its class
                        // order.
                        this.reorderBook(hover);
                     } else {
                        this.resetDragState();
                     }
                  }
               }
            }
         } else {
            this.touchState = -1;
            this.enlargeDragView();
            this.clearPendingFolder();
         }

         this.lastHoverPosition = hover;
      }
   }

   /**
    * Any exception from the theme lookup is swallowed; postInvalidate requests a redraw whether or
    * not this runs on the UI thread.
    */
   public void loadDrawables() {
      try {
         this.centerDrawable = ThemeManager.getInstance().getDrawable(R.drawable.bookshelf_layer_center);
         this.dockDrawable = ThemeManager.getInstance().getDrawable(R.drawable.bookshelf_layer_dock);
         this.topBgDrawable = ThemeManager.getInstance().getDrawable(R.drawable.bookshelf_top_bg);
         this.postInvalidate();
      } catch (Exception e) {
      }
   }

   /**
    * Runs on the app handler after a merge. It refreshes the shelf, then on the next pre-draw
    * releases the drag view and animates the cells from dragPosition to the last visible one.
    */
   private void onNewFileMerged(final BookImageView target) {
      BEvent.event("newfile");
      IreaderApplication.getInstance().getHandler().post(new Runnable() {
         @Override
         public void run() {
            // The merge flags set on the target when the drop began are cleared on the app handler
            // before the refresh.
            target.isSingleBookMerge = false;
            target.isActionUp = false;
            if(ViewGridBookShelf.this.dragListener != null) {
               ViewGridBookShelf.this.dragListener.setSelectedIndex(-100);
            }

            ViewGridBookShelf.this.notifyShelfChanged();
            final ViewTreeObserver observer = ViewGridBookShelf.this.getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
               @Override
               public boolean onPreDraw() {
                  observer.removeOnPreDrawListener(this);
                  ViewGridBookShelf.this.post(new Runnable() {
                     @Override
                     public void run() {
                        BookDragView view = ViewGridBookShelf.this.dragView;
                        if(view != null) {
                           view.notifyEnd();
                           ViewGridBookShelf.this.dragView.isSliding = false;
                           ViewGridBookShelf.this.dragView = null;
                        }

                     }
                  });
                  // Runs only when dragPosition is visible and is not the last visible cell. end
                  // steps back by one when the last visible position equals the adapter count:
                  // with 12 items and a last visible position of 12, the animation runs to 11.
                  if(ViewGridBookShelf.this.dragPosition >= ViewGridBookShelf.this.getFirstVisiblePosition() && ViewGridBookShelf.this.dragPosition < ViewGridBookShelf.this.getLastVisiblePosition()) {
                     int lastVisible = ViewGridBookShelf.this.getLastVisiblePosition();
                     int end = lastVisible == ViewGridBookShelf.this.getAdapter().getCount() ? lastVisible - 1 : lastVisible;
                     ViewGridBookShelf.this.animateReorder(ViewGridBookShelf.this.dragPosition, end);
                  }

                  return true;
               }
            });
         }
      });
   }

   /**
    * Unlike onNewFileMerged, the dragged book is removed from BookShelfManager, the popup is
    * dismissed instead of the drag view being released, dragPosition may also be the last visible
    * cell, and the animation runs one cell further.
    */
   private void onNewFolderMerged(final BookImageView target) {
      BEvent.event("newfile");
      IreaderApplication.getInstance().getHandler().post(new Runnable() {
         @Override
         public void run() {
            if(ViewGridBookShelf.this.dragBook != null) {
               BookShelfManager.getInstance().removeById(ViewGridBookShelf.this.dragBook.mID);
            }

            target.isSingleBookMerge = false;
            target.isActionUp = false;
            if(ViewGridBookShelf.this.dragListener != null) {
               ViewGridBookShelf.this.dragListener.setSelectedIndex(-100);
            }

            ViewGridBookShelf.this.notifyShelfChanged();
            final ViewTreeObserver observer = ViewGridBookShelf.this.getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
               @Override
               public boolean onPreDraw() {
                  observer.removeOnPreDrawListener(this);
                  ViewGridBookShelf.this.post(new Runnable() {
                     @Override
                     public void run() {
                        ViewGridBookShelf.this.dismissDragPopup();
                     }
                  });
                  if(ViewGridBookShelf.this.dragPosition >= ViewGridBookShelf.this.getFirstVisiblePosition() && ViewGridBookShelf.this.dragPosition <= ViewGridBookShelf.this.getLastVisiblePosition()) {
                     int lastVisible = ViewGridBookShelf.this.getLastVisiblePosition();
                     int end = lastVisible == ViewGridBookShelf.this.getAdapter().getCount() ? lastVisible - 1 : lastVisible;
                     ViewGridBookShelf.this.animateReorder(ViewGridBookShelf.this.dragPosition, end + 1);
                  }

                  return true;
               }
            });
         }
      });
   }

   /**
    * Moves the dragged item to the order held by the item at position. Both orders are read from
    * the database, by class for folders and by id for books; the items in between are shifted by
    * one through the DB range calls, and the dragged item then takes toOrder. Equal orders return
    * with no write.
    */
   private void reorderBook(final int position) {
      if(!this.isDragAllowed) {
         return;
      }
      if(!this.isTouchActive) {
         return;
      }
      // Cleared before any lookup, so each early return below still leaves moves ignored until the
      // next clearDragFlags.
      this.isTouchActive = false;
      // Logged on each call that passes the two guards, even if a lookup below returns early.
      BEvent.event("mu0601");
      if(this.dragBook == null) {
         return;
      }
      int fromOrder;
      if(this.isFolderDrag) {
         fromOrder = DBAdapter.getInstance().queryShelfOrderByClass(this.dragBook.mBookClass);
      } else {
         fromOrder = DBAdapter.getInstance().queryShelfOrderById(this.dragBook.mID);
      }

      int index = position - this.getFirstVisiblePosition();
      if(this.isAdPosition(index)) {
         return;
      }
      BookImageView child = (BookImageView)this.getChildAt(index);
      if(child == null) {
         return;
      }
      ShelfBook holder = child.getChildHolderAt(0);
      if(holder == null) {
         return;
      }
      int toOrder;
      if(child.isFolder) {
         toOrder = DBAdapter.getInstance().queryShelfOrderByClass(holder.mBookClass);
      } else {
         toOrder = DBAdapter.getInstance().queryShelfOrderById(holder.mID);
      }

      // The direction picks the shift: a later target moves the range between the two orders back
      // by one, an earlier target moves it forward by one.
      if(fromOrder < toOrder) {
         DBAdapter.getInstance().updateShelfOrderSubtract1FromTo(fromOrder, toOrder);
      } else {
         if(fromOrder <= toOrder) {
            return;
         }

         DBAdapter.getInstance().updateShelfOrderPlus1FromTo(toOrder, fromOrder);
      }

      if(this.isFolderDrag) {
         DBAdapter.getInstance().updateShelfOrderByClass(this.dragBook.mBookClass, toOrder);
      } else {
         DBAdapter.getInstance().updateShelfOrderById(this.dragBook.mID, toOrder);
      }

      this.dragListener = (IndexCallback)this.getAdapter();
      this.dragListener.setSelectedIndex(position);
      this.notifyShelfChanged();
      final ViewTreeObserver observer = this.getViewTreeObserver();
      // Kept before dragPosition changes so the pre-draw listener can animate from the old cell to
      // the new one.
      this.prevDragPosition = this.dragPosition;
      this.dragPosition = position;
      observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
         @Override
         public boolean onPreDraw() {
            observer.removeOnPreDrawListener(this);
            // If the old cell has scrolled out of view, the animation starts from the nearest
            // visible edge: with visible cells 6 to 17, an old position of 2 becomes 6.
            if(ViewGridBookShelf.this.prevDragPosition > ViewGridBookShelf.this.getLastVisiblePosition()) {
               ViewGridBookShelf.this.prevDragPosition = ViewGridBookShelf.this.getLastVisiblePosition();
            } else if(ViewGridBookShelf.this.prevDragPosition < ViewGridBookShelf.this.getFirstVisiblePosition()) {
               ViewGridBookShelf.this.prevDragPosition = ViewGridBookShelf.this.getFirstVisiblePosition();
            }

            ViewGridBookShelf.this.animateReorder(ViewGridBookShelf.this.prevDragPosition, position);
            return true;
         }
      });
   }

   /**
    * The reduce animation runs for 200 ms; at its end a book cell stops showing the enlarged
    * background, while a folder cell keeps mIsShowEnlargeBg set.
    */
   private void resetBookBackground(final BookImageView view) {
      if(view != null && view.isBgEnlarge) {
         view.isBgEnlarge = false;
         view.mIsShowEnlargeBg = true;
         view.setIBgAnimationListener(new ModeChangeListener() {
            @Override
            public void onModeChanged(int state) {
               if(state == 2 && !view.isFolder) {
                  view.mIsShowEnlargeBg = false;
                  view.setIBgAnimationListener(null);
               }

            }
         });
         view.setReduceBgAnimArgs();
         view.startBGChangeAnimation(200L);
      }

   }

   /**
    * Ends the lift: the source cover's colour filter is cleared and gridCallback is told of a long
    * click with 0. Without a gridCallback nothing happens.
    */
   private void resetBookState() {
      int index = this.dragPosition - this.getFirstVisiblePosition();
      if(!this.isAdPosition(index)) {
         BookImageView child = (BookImageView)this.getChildAt(index);
         if(this.gridCallback != null && child != null) {
            BookCoverDrawable cover = child.getBookCoverDrawable();
            if(cover != null) {
               cover.setColorFilter(null);
            }

            this.gridCallback.onCoverLongClick(child, 0);
         }

      }
   }

   /**
    * lastHoverPosition -1 makes the next move count as entering a new cell, which restarts the
    * hover timer.
    */
   private void resetDragState() {
      this.lastHoverPosition = -1;
      this.touchState = -1;
      this.enlargeDragView();
      this.clearPendingFolder();
   }

   /**
    * Marked by isFinished, the shrink animates at the finger from dragScale to 0.95 over 200 ms
    * with tag 14.
    */
   private void shrinkDragView() {
      BookDragView view = this.dragView;
      if(view != null && !view.isFinished) {
         view.isFinished = true;
         float x = this.touchX;
         view.startMoveAnimation(x, x, this.getStatusBarAdjustedY(), this.getStatusBarAdjustedY(), this.dragScale, 0.95F, 200L, 14, -1);
      }

   }

   /**
    * Same order shift as reorderBook, but the dragged item's order is always read by id.
    */
   private void swapBookOrder(final int position) {
      if(!this.isDragAllowed) {
         return;
      }
      if(!this.isTouchActive) {
         return;
      }
      this.isTouchActive = false;
      ShelfBook book = this.dragBook;
      if(book == null) {
         return;
      }
      int fromOrder = DBAdapter.getInstance().queryShelfOrderById(book.mID);
      int index = position - this.getFirstVisiblePosition();
      if(this.isAdPosition(index)) {
         return;
      }
      BookImageView child = (BookImageView)this.getChildAt(index);
      if(child == null) {
         return;
      }
      ShelfBook holder = child.getChildHolderAt(0);
      if(holder == null) {
         return;
      }
      int toOrder;
      if(child.isFolder) {
         toOrder = DBAdapter.getInstance().queryShelfOrderByClass(holder.mBookClass);
      } else {
         toOrder = DBAdapter.getInstance().queryShelfOrderById(holder.mID);
      }

      if(fromOrder < toOrder) {
         DBAdapter.getInstance().updateShelfOrderSubtract1FromTo(fromOrder, toOrder);
      } else {
         if(fromOrder <= toOrder) {
            return;
         }

         DBAdapter.getInstance().updateShelfOrderPlus1FromTo(toOrder, fromOrder);
      }

      DBAdapter.getInstance().updateShelfOrderById(book.mID, toOrder);
      this.dragListener = (IndexCallback)this.getAdapter();
      this.dragListener.setSelectedIndex(position);
      this.notifyShelfChanged();
      this.prevDragPosition = this.dragPosition;
      this.dragPosition = position;
      final ViewTreeObserver observer = this.getViewTreeObserver();
      observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
         @Override
         public boolean onPreDraw() {
            observer.removeOnPreDrawListener(this);
            if(ViewGridBookShelf.this.prevDragPosition > ViewGridBookShelf.this.getLastVisiblePosition()) {
               ViewGridBookShelf.this.prevDragPosition = ViewGridBookShelf.this.getLastVisiblePosition();
            } else if(ViewGridBookShelf.this.prevDragPosition < ViewGridBookShelf.this.getFirstVisiblePosition()) {
               ViewGridBookShelf.this.prevDragPosition = ViewGridBookShelf.this.getFirstVisiblePosition();
            }

            if(ViewGridBookShelf.this.prevDragPosition == -1) {
               ViewGridBookShelf.this.animateReorder(position, ViewGridBookShelf.this.getLastVisiblePosition() - 1);
            } else {
               ViewGridBookShelf.this.animateReorder(ViewGridBookShelf.this.prevDragPosition, position);
            }

            return true;
         }
      });
   }

   /**
    * Landing for a release outside a merge target. If dragPosition is a visible cell, the drag
    * view flies to it with tag 31 and that cell's order, so the tag-31 handler rewrites the book's
    * class and shelf row with it. Otherwise the book is placed at the head of the grid.
    */
   private void updateDragTarget() {
      BookDragView view = this.dragView;
      if(view == null) {
         return;
      }
      view.isSliding = true;
      int position = this.dragPosition;
      if(position != -1 && position <= this.getLastVisiblePosition() && this.dragPosition >= this.getFirstVisiblePosition()) {
         int index = this.dragPosition - this.getFirstVisiblePosition();
         if(this.isAdPosition(index)) {
            return;
         }

         int[] location = new int[2];
         BookImageView child = (BookImageView)this.getChildAt(index);
         if(child == null) {
            return;
         }

         child.getLocationInWindow(location);
         ShelfBook holder = child.getChildHolderAt(0);
         // The order is read by class for a folder cell and by id for a book cell.
         int order = child.isFolder ? DBAdapter.getInstance().queryShelfOrderByClass(holder.mBookClass) : DBAdapter.getInstance().queryShelfOrderById(holder.getId());
         int toX = location[0] + BookImageView.mCenterImageviewWidth;
         int toY = location[1] - IMenu.getDetaStatusBar() + BookImageView.BKSH_CENTER_IMAGE_VIEW_HEIGHT_TOP;
         this.dragView.startMoveAnimation(this.touchX, toX, this.getStatusBarAdjustedY(), toY, 1.1F, 1.0F, 300L, 31, order);
      } else {
         View firstChild;
         // The head cell is child 0 when MultiPackageUtil.isSpeed() is true and child 1 otherwise;
         // newPosition below uses the same offset.
         if(MultiPackageUtil.isSpeed()) {
            firstChild = this.getChildAt(0);
         } else {
            firstChild = this.getChildAt(1);
         }

         BookImageView target = null;
         int childCount = this.getChildCount();
         int[] location = new int[2];
         boolean onlyAd;
         // When that child is an IAdView the next child is used; a lone IAdView child leaves no
         // cell to take the place of, and the stored Util.position2Book location is used.
         if(firstChild instanceof IAdView) {
            if(childCount > 1) {
               target = (BookImageView)this.getChildAt(1);
               onlyAd = false;
            } else if(childCount == 1) {
               onlyAd = true;
            } else {
               onlyAd = false;
            }
         } else {
            target = (BookImageView)firstChild;
            onlyAd = false;
         }

         // 1000000 is the order used when the head cell has none to give: a type-13 book, a folder
         // whose class order is -1 while exactly two children are shown, or no book cell at all.
         int order = 1000000;
         if(!onlyAd) {
            if(target == null) {
               return;
            }

            ShelfBook holder = target.getChildHolderAt(0);
            if(holder == null) {
               return;
            }

            if(target.isFolder) {
               int classOrder = DBAdapter.getInstance().queryShelfOrderByClass(holder.mBookClass);
               if(classOrder != -1 || childCount != 2) {
                  order = classOrder;
               }
            } else if(holder.mBookType != 13) {
               order = DBAdapter.getInstance().queryShelfOrderById(holder.mID);
            }

            // Items from the head cell's order to the last are shifted up by one, unless
            // queryLastOrder returns -1.
            int lastOrder = DBAdapter.getInstance().queryLastOrder();
            if(lastOrder != -1) {
               DBAdapter.getInstance().updateShelfOrderByFolderPlus1FromTo(order, lastOrder);
            }

            target.getLocationInWindow(location);
         } else {
            location = Util.position2Book;
            order = 1000000;
         }

         long id = this.dragBook.mID;
         // The class change and shelf-row rewrite are committed in one transaction while holding
         // the DBAdapter instance's monitor, the same lock the merge writes in this class take.
         synchronized(DBAdapter.getInstance()) {
            DBAdapter.getInstance().beginTransaction();
            DBAdapter.getInstance().updateBookClass(id, "\u4e66\u67b6");
            DBAdapter.getInstance().updateShelfItemAll(id, "\u4e66\u67b6", -1, order, 1);
            DBAdapter.getInstance().setTransactionSuccessful();
            DBAdapter.getInstance().endTransaction();
         }

         final int newPosition;
         if(!MultiPackageUtil.isSpeed()) {
            newPosition = this.getFirstVisiblePosition() + 1;
         } else {
            newPosition = this.getFirstVisiblePosition();
         }

         // The adapter marks the head position as the dragged item, the shelf refreshes, and after
         // layout the cells from the last visible one to the head animate.
         this.dragListener = (IndexCallback)this.getAdapter();
         this.dragListener.setSelectedIndex(newPosition);
         this.dragPosition = newPosition;
         this.notifyShelfChanged();
         final ViewTreeObserver observer = this.getViewTreeObserver();
         observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
               observer.removeOnPreDrawListener(this);
               int lastVisible = ViewGridBookShelf.this.getLastVisiblePosition();
               ViewGridBookShelf.this.animateReorder(lastVisible, newPosition);
               return true;
            }
         });
         // The drag view flies to the head cell's centre with tag 31, so its end writes the book's
         // shelf row again with this order.
         int toX = location[0] + BookImageView.mCenterImageviewWidth;
         int toY = location[1] - IMenu.getDetaStatusBar() + BookImageView.BKSH_CENTER_IMAGE_VIEW_HEIGHT_TOP;
         this.dragView.startMoveAnimation(this.touchX, toX, this.getStatusBarAdjustedY(), toY, 1.1F, 1.0F, 300L, 31, order);
      }

   }

   /**
    * Records child 0's location into Util.position1Book on the first draw that finds its first
    * element still 0; later draws skip it.
    */
   private void updateFirstPosition() {
      if(Util.position1Book[0] == 0 && this.getChildCount() >= 1) {
         View child = this.getChildAt(0);
         if(child != null) {
            Util.determinFirstPosition(child);
         }

      }
   }

   /**
    * Recomputes only when scrollOffset2 is -1 or differs from the value seen on the previous pass,
    * so with an unchanged window position the work stops after two draws. A window Y equal to the
    * status bar height stores -1, which makes each draw recompute.
    */
   private void updateScrollBounds() {
      if(!this.pendingLayout) {
         int offset = this.scrollOffset2;
         if(offset == -1 || this.lastScrollOffset != offset) {
            this.lastScrollOffset = offset;
            int[] location = new int[2];
            this.getLocationInWindow(location);
            this.scrollOffset2 = location[1] - IMenu.getDetaStatusBar();
            if(location[1] == Util.getStatusBarHeight()) {
               this.scrollOffset2 = -1;
            }

            // The top zone ends HEAD_HEIGHT plus the status bar height plus Util.dipToPixel2(65)
            // below the screen top; the bottom zone starts Util.dipToPixel2(50) above the display
            // bottom. If DisplayHeight is 1920 and dipToPixel2(50) returns 150, downward scrolling
            // starts below 1770.
            this.scrollLimitTop = ViewShelfHeadParent.HEAD_HEIGHT + Util.getStatusBarHeight() + Util.dipToPixel2(65);
            this.scrollLimitBottom = DeviceInfor.DisplayHeight() - Util.dipToPixel2(50);
         }

      }
   }

   /**
    * As updateFirstPosition, but for child 1 into Util.position2Book, which updateDragTarget uses
    * when only an IAdView is shown.
    */
   private void updateSecondPosition() {
      if(Util.position2Book[0] == 0 && this.getChildCount() > 1) {
         View child = this.getChildAt(1);
         if(child != null) {
            Util.determinSecondPosition(child);
         }

      }
   }

   /**
    * touchY is moved into grid coordinates by removing the touch offset and HEAD_HEIGHT, while
    * rawTouchY adds the status bar delta to match the screen-space scroll limits.
    */
   private void updateTouchPosition(MotionEvent event) {
      this.touchX = event.getX();
      this.touchY = event.getY() - BookshelfLayoutUtil.getTouchOffset() - ViewShelfHeadParent.HEAD_HEIGHT;
      this.rawTouchY = event.getY() + IMenu.getDetaStatusBar();
   }

   /**
    * Starts a drag whose view and book were prepared by the caller; moves then arrive through
    * dragListener2, and isReordering is cleared so one insert is allowed.
    */
   public void beginDrag(ShelfBook book, BookDragView view) {
      this.isDragPending = true;
      this.dragView = view;
      this.dragBook = book;
      view.setAnimListener(this.dragActionListener);
      this.dragView.setTimedTouchListener(this.dragListener2);
      this.isReordering = false;
   }

   /**
    * Called at each long click before a drag may start: clears hover and target state, re-enables
    * reorders, and recycles any held up event.
    */
   public void clearDragFlags() {
      this.pendingLayout = false;
      this.pendingFolderPosition = -1;
      this.lastHoverPosition = -1;
      this.touchState = -1;
      this.dragScale = 1.0F;
      this.touchDownY = 0.0F;
      this.touchDownTime = 0L;
      this.isTouchActive = true;
      MotionEvent event = this.pendingEvent;
      if(event != null) {
         event.recycle();
         this.pendingEvent = null;
      }

   }

   /**
    * Scroll limits and the first and second cell positions are refreshed before the children draw,
    * and drawListener runs after them on each frame.
    */
   @Override
   protected void dispatchDraw(Canvas canvas) {
      if(getChildAt(0) != null) {
         int top = getChildAt(0).getTop() - DIP.DIP12;
      }

      this.updateScrollBounds();
      this.updateFirstPosition();
      this.updateSecondPosition();
      super.dispatchDraw(canvas);
      OnDrawListener listener = this.drawListener;
      if(listener != null) {
         listener.onDraw();
      }

   }

   /**
    * Each nested-scroll method logs under the GZGZ_SCROLL tag and delegates to nestedHelper.
    */
   @Override
   public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
      LOG.I("GZGZ_SCROLL", "dispatchNestedFling：velocityY=" + velocityY + ",consumed=" + consumed);
      return nestedHelper.dispatchNestedFling(velocityX, velocityY, consumed);
   }

   @Override
   public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
      LOG.I("GZGZ_SCROLL", "dispatchNestedPreFling：velocityY=" + velocityY);
      return nestedHelper.dispatchNestedPreFling(velocityX, velocityY);
   }

   @Override
   public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
      LOG.I("GZGZ_SCROLL", "dispatchNestedPreScroll：dy=" + dy + ",offsetInWindow=" + offsetInWindow[0] + "," + offsetInWindow[1] + ",consumed=" + consumed[0] + "," + consumed[1]);
      return nestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
   }

   @Override
   public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
      LOG.I("GZGZ_SCROLL", "dispatchNestedScroll：dyConsumed=" + dyConsumed + ",offsetInWindow=" + offsetInWindow[0] + "," + offsetInWindow[1]);
      return nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
   }

   /**
    * While favFragment reports a folder drag, the event is consumed and never reaches the grid.
    */
   @Override
   public boolean dispatchTouchEvent(MotionEvent event) {
      boolean dispatched = false;
      if(this.favFragment != null && this.favFragment.isFoldDraging()) {
         dispatched = true;
      } else {
         dispatched = super.dispatchTouchEvent(event);
      }
      return dispatched;
   }

   @Override
   public boolean hasNestedScrollingParent() {
      LOG.I("GZGZ_SCROLL", "hasNestedScrollingParent");
      return nestedHelper.hasNestedScrollingParent();
   }

   @Override
   public boolean isNestedScrollingEnabled() {
      return nestedHelper.isNestedScrollingEnabled();
   }

   @Override
   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
      // Recomputed from BookImageView's statics on each layout.
      this.paddingTopOffset = BookImageView.mPaddingTop + BookImageView.mBookPaddingBGTop;
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // measure at full content height so the grid never scrolls by itself
      super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(16777215, Integer.MIN_VALUE));
      // The measured height is written back into the layout params, so the parent lays the grid
      // out at full content height; getLayoutParams must not return null here.
      ViewGroup.LayoutParams layoutParams = getLayoutParams();
      layoutParams.height = getMeasuredHeight();
      setLayoutParams(layoutParams);
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      // The static row height is reset to -1 before the size change reaches the superclass.
      BookImageView.BKSH_IMAGE_VIEW_HEIGHT = -1;
      super.onSizeChanged(w, h, oldw, oldh);
   }

   @Override
   public void setNestedScrollingEnabled(boolean enabled) {
      nestedHelper.setNestedScrollingEnabled(enabled);
   }

   /**
    * Adapters with more than 100 items jump straight to the position; smaller ones use both smooth
    * scroll calls. Any Throwable is logged rather than thrown.
    */
   @Override
   public void smoothScrollToPosition(int position) {
      try {
         if(getAdapter() != null && getAdapter().getCount() > 100) {
            setSelection(position);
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
      return nestedHelper.startNestedScroll(axes);
   }

   @Override
   public void stopNestedScroll() {
      LOG.I("GZGZ_SCROLL", "stopNestedScroll");
      nestedHelper.stopNestedScroll();
   }

   /**
    * Scans visible children only, skipping ad indices, and compares folder names ignoring case;
    * returns null when no visible folder matches.
    */
   public BookImageView findFolderByName(String name) {
      int firstVisible = this.getFirstVisiblePosition();
      int lastVisible = this.getLastVisiblePosition();

      for(int i = 0; i < lastVisible + 1 - firstVisible; i++) {
         if(!BookSHUtil.isSupportedType(i) || !(this.getChildAt(i) instanceof IAdView)) {
            BookImageView child = (BookImageView)this.getChildAt(i);
            if(child != null && child.isFolder && child.getFolderName().equalsIgnoreCase(name)) {
               return child;
            }
         }
      }

      return null;
   }

   public int getTopOffset() {
      return BookshelfLayoutUtil.getCoverMarginTop();
   }

   public int getHeaderBottom() {
      return this.headParent.getBottom();
   }

   @Override
   protected int getHeaderHeight() {
      return BookImageView.BKSH_PADDING_TOP;
   }

   /**
    * One less than the child count when the last visible child is an ad entry or a type-13 book;
    * with first visible 0 and last visible 11, that is the child at index 11.
    */
   @Override
   public int getItemCount() {
      int index = this.getLastVisiblePosition() - this.getFirstVisiblePosition();
      if(!BookSHUtil.isSupportedType(index) || !(this.getChildAt(index) instanceof IAdView)) {
         BookImageView child = (BookImageView)this.getChildAt(index);
         if(child == null) {
            return this.getChildCount();
         }
         ShelfBook holder = child.getChildHolderAt(0);
         if(holder == null || 13 != holder.mBookType) {
            return this.getChildCount();
         }
         return this.getChildCount() - 1;
      } else {
         return this.getChildCount() - 1;
      }
   }

   @Override
   protected int getExtraTopPadding() {
      return this.headerPadding;
   }

   /**
    * Action 0 is ACTION_DOWN, so only a down is checked against touchRect.
    */
   @Override
   protected boolean isTouchAllowed(MotionEvent event) {
      if(event.getAction() != 0) {
         return true;
      }
      return this.touchRect.contains((int)event.getX(), (int)event.getY());
   }

   /**
    * Release for drags begun by startDragBook. Folders and releases outside a cover fly back to
    * their own cell. Over another cell's cover the drag view shrinks into it with tag 11, and once
    * the target's animation reports state 2 the database is updated and onNewFolderMerged
    * refreshes the grid.
    */
   private void onDragRelease() {
      BookDragView view = this.dragView;
      if(view == null) {
         return;
      }
      view.setMode(1);
      if(this.isFolderDrag) {
         this.animateDragBackToShelf();
         return;
      }
      if(this.touchState != 0) {
         this.animateDragBackToShelf();
         return;
      }
      int drop = this.getDropPosition((int)this.touchX, (int)this.touchY);
      if(drop != this.dragPosition && drop != -1) {
         int index = drop - this.getFirstVisiblePosition();
         if(this.isAdPosition(index)) {
            return;
         }

         final BookImageView target = (BookImageView)this.getChildAt(index);
         if(target == null) {
            return;
         }

         this.dragView.isSliding = true;
         int[] location = new int[2];
         target.getLocationInWindow(location);
         int left = location[0];
         int top = location[1] - IMenu.getDetaStatusBar();
         float toX = left + BookImageView.mCenterSmallImageviewWidth;
         float toY = top + BookImageView.BKSH_CENTER_SMALL_IMAGE_VIEW_HEIGHT;
         // The flight ends at the target's small-centre offsets with mScaleSmallInner as the end
         // scale.
         this.dragView.startMoveAnimation(this.touchX, toX, this.getStatusBarAdjustedY(), toY, this.dragScale, BookImageView.mScaleSmallInner, 300L, 11, -1);
         if(target.isFolder) {
            target.setBookInFoldAnimArgs();
            target.setBookCounts(target.getChildHolderCount());
            target.isActionUp = true;
            target.setmITransAnimationListener(new PageChangeListener() {
               @Override
               public void onPageChanged(int state) {
                  if(state == 2) {
                     ShelfBook book = ViewGridBookShelf.this.dragBook;
                     if(book != null) {
                        DBAdapter.getInstance().updateBookClass(book.mID, target.getFolderName());
                        // The book joins the folder one place before its current first item: with
                        // a first order of 0 it gets -1.
                        int firstOrder = DBAdapter.getInstance().queryFirstInFolderOrder(target.getFolderName());
                        DBAdapter.getInstance().updateShelfItemAll(book.mID, target.getFolderName(), firstOrder - 1, -1, 3);
                     }

                     ViewGridBookShelf.this.onNewFolderMerged(target);
                  }

               }
            });
            target.setReduceBgAnimArgs();
            target.isBgEnlarge = false;
            target.mIsShowEnlargeBg = true;
            target.startTransAnimation(300L);
         } else {
            // A book dropped on a book: both move into a new folder that takes the target's shelf
            // order, with in-folder orders 1000000 and 1000001, so the dragged book comes first.
            target.setSingleBookAnimArgs();
            target.isSingleBookMerge = true;
            target.isActionUp = true;
            target.setmITransAnimationListener(new PageChangeListener() {
               @Override
               public void onPageChanged(int state) {
                  if(state == 2) {
                     ShelfBook book = ViewGridBookShelf.this.dragBook;
                     ShelfBook holder = target.getChildHolderAt(0);
                     if(holder == null) {
                        return;
                     }

                     int order = DBAdapter.getInstance().queryShelfOrderById(holder.mID);
                     if(book != null) {
                        // first free numbered folder name
                        int folderIndex = 1;
                        for(int i = 1; i < 100000; i++) {
                           if(!DBAdapter.getInstance().queryIfExisClassNameFolder(APP.getString(R.string.bksh_folder) + i)) {
                              // If the names ending in 1 and 2 exist, the folder gets index 3; if
                              // each tried index exists, folderIndex stays 1.
                              folderIndex = i;
                              break;
                           }
                        }
                        String folderName = APP.getString(R.string.bksh_folder) + folderIndex;
                        // Both class changes, both shelf rows and the new folder row are committed
                        // together under the DBAdapter monitor.
                        synchronized(DBAdapter.getInstance()) {
                           DBAdapter.getInstance().beginTransaction();
                           DBAdapter.getInstance().updateBookClass(book.mID, folderName);
                           DBAdapter.getInstance().updateBookClass(holder.mID, folderName);
                           DBAdapter.getInstance().updateShelfItemAll(book.mID, folderName, 1000000, -1, 3);
                           DBAdapter.getInstance().updateShelfItemAll(holder.mID, folderName, 1000001, -1, 3);
                           DBAdapter.getInstance().insertShelfItemFolder(folderName, order);
                           DBAdapter.getInstance().setTransactionSuccessful();
                           DBAdapter.getInstance().endTransaction();
                        }
                     }

                     if(holder != null) {
                        // The target book leaves BookShelfManager because it now sits in the
                        // folder.
                        BookShelfManager.getInstance().removeById(holder.mID);
                     }

                     ViewGridBookShelf.this.onNewFolderMerged(target);
                     // TaskMgr is given feature task 2 after the merge.
                     TaskMgr.getInstance().addFeatureTask(2);
                  }

               }
            });
            target.setReduceBgAnimArgs();
            target.isBgEnlarge = false;
            target.mIsShowEnlargeBg = true;
            target.startSigleTransAnimation(300L);
         }

         // Tracked on each merge drop in this method, with the literal strings as given.
         ClickTracker.trackClickItemName("bookshelf_click", "\u4e66\u67b6\u5206\u7ec4", "\u4e66\u67b6\u5206\u7ec4");
      } else {
         this.finishDragToShelf();
      }
   }

   /**
    * Release for drags begun by beginDrag, and the method folderDismissListener replays into. A
    * release while isDragPending is set is held as a copy. Outside a cover the book is placed by
    * updateDragTarget; over another cell it merges as in onDragRelease and ends in
    * onNewFileMerged.
    */
   public void onDragUp(MotionEvent event) {
      BookDragView view = this.dragView;
      if(view == null) {
         return;
      }
      view.setMode(1);
      if(this.isDragPending) {
         this.pendingEvent = MotionEvent.obtain(event);
         return;
      }
      this.updateTouchPosition(event);
      if(this.touchState != 0) {
         this.updateDragTarget();
         return;
      }
      int drop = this.getDropPosition((int)this.touchX, (int)this.touchY);
      if(drop != this.dragPosition && drop != -1 && !this.isDragPending) {
         int index = drop - this.getFirstVisiblePosition();
         if(this.isAdPosition(index)) {
            return;
         }

         final BookImageView target = (BookImageView)this.getChildAt(index);
         if(target == null) {
            return;
         }

         this.dragView.isSliding = true;
         int[] location = new int[2];
         target.getLocationInWindow(location);
         int left = location[0];
         int top = location[1] - IMenu.getDetaStatusBar();
         float toX = left + BookImageView.mCenterSmallImageviewWidth;
         float toY = top + BookImageView.BKSH_CENTER_SMALL_IMAGE_VIEW_HEIGHT;
         // With tag -1 the action listener only re-enables moves when this flight ends; the merge
         // work runs from the target's own animation.
         this.dragView.startMoveAnimation(this.touchX, toX, this.getStatusBarAdjustedY(), toY, this.dragScale, BookImageView.mScaleSmallInner, 300L, -1, -1);
         if(target.isFolder) {
            target.setBookInFoldAnimArgs();
            target.setBookCounts(target.getChildHolderCount());
            target.isActionUp = true;
            target.setmITransAnimationListener(new PageChangeListener() {
               @Override
               public void onPageChanged(int state) {
                  if(state == 2) {
                     ShelfBook book = ViewGridBookShelf.this.dragBook;
                     if(book != null) {
                        // Held under the same monitor as the other writes, without a transaction
                        // here.
                        synchronized(DBAdapter.getInstance()) {
                           DBAdapter.getInstance().updateBookClass(book.mID, target.getFolderName());
                           int firstOrder = DBAdapter.getInstance().queryFirstInFolderOrder(target.getFolderName());
                           DBAdapter.getInstance().updateShelfItemAll(book.mID, target.getFolderName(), firstOrder - 1, -1, 3);
                           // shift the other books in the folder one place back
                           Cursor cursor = DBAdapter.getInstance().queryShelfInFolderItemsByClass(target.getFolderName());
                           while(cursor.moveToNext()) {
                              long itemId = cursor.getInt(cursor.getColumnIndex("shelfItemId"));
                              if(itemId != book.mID) {
                                 int orderInFolder = cursor.getInt(cursor.getColumnIndex("shelfItemOrderInFolder"));
                                 DBAdapter.getInstance().updateShelfOrderInFolder(itemId, orderInFolder + 1);
                              }
                           }

                           // The cursor is closed with Util.close after the loop, still inside the
                           // lock.
                           Util.close(cursor);
                        }
                     }

                     ViewGridBookShelf.this.onNewFileMerged(target);
                  }
               }
            });
            target.setReduceBgAnimArgs();
            target.isBgEnlarge = false;
            target.mIsShowEnlargeBg = true;
            target.startTransAnimation(300L);
         } else {
            target.setSingleBookAnimArgs();
            target.isSingleBookMerge = true;
            target.isActionUp = true;
            target.setmITransAnimationListener(new PageChangeListener() {
               @Override
               public void onPageChanged(int state) {
                  if(state == 2) {
                     ShelfBook book = ViewGridBookShelf.this.dragBook;
                     ShelfBook holder = target.getChildHolderAt(0);
                     if(holder == null) {
                        return;
                     }

                     int order = DBAdapter.getInstance().queryShelfOrderById(holder.mID);
                     if(book != null) {
                        // first free numbered folder name
                        int folderIndex = 1;
                        for(int i = 1; i < 10000; i++) {
                           if(!DBAdapter.getInstance().queryIfExisClassNameFolder(APP.getString(R.string.bksh_folder) + i)) {
                              folderIndex = i;
                              break;
                           }
                        }
                        // Same naming as in onDragRelease, but over indices below 10000.
                        String folderName = APP.getString(R.string.bksh_folder) + folderIndex;
                        synchronized(DBAdapter.getInstance()) {
                           DBAdapter.getInstance().beginTransaction();
                           DBAdapter.getInstance().updateBookClass(book.mID, folderName);
                           DBAdapter.getInstance().updateBookClass(holder.mID, folderName);
                           DBAdapter.getInstance().updateShelfItemAll(book.mID, folderName, 1000000, -1, 3);
                           DBAdapter.getInstance().updateShelfItemAll(holder.mID, folderName, 1000001, -1, 3);
                           DBAdapter.getInstance().insertShelfItemFolder(folderName, order);
                           DBAdapter.getInstance().setTransactionSuccessful();
                           DBAdapter.getInstance().endTransaction();
                        }
                     }

                     if(holder != null) {
                        BookShelfManager.getInstance().removeById(holder.mID);
                     }

                     ViewGridBookShelf.this.onNewFileMerged(target);
                  }

               }
            });
            target.setReduceBgAnimArgs();
            target.isBgEnlarge = false;
            target.mIsShowEnlargeBg = true;
            target.startSigleTransAnimation(300L);
         }
      } else {
         // No other cell is under the finger, or it is the book's own cell, so the book lands by
         // updateDragTarget.
         this.finishDragToPosition();
      }
   }

   public void setBookSpacing(int spacing) {
   }

   public void setDrawListener(OnDrawListener listener) {
      this.drawListener = listener;
   }

   public void setGridItemClickListener(ItemActionListener listener) {
      this.gridItemClickListener = listener;
   }

   public void setHeadParent(ViewShelfHeadParent headParent) {
      this.headParent = headParent;
   }

   public void setGridCallback(GridCallback callback) {
      this.gridCallback = callback;
   }

   public void setPendingLayout(boolean pendingLayout) {
      this.pendingLayout = pendingLayout;
   }

   public void setRefreshCallback(RefreshCallback listener) {
      this.shelfChangedListener = listener;
   }

   /**
    * An empty adapter counts as at top; otherwise item 0 must be first visible with its top at the
    * list padding. A missing child 0 also returns true.
    */
   public boolean isAtTop() {
      if(this.getCount() == 0) {
         return true;
      }
      View child = this.getChildAt(0);
      if(child != null) {
         return this.getFirstVisiblePosition() == 0 && child.getTop() == this.getListPaddingTop();
      }
      return true;
   }

   /**
    * If the book's cell is below the screen, the drag view flies down to 1.1 × display height; if
    * above, it flies up to -0.1 × display height. For example, a display height of 1920 gives 2112
    * or -192. The x position is taken from the child in the same column, dragPosition %
    * numColumns: with 3 columns, position 10 uses child 1. Tag 15 then dismisses the popup, while
    * tag 12 restores a visible cell.
    */
   private void animateDragBackToShelf() {
      BookDragView view = this.dragView;
      if(view == null) {
         return;
      }
      view.isSliding = true;
      // The cell is below the last visible one, so the drag view leaves off the bottom of the
      // screen.
      if(this.dragPosition > this.getLastVisiblePosition()) {
         View child = this.getChildAt(this.dragPosition % this.getNumColumns());
         if(child == null) {
            return;
         }

         int[] location = new int[2];
         child.getLocationInWindow(location);
         this.dragView.startMoveAnimation(this.touchX, location[0] + BookImageView.mCenterImageviewWidth, this.getStatusBarAdjustedY(), (int)(DeviceInfor.DisplayHeight() * 1.1), this.dragScale, 1.0F, 300L, 15, -1);
      } else if(this.dragPosition < this.getFirstVisiblePosition()) {
         View child = this.getChildAt(this.dragPosition % this.getNumColumns());
         if(child == null) {
            return;
         }

         int[] location = new int[2];
         child.getLocationInWindow(location);
         this.dragView.startMoveAnimation(this.touchX, location[0] + BookImageView.mCenterImageviewWidth, this.getStatusBarAdjustedY(), (int)(-DeviceInfor.DisplayHeight() * 0.1), this.dragScale, 1.0F, 300L, 15, -1);
      } else {
         // The visible case flies to the cell's centre with tag 12, whose end makes the cell
         // visible again through animateBookIn.
         int index = this.dragPosition - this.getFirstVisiblePosition();
         if(this.isAdPosition(index)) {
            return;
         }

         int[] location = new int[2];
         ImageView child = (BookImageView)this.getChildAt(index);
         if(child == null) {
            return;
         }

         child.getLocationInWindow(location);
         this.dragView.startMoveAnimation(this.touchX, location[0] + BookImageView.mCenterImageviewWidth, this.getStatusBarAdjustedY(), location[1] - IMenu.getDetaStatusBar() + BookImageView.BKSH_CENTER_IMAGE_VIEW_HEIGHT_TOP, this.dragScale, 1.0F, 300L, 12, -1);
      }

   }

   /**
    * Starts a drag from the cell at dragPosition: the cell's drawing is copied into a bitmap, a
    * new popup hosts the drag view, and the view flies from the cell's centre to the press point
    * over 200 ms with tag 10. Once the drag view reports state 1, the source cell is hidden unless
    * the shelf is read-only.
    */
   @SuppressLint("RtlHardcoded")
   private void startDragBook(float x, float rawY) {
      int index = this.dragPosition - this.getFirstVisiblePosition();
      if(this.isAdPosition(index)) {
         return;
      }
      BookImageView child = (BookImageView)this.getChildAt(index);
      if(child == null) {
         return;
      }
      child.clearAnimation();
      child.setDrawableColorFilter(false);
      // Only in ShelfMode.Normal is the cell marked Selected.
      if(BookShelfManager.getInstance().getShelfMode() == ShelfMode.Normal) {
         child.setmImageStatus(BookImageView.ImageStatus.Selected);
      }

      child.setDrawingCacheEnabled(true);
      Bitmap bitmap;

      try {
         // createBitmap copies the cache, so the drawing cache can be destroyed afterwards; the
         // copy is also stored under drag_bitmap_cache, and a failure here returns before any drag
         // state changes.
         bitmap = Bitmap.createBitmap(child.getDrawingCache());
         VolleyLoader.getInstance().addCache("drag_bitmap_cache", bitmap);
      } catch (Exception e) {
         return;
      }

      child.destroyDrawingCache();
      this.dragBook = child.getChildHolderAt(0);
      this.isFolderDrag = child.isFolder;
      this.dragView = (BookDragView)this.contentLayout.findViewById(R.id.bookshelf_book_image);
      this.dragView.reset();
      this.dragView.isActive = false;
      // A new popup is made for each drag; its dismiss listener sets dragPopup back to null.
      this.dragPopup = new PopupWindow(this.contentLayout, -1, -1);
      Util.setPopupWindowLayoutType(this.dragPopup, 65536);
      this.dragView.isFlipping = true;
      int[] location = new int[2];
      child.getLocationInWindow(location);
      int left = location[0];
      int top = location[1] - IMenu.getDetaStatusBar();
      this.dragView.startMoveAnimation(left + BookImageView.mCenterImageviewWidth, x, top + BookImageView.BKSH_CENTER_IMAGE_VIEW_HEIGHT_TOP, rawY - IMenu.getDetaStatusBar(), this.dragScale, 1.1F, 200L, 10, -1);
      BitmapDrawable drawable = new BitmapDrawable(bitmap);
      int halfWidth = Math.round(child.getWidth() / 2.0F);
      int halfHeight = Math.round((child.getHeight() - BookImageView.BKSH_PADDING_TOP) / 2.0F);
      // The bounds centre the bitmap on the drag view's origin with the cell's top padding above
      // it. A cell 200 wide and 340 tall with BKSH_PADDING_TOP 20 gives halfWidth 100, halfHeight
      // 160, and bounds from (-100, -180) to (100, 160).
      drawable.setBounds(new Rect(-halfWidth, -BookImageView.BKSH_PADDING_TOP - halfHeight, halfWidth, halfHeight));
      // In night mode the copy is tinted with the night colour filter.
      if(ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
         drawable.setColorFilter(Util.getNightModeColorFilter());
      }

      this.dragView.setImageDrawable(drawable);
      this.dragView.setAnimListener(this.dragActionListener);
      this.dragView.setDragListener(this.dragMoveListener);
      this.dragView.setDrawListener(new StateChangeListener() {
         @Override
         public void onStateChanged(int state) {
            if(state == 1) {
               BookDragView view = ViewGridBookShelf.this.dragView;
               if(view != null) {
                  view.setDrawListener(null);
               }

               // The listener is removed first and the hiding is posted to the app handler, so the
               // source cell is hidden once.
               IreaderApplication.getInstance().getHandler().post(new Runnable() {
                  @Override
                  public void run() {
                     int startIndex = ViewGridBookShelf.this.dragPosition - ViewGridBookShelf.this.getFirstVisiblePosition();
                     if(!ViewGridBookShelf.this.isAdPosition(startIndex) && !ViewGridBookShelf.this.isReadOnly) {
                        BookImageView startView = (BookImageView)ViewGridBookShelf.this.getChildAt(startIndex);
                        if(startView != null) {
                           startView.setVisibility(View.INVISIBLE);
                        }
                     }

                  }
               });
            }

         }
      });
      // When the drag view hides, it leaves drag mode, the popup is dismissed, the view is
      // released, and favFragment switches to Edit_Normal with the source cell.
      this.dragView.setHideListener(new HideCallback() {
         @Override
         public void onHide() {
            BookDragView view = ViewGridBookShelf.this.dragView;
            if(view != null) {
               view.setMode(0);
            }

            ViewGridBookShelf.this.dismissDragPopup();
            ViewGridBookShelf.this.dragView = null;
            if(ViewGridBookShelf.this.favFragment != null) {
               int startIndex = ViewGridBookShelf.this.dragPosition - ViewGridBookShelf.this.getFirstVisiblePosition();
               if(ViewGridBookShelf.this.isAdPosition(startIndex)) {
                  return;
               }

               BookImageView startView = (BookImageView)ViewGridBookShelf.this.getChildAt(startIndex);
               ViewGridBookShelf.this.favFragment.changeStatus(ShelfMode.Edit_Normal, startView, null);
            }

         }
      });

      // A failure to show the popup is logged, and the adapter is still told the dragged position
      // below.
      try {
         this.dragPopup.showAtLocation(this, 51, 0, 0);
         this.dragPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
               ViewGridBookShelf.this.dragPopup = null;
            }
         });
      } catch (Throwable e) {
         LOG.e(e);
      }

      // The adapter also acts as the IndexCallback that is told which position is being dragged.
      IndexCallback adapter = (IndexCallback)this.getAdapter();
      this.dragListener = adapter;
      if(adapter != null) {
         adapter.setSelectedIndex(this.dragPosition);
      }
   }

   /**
    * favFragment must be set before this is called.
    */
   public void bindFolderListener() {
      // Lets the folder UI replay an up event held in pendingEvent once it reports dismiss state
      // 2.
      this.favFragment.setmIGridFolderDismissListener(this.folderDismissListener);
   }

   /**
    * Invoked from dispatchDraw after the children have drawn.
    */
   interface OnDrawListener {
      void onDraw();
   }
}
