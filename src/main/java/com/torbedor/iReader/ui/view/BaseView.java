package com.torbedor.iReader.ui.view;

/**
 * A view of the MVP pairs: it is handed its presenter.
 */
public interface BaseView<P> {

    void setPresenter(P presenter);
}
