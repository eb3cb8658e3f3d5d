/*
 * A Map that forwards reads and writes to a caller-supplied delegate and calls a listener
 * synchronously, on the writing thread, after a put, remove or clear changes the contents. putAll
 * from AbstractMap goes through put, so each changed entry notifies separately. Removals made
 * through keySet, values, entrySet or their iterators reach the delegate without a notification.
 */
package com.torbedor.iReader.tools;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 可观察的 Map：值有变化（新增、修改、删除）时回调监听
 */
public class ObservableMutableMap<K, V> extends AbstractMap<K, V> {
    private final Map<K, V> mDelegate;
    /**
     * The listener receives the map itself, so it can read the new contents and compare them with
     * getTargetSize.
     */
    private final Function1<ObservableMutableMap<K, V>, Unit> mListener;
    /** 期望收齐的键数，仅供监听方参考 */
    private int mTargetSize;

    /**
     * The delegate is stored directly, not copied. Changes made to it elsewhere show up here but
     * are never notified.
     */
    public ObservableMutableMap(Map<K, V> delegate, Function1<ObservableMutableMap<K, V>, Unit> listener) {
        mDelegate = delegate;
        mListener = listener;
    }

    public void setTargetSize(int targetSize) {
        mTargetSize = targetSize;
    }

    public int getTargetSize() {
        return mTargetSize;
    }

    private void notifyChanged() {
        if (mListener != null) {
            mListener.invoke(this);
        }
    }

    @Override
    public V put(K key, V value) {
        boolean had = mDelegate.containsKey(key);
        V old = mDelegate.put(key, value);
        // A new key always notifies, even with a null value. An existing key notifies only when
        // its value changes by equals, so putting the same value, or null over null, stays silent.
        if (!had || (old == null ? value != null : !old.equals(value))) {
            notifyChanged();
        }
        return old;
    }

    @Override
    public V get(Object key) {
        return mDelegate.get(key);
    }

    @Override
    public V remove(Object key) {
        // containsKey is checked before removing, so removing a key mapped to null still notifies,
        // while removing an absent key does not.
        boolean had = mDelegate.containsKey(key);
        V old = mDelegate.remove(key);
        if (had) {
            notifyChanged();
        }
        return old;
    }

    @Override
    public void clear() {
        // Clearing an empty map is silent.
        if (!mDelegate.isEmpty()) {
            mDelegate.clear();
            notifyChanged();
        }
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return mDelegate.entrySet();
    }
}
