/*
 * Draws one drawable shifted to the last touch point, and scaled if needed, for an item being
 * dragged. Touch events come in through handleTouch. It sends moves and releases to one of three
 * listener kinds, chosen by useDragListener and dragMode, then stores the event's Y and time for
 * the next move. startMoveAnimation reuses one inner Animation that moves position and scale
 * between start and target values kept in this view's fields, and reports start and end to the
 * state listener. reset returns the fields to idle defaults but keeps the listeners and the
 * drawable.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.torbedor.iReader.bookshelf.ui.Interface.ActionCallback;
import com.torbedor.iReader.bookshelf.ui.Interface.CompleteCallback;
import com.torbedor.iReader.bookshelf.ui.Interface.HideCallback;
import com.torbedor.iReader.bookshelf.ui.Interface.StateChangeListener;
import com.torbedor.iReader.bookshelf.ui.Interface.TouchActionListener;
import com.torbedor.iReader.bookshelf.ui.Interface.TouchDispatchListener;
import com.torbedor.iReader.bookshelf.ui.Interface.TouchEndListener;

public class BookDragView extends ImageView {
    /**
     * One animation instance is reused, so each startMoveAnimation call overwrites the start,
     * target and index values of any earlier run.
     */
    private DragMoveAnimation moveAnimation = new DragMoveAnimation();
    /**
     * While this is STATE_DRAGGING, both handleTouch and onTouchEvent consume events without
     * sending them to listeners or moving the drawable.
     */
    public int dragState = STATE_IDLE;
    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    
    // 上一次事件的Y坐标和时间，移动时传给dragListener
    private float lastTouchY = 0;
    private long lastEventTime = 0;
    
    // 为true时onTouchEvent不处理事件
    private boolean interceptTouch = true;
    

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // True from construction, after reset and after any move, until handleTouch sees a
        // non-move, non-down action; only then can a direct touch reach handleUp below.
        if(interceptTouch){
            return true;
        }
        if(dragState == STATE_DRAGGING){
            return true;
        }
        
        // Every action that reaches this point, a down included, is handled as a release: the
        // position updates and code 2 goes out.
        handleUp(event);
        
        return true;
    }
    
    /**
     * Sends code 1 to one listener chosen by the flags: the drag listener when useDragListener and
     * dragMode are both set, the event listener when only useDragListener is set, and the normal
     * listener otherwise. Only the drag listener gets the previous event's Y and time, which
     * handleTouch stores after this returns.
     */
    private void handleMove(MotionEvent event) {
        if(useDragListener){
        	if(dragMode){
        		if(dragListener!=null){
        			dragListener.onTouchAction(1,event,lastTouchY,lastEventTime);
        		}
        	}else{
        		if(eventListener!=null){
        			eventListener.onTouchDispatch(1,event);
        		}
        	}
        	
        }else{
        	if(normalListener!=null){
        		normalListener.onTouchEnd(1,event);
        	}
        }
        // The position updates after the listeners run, so touchX and touchY still hold the
        // previous event's point while they are called.
        updatePosition(event);
	}
    
    private void updatePosition(MotionEvent event) {
        // The cast truncates to whole pixels, for example getX 120.7 gives 120. onDraw translates
        // the canvas to this point, so the drawable's origin follows the finger.
        touchX =(int) event.getX();
        touchY =(int) event.getY();
        postInvalidate();
    }
    
    private void handleUp(MotionEvent event) {
        // Unlike handleMove, the position updates before dispatch. Code 2 marks a release, and the
        // drag listener gets -1 for both last Y and last time instead of the stored values.
        updatePosition(event);
        if(useDragListener){
        	if(dragMode){
        		if(dragListener!=null){
        			dragListener.onTouchAction(2,event,-1,-1);
        		}
        	}else{
        		if(eventListener!=null){
        			eventListener.onTouchDispatch(2,event);
        		}
        	}
        	
        }else{
        	if(normalListener!=null){
        		normalListener.onTouchEnd(2,event);
        	}
        }
    }
	
	public void setDragViewListener(HideCallback l) {
        this.dragViewListener = l;
    }
    
    public boolean dragMode;
    public boolean pending;
    private float touchX, touchY;
    private float startX, startY;
    private float targetX, targetY;
    private Drawable drawable;
    private HideCallback dragViewListener;

    private StateChangeListener drawListener;
    
    private CompleteCallback dropListener;
    
    private TouchActionListener dragListener;
    
    private TouchDispatchListener eventListener;
    
    private ActionCallback stateListener;
    
    private TouchEndListener normalListener;

    public boolean moving;
    public boolean settling;
    public boolean useDragListener;
    private float scale = 1;
    private float startScale = 1;
    private float targetScale = 1;

    /**
     * The x pair comes before the y pair in the parameters. The duration is set before
     * startAnimation so that this run uses it.
     */
    public void startMoveAnimation(float startX, float targetX, float startY, float targetY, float sScale, float tScale,long duration, int fromIndex, int toIndex) {
        moveAnimation.configure(startX, targetX, startY, targetY,sScale,tScale,  fromIndex, toIndex);
        moveAnimation.setDuration(duration);
        startAnimation(moveAnimation);
    }
    
    public void setEventListener(TouchDispatchListener l) {
    	this.eventListener = l;
	}
    
    public void setDragListener(TouchActionListener l) {
    	this.dragListener = l;
	}
    
    public void setDropListener(CompleteCallback l) {
        this.dropListener = l;
    }
    
    public void setDragState(int dragState) {
        this.dragState = dragState;
    }
    
    public void setNormalListener(TouchEndListener l){
    	this.normalListener = l;
    }

    public void setDrawListener(StateChangeListener l) {
        this.drawListener = l;
    }

    /**
     * 处于拖动状态时不处理事件；ACTION_DOWN不做处理
     */
    public boolean handleTouch(MotionEvent event){
        if(dragState == STATE_DRAGGING){
            return true;
        }
        
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            break;
        case MotionEvent.ACTION_MOVE:
            // Setting this on a move makes onTouchEvent ignore direct events for the rest of the
            // gesture.
            interceptTouch = true;
            handleMove(event);
            break;
        // Up, cancel and any other action clear interceptTouch and are handled as a release.
        // getAction is not masked, so pointer actions that carry index bits also land here.
        default:
            interceptTouch = false;
            handleUp(event);
            break;
        }
        
        // These are stored after dispatch, downs included, so the next move hands the drag
        // listener the prior event's values: a down at y=300 followed by a move to y=340 passes
        // lastTouchY 300.
        lastTouchY = event.getY();
        lastEventTime = event.getEventTime();
        return true;
    }
    
    public void notifyDrop(){
        if(dropListener!=null){
            dropListener.onComplete();
        }
    }
    
    /**
     * Scale goes back to 1, so onDraw skips scaling. Listeners, the drawable and moveAnimation are
     * kept.
     */
    public void reset(){
        lastTouchY = 0;
        lastEventTime = 0;
        dragState = STATE_IDLE;
        pending = false;
        moving = false;
        settling = false;
        dragMode = false;
        useDragListener = false;
        interceptTouch = true;
        touchX = 0;
        touchY = 0;
        startX = 0;
        startY = 0;
        targetX = 0;
        targetY = 0;
        scale = 1;
        startScale = 1;
        targetScale = 1;
    }
    
    public BookDragView(Context context) {
        super(context);
        init(context);
    }

    public BookDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BookDragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    private void init(Context context) {
    }
    
    public void setStateListener(ActionCallback stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The hide callback is told each time the view leaves its window.
        if (null != dragViewListener) {
            dragViewListener.onHide();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep the translate and scale to this drawable alone. drawListener gets
        // code 1 after each frame.
        canvas.save();
        canvas.translate(touchX, touchY);
        if(scale!=1){
            canvas.scale(scale, scale);
        }
        drawable.draw(canvas);
        canvas.restore();
        if(null != drawListener){
            drawListener.onStateChanged(1);
        }
    };
    
    @Override
    public void setImageDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
    
    private class DragMoveAnimation extends Animation {
        
        private int fromIndex;
        private int toIndex;
        
        /**
         * Writes start and target values into the outer view's fields, which applyTransformation
         * reads. The indices are kept only to report them to the state listener.
         */
        public void configure(float startX, float targetX, float startY, float targetY,float sScale, float tScale, int fromIndex, int toIndex) {
            this.fromIndex = fromIndex;
            this.toIndex = toIndex;
            
            BookDragView.this.startX = startX;
            BookDragView.this.targetX = targetX;
            BookDragView.this.startY = startY;
            BookDragView.this.targetY = targetY;
            startScale = sScale;
            targetScale = tScale;
        }

        public DragMoveAnimation() {
            
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            setInterpolator(new AccelerateInterpolator());
            setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if(stateListener != null){
                        stateListener.onActionCallback(1, fromIndex, toIndex);
                    }
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    if(stateListener != null){
                        stateListener.onActionCallback(2, fromIndex, toIndex);
                    }
                }
            });
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Position moves only while moving or settling is set; otherwise the drawable stays at
            // its touch point and only the scale animates. With the default
            // AccelerateInterpolator, half the duration gives 0.25, so start 100 and target 300
            // give 150.
            if(moving || settling){
                touchX = startX + (targetX - startX) * interpolatedTime;
                touchY = startY + (targetY - startY) * interpolatedTime;
            }
            // For example, startScale 1 and targetScale 0.5 at interpolatedTime 0.25 give 0.875.
            scale = startScale + (targetScale - startScale) * interpolatedTime;
            postInvalidate();
        }
    }
}
