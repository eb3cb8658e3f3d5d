package com.torbedor.iReader.ui.view.widget.dialog;

/**
 * Result of a dialog footer. eventCode: 11 confirm (right button), 12 cancel (left button),
 * 13 the middle button, 1 the dialog went away without a button (back key, outside touch).
 */
public interface IDefaultFooterListener {

    void onEvent(int eventCode, Object data);
}
