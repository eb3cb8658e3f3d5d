// Stand-in for the support-extension pull-to-refresh layout that watches several scrollable children.
package android.support.extend.swipeRefreshLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {
    private View[] swipeableChildren;

    public MultiSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The views whose scroll position decides whether a pull starts a refresh. */
    public void setSwipeableChildren(View... views) {
        swipeableChildren = views;
    }

    @Override
    public boolean canChildScrollUp() {
        if (swipeableChildren == null || swipeableChildren.length == 0) {
            return super.canChildScrollUp();
        }
        for (View view : swipeableChildren) {
            if (view != null && view.isShown() && view.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }
}
