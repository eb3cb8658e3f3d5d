/*
 * A view that draws a circle or a rounded rectangle, filled either with the paint's color or with
 * a bitmap clipped to that shape, and lays a StateListDrawable over it that follows the view's
 * selected state. onDraw stacks the layers in order: the base shape or clipped bitmap, then the
 * state drawable, then the selection bitmap when selected, then a tag bitmap in the bottom-right
 * corner. setType builds the state drawable and the corner radius. onLayout then sizes the
 * drawable and clamps the radius, so setType should run before layout for both to take effect.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

public class ImageStyleView extends View {
	public static final int TYPE_CIRCLE = 1;// 圆形
	public static final int TYPE_RENTANGE = 2;// 矩形
	public static final int TYPE_OVAL = 3;// 椭圆
	public static final int TYPE_OVAL_MENU = 4;// 椭圆

	/**
	 * Created by setType. Its bounds are set only in onLayout, so it draws nothing until a layout
	 * pass has run after setType.
	 */
	private StateListDrawable stateDrawable;
	private Paint paint;
	private RectF bounds;
	private int type = TYPE_CIRCLE;// 正常形态类型，默认圆形
	private Bitmap bitmap;
	private boolean selected = false;
	private boolean useBitmap = false;// 用图片替代绘制

	private PorterDuffXfermode xfermode;
	private Bitmap selectBitmap;

	private Paint strokePaint;
	private Bitmap tagBitmap;
	private boolean showTag = false;

	/**
	 * Starts at 5dp in initPaints. setType replaces it, and onLayout clamps it for the oval types.
	 */
	private int cornerRadius;// 圆角
	private int circleRadius;// 半径
	private int strokeWidth;// 描边宽度

	/**
	 * A negative attribute id in a state set matches when that state is absent, so this entry
	 * applies whenever the view is not selected.
	 */
	private static final int[] UNSELECTED_STATE = new int[] { -android.R.attr.state_selected };
	private static final int[] SELECTED_STATE = new int[] { android.R.attr.state_selected };

	public ImageStyleView(Context context) {
		super(context);
		initPaints();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The bitmap path needs both the flag and a non-null bitmap. Otherwise the shape is filled
		// with the paint's color.
		if (useBitmap && bitmap != null) {
			drawBitmap(canvas, bitmap, paint);
		} else {
			drawShape(canvas);
		}
		// The state drawable is drawn after the base, so its outline sits on top of the image.
		drawStateDrawable(canvas);

		if (selected) {
			if (selectBitmap != null) {
				drawBitmap(canvas, selectBitmap, paint);
			}
		}

		if (showTag) {
			if (tagBitmap != null) {
				drawCornerBitmap(canvas, tagBitmap, paint);
			}
		}
	}

	private void drawStateDrawable(Canvas canvas) {
		if (stateDrawable != null) {
			stateDrawable.draw(canvas);
		}
	}

	private void drawShape(Canvas canvas) {
		switch (type) {
		case TYPE_CIRCLE:
			// The radius is half the measured width, taken from onLayout, so a square view gets a
			// circle that touches all four edges.
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleRadius, paint);
			break;
		case TYPE_RENTANGE:
			// The three rectangle-style types draw the same way and differ only in cornerRadius.
			// An unknown type draws no base shape here.
			canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
			break;
		case TYPE_OVAL:
			canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
			break;
		case TYPE_OVAL_MENU:
		    canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
		    break;
		}
	}

	private void drawCornerBitmap(Canvas canvas, Bitmap bitmap, Paint paint) {
		// Offsetting by the bitmap's size puts its bottom-right corner on the canvas's. For
		// example, a 20x20 tag on a 100x100 canvas is drawn at (80, 80).
		canvas.drawBitmap(bitmap, canvas.getWidth() - bitmap.getWidth(), canvas.getHeight() - bitmap.getHeight(), paint);
	}

	private void initPaints() {
		paint = new Paint();
		paint.setAntiAlias(true);
		bounds = new RectF();
		cornerRadius = Util.dipToPixel(getContext(), 5); // 默认矩形时圆角半径
		// SRC_IN keeps source pixels only where the destination already has pixels. drawBitmap
		// relies on this to use the drawn shape as a mask.
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(getResources().getColor(R.color.color_common_text_accent));
		strokePaint.setStyle(Paint.Style.STROKE);
		strokeWidth = (int) getResources().getDimension(R.dimen.shape_selected_stroke_width);
		strokePaint.setStrokeWidth(strokeWidth);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// These bounds follow the measured size and are shared by drawShape and drawBitmap.
		bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
		if (stateDrawable != null) {
			// 设置stateDrawable的边界
			stateDrawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
		}

		circleRadius = getMeasuredWidth() / 2;
		// For example, with a 40px height and the 33px radius that setType gives at density 1,
		// min(20, 33) yields 20, so the ends become full semicircles.
		if (type == TYPE_OVAL) {
			cornerRadius = Math.min(getMeasuredHeight() / 2, cornerRadius);
		} else if (type == TYPE_OVAL_MENU) {
		    // The menu type is clamped against 50dp instead of the current radius. At density 1
		    // with a 60px height, this gives min(30, 50) = 30.
		    cornerRadius = Math.min(getMeasuredHeight() / 2, Util.dipToPixel(getContext(), 50));
        }
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setType(int type, int color, int color2) {
		this.type = type;
        if (color == 0) {
            color = 0;
        }
		if (stateDrawable == null) {
			stateDrawable = new StateListDrawable();
		}
		Drawable drawableUnSelected = null;
		Drawable drawableSelected = null;

		switch (this.type) {
		case TYPE_CIRCLE:
			// For circles, color is used when unselected and color2 when selected.
			drawableUnSelected = Util.getShapeOvalBg(Util.dipToPixel2(1), color, 0);
			drawableSelected = Util.getShapeOvalBg(Util.dipToPixel2(1), color2, 0);
			break;
		case TYPE_RENTANGE:
			cornerRadius = Util.dipToPixel(getContext(), 4);
			// The rectangle and oval types ignore color2 and use the accent color for the selected
			// drawable.
			drawableUnSelected = Util.getShapeRoundBg(0, color, Util.dipToPixel2(3), 0);
			drawableSelected = Util.getShapeRoundBg(Util.dipToPixel2(1), 
			        APP.getResources().getColor(R.color.color_common_text_accent), Util.dipToPixel2(3), 0);
			break;
		case TYPE_OVAL:
			cornerRadius = Util.dipToPixel(getContext(), 33);
            drawableUnSelected = Util.getShapeRoundBg(0, color, Util.dipToPixel2(33), 0);
            drawableSelected = Util.getShapeRoundBg(Util.dipToPixel2(1),
                    APP.getResources().getColor(R.color.color_common_text_accent), Util.dipToPixel2(33), 0);
			break;
		case TYPE_OVAL_MENU:
		    cornerRadius = Util.dipToPixel(getContext(), 50);
            drawableUnSelected = Util.getShapeRoundBg(Util.dipToPixel2(0.25f), color,
                    Util.dipToPixel2(50), 0);
            drawableSelected = Util.getShapeRoundBg(Util.dipToPixel2(1), color2,
                    Util.dipToPixel2(50), 0);
		    break;
		default:
			// Unknown types get oval-style drawables and a 33dp radius, but drawShape and
			// drawBitmap draw no base shape for them.
			cornerRadius = Util.dipToPixel(getContext(), 33);
			drawableUnSelected = Util.getShapeRoundBg(0, color, Util.dipToPixel2(33), 0);
			drawableSelected = Util.getShapeRoundBg(Util.dipToPixel2(1),
					APP.getResources().getColor(R.color.color_common_text_accent), Util.dipToPixel2(33), 0);
			break;
		}
		setSelected(selected);
		stateDrawable.addState(UNSELECTED_STATE, drawableUnSelected);
		stateDrawable.addState(SELECTED_STATE, drawableSelected);
	}

	public void setType(int type) {
		this.type = type;
		if (stateDrawable == null) {
			stateDrawable = new StateListDrawable();
		}
		Drawable drawableUnSelected = null;
		Drawable drawableSelected = null;

		switch (this.type) {
		case TYPE_CIRCLE:
			// This overload uses fixed colors: two set colors for circles, and a 0 fill color with
			// an accent selected state for the other types.
			drawableUnSelected = Util.getShapeOvalBg(Util.dipToPixel2(2),APP.getResources().getColor(R.color.color_333), 0);
			drawableSelected = Util.getShapeOvalBg(Util.dipToPixel2(2), Color.parseColor("#FF5A00"), 0);
			break;
		case TYPE_RENTANGE:
			cornerRadius = Util.dipToPixel(getContext(), 4);
			drawableUnSelected = Util.getShapeRoundBg(0, 0, Util.dipToPixel2(3), 0);
			drawableSelected = Util.getShapeRoundBg(Util.dipToPixel2(1), APP.getResources().getColor(R.color.color_common_text_accent), Util.dipToPixel2(3), 0);
			break;
		case TYPE_OVAL:
			cornerRadius = Util.dipToPixel(getContext(), 33);
			drawableUnSelected = Util.getShapeRoundBg(0, 0, Util.dipToPixel2(33), 0);
			drawableSelected = Util.getShapeRoundBg(Util.dipToPixel2(1), APP.getResources().getColor(R.color.color_common_text_accent), Util.dipToPixel2(33), 0);
			break;
		case TYPE_OVAL_MENU:
		    cornerRadius = Util.dipToPixel(getContext(), 50);
            drawableUnSelected = Util.getShapeRoundBg(0, 0, Util.dipToPixel2(50), 0);
            drawableSelected = Util.getShapeRoundBg(Util.dipToPixel2(1),
                    APP.getResources().getColor(R.color.color_common_text_accent), Util.dipToPixel2(50), 0);
		    break;
		default:
			cornerRadius = Util.dipToPixel(getContext(), 33);
			drawableUnSelected = Util.getShapeRoundBg(0, 0, Util.dipToPixel2(33), 0);
			drawableSelected = Util.getShapeRoundBg(Util.dipToPixel2(1), APP.getResources().getColor(R.color.color_common_text_accent), Util.dipToPixel2(33), 0);
			break;
		}
		setSelected(selected);
		stateDrawable.addState(UNSELECTED_STATE, drawableUnSelected);
		stateDrawable.addState(SELECTED_STATE, drawableSelected);
	}

	public void setColor(int color) {
		// This color fills the shape and also serves as the mask in drawBitmap. With a fully
		// transparent color, SRC_IN keeps nothing of the bitmap.
		paint.setColor(color);
	}

	public void setIsSelect(boolean selected) {
		this.selected = selected;
		invalidate();
		// 修改StateListDrawable的状态
		setSelected(selected);
		if (stateDrawable != null) {
			stateDrawable.setState(getDrawableState());
		}
	}

	public void setBitmap(Bitmap bitmap, boolean drawBitmap) {
		// There is no invalidate here, so the change shows on the next draw.
		this.useBitmap = drawBitmap;
		this.bitmap = bitmap;
	}

	public void setSelectBitmap(Bitmap bitmap) {
		this.selectBitmap = bitmap;
	}

	public void setTagBitmap(Bitmap bitmap, boolean drawBitmap) {
		showTag = drawBitmap;
		this.tagBitmap = bitmap;
	}
	
	public void drawBitmap(Canvas canvas, Bitmap bitmap, Paint paint){
		// The offscreen layer makes SRC_IN combine only with the mask shape drawn into it, not
		// with whatever is already on the canvas.
		int sc = canvas.saveLayer(bounds.left, bounds.top, bounds.right, bounds.bottom, null, Canvas.ALL_SAVE_FLAG);
		paint.setStyle(Paint.Style.FILL);
		switch (type) {
		case TYPE_CIRCLE:
			canvas.drawCircle(getWidth()/2, getHeight()/2, circleRadius, this.paint);
			break;
		case TYPE_RENTANGE:
			canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
			break;
		case TYPE_OVAL:
			canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
			break;
		case TYPE_OVAL_MENU:
		    canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
		    break;
		}
		paint.setXfermode(xfermode);
		// A null source rectangle scales the whole bitmap to fill bounds, without keeping its
		// aspect ratio.
		canvas.drawBitmap(bitmap, null, bounds, paint);
		// The shared paint is reset so later shape draws are not masked. restoreToCount then
		// composites the layer onto the canvas.
		paint.setXfermode(null);
		canvas.restoreToCount(sc);
	}

	public ImageStyleView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public ImageStyleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints();
	}
}
