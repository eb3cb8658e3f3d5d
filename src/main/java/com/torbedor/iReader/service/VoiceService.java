/*
 * Voice chapter playback service that supplies its base class with a player type, notification
 * action names and the player activity, and turns start intents into VoicePlayerManager calls.
 * onStartCommand handles play, pause, speed, stop and seek actions itself, then always hands the
 * intent to the base class, which deals with the rest. Playback state lives in the
 * VoicePlayerManager singleton, not in this service.
 */
package com.torbedor.iReader.service;

import android.content.Intent;

import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.VoicePlayerManager;

import java.util.ArrayList;

@VersionCode(750)
public class VoiceService extends AudioNotificationServiceBase {
    public static final String TAG = "VoiceService";
    /**
     * Also returned as the player type, so both values are 2.
     */
    public static final int NOTIFICATION_ID = 2;
    /**
     * These actions use lower-case "ireader" while the notification actions below use "iReader";
     * matching is exact, so the two sets never coincide.
     */
    public static final String ACTION_PLAY = "com.torbedor.ireader.voice.play";
    public static final String ACTION_PAUSE = "com.torbedor.ireader.voice.pause";
    public static final String ACTION_SPEED = "com.torbedor.ireader.voice.speed";
    public static final String ACTION_SEEK_BY = "com.torbedor.ireader.voice.seekby";
    public static final String ACTION_SET_PLAYLIST = "com.torbedor.ireader.voice.setplaylist";
    public static final String ACTION_STOP = "com.torbedor.ireader.voice.stop";
    /**
     * This action and the four after it have no case in the switch; they reach the base class
     * through the getters below.
     */
    public static final String ACTION_STOP_FOREGROUND = "com.torbedor.ireader.voice.stopforground";
    public static final String ACTION_START_FOREGROUND = "com.torbedor.ireader.voice.startforground";
    public static final String ACTION_CLEAR_NOTIFICATION = "com.torbedor.ireader.voice.clearnotification";
    public static final String ACTION_UPDATE_NOTIFICATION = "com.torbedor.ireader.voice.updatenotification";
    public static final String ACTION_SHOW_NOTIFICATION = "com.torbedor.ireader.voice.shownotification";
    @Override
    public int getPlayerType() {
        return NOTIFICATION_ID;
    }

    // 通知栏关闭 行为
    @Override
    public String getCloseActionName() {
        return "com.torbedor.iReader.voice.media.exit";
    }

    // 通知栏播放|停止 行为
    @Override
    public String getPlayActionName() {
        return "com.torbedor.iReader.voice.media.play";
    }

    // 通知栏上一章 行为
    @Override
    public String getPreActionName() {
        return "com.torbedor.iReader.voice.media.pre";
    }

    // 通知栏下一章 行为
    @Override
    public String getNextActionName() {
        return "com.torbedor.iReader.voice.media.next";
    }

    // 通知栏显示 行为
    @Override
    public String getForegroundActionName() {
        return ACTION_START_FOREGROUND;
    }

    // 通知栏隐藏 行为
    @Override
    public String getStopActionName() {
        return ACTION_STOP_FOREGROUND;
    }

    // 滑出通知栏 行为
    @Override
    public String getQuitActionName() {
        return ACTION_CLEAR_NOTIFICATION;
    }

    // 通知栏更新 行为
    @Override
    public String getUpdateActionName() {
        return ACTION_UPDATE_NOTIFICATION;
    }

    // 启动服务 行为
    @Override
    public String getStartActionName() {
        return ACTION_SHOW_NOTIFICATION;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Intents sent here need an action, since switching on a null String throws
            // NullPointerException.
            switch (action) {
                case ACTION_PAUSE:
                    handlePause(intent);
                    break;
                case ACTION_PLAY:
                    handlePlay(intent);
                    break;
                case ACTION_SPEED:
                    handleSpeed(intent);
                    break;
                case ACTION_STOP:
                    handleStop(intent);
                    break;
                case ACTION_SEEK_BY:
                    handleSeekBy(intent);
                    break;
                default:
                    break;
            }
        }
        // Runs for every intent, including a null one or an unmatched action, so the base class
        // also sees the handled actions and chooses the return value.
        return super.onStartCommand(intent, flags, startId);

    }

    private void handleSeekBy(Intent intent) {
        // The "task" extra is passed on without a null check.
        ChapterBean task = (ChapterBean) intent.getSerializableExtra("task");
        VoicePlayerManager.getInstance().setChapter(task);
    }

    private void handleStop(Intent intent) {
        VoicePlayerManager.getInstance().stop();
    }

    /**
     * Reads a chapter list from "list" and a string from "name" and hands both to the manager.
     */
    private void handleSetPlaylist(Intent intent) {
        ArrayList<ChapterBean> list = (ArrayList<ChapterBean>) intent.getSerializableExtra("list");
        String order = intent.getStringExtra("name");
        VoicePlayerManager.getInstance().setPlaylist(list, order);
    }

    private void handleSpeed(Intent intent) {
        // A missing "speed" extra gives normal speed 1.0f.
        float speed = intent.getFloatExtra("speed", 1.0f);
        VoicePlayerManager.getInstance().setSpeed(speed);
    }

    private void handlePlay(Intent intent) {
        ChapterBean task = (ChapterBean) intent.getSerializableExtra("task");
        boolean showDialog = intent.getBooleanExtra("showDialog", true);
        // Set before playback starts so that this playChapter call uses it; a missing extra means
        // true.
        VoicePlayerManager.getInstance().showDialog = showDialog;
        String sceneSource = intent.getStringExtra("sceneSource");
        // With no task, playback is skipped and an error is logged, but showDialog has already
        // been updated.
        if (task != null) {
            VoicePlayerManager.getInstance().playChapter(task, false, sceneSource);
        } else {
            LOG.E(TAG, "播放任务为空,无法执行播放");
        }
    }

    private void handlePause(Intent intent) {
        VoicePlayerManager.getInstance().pause();
    }

    @Override
    public Class getActivityClass() {
        return ClubPlayerActivity.class;
    }
}
