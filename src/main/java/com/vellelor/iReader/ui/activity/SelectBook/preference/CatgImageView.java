/*
 * Image view that turns a tap into performClick only away from its border. ACTION_DOWN records the
 * press point and claims the gesture only inside an inset rectangle; ACTION_UP clicks if the
 * finger moved less than the widened slop on each axis and still ends inside that rectangle. Other
 * actions go to the superclass.
 */
package com.vellelor.iReader.ui.activity.SelectBook.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.torbedor.iReader.app.APP;

/**
 * 只有按下和抬起都在边缘区域以内、且移动距离小于1.5倍触摸阈值时才触发点击
 */
public class CatgImageView extends AppCompatImageView {

    private int touchSlop;
    private int touchDownX;
    private int touchDownY;
    private int edgeSize;  //边缘不响应点击的宽度

    public CatgImageView(Context context) {
        super(context);
        initValues();
    }

    public CatgImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initValues();
    }

    public CatgImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initValues();
    }

    private void initValues() {
        // Reads the shared config, so SelectBookConfig.initialize must run first; otherwise dp35
        // is still 0 and no edge is excluded.
        edgeSize = SelectBookConfig.dp35;
        final ViewConfiguration configuration = ViewConfiguration
                .get(APP.getAppContext());
        // Integer math: a system slop of 8 px gives 12, and 7 px gives 10.
        touchSlop = configuration.getScaledTouchSlop() * 3 / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) ev.getX();
                touchDownY = (int) ev.getY();
                // Bounds are strict: with width 300 and edge 35, x must lie in 36..264. Returning
                // false means this view gets no further events of the gesture, so ACTION_UP never
                // arrives.
                if (touchDownX > edgeSize && touchDownX < this.getWidth() - edgeSize) {
                    if (touchDownY > edgeSize && touchDownY < this.getHeight() - edgeSize) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            case MotionEvent.ACTION_UP:
                float curX = ev.getX();
                float curY = ev.getY();
                float offsetX = Math.abs(curX - touchDownX);
                float offsetY = Math.abs(curY - touchDownY);
                if (offsetX < touchSlop && offsetY < touchSlop) {
                    if (curX > edgeSize
                            && curX < (this.getWidth() - edgeSize)
                            && curY > edgeSize
                            && curY < this.getHeight() - edgeSize) {
                        performClick();
                        return true;
                    }
                }
                return false;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
