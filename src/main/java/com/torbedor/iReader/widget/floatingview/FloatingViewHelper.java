/*
 * Tracks vertical free gaps on the left and right halves of the screen, between topBound and
 * bottomBound, that other floating items leave open for a host view. setItemViews fills items
 * through posted runnables, each tagged with the screen side it covers, then schedules refreshGaps
 * 300 ms later. refreshGaps rebuilds leftSpans and rightSpans by cutting each item's vertical
 * extent out of them, keeping only gaps taller than the host. getAdjustedY snaps a proposed Y to
 * the nearest gap edge. isInFreeSpace reports whether the host sits outside every gap, which
 * triggers the host's own move methods.
 */
package com.torbedor.iReader.widget.floatingview;

import android.util.Pair;
import android.view.View;

import com.torbedor.iReader.Platform.Collection.behavior.CollectionEventReporter;
import com.torbedor.iReader.read.TtsNew.floatView.FloatingLayout;
import com.torbedor.iReader.tools.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FloatingViewHelper {
    /**
     * Each pair is a screen-Y range (top, bottom) with top below bottom in value, for the left or
     * right half of the screen.
     */
    public List<Pair<Float, Float>> leftSpans = new ArrayList<>();
    public List<Pair<Float, Float>> rightSpans = new ArrayList<>();
    private final static int margin = Util.dipToPixel2(16);
    private View hostView;

    /**
     * Vertical limits that the first item's gaps are seeded from; both stay 0 until setBounds is
     * called.
     */
    private float topBound;
    private float bottomBound;
    //items
    private final List<FloatingItem> items = new ArrayList<>();

    public FloatingViewHelper(View hostView) {
        this.hostView = hostView;
    }

    /**
     * Removes the item's vertical extent from every gap. With gap [0,1000], an item at 400..500
     * and host height 200, the result is [0,400] and [500,1000]. With host height 450, [0,400] is
     * dropped and only [500,1000] remains.
     */
    private void updateGaps(List<Pair<Float, Float>> gaps, float hostSide, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float itemTop = location[1];
        float itemBottom = location[1] + view.getHeight();

        // An empty list is seeded with the space above and below this item within
        // topBound..bottomBound.
        if (gaps.size() == 0) {
            addGapIfLarge(gaps, topBound, itemTop, hostSide);
            addGapIfLarge(gaps, itemBottom, bottomBound, hostSide);
            return;
        }
        List<Pair<Float, Float>> newSpans = new ArrayList<>();
        int size = gaps.size();
        for (int i = 0; i < size; i++) {
            Pair<Float, Float> pair = gaps.get(i);
            // The item covers the whole gap, so nothing of it survives.
            if (itemTop <= pair.first && itemBottom >= pair.second) {
                continue;
            }
            if (itemBottom <= pair.first || itemTop >= pair.second) {
                addGapIfLarge(newSpans, pair.first, pair.second, hostSide);
                continue;
            }
            // The item covers the gap's top part, so only the part below the item stays.
            if (itemTop <= pair.first) {
                addGapIfLarge(newSpans, itemBottom, pair.second, hostSide);
            } else if (pair.first < itemTop && pair.second <= itemBottom) {
                addGapIfLarge(newSpans, pair.first, itemTop, hostSide);
            } else if (pair.first < itemTop && pair.second > itemBottom) {
                addGapIfLarge(newSpans, pair.first, itemTop, hostSide);
                addGapIfLarge(newSpans, itemBottom, pair.second, hostSide);
            }
        }
        gaps.clear();
        gaps.addAll(newSpans);
    }

    private void addGapIfLarge(List<Pair<Float, Float>> gaps, float top, float bottom, float hostSide) {
        // Gaps no taller than the host are dropped; equal height is not enough.
        if (bottom - top <= hostSide) {
            return;
        }
        gaps.add(new Pair<>(top, bottom));
    }

    /**
     * Returns top when there are no items or no gaps on that side, or when the host at top already
     * fits strictly inside a gap. Otherwise it returns the gap-edge position (gap top plus margin,
     * or gap bottom minus host height and margin) closest to top. It returns nowTop when no gap is
     * tall enough.
     */
    public float getAdjustedY(boolean isLefSide, float nowTop, float top) {
        if (items.size() == 0) {
            return top;
        }
        float hostViewHeight = hostView.getHeight();
        float nowBottom = top + hostViewHeight;

        List<Pair<Float, Float>> gaps;

        if (isLefSide) {
            gaps = leftSpans;
        } else {
            gaps = rightSpans;
        }

        if (gaps == null || gaps.size() == 0) {
            return top;
        }

        float adjustedY = nowTop;
        float minDistance = Float.MAX_VALUE;

        for (Pair<Float, Float> gap : gaps) {
            if (top > gap.first && nowBottom < gap.second) {
                return top;
            }
            // Gaps shorter than the host height plus one margin are not candidates.
            if (hostViewHeight + margin > Math.abs(gap.second - gap.first)) {
                continue;
            }
            // If margin were 40 px, with host height 200, top 350 and gap [500,1000], this
            // candidate is 540 at distance 190. The bottom candidate is 760 at distance 410, so
            // 540 wins.
            float distanceToTop = Math.abs(top - (gap.first + margin));
            if (distanceToTop < minDistance) {
                minDistance = distanceToTop;
                adjustedY = gap.first + margin;
            }

            float distanceToBottom = Math.abs(top - (gap.second - hostViewHeight - margin));
            if (distanceToBottom < minDistance) {
                minDistance = distanceToBottom;
                adjustedY = gap.second - hostViewHeight - margin;
            }
        }
        return adjustedY;
    }

    /**
     * Checks whether the host view lies outside every free gap on its side.
     *
     * @return true if there are gaps and none of them contains the host view
     */
    public boolean isInFreeSpace() {
        if (hostView == null) {
            return false;
        }
        int[] hostLocation = new int[2];
        hostView.getLocationOnScreen(hostLocation);
        float top = hostLocation[1];
        float bottom = hostLocation[1] + hostView.getHeight();

        List<Pair<Float, Float>> gaps;
        // The host's side is chosen by its left edge relative to half the screen width.
        if (hostLocation[0] < CollectionEventReporter.getScreenWidth() / 2) {
            gaps = leftSpans;
        } else {
            gaps = rightSpans;
        }

        if (gaps == null || gaps.size() == 0) {
            return false;
        }

        for (Pair<Float, Float> gap : gaps) {
            // The host counts as inside a gap only if it fits strictly inside it; touching an edge
            // does not count.
            if (top > gap.first && bottom < gap.second) {
                return false;
            }
        }
        return true;
    }

    /**
     * The second argument is the bottom bound used when seeding gaps.
     */
    public void setBounds(float top, float bounds) {
        this.topBound = top;
        this.bottomBound = bounds;
    }

    public void updateItemSides() {
        for (FloatingItem item : items) {
            View itemView = item.getView();
            if (itemView == null || itemView.getVisibility() != View.VISIBLE) {
                continue;
            }
            int[] location = new int[2];
            itemView.getLocationOnScreen(location);
            //set side
            int screenWidth = CollectionEventReporter.getScreenWidth();
            int childViewWidth = itemView.getWidth();
            // An item wider than half the screen blocks both columns; otherwise its left edge
            // picks the side.
            if (childViewWidth > screenWidth / 2) {
                item.setSide(FloatingItem.SIDE_BOTH);
            } else {
                if (location[0] < screenWidth / 2) {
                    item.setSide(FloatingItem.SIDE_LEFT);
                } else {
                    item.setSide(FloatingItem.SIDE_RIGHT);
                }
            }
        }
    }

    public boolean hasItems() {
        return items.size() > 0;
    }

    public void setItemViews(List<WeakReference<View>> targetViews) {
        // Items are cleared first, so a null or empty list leaves the helper with no items.
        items.clear();
        if (Util.isEmpty(targetViews)) {
            return;
        }
        for (WeakReference<View> targetViewWk : targetViews) {
            if (targetViewWk == null || targetViewWk.get() == null) {
                continue;
            }
            View itemView = targetViewWk.get();
            // The host view is never treated as an obstacle to itself.
            if (itemView == null || itemView == hostView) {//self View skip
                continue;
            }
            // Posting to the item view defers reading its size and location until its queue runs;
            // invisible items at that time are not added.
            itemView.post(new Runnable() {
                @Override
                public void run() {
                    if (itemView != null && itemView.getVisibility() == View.VISIBLE) {
                        FloatingItem floatingItem = new FloatingItem(itemView);
                        int[] location = new int[2];
                        itemView.getLocationOnScreen(location);
                        //set side
                        int screenWidth = CollectionEventReporter.getScreenWidth();
                        int childViewWidth = itemView.getWidth();
                        if (childViewWidth > screenWidth / 2) {
                            floatingItem.setSide(FloatingItem.SIDE_BOTH);
                        } else {
                            if (location[0] < screenWidth / 2) {
                                floatingItem.setSide(FloatingItem.SIDE_LEFT);
                            } else {
                                floatingItem.setSide(FloatingItem.SIDE_RIGHT);
                            }
                        }
                        items.add(floatingItem);
                    }
                }
            });
        }

        // After 300 ms the gaps are rebuilt. If the host then sits outside every gap, it is asked
        // to move: moveToFreeSpace for a FloatingLayout and autoMoveToEdge for a
        // BaseFloatingLayout.
        hostView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshGaps();
                if (isInFreeSpace()) {
                    if (hostView instanceof FloatingLayout) {
                        ((FloatingLayout) hostView).moveToFreeSpace();
                    }
                    if (hostView instanceof BaseFloatingLayout) {
                        ((BaseFloatingLayout) hostView).autoMoveToEdge();
                    }
                }
            }
        }, 300);

    }

    /**
     * Refresh gaps.
     */
    public void refreshGaps() {
        if (items.isEmpty()) {
            return;
        }
        // The host height is the minimum height a gap must exceed to be kept.
        float hostSide = hostView.getHeight();
        // Sides are recomputed for visible items, since they may have moved since they were added.
        updateItemSides();
        leftSpans.clear();
        rightSpans.clear();
        for (FloatingItem item : items) {
            // Only GONE items are skipped here, so INVISIBLE items still block space, using the
            // side they had when last set.
            if (item.getView() == null || item.getView().getVisibility() == View.GONE) {
                continue;
            }
            View itemView = item.getView();
            if (item.getSide() == FloatingItem.SIDE_BOTH) {
                updateGaps(leftSpans, hostSide, itemView);
                updateGaps(rightSpans, hostSide, itemView);
            } else if (item.getSide() == FloatingItem.SIDE_LEFT) {
                updateGaps(leftSpans, hostSide, itemView);
            } else if (item.getSide() == FloatingItem.SIDE_RIGHT) {
                updateGaps(rightSpans, hostSide, itemView);
            }
        }
    }

    public static class FloatingItem {
        public static final int SIDE_LEFT = 0;
        public static final int SIDE_RIGHT = 1;
        public static final int SIDE_BOTH = 2;
        /**
         * Defaults to 0, which equals SIDE_LEFT, until setSide is called.
         */
        private int side;
        private View view;

        public FloatingItem(View view) {
            this.view = view;
        }

        public int getSide() {
            return side;
        }

        public View getView() {
            return view;
        }

        public void setSide(int side) {
            this.side = side;
        }

        public void setView(View view) {
            this.view = view;
        }
    }
}
