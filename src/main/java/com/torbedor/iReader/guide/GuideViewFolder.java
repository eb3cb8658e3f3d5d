/*
 * Darkens the whole view except one book cell and points at that book with a pulsing red marker at
 * its top center, a small arrow, a rounded hint bubble and an icon at the bubble's right end.
 * setBookX and setBookY place the cut-out, updateLayout derives the vertical positions from the
 * book's top, and setText sizes the bubble and centers it under the book. onSizeChanged builds the
 * bubble rectangles from those values, so they must be set before the view is sized. playPulse
 * starts a repeating one-second animation whose progress drives the rings.
 */
package com.torbedor.iReader.guide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.tools.Util;

public class GuideViewFolder extends ImageView {
    /**
     * Y of the arrow's base and of the bubble's top edge; the arrow apex sits arrowHalfWidth above
     * it.
     */
    private int arrowBaseY;
    private int arrowHalfWidth;
    private Paint arrowPaint;
    private Path arrowPath;
    private RectF bubbleRect;
    /**
     * bookTop places the marker and the vertical layout, while bookY only places the undimmed
     * cut-out.
     */
    private int bookTop;
    private int bookX;
    private int bookY;
    private int bubbleLeft;
    private Context context;
    private int iconHeight;
    private Drawable icon;
    private int iconWidth;
    private int iconX;
    private int iconY;
    private int textAscent;
    private int textHeight;
    private float textBlockWidth;
    private Paint textPaint;
    private int textStartX;
    private int textBaselineY;
    /**
     * X offsets of the second and third text runs from textStartX; hintWidth covers the first two
     * runs together.
     */
    private float longPressWidth;
    private float hintWidth;
    private Paint outlinePaint;
    private RectF outlineRect;
    private int padding;
    private float progress = 0.0F;
    private Paint shadowPaint;
    private String text;
    private int strokeWidth;
    private Rect viewRect;
    private GuideFolderPulseAnimation animation = new GuideFolderPulseAnimation();

    public GuideViewFolder(Context paramContext) {
        super(paramContext);
        init(paramContext);
    }

    public GuideViewFolder(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        init(paramContext);
    }

    private void init(Context paramContext) {
        arrowHalfWidth = Util.dipToPixel2(getContext(), 10);
        strokeWidth = Util.dipToPixel2(getContext(), 1);
        context = paramContext;
        arrowPaint = new Paint();
        arrowPath = new Path();
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(-1);
        textPaint.setTextSize(APP.getResources().getDimension(R.dimen.guide_view_text_size));
        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(-1);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(strokeWidth);
        shadowPaint = new Paint();
        shadowPaint.setARGB(200, 0, 0, 0);
        iconWidth = Util.dipToPixel2(getContext(), 55);
        iconHeight = Util.dipToPixel2(getContext(), 87);
        Paint.FontMetricsInt localFontMetricsInt = textPaint.getFontMetricsInt();
        textHeight = (localFontMetricsInt.bottom - localFontMetricsInt.top);
        textAscent = localFontMetricsInt.ascent;
        // Measured once here because onDraw draws the hint as three runs of fixed text, colored
        // red, white, red.
        longPressWidth = textPaint.measureText("长按");
        hintWidth = textPaint.measureText("长按，两本书叠加可");
    }

    public final int dpToPx(Context paramContext, int paramInt) {
        Resources localResources = paramContext.getResources();
        return (int) (TypedValue.applyDimension(1, paramInt, localResources.getDisplayMetrics()) + 1.0F);
    }

    public void updateLayout(int paramInt) {
        bookTop = paramInt;
        // Example, if 20 dp is 40 px and iconHeight is 174 px: bookTop 100 gives iconY 140 and
        // arrowBaseY 140 + 58 = 198.
        iconY = (paramInt+ Util.dipToPixel2(getContext(), 20));
        arrowBaseY = iconY + iconHeight / 3;
        padding = Util.dipToPixel2(getContext(), 10);
        // Ascent is negative, so subtracting it moves the baseline down by the ascent: arrowBaseY
        // 198, ascent -30 and padding 20 give 248, which leaves padding above the text inside the
        // bubble.
        textBaselineY = arrowBaseY - textAscent + padding;
    }

    public void playPulse() {
        animation.setDuration(1000L);
        startAnimation(animation);
    }

    public void setText(String paramString) {
        text = paramString;
        float f = textPaint.measureText(paramString)
                + Util.dipToPixel2(getContext(), 40);
        textBlockWidth = f;
        // Centers the bubble on the book: bookX 100, a book width of 200 and a bubble width of 300
        // give 100 + 100 - 150 = 50. This reads bookX, so setBookX must come first.
        bubbleLeft = ((int) (bookX + BookImageView.mSingleBookWidth / 2 - f / 2.0F));
        // The icon starts 25 dp before the bubble's right edge, and the text starts 15 dp in from
        // its left edge.
        iconX = ((int) (bubbleLeft + f - Util.dipToPixel2(getContext(), 25)));
        textStartX = (bubbleLeft + Util.dipToPixel2(getContext(), 15));
    }

    public void setBookX(int paramInt) {
        bookX = paramInt;
    }

    public void setBookY(int paramInt) {
        bookY = paramInt;
    }

