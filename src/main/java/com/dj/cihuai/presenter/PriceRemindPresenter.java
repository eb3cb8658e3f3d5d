/*
 * Presenter for the price-remind fragment, acting as the result callback of the shared
 * PriceRemindManager. onCreate registers this presenter, and onViewCreated then starts paging the
 * remind books. The manager reports back through onSuccess, which shows the content and refreshes
 * the adapter, or through onError, which shows the error view, and both act only while the view is
 * attached. The list is read from the manager's stored results.
 */
package com.dj.cihuai.presenter;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.bookshelf.item.PriceRemindBook;
import com.torbedor.iReader.bookshelf.manager.PriceRemindManager;
import com.torbedor.iReader.bookshelf.ui.PriceRemindFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.util.List;

public class PriceRemindPresenter extends FragmentPresenter<PriceRemindFragment> implements PriceRemindManager.PriceRemindCallback {

    public PriceRemindPresenter(PriceRemindFragment view) {
        super(view);
    }

    public List<PriceRemindBook> getShelfAlbumChapterItemList() {
        return PriceRemindManager.getInstance().getRemindResults();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before onViewCreated starts paging, so the first result already
        // reaches this presenter.
        PriceRemindManager.getInstance().setCallback(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PriceRemindManager.getInstance().paginateRemindBooks();
    }

    @Override
    public void onError(String data) {
        if (isViewAttached()) {
            getView().showErrorView();
        }
    }

    @Override
    public void onSuccess() {
        if (isViewAttached()) {
            getView().showContent();
            getView().notifyAdapter();
        }
    }

}
