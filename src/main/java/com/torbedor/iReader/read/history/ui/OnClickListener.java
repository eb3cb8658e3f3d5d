package com.torbedor.iReader.read.history.ui;

import android.view.View;

/**
 * 阅读历史条目的点击回调，即 View 的点击回调
 */
public interface OnClickListener extends View.OnClickListener {
}
