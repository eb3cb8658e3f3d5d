/*
 * Abstract GridView base for the bookshelf that maps touch points to adapter positions and
 * animates items shifting during a drag reorder. Hit testing scans the first visible child of each
 * row for the row band and then scans that row's children for the column, with insets from
 * BookImageView. While the BookDragView is shown, onTouchEvent consumes every event and forwards
 * the rewritten move, up and cancel events to it. Otherwise it records the down point and position
 * before GridView handles the event. onFocusChanged and requestLayout share a flag so that a
 * layout request raised during a focus change is dropped.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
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
import com.torbedor.iReader.bookshelf.ui.Interface.IndexCallback;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.LinkedList;
import java.util.List;

/**
 * Base grid view of the bookshelf. Resolves touch points to item positions and animates items shifting while a book
 * is dragged.
 */
public abstract class AbsViewGridBookShelf extends GridView {

    /** Value used to indicate we don't know the index in an event */
    protected static final int NO_INDEX = -1;

    /**
     * Initial value of hoverIndex.
     */
    protected static final int NO_VALUE = -1;

    /**
     * Initial value of lastColumnCount until animateShift records the real column count.
     */
    protected static final int NO_COLUMN = -1;

    /**
     * A 25dp widening applied to column boundaries in findPositionAt, so a touch near an item's
     * right edge goes to the next column.
     */
    protected static final int hitSlopPx = Util.dipToPixel(IreaderApplication.getInstance(), 25);

    /** Duration for expected animations */
    protected static final int ANIM_DURATION = 300;
    protected static final int ANIM_SHORT_DURATION = 200;

    protected static int scrollDistance = 150;

    protected static final int dragMarginPx = Util.dipToPixel2(APP.getAppContext(),15);

    protected static int dragScrollLimit = 150;

    protected boolean isScrollEnabled = true;

    protected com.dj.cihuai.model.FolderStateHolder dataHolder;

    /** Set while focus changes so the resulting layout request is skipped */
    boolean isFocusSuppressed = false;

    /**
     * Offset used by animateShift for a position with no visible child; replaced in
     * updateDragRect.
     */
    private Rect dragRect = new Rect();

    private int dragTargetIndex;

    private int dragOffsetX;

    public boolean isDragging;

    public boolean isScrolling;

    public boolean isLongPressing;

    public boolean isReordering;

    private int hoverIndex = NO_VALUE;

    private int dragStartPosition;

    private boolean wasDragging;

    protected OnBookItemActionListener adapter;

    protected IndexCallback dragListener;

    protected PopupWindow popupWindow;

    protected boolean isPopupShown;
    protected FrameLayout container;

    /** Whether the shift animation has finished */
    protected boolean isAnimationIdle = true;

    protected int dragIndex = NO_INDEX;

    protected float dragTop;

    protected int lastDragIndex = NO_INDEX;

    protected float lastDragOffset;

    protected int itemCount;

    protected int scrollOffset;

    protected float rawDragY;

    protected int rowCount;

    private int lastColumnCount = NO_COLUMN;

    protected ShelfBook shelfItem;

    protected BookDragView dragView;

    protected BaseShelfFragment shelfFragment;

    protected long lastTouchTime = 0;

    protected float downRawY;

    protected float downRawX;

    protected float downY;

    protected float downX;

    protected int scaledTouchSlop;

    protected int downPosition;

    protected long lastEventTime = 0;

    /**
     * Reused buffer filled by getLocationOnScreen in toWindowY, so no array is allocated per
     * event.
     */
    protected int[] windowLocation = new int[2];

    private int lastX;

    protected static final float SCALE_NORMAL = 1.0f;
    protected static final float SCALE_PRESSED = 0.95f;
    protected static final float SCALE_LARGE = 1.10f;

    protected static final int MODE_ACTIVE = 1;
    protected static final int MODE_FLIP = 1 << 1;
    /**
     * Fallback view animated by animateShift when a shifted position has no visible child;
     * captured from the first child in updateDragRect.
     */
    private View dragChildView;
    /**
     * Screen y limit at or above which touches resolve to no position while ViewGridBookShelf is
     * reordering.
     */
    private int editBarHeight;

