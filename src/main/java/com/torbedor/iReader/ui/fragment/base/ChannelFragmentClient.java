package com.torbedor.iReader.ui.fragment.base;

import android.os.Bundle;

/**
 * Holds a channel page's fragment and, after the fragment was torn down, its saved state.
 */
public class ChannelFragmentClient {

    private BaseFragment fragment;
    private Bundle savedState;

    public ChannelFragmentClient(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public Bundle getSavedState() {
        return savedState;
    }

    public void saveFragmentState(BaseFragment fragment) {
        Bundle state = new Bundle();
        fragment.onSaveInstanceState(state);
        savedState = state;
    }
}
