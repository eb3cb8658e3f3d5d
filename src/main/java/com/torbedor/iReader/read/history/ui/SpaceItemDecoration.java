/*
 * Gives every RecyclerView item the same fixed pixel offsets on all four sides, set once through
 * the constructor.
 */
package com.torbedor.iReader.read.history.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * item之间间隔
 *
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int left, top, right, bottom;

    public SpaceItemDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The base call's result is overwritten, so each item gets exactly these four offsets
        // whatever its position.
        outRect.set(left, top, right, bottom);
    }
}