    // ==================== CONSTRUCTOR ====================
    public AbsViewGridBookShelf(Context context) {
        super(context);
        initViews(context);
    }
    /**
     * Needs at least one laid-out child. The Rect holds the horizontal offset in left and the
     * vertical offset in top, with right and bottom zero, matching how animateShift passes its
     * values. It uses the column count recorded by the last animateShift.
     */
    private void updateDragRect() {
        View child = getChildAt(0);
        dragRect = new Rect(-child.getWidth()*(lastColumnCount-1), child.getHeight() , 0, 0);
        dragChildView = child;
    }
    
    /**
     * Only message is passed to LOG.I.
     */
    private void logDebug(String message, Object...objects){
        LOG.I("AbsViewGridBookShelf", message);
    }

    public AbsViewGridBookShelf(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AbsViewGridBookShelf(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Builds a full-size transparent FrameLayout holding a BookDragView that fills it, then
     * computes editBarHeight.
     */
    @SuppressLint("InflateParams")
    private void initViews(Context context) {

        scaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        container = new FrameLayout(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);


        container.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        container.setLayoutParams(lp);
        // Children of the container can never take focus.
        container.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        ImageView bookImage = new BookDragView(context);
        bookImage.setId(R.id.bookshelf_book_image);
        bookImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        container.addView(bookImage, p);
        
        editBarHeight = getResources().getDimensionPixelSize(R.dimen.bookshelf_editbar_height);
        
        // When the current activity draws under a transparent status bar, raw screen y includes
        // the status bar, so its height is added to the limit.
        if (APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityBase
        		&& ((ActivityBase) APP.getCurrActivity()).isTransparentStatusBarAble() ) {
        	editBarHeight += Util.getStatusBarHeight();
        }
    }

    /**
     * Finds the position under the point, treating the gaps between columns as part of the neighbouring item.
     */
    private int findPositionAt(int x, int y) {
        // Steps through the first child of each row (i advances by the column count). It picks the
        // row whose band runs from top plus getTopOffset plus TOP_INSET down to the child's
        // bottom.
        int lines = 0;
        int level = -1;
        int column = -1;
        int count = getItemCount();
        for (int i = 0; i < count; i += getNumColumns(), lines++) {
            View view = getChildAt(i);
            if (view != null)
            {
                if (y <= view.getBottom() && y >= view.getTop() + getTopOffset() + BookImageView.TOP_INSET) {
                    level = lines;
                    break;
                }
            }
        }

        if (level == -1) {
            return -1;
        }

        int columnCount = getNumColumns();
        // Last row may have fewer items
        if (count - getNumColumns() * level < getNumColumns()) {
            columnCount = count % getNumColumns();
        }
        // A row with one item takes any x.
        if (columnCount == 1) {
            column = 0;
        } else {
            for (int i = 0; i < columnCount; i++) {
                View tileView = getChildAt(getNumColumns() * level + i);
                if (tileView != null) {
                    if (i == columnCount - 1) {
                        // The last column is bounded only by its left neighbour's boundary, so any
                        // x to the right of it, even past this item, resolves here.
                        if (x >= getChildAt(getNumColumns() * level + columnCount - 2).getRight() - BookImageView.RIGHT_INSET - hitSlopPx) {
                            column = i;
                            break;
                        }
                    } else if (i == 0) {
                        if (x <= tileView.getRight() - BookImageView.RIGHT_INSET - hitSlopPx) {
                            column = i;
                            break;
                        }
                    } else if (i > 0) {

                        LOG.I("HAHA", "x="+Integer.toString(x));
                        LOG.I("HAHA", "child.XX="+Integer.toString((tileView.getRight() -  BookImageView.RIGHT_INSET - hitSlopPx)));
                        // A middle column owns x from just past its left neighbour's right edge
                        // minus inset and slop, up to its own right edge.
                        if (x <= tileView.getRight()  && x > (getChildAt(getNumColumns() * level + i - 1).getRight() - BookImageView.RIGHT_INSET - hitSlopPx )) {
                            column = i;
                            break;
                        }
                    }
                }
            }
        }
        if (level == -1 || column == -1) {
            return -1;
        } else {
            // Example: first visible 6, 3 columns, level 1, column 2 gives 6 + 3 + 2 = 11.
            return getFirstVisiblePosition() + level * getNumColumns() + column;
        }
    }

    protected abstract int getTopOffset();

    /**
     * Returns the position of the item whose inner area contains the point, or -1 if there is none.
     *
     * @param x
     *            x coordinate within this view
     * @param y
     *            y coordinate within this view
     * @param rawY
     *            y coordinate on the screen
     * @return the position of the touched item, or -1
     */
    protected int getPositionAtPoint(final int x, final int y, final int rawY) {

        // Unlike findPositionAt, this needs x and y inside an item's inset area, so gaps resolve
        // to -1.
        if (this instanceof ViewGridBookShelf && isReordering && rawY <= editBarHeight) {
            return -1;
        }

        if (y > getBottom() - this.getPaddingBottom()) {
            return -1;
        }
        int row = 0;
        int column = -1;
        int level = -1;
        final int count = getChildCount();
        for (int i = 0; i < count; i += getNumColumns(), row++) {
            View view = getChildAt(i);
            // When the first child is an IAdView, the second child supplies row 0's vertical
            // bounds.
            if(i == 0 && view instanceof IAdView && count > 1){
                view = getChildAt(1);
            }

            if (y <= view.getBottom() - BookImageView.BOTTOM_INSET && y >= view.getTop() + getTopOffset() + BookImageView.TOP_INSET) {
                level = row;
                break;
            }
        }

        if (level == -1) {
            return -1;
        }

        int columnCount = getNumColumns();
        // Last row may have fewer items
        if (count - getNumColumns() * level < getNumColumns()) {
            columnCount = count % getNumColumns();
        }
        for (int i = 0; i < columnCount; i++) {
            View tileView = getChildAt(getNumColumns() * level + i);
            if (x <= (tileView.getRight() - BookImageView.RIGHT_INSET) && x > (tileView.getLeft() + BookImageView.LEFT_INSET)) {
                column = i;
                break;
            }
        }
        if (level == -1 || column == -1) {
            return -1;
        } else {
            return getFirstVisiblePosition() + level * getNumColumns() + column;
        }
    }

    /**
     * Converts a screen y to one relative to the decor view's on-screen top, for multi-window
     * bottom mode. The context must be an Activity.
     */
    protected float toWindowY(float y) {
        ((Activity) getContext()).getWindow().getDecorView().getLocationOnScreen(this.windowLocation);
        return y - this.windowLocation[1];
    }

    protected float getDragY () {
        return rawDragY - IMenu.getDetaStatusBar();
    }

    /**
     * An empty grid skips the below-last check and falls through to findPositionAt.
     */
    protected int getDropPosition(int x, int y) {
        int count = getItemCount();
        if (count <= 0) {

        } else if (y > getChildAt(count - 1).getBottom()) {
            // A y below the last item's bottom drops at the last position. For example, first
            // visible 4 and count 6 gives 9.
            return resolveIndex(getFirstVisiblePosition() + count - 1);
        }
        int f = findPositionAt(x, y);
        LOG.I("HAHA", "position="+Integer.toString(f));
        return resolveIndex(f);
    }
    /**
     * Same as getDropPosition, except that a y below the last item gives -1 rather than the last
     * position.
     */
    protected int getDropPositionBeforeEnd(int x, int y) {
        int count = getItemCount();
        if (count <= 0) {

        } else if (y > getChildAt(count - 1).getBottom()) {
            return -1;
        }
        return findPositionAt(x, y);
    }

    private int resolveIndex(int position) {
        return position;
    }
    /**
     * Builds one animator for each position between previous and target, excluding the target, and
     * plays them together for ANIM_DURATION with accelerate-decelerate easing. isAnimationIdle
     * becomes true when the set ends.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void animateShift(final int previousPosition, final int targetPosition) {

        // Recorded so the modulo tests here and updateDragRect use the current column count.
        lastColumnCount = getNumColumns();

        final boolean bNext = targetPosition > previousPosition;

        Rect anim = new Rect();

        AnimatorListenerAdapter l = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimationIdle = true;
                super.onAnimationEnd(animation);
            }
        };

        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addListener(l);
        List<Animator> a = new LinkedList<Animator>();
        if (bNext) {
            for (int i = previousPosition; i < targetPosition; i++) {
                int visPosition = i - getFirstVisiblePosition();
                View child = getChildAt(visPosition);

                if(child == null){
                    anim.set(dragRect);
                } else if(((i+1) % lastColumnCount) == 0) {
                    anim.set( (-child.getWidth() - Util.distance) * (lastColumnCount-1), child.getHeight(), 0, 0);
                } else {
                    anim.set(child.getWidth() + Util.distance, 0, 0, 0);

                }

                if(child == null){
                    child = dragChildView;
                }

                Animator animator = ShelfAnimator.animate(child, anim.left, anim.right, anim.top, anim.bottom,
                        false);
                a.add(animator);
            }
        } else {
            // Moving backward, positions in the first column get the mirrored wrap (right and one
            // row up) and others one cell left. Positions without a visible child get no animator.
            for (int i = previousPosition; i > targetPosition; i--) {
                int visPosition = i - getFirstVisiblePosition();
                View child = getChildAt(visPosition);

                if (child == null) {

                }
                else {
                    if (((i + lastColumnCount) % lastColumnCount) == 0) {
                        anim.set( (child.getWidth() + Util.distance) * (lastColumnCount - 1), -child.getHeight(), 0, 0);
                    } else {
                        anim.set( -child.getWidth() - Util.distance, 0, 0, 0);

                    }

                    Animator animator = ShelfAnimator.animate(child, anim.left, anim.right, anim.top, anim.bottom,
                            false);
                    a.add(animator);
                }
            }
        }

        set.playTogether(a);
        set.setDuration(ANIM_DURATION);
        set.start();

    }

    @Override
    public int getNumColumns() {
        return super.getNumColumns();
    }

    public void setShelfFragment(BaseShelfFragment shelfFragment) {
        this.shelfFragment = shelfFragment;
    }

    protected boolean canStartDrag(MotionEvent event) {
        return true;
    }

    protected abstract int getItemCount();

    /**
     * Adds onto the current bottom padding, so each call grows it by the menu height again.
     */
    protected void applyBottomPadding() {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + APP.getResources().getDimensionPixelSize(R.dimen.bookshelf_bottom_menu_height));
    }

    /**
     * Replaces all four paddings, which discards any bottom padding added earlier by
     * applyBottomPadding.
     */
    protected void applyGridPadding(){
        int leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.bookshelf_gridview_padding_new);

        setPadding(leftMargin, Util.dipToPixel2(8), leftMargin, APP.getResources().getDimensionPixelSize(R.dimen.bookshelf_list_padding_bottom));
    }

