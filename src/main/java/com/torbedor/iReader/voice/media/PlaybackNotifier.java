/*
 * Keeps the audio playback notification in step by sending Bundles to a service through
 * PluginRely.startService, and turns the notification's button broadcasts into PlayerController2
 * commands. The eagerly built singleton registers its receiver on the application context once,
 * for package-prefixed play, exit, previous and next actions plus screen-on. showNotification
 * caches every field it sends and clears stopped. exit sets stopped, resets the cached ids to -1
 * and clears the notification; after that, updateStatus does nothing until showNotification runs
 * again. On screen-on the cached fields are resent, so they must match the last notification
 * shown.
 */
package com.torbedor.iReader.voice.media;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dj.cihuai.R;
import com.dj.cihuai.floatview.FloatClickTracker;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.service.AudioNotificationServiceBase;
import com.torbedor.iReader.service.VoiceService;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.voice.down.DownloadStatus;
import com.torbedor.iReader.voice.entity.ChapterBean;

import java.util.HashMap;

public class PlaybackNotifier {
    /**
     * 播放
     */
    private static final String PLAY = "com.torbedor.iReader.voice.media.play";
    /**
     * 退出
     */
    private static final String EXIT = "com.torbedor.iReader.voice.media.exit";
    /**
     * 上一首
     */
    private static final String PREVIOUS = "com.torbedor.iReader.voice.media.pre";
    /**
     * 下一首
     */
    private static final String NEXT = "com.torbedor.iReader.voice.media.next";
    @SuppressLint("StaticFieldLeak")
    private static PlaybackNotifier instance = new PlaybackNotifier();
    private Context context;
    private int status;

    private int albumId;
    private int reqType;

    private String coverUrl;
    private String title;
    private String message;

    /**
     * True from exit until the next showNotification; it gates updateStatus and the screen-on
     * repost.
     */
    private volatile boolean stopped;

    private BroadcastReceiver receiver = new NotificationReceiver();

    private PlaybackNotifier() {
        context = APP.getAppContext();
        IntentFilter filter = new IntentFilter();
        // These package-prefixed strings must match the ones NotificationReceiver builds when it
        // compares the incoming action.
        filter.addAction(APP.getPackageName() + PLAY);
        filter.addAction(APP.getPackageName() + EXIT);
        filter.addAction(APP.getPackageName() + PREVIOUS);
        filter.addAction(APP.getPackageName() + NEXT);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        context.registerReceiver(receiver, filter);
    }

    public static PlaybackNotifier getInstance() {
        return instance;
    }

    /**
     * type:27=付费有声 play=0停止 1=播放 描述：点击该栏内的播放/暂停播放按钮。
     */
    private void reportPlayEvent(int type, String album_id, int play, int contentId, String bookName) {
        String cli_res_id = String.valueOf(contentId);
        String cli_res_name = bookName;
        AudioNotificationServiceBase.trackButtonClick(2, play != 0 ? "播放" : "暂停");
        // album_id is built from an int at every call below, so parseInt succeeds; play_mode is
        // local only when the download status is FINISH, otherwise online.
        DownloadStatus downloadStatus = PluginRely.getDownloadStatus(Integer.parseInt(album_id), contentId, type);
        String actionType = play != 0 ? "play" : "stop";

        EventMapData data = new EventMapData();
        // Type 27 is reported as knowledge_pay and any other type as treader; a nonzero play
        // reports play and zero reports stop.
        data.biz_type = type == 27 ? "knowledge_pay" : "treader";
        data.page_type = "notice_bar";
        data.cli_res_type = "play";
        data.cli_res_id = cli_res_id;
        data.cli_res_name = cli_res_name;

        HashMap<String, String> map = new HashMap<>();
        map.put("album_id", album_id);
        map.put("type", actionType);
        map.put("play_mode", downloadStatus != DownloadStatus.FINISH ? "online" : "local");
        data.ext = map;
        PluginRely.clickEvent(data);
    }

    public void updateStatus(int state) {
        // Tracking runs before the stopped check, so it still happens after exit.
        FloatClickTracker.track();
        if (stopped)
            return;
        // Only the status changes; ids, title, message and cover stay as the last showNotification
        // set them.
        status = state;
        Bundle b = new Bundle();
        b.putInt("status", state);

        b.putBoolean("hasPre", PlayerController2.getInstance().hasPreviousChapter());
        b.putBoolean("hasNext", PlayerController2.getInstance().hasNextChapter());
        PluginRely.startService(2, context, b,
                "com.torbedor.ireader.voice.updatenotification");

    }

    public void exit() {
        stopped = true;
        // Any exception from stopping or from starting the clearing service is swallowed, so the
        // ids below are still reset.
        try {
            PlayerController2.getInstance().stop();
            PluginRely.startService(2, context, null,
                    "com.torbedor.ireader.voice.clearnotification");
        } catch (Exception e) {
        }
        // -1 makes isCurrent false for real ids and blocks the screen-on repost, which needs
        // albumId above 0.
        this.albumId = -1;
        this.reqType = -1;
    }

