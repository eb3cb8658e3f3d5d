/*
 * Shows and removes a persistent reading notification from a started service. A caller runs
 * show(), which sends a show intent to onStartCommand; book types build their notification at once
 * from a built-in button config, while other types first fetch the notice data over HTTP and then
 * switch to the UI thread. Each show first clears the previous notification, its pending request
 * and its hide receiver, then posts a new one. That one is held in two fields so a late cover
 * image can update it in place. Whether the manager or the foreground path is used depends on
 * whether a string resource contains Device.CUSTOMER_ID; removeNotification and postNotification
 * must pick the same path.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.dj.cihuai.R;
import com.dj.cihuai.pushfrequency.QueryStringBuilder;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.online.ui.ActivityTeenagers;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.service.AudioNotificationServiceBase;
import com.torbedor.iReader.service.NotificationForegroundService;
import com.torbedor.iReader.thirdplatform.push.NotificationChannels;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常驻通知-后台服务
 */
public class BackgroundService extends Service {

    /**
     * Extra keys for the show intent; PARAM_ACTIVITY_CLASS carries the caller's class name, which
     * buildClickIntent later relaunches beneath EventActivity.
     */
    public static final String PARAM_ACTIVITY_CLASS = "activity_class";
    public static final String PARAM_BOOK_ID = "book_id";
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_MESSAGE = "message";
    public static final String PARAM_COVER = "cover";

    /**
     * The hide action is used both as a service command and as the broadcast fired by the
     * notification's hide button.
     */
    public static final String ACTION_NOTIFICATION_SHOW = "com.dj.book.notification.show";
    public static final String ACTION_NOTIFICATION_HIDE = "com.dj.book.notification.hide";

    /**
     * Both the manager path and the foreground path post under this one id, so reposting replaces
     * the shown notification instead of adding another.
     */
    public static final int NOTIFICATION_ID = 7001002;

    /**
     * Any other type value reaches the HTTP branch of handleShowIntent; type 1 shows a URL notice,
     * and any value outside 0–2 ends in dismissNotification(true).
     */
    public static final int NOTICE_TYPE_BOOK_READ = 0;   //阅读中的常驻通知栏
    public static final int NOTICE_TYPE_URL = 1;         //无阅读记录的常驻通知栏
    public static final int NOTICE_TYPE_BOOK_LAST = 2;   //有阅读记录的常驻通知栏
    /**
     * The notification currently shown and its views; both stay null while nothing is shown, which
     * the delayed cover update checks before touching them.
     */
    private Notification notification;
    private RemoteViews notificationViews;

    /**
     * The in-flight notice request, if any, kept so dismissNotification can cancel it; the
     * listener clears it once a result arrives.
     */
    private HttpChannel httpChannel;

    /**
     * Does nothing in teenager mode or while another notification service is in the foreground, as
     * shown by foregroundType above zero or activeCount above zero. Otherwise it packs every
     * argument into a show intent and starts the service.
     */
    public static void show(Activity context, int type, int bookId, CharSequence title, CharSequence text, String iconUrl) {
        if (ActivityTeenagers.isTeenagersEnabled()) {
            if (PluginRely.isDebuggable()) {
                LOG.I("ActivityTeenagersModel", "青少年模式暂不开启");
            }
            return;
        }

        if (AudioNotificationServiceBase.foregroundType > 0) {
            LOG.I("BackgroundService","BackgroundService#show--1   return");
            return;
        }

        if (NotificationForegroundService.activeCount > 0) {
            LOG.I("BackgroundService","BackgroundService#show--2   return");
            return;
        }

        Intent intent = new Intent(context, BackgroundService.class);
        intent.setAction(ACTION_NOTIFICATION_SHOW);
        // The caller's own class is recorded so a tap can relaunch that activity as the task root.
        intent.putExtra(PARAM_ACTIVITY_CLASS, context.getClass().getName());
        intent.putExtra(PARAM_TYPE, type);
        intent.putExtra(PARAM_BOOK_ID, bookId);
        intent.putExtra(PARAM_TITLE, title);
        intent.putExtra(PARAM_MESSAGE, text);
        intent.putExtra(PARAM_COVER, iconUrl);
        // A startService failure is passed to CrashHandler rather than thrown to the caller.
        try {
            context.startService(intent);
            LOG.I("BackgroundService","BackgroundService#show--3");
        } catch (Exception e) {
            CrashHandler.throwCustomCrash("DJ_CRASH_show BackgroundService exception", e);
        }
    }

