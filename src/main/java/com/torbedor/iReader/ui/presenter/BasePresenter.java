package com.torbedor.iReader.ui.presenter;

import android.os.Bundle;
import android.os.Message;

/**
 * Presenter holding its view until the view goes away (destroyUI).
 */
public class BasePresenter<V> {

    protected V mView;

    public BasePresenter(V view) {
        mView = view;
    }

    public V getView() {
        return mView;
    }

    public boolean isViewAttached() {
        return mView != null;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    /**
     * Messages of the view's handler come here first; true consumes the message.
     */
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Drops the view, after which isViewAttached is false.
     */
    public void destroyUI() {
        mView = null;
    }
}
