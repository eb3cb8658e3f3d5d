/*
 * Singleton facade that forwards each call to PlayerController2. playChapter first copies
 * showDialog onto the task, so the controller sees the current setting.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.voice.entity.ChapterBean;

import java.util.ArrayList;

/**
 * 有声书服务（VoiceService）收到的指令转给播放控制器
 */
public class VoicePlayerManager {

    private static final VoicePlayerManager INSTANCE = new VoicePlayerManager();

    /** 播放收费章节时弹付费引导 */
    public boolean showDialog = true;

    public static VoicePlayerManager getInstance() {
        return INSTANCE;
    }

    public void playChapter(ChapterBean task, boolean preview, String sceneSource) {
        // The task must be non-null, because it is written before forwarding.
        task.needPlayFeeGuide = showDialog;
        PlayerController2.getInstance().playChapter(task, preview, sceneSource);
    }

    /** 当前章节里前后移动（task.seekBy） */
    public void setChapter(ChapterBean task) {
        // A null task is ignored here.
        if (task != null) {
            PlayerController2.getInstance().seekChapter(task);
        }
    }

    public void setPlaylist(ArrayList<ChapterBean> list, String name) {
        PlayerController2.getInstance().setChapterList(list, name);
    }

    public void setSpeed(float speed) {
        PlayerController2.getInstance().setSpeed(speed);
    }

    public void pause() {
        PlayerController2.getInstance().pause();
    }

    public void stop() {
        PlayerController2.getInstance().stop();
    }
}
