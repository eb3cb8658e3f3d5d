/*
 * Renders the 4*1 reading widget from the current WidgetModel and pushes it through
 * AppWidgetManager. updateWidget reuses the inherited RemoteViews and widgetData, writes title,
 * description and button text, and binds the root click. For type 2 it then sets the bundled
 * default cover. For other types it asks VolleyLoader for the cover, and each callback pushes a
 * second update once an image is ready. The text is published at the end of the method, so it
 * never waits on the image.
 */
package com.torbedor.widge.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.Util;

public class ReadAppWidget extends AbsReadAppWidget {

    /**
     * The same literal is passed to buildPendingIntent below, so a change here must be made there
     * too.
     */
    @Override
    protected String getSizeKey() {
        return "4*1";
    }

    @Override
    public void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
        // RemoteViews lives in an inherited field, so only the first call builds it and later
        // calls overwrite views on the same instance.
        if (remoteViews == null) {
            remoteViews = new RemoteViews(APP.getPackageName(), R.layout.read_app_widget_layout);
        }
        if (widgetData == null) {
            // Data is read with getData(false) only while the field is null, so later updates
            // reuse the stored model.
            widgetData = WidgetUtil.getData(false);
        }
        remoteViews.setTextViewText(R.id.Id_widget_book_name, widgetData.title);
        // A null or empty description hides the line with INVISIBLE, which keeps its space so the
        // other views do not shift.
        if (TextUtils.isEmpty(widgetData.desc)) {
            remoteViews.setViewVisibility(R.id.Id_widget_book_desc, View.INVISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.Id_widget_book_desc, View.VISIBLE);
            remoteViews.setTextViewText(R.id.Id_widget_book_desc, widgetData.desc);
        }
        remoteViews.setTextViewText(R.id.Id_widget_action_btn, widgetData.btnName);
        remoteViews.setOnClickPendingIntent(R.id.Id_widget_root, buildPendingIntent("4*1"));
        // The cover target is 30 by 40 dp converted to pixels, a 3:4 shape that the callbacks
        // capture as finals.
        final int cWidth = Util.dipToPixel2(30);
        final int cHeight = Util.dipToPixel2(40);
        // Type 2 skips the loader and shows the bundled cover, cropped with 4 dp as
        // cropRoundedToSize's second argument.
        if (widgetData.type == 2) {
            Bitmap defaultBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.ic_widget_default_book_cover);
            // If isRecycle rejects the default bitmap, the cover view keeps what it showed before.
            if (!BM.isRecycle(defaultBitmap)) {
                remoteViews.setImageViewBitmap(R.id.Id_widget_cover, TtsUtils.cropRoundedToSize(defaultBitmap, Util.dipToPixel2(4), cWidth, cHeight));
            }
        } else {
            VolleyLoader.getInstance().get(widgetData.coverUrl, widgetData.coverPath, new ImageListener() {
                @Override
                public void onErrorResponse(ErrorVolley err) {
                    // Only a non-null error swaps in the default cover, and this path pushes its
                    // own update.
                    if (err != null) {
                        Bitmap defaultBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.ic_widget_default_book_cover);
                        if (!BM.isRecycle(defaultBitmap)) {
                            if (remoteViews != null) {
                                remoteViews.setImageViewBitmap(R.id.Id_widget_cover, TtsUtils.cropRoundedToSize(defaultBitmap, Util.dipToPixel2(4), cWidth, cHeight));
                                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                            }
                        }
                    }
                }

                @Override
                public void onResponse(ImageContainer response, boolean isImmediate) {
                    if (!BM.isRecycle(response.mBitmap)) {
                        // remoteViews is read from the field when the callback runs rather than
                        // being captured, so it is null-checked again.
                        if (remoteViews != null) {
                            remoteViews.setImageViewBitmap(R.id.Id_widget_cover, TtsUtils.cropRoundedToSize(response.mBitmap, Util.dipToPixel2(4), cWidth, cHeight));
                            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                        }
                    } else {
                        // A response without a usable bitmap falls back to the default cover, just
                        // as an error does.
                        Bitmap defaultBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.ic_widget_default_book_cover);
                        if (!BM.isRecycle(defaultBitmap)) {
                            if (remoteViews != null) {
                                remoteViews.setImageViewBitmap(R.id.Id_widget_cover, TtsUtils.cropRoundedToSize(defaultBitmap, Util.dipToPixel2(4), cWidth, cHeight));
                                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                            }
                        }
                    }
                }
            }, cWidth, cHeight);
        }
        // This publishes text and click handling right away; if the loader already answered, the
        // cover set in the callback is included as well.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }
}
