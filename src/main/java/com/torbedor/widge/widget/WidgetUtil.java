package com.torbedor.widge.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.manager.WidgetSchemeHandler;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The reading widgets (4*1 and 2*2): their data (the last read book), the link of a tap, whether
 * they are on the home screen, and the prompt to add one.
 */
public class WidgetUtil {

    private static final String TAG = "WidgetUtil";

    /**
     * Set by a widget tap that asks for listening: the reader starts TTS once the book is open.
     */
    public static boolean needOpenTTSOnOpenBookSuccess = false;

    public static final String LAUNCH_TYPE_WIDGET = "widget";

    private static final String KEY_WIDGET_LOAD_TIME = "sp_key_widget_load_time";
    private static final String KEY_HAS_ADD_WIDGET = "sp_key_has_add_widget";
    private static final String KEY_ADD_WIDGET_SHOWN = "sp_key_add_widget_shown_";
    /**
     * A widget launch shows the splash at most once in this time.
     */
    private static final long WIDGET_SPLASH_INTERVAL = 30 * 60 * 1000L;

    private static WidgetModel sData;

    /**
     * @param refresh false reuses the data already read in this process
     * @return the last read book, or the "go to the store" card (type 2) when there is none
     */
    public static synchronized WidgetModel getData(boolean refresh) {
        if (sData != null && !refresh) {
            return sData;
        }
        WidgetModel model = new WidgetModel();
        BookItem last = null;
        try {
            ArrayList<BookItem> books = DBAdapter.getInstance().queryALLBook();
            if (books != null) {
                for (BookItem item : books) {
                    if (item != null && item.mReadTime > 0 && (last == null || item.mReadTime > last.mReadTime)) {
                        last = item;
                    }
                }
            }
        } catch (Exception e) {
            LOG.E(TAG, "getData: " + e);
        }
        if (last == null) {
            model.type = 2;
            model.title = "发现好书";
            model.desc = "海量好书免费读";
            model.btnName = "去看看";
        } else {
            model.type = 1;
            model.title = last.mName;
            model.desc = TextUtils.isEmpty(last.mCurChapName) ? "" : "读到：" + last.mCurChapName;
            model.btnName = "继续阅读";
            model.bookId = last.mBookID;
            model.bookType = last.mType;
            model.chapIndex = last.mCurChapIndex;
            model.readPosition = last.mReadPosition;
            model.bookPath = last.mFile;
            model.coverUrl = last.mPicUrl;
            model.coverPath = !TextUtils.isEmpty(last.mCoverPath) ? last.mCoverPath : PATH.getBookCoverPath(last.mFile);
        }
        sData = model;
        return model;
    }

    /**
     * The link a widget tap opens: the reader scheme's widgetreadbook page with the book.
     */
    public static Uri buildReadUri(WidgetModel model, String sizeKey) {
        Uri.Builder builder = new Uri.Builder()
                .scheme(WidgetSchemeHandler.READER_SCHEME)
                .authority("com.dj.cihuai")
                .appendPath(WidgetSchemeHandler.WIDGET_READ_BOOK)
                .appendQueryParameter(WidgetSchemeHandler.BOOK_ID, String.valueOf(model == null ? 0 : model.bookId))
                .appendQueryParameter(WidgetSchemeHandler.BOOK_NAME, model == null || model.title == null ? "" : model.title)
                .appendQueryParameter(WidgetSchemeHandler.TYPE, String.valueOf(model == null ? 0 : model.bookType))
                .appendQueryParameter(WidgetSchemeHandler.IS_TTS, "false")
                .appendQueryParameter(WidgetSchemeHandler.LAUNCH_TYPE, LAUNCH_TYPE_WIDGET + "_" + sizeKey)
                .appendQueryParameter(WidgetSchemeHandler.CHAPTER_INDEX, String.valueOf(model == null ? 0 : model.chapIndex))
                .appendQueryParameter(WidgetSchemeHandler.FROM, LAUNCH_TYPE_WIDGET);
        if (model != null && model.readPosition != null) {
            builder.appendQueryParameter(WidgetSchemeHandler.READ_POSITION, model.readPosition);
        }
        if (model != null && model.bookPath != null) {
            builder.appendQueryParameter(WidgetSchemeHandler.BOOK_PATH, model.bookPath);
        }
        return builder.build();
    }

