/*
 * Base list row holder that keeps the row view, the page presenter and the bound bean;
 * createHolder runs from this constructor, and the payload form of bindHolder falls back to a full
 * bind unless a subclass overrides it.
 */
package com.torbedor.iReader.read.TtsNew.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.read.TtsNew.bean.HolderBean;
import com.torbedor.iReader.ui.presenter.BasePresenter;

import java.util.List;

/**
 * 听书页列表的 holder：view 是这一项的控件，presenter 是听书页的 presenter
 */
public class BaseHolder<T extends View> extends RecyclerView.ViewHolder {

    protected T view;
    protected BasePresenter presenter;
    protected HolderBean holderBean;

    public BaseHolder(T view, BasePresenter presenter) {
        super(view);
        this.view = view;
        this.presenter = presenter;
        createHolder(view);
    }

    /** 建好控件后调用一次（在子类构造函数体之前） */
    protected void createHolder(View itemView) {
    }

    public void bindHolder(HolderBean bean, int position) {
        // Subclasses that override this should call it so holderBean stays current; clearData sets
        // it back to null.
        holderBean = bean;
    }

    /** 局部刷新；payloads 是要刷新的字段名 */
    public void bindHolder(HolderBean bean, int position, List<Object> payloads) {
        bindHolder(bean, position);
    }

    public void clearData() {
        holderBean = null;
    }
}
