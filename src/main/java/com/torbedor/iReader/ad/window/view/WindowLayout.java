/*
 * Forwards every touch event to one stored listener before normal dispatch, and gives children
 * wrap-content size when they have no layout params of their own.
 */
package com.torbedor.iReader.ad.window.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public final class WindowLayout extends FrameLayout {

    /**
     * Held here rather than passed to the superclass, so the listener runs from dispatchTouchEvent
     * for touches anywhere inside this layout, including touches aimed at its children.
     */
    private OnTouchListener mTouchListener;

    public WindowLayout(Context context) {
        super(context);
    }

    public WindowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowLayout(Context context,AttributeSet attrs,int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    /**
     * If the listener returns true, the event is consumed and neither the children nor
     * onTouchEvent see it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        /**onTouch没有消费则会调用onTouchEvent**/
        if(null != mTouchListener && mTouchListener.onTouch(this, ev)){
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only stores the listener and does not call super, so View's own touch-listener path stays
     * unset.
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        this.mTouchListener = l;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
}
