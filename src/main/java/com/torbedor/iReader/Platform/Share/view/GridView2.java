/*
 * Draws a dashed line along one axis of the view, either across its content width or down its
 * content height. onMeasure stores the padded content size and makes the view one stroke thick on
 * the other axis. onDraw then picks drawHorizontal or drawVertical from the orientation field.
 * Dash length, orientation and stroke width change the measured size, so their setters request a
 * layout; gap and color only request a redraw.
 */
package com.torbedor.iReader.Platform.Share.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class GridView2 extends View {

	public static final int HORIZONTAL = 0;
	public static final int DEFAULT_ORIENTATION = 0;
	public static final int VERTICAL = 1;
	
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int color;
	private float strokeWidth;
	private float dashLength;
	private float gap;
	private int contentWidth;
	private int contentHeight;
	private int orientation;
	
	public GridView2(Context context) {
		super(context);
	}
	
	public void drawHorizontal(Canvas canvas) {
		canvas.save();
		// One dash runs from the origin for dashLength, and the loop moves the canvas instead of
		// the points, so the same array serves every dash. The half-stroke shift centres the
		// stroke in the view's thickness: with strokeWidth 4 the line sits at y=2 and fills 0..4.
		float[] pts = new float[] {0, 0, dashLength, 0};
		canvas.translate(0, strokeWidth / 2);
		// Dashes repeat every dashLength+gap until the start passes the content width. With width
		// 20, dash 4 and gap 2, dashes start at 0, 6, 12 and 18, and the last one reaches 22, past
		// the content edge.
		for(float i=0; i<=contentWidth; i+=dashLength+gap) {
			canvas.drawLines(pts, this.paint);
			canvas.translate(dashLength + gap, 0);
		}
		// Restoring undoes every translate made in the loop, so drawing done after this call
		// starts from the original origin.
		canvas.restore();
	}
	
	public void drawVertical(Canvas canvas) {
		canvas.save();
		float[] points = new float[] {0, 0, 0, dashLength};
		canvas.translate(strokeWidth / 2, 0);
		for(float i=0; i<=contentHeight; i+=dashLength+gap){
			canvas.drawLines(points, this.paint);
			canvas.translate(0, dashLength + gap);
		}
		canvas.restore();
	}

	public void setDashLength(float dashLength) {
		this.dashLength = dashLength;
		requestLayout();
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
		requestLayout();
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		this.paint.setStrokeWidth(strokeWidth);
		requestLayout();
	}

	public void setGap(float gap) {
		this.gap = gap;
		invalidate();
	}

	public void setColor(int color) {
		this.color = color;
		this.paint.setColor(color);
		invalidate();
	}
	
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if(orientation != VERTICAL){
        	drawHorizontal(canvas);
        }else{
        	drawVertical(canvas);
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	this.contentWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
    	this.contentHeight = MeasureSpec.getSize(heightMeasureSpec - getPaddingTop() - getPaddingBottom());
    	int realWidth, realHeight;
    	if(orientation == HORIZONTAL){
    		realWidth=contentWidth;
    		// The stroke width is truncated for the thickness, so 2.5 measures as 2 pixels.
    		realHeight=(int) strokeWidth;
    	} else {
    		realWidth=(int) strokeWidth;
    		realHeight=contentHeight;
    	}
    	setMeasuredDimension(realWidth, realHeight);
    }
}
