package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 通用 Holder, 提供默认 展示方法
 *
 * @param <T> 数据
 */
public abstract class Holder<T> extends RecyclerView.ViewHolder {

    public Holder(View itemView) {
        super(itemView);
        // This runs before the subclass field initializers, so fields assigned in initViews must
        // not also have initializers.
        initViews(itemView);
    }

    /**
     * 初始化 views
     */
    protected abstract void initViews(View itemView);

    /**
     * 绑定初始化数据 views
     */
    public abstract void bind(T data);
}
