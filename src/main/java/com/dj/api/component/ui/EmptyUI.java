package com.dj.api.component.ui;

import android.view.View;
import android.view.ViewGroup;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Empty/loading/error state shown over a list container. Implementations are registered in the
 * component registry under {@link Factory}.
 */
public interface EmptyUI {

    void onLoading();

    void onNone();

    void onError();

    /** Shows the given view as the state content. */
    void onCustom(View view);

    void hide();

    boolean isHide();

    /** The state view now shown, or null when hidden. */
    View getShowingView();

    void setLoadingTipText(String text);

    void setNoneTipText(String text);

    void setErrorBtnText(String text);

    /** Called with this component when the error button is clicked. */
    void onErrorClick(Function1<EmptyUI, Unit> listener);

    interface Factory {
        /** Creates the component and adds it to parent. */
        EmptyUI create(ViewGroup parent);
    }
}