    /**
     * Only sends the hide command when the service is already running, so hiding never starts the
     * service just to stop it.
     */
    public static void hide(Context context) {
        if (APP.isServiceRunning(context, BackgroundService.class)) {
            Intent intent = new Intent(context, BackgroundService.class);
            intent.setAction(ACTION_NOTIFICATION_HIDE);
            try {
                context.startService(intent);
            } catch (Exception e) {
                CrashHandler.throwCustomCrash("start BackgroundService exception", e);
            }
        }
    }

    /**
     * A null intent or a null or unknown action is ignored; the result is whatever super returns.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case ACTION_NOTIFICATION_SHOW:
                        handleShowIntent(intent.getExtras());
                        break;
                    case ACTION_NOTIFICATION_HIDE:
                        dismissNotification(true);
                        break;
                    default:
                        break;
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Picks the layout by a substring check of Device.CUSTOMER_ID against the resource string, the
     * same test postNotification and removeNotification use.
     */
    private RemoteViews createViews() {
        RemoteViews views;
        String publishChannelArr = APP.getString(R.string.hw_fix_notification_style_channel);
        if (publishChannelArr.contains(Device.CUSTOMER_ID)) {
            views = new RemoteViews(getPackageName(), R.layout.layout_notification_background_new);
        } else {
            views = new RemoteViews(getPackageName(), R.layout.layout_notification_background);
        }

        return views;
    }

    /**
     * Removes the current notification, cancels any pending request and unregisters the hide
     * receiver. isStopSelf is false when called from handleShowIntent, so the service stays alive
     * while the replacement is built.
     */
    private void dismissNotification(boolean isStopSelf) {
        if (null != notification) {
            removeNotification();
            notificationViews = null;
            notification = null;
        }

        // Read into a local first, because the HTTP listener may set the field to null at any
        // time.
        AbsHttpChannel channel = httpChannel;
        if (channel != null) {
            channel.cancel();
        }

        unregisterHideReceiver();

        if (isStopSelf) {
            stopSelf();
        }
    }

    /**
     * Clears the previous notification first. Book types then use the built-in JSON: its
     * noticeType is new-1, which turns on both buttons in showBookNotice. That call runs on the
     * calling thread and needs no network. If that JSON fails to parse, nothing is shown.
     */
    private void handleShowIntent(final Bundle extras) {

        dismissNotification(false);
        final int type = extras.getInt(PARAM_TYPE, NOTICE_TYPE_URL);

        switch (type) {
            case NOTICE_TYPE_BOOK_READ:
            case NOTICE_TYPE_BOOK_LAST: {
                try {
                    JSONObject jsonObject = new JSONObject("{\"noticeType\":\"new-1\",\"buttonConf\":{\"content\":\"福利\",\"jumpType\":1," +
                            "\"url\":\"https://reader.example/gold/index?source=noticeBar\"}}\n");
                    showBookNotice(type, extras, jsonObject);
                } catch (JSONException e) {
                }
            }
            break;
            // Non-book types fetch the notice body over HTTP, and every outcome ends in
            // dispatchNoticeData. Event 0 goes through with a null body. Event 5 parses the
            // response, and a non-zero code, bad JSON or any other exception also falls back to a
            // null body.
            default: {
                HttpChannel channel = new HttpChannel();
                channel.setOnHttpEventListener(new OnHttpEventListener() {
                    @Override
                    public void onHttpEvent(AbsHttpChannel abstractChannel, int what, Object arg) {
                        switch (what) {
                            case 0:
                                dispatchNoticeData(extras, null);
                                httpChannel = null;
                                break;
                            case 5:
                                httpChannel = null;
                                try {
                                    JSONObject resp = new JSONObject(String.valueOf(arg));
                                    int code = resp.optInt("code", -1);
                                    if (code != 0) {
                                        throw new JSONCodeException(code, resp.optString("msg"));
                                    }
                                    dispatchNoticeData(extras, resp.optJSONObject("body"));
                                } catch (Exception e) {
                                    dispatchNoticeData(extras, null);
                                }
                                break;
                        }
                    }
                });
                Map<String, String> params = new HashMap<>();
                params.put("usr", PluginRely.getUserName());
                PluginRely.addSignParam(params);
                // Inside this branch the type is never 0 or 2, so the ternary always yields
                // String.valueOf(type); for example, type 1 sends "1".
                params.put("type", (type == NOTICE_TYPE_BOOK_READ || type == NOTICE_TYPE_BOOK_LAST) ? String.valueOf(NOTICE_TYPE_BOOK_READ) : String.valueOf(type));

                // The sign parameters are added before the query string is built, and
                // PluginRely.appendURLParam adds its own parameters last.
                String urlStr = QueryStringBuilder.buildQuery(params, "usr");
                String url = URL.URL_BROWSER_NOTICE_BAR + urlStr;
                url = PluginRely.appendURLParam(url);

                channel.getUrlString(url);
                // Stored after the request starts so a later dismissNotification can cancel it.
                httpChannel = channel;
            }
            break;
        }

    }

