/*
 * Runs a started Android service that shows and maintains the ongoing playback notification for
 * one kind of player. Each subclass supplies a player type, the intent action names it reacts to,
 * and the activity the notification opens. Intents arriving in onStartCommand drive the flow:
 * start builds the notification, update swaps the play/pause state, foreground and stop raise or
 * drop foreground status together with CPU and Wi-Fi locks, and quit stops the service. Below
 * Android 7.0, or when needsLegacyLayout is true, the notification uses two custom RemoteViews
 * layouts; otherwise it uses MediaStyle with four Notification.Action buttons. Static fields
 * shared by all subclasses record which player type owns the notification, and only that type
 * re-posts it. A one-time server request can add an extra action button to the custom layouts, and
 * analytics events report the notification being shown and clicked.
 */
package com.torbedor.iReader.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.dj.cihuai.R;
import com.dj.cihuai.pushfrequency.QueryStringBuilder;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.oaid.utils.OAIDRom;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.TtsEntryUtils;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.read.ui.EventActivity;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.thirdplatform.push.NotificationChannels;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.PlayerController2;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放通知服务基类（支持 Android 7.0 Notification.Action 按钮）
 * 子类需覆写各抽象方法以区分不同播放器
 */
@VersionCode(750)
public abstract class AudioNotificationServiceBase extends Service {

    // ======================== Intent Extra Key ========================
    public static final String titleKey = "title";
    public static final String messageKey = "message";
    public static final String coverPathKey = "coverpath";
    public static final String coverUrlKey = "coverurl";
    /**
     * The status extra carries the player state; updateNotification treats only the value 3 as
     * playing, and a missing value reads as 0.
     */
    public static final String statusKey = "status";
    /**
     * Missing hasPre/hasNext extras read as true, so the previous and next buttons are drawn at
     * full opacity unless the sender says otherwise.
     */
    public static final String hasPreKey = "hasPre";
    public static final String hasNextKey = "hasNext";

    // ======================== 固定常量 ========================
    private static final int notificationId = 7001001;
    /**
     * Every subclass posts under the same notification id, so posting from one player type
     * replaces the notification shown for another. NO_STATUS is the playStatus before any start or
     * update intent sets it; because it is not 3, it never counts as playing.
     */
    private static final int NO_STATUS = -1;

    // ======================== 实例状态 ========================
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;
    private AlarmManager alarmManager;
    /**
     * Fetched in buildNotification; otherwise used only by updateNotification's guard, as a sign
     * that a notification has been built.
     */
    private NotificationManager notificationManager;
    /**
     * The last built notification; updateNotification edits its actions or its RemoteViews in
     * place and re-posts this same object.
     */
    private Notification notification;
    /**
     * Cleared by quit and stop intents and set again by start; while false, updateNotification and
     * applyButtonConfig do nothing.
     */
    private boolean enabled = true;
    /**
     * The last server response body passed to applyButtonConfig. Later builds reapply it to
     * freshly created RemoteViews, so the extra button survives a rebuild without another request.
     */
    private JSONObject buttonConfig;
    /**
     * The latest status from a start or update intent; onConfigurationChanged and the cover-image
     * callback use it to redraw without a new intent.
     */
    private int playStatus = NO_STATUS;
    /**
     * True until the first build sends the notice request; an event 0 from that request sets it
     * back, so the next build sends the request again.
     */
    private boolean needsNoticeFetch = true;
    /**
     * Makes the get_Item event fire once per enabled period: buildNotification clears it, and a
     * start intent arriving after a quit or stop sets it again.
     */
    private boolean needsItemTrack = true;

    /**
     * The large and compact custom layouts, created only on the legacy path; the image callback
     * and applyButtonConfig check them for null before use.
     */
    private RemoteViews bigRemoteViews;
    private RemoteViews smallRemoteViews;
    /**
     * Opens getActivityClass(); it is built before either notification path and is required by
     * updateNotification's guard.
     */
    private PendingIntent contentIntent;

