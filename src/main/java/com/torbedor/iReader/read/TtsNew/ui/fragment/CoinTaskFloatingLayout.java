/*
 * A floating layout that meets ITaskProgressLayoutListener without doing anything. Each setter
 * ignores its arguments and getView returns null. Only setHasUnReceiveCoin forwards, to the
 * interface's default method. Code that holds it through the interface can call any member without
 * a visible change.
 */
package com.torbedor.iReader.read.TtsNew.ui.fragment;

import android.content.Context;
import android.view.View;

import com.torbedor.iReader.task.read.ITaskProgressLayoutListener;
import com.torbedor.iReader.task.read.OnProgressChangeListener;
import com.torbedor.iReader.widget.floatingview.BaseFloatingLayout;

public class CoinTaskFloatingLayout extends BaseFloatingLayout implements ITaskProgressLayoutListener {
    public CoinTaskFloatingLayout(Context context) {
        super(context);
    }

    @Override
    public void setTipsText(String tipsText) {
    }

    @Override
    public void setHasUnReceiveCoin(boolean hasUnReceiveCoin) {
        // The explicit interface-super call keeps whatever default behaviour
        // ITaskProgressLayoutListener defines.
        ITaskProgressLayoutListener.super.setHasUnReceiveCoin(hasUnReceiveCoin);
    }

    @Override
    public void setTipsText(String tipsText, int type) {
    }

    @Override
    public void setCoefficientText(String coefficientText) {
    }

    @Override
    public void showRightArrowDrawable(boolean isShow) {
    }

    @Override
    public void setProgress(int progress) {
    }

    @Override
    public void showExtCoefficient(boolean isShow) {
    }

    @Override
    public View getView() {
        // Callers must allow for null here, since no view object is exposed.
        return null;
    }

    @Override
    public void setStyleType(int styleType) {
    }

    @Override
    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
    }
}
