/*
 * Tracks how much listening time is left across four budgets and spends them through one
 * CountDownTimer: a stored VIP balance, a per-day temporary VIP balance, a stored gift balance and
 * a per-day temporary gift balance. The getters reload each balance from SPHelperTemp when the
 * cached value is zero or below. The temporary balances live both as in-memory day entries and as
 * a persisted "date_value" string, and that string only counts on the day it names. Each tick
 * spends the elapsed time from temporary VIP first, or else lets the stored VIP balance follow the
 * timer, and takes the same time from gift time. It then persists both and sends local broadcasts
 * so the play panel can refresh. Playback callbacks and payload updates start or stop the
 * countdown, and checks on the last floating-task type keep it from running while a privilege or
 * playable voice content applies.
 */
package com.torbedor.iReader.read.ui.manager;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperCommon;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.privilege.PrivilegeManager;
import com.torbedor.iReader.read.TtsNew.TtsEntryUtils;
import com.torbedor.iReader.read.TtsNew.utils.ReservoirManager;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.PlayerController2;
import com.torbedor.iReader.voice.util.AudioRecoverUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VipTimeManager {

    private static final String SOUND_VIP_TAG = "sound_vip";
    /**
     * A null value is what isTimerStopped treats as stopped, so the cancel paths also clear this
     * field.
     */
    private CountDownTimer countDownTimer; // 会员倒计时
    /**
     * Stored VIP balance in milliseconds; zero or below makes getTtsVipTime reload it from
     * "tts_vip_time_remain" on the next call.
     */
    private long ttsVipTime = 0; // 会员剩余时间
    /**
     * addTtsVipTempTime keeps at most one entry per date, adding new time to today's entry when it
     * exists.
     */
    private final List<DailyEntry> ttsVipTempEntries = new ArrayList<>(); //临时会员剩余时间，按天记录
    /**
     * onTick reads this field directly rather than through a getter, which is why startCountDown
     * loads it before starting.
     */
    private long giftDurationRemain = 0; // 赠送 剩余听书时间
    /**
     * Keeps PrivilegeManager.onGiftTimeExhausted from being called again on later ticks once it
     * has fired.
     */
    private boolean giftExpiredNotified = false;
    private final List<DailyEntry> giftTempEntries = new ArrayList<>(); //临时赠送时长，按天记录
    private final List<DailyEntry> extraTempEntries = new ArrayList<>();

    private boolean ttsPlaying = false;

    public int getLastTingState() {
        return lastTingState;
    }

    /**
     * Stays -1 until onPlayTypeChanged first records a status.
     */
    private int lastTingState = -1; // 上一次的播放状态
    private long giftTimeTotal = 0;

    public boolean isTimerStopped() {
        return countDownTimer == null;
    }

    public boolean isTtsPlaying() {
        return ttsPlaying;
    }

    public boolean hasTtsVipTime() {
        return getTtsVipTime() > 0;
    }

    /**
     * Only the first entry dated today counts; entries left over from other days are ignored here.
     */
    public long getTodayTempVipTime() {
        if (Util.isEmpty(ttsVipTempEntries)) return 0;
        for (DailyEntry entry : ttsVipTempEntries) {
            if (entry != null && DATE.isSameDate(entry.date)) return entry.duration;
        }
        return 0;
    }

    /**
     * Sums all entries, including ones from earlier days that clearExpiredGiftTemp has not yet
     * removed, and counts a negative duration as 0.
     */
    public long getGiftTempTotal() {
        if (Util.isEmpty(giftTempEntries)) return 0;
        int total = 0;
        for (DailyEntry giftTempEntry : giftTempEntries) {
            if (giftTempEntry != null) {
                total += Math.max(giftTempEntry.duration, 0);
            }
        }
        return total;
    }

    public long getTodayGiftTempTime() {
        if (Util.isEmpty(giftTempEntries)) return 0;
        for (DailyEntry entry : giftTempEntries) {
            if (entry != null && DATE.isSameDate(entry.date)) return entry.duration;
        }
        return 0;
    }

    public boolean isAboveShowLimit() {
        final Bundle bundle = VideoAdHelper.getTtsConfigBundle();
        if (bundle != null && ReservoirManager.isSupportReservoir(bundle)) {
            // 剩余赠送时长是否超过限定时长
            final int showLimit = bundle.getInt("param_tts_layout_show_limit");
            // The limit is in minutes, so a limit of 5 means the remaining gift time must exceed
            // 300000 ms.
            return getGiftTimeRemain() > showLimit * 60000L;
        }
        return getGiftTimeRemain() > 0; // 是否有剩余赠送时长
    }

    public void markGiftEndNotified() {
        giftExpiredNotified = true;
    }

    public void onPlayTypeChanged(int newStatus) {
        boolean tingCurIsPlaying = SPHelperCommon.getInstance().getBoolean("sp_ting_cur_is_playing", false);
        // The status is only recorded, with no timer change, when nothing is playing or the status
        // repeats; this stops duplicate callbacks from restarting the countdown.
        if (!tingCurIsPlaying || lastTingState == newStatus) {
            lastTingState = newStatus;
            return;
        }
        // Other status values are only recorded.
        if (newStatus == 0) stopTimer();
        else if (newStatus == 1) startCountDown(getTtsVipTime());
        lastTingState = newStatus;
    }

    public void setTtsPlaying(boolean ttsPlaying) {
        this.ttsPlaying = ttsPlaying;
    }

    public void sendUpdatePanelBroadcast() {
        Intent intent = new Intent();
        intent.setAction("action_update_play_panel");
        // Carries the combined VIP total from getTtsVipTime, not the timer's own remaining value.
        intent.putExtra("param_sound_time_tick_time", getTtsVipTime());
        intent.putExtra("param_sound_timer_finish_show_status", shouldShowFinishStatus());
        PluginRely.sendLocalBroadcast(intent);
    }

    public long getGiftTimeRemain() {
        // A zero cache is treated as not loaded, so the stored balance is read again on each call
        // until it is positive.
        if (giftDurationRemain <= 0) {
            giftDurationRemain = SPHelperTemp.getInstance().getLong("sp_key_give_tts_duration_reamain", 0);
            if (giftDurationRemain < 0) {
                //获取到的为负数
                giftDurationRemain = 0;
                SPHelperTemp.getInstance().getLong("sp_key_give_tts_duration_reamain", 0);
            }
        }
        //临时赠送时长处理
        long tempVipTotal = getGiftTempTotal();//临时赠送
        // With no in-memory entries, for example after a restart, today's persisted temporary gift
        // time is read back. addGiftTempTime turns it into an entry so later calls sum the list
        // instead.
        if (tempVipTotal <= 0) {
            //查询是否有赠送时长
            tempVipTotal = readGiftTempTime();
            if (tempVipTotal < 0) {
                //获取到的为负数
                saveGiftTempTime(0);
                tempVipTotal = 0;
            } else {
                if (tempVipTotal > 0) {
                    addGiftTempTime(tempVipTotal);
                }
            }
        }
        // The getter changes state as it reads, so calling it early, as startCountDown does, fills
        // both caches.
        return giftDurationRemain + tempVipTotal;
    }

    public long getGiftDurationRemain() {
        // Same lazy load as in getGiftTimeRemain, but leaves temporary gift time out.
        if (giftDurationRemain <= 0) {
            giftDurationRemain = SPHelperTemp.getInstance().getLong("sp_key_give_tts_duration_reamain", 0);
            if (giftDurationRemain < 0) {
                //获取到的为负数
                giftDurationRemain = 0;
                SPHelperTemp.getInstance().getLong("sp_key_give_tts_duration_reamain", 0);
            }
        }
        return giftDurationRemain;
    }

    public synchronized long getTtsVipTime() {
        // Mirrors getGiftTimeRemain for VIP time: the stored balance reloads when zero, and
        // today's persisted temporary value is turned back into an entry when the list is empty.
        if (ttsVipTime <= 0) {
            ttsVipTime = SPHelperTemp.getInstance().getLong("tts_vip_time_remain", 0);
            if (ttsVipTime < 0) {
                ttsVipTime = 0;
                SPHelperTemp.getInstance().setLong("tts_vip_time_remain", 0);
            }
        }
        long tempTime = getTempVipTotal();
        if (tempTime <= 0) {
            //计算会员临时值
            tempTime = readTtsVipTempTime();
            if (tempTime < 0) {
                saveTtsVipTempTime(0);
                tempTime = 0;
            } else {
                if (tempTime > 0) {
                    addTtsVipTempTime(tempTime);
                }
            }
        }
        return ttsVipTime + tempTime;
    }
    public long queryGiftTimeRemain() {
        return getGiftTimeRemain();
    }

    /**
     * @param isLogin 为true时累加到赠送时长，否则累加到当天的临时赠送时长
     */
    public void addGiftTime(boolean isLogin, long newGiftTime) {
        // Login time goes to the stored balance, read through the getter so a zero cache reloads
        // before the addition. Otherwise the time is added to today's entry, and the new day total
        // is what gets saved.
        if (isLogin) {
            //实时更新
            giftDurationRemain = getGiftDurationRemain() + newGiftTime;
            SPHelperTemp.getInstance().setLong("sp_key_give_tts_duration_reamain", Math.max(giftDurationRemain, 0));
        } else {
            //临时
            saveGiftTempTime(addGiftTempTime(newGiftTime));
        }
    }

    /**
     * Writes the stored balance and today's temporary value to preferences. A negative input for
     * either is stored as 0, or as an empty string for the temporary value.
     */
    public synchronized void updateTtsVipTime(long vipTime, long tempTime) {
        ttsVipTime = vipTime;
        if (ttsVipTime < 0) {
            ttsVipTime = 0;
        }
        SPHelperTemp.getInstance().setLong("tts_vip_time_remain", ttsVipTime);
        if (tempTime < 0) {
            saveTtsVipTempTime(0);
        } else {
            saveTtsVipTempTime(tempTime);
        }
    }

    public void stopTimer() {
        // Stopping an idle timer does nothing, so callers may call this without checking first.
        if (isTimerStopped()) return;
        countDownTimer.cancel();
        countDownTimer = null;
        long allTime = getTtsVipTime();
        // Time that is left is persisted and shown through a tick broadcast. A zero total wipes
        // every balance through reset().
        if (allTime != 0) {
            updateTtsVipTime(ttsVipTime, getTodayTempVipTime());
            sendTickBroadcast(allTime);
            return;
        }
        reset();
    }
    public void startCountDown(final long allTime) {
        int playType = getLastTaskFloatType();
        // The countdown is refused in these cases: no time, no float type recorded, an active
        // privilege, a playable voice chapter, an unfinished voice book, or TTS not ready or
        // paused for non-voice types.
        if (allTime == 0 || playType == -1 || isPrivilegeUsing() || isLastVoiceChapterPlayable(playType) || isLastVoiceBookUnfinished(playType) || isBlockedByTtsMode(playType)) {
            stopTimer();
            // Only privilege and a playable voice chapter show the finish state; the other
            // refusals just leave the timer stopped.
            if (isPrivilegeUsing() || isLastVoiceChapterPlayable(playType)) {
                sendFinishBroadcast();
            }
            return;
        }

        // Any running timer is cancelled first so two timers never spend the balances at once.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(allTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // These are checked again on every tick because a privilege or voice chapter can
                // appear after the countdown starts.
                boolean isPrivilege = isPrivilegeUsing();
                boolean isVoice = isLastVoiceChapterPlayable(playType);
                if (isPrivilege || isVoice) {
                    stopTimer();
                    sendFinishBroadcast();
                    return;
                }

                // Above the show limit the whole panel is refreshed; otherwise a plain tick
                // broadcast carries the timer's remaining time.
                if (isAboveShowLimit()) {
                    sendUpdatePanelBroadcast();
                } else {
                    sendTickBroadcast(millisUntilFinished);
                }

                if(giftExpiredNotified==false && giftDurationRemain<=0){
                    giftExpiredNotified =true;
                    PrivilegeManager.getInstance().onGiftTimeExhausted();
                }

                long allTime = getTtsVipTime();
                // This is the time spent since the balances were last written. For example, a
                // timer started at 600000 ms reports 599000 on a tick, so the duration is 1000.
                long duration = allTime - millisUntilFinished;
                long tempTimeBeforeReduce = getTempVipTotal();
                LOG.D(SOUND_VIP_TAG, "onTick ------ tempTimeBeforeReduce:" + tempTimeBeforeReduce + ", duration:" + duration + ", allTime:" + allTime + ", millisUntilFinished:" + millisUntilFinished);
                // Temporary VIP time is spent first by subtracting the duration. Otherwise the
                // stored balance is set to the timer's remaining time, which it already equals.
                if (tempTimeBeforeReduce > 0) {
                    consumeTempVipTime(duration);
                } else {
                    ttsVipTime = millisUntilFinished;
                }

                LOG.D(SOUND_VIP_TAG, "onTick---- 消耗之前的赠予时间 :" + getGiftTimeRemain());
                // Gift time runs down in parallel with VIP time, using the same duration.
                consumeGiftTime(duration);
                LOG.D(SOUND_VIP_TAG, "onTick---- 消耗之后的赠予时间 :" + getGiftTimeRemain());
                // Persisting each tick keeps the saved balances close to the timer if the process
                // stops.
                updateTtsVipTime(ttsVipTime, tempTimeBeforeReduce > 0 ? getTodayTempVipTime() : 0);
                LOG.D(SOUND_VIP_TAG, "onTick---- 消耗之后的mTTSVipTime :" + getTtsVipTime());
            }

            @Override
            public void onFinish() {
                // After reset every balance is zero, so stopTimerIfExpired clears the timer field
                // and sends the finish broadcast.
                reset();
                stopTimerIfExpired();
            }
        };
        // 预先加载赠送时长
        getGiftTimeRemain();
        countDownTimer.start();
    }
    public synchronized void addTtsMinutes(int minutes) {
        addMinutes(true, minutes);
    }
    public synchronized void addMinutes(boolean isTts, int minutes) {

        // Zero or negative minutes are ignored.
        if (minutes <= 0) {
            return;
        }
        // The countdown is only stopped and restarted when it is running or the shared "is
        // playing" flag is set. stopTimer saves the remaining time first, so the added minutes
        // land on an up-to-date balance.
        boolean isPause = isTimerStopped() && !SPHelperCommon.getInstance().getBoolean("sp_ting_cur_is_playing", false);
        if (!isPause) {
            //先停止倒计时，更新后重新开始
            stopTimer();
        }
        if (isTts) {
            if (ttsVipTime <= 0) {
                //从本地获取一下
                ttsVipTime = SPHelperTemp.getInstance().getLong("tts_vip_time_remain", 0);
            }
            // Minutes become milliseconds, so 5 minutes adds 300000.
            ttsVipTime = ttsVipTime + minutes * 60000L;
            SPHelperTemp.getInstance().setLong("tts_vip_time_remain", ttsVipTime);
        } else {
            //临时
            saveTtsVipTempTime(addTtsVipTempTime(minutes * 60000L));
        }

        // Restarting with the new total makes the timer include the added time; a paused state
        // only gets the panel refresh.
        if (!isPause) {
            startCountDown(getTtsVipTime());
        }
        sendUpdatePanelBroadcast();
    }
    /***
     * 临时会员时间总和
     */
    public long getTempVipTotal() {
        //查询临时会员时间
        if (Util.isEmpty(ttsVipTempEntries)) return 0;
        // Counts negative entries as 0 and includes entries from any day, matching
        // getGiftTempTotal.
        int total = 0;
        for (DailyEntry giftTempEntry : ttsVipTempEntries) {
            if (giftTempEntry != null) {
                total += Math.max(giftTempEntry.duration, 0);
            }
        }
        return total;
    }

    public synchronized void clearTempVipData() {
        // Gift entries are cleared first; clearing the VIP entries can restart the timer and
        // refresh the panel.
        clearExpiredGiftTemp();
        clearExpiredTempVip();
    }
    public synchronized void clearExpiredTempVip() {
        if (Util.isEmpty(ttsVipTempEntries)) return;
        boolean needRestart = false;
        Iterator<DailyEntry> iterator = ttsVipTempEntries.iterator();
        while (iterator.hasNext()) {
            DailyEntry next = iterator.next();
            boolean sameDate = next != null && DATE.isSameDate(next.date);
            if (sameDate) continue;
            // A running timer is stopped before the first removal so the stop saves the old value.
            // The timer is then restarted from the reduced total.
            if (!isTimerStopped()) {
                needRestart = true;
                stopTimer();
            }
            iterator.remove();
        }
        if (needRestart) startCountDown(getTtsVipTime());
        sendUpdatePanelBroadcast();
    }

    public synchronized void clearExpiredGiftTemp() {
        if (Util.isEmpty(giftTempEntries)) return;
        Iterator<DailyEntry> iterator = giftTempEntries.iterator();
        while (iterator.hasNext()) {
            DailyEntry next = iterator.next();
            boolean sameDate = next != null && DATE.isSameDate(next.date);
            if (sameDate) continue;
            iterator.remove();
        }
    }

    /**
     * Clears every balance in memory and in preferences; giftExpiredNotified is left as it is.
     */
    public synchronized void reset() {
        ttsVipTime = 0;
        SPHelperTemp.getInstance().setLong("tts_vip_time_remain", 0);
        ttsVipTempEntries.clear();
        saveTtsVipTempTime(0);

        giftDurationRemain = 0;
        giftTempEntries.clear();
        saveGiftTempTime(0);
    }

    private void sendTickBroadcast(long millisUntilFinished) {
        Intent intent = new Intent();
        intent.setAction("voice_play_sound_time_on_tick");
        intent.putExtra("param_sound_time_tick_time", millisUntilFinished);
        // The finish state is shown whenever gift time is at or under the show limit.
        intent.putExtra("param_sound_timer_finish_show_status", !isAboveShowLimit());
        PluginRely.sendLocalBroadcast(intent);
    }

    private void sendFinishBroadcast() {
        Intent intent = new Intent();
        intent.setAction("voice_play_sound_time_on_finish");
        // Unlike the tick broadcast, the finish state here also depends on privilege and voice
        // playability, through shouldShowFinishStatus.
        intent.putExtra("param_sound_time_tick_time", getTtsVipTime());
        intent.putExtra("param_sound_timer_finish_show_status", shouldShowFinishStatus());
        PluginRely.sendLocalBroadcast(intent);
    }

    /**
     * Spends time from entries in list order, dropping empty ones. For example, entries [3000,
     * 5000] and a duration of 4000 remove the first entry and leave the second at 4000. An entry
     * exactly equal to the remaining duration is removed.
     */
    private synchronized void consumeTempVipTime(long duration) {
        if (Util.isEmpty(ttsVipTempEntries)) return;
        Iterator<DailyEntry> iterator = ttsVipTempEntries.iterator();
        while (iterator.hasNext()) {
            DailyEntry entry = iterator.next();
            if (entry == null || entry.duration <= 0) {
                iterator.remove();
            } else if (duration < entry.duration) {
                entry.duration -= duration;
                break;
            } else {
                long cutDuration = entry.duration;
                duration -= cutDuration;
                iterator.remove();
            }
        }
    }

    private long readTtsVipTempTime() {
        String tempTimeStr = SPHelperTemp.getInstance().getString("tts_vip_temp_time","");
        // The stored form is a date, an underscore, then the value. It counts only when the first
        // part is today's date; an unparsable value yields 0.
        if (TextUtils.isEmpty(tempTimeStr) || !tempTimeStr.contains("_")) return 0;
        String[] arr = tempTimeStr.split("_");
        if (arr.length <= 0) return 0;
        try {
            boolean sameDate = DATE.isSameDate(arr[0]);
            if (!sameDate) return 0;
            return Long.parseLong(arr[arr.length - 1]);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
    /**
     * Same format and same-day rule as readTtsVipTempTime, under the gift key.
     */
    private long readGiftTempTime() {
        String tempTimeStr = SPHelperTemp.getInstance().getString("sp_key_give_tts_duration_reamain_temp","");
        if (TextUtils.isEmpty(tempTimeStr) || !tempTimeStr.contains("_")) return 0;
        String[] arr = tempTimeStr.split("_");
        if (arr.length <= 0) return 0;
        try {
            boolean sameDate = DATE.isSameDate(arr[0]);
            if (!sameDate) return 0;
            return Long.parseLong(arr[arr.length - 1]);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
    private void saveGiftTempTime(long discountTime) {
        // A non-positive amount clears the key, so readGiftTempTime then returns 0.
        if (discountTime <= 0) {
            SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_reamain_temp", "");
        } else {
            SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_reamain_temp", DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime()) + "_" + discountTime);
        }
    }

    private void saveTtsVipTempTime(long tempTime) {
        // The value is stamped with the current server-or-phone date, so it stops counting once
        // that day ends.
        if (tempTime <= 0) SPHelperTemp.getInstance().setString("tts_vip_temp_time", "");
        else {
            SPHelperTemp.getInstance().setString("tts_vip_temp_time", DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime()) + "_" + tempTime);
        }
    }

    /**
     * Returns today's new total when an entry dated today exists, or else the added amount as a
     * new entry; callers save this return value as the day's temporary time.
     */
    private synchronized long addTtsVipTempTime(long tempTime) {
        boolean isExist = false;
        if (!Util.isEmpty(ttsVipTempEntries)) {
            for (DailyEntry ttsVipTempEntry : ttsVipTempEntries) {
                if (ttsVipTempEntry != null && DATE.isSameDate(ttsVipTempEntry.date)) {
                    isExist = true;
                    ttsVipTempEntry.duration += tempTime;
                    tempTime = ttsVipTempEntry.duration;
                    break;
                }

            }
        }
        if (!isExist) ttsVipTempEntries.add(new DailyEntry(tempTime));
        return tempTime;
    }

    /**
     * Same merging rule as addTtsVipTempTime, applied to the gift entries.
     */
    private synchronized long addGiftTempTime(long tempTime) {
        boolean isExist = false;
        if (!Util.isEmpty(giftTempEntries)) {
            for (DailyEntry ttsVipTempEntry : giftTempEntries) {
                if (ttsVipTempEntry != null && DATE.isSameDate(ttsVipTempEntry.date)) {
                    isExist = true;
                    ttsVipTempEntry.duration += tempTime;
                    tempTime = ttsVipTempEntry.duration;
                    break;
                }

            }
        }
        if (!isExist) giftTempEntries.add(new DailyEntry(tempTime));
        return tempTime;
    }

    /**
     * Same order and removal rules as consumeTempVipTime, applied to the gift entries.
     */
    private synchronized void consumeGiftTempTime(long duration) {
        if (Util.isEmpty(giftTempEntries)) return;
        Iterator<DailyEntry> iterator = giftTempEntries.iterator();
        while (iterator.hasNext()) {
            DailyEntry entry = iterator.next();
            if (entry == null || entry.duration <= 0) {
                iterator.remove();
            } else if (duration < entry.duration) {
                entry.duration -= duration;
                break;
            } else {
                long cutDuration = entry.duration;
                duration -= cutDuration;
                iterator.remove();
            }
        }
    }

    private void consumeGiftTime(long duration) {
        // While any temporary gift time remains, the stored gift balance is not touched on this
        // tick, even if the duration is larger than the temporary time.
        if (getGiftTempTotal() > 0) {
            //临时赠送
            consumeGiftTempTime(duration);
            saveGiftTempTime(Math.max(getTodayGiftTempTime(), 0));
        } else {
            if (giftDurationRemain > 0) {
                giftDurationRemain = giftDurationRemain - duration;
                // Anything under a second is treated as used up; for example, 1500 minus 1000
                // leaves 500, which becomes 0.
                if (giftDurationRemain < 1000) {
                    giftDurationRemain = 0;
                }
                SPHelperTemp.getInstance().setLong("sp_key_give_tts_duration_reamain", Math.max(giftDurationRemain, 0));
            }
        }
    }

    private boolean isLastTypeVoicePlayable() {
        int taskFloatType = getLastTaskFloatType();
        return isLastVoiceChapterPlayable(taskFloatType);
    }

    private boolean isBlockedByTtsMode(int taskFloatType) {
        // Float type 2 is the type the voice-book checks use, so TTS readiness is only checked for
        // other types.
        if (taskFloatType == 2) return false;
        return !TtsEntryUtils.isTtsReady() || TtsEntryUtils.isPaused();
    }

    private boolean isLastVoiceBookUnfinished(int taskFloatType) {
        // True only for type 2 with a recorded last book whose play state is not 3.
        boolean is = false;
        if (taskFloatType == 2) {
            int tingBookId = AudioRecoverUtils.getLastTingBookId();
            if (tingBookId != -1) is = PlayerController2.getInstance().getBookPlayState(tingBookId) != 3;
        }
        return is;
    }

    private boolean isPrivilegeUsing() {
        return PrivilegeManager.getInstance().isPrivilegeActive(false);
    }

    private int getLastTaskFloatType() {
        return SPHelperCommon.getInstance().getInt("SP_TING_LAST_TASK_FLOAT_TYPE", -1);
    }

    private boolean isLastVoiceChapterPlayable(int taskFloatType) {
        // False unless the type is 2, a last book id is recorded, and PlayerController2 has a
        // chapter for it that it reports as playable.
        boolean playable = false;
        if (taskFloatType == 2) {
            int tingBookId = AudioRecoverUtils.getLastTingBookId();
            if (tingBookId != -1) {
                ChapterBean chapterBean = PlayerController2.getInstance().getChapterForBook(tingBookId);
                if (chapterBean != null) playable = PlayerController2.getInstance().isChapterPlayable(chapterBean);
            }
        }
        return playable;
    }

    private boolean shouldShowFinishStatus() {
        return !isPrivilegeUsing() && !isAboveShowLimit() && !isLastTypeVoicePlayable();
    }

    public void onPayloadUpdate(ArrayList<String> payloads) {
        // The first payload is the marker and the second is the status. Status "3" resumes a
        // stopped countdown, and any other status stops a running one.
        if (payloads != null && !payloads.isEmpty() && "payload_update_unlock_time_count_down_status".equals(payloads.get(0))) {
            String data = payloads.get(1);
            if (String.valueOf(3).equals(data)) {
                //状态为3时恢复倒计时
                if (isTimerStopped()) {
                    long secondsVipTime = getTtsVipTime();
                    // A resume with nothing left sends the finish broadcast instead of starting a
                    // zero-length timer.
                    if (secondsVipTime == 0) stopTimerIfExpired();
                    else startCountDown(secondsVipTime);
                }
            } else {
                if (!isTimerStopped()) stopTimer();
            }
        }
    }

    private void stopTimerIfExpired() {
        // Does nothing while any VIP time remains.
        if (getTtsVipTime() != 0) return;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        sendFinishBroadcast();
    }


    /**
     * Takes its date from AdUtil.getDate when it is created, so each entry is tied to the day it
     * was added; the same-day checks compare against this date.
     */
    private class DailyEntry {
        String date;
        long duration;

        public DailyEntry(long tempTime) {
            date = AdUtil.getDate(PluginRely.getServerTimeOrPhoneTime());
            this.duration = tempTime;
        }
    }
}