    private static boolean isWidgetIntent(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return false;
        }
        Uri uri = intent.getData();
        if (!WidgetSchemeHandler.isReaderScheme(uri.getScheme())) {
            return false;
        }
        String launchType = uri.getQueryParameter(WidgetSchemeHandler.LAUNCH_TYPE);
        return TextUtils.equals(uri.getLastPathSegment(), WidgetSchemeHandler.WIDGET_READ_BOOK)
                || (launchType != null && launchType.startsWith(LAUNCH_TYPE_WIDGET));
    }

    /**
     * A launch from a widget may show the splash, at most once every 30 minutes.
     */
    public static boolean isCanShowScreenAd(Intent intent) {
        if (!isWidgetIntent(intent)) {
            return false;
        }
        long last = SPHelper.getInstance().getLong(KEY_WIDGET_LOAD_TIME, 0);
        return Math.abs(System.currentTimeMillis() - last) >= WIDGET_SPLASH_INTERVAL;
    }

    /**
     * The splash of a widget launch was shown now.
     */
    public static void updateWidgetLoadTime() {
        SPHelper.getInstance().setLong(KEY_WIDGET_LOAD_TIME, System.currentTimeMillis());
    }

    /**
     * Ids of the reading widgets on the home screen.
     */
    public static List<Integer> getWidgetIds() {
        List<Integer> ids = new ArrayList<>();
        Context context = APP.getAppContext();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) {
            return ids;
        }
        Class<?>[] providers = {ReadAppWidget.class, TwoTwoReadAppWidget.class};
        for (Class<?> provider : providers) {
            int[] array = manager.getAppWidgetIds(new ComponentName(context, provider));
            if (array != null) {
                for (int id : array) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    public static void updateAddWidgetStatus(boolean added) {
        SPHelper.getInstance().setBoolean(KEY_HAS_ADD_WIDGET, added);
    }

    public static boolean curHasAddWidget() {
        return SPHelper.getInstance().getBoolean(KEY_HAS_ADD_WIDGET, false);
    }

    /**
     * The prompt to add the widget is offered once per scene (0 store, 1 shelf), while no widget is
     * on the home screen and the launcher can pin one.
     */
    public static boolean canShowWidgetAdd(int scene) {
        if (curHasAddWidget() || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        if (SPHelper.getInstance().getBoolean(KEY_ADD_WIDGET_SHOWN + scene, false)) {
            return false;
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(APP.getAppContext());
        return manager != null && manager.isRequestPinAppWidgetSupported();
    }

    /**
     * Asks the launcher to pin the 4*1 widget.
     */
    public static void showAddWidgetInfo(int scene) {
        SPHelper.getInstance().setBoolean(KEY_ADD_WIDGET_SHOWN + scene, true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        Context context = APP.getAppContext();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null || !manager.isRequestPinAppWidgetSupported()) {
            return;
        }
        Intent callback = new Intent(context, ReadAppWidget.class);
        callback.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        PendingIntent success = PendingIntent.getBroadcast(context, scene, callback,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.requestPinAppWidget(new ComponentName(context, ReadAppWidget.class), null, success);
        trackWidget("add_widget_request", scene);
    }

    /**
     * Reports whether reading widgets are on the home screen (once a day, from the shelf).
     */
    public static void eventWidgetState() {
        try {
            List<Integer> ids = getWidgetIds();
            JSONObject json = new JSONObject();
            json.put("has_widget", !ids.isEmpty());
            json.put("widget_count", ids.size());
            SensorsDataHelper.trackEvent2("widget_state", json);
        } catch (Exception e) {
            LOG.E(TAG, "eventWidgetState: " + e);
        }
    }

    private static void trackWidget(String event, int scene) {
        try {
            JSONObject json = new JSONObject();
            json.put("scene", scene);
            SensorsDataHelper.trackEvent2(event, json);
        } catch (Exception ignore) {
        }
    }
}
