package com.torbedor.iReader.batch.ui;

import android.os.Bundle;

import com.torbedor.iReader.batch.model.DownloadData;

/**
 * The chapter picker of a comic or album: the detail list in select mode, where a tap ticks a
 * chapter instead of opening it.
 */
public class SelectionsFragment<T extends DownloadData> extends DownloadDetailFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter.setSelectMode(true);
    }

    @Override
    protected String getFragmentTitle() {
        return "选择章节";
    }
}
