/*
 * An abstract GridView for a bookshelf that maps touch coordinates to item positions, passes touch
 * events to a floating drag view, and animates neighbouring items when a book moves from one slot
 * to another. When the drag view is showing, onTouchEvent consumes every event, rewrites its Y
 * from the raw screen Y, and hands it to that view. Otherwise it records the down point and the
 * slot under it through findPositionForDrag, then lets GridView handle scrolling and clicks.
 * Subclasses supply the header height and the item count that the hit tests use. requestLayout is
 * suppressed while onFocusChanged runs.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dj.cihuai.R;
import com.dj.cihuai.anim.ShelfAnimator;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.bookshelf.item.ShelfBook;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.LinkedList;

public abstract class AbsViewGridBookShelf extends GridView {

    public boolean editMode;
    public boolean showEditBar;
    /**
     * Edit bar height in pixels, plus the status bar height when the current activity uses a
     * transparent status bar. findPositionForDrag compares raw Y values against it.
     */
    private int editBarHeight;
    public boolean dragEnabled;
    protected ItemActionListener gridItemClickListener;


    protected FrameLayout contentLayout;
    protected BaseFAVFragment favFragment;
    protected ShelfBook dragBook;
    protected PopupWindow dragPopup;
    protected boolean popupShowing;
    protected com.torbedor.iReader.bookshelf.ui.Interface.ShelfCallback callback;
    protected com.torbedor.iReader.bookshelf.ui.Interface.IndexCallback dragListener;
    protected static final int NO_POSITION = -1;
    protected static final int ANIM_DURATION = 300;
    protected static final int HOVER_DELAY = 200;
    protected static final float enlargeScale = 1.1f;
    protected static final int NO_DIRECTION = -1;
    protected static final int MODE_SINGLE = 1;
    protected static final int MODE_DOUBLE = 2;
    protected static final float SCALE_NORMAL = 1;
    protected static final float SCALE_SHRINK = 0.95f;
    /**
     * Static constants are computed once, when the class loads, from the application context.
     * ITEM_MARGIN widens the column boundaries in findPositionByTouch.
     */
    protected static final int ITEM_SPACING = Util.dipToPixel2(APP.getAppContext(), 15);
    protected static final int ITEM_MARGIN = Util.dipToPixel(IreaderApplication.getInstance(), 25);
    protected static final int NO_VALUE = -1;
    protected static int shiftDistanceDefault = 150;
    protected static int SHIFT_DISTANCE = 150;
    protected int touchSlop;
    protected int downPosition;
    protected int dropPosition = -1;
    protected int pendingPosition;
    protected int dragPosition;
    protected int dragOffset;
    protected int lastTouchRow;

    /**
     * Stays -1 until animateReorder stores getNumColumns() in it. updateFirstChildBounds reads it
     * when sizing offscreenRect.
     */
    private int columnCount = -1;
    protected float touchX;
    protected float touchY;
    protected float rawTouchY;
    protected float lastTouchY;
    protected float downRawY;
    protected float downX;
    protected float scrollOffset;
    protected long downTime;
    protected long lastEventTime;
    protected BookDragView dragView;
    protected boolean animationFinished;
    protected boolean interceptEnabled;
    protected int[] screenLocation;

    /**
     * Set only for the duration of super.onFocusChanged, so requestLayout can skip the layout
     * passes that the focus change triggers.
     */
    boolean focusChanging = false;

    public boolean scrolling;
    private boolean animating;
    private View firstChild;
    private int pendingColumn;
    private Rect offscreenRect;
    private int slotPosition;
    private int cachedPosition;
    private int touchPosition;
    private int lastSelectedPosition;

    {
        downTime = 0;
        dragPosition = NO_DIRECTION;
        lastTouchY = 0;
        lastEventTime = 0;
        screenLocation = new int[2];
        animationFinished = true;
        interceptEnabled = true;
        offscreenRect = new Rect();
        lastSelectedPosition = NO_POSITION;
    }

    public AbsViewGridBookShelf(Context context) {
        super(context);
        initView(context);
    }

    public AbsViewGridBookShelf(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AbsViewGridBookShelf(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void log(String str, Object... objs) {
        LOG.I("AbsViewGridBookShelf", str);
    }

    @SuppressLint("InflateParams")
    private void initView(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        contentLayout = new FrameLayout(context);
        FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        contentLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        contentLayout.setLayoutParams(mainParams);
        contentLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        BookDragView dragImage = new BookDragView(context);
        dragImage.setId(R.id.bookshelf_book_image);
        dragImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        contentLayout.addView(dragImage, coverParams);
        editBarHeight = getResources().getDimensionPixelSize(R.dimen.bookshelf_editbar_height);

        // The status bar height is added only when the current activity is an ActivityBase
        // reporting a transparent status bar.
        if (APP.getCurrActivity() != null &&
                APP.getCurrActivity() instanceof ActivityBase &&
                ((ActivityBase) APP.getCurrActivity()).isTransparentStatusBarAble()) {
            editBarHeight += Util.getStatusBarHeight();
        }
    }

    /**
     * Added to each row's child top in the hit tests, so touches in the header band of a row match
     * no row.
     */
    protected abstract int getHeaderHeight();

    protected int getExtraTopPadding() {
        return 0;
    }

    /**
     * Used as the number of children to scan, and indexed directly with getChildAt.
     */
    protected abstract int getItemCount();

    /**
     * The position is passed to getChildAt as a child index. NO_POSITION comes back only when
     * BookSHUtil accepts the position and that child is an IAdView.
     */
    protected int filterAdPosition(int position) {
        return BookSHUtil.isSupportedType(position) && getChildAt(position) instanceof IAdView ? NO_POSITION : position;
    }

    private void updateFirstChildBounds() {
        View firstChild = getChildAt(0);
        // With columnCount 3 and a first child 200 px wide, the left edge is -400 and the top is
        // the child's height. animateReorder uses this offset for positions that have no laid-out
        // view.
        offscreenRect = new Rect(-firstChild.getWidth() * (columnCount - 1), firstChild.getHeight(), 0, 0);
        this.firstChild = firstChild;
    }

    /**
     * First steps through the first child of each row to find the row whose span, from top plus
     * header and top padding down to bottom, contains y. Then it picks a column by x and adds
     * getFirstVisiblePosition. Returns NO_POSITION if no row or column matches.
     */
    private int findPositionByTouch(int x, int y) {
        int numChildren = getItemCount();
        int endRow = NO_POSITION;
        int row = 0;
        for (int i = 0; i < numChildren; i += getNumColumns()) {
            View child = getChildAt(i);
            if (child != null && y <= child.getBottom() && y >= child.getTop() + getHeaderHeight() + BookImageView.mBookPaddingBGTop) {
                endRow = row;
                break;
            }
            row++;
        }
        if (endRow != NO_POSITION) {
            int startPos = endRow * getNumColumns();
            int rowColumns = getNumColumns();

            // A partial last row holds numChildren % columns items. For example, with 7 items and
            // 3 columns, row 2 starts at 6 and holds 1 item, so any x in that row resolves to
            // column 0.
            if (numChildren - startPos < getNumColumns()) {
                rowColumns = numChildren % getNumColumns();
            }
            // a row with a single column always resolves to its first slot
            int clampPos = 0;

            if (rowColumns != 1) {
                clampPos = NO_POSITION;
                // The first column accepts x up to its right edge minus padding and margin. The
                // last column accepts x from the previous child's right edge minus that amount. A
                // middle column accepts x between the previous child's reduced right edge and its
                // own right edge.
                for (int j = 0; j < rowColumns; j++) {
                    View child = getChildAt(startPos + j);
                    if (child != null) {
                        if (j == rowColumns - 1) {
                            if (x >= getChildAt(startPos + rowColumns - 2).getRight() - ViewConstKt.BOOK_PADDING_BG_RIGHT -
                                    ITEM_MARGIN) {
                                clampPos = j;
                                break;
                            }
                        } else if (j == 0) {
                            if (x <= child.getRight() - ViewConstKt.BOOK_PADDING_BG_RIGHT -
                                    ITEM_MARGIN) {
                                clampPos = j;
                                break;
                            }
                        } else {
                            LOG.I("HAHA", "x=" + x);
                            LOG.I("HAHA", "child.XX=" + (child.getRight() - ViewConstKt.BOOK_PADDING_BG_RIGHT -
                                    ITEM_MARGIN));
                            if (x <= child.getRight() &&
                                    x > getChildAt(startPos + j - 1).getRight() - ViewConstKt.BOOK_PADDING_BG_RIGHT -
                                            ITEM_MARGIN) {
                                clampPos = j;
                                break;
                            }
                        }
                    }
                }
            }
            if (endRow != NO_POSITION &&
                    clampPos != NO_POSITION) {
                return getFirstVisiblePosition() + endRow * getNumColumns() + clampPos;
            }
        }
        return NO_POSITION;
    }

    /**
     * A y below the bottom of the last counted child yields NO_POSITION instead of falling through
     * to the row scan.
     */
    protected int findPositionAboveRow(int x, int y) {
        int numChildren = getItemCount();
        if (numChildren > 0 && y > getChildAt(numChildren - 1).getBottom()) {
            return NO_POSITION;
        } else {
            return findPositionByTouch(x, y);
        }
    }

    /**
     * Stricter than findPositionByTouch. Both the top and bottom book padding are excluded, and x
     * must fall strictly inside a child's padded left and right edges, so gaps between books give
     * NO_POSITION. It counts getChildCount rather than getItemCount.
     */
    protected int findPositionForDrag(final int x, final int y, final int ry) {
        // Only a ViewGridBookShelf with its edit bar shown rejects raw Y values inside the edit
        // bar height.
        if ((this instanceof ViewGridBookShelf) && showEditBar && ry <= editBarHeight) {
            return NO_POSITION;
        }
        final int bottom = getBottom() - getPaddingBottom();
        if (y > bottom) {
            return NO_POSITION;
        }

        int numChildren = getChildCount();
        int endRow = NO_POSITION;
        int row = 0;
        for (int i = 0; i < numChildren; i += getNumColumns()) {
            View child = getChildAt(i);
            // When the first child is an IAdView and more children exist, the first row's vertical
            // bounds are measured on the second child.
            if (i == 0) {
                if (child instanceof IAdView && numChildren > 1) {
                    child = getChildAt(1);
                }
            }
            if (y <= child.getBottom() - BookImageView.mBookPaddingBGBottom && y >= child.getTop() + getHeaderHeight() + BookImageView.mBookPaddingBGTop) {
                endRow = row;
                break;
            }
            row++;
        }
        if (endRow != NO_POSITION) {
            int startPos = endRow * getNumColumns();
            int rowColumns = getNumColumns();
            if (numChildren - startPos < getNumColumns()) {
                rowColumns = numChildren % getNumColumns();
            }
            int clampPos = NO_POSITION;
            for (int j = 0; j < rowColumns; j++) {
                View child = getChildAt(startPos + j);
                if (x <= child.getRight() - ViewConstKt.BOOK_PADDING_BG_RIGHT &&
                        x > child.getLeft() + ViewConstKt.BOOK_PADDING_BG_LEFT) {
                    clampPos = j;
                    break;
                }
            }
            if (endRow != NO_POSITION &&
                    clampPos != NO_POSITION) {
                return getFirstVisiblePosition() + endRow * getNumColumns() + clampPos;
            }
        }

        return NO_POSITION;
    }

    /**
     * Raw Y minus the offset returned by IMenu.getDetaStatusBar(). The drag view receives this
     * value as its Y coordinate.
     */
    protected float getStatusBarAdjustedY() {
        return rawTouchY - IMenu.getDetaStatusBar();
    }

    /**
     * Subtracts the decor view's on-screen top from a raw screen Y, giving a Y relative to this
     * window in bottom multi-window mode. The context must be an Activity for the cast to succeed.
     */
    protected float adjustForWindowOffset(float rawTouchY) {
        ((Activity) getContext()).getWindow().getDecorView().getLocationOnScreen(screenLocation);
        return rawTouchY - screenLocation[1];
    }

    /**
     * A touch below the last child drops onto the last visible item. For example, with the first
     * visible position at 6 and 5 items, the drop position is 10. Either result is passed through
     * filterAdPosition.
     */
    protected int getDropPosition(int x, int y) {
        int numChildren = getItemCount();
        if (numChildren > 0 && y > getChildAt(numChildren - 1).getBottom()) {
            return filterAdPosition(getFirstVisiblePosition() + numChildren - 1);
        } else {
            int position = findPositionByTouch(x, y);
            LOG.I("HAHA", "position=" + position);
            return filterAdPosition(position);
        }
    }

    @TargetApi(11)
    protected void animateReorder(final int oldPosition, final int newPosition) {
        columnCount = getNumColumns();
        boolean forward = newPosition > oldPosition ? true : false;
        Rect offset = new Rect();
        final int DRAW_DURATION = ANIM_DURATION;
        AnimatorListenerAdapter mAnimationEndListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animationFinished = true;
                super.onAnimationEnd(animation);
            }
        };

        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addListener(mAnimationEndListener);

        LinkedList<Animator> ret = new LinkedList<Animator>();

        // Forward covers oldPosition up to but not including newPosition. An item that ends a row
        // moves back by columnCount-1 widths (each plus Util.distance) and down one row height.
        // With 3 columns, index 2 takes this branch; every other item shifts by one width plus
        // Util.distance.
        if (forward) {
            for (int i = oldPosition; i < newPosition; i++) {
                View v = getChildAt(i - getFirstVisiblePosition());
                if (v == null) {
                    offset.set(offscreenRect);
                } else {
                    if (i == 4) {
                        offset.set(-(v.getWidth() - Util.distance), v.getHeight(), 0, 0);
                    } else if (i == 5) {
                        continue;
                    } else if ((i + 1) % columnCount == 0) {
                        offset.set((-v.getWidth() - Util.distance) * (columnCount - 1), v.getHeight(), 0, 0);
                    } else {
                        offset.set(v.getWidth() + Util.distance, 0, 0, 0);
                    }
                }
                // A missing view still gets an animator, built on firstChild with the
                // offscreenRect offset.
                if (v == null)
                    v = firstChild;

                Animator a = ShelfAnimator.createTranslateAnimator(v, offset.left, offset.right, offset.top, offset.bottom, false);

                ret.add(a);
            }
        } else {
            // Backward covers oldPosition down to but not including newPosition. An item starting
            // a row, where i % columnCount is 0, moves by columnCount-1 widths and up one row
            // height. Items with no laid-out view are skipped.
            for (int i = oldPosition; i > newPosition; i--) {
                View v = getChildAt(i - getFirstVisiblePosition());
                if (v != null) {
                    if (i == 6) {
                        offset.set((v.getWidth() - Util.distance), -v.getHeight(), 0, 0);
                    } else if (i == 5) {
                        continue;
                    } else if ((i + columnCount) % columnCount == 0) {
                        offset.set((v.getWidth() + Util.distance) * (columnCount - 1), -v.getHeight(), 0, 0);
                    } else {
                        offset.set(-v.getWidth() - Util.distance, 0, 0, 0);
                    }
                    Animator a = ShelfAnimator.createTranslateAnimator(v, offset.left, offset.right, offset.top, offset.bottom, false);
                    ret.add(a);
                }
            }
        }
        set.playTogether(ret);
        set.setDuration(DRAW_DURATION);
        set.start();
    }

    public BaseFAVFragment getFavFragment() {
        return favFragment;
    }

    @Override
    public int getNumColumns() {
        return super.getNumColumns();
    }

    public void setFavFragment(BaseFAVFragment favFragment) {
        this.favFragment = favFragment;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
                                  Rect previouslyFocusedRect) {
        // The flag is cleared again after super returns, even if requestLayout was never called.
        focusChanging = true;
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        focusChanging = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Default hooks that permit every touch and drag; subclasses can override them.
     */
    protected boolean isTouchAllowed(MotionEvent ev) {
        return true;
    }

    public boolean isDragAllowed(boolean clickResponse) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the drag view is showing, every event is consumed. MOVE, UP, CANCEL and OUTSIDE
        // are relocated to the touch X and the status-bar-adjusted raw Y before being forwarded;
        // other actions are only recorded.
        if (dragView != null && dragView.isShown()) {
            touchX = event.getX();
            touchY = event.getY();
            rawTouchY = event.getRawY();
            if (APP.isInMultiWindowBottom) {
                rawTouchY = adjustForWindowOffset(rawTouchY);
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    event.setLocation(touchX, getStatusBarAdjustedY());
                    dragView.handleTouch(event);
                    break;
                case MotionEvent.ACTION_UP:
                    event.setLocation(touchX, getStatusBarAdjustedY());
                    dragView.handleTouch(event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    event.setLocation(touchX, getStatusBarAdjustedY());
                    dragView.handleTouch(event);
                    break;
                default:
                    break;
            }
            lastTouchY = touchY;
            lastEventTime = event.getEventTime();
            return true;
        } else {
            // The down X and raw Y are truncated to int. downPosition is computed from the
            // unadjusted raw Y even when downRawY was shifted for multi-window.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = (int) event.getX();
                downRawY = (int) event.getRawY();
                if (APP.isInMultiWindowBottom) {
                    downRawY = adjustForWindowOffset(downRawY);
                }
                downPosition = findPositionForDrag((int) event.getX(), (int) event.getY(), (int) event.getRawY());
            }
            return super.onTouchEvent(event);
        }
    }

    @Override
    public void requestLayout() {
        if (!focusChanging) {
            super.requestLayout();
        }
        focusChanging = false;
    }
}