    // 旧版布局中上一首/下一首按钮的 alpha
    private int dimAlpha = 60;
    /**
     * Alpha runs from 0 to 255, so a disabled previous or next button drawn at 60 shows at roughly
     * 24 percent opacity, while an enabled one at 255 is fully opaque.
     */
    private int fullAlpha = 255;
    /**
     * The last play state drawn. updateNotification compares it with the new status and skips
     * redrawing unless the state changed or the call is forced.
     */
    private boolean isPlaying;
    /**
     * Button availability stored for onConfigurationChanged, which redraws with these values
     * because it has no intent extras to read.
     */
    private boolean preEnabled = true;
    private boolean nextEnabled = true;

    // Android 7.0+ Notification.Action 按钮
    private Notification.Action closeAction;
    /**
     * These and closeAction above are created lazily, once per service instance, and stay null
     * below Android 7.0.
     */
    private Notification.Action pauseAction;
    private Notification.Action playAction;
    private Notification.Action preAction;
    private Notification.Action nextAction;

    // ======================== 静态控制状态 ========================
    public static int foregroundType = -1;

    // ======================== 静态共享状态 ========================
    private static int activeType = -1;
    /**
     * activeType holds the player type that last handled a start intent, and playerTag holds that
     * type's quit action name. Both are static, so every subclass instance sees them, and only the
     * owning type re-posts the notification.
     */
    private static String playerTag;
    /**
     * textColorCache is filled on the first bitmap request from getDefaultTint, whose result
     * depends on isOppoA33Device having been set first by the style helpers.
     */
    private static ColorStateList textColorCache;
    private static int titleColor;
    private static int messageColor;
    private static boolean isOppoA33Device;

    // ======================== 抽象方法（子类必须实现） ========================

    /**
     * 返回当前播放器的唯一标识，用于区分不同的播放器实例
     */
    public abstract int getPlayerType();

    /** 各播放器独立的 action 字符串（用于区分不同播放器发送的广播 action） */
    public abstract String getStartActionName();
    /**
     * The start, update, quit, stop and foreground names are compared exactly with an incoming
     * intent's action. The play, previous, next and close names are appended to the app package
     * name to form the broadcast actions that the notification buttons send.
     */
    public abstract String getUpdateActionName();
    public abstract String getQuitActionName();
    public abstract String getStopActionName();
    public abstract String getForegroundActionName();
    public abstract String getPlayActionName();
    public abstract String getPreActionName();
    public abstract String getNextActionName();
    public abstract String getCloseActionName();

    /** 点击通知栏时跳转到的 Activity */
    public abstract Class getActivityClass();

