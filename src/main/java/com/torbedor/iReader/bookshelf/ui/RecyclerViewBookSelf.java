/*
 * Shows the bookshelf as a RecyclerView with fixed dp paddings that items may draw into. It wraps
 * drawing, layout and touch handling so exceptions from the RecyclerView machinery are logged
 * instead of thrown. The constructor casts its context to ActivityBase, so the view must be
 * created from such an activity.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class RecyclerViewBookSelf extends RecyclerView {

    /**
     * These paddings are static, so each new instance recomputes and overwrites the values shared
     * by all instances.
     */
    private static int sidePadding;
    private static int bottomPadding;
    private static int topPadding;
    private Context context;

    protected BookShelfFragment bookShelfFragment;
    /**
     * Recomputed from BookImageView constants after each successful layout.
     */
    private int topOffset;

    private ActivityBase activity;

    public RecyclerViewBookSelf(Context context) {
        super(context);
        this.context = context;
        this.activity = (ActivityBase) context;
        initLayout();

    }

    private void initLayout() {
        topOffset = BookImageView.mPaddingTop + BookImageView.mBookPaddingBGTop;
        sidePadding = Util.dipToPixel2(20);

        bottomPadding = Util.dipToPixel2(24);
        topPadding = Util.dipToPixel2(8);

        applyPadding();
        // Lets items scroll into and draw over the padding area instead of being clipped at its
        // edge.
        setClipToPadding(false);
    }

    public BookShelfFragment getBookShelfFragment() {
        return bookShelfFragment;
    }

    public void setBookShelfFragment(BookShelfFragment bookShelfFragment) {
        this.bookShelfFragment = bookShelfFragment;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (IndexOutOfBoundsException e) {
            LOG.E("RecyclerViewBookSelf", "dispatchDraw IndexOutOfBoundsException caught", e);
        } catch (Exception e) {
            LOG.e(e);
        }
    }


    public void onPageChanged(int oldKey) {

    }

    public void applyPadding() {
        setPadding(sidePadding, topPadding, sidePadding, bottomPadding);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            super.onLayout(changed, l, t, r, b);
            topOffset = BookImageView.mPaddingTop + BookImageView.mBookPaddingBGTop;
        } catch (IndexOutOfBoundsException e) {
            LOG.E("RecyclerViewBookSelf", "onLayout IndexOutOfBoundsException caught", e);
        } catch (Exception e) {
            LOG.E("RecyclerViewBookSelf", "onLayout unexpected exception", e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        try {
            return super.onTouchEvent(e);
        } catch (IndexOutOfBoundsException ex) {
            LOG.E("RecyclerViewBookSelf", "onTouchEvent IndexOutOfBoundsException caught", ex);
            // Returning false reports the event as unhandled, so a failing gesture is dropped
            // instead of crashing the app.
            return false;
        } catch (Exception ex) {
            LOG.E("RecyclerViewBookSelf", "onTouchEvent unexpected exception", ex);
            return false;
        }
    }

}
