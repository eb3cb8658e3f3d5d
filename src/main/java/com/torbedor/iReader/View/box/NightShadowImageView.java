/*
 * Draws the image first, then a night cover over the view's full size; outside night mode the
 * cover draws nothing.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView covered by translucent black in night mode.
 */
public class NightShadowImageView extends ImageView {

    /**
     * Each view keeps its own cover, and here it stays a plain rectangle because nothing sets its
     * corners.
     */
    private final NightShadowFrameLayout.NightCover cover = new NightShadowFrameLayout.NightCover();

    public NightShadowImageView(Context context) {
        super(context);
    }

    public NightShadowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        cover.draw(canvas, getWidth(), getHeight());
    }
}