    @Override
    protected void onDraw(Canvas paramCanvas) {
        arrowPath.reset();
        // Two saves: the inner one scopes the cut-out clip for the shadow, and the outer one
        // scopes the later arrow-base clip and is closed before the pulse.
        paramCanvas.save();
        paramCanvas.save();
        // DIFFERENCE removes the book cell from the clip, so the shadow dims everything except
        // that book.
        paramCanvas.clipRect(bookX, bookY, bookX + BookImageView.mSingleBookWidth,
                bookY + BookImageView.mSingleBookHeight, Region.Op.DIFFERENCE);
        paramCanvas.drawRect(viewRect, shadowPaint);
        paramCanvas.restore();
        // Half the book width, used as the x of the arrow and of the marker relative to bookX.
        int i = BookImageView.mSingleBookWidth >> 1;
        arrowPaint.setAntiAlias(true);
        arrowPaint.setARGB(200, 0, 0, 0);
        arrowPath.moveTo(bookX + i, arrowBaseY - arrowHalfWidth);
        arrowPath.lineTo(bookX + i - arrowHalfWidth, arrowBaseY);
        arrowPath.lineTo(bookX + i + arrowHalfWidth, arrowBaseY);
        paramCanvas.drawPath(arrowPath, arrowPaint);
        arrowPath.close();
        // Strokes only the two slanted sides, so the arrow's base stays open into the bubble.
        paramCanvas.drawLine(bookX + i - arrowHalfWidth, arrowBaseY,
                bookX + i, arrowBaseY - arrowHalfWidth, outlinePaint);
        paramCanvas.drawLine(bookX + i + arrowHalfWidth, arrowBaseY,
                bookX + i, arrowBaseY - arrowHalfWidth, outlinePaint);
        paramCanvas.drawRoundRect(bubbleRect, 20.0F, 20.0F, arrowPaint);
        // keep the outline from crossing the arrow's base
        paramCanvas.clipRect(bookX + i - arrowHalfWidth, arrowBaseY - strokeWidth,
                bookX + i + arrowHalfWidth, arrowBaseY + strokeWidth, Region.Op.DIFFERENCE);
        paramCanvas.drawRoundRect(outlineRect, 20.0F, 20.0F, outlinePaint);
        textPaint.setColor(Color.rgb(232, 85, 77));
        paramCanvas.drawText("长按", textStartX, textBaselineY, textPaint);
        textPaint.setColor(-1);
        paramCanvas.drawText("，两本书叠加可", textStartX + longPressWidth, textBaselineY, textPaint);
        textPaint.setColor(Color.rgb(232, 85, 77));
        paramCanvas.drawText("创建文件夹", textStartX + hintWidth, textBaselineY, textPaint);
        paramCanvas.save();
        paramCanvas.translate(iconX, iconY);
        // The canvas is translated first, so bounds start at 0,0 and the icon's top-left lands at
        // iconX, iconY.
        icon.setBounds(0, 0, iconWidth, iconHeight);
        icon.draw(paramCanvas);
        paramCanvas.restore();
        paramCanvas.restore();
        paramCanvas.save();

        // Moves the origin to the book's left and top edges, so the rings are centered at (half
        // book width, 0), the book's top center.
        paramCanvas.translate(bookX, bookTop);
        // pulse radius grows with progress, each ring capped at its own limit
        float f = 100.0F * progress;
        // f is lowered in place as in the touch view, so at progress 0.9 the ring radii are 27, 22
        // and 17 dp over a solid 12 dp dot.
        if (progress > 0.5F) {
            if (f > 75.0F) {
                f = 75.0F;
            }
            arrowPaint.setARGB(76, 232, 85, 77);
            paramCanvas.drawCircle(i, 0.0F, dpToPx(context, (int) f / 5 + 12), arrowPaint);
        }
        if (progress > 0.25F) {
            if (f > 50.0F) {
                f = 50.0F;
            }
            arrowPaint.setARGB(76, 232, 85, 77);
            paramCanvas.drawCircle(i, 0.0F, dpToPx(context, (int) f / 5 + 12), arrowPaint);
        }
        if (progress > 0F) {
            float f1 = f > 25.0F ? 25.0F : f;
            arrowPaint.setARGB(127, 232, 85, 77);
            paramCanvas.drawCircle(i, 0.0F, dpToPx(context, (int) f1 / 5 + 12), arrowPaint);
        }
        arrowPaint.setARGB(255, 232, 85, 77);
        paramCanvas.drawCircle(i, 0.0F, dpToPx(context, 12), arrowPaint);
        paramCanvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewRect = new Rect(0, 0, getWidth(), getHeight());
        // Built from bubbleLeft, arrowBaseY and textBlockWidth, so setText and updateLayout must
        // already have run. The height is the text height plus padding above and below.
        bubbleRect = new RectF(bubbleLeft, arrowBaseY, bubbleLeft + textBlockWidth, arrowBaseY + (padding << 1) + textHeight);
        outlineRect = new RectF(bubbleLeft, arrowBaseY, bubbleLeft + textBlockWidth, arrowBaseY + (padding << 1) + textHeight);
    }

    @Override
    public void setImageDrawable(Drawable paramDrawable) {
        // Does not call super, so ImageView never draws this drawable itself; onDraw paints it at
        // the icon position.
        this.icon = paramDrawable;
    }

    private class GuideFolderPulseAnimation extends Animation {
        private GuideFolderPulseAnimation() {
        }

        @Override
        protected void applyTransformation(float paramFloat, Transformation paramTransformation) {
            GuideViewFolder.this.progress = paramFloat;
            GuideViewFolder.this.invalidate();
        }

        @Override
        public void initialize(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
            super.initialize(paramInt1, paramInt2, paramInt3, paramInt4);
            setRepeatMode(1);
            // Repeat mode 1 is RESTART and count -1 is INFINITE.
            setRepeatCount(-1);
        }
    }
}
