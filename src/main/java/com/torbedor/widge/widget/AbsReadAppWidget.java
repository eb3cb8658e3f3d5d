/*
 * Base for the home-screen reading widgets. Each onUpdate reloads the last-read data from
 * WidgetUtil into a shared field and then has the subclass draw every instance. buildPendingIntent
 * turns that data plus the size key into a tap intent for the welcome page. Enable and disable
 * events keep WidgetUtil's added-widget flag in step with the placed instances.
 */
package com.torbedor.widge.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.torbedor.iReader.app.APP;

/**
 * Base of the reading widgets: every update reads the last read book again and draws each placed
 * instance; a tap opens the welcome page with the widget's reading link.
 */
public abstract class AbsReadAppWidget extends AppWidgetProvider {

    /**
     * Left for subclasses to fill and push from updateWidget.
     */
    protected android.widget.RemoteViews remoteViews;
    /**
     * Refreshed on each onUpdate, and read by buildPendingIntent, so intents built during an
     * update use the newest data.
     */
    protected WidgetModel widgetData;

    /**
     * "4*1" or "2*2", sent with the tap.
     */
    protected abstract String getSizeKey();

    public abstract void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Loaded before the id check, so the data refreshes even when no ids arrive.
        widgetData = WidgetUtil.getData(true);
        if (appWidgetIds == null) {
            return;
        }
        for (int id : appWidgetIds) {
            updateWidget(context, appWidgetManager, id);
        }
        // Reached only when ids were supplied.
        WidgetUtil.updateAddWidgetStatus(true);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        WidgetUtil.updateAddWidgetStatus(true);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // The flag stays true while WidgetUtil still reports any widget id.
        WidgetUtil.updateAddWidgetStatus(!WidgetUtil.getWidgetIds().isEmpty());
    }

    protected PendingIntent buildPendingIntent(String sizeKey) {
        Context context = APP.getAppContext();
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(WidgetUtil.buildReadUri(widgetData, sizeKey));
        // NEW_TASK is required because the start comes from the application context rather than an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code comes from the size key, so each size keeps its own PendingIntent.
        // FLAG_UPDATE_CURRENT then replaces that intent's data with the latest book link.
        return PendingIntent.getActivity(context, sizeKey.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
