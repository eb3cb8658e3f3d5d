/*
 * Inflates the layout with no root, so the root's layout_ attributes are ignored until the caller
 * adds the view somewhere.
 */
package com.torbedor.iReader.ui.view.widget.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Inflates a layout without a parent.
 */
public class ViewInflateHelper {

    public static View inflate(Context context, int layoutRes) {
        return LayoutInflater.from(context).inflate(layoutRes, null);
    }
}
