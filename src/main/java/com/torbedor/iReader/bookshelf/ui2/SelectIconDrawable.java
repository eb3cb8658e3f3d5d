/*
 * Paints a themed shelf selection icon into its bounds. The constructor calls init, which loads
 * the unselected icon through VolleyLoader, takes the paint colour from the theme and sizes the
 * bounds to that bitmap. Each drawIcon call then fetches the given resource from ThemeManager and
 * stretches it into those bounds.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;

public class SelectIconDrawable extends BitmapDrawable {

    public static final int ICON_UNSELECTED = R.drawable.ic_shelf_unselected;
    public static final int ICON_SELECTED = R.drawable.ic_shelf_selected;
    /**
     * These 16dp defaults are overwritten by init with the bitmap size; being static, every
     * instance shares the last loaded size.
     */
    public static int iconWidth = Util.dipToPixel2(APP.getAppContext(), 16);
    public static int iconHeight = Util.dipToPixel2(APP.getAppContext(), 16);
    private int iconRes;
    public Bitmap icon;
    public TextPaint textPaint;
    public Paint circlePaint;

    public SelectIconDrawable() {
        init();
    }

    public void drawIcon(Canvas canvas, int iconRes) {
        this.iconRes = iconRes;
        // The cast needs ThemeManager to return a BitmapDrawable for this resource; any other
        // drawable type throws.
        BitmapDrawable icon = (BitmapDrawable) ThemeManager.getInstance().getDrawable(this.iconRes);
        this.icon = icon.getBitmap();
        // A null source rect draws the whole bitmap scaled to the bounds; only the paint's alpha
        // affects a bitmap draw, not its colour.
        canvas.drawBitmap(this.icon, null, getBounds(), circlePaint);
    }

    public void init() {
        iconRes = R.drawable.ic_shelf_unselected;
        circlePaint = new Paint();
        circlePaint.setColor(ThemeManager.getInstance().getColor(R.color.bookshelf_download_cicle));
        icon = VolleyLoader.getInstance().get(APP.getAppContext(), iconRes);
        iconWidth = icon.getWidth();
        iconHeight = icon.getHeight();
        // The bounds take the unselected icon's pixel size, so a selected icon of a different size
        // is scaled into the same box.
        setBounds(0, 0, iconWidth, iconHeight);

    }
}
