/*
 * Holds one value and at most one observer; setValue stores the value and calls the observer
 * synchronously on the calling thread.
 */
package com.torbedor.iReader.read.TtsNew.utils;

/**
 * 一个值和它唯一的观察者：setValue 时告诉观察者
 */
public class ObservableValue<T> {

    public interface ValueObserver<T> {
        void onChanged(T value);
    }

    protected T value;
    /**
     * Tells a value set to null apart from no value at all, so observeSticky replays only after
     * some setValue call.
     */
    protected boolean hasValue;
    protected ValueObserver<T> observer;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
        hasValue = true;
        // Read once into a local so the observer cannot be nulled between the check and the call.
        ValueObserver<T> current = observer;
        if (current != null) {
            current.onChanged(value);
        }
    }

    /**
     * 换观察者，传 null 解除。之前的值不补发
     */
    public void setObserver(ValueObserver<T> observer) {
        this.observer = observer;
    }

    public void observe(ValueObserver<T> observer) {
        setObserver(observer);
    }

    /**
     * 观察并马上收到已有的值
     */
    public void observeSticky(ValueObserver<T> observer) {
        setObserver(observer);
        // Replays null as well if null was the last value set.
        if (hasValue && observer != null) {
            observer.onChanged(value);
        }
    }
}
