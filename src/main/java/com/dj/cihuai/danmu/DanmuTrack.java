/*
 * Schedules and draws scrolling comments in one horizontal track. addDanmu and insertDanmu give
 * each comment a start time on a track clock that now() derives from elapsed and resumeAt. draw
 * turns each comment's time since its start into an x position and drops comments that have left
 * the screen. The resume, pause, unpause and stop methods move or reset that clock.
 */
package com.dj.cihuai.danmu;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import com.dj.cihuai.util.DanmuUtils;
import com.torbedor.iReader.cartoon.danmu.model.Danmu;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条弹幕轨道：轨道里的弹幕依次从右向左飘过，每条用时 duration 毫秒，相邻两条至少相隔 delay 毫秒。
 * 时间只在播放时走；暂停（pauseTrack）时停住，停止（stopTrack）时清空。
 */
public class DanmuTrack {
    private View view;
    private final long duration;
    private final long delay;
    private final List<Danmu> danmus = new ArrayList<>();
    /** 每条弹幕开始飘的时刻（轨道时间） */
    private final List<Long> startTimes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int trackTop;
    private int trackBottom;
    private int scrollY;

    private boolean playing;
    private boolean paused;
    /** 已走过的轨道时间；播放中时再加上 resumeAt 以来的时长 */
    private long elapsed;
    private long resumeAt;

    public DanmuTrack(View view, long duration, long delay) {
        this.view = view;
        this.duration = duration;
        this.delay = delay;
        paint.setColor(Color.WHITE);
        paint.setTextSize(DanmuUtils.trackHeight * 0.6f);
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
    }

    private long now() {
        // The track clock adds the uptime since resumeAt to elapsed only while playing and not
        // paused; otherwise it stays frozen. For example, elapsed 2000, resumed at uptime 10000,
        // read at 10500 gives 2500.
        return playing && !paused ? elapsed + (SystemClock.uptimeMillis() - resumeAt) : elapsed;
    }

    public synchronized List<Danmu> getDanmus() {
        return danmus;
    }

    /** 排在轨道最后：在上一条开始 delay 毫秒后才开始 */
    public synchronized void addDanmu(Danmu danmu) {
        // With delay 500, a last start of 3000 and now 3200 give 3500; if now is 4000 the comment
        // starts at 4000. An empty track starts its first comment no earlier than delay.
        long start = Math.max(now(), startTimes.isEmpty() ? delay : startTimes.get(startTimes.size() - 1) + delay);
        danmus.add(danmu);
        startTimes.add(start);
        invalidate();
    }

    /** 自己刚发的弹幕：立即开始 */
    public synchronized void insertDanmu(Danmu danmu) {
        danmus.add(danmu);
        // Starts at the current clock, so the next addDanmu is queued at least delay after this
        // one.
        startTimes.add(now());
        invalidate();
    }

    public void updateBounds(int top, int trackTopOffset, int bottom, int trackBottomOffset) {
        this.trackTop = trackTopOffset;
        this.trackBottom = trackBottomOffset;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void seekTo(int scrollY) {
        this.scrollY = scrollY;
        invalidate();
    }

    public synchronized void resumeTrack() {
        if (!playing) {
            playing = true;
            paused = false;
            resumeAt = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    public synchronized void pauseTrack() {
        if (playing && !paused) {
            // Freezes the clock at its current value before paused stops now() from adding uptime.
            elapsed = now();
            paused = true;
        }
    }

    public synchronized void unpauseTrack() {
        if (playing && paused) {
            paused = false;
            // Moves the reference point to now so the paused span is not counted.
            resumeAt = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    public synchronized void stopTrack() {
        playing = false;
        paused = false;
        elapsed = 0;
        danmus.clear();
        startTimes.clear();
    }

    public synchronized void draw(Canvas canvas) {
        if (view == null || danmus.isEmpty()) {
            return;
        }
        long t = now();
        int width = view.getWidth();
        // Centres the text vertically in the track, shifted by the scroll: top 100, bottom 160,
        // scrollY 0 and text size 36 give 100 + (60 + 36) / 2 = 148.
        float baseline = trackTop - scrollY + (trackBottom - trackTop + paint.getTextSize()) / 2f;
        boolean active = false;
        // Walks backwards so that removing index i does not shift the entries still to visit.
        for (int i = danmus.size() - 1; i >= 0; i--) {
            long passed = t - startTimes.get(i);
            if (passed < 0) {
                active = true;
                continue;
            }
            Danmu danmu = danmus.get(i);
            String text = danmu.showContent != null ? danmu.showContent : (danmu.content == null ? "" : danmu.content);
            float textWidth = paint.measureText(text);
            // Moves linearly from x = width at the start to x = -textWidth after duration: width
            // 1000, text 200 wide, duration 6000 and 3000 ms in give 1000 - 1200 * 0.5 = 400.
            float x = width - (width + textWidth) * passed / (float) duration;
            if (x + textWidth < 0) {
                // 已飘出屏幕
                danmus.remove(i);
                // danmus and startTimes stay index-aligned, so both drop the same entry.
                startTimes.remove(i);
                continue;
            }
            active = true;
            canvas.drawText(text, x, baseline, paint);
        }
        // Asks for the next frame only while the clock runs; a comment still waiting to start also
        // keeps frames coming.
        if (active && playing && !paused) {
            view.postInvalidateOnAnimation();
        }
    }

    private void invalidate() {
        if (view != null && playing) {
            view.postInvalidate();
        }
    }
}
