/*
 * Draws a horizontal speed selector. It shows a row of dots joined by line segments, each item's
 * value text along the bottom, and the selected item's label in bold above a larger dot. Callers
 * supply items, sizes and colours through the setters before layout, and onSizeChanged then
 * computes every item's dot centre and clamped text positions. dispatchTouchEvent classifies each
 * touch as a tap or a drag: a tap selects the item under the finger, and a drag moves a free
 * indicator dot that snaps to the nearest item on release. Selection changes animate the indicator
 * through one shared ValueAnimator, then report the index and item to the OnSpeedSelectListener.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.dj.cihuai.R;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

public class PlayerSelectSpeedView extends View {

	/**
	 * Upper bound for the glide in milliseconds, reached when the indicator travels half the
	 * content width or more.
	 */
	private static final int MAX_ANIMATION_DURATION = 400;
	private int                   selectedTextY;
	private int                   textBaseY;
	private Paint                 paint;
	private int                   touchSlop;
	private float                 touchDownX;
	private float                 touchDownY;
	private ValueAnimator         animator;
	/**
	 * Fraction of the way from the last passed item to the next, in 0..1; it is computed while
	 * dragging and driven toward 1 during animation.
	 */
	private float                 progress;
	private float                 lastTouchX;
	private float                 dotCenterY;
	/**
	 * Gap between the small circles of neighbouring items; dot centres are 2*itemInset+itemSpacing
	 * apart.
	 */
	private float                 itemSpacing;

	private OnSpeedSelectListener speedSelectListener;
	// ===== Attributes =====
	private int                   textSize;
	private int                   textColor;
	private int                   lineColor;
	private float                 dotRadius;
	private float                 itemInset;
	private int                   selectedColor;
	private int                   itemCount;
	private int                   textDotGap; //文字和点之间的距离

	// ===== Data =====
	private SpeedItem[]           items;
	private int                   selectedIndex;
	private SpeedItem             indicatorItem;     // 移动中的指示点
	/**
	 * True while dragging, or while animating with notify; while it is set, onDraw shows
	 * indicatorItem instead of the selected item's large dot and label.
	 */
	private boolean               indicatorMoving;
	/**
	 * Set by dispatchTouchEvent once the finger travels at least touchSlop from the down point; it
	 * decides between tap and drag.
	 */
	private boolean               hasMoved;

	public PlayerSelectSpeedView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PlayerSelectSpeedView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		textColor = getResources().getColor(R.color.item_h2_text_color);
		textDotGap = Util.dipToPixel(context, 20);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Baseline of the bold label at the top, one text size below the top padding.
		selectedTextY = getPaddingTop() + textSize;
		textBaseY = h - getPaddingBottom();

		// 计算 item 间距
		final float usableWidth = w - getPaddingLeft() - getPaddingRight() - (itemCount - 1) * itemInset * 2.0f - dotRadius * 2.0f;
		// Example: width 300, no padding, 5 items, itemInset 4, dotRadius 6 gives usable = 300 -
		// 32 - 12 = 256 and spacing 64, so centres fall at 6, 78, 150, 222 and 294, the last
		// sitting dotRadius in from the right edge.
		itemSpacing = usableWidth / (itemCount - 1);

		final float firstCenterX = getPaddingLeft() + dotRadius;
		dotCenterY = selectedTextY + textDotGap + dotRadius;
		final float minText = getPaddingLeft() + (dotRadius - itemInset);
		final float maxText = getWidth() - getPaddingRight() - dotRadius + itemInset;

		// Reads items, so setItems and the dimension setters must run before the first layout.
		for (int i = 0; i < items.length; i++) {
			SpeedItem item = items[i];

			item.centerX = firstCenterX + i * itemInset * 2.0f + i * itemSpacing;

			// 指示 label
			float width = measureItemWidth(item);
			// The label is centred over the dot, then clamped so it stays within the content area
			// widened by dotRadius - itemInset on each side.
			float tx = item.centerX - width * 0.5f;
			if (tx < minText) tx = minText;
			else if (tx > maxText - width) tx = maxText - width;
			item.indicatorX = tx;

			// back text
			float bw = paint.measureText(items[i].value);
			float x = item.centerX - bw * 0.5f;
			if (x < minText) x = minText;
			else if (x > maxText - bw) x = maxText - bw;
			item.textX = x;
		}

		// indicatorItem is reused across size changes, and its position is reset to the selected
		// item so it does not keep stale coordinates.
		if (indicatorItem == null) {
			indicatorItem = new SpeedItem();
		}
		indicatorItem.label = items[selectedIndex].label;
		indicatorItem.centerX = items[selectedIndex].centerX;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Restores full opacity in case the shared paint's alpha was changed.
		paint.setAlpha(255);

		drawLines(canvas);
		drawDots(canvas);

		// The dragged or animating dot is drawn over the row, after the static dots.
		if (indicatorMoving && indicatorItem != null) {
			paint.setColor(selectedColor);
			canvas.drawCircle(indicatorItem.centerX, dotCenterY, dotRadius, paint);
		}

		drawSelectedLabel(canvas);
		drawLabels(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Touches are rejected while a selection animation runs.
		if (animator != null && animator.isRunning()) return false;

		switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				lastTouchX = touchDownX = event.getX();
				PluginRely.enableGesture(false);
				break;

			case MotionEvent.ACTION_MOVE:
				float x = event.getX();
				// Movement below the touch slop is ignored; only after hasMoved is set does the
				// indicator follow the finger, by the delta from the previous event.
				if (hasMoved) moveIndicatorBy(x - lastTouchX);
				lastTouchX = x;
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Cancel is handled like up: a gesture without movement counts as a tap at the
				// cancel position.
				indicatorMoving = false;
				if (!hasMoved) {
					performClick();
					handleTap(event.getX(), event.getY());
				} else {
					snapToNearest();
				}
				break;
		}
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs before super.dispatchTouchEvent hands the event to onTouchEvent, so hasMoved is
		// already current when onTouchEvent reads it.
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownX = ev.getX();
				touchDownY = ev.getY();
				hasMoved = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - touchDownY;
				float dx = ev.getX() - touchDownX;
				// Straight-line distance from the down point, so diagonal drags count too.
				double d = Math.sqrt(dx * dx + dy * dy);
				if (!hasMoved && d >= touchSlop) {
					hasMoved = true;
				}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				break;
		}
		super.dispatchTouchEvent(ev);
		// Always reports the event as consumed, whatever onTouchEvent returned.
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancelling fires onAnimationCancel, which may still run finishSelection and the
		// listener.
		if (animator != null && animator.isRunning()) {
			animator.cancel();
		}
	}

	// ================= 内部方法 =================

	private void moveIndicatorBy(float dx) {

		indicatorMoving = true;

		if (indicatorItem == null) {
			indicatorItem = new SpeedItem();
			indicatorItem.centerX = items[selectedIndex].centerX;
		}

		// The position is clamped between the first and last dots.
		float next = indicatorItem.centerX + dx;
		float min = items[0].centerX;
		float max = items[itemCount - 1].centerX;
		if (next < min) next = min;
		if (next > max) next = max;
		indicatorItem.centerX = next;
		// Example with a centre step of 72 and the first centre at 6: next = 120 gives (114 % 72)
		// / 72 = 0.583.
		progress = ((next - min) % (itemInset * 2 + itemSpacing)) / (itemInset * 2 + itemSpacing);
		updateSelectedLabel();
		updateIndicatorBounds();
		invalidate();
	}

	private void updateSelectedLabel() {
		// The label switches only when the indicator centre is within dotRadius of an item's
		// centre; between dots it keeps the last matched label.
		for (int i = 0; i < itemCount; i++) {
			float itemLeft = items[i].centerX;
			float itemRight = items[i].centerX;
			float indicatorLeft = indicatorItem.centerX;
			float indicatorRight = indicatorItem.centerX;

			if (indicatorLeft >= (itemLeft - dotRadius) && indicatorRight <= (itemRight + dotRadius)) {
				String label = indicatorItem.label = items[i].label;
				indicatorItem.textWidth = paint.measureText(label);
			}
		}
	}

	private void updateIndicatorBounds() {
		float padding = getPaddingLeft();
		float end = getPaddingRight();
		// Keeps the label centred over the moving dot, clamped to the left text limit and to the
		// width minus the right padding and the label width.
		float left = indicatorItem.centerX - (measureItemWidth(indicatorItem)) * 0.5f;
		float minTextX = padding + dotRadius - itemInset;
		float maxTextX = getWidth() - end - measureItemWidth(indicatorItem);
		if (left < minTextX) {
			left = minTextX;
		} else {
			if (left > maxTextX) {
				left = maxTextX;
			}
		}
		indicatorItem.indicatorX = left;
	}

	private void animateIndicator(float from, float to, int duration, boolean notify) {
		if (indicatorItem == null) return;

		// One animator is created lazily and reused; its old listeners are removed before each run
		// so that earlier selections do not fire again.
		if (animator == null) {
			animator = ValueAnimator.ofFloat(0, 1);
			animator.setInterpolator(new DecelerateInterpolator());
		}

		animator.setDuration(duration);
		animator.removeAllUpdateListeners();
		animator.removeAllListeners();
		if (notify) indicatorMoving = true;

		// Captures progress at the start; the animation eases it from here to 1 as the dot moves
		// from `from` to `to`.
		final float startX = progress;
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator anim) {
				if (indicatorItem == null) {
					animator.cancel();
					return;
				}
				float f = anim.getAnimatedFraction();
				progress = startX + (1.0f - startX) * f;
				indicatorItem.centerX = from + (to - from) * f;
				updateIndicatorBounds();
				invalidate();
			}
		});

		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator a) {
			}

			@Override
			public void onAnimationEnd(Animator a) {
				// Only notifying runs reset the indicator to the selected item and call the
				// listener; end and cancel take the same path.
				if (notify) finishSelection();
				invalidate();
			}

			@Override
			public void onAnimationCancel(Animator a) {
				if (notify) finishSelection();
				invalidate();
			}

			@Override
			public void onAnimationRepeat(Animator a) {
			}
		});

		animator.start();
	}

	private void selectItem(int index) {
		selectIndex(index, true);
	}

	/**
	 * Resets the indicator to selectedIndex, clears the drag state and progress, then reports the
	 * selection.
	 */
	private void finishSelection() {
		if (indicatorItem == null) indicatorItem = new SpeedItem();
		indicatorItem.centerX = items[selectedIndex].centerX;
		indicatorItem.label = items[selectedIndex].label;
		indicatorMoving = false;
		progress = 0;
		if (speedSelectListener != null)
			speedSelectListener.onSpeedSelected(selectedIndex, items[selectedIndex]);
	}

	private void selectIndex(int index, boolean notify) {
		// Out-of-range indices are ignored without any callback.
		if (index < 0 || index >= itemCount) return;

		SpeedItem target = items[index];

		if (indicatorItem == null) {
			indicatorItem = new SpeedItem();
			indicatorItem.centerX = target.centerX;
			indicatorItem.label = target.label;
		}

		// When the indicator is already at the target there is no animation, and the listener is
		// told at once if notify is set.
		if (indicatorItem.centerX == target.centerX) {
			if (speedSelectListener != null && notify)
				speedSelectListener.onSpeedSelected(index, items[index]);
			selectedIndex = index;
			return;
		}

		float dist = Math.abs(indicatorItem.centerX - target.centerX);
		float totalDist = (getWidth() - getPaddingLeft() - getPaddingRight()) * 0.5f;
		// Duration scales with distance against half the content width. Example: content width 300
		// and dist 72 give 72 * 400 / 150 = 192 ms; a dist of 150 or more gives 400 ms.
		int duration = (dist >= totalDist) ? MAX_ANIMATION_DURATION : (int) (dist * MAX_ANIMATION_DURATION / totalDist);

		animateIndicator(indicatorItem.centerX, target.centerX, duration, notify);
		// Set after the animation starts; finishSelection reads it when the animation ends, so it
		// sees the new index.
		selectedIndex = index;
	}

	private void handleTap(float x, float y) {
		RectF r = new RectF();
		float top = getPaddingTop();
		float bottom = getHeight();
		int index = 0;
		for (SpeedItem item : items) {
			float left = item.centerX;
			float right = item.centerX;
			// Each item owns a band itemSpacing wide, centred on its dot and running from the top
			// padding to the bottom. With spacing 64 and inset 4, the bands leave 8-pixel gaps
			// where a tap selects nothing.
			r.set(left - itemSpacing * 0.5f, top, right + itemSpacing * 0.5f, bottom);
			if (r.contains(x, y)) {
				selectItem(index);
				return;
			}
			index++;
		}
	}

	private void snapToNearest() {

		SpeedItem item = indicatorItem;

		if (item == null) {
			return;
		}

		// Rounds the indicator's offset to the nearest step. Example: step 72, first centre 6,
		// indicator at 120 gives 114 / 72 + 0.5 = 2.08, so item 2; the clamping in moveIndicatorBy
		// keeps the result in range.
		int nearest = (int) (((item.centerX - items[0].centerX) / (itemInset * 2 + itemSpacing) + 0.5f));

		selectItem(nearest);
	}

	// ================= 绘制方法 =================

	private void drawLines(Canvas canvas) {
		paint.setColor(lineColor);
		for (int i = 0; i < itemCount - 1; i++) {
			// Each segment runs from 1 pixel inside one small circle's right edge to 1 pixel
			// inside the next circle's left edge, so no gap shows.
			float sx = items[i].centerX + itemInset - 1;
			float ex = sx + itemSpacing + 2;
			canvas.drawLine(sx, dotCenterY, ex, dotCenterY, paint);
		}
	}

	private void drawDots(Canvas canvas) {
		int i = 0;
		for (SpeedItem item : items) {
			// 判断是否是选中项
			boolean isSelected = (selectedIndex == i) && !indicatorMoving;
			if (isSelected) {
				paint.setColor(selectedColor);
				canvas.drawCircle(item.centerX, dotCenterY, dotRadius, paint);
			} else {
				paint.setColor(lineColor);
				canvas.drawCircle(item.centerX, dotCenterY, itemInset, paint);
			}
			i ++;
		}
	}

	private void drawLabels(Canvas canvas) {
		paint.setColor(textColor);
		paint.setTypeface(Typeface.DEFAULT);
		for (SpeedItem item : items) {
			canvas.drawText(item.value, item.textX, textBaseY, paint);
		}
	}

	private void drawSelectedLabel(Canvas canvas) {
		paint.setColor(selectedColor);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		if (indicatorMoving) {
			SpeedItem item = indicatorItem;
			if (null != item) {
				// During a drag the label follows the indicator; otherwise the selected item's
				// precomputed label position is used.
				canvas.drawText(item.label, item.indicatorX, selectedTextY, paint);
				return;
			}
		}
		SpeedItem item = items[selectedIndex];
		canvas.drawText(item.label, item.indicatorX, selectedTextY, paint);
	}

	private float measureItemWidth(SpeedItem item) {
		// A width of 0 or less means not yet measured; the result is cached on the item, measured
		// in bold to match how the label is drawn.
		if (item.textWidth <= 0.0f) {
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			item.textWidth = paint.measureText(item.label);
		}
		return item.textWidth;
	}

	// ================= 对外 API =================

	public void setTextSize(int textSize) {
		this.textSize = textSize;
		paint.setTextSize(textSize);
	}

	public void setColors(int lineColor, int selectedColor) {
		this.lineColor = lineColor;
		this.selectedColor = selectedColor;
	}

	/**
	 * Both values feed the layout in onSizeChanged, so they take effect at the next size change.
	 */
	public void setDimensions(int itemInset, int dotRadius) {
		this.itemInset = itemInset;
		this.dotRadius = dotRadius;
	}

	public void setSelectedIndex(int index) {
		setSelectedIndex(index, true);
	}

	/**
	 * With notify false the indicator still animates, but the listener is not called at the end.
	 */
	public void setSelectedIndex(int index, boolean notify) {
		selectIndex(index, notify);
	}

	public void setSpeedSelectListener(OnSpeedSelectListener l) {
		speedSelectListener = l;
	}

	public void setStrokeWidth(int width) {
		paint.setStrokeWidth(width);
	}

	public void setItems(SpeedItem[] items) {
		// items is kept by reference, and the layout fields are written into its elements.
		this.itemCount = items.length;
		this.items = items;
	}

	// ================= 数据结构 =================

	public static class SpeedItem {
		/**
		 * Value text drawn under the row at textX; label is the bold text drawn above the row at
		 * indicatorX.
		 */
		String value;
		public float speed;
		/**
		 * centerX, indicatorX and textX are filled in by onSizeChanged; textWidth caches the label
		 * width.
		 */
		float  centerX;
		float  indicatorX;
		float  textX;
		float  textWidth;
		public String label;

		public SpeedItem(String label, String value, float speed) {
			this.label = label;
			this.value = value;
			this.speed = speed;
		}

		SpeedItem() {
		}
	}

	public interface OnSpeedSelectListener {
		void onSpeedSelected(int position, SpeedItem speedItem);
	}

	public PlayerSelectSpeedView(Context context) {
		this(context, null);
	}
}
