/*
 * Plain pair of a tab title and its content view, each set and read through accessors with no
 * checks.
 */
package com.torbedor.iReader.read.TtsNew.bean;

import android.view.View;

/**
 * 弹窗里的一页：标题和内容
 */
public class TabBean {
    private String title;
    private View view;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
