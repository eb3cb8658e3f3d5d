/*
 * Turns on circle mode in both constructors, so the inherited round image draws as a circle
 * whether it is built in code or from a layout.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;

import com.torbedor.iReader.ui.view.widget.RoundImageView;

/**
 * Round avatar image.
 */
public class CircleImageView extends RoundImageView {

    public CircleImageView(Context context) {
        super(context);
        setCircle(true);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCircle(true);
    }
}
