/*
 * Renders the 2*2 reading widget the same way the 4*1 widget does, but uses its own layout, a
 * chapter line instead of a description line, and a smaller dp value for cropping. updateWidget
 * fills the text views and click intent on the inherited RemoteViews. It then picks the cover:
 * type 2 uses the bundled default at once, and other types load through VolleyLoader. Each cover
 * callback pushes its own update, and the final call publishes the text immediately.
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

public class TwoTwoReadAppWidget extends AbsReadAppWidget {
    /**
     * This dp value is passed as cropRoundedToSize's second argument on every cover path here,
     * half the 4 dp that the 4*1 widget passes.
     */
    private static final int COVER_PADDING_DP = 2;

    @Override
    protected String getSizeKey() {
        return "2*2";
    }

    @Override
    public void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
        // The inherited RemoteViews is built only on the first call and reused afterwards, so
        // every setter below overwrites the previous state.
        if (remoteViews == null) {
            remoteViews = new RemoteViews(APP.getPackageName(), R.layout.read_app_widget_twotwo_layout);
        }
        if (widgetData == null) {
            // getData(false) runs only while widgetData is null, so later updates show the stored
            // model.
            widgetData = WidgetUtil.getData(false);
        }
        remoteViews.setTextViewText(R.id.Id_widget_book_name, widgetData.title);
        // The model's desc fills the chapter view; when desc is empty the view is hidden with
        // INVISIBLE so the layout keeps its size.
        if (TextUtils.isEmpty(widgetData.desc)) {
            remoteViews.setViewVisibility(R.id.Id_widget_book_chapter, View.INVISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.Id_widget_book_chapter, View.VISIBLE);
            remoteViews.setTextViewText(R.id.Id_widget_book_chapter, widgetData.desc);
        }
        remoteViews.setTextViewText(R.id.Id_widget_action_btn, widgetData.btnName);
        // The "2*2" literal must stay in step with getSizeKey.
        remoteViews.setOnClickPendingIntent(R.id.Id_widget_root, buildPendingIntent("2*2"));
        // The cover is cropped to 30 by 40 dp in pixels on every path, the same as in the 4*1
        // widget.
        final int cWidth = Util.dipToPixel2(30);
        final int cHeight = Util.dipToPixel2(40);
        // Type 2 never calls the loader and uses the bundled default cover.
        if (widgetData.type == 2) {
            Bitmap defaultBitmap  = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.ic_widget_default_book_cover);
            if (!BM.isRecycle(defaultBitmap)) {
                remoteViews.setImageViewBitmap(R.id.Id_book_cover, TtsUtils.cropRoundedToSize(defaultBitmap, Util.dipToPixel2(COVER_PADDING_DP), cWidth, cHeight));
            }
        } else {
            // This loader call passes no target size, so cWidth and cHeight apply only in the
            // cropping inside the callbacks.
            VolleyLoader.getInstance().get(widgetData.coverUrl, widgetData.coverPath, new ImageListener() {
                @Override
                public void onErrorResponse(ErrorVolley err) {
                    // A null error is ignored, so the cover view keeps its previous image.
                    if (err != null) {
                        Bitmap defaultBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.ic_widget_default_book_cover);
                        if (!BM.isRecycle(defaultBitmap)) {
                            if (remoteViews != null) {
                                remoteViews.setImageViewBitmap(R.id.Id_book_cover, TtsUtils.cropRoundedToSize(defaultBitmap, Util.dipToPixel2(COVER_PADDING_DP), cWidth, cHeight));
                                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                            }
                        }
                    }
                }

                @Override
                public void onResponse(ImageContainer response, boolean isImmediate) {
                    // remoteViews is the field, read when the callback fires, so it is
                    // null-checked before use.
                    if (!BM.isRecycle(response.mBitmap)) {
                        if (remoteViews != null) {
                            remoteViews.setImageViewBitmap(R.id.Id_book_cover, TtsUtils.cropRoundedToSize(response.mBitmap, Util.dipToPixel2(COVER_PADDING_DP), cWidth, cHeight));
                            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                        }
                    } else {
                        // An unusable bitmap in the response falls back to the default cover,
                        // matching the error path.
                        Bitmap defaultBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.ic_widget_default_book_cover);
                        if (!BM.isRecycle(defaultBitmap)) {
                            if (remoteViews != null) {
                                remoteViews.setImageViewBitmap(R.id.Id_book_cover, TtsUtils.cropRoundedToSize(defaultBitmap, Util.dipToPixel2(COVER_PADDING_DP), cWidth, cHeight));
                                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                            }
                        }
                    }
                }
            });
        }
        // Text and click handling are shown before the asynchronous cover arrives.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }
}
