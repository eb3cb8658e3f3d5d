package com.torbedor.app.view.block;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the blocks of one page and the data they share. Data is kept by key (a name, or the class
 * name for objects put without a key); putting a value hands it to the observers of its key.
 */
public class BlockManager {

    private final Fragment fragment;
    private final Activity activity;
    private final List<Block> blocks = new ArrayList<>();
    private final Map<String, Object> data = new HashMap<>();
    private final Map<String, List<Observable.Observer>> observers = new HashMap<>();

    public BlockManager(Fragment fragment) {
        this.fragment = fragment;
        this.activity = fragment == null ? null : fragment.getActivity();
    }

    public BlockManager(Activity activity) {
        this.fragment = null;
        this.activity = activity;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public Activity getActivity() {
        if (fragment != null && fragment.getActivity() != null) {
            return fragment.getActivity();
        }
        return activity;
    }

    /**
     * Adds the block, creates its view and adds the view to parent when the block made one.
     */
    public void addBlock(Block block, ViewGroup parent) {
        block.attach(this);
        blocks.add(block);
        LayoutInflater inflater = parent == null ? null : LayoutInflater.from(parent.getContext());
        View view = block.onCreateView(inflater, parent);
        block.setView(view);
        if (view != null && parent != null && view.getParent() == null) {
            parent.addView(view);
        }
        block.onViewCreated();
    }

    public void putData(String key, Object value) {
        data.put(key, value);
        List<Observable.Observer> list = observers.get(key);
        if (list != null) {
            for (Observable.Observer observer : new ArrayList<>(list)) {
                observer.onData(value);
            }
        }
    }

    public Object getData(String key) {
        return data.get(key);
    }

    void addObserver(String key, Observable.Observer observer) {
        List<Observable.Observer> list = observers.get(key);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(key, list);
        }
        list.add(observer);
    }

    public void onResume() {
        for (Block block : new ArrayList<>(blocks)) {
            block.onResume();
        }
    }
}
