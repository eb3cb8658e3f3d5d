package com.torbedor.widge.widget.WelfareWidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.BookshelfNavigator;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the welfare (coin tasks) widget: its cached task data, the welfare page switch, its
 * reports and the opening of the last read book from a task bubble.
 */
public class WelfareWidgetUtil {

    public static final WelfareWidgetUtil INSTANCE = new WelfareWidgetUtil();

    private static final String TAG = "widget_welfare";
    private static final String KEY_TASK_DATA = "sp_key_welfare_widget_task_data";
    private static final String KEY_PAGE_CONFIG = "sp_key_welfare_widget_page_config";

    private WelfareWidgetUtil() {
    }

    public static void log(String msg) {
        LOG.D(TAG, "[WelfareWidgetUtil] " + msg);
    }

    /**
     * The welfare page came to the front: the placed widgets are drawn again.
     */
    public static void onResume() {
        if (isWidgetAdded(APP.getAppContext(), WelfareAppWidget.class)) {
            WelfareAppWidget.autoUpdate();
        }
    }

    public static boolean isWidgetAdded(Context context, Class<?> provider) {
        if (context == null || provider == null) {
            return false;
        }
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            if (manager == null) {
                return false;
            }
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider));
            return ids != null && ids.length > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static void setWelfareSPData(String json) {
        SPHelper.getInstance().setString(KEY_TASK_DATA, json == null ? "" : json);
    }

    /**
     * @return the task data cached by the last update, or null
     */
    public static JSONObject getWelfareSPData() {
        String data = SPHelper.getInstance().getString(KEY_TASK_DATA, "");
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            return new JSONObject(data);
        } catch (Exception e) {
            return null;
        }
    }

    public static void updateWelfareInfo(JSONObject json) {
        WelfareAppWidget.updateWelfareInfo(json);
    }

    /**
     * Whether the widget may show the tasks of the welfare page (set from the server config).
     */
    public static boolean getWelfarePageConfig() {
        return SPHelper.getInstance().getBoolean(KEY_PAGE_CONFIG, true);
    }

    public static void setWelfarePageConfig(boolean enable) {
        SPHelper.getInstance().setBoolean(KEY_PAGE_CONFIG, enable);
    }

    /**
     * @return the day of the time, yyyyMMdd, or "" for no time
     */
    public static String getTempStr(long time) {
        if (time <= 0) {
            return "";
        }
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(time));
    }

    /**
     * An amount without trailing zeros: 1.50 gives "1.5", 2.0 gives "2"; null gives "0".
     */
    public static String formatDoubleValue(Double value) {
        if (value == null) {
            return "0";
        }
        return new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
    }

    public static void reportWidgetCreate() {
        track("widget_create", null);
    }

    public static void reportWidgetDelete() {
        track("widget_delete", null);
    }

    public static void reportWidgetState(Context context) {
        Context ctx = context != null ? context : APP.getAppContext();
        track("widget_state", isWidgetAdded(ctx, WelfareAppWidget.class) ? "added" : "none");
    }

    /**
     * The app was opened from the welfare widget.
     */
    public void reportWidgetLaunch() {
        track("widget_launch", null);
    }

    /**
     * Opens the book (or audio book, short play) of the read history; with openWelfare the
     * welfare tab is shown under it.
     */
    public void openBookByHistory(ReadHistoryModel model, boolean openWelfare) {
        if (model == null) {
            return;
        }
        Activity activity = PluginRely.getCurrActivity();
        if (openWelfare && activity != null) {
            BookshelfNavigator.openTab(activity, "welfare");
        }
        PluginRely.openBook(model);
    }

    private static void track(String event, String state) {
        try {
            JSONObject json = new JSONObject();
            json.put("widget_name", "福利组件");
            if (state != null) {
                json.put("state", state);
            }
            SensorsDataHelper.trackEvent2(event, json);
        } catch (Exception ignore) {
        }
    }
}
