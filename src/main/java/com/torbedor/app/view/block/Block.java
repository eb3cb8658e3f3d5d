package com.torbedor.app.view.block;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * One part of a page (a button row, a pay layer, a data sync). It makes its own view and talks to
 * the other blocks of the page only through the data of its block manager.
 */
public class Block {

    protected BlockManager mBlockManager;
    private View view;

    void attach(BlockManager manager) {
        mBlockManager = manager;
    }

    public BlockManager getMBlockManager() {
        return mBlockManager;
    }

    /**
     * The view of this block, or null for a block without one.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        return null;
    }

    public void onViewCreated() {
    }

    public void onResume() {
    }

    void setView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public Activity getActivity() {
        return mBlockManager == null ? null : mBlockManager.getActivity();
    }

    public Fragment getFragment() {
        return mBlockManager == null ? null : mBlockManager.getFragment();
    }

    public void putData(String key, Object value) {
        if (mBlockManager != null) {
            mBlockManager.putData(key, value);
        }
    }

    /**
     * Puts the object under its class, where getData(Class) finds it.
     */
    public void putData(Object value) {
        if (mBlockManager != null && value != null) {
            mBlockManager.putData(value.getClass().getName(), value);
        }
    }

    public <T> T getData(Class<T> type) {
        if (mBlockManager == null) {
            return null;
        }
        Object value = mBlockManager.getData(type.getName());
        return type.isInstance(value) ? type.cast(value) : null;
    }

    public <T> Observable<T> getObservable(String key, Class<T> type) {
        return new Observable<>(mBlockManager, key, type);
    }
}
