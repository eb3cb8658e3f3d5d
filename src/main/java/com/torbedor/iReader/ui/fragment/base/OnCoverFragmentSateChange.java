package com.torbedor.iReader.ui.fragment.base;

import android.view.View;

/**
 * What FragmentViewContainer asks of the fragment stack. Indexes are container layers: layer 0 is
 * the activity content, layer i is the view of the child at index i.
 */
public interface OnCoverFragmentSateChange {

    int getFragmentCount();

    View getFragmentView(int index);

    BaseFragment getFragmentByLastIndex(int index);

    BaseFragment getTopFragment();

    /**
     * Destroys the fragment at the given layer.
     */
    void onDestroy(int index);

    /**
     * Destroys the fragment whose view is being removed from the container.
     */
    void onDestroy(View view);

    /**
     * True when the top fragment was not put into a caller's own container.
     */
    boolean isContainerNull();

    /**
     * True when the top fragment's view is stacked in the container (not the root layer).
     */
    boolean isContainTopFragment();

    void setAnimating(boolean animating);
}