    // ======================== Override ========================
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started with intents; binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent changes nothing and falls through to the base return value.
        if (intent != null) {
            String action = intent.getAction();
            StringBuilder sb = new StringBuilder();
            if (intent.getExtras() != null) {
                for (String str : intent.getExtras().keySet()) {
                    sb.append(str).append("=");
                    sb.append(intent.getExtras().get(str)).append(",");
                }
            }

            // 处理最新的intent
            if (getStartActionName().equals(action)) {
                // A start after a quit or stop re-arms the one-time get_Item event.
                if (!enabled) {
                    needsItemTrack = true;
                }

                enabled = true;
                // Reset so that the first, unforced updateNotification inside buildNotification
                // redraws and goes foreground when the status is 3.
                isPlaying = false;
                // When a different player type owned the notification and the shared tag is empty,
                // the previous type's service is started again with its saved type and tag. This
                // is posted to the current handler rather than called directly.
                if (activeType != -1 && STR.isEmptyNull(playerTag)
                        && activeType != getPlayerType()
                        && APP.getCurrHandler() != null) {
                    final int tempType = activeType;
                    final String tempTag = playerTag;
                    APP.getCurrHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            PluginRely.startService(tempType, null, null, tempTag);
                        }
                    });
                }
                int status = intent.getIntExtra(statusKey, 0);
                String title = intent.getStringExtra(titleKey);
                String message = intent.getStringExtra(messageKey);
                String filePath = intent.getStringExtra(coverPathKey);
                String fileUrl = intent.getStringExtra(coverUrlKey);
                boolean hasPre = intent.getBooleanExtra(hasPreKey, true);
                boolean hasNext = intent.getBooleanExtra(hasNextKey, true);
                // Ownership is claimed before building, so the re-post inside buildNotification
                // passes its activeType check.
                activeType = getPlayerType();
                playerTag = getQuitActionName();
                playStatus = status;
                buildNotification(message, title, filePath, fileUrl, status, intent.getExtras(), hasPre, hasNext);
            } else if (getUpdateActionName().equals(action)) {
                int status = intent.getIntExtra(statusKey, 0);
                boolean hasPre = intent.getBooleanExtra(hasPreKey, true);
                boolean hasNext = intent.getBooleanExtra(hasNextKey, true);
                playStatus = status;
                updateNotification(status, false, hasPre, hasNext);
            } else if (getQuitActionName().equals(action)) {
                shutdown();
                enabled = false;
            } else if (getStopActionName().equals(action)) {
                // Keeps the service alive but disables updates and removes the notification
                // through stopForeground(true).
                enabled = false;
                stopPlayingForeground();
            } else if (getForegroundActionName().equals(action)) {
                startPlayingForeground();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the notification together with foreground status when the service is destroyed.
        stopForeground(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A forced redraw with the stored state, so the icons and layouts are re-sent after a
        // configuration change.
        updateNotification(playStatus, true, preEnabled, nextEnabled);
    }

    // ======================== 前台服务 ========================
    private void startPlayingForeground() {
        // Locks are acquired even when this type does not own the notification. Only the owner
        // with a built notification goes foreground and records itself in foregroundType, and any
        // exception is ignored.
        try {
            acquireLocks(APP.getAppContext());
            if (getPlayerType() != activeType) {
                return;
            }
            if (notification != null) {
                startForeground(notificationId, notification);
                foregroundType = getPlayerType();
            }
        } catch (Exception e) {}
    }

    private void stopPlayingForeground() {
        // Clears foregroundType only when this type set it, so stopping one player does not erase
        // another player's claim.
        if (foregroundType == getPlayerType()) {
            foregroundType = -1;
        }
        releaseLocks();
        try {
            // Also removes the notification; failures are ignored.
            super.stopForeground(true);
        } catch (Exception e) {}
    }

    // ======================== 通知栏 ========================

    private void shutdown() {
        stopPlayingForeground();
        this.stopSelf();
    }

    private void updateNotification(int status, boolean force,
            boolean preEnabled, boolean nextEnabled) {
        // There is nothing to update until buildNotification has produced a notification and a
        // content intent, or while the service is disabled.
        if (notificationManager == null || contentIntent == null
                || notification == null || !enabled) {
            return;
        }

        // Status 3 is the only playing state. For example, status 3 after status 2 flips isPlaying
        // to true and redraws, while status 2 after status 1 skips everything below unless force
        // is set.
        boolean newPlaying = (status == 3);
        if (isPlaying != newPlaying || force) {
            isPlaying = newPlaying;
            this.preEnabled = preEnabled;
            this.nextEnabled = nextEnabled;

            // Must choose the same path as buildNotification, since each branch edits only the
            // objects that path created.
            if (needsLegacyLayout() || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // ---- 7.0以下或旧版布局：使用 RemoteViews ----
                if (newPlaying) {
                    // The play slot shows the pause icon while playing and the play icon
                    // otherwise; only the large layout has previous and next buttons to dim.
                    bigRemoteViews.setImageViewResource(R.id.btn_notification_play, R.drawable.img_tts_notification_pause);
                    smallRemoteViews.setImageViewResource(R.id.btn_notification_play, R.drawable.img_tts_notification_pause);
                } else {
                    bigRemoteViews.setImageViewResource(R.id.btn_notification_play, R.drawable.img_tts_notification_play);
                    smallRemoteViews.setImageViewResource(R.id.btn_notification_play, R.drawable.img_tts_notification_play);
                }
                // 更新上一首图标
                bigRemoteViews.setImageViewBitmap(R.id.btn_pre_play,
                        getDrawableBitmapWithAlpha(R.drawable.img_tts_notification_pre,
                                preEnabled ? fullAlpha : dimAlpha));
                // 更新下一首图标
                bigRemoteViews.setImageViewBitmap(R.id.btn_next_play,
                        getDrawableBitmapWithAlpha(R.drawable.img_tts_notification_next,
                                nextEnabled ? fullAlpha : dimAlpha));
            } else {
                // ---- 7.0 及以上：切换 Notification.Action 播放/暂停按钮 ----
                if (notification.actions != null) {
                    // Slot 1 is the play/pause action, given the order pre, pause, next, close
                    // passed to setActions. Swapping it changes only the icon and label, because
                    // both actions send the same play broadcast.
                    notification.actions[1] = newPlaying ? getPauseAction() : getPlayAction();
                }
            }

            // 重新发送前台通知
            synchronized (this) {
                // The notification is re-posted through startForeground rather than the
                // notification manager, and only by the owning type, so a non-owning player does
                // not repost from here.
                try {
                    if (getPlayerType() == activeType) {
                        startForeground(notificationId, notification);
                        foregroundType = getPlayerType();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ======================== 通知栏 ========================
    private void buildNotification(String msg, String title, String coverPath, String coverUrl,
            int status, Bundle bundle, boolean hasPre, boolean hasNext) {
        // A 48 dp square is the size requested for the cover image.
        final int width = Util.dipToPixel2(this, 48);
        final int height = Util.dipToPixel2(this, 48);
        Intent buttonIntent = new Intent();

        Bundle ds = bundle;
        // Player type 3 marks the opening intent with a notification_source extra, creating a
        // bundle if the start intent had no extras.
        if (getPlayerType() == 3) {
            if (bundle == null) {
                ds = new Bundle();
            }
            ds.putString("notification_source", "notification_source");
        }
        buttonIntent.setClass(this, getActivityClass());
        buttonIntent.putExtras(ds);
        // With request code 0 and FLAG_UPDATE_CURRENT, each rebuild replaces the extras of the
        // same pending intent. FLAG_IMMUTABLE keeps the sender from filling in that intent.
        contentIntent = PendingIntent.getActivity(this, 0, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (needsLegacyLayout() || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // === 7.0以下或旧版布局：使用 RemoteViews ===
            bigRemoteViews = new RemoteViews(getPackageName(), R.layout.tts_notification_bar);
            smallRemoteViews = new RemoteViews(getPackageName(), R.layout.tts_notification_bar_small);

            // RemoteViews 绑定按钮点击
            bigRemoteViews.setOnClickPendingIntent(R.id.btn_notification_play,
                    PendingIntent.getBroadcast(this, 0, new Intent(APP.getPackageName() + getPlayActionName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            // Every button broadcast uses request code 0 but a different action, so they remain
            // separate pending intents. The play button sends the same play action whether its
            // icon shows play or pause.
            bigRemoteViews.setOnClickPendingIntent(R.id.btn_pre_play,
                    PendingIntent.getBroadcast(this, 0, new Intent(APP.getPackageName() + getPreActionName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            bigRemoteViews.setOnClickPendingIntent(R.id.btn_next_play,
                    PendingIntent.getBroadcast(this, 0, new Intent(APP.getPackageName() + getNextActionName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            bigRemoteViews.setTextViewText(R.id.tex_notification_titile, title);
            bigRemoteViews.setTextViewText(R.id.tex_notification_msg, msg);
            smallRemoteViews.setOnClickPendingIntent(R.id.btn_notification_play,
                    PendingIntent.getBroadcast(this, 0, new Intent(APP.getPackageName() + getPlayActionName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            smallRemoteViews.setTextViewText(R.id.tex_notification_titile, title);
            smallRemoteViews.setTextViewText(R.id.tex_notification_msg, msg);

            // The channel is set below through setChannelId rather than through this constructor.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setSmallIcon(Util.getNotificationIconId()).setContentTitle(title).setContentText(msg);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setContent(smallRemoteViews);
                // On Xiaomi, the large layout becomes the expanded view and the compact layout
                // stays collapsed. Elsewhere, setCustomContentView replaces the compact content
                // view with the large layout.
                if (OAIDRom.isXiaomi()) {
                    builder.setCustomBigContentView(bigRemoteViews);
                } else {
                    builder.setCustomContentView(bigRemoteViews);
                }
            } else {
                builder.setContent(smallRemoteViews);
            }
            builder.setOngoing(true).setPriority(Notification.PRIORITY_MAX)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setAutoCancel(false)
                    .setContentIntent(contentIntent)
                    .setChannelId(NotificationChannels.getChannelId(2));
            notification = builder.build();
            // Styles are applied after build() to the same RemoteViews objects that
            // updateNotification later edits and re-posts.
            AudioNotificationServiceBase.applyAllButtonStyles(bigRemoteViews);
            AudioNotificationServiceBase.applyPauseStyle(smallRemoteViews);
            // The cover loads asynchronously from the URL or the local path. On success, each
            // existing layout gets a square crop with 3 dp rounded corners, followed by a forced
            // redraw using the current playStatus but the hasPre/hasNext captured at this build.
            // Errors leave the layout's default cover.
            VolleyLoader.getInstance().get(coverUrl, coverPath, new ImageListener() {
                @Override
                public void onResponse(ImageContainer response, boolean isFromMemory) {
                    if (BM.isRecycle(response.mBitmap)) {
                        return;
                    }
                    if (bigRemoteViews == null && smallRemoteViews == null) {
                        return;
                    }
                    if (bigRemoteViews != null) {
                        bigRemoteViews.setImageViewBitmap(R.id.img_notification_cover,
                                TtsUtils.cropSquareRounded(response.mBitmap, Util.dipToPixel2(3)));
                    }
                    if (smallRemoteViews != null) {
                        smallRemoteViews.setImageViewBitmap(R.id.img_notification_cover,
                                TtsUtils.cropSquareRounded(response.mBitmap, Util.dipToPixel2(3)));
                    }
                    updateNotification(playStatus, true, hasPre, hasNext);
                }

                @Override
                public void onErrorResponse(ErrorVolley error) {}
            }, width, height);
        } else {
            // === 7.0 及以上：MediaStyle 通知，依次添加上一首/播放暂停/下一首/关闭按钮 ===
            final Notification.Action action1 = getPreAction();
            final Notification.Action action2 = getPauseAction();
            final Notification.Action action3 = getNextAction();
            final Notification.Action action4 = getCloseAction();

            Notification.Builder builder = new Notification.Builder(this)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setSmallIcon(Util.getNotificationIconId())
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setActions(action1, action2, action3, action4)
                    .setContentIntent(contentIntent)
                    .setStyle(new Notification.MediaStyle().setShowActionsInCompactView(0, 1, 2))
                    .setColor(Color.parseColor("#FFFFFF"));
            // Notification channels exist only from Android 8.0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(NotificationChannels.getChannelId(2));
            }
            notification = builder.build();
        }

        // Assigned before updateNotification, whose guard requires it to be non-null.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Not forced: after a start intent resets isPlaying, this call redraws and goes foreground
        // only when the status is 3.
        updateNotification(status, false, hasPre, hasNext);

        // The notice request is sent once; later builds reuse the stored response on the new
        // layouts. When a layout is null, applyButtonConfig returns early for it.
        if (needsNoticeFetch) {
            fetchNoticeConfig();
            needsNoticeFetch = false;
        } else if (buttonConfig != null) {
            applyButtonConfig(buttonConfig, smallRemoteViews);
            applyButtonConfig(buttonConfig, bigRemoteViews);
        }

        // 上报埋点
        if (needsItemTrack) {
            // Reports that the notification item was shown. If putting a field fails, the event is
            // still sent with the fields added so far.
            JSONObject trackData = new JSONObject();
            try {
                trackData.put("item_type", "book");
                putSensorsInfo(getPlayerType(), trackData);
            } catch (JSONException e) {}
            MineRely.sensorsTrack("get_Item", trackData);
            needsItemTrack = false;
        }
    }

    // ======================== 跳转行为 ========================
    private void applyButtonConfig(JSONObject data, RemoteViews remoteViews) {
        // Stored before the checks, so a response that arrives while disabled, or before any
        // layout exists, is still reused by the next build.
        buttonConfig = data;
        if (!enabled) return;
        if (remoteViews == null) return;
        if (data == null) return;
        JSONObject config = data.optJSONObject("buttonConf");
        if (config == null) return;

        String content = config.optString("content");
        String url = config.optString("url");
        int jumpType = config.optInt("jumpType");
        // The extra button is hidden when content is empty, and its click is removed when the URL
        // is empty. Otherwise a click opens EventActivity carrying the click tracking data.
        remoteViews.setViewVisibility(R.id.id_action, TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        remoteViews.setTextViewText(R.id.id_action, content);
        if (TextUtils.isEmpty(url)) {
            remoteViews.setOnClickPendingIntent(R.id.id_action, null);
        } else {
            JSONObject eventData = new JSONObject();
            try {
                eventData.put("button", content);
                eventData.put("item_type", "button");
                putSensorsInfo(getPlayerType(), eventData);
            } catch (JSONException e) {}
            remoteViews.setOnClickPendingIntent(R.id.id_action,
                    buildJumpIntent(this, jumpType, url, eventData));
        }
        // The owning type re-posts so the edited layout takes effect, and startPlayingForeground
        // then takes the locks and posts again. Because this runs once per layout, one response
        // posts several times.
        if (getPlayerType() == activeType) {
            startForeground(notificationId, notification);
            foregroundType = getPlayerType();
            startPlayingForeground();
        }
    }

    /**
     * jumpType doubles as the request code, so buttons with different jump types get distinct
     * pending intents, while the same jump type replaces the earlier extras. EventActivity
     * receives the event id click_Item, the event data as a JSON string, the jump type and the
     * URL.
     */
    private PendingIntent buildJumpIntent(Context context, int jumpType, String jumpUrl, JSONObject eventData) {
        Intent intent = new Intent();
        intent.setClass(context, EventActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("eventData", eventData.toString());
        intent.putExtra("eventId", "click_Item");
        intent.putExtra("jumpType", jumpType);
        intent.putExtra("jumpUrl", jumpUrl);
        return PendingIntent.getActivity(context, jumpType, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * 点击按钮时的埋点上报
     */
    public static void trackButtonClick(int playerType, String content) {
        // Builds the same fields that the notification's own button packs for click_Item, using
        // the given player type, and sends the event directly.
        JSONObject eventData = new JSONObject();
        try {
            eventData.put("button", content);
            eventData.put("item_type", "button");
            putSensorsInfo(playerType, eventData);
        } catch (JSONException e) {}
        MineRely.sensorsTrack("click_Item", eventData);
    }

    private static void putSensorsInfo(int playerType, JSONObject eventData) throws JSONException {
        // Every event carries block "item" and a position text naming the system notification bar.
        eventData.put("block", "item");
        eventData.put("position", "系统通知栏");
        // Type 3 reads the book id and current chapter index from the live TTS state, falling back
        // to the saved state. Type 2 reads the current chapter of the listening player. Other
        // types add no item fields.
        if (playerType == 3) {
            eventData.put("content", "TTS播放器");
            TTSSaveBean bean = TtsEntryUtils.buildSaveBean();
            if (bean == null) {
                bean = TtsUtils.loadSavedBean();
            }
            if (bean != null) {
                eventData.put("item_id", bean.getBookID());
                eventData.put("chapters_id", bean.getCurChapterIndex());
            }
        } else if (playerType == 2) {
            eventData.put("content", "听书播放器");
            ChapterBean chapterBean = PlayerController2.getInstance().getCurrentChapter();
            if (chapterBean != null) {
                eventData.put("item_id", chapterBean.getBookId());
                eventData.put("chapters_id", chapterBean.getChapterId());
            }
        }
    }

    // ======================== 获取 Notification.Action ========================
    public static boolean needsLegacyLayout() {
        // Any device not detected as MIUI 10 or newer gets the custom RemoteViews layouts even on
        // Android 7.0 and above. The MediaStyle path needs this to be false and Android 7.0 or
        // newer.
        return !Util.isAboveMIUI10();
    }

    private static boolean checkOppoA33Device() {
        // Compares the model exactly after upper-casing, so "oppo a33" matches but "OPPO A33f"
        // does not.
        String[] models = new String[]{"OPPO A33"};
        String deviceModel = DeviceInfor.mModelNumber;
        if (!TextUtils.isEmpty(deviceModel)) {
            deviceModel = deviceModel.toUpperCase();
            for (int i = 0; i < models.length; i++) {
                if (TextUtils.equals(deviceModel, models[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    private Notification.Action getPreAction() {
        // Each action is built once per service instance and is null below Android 7.0, where the
        // legacy path never asks for it.
        if (preAction == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            preAction = new Notification.Action(R.drawable.img_tts_notification_pre_emui, "Pre",
                    PendingIntent.getBroadcast(this, 0, new Intent(APP.getPackageName() + getPreActionName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return preAction;
    }

    private Notification.Action getPlayAction() {
        if (playAction == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            playAction = new Notification.Action(R.drawable.play, "Play",
                    PendingIntent.getBroadcast(this, 0, new Intent(APP.getPackageName() + getPlayActionName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return playAction;
    }

    private Notification.Action getPauseAction() {
        if (pauseAction == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Pause and play send the same play broadcast and differ only in icon and label.
            pauseAction = new Notification.Action(R.drawable.pause, "Pause",
                    PendingIntent.getBroadcast(this, 0, new Intent(APP.getPackageName() + getPlayActionName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return pauseAction;
    }

    private Notification.Action getNextAction() {
        if (nextAction == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            nextAction = new Notification.Action(R.drawable.img_tts_notification_next_emui, "Next",
                    PendingIntent.getBroadcast(this, 0, new Intent(APP.getPackageName() + getNextActionName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return nextAction;
    }

    private Notification.Action getCloseAction() {
        if (closeAction == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            closeAction = new Notification.Action(R.drawable.notification_close, "Close",
                    PendingIntent.getBroadcast(this, 0, new Intent(APP.getPackageName() + getCloseActionName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return closeAction;
    }

    // ======================== 资源获取 ========================
    private static ColorStateList getThemeTextColor(boolean small) {
        // Reads android:textColor from the NotificationTitle style when small is true, otherwise
        // from NotificationInfo, and recycles the TypedArray after reading the color.
        final int[] attrs = {android.R.attr.textColor};
        int resid = small ? R.style.NotificationTitle : R.style.NotificationInfo;
        TypedArray ta = APP.getAppContext().getTheme().obtainStyledAttributes(resid, attrs);
        ColorStateList stateList = ta.getColorStateList(0);
        ta.recycle();
        return stateList;
    }

    private static ColorStateList getDefaultTint() {
        // Returns white for the matched device model. Otherwise, Android 4.4 and lower use the
        // NotificationInfo color and later versions use NotificationTitle.
        if (isOppoA33Device) {
            return ColorStateList.valueOf(Color.WHITE);
        } else {
            return Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT
                    ? getThemeTextColor(false) : getThemeTextColor(true);
        }
    }

    public static void applyPauseStyle(RemoteViews remoteViews) {
        // Detection runs on every call, before the null check, so isOppoA33Device is current
        // before getDrawableBitmap first fills textColorCache.
        isOppoA33Device = checkOppoA33Device();
        if (remoteViews == null) return;
        if (isOppoA33Device) {
            titleColor = Color.WHITE;
            messageColor = Color.WHITE;
            remoteViews.setTextColor(R.id.tex_notification_titile, titleColor);
            remoteViews.setTextColor(R.id.tex_notification_msg, messageColor);
        }
        // The layout starts with the pause icon until updateNotification redraws the play slot.
        remoteViews.setImageViewBitmap(R.id.btn_notification_play, getDrawableBitmap(R.drawable.img_tts_notification_pause));
    }

    public static void applyAllButtonStyles(RemoteViews remoteViews) {
        // Uses the same detection and white text as applyPauseStyle, and also sets the previous
        // and next icons that only the large layout has.
        isOppoA33Device = checkOppoA33Device();
        if (remoteViews == null) return;
        if (isOppoA33Device) {
            titleColor = Color.WHITE;
            messageColor = Color.WHITE;
            remoteViews.setTextColor(R.id.tex_notification_titile, titleColor);
            remoteViews.setTextColor(R.id.tex_notification_msg, messageColor);
        }
        remoteViews.setImageViewBitmap(R.id.btn_pre_play, getDrawableBitmap(R.drawable.img_tts_notification_pre));
        remoteViews.setImageViewBitmap(R.id.btn_next_play, getDrawableBitmap(R.drawable.img_tts_notification_next));
        remoteViews.setImageViewBitmap(R.id.btn_notification_play, getDrawableBitmap(R.drawable.img_tts_notification_pause));
    }

    public static Bitmap getDrawableBitmap(int drawableId) {
        // The cached tint is filled on first use.
        if (textColorCache == null) textColorCache = getDefaultTint();
        Drawable drawable = ContextCompat.getDrawable(APP.getAppContext(), drawableId);
        return BM.drawableToBitmap(drawable);
    }

    public static Bitmap getDrawableBitmapWithAlpha(int drawableId, int alpha) {
        if (textColorCache == null) textColorCache = getDefaultTint();
        Drawable drawable = ContextCompat.getDrawable(APP.getAppContext(), drawableId);
        // Alpha from 0 to 255 is set on the drawable before conversion, for example 60 for a
        // disabled button and 255 for an enabled one.
        drawable.setAlpha(alpha);
        return BM.drawableToBitmap(drawable);
    }

    // ======================== 网络 ========================
    public void fetchNoticeConfig() {
        HttpChannel httpChannel = new HttpChannel();
        // Event 0 re-arms the request for the next build, and only event 5 is parsed. A response
        // code other than 0 throws, and that exception is swallowed like a parse error, leaving
        // the button config as it was.
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel child, int event, Object data) {
                if (event == 0) {
                    needsNoticeFetch = true;
                    return;
                }
                if (event != 5) return;
                try {
                    JSONObject json = new JSONObject(String.valueOf(data));
                    int code = json.optInt("code", -1);
                    if (code != 0) {
                        throw new JSONCodeException(code, json.optString("msg"));
                    }
                    final JSONObject result = json.optJSONObject("body");
                    // The body is applied on the UI thread to both layouts, which also re-posts
                    // the notification when this type is the owner.
                    PluginRely.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applyButtonConfig(result, bigRemoteViews);
                            applyButtonConfig(result, smallRemoteViews);
                        }
                    });
                } catch (Exception ex) {}
            }
        });
        // The query carries usr, the sign parameters added by addSignParam and type 2;
        // appendURLParam then adds further app parameters to the final URL.
        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(params);
        params.put("type", "2");
        String url = URL.URL_BROWSER_NOTICE_BAR + QueryStringBuilder.buildQuery(params, "usr");
        String finalUrl = PluginRely.appendURLParam(url);
        httpChannel.getUrlString(finalUrl);
    }

    // ======================== WakeLock ========================
    public synchronized void acquireLocks(Context context) {
        // A partial wake lock keeps the CPU running, and a high-performance Wi-Fi lock keeps Wi-Fi
        // active. Each lock is created once and acquired only if not already held, so repeated
        // foreground calls do not stack acquisitions.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (wakeLock == null) {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "zyWakeLock");
        }
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        if (wifiLock == null) {
            wifiLock = ((WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE))
                    .createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "zyTrPlayWifiLock");
        }
        if (wifiLock != null && !wifiLock.isHeld()) {
            wifiLock.acquire();
        }
    }

    public synchronized void releaseLocks() {
        // Releases and drops each held lock so the next acquireLocks creates new ones; a lock that
        // is not held is left as it is.
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
            wifiLock = null;
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