    /**
     * Moves to the UI thread and routes by the type in the original extras. Types 0 and 2 show a
     * book notice and type 1 a URL notice. Any other type, for example 3, removes everything and
     * stops the service.
     */
    private void dispatchNoticeData(final Bundle extras, @Nullable final JSONObject body) {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int type = extras.getInt(PARAM_TYPE, NOTICE_TYPE_URL);
                switch (type) {
                    case NOTICE_TYPE_BOOK_READ:
                    case NOTICE_TYPE_BOOK_LAST: {
                        showBookNotice(type, extras, body);
                    }
                    break;
                    case NOTICE_TYPE_URL: {
                        showUrlNotice(extras, body);
                    }
                    break;
                    default:
                        dismissNotification(true);
                        break;
                }
            }
        });
    }

    /**
     * Title, message and cover come from the body first and fall back to the extras. The body's
     * noticeType picks the buttons: "new-1" shows both, "new-2" shows only the action button, and
     * anything else, including a null body, shows only the read button. The action button also
     * needs a buttonConf with non-empty content.
     */
    private void showBookNotice(int type, Bundle extras, JSONObject body) {
        String eventContent;
        if (type == NOTICE_TYPE_BOOK_READ) {
            eventContent = "阅读中系统通知栏";
        } else {
            eventContent = "有阅读记录系统通知栏";
        }
        RemoteViews views = createViews();
        String title = getStringValue(body, "title", extras, PARAM_TITLE);
        views.setTextViewText(R.id.id_title, title);
        String msg = getStringValue(body, "desc", extras, PARAM_MESSAGE);
        views.setTextViewText(R.id.id_msg, msg);

        // The hide button gets its broadcast only when the ID is not in the resource string; the
        // alternate layout is used exactly then.
        String publishChannelArr = APP.getString(R.string.hw_fix_notification_style_channel);
        if (!publishChannelArr.contains(Device.CUSTOMER_ID)) {
            views.setOnClickPendingIntent(R.id.id_hide, buildHideIntent(this, eventContent, extras.getInt(PARAM_BOOK_ID,0)));
        }
        String noticeType = "old_1";
        JSONObject buttonConf = null;
        if (body != null) {
            noticeType = body.optString("noticeType", "old_1");
            buttonConf = body.optJSONObject("buttonConf");
        }
        boolean isJumpRead = false;
        boolean isJumpWelfare = false;
        switch (noticeType) {
            case "new-1":
                isJumpWelfare = true;
                isJumpRead = true;
                break;
            case "new-2":
                isJumpWelfare = true;
                break;
            case "old_1":
            default: {
                isJumpRead = true;
            }
            break;
        }
        if (isJumpRead) {
            views.setViewVisibility(R.id.id_read, View.VISIBLE);
            views.setTextViewText(R.id.id_read, "继续阅读");
        } else {
            views.setViewVisibility(R.id.id_read, View.GONE);
        }
        if (isJumpWelfare && buttonConf != null && !TextUtils.isEmpty(buttonConf.optString("content"))) {
            views.setViewVisibility(R.id.id_action, View.VISIBLE);
            views.setTextViewText(R.id.id_action, buttonConf.optString("content"));

            JSONObject eventData = new JSONObject();
            try {
                eventData.put("block", "item");
                eventData.put("position", "系统通知栏");
                eventData.put("content", eventContent);
                eventData.put("button", buttonConf.optString("content"));
                eventData.put("item_id", extras.getInt(PARAM_BOOK_ID));
                eventData.put("item_type", "button");
            } catch (JSONException e) {
            }
            // The action button's PendingIntent uses the config's jumpType as its request code, so
            // a content intent with the same code and the same activity pair would share one
            // PendingIntent, and the later extras would win under FLAG_UPDATE_CURRENT.
            views.setOnClickPendingIntent(R.id.id_action, buildClickIntent(this, extras.getString(PARAM_ACTIVITY_CLASS),
                    buttonConf.optInt("jumpType"), buttonConf.optString("url"), eventData));
        } else {
            views.setViewVisibility(R.id.id_action, View.GONE);
        }
        // The default cover is set first so the notification posts at once; a loaded image
        // replaces it later.
        views.setImageViewResource(R.id.id_cover, R.drawable.cover_default_shelf);
        final String imgUrl = getStringValue(body, "img", extras, PARAM_COVER);
        if(!TextUtils.isEmpty(imgUrl)) {
            int w = Util.dipToPixel2(this, 33);
            int h = Util.dipToPixel2(this, 44);
            // The image is loaded at 33×44 dp. On success, after a 400 ms delay on the app
            // handler, the bitmap is rounded with a 3 dp radius and written into the views held in
            // the field, then the held notification is reposted under the same id. If the notice
            // was dismissed in the meantime, the fields are null and nothing happens.
            PluginRely.loadImage(imgUrl, new ZyImageLoaderListener() {
                @Override
                public void onResponse(final Bitmap bitmap, String url, boolean isImmediate) {
                    IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!BM.isRecycle(bitmap) && notificationViews != null) {
                                notificationViews.setImageViewBitmap(R.id.id_cover, BM.toRoundCorner(bitmap, Util.dipToPixel2(BackgroundService.this,3)));
                                if (notification != null) {
                                    postNotification(notification);
                                }
                            }
                        }
                    }, 400);
                }

                @Override
                public void onError(Exception e, String url, Drawable drawable) {

                }
            }, w, h, Bitmap.Config.ARGB_8888);
        }

        JSONObject eventData = new JSONObject();
        try {
            eventData.put("block", "item");
            eventData.put("position", "系统通知栏");
            eventData.put("content", eventContent);
            eventData.put("button", "继续阅读");
            eventData.put("item_id", extras.getInt(PARAM_BOOK_ID));
            eventData.put("item_type", "book");
        } catch (JSONException e) {
        }
        // The tap target depends on the type: continue-reading for type 0, last book for type 2.
        // The event code doubles as the jumpType EventActivity receives.
        PendingIntent intent = null;
        if (type == NOTICE_TYPE_BOOK_READ) {
            intent = buildClickIntent(this, extras.getString(PARAM_ACTIVITY_CLASS),
                    EventActivity.EVENT_CONTINUE_READ, null, eventData);
        } else if (type == NOTICE_TYPE_BOOK_LAST) {
            intent = buildClickIntent(this, extras.getString(PARAM_ACTIVITY_CLASS),
                    EventActivity.EVENT_LAST_BOOK, null, eventData);
        }

        Notification notification = buildNotification(views, intent);
        postNotification(notification);

        // The fields are set only after posting; the delayed cover update reads them, and
        // dismissNotification uses them to tell whether something is shown.
        this.notification = notification;
        this.notificationViews = views;

        // Registering the receiver is what makes the hide button's broadcast reach this service.
        registerHideReceiver();

        JSONObject trackData = new JSONObject();
        try {
            trackData.put("block", "item");
            trackData.put("position", "系统通知栏");
            trackData.put("item_id", extras.getInt(PARAM_BOOK_ID));
            trackData.put("item_type", "book");
            trackData.put("content", eventContent);
        } catch (JSONException e) {
        }

        // An impression event is logged on each show with the book id and the notice kind.
        MineRely.sensorsTrack("get_Item", trackData);
    }

    /**
     * optString returns an empty string for a missing key, so an empty value falls back to the
     * extras. For example, a body of {"title":""} with the title extra "A" gives "A". Returns null
     * when neither source has a value.
     */
    private String getStringValue(JSONObject jsonObject, String key, Bundle extras, String parmeKey) {
        String val = null;
        if (jsonObject != null) {
            val = jsonObject.optString(key);
        }
        if (TextUtils.isEmpty(val) && null != extras) {
            val = extras.getString(parmeKey);
        }
        return val;
    }

    /**
     * With no body, nothing is posted and the service keeps running with no notification, since
     * the earlier dismiss did not stop it. The read button is always hidden. The action button is
     * shown whenever buttonConf exists, even with empty content, and its intent also becomes the
     * content intent; without buttonConf, tapping the body does nothing.
     */
    private void showUrlNotice(Bundle extras, JSONObject body) {
        if (body == null) {
            return;
        }
        RemoteViews views = createViews();
        views.setTextViewText(R.id.id_title, body.optString("title"));
        views.setTextViewText(R.id.id_msg, body.optString("desc"));

        String eventContent = "无阅读记录系统通知栏";
        String publishChannelArr = APP.getString(R.string.hw_fix_notification_style_channel);
        if (!publishChannelArr.contains(Device.CUSTOMER_ID)) {
            views.setOnClickPendingIntent(R.id.id_hide, buildHideIntent(this, eventContent, 0));
        }
        views.setViewVisibility(R.id.id_read, View.GONE);

        JSONObject buttonConf = body.optJSONObject("buttonConf");
        PendingIntent intent = null;
        if (buttonConf != null) {
            views.setViewVisibility(R.id.id_action, View.VISIBLE);
            views.setTextViewText(R.id.id_action, buttonConf.optString("content"));

            JSONObject eventData = new JSONObject();
            try {
                eventData.put("block", "item");
                eventData.put("position", "系统通知栏");
                eventData.put("content", eventContent);
                eventData.put("button", buttonConf.optString("content"));
            } catch (JSONException e) {
            }

            intent = buildClickIntent(this, extras.getString(PARAM_ACTIVITY_CLASS),
                    buttonConf.optInt("jumpType"), buttonConf.optString("url"), eventData);
        } else {
            views.setViewVisibility(R.id.id_action, View.GONE);
        }
        views.setImageViewResource(R.id.id_cover, R.drawable.cover_default_shelf);
        // The cover load matches showBookNotice: 33×44 dp, a 400 ms delay, then a rounded bitmap
        // and a repost if the fields are still set.
        final String imgUrl = body.optString("img");
        if(!TextUtils.isEmpty(imgUrl)) {
            int w = Util.dipToPixel2(this, 33);
            int h = Util.dipToPixel2(this, 44);
            PluginRely.loadImage(imgUrl, new ZyImageLoaderListener() {
                @Override
                public void onResponse(final Bitmap bitmap, String url, boolean isImmediate) {
                    IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!BM.isRecycle(bitmap) && notificationViews != null) {
                                notificationViews.setImageViewBitmap(R.id.id_cover, BM.toRoundCorner(bitmap, Util.dipToPixel2(BackgroundService.this,3)));
                                if (notification != null) {
                                    postNotification(notification);
                                }
                            }
                        }
                    }, 400);
                }

                @Override
                public void onError(Exception e, String url, Drawable drawable) {

                }
            }, w, h, Bitmap.Config.ARGB_8888);
        }
        Notification notification = buildNotification(views, intent);
        postNotification(notification);
        this.notification = notification;
        this.notificationViews = views;
        registerHideReceiver();
        JSONObject eventData = new JSONObject();
        try {
            eventData.put("block", "item");
            eventData.put("position", "系统通知栏");
            eventData.put("content", eventContent);
        } catch (JSONException e) {
        }
        MineRely.sensorsTrack("get_Item", eventData);
    }

    /**
     * For IDs found in either resource string, the notification can be swiped away and cancels on
     * tap. On SDK levels above 26, meaning 27 and up, it uses the decorated custom style and hides
     * an icon view. Otherwise it hides the cover and pads the root view by 8 dp. All other IDs get
     * an ongoing notification that stays on tap, with the channel set on O and later.
     */
    private Notification buildNotification(RemoteViews views, PendingIntent intent) {
        String publishChannelArr = APP.getString(R.string.hw_fix_notification_style_channel);
        String honorChannelArr = APP.getString(R.string.honor_fix_notification_style_channel);
        Notification notification;
        if (publishChannelArr.contains(Device.CUSTOMER_ID) || honorChannelArr.contains(Device.CUSTOMER_ID)) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(BackgroundService.this, NotificationChannels.getChannelId(4))
                    .setSmallIcon(Util.getNotificationIconId())
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .setContentIntent(intent);
            if (Build.VERSION.SDK_INT > 26) {
                builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                        .setContent(views)
                        .setCustomContentView(views);
                views.setViewVisibility(cn.jy.ad.sdk.R.id.iv_icon, View.GONE);
            } else {
                views.setViewVisibility(R.id.id_cover, View.GONE);
                views.setViewPadding(R.id.ll_parent, 0, Util.dipToPixel2(8), 0, Util.dipToPixel2(8));
                builder.setCustomContentView(views);
            }
            notification = builder.build();
        } else {
            Notification.Builder builder = new Notification.Builder(this)
                    .setSmallIcon(Util.getNotificationIconId())
                    .setContent(views)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setContentIntent(intent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(NotificationChannels.getChannelId(4));
            }
            notification = builder.build();

        }
        return notification;
    }

    /**
     * Builds a two-activity stack: the caller's activity as a launcher-style root, with
     * EventActivity on top carrying the event payload, the jump type and the URL. A null clsName
     * is passed straight into setClassName.
     */
    private PendingIntent buildClickIntent(Context context, String clsName, int jumpType, String jumpUrl, JSONObject extras) {
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setClassName(context, clsName);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent eventIntent = new Intent();
        eventIntent.setClass(context, EventActivity.class);
        eventIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        eventIntent.putExtra("eventData", extras.toString());
        eventIntent.putExtra("eventId", "click_Item");
        eventIntent.putExtra("jumpType", jumpType);
        eventIntent.putExtra("jumpUrl", jumpUrl);

        // jumpType serves as the request code, so distinct jump types yield distinct
        // PendingIntents.
        return PendingIntent.getActivities(context, jumpType, new Intent[]{launchIntent, eventIntent}, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Request code 0 and an unchanged action mean each call updates the same broadcast
     * PendingIntent, so the extras from the latest show are the ones delivered.
     */
    private PendingIntent buildHideIntent(Context context, String eventContent, int bookId) {
        Intent intent = new Intent(ACTION_NOTIFICATION_HIDE);
        intent.putExtra("eventContent", eventContent);
        intent.putExtra("bookId", bookId);

        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Mirrors postNotification: a notification posted through the manager is cancelled by id,
     * while a foreground one is removed by stopForeground(true). Any exception is only logged.
     */
    private void removeNotification() {
        try {
            String publishChannelArr = APP.getString(R.string.hw_fix_notification_style_channel);
            if (publishChannelArr.contains(Device.CUSTOMER_ID)) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(NOTIFICATION_ID);
            } else {
                stopForeground(true);
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Uses the manager for IDs in the resource string, otherwise startForeground, which also
     * promotes the service to the foreground. Calling it again with the same id updates the shown
     * notification.
     */
    private void postNotification(Notification notification) {
        try {
            String publishChannelArr = APP.getString(R.string.hw_fix_notification_style_channel);
            if (publishChannelArr.contains(Device.CUSTOMER_ID)) {
                NotificationManager notificationManager = (NotificationManager) APP.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(NOTIFICATION_ID, notification);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Handles the hide button. It sends the hide command, which in the end unregisters this
     * receiver and stops the service. It also removes the notification right away, without waiting
     * for that command. It then logs a close click.
     */
    private class HideReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_NOTIFICATION_HIDE.equals(action)) {
                hide(context);
                removeNotification();

                JSONObject extras = new JSONObject();
                try {
                    extras.put("block", "item");
                    extras.put("position", "系统通知栏");
                    extras.put("content", intent.getStringExtra("eventContent"));
                    extras.put("button", "关闭");
                    extras.put("item_type", "button");
                    int bookId = intent.getIntExtra("bookId", 0);
                    // The URL notice passes 0 for bookId, so its click event carries no item_id.
                    if (bookId > 0) {
                        extras.put("item_id", bookId);
                    }
                } catch (JSONException e) {
                }
                MineRely.sensorsTrack("click_Item", extras);
            }
        }
    }

    /**
     * Non-null exactly while registered; the two methods below keep that true.
     */
    private HideReceiver hideReceiver;

    /**
     * The guard keeps repeated shows from registering a second receiver.
     */
    private void registerHideReceiver() {
        if (hideReceiver != null) {
            return;
        }
        hideReceiver = new HideReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_NOTIFICATION_HIDE);
        registerReceiver(hideReceiver, intentFilter);
    }

    /**
     * The guard is needed because unregisterReceiver throws for a receiver that is not registered,
     * and dismissNotification calls this on every show.
     */
    private void unregisterHideReceiver() {
        if (null == hideReceiver) {
            return;
        }

        unregisterReceiver(hideReceiver);
        hideReceiver = null;
    }
}