    public void showNotification(int albumId, String coverUrl, String title, String message, int status, int reqType) {
        this.albumId = albumId;
        this.reqType = reqType;
        this.coverUrl = coverUrl;
        this.title = title;
        this.message = message;
        this.status = status;
        // Clearing stopped here lets updateStatus work again after an exit.
        stopped = false;
        Bundle b = new Bundle();
        b.putInt("albumId", albumId);
        b.putInt("reqType", reqType);
        b.putInt("plugin_version", 0);
        b.putString("title", title);
        b.putString("message", message);
        b.putString("coverpath", PATH.getCover(coverUrl));
        b.putString("coverurl", coverUrl);
        b.putInt("status", status);
        b.putBoolean("hasPre", PlayerController2.getInstance().hasPreviousChapter());
        b.putBoolean("hasNext", PlayerController2.getInstance().hasNextChapter());
        PluginRely.startService(2, context, b, "com.torbedor.ireader.voice.shownotification");

    }

    public boolean isCurrent(int albumId, int reqType) {
        return (this.albumId == albumId && this.reqType == reqType);
    }

    private class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            PlayerController player = PlayerController2.getInstance();
            ChapterBean bean = player.getCurrentChapter();
            // With no current chapter every action is ignored, exit and screen-on included.
            if (null == bean)
                return;
            int stat = player.getPlayState();
            String action = intent.getAction();
            if ((APP.getPackageName() + PLAY).equals(action)) {
                // The switch reads the player's state, not the cached status: 0 or 4 start the
                // voice service with a new chapter, 3 pauses, 1 stops, 5 opens the player screen,
                // and any other state does nothing.
                switch (stat) {
                    case 0:
                    case 4:
                        // Only book id, chapter id and type are copied, and percent is set to
                        // -1.0.
                        ChapterBean newBean = new ChapterBean();
                        newBean.mBookId = bean.mBookId;
                        newBean.mChapterId = bean.mChapterId;
                        newBean.mType = bean.mType;
                        newBean.percent = -1.0F;
                        Intent audioIntent = new Intent(context, VoiceService.class);
                        audioIntent.putExtra("task", newBean);
                        audioIntent.setAction("com.torbedor.ireader.voice.play");
                        context.startService(audioIntent);
                        // albumId here is the cached notification album, not bean.mBookId.
                        SensorsDataHelper.trackNotificationVoiceClick(albumId,"play","voice");
                        reportPlayEvent(bean.mType, String.valueOf(bean.mBookId),
                                1, bean.mChapterId, bean.mChapterName);
                        break;
                    case PlayStates.STATE_OPEN:
                        openPlayer(bean);
                        break;
                    case 3:
                        player.pause();
                        SensorsDataHelper.trackNotificationVoiceClick(albumId,"pause","voice");
                        reportPlayEvent(bean.mType, String.valueOf(bean.mBookId),
                                0, bean.mChapterId, bean.mChapterName);
                        break;
                    case 1:
                        player.stop();
                        SensorsDataHelper.trackNotificationVoiceClick(albumId,"pause","voice");
                        reportPlayEvent(bean.mType, String.valueOf(bean.mBookId),
                                0, bean.mChapterId, bean.mChapterName);
                        break;
                }
            } else if ((APP.getPackageName() + EXIT).equals(action))
                exit();
            else if ((APP.getPackageName() + PREVIOUS).equals(action)) {
                // previous and next always reach the player; only the tracking call needs a
                // positive cached albumId.
                if (albumId > 0) {
                    SensorsDataHelper.trackNotificationVoiceClick(albumId,"pre","voice");
                }
                player.previous();
            } else if ((APP.getPackageName() + NEXT).equals(action)) {
                if (albumId > 0) {
                    SensorsDataHelper.trackNotificationVoiceClick(albumId,"next","voice");
                }
                player.next();
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                if (!stopped && albumId > 0) {
                    showNotification(albumId, coverUrl, title, message, status, reqType);
                }
            }
        }

        private void openPlayer(ChapterBean task) {
            // Without a current activity nothing is opened.
            if (APP.getCurrActivity() == null)
                return;
            Intent intent = new Intent(PlaybackNotifier.this.context, ClubPlayerActivity.class);
            intent.putExtra("albumId", task.mBookId);
            intent.putExtra("reqType", task.mType);
            intent.putExtra("plugin_version", 0);
            APP.getCurrActivity().startActivity(intent);
            // The animation follows the cached reqType, not task.mType: 0 slides in from the left,
            // any other value from the bottom.
            Util.overridePendingTransition(APP.getCurrActivity(),
                    reqType == 0 ? R.anim.push_left_in : R.anim.push_bottom_in, R.anim.anim_none);
        }

    }

}
