package com.torbedor.iReader.ui.view;

import android.view.View;

/**
 * Buttons of the bottom dialogs: close, left and right.
 */
public interface DialogClickListener {

    void onClickClose(View view);

    void onClickLeftBtn(View view);

    void onClickRightBtn(View view);
}
