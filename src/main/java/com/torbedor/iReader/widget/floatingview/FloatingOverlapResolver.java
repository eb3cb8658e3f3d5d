/*
 * Pushes floating views downward so that views sharing a horizontal band never cover one another.
 * setViews stores weak references and posts resolveOverlaps to the main thread. That pass
 * snapshots the on-screen bounds of each visible, attached view into a ViewBounds and orders them
 * by top edge. For each view it asks findStackedY for the lowest bottom edge plus margin among
 * earlier, horizontally overlapping views. moveItemTo then animates the view to that Y, converted
 * into its parent's coordinates and clamped inside the parent.
 */
package com.torbedor.iReader.widget.floatingview;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.tools.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FloatingOverlapResolver {

    /**
     * Bound to the main looper, so the resolve pass runs on the UI thread, queued behind messages
     * already posted there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private static final int margin = Util.dipToPixel2(16);
    /**
     * Re-entry guard for resolveOverlaps; the finally block resets it, so an exception cannot
     * leave it stuck at true.
     */
    private boolean resolving = false;
    private List<WeakReference<View>> viewRefs = new ArrayList<>();

    private void moveItemTo(ViewBounds itemBounds, float targetY) {
        View view = itemBounds.view;
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent == null) return;

        int[] parentLocation = new int[2];
        parent.getLocationOnScreen(parentLocation);

        // targetY is a screen coordinate, but animate().y works in parent coordinates, so the
        // parent's screen top is subtracted: a target of 500 with the parent at screen Y 200 gives
        // 300.
        float relativeTargetY = targetY - parentLocation[1];

        // 边界限制
        relativeTargetY = Math.max(0, Math.min(relativeTargetY, parent.getHeight() - itemBounds.height));

        float currentY = view.getY();
        // Differences under one pixel are ignored, so no new animation is started for rounding
        // noise.
        if (Math.abs(currentY - relativeTargetY) < 1) return;

        view.animate()
            .y(relativeTargetY)
            .setDuration(120)
            .start();
    }


    public void setViews(List<WeakReference<View>> viewRefs) {
        // Fewer than two views cannot overlap, so the call is ignored and the earlier list and its
        // layout stay as they were.
        if (viewRefs == null || viewRefs.size() < 2) {
            return;
        }
        this.viewRefs = viewRefs;
        handler.post(() -> resolveOverlaps());
    }

    private void resolveOverlaps() {
        if (resolving) return;
        resolving = true;
        try {
            // 1. 收集所有 View 边界信息
            List<ViewBounds> viewItems = new ArrayList<>();
            for (WeakReference<View> ref : viewRefs) {
                View view = ref.get();
                // Cleared, non-visible or detached views are skipped, so they neither move nor
                // push other views down.
                if (view == null || view.getVisibility() != View.VISIBLE || view.getParent() == null) {
                    continue;
                }
                viewItems.add(new ViewBounds(view));
            }
            if (viewItems.size() < 2) return;
            // 2. 按 Y 坐标升序排序 Marker
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Sorting happens only on API 24 and above; on older versions items keep their
                // list order.
                viewItems.sort((a, b) -> Float.compare(a.screenY, b.screenY));
            }
            // 3.3 从上往下逐个检测并调整
            for (int i = 0; i < viewItems.size(); i++) {
                ViewBounds current = viewItems.get(i);
                // Bounds are read again because earlier iterations may have moved views.
                current.update();
                float targetY = findStackedY(current, i, viewItems);
                // Views are only ever moved down, never pulled up.
                if (targetY > current.screenY) {
                    moveItemTo(current, targetY);
                    current.update();
                }
            }
        } finally {
            resolving = false;

        }
    }

    /**
     * 2. 为当前 Marker 找到正确的层叠 Y 坐标
     */
    private float findStackedY(ViewBounds current, int currentIndex, List<ViewBounds> items) {
        float resultY = current.screenY;
        // 从上往下遍历所有已处理的 viewItems
        for (int j = 0; j < currentIndex; j++) {
            ViewBounds above = items.get(j);
            above.update();
            // Only earlier items that share a horizontal band with this one can push it down.
            if (isOverlapping(above, current)) {
                // 算法核心：新位置 = 压住它的 View 的底部 Y
                float stackY = above.bottom + margin;
                // 取所有可能位置中最下面的那个（确保不重叠）
                if (resultY < stackY) {
                    resultY = stackY;
                }
            }
        }
        return resultY;
    }

    /**
     * 1. 检测两个view的bounds在水平方向是否重叠
     */
    private boolean isOverlapping(ViewBounds a, ViewBounds b) {
        // Views count as overlapping unless a gap wider than margin separates them: a right edge
        // at 100 and a left edge at 110 overlap whenever margin is above 10 px.
        return !(a.right + margin <= b.left ||
            b.right + margin <= a.left);
    }


    /**
     * Snapshot of a view's on-screen rectangle; the fields change only when update() is called.
     */
    private static class ViewBounds {
        View view;
        float screenX, screenY;
        float left, top, right, bottom;
        float width, height;

        ViewBounds(View view) {
            this.view = view;
            update();
        }

        void update() {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            this.screenX = location[0];
            this.screenY = location[1];
            this.width = view.getWidth();
            this.height = view.getHeight();
            this.left = screenX;
            this.top = screenY;
            this.right = screenX + width;
            this.bottom = screenY + height;
        }
    }
}
