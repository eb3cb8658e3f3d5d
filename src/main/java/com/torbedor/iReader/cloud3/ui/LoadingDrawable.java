/*
 * Animates a small loading indicator in which two filled circles of equal radius slide across a
 * fixed box, mirrored around its centre, and bounce off its edges. draw() paints both circles and
 * schedules frameRunnable. frameRunnable advances the positions by the elapsed time and calls
 * invalidateSelf(), which leads to the next draw(). The animation continues for as long as each
 * invalidation produces another draw().
 */
package com.torbedor.iReader.cloud3.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class LoadingDrawable extends Drawable {

    private float width;
    private float height;

    private Paint paint;

    // 动画帧间间隔
    private long frameDelay = 20;
    // 运动速度：像素/毫秒
    private float speed;

    private float radius;

    private float leftCenterX;
    private float rightCenterX;
    private float centerY;

    // 移动方向：true->向右
    private boolean movingRight = true;

    private long lastFrameTime;

    private int startColor = Color.parseColor( "#eab16e" );
    private int endColor = Color.parseColor( "#eb746e" );

    private Handler handler;

    public LoadingDrawable() {
        paint = new Paint();
        paint.setStyle( Paint.Style.FILL );
        paint.setAntiAlias( true );

        width = Util.dipToPixel2( APP.getAppContext(), 40 );
        height = Util.dipToPixel2( APP.getAppContext(), 9 );

        // radius is half the height so the circles fill the height. The centres travel between
        // radius and width - radius, a track of width - height pixels, and speed covers twice that
        // distance per 1000 ms, so one crossing takes 500 ms. For example, width 120 px and height
        // 27 px give radius 13.5, a 93 px track and a speed of 0.186 px/ms.
        setBounds( 0, 0, (int) width, (int) height );

        radius = height / 2;
        speed = 2 * (width - height) / 1000f;
        leftCenterX = radius;
        rightCenterX = width - radius;
        centerY = radius;

        // A Handler created without a Looper argument binds to the thread that constructs the
        // drawable, so frames run on that thread.
        handler = new Handler();
    }

    @Override
    public void setAlpha( int alpha ) {
    }

    @Override
    public void setColorFilter( ColorFilter cf ) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void draw( Canvas canvas ) {
        // The circle painted second covers the other where they overlap, and the order swaps with
        // the direction, so the covering colour changes at each bounce.
        if (movingRight) {
            paint.setColor( startColor );
            canvas.drawCircle( leftCenterX, centerY, radius, paint );
            paint.setColor( endColor );
            canvas.drawCircle( rightCenterX, centerY, radius, paint );
        } else {
            paint.setColor( endColor );
            canvas.drawCircle( rightCenterX, centerY, radius, paint );
            paint.setColor( startColor );
            canvas.drawCircle( leftCenterX, centerY, radius, paint );
        }

        lastFrameTime = SystemClock.elapsedRealtime();
        // Removing the callback before posting keeps at most one frame pending, even when draw()
        // runs several times within 20 ms.
        handler.removeCallbacks( frameRunnable );
        handler.postDelayed( frameRunnable, frameDelay );
    }

    private Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            // Moving by the measured elapsed time rather than a fixed step keeps the speed steady
            // when frames arrive late.
            long dt = SystemClock.elapsedRealtime() - lastFrameTime;
            LOG.I( "LoadingDrawable", "dt:" + dt );
            leftCenterX += dt * speed;
            // 超出两边时要回到边界内
            if (leftCenterX <= radius) {
                movingRight = true;
                speed = -speed;
                float dx = radius - leftCenterX;
                leftCenterX = radius + dx;
            } else if (leftCenterX >= width - radius) {
                movingRight = false;
                speed = -speed;
                float dx = leftCenterX - (width - radius);
                leftCenterX = width - radius - dx;
            }
            // rightCenterX mirrors leftCenterX around the box centre, so the two circles always
            // move in opposite directions and cross in the middle.
            rightCenterX = width - leftCenterX;

            invalidateSelf();
        }
    };
}