    /**
     * The flag makes requestLayout skip the request raised inside super.onFocusChanged.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        isFocusSuppressed = true;
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        isFocusSuppressed = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * While the drag view is shown, all events are consumed and none reach GridView. downRawX and
     * downRawY receive view-relative x and y.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(dragView != null
        		&& dragView.isShown()) {
            downRawX = event.getX();
            downRawY = event.getY();
            rawDragY = event.getRawY();
            if (APP.isInMultiWindowBottom) {
                rawDragY = toWindowY(rawDragY);
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    // setLocation rewrites the event itself to x and the status-bar-adjusted raw y
                    // before handing it to the drag view. ACTION_DOWN is not forwarded.
                    event.setLocation(downRawX, getDragY());
                    dragView.handleTouch(event);
                    break;
                case MotionEvent.ACTION_UP:
                    event.setLocation(downRawX, getDragY());
                    dragView.handleTouch(event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    event.setLocation(downRawX, getDragY());
                    dragView.handleTouch(event);
                    break;
            }
            lastDragOffset = downRawY;
            lastEventTime = event.getEventTime();
            return true;
        }

        // Records where the press started and which item it hit, for later use, before GridView
        // sees the event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) event.getX();
            downY = (int) event.getRawY();
            if (APP.isInMultiWindowBottom) {
                downY = toWindowY(downY);
            }
            downPosition = getPositionAtPoint((int) event.getX(), (int) event.getY(), (int) event.getRawY());
        }

        return super.onTouchEvent(event);
    }

    protected int getExtraOffset() {
        return 0;
    }

    /**
     * Default hooks: canStartDrag and isReorderable return true and getExtraOffset returns 0.
     * Subclasses can override them.
     */
    public boolean isReorderable(boolean b) {
        return true;
    }

    /**
     * The flag is cleared after the first call, so only one request per focus change is dropped
     * and any later ones go through.
     */
    @Override
    public void requestLayout() {
        if (!isFocusSuppressed) {
            super.requestLayout();
        }
        isFocusSuppressed = false;
    }
}
