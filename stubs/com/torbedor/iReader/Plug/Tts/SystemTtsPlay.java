// Stand-in for the TTS engine plug-in's main class: speaks through Android's own android.speech.tts.TextToSpeech.
package com.torbedor.iReader.Plug.Tts;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import com.torbedor.iReader.Plug.IPlatform;
import com.torbedor.iReader.Plug.IPlug;
import com.torbedor.iReader.plugin.PlatForm;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 朗读插件替身：内容排成队列，一段一个 utterance 交给系统 TextToSpeech；
 * 队列读空时向主程序要内容（onNeedMoreContent），暂停时记下读到的字，恢复时从那里接着读。
 */
public class SystemTtsPlay implements ITtsPlay, IPlug {

    /** 系统默认发音人 */
    public static final String VOICE_DEFAULT = "LOCAL_DEFAULT";

    /** 支持的功能位：1 音量，2 发音人，4 语速，8 模式 */
    public int FLAG_SUPPORT = 1 | 2 | 4 | 8;
    public String[] VOICES_ID_L = {VOICE_DEFAULT};
    public String[] mVoicesNameL = {"系统默认"};
    public String[] VOICES_ID_O = {};
    public String[] mVoicesNameO = {};

    /** 主程序的语速值（1..150）与倍速的对应点，中间按线性取 */
    private static final int[] SPEED_KEYS = {1, 20, 50, 58, 73, 83, 100, 125, 150};
    private static final float[] SPEED_RATES = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f, 2.5f, 3.0f};

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private TextToSpeech mTts;
    private ITtsPlayListener mListener;
    private ITtsPlayProgressListener mProgressListener;
    private TTSStatus mStatus = TTSStatus.Uninit;
    private boolean mOnlineMode;
    private float mVolume = 1.0f;

    private final List<TTSContent> mQueue = new ArrayList<>();
    /** 正在读（或下一个要读）的一段在队列里的下标 */
    private int mIndex;
    /** 这段里从哪个字起读 */
    private int mOffset;
    /** 这段里已读到的字 */
    private int mReadOffset;
    /** 正在读的 utterance，null 表示没有在读 */
    private String mUtteranceId;
    private int mUtteranceSeq;
    /** 已向主程序要内容、还没给到 */
    private boolean mWaitingMore;
    private LoadDirction mWaitingDirection;

    @Override
    public boolean setPlatform(IPlatform platform) {
        if (platform instanceof PlatForm) {
            mContext = ((PlatForm) platform).getAPPContext();
        }
        return mContext != null;
    }

    public boolean isOnlineMode() {
        return mOnlineMode;
    }

    @Override
    public void init(ITtsPlayListener listener) {
        mListener = listener;
        if (mContext == null) {
            notifyInitFail();
            return;
        }
        mTts = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(final int status) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onEngineInit(status);
                    }
                });
            }
        });
    }

    private void onEngineInit(int status) {
        if (status != TextToSpeech.SUCCESS || mTts == null) {
            notifyInitFail();
            return;
        }
        mTts.setOnUtteranceProgressListener(new SpeakListener());
        loadVoices();
        if (mListener != null) {
            mListener.onInitComplete(true, FLAG_SUPPORT, VOICES_ID_L, mVoicesNameL, VOICES_ID_O, mVoicesNameO);
        }
    }

    private void notifyInitFail() {
        if (mListener != null) {
            mListener.onInitComplete(false, 0, null, null, null, null);
            mListener.onError(ErrorCode.InitFail);
        }
    }

    /** 本地发音人：不要网络的声音；在线发音人：要网络的声音。第一个本地项总是系统默认 */
    private void loadVoices() {
        List<String> localIds = new ArrayList<>();
        List<String> localNames = new ArrayList<>();
        List<String> onlineIds = new ArrayList<>();
        List<String> onlineNames = new ArrayList<>();
        localIds.add(VOICE_DEFAULT);
        localNames.add(mVoicesNameL[0]);
        Set<Voice> voices = null;
        try {
            voices = mTts.getVoices();
        } catch (Exception e) {
            voices = null;
        }
        if (voices != null) {
            for (Voice voice : voices) {
                String name = voice.getLocale() == null ? voice.getName()
                        : voice.getLocale().getDisplayName() + " " + voice.getName();
                if (voice.isNetworkConnectionRequired()) {
                    onlineIds.add(voice.getName());
                    onlineNames.add(name);
                } else {
                    localIds.add(voice.getName());
                    localNames.add(name);
                }
            }
        }
        VOICES_ID_L = localIds.toArray(new String[0]);
        mVoicesNameL = localNames.toArray(new String[0]);
        VOICES_ID_O = onlineIds.toArray(new String[0]);
        mVoicesNameO = onlineNames.toArray(new String[0]);
    }

    @Override
    public void setPlayProgressListener(ITtsPlayProgressListener listener) {
        mProgressListener = listener;
    }

    @Override
    public void pushContent(List<TTSContent> contents) {
        if (contents == null || contents.isEmpty()) {
            return;
        }
        boolean before = mWaitingDirection == LoadDirction.pre;
        mWaitingMore = false;
        mWaitingDirection = null;
        if (before) {
            // 向前取的内容放在当前段前面，从紧挨着当前段的那一段读起
            int at = Math.min(Math.max(mIndex, 0), mQueue.size());
            mQueue.addAll(at, contents);
            mIndex = at + contents.size() - 1;
            mOffset = 0;
            stopSpeaking();
        } else {
            mQueue.addAll(contents);
        }
        trimQueue();
        if (mStatus == TTSStatus.Play && mUtteranceId == null) {
            speakCurrent();
        }
    }

    /** 读过的段只留几段，队列不一直长下去 */
    private void trimQueue() {
        int drop = mIndex - 10;
        if (drop > 0) {
            mQueue.subList(0, drop).clear();
            mIndex -= drop;
        }
    }

    @Override
    public void play() {
        if (mTts == null) {
            return;
        }
        if (mStatus == TTSStatus.Pause) {
            resume();
            return;
        }
        if (mStatus == TTSStatus.Play && mUtteranceId != null) {
            return;
        }
        if (currentContent() == null) {
            // 队列空了：之前要的内容没来（如时长不足时没给），重新要
            mWaitingMore = false;
            mWaitingDirection = null;
        }
        setStatus(TTSStatus.Play);
        speakCurrent();
    }

    @Override
    public void pause() {
        if (mStatus != TTSStatus.Play) {
            return;
        }
        mOffset = mReadOffset;
        stopSpeaking();
        setStatus(TTSStatus.Pause);
    }

    @Override
    public void resume() {
        if (mStatus != TTSStatus.Pause || mTts == null) {
            return;
        }
        setStatus(TTSStatus.Play);
        speakCurrent();
    }

    @Override
    public void stop() {
        stopSpeaking();
        clearQueue();
        if (mStatus != TTSStatus.Uninit || mTts != null) {
            setStatus(TTSStatus.Stop);
        }
        if (mTts != null) {
            mTts.shutdown();
            mTts = null;
        }
    }

    @Override
    public void cancel(boolean silent) {
        stopSpeaking();
        clearQueue();
        if (!silent && mStatus == TTSStatus.Play) {
            setStatus(TTSStatus.Stop);
        }
    }

    @Override
    public void nextSentence() {
        stopSpeaking();
        TTSContent current = currentContent();
        if (mIndex + 1 < mQueue.size()) {
            mIndex++;
            mOffset = 0;
            if (mStatus == TTSStatus.Play) {
                speakCurrent();
            }
        } else if (current != null) {
            mIndex = mQueue.size();
            mOffset = 0;
            if (!mWaitingMore) {
                requestMore(LoadDirction.next, current);
            }
        }
    }

    @Override
    public void preSentence() {
        stopSpeaking();
        TTSContent current = currentContent();
        if (mIndex > 0 && mIndex - 1 < mQueue.size()) {
            mIndex--;
            mOffset = 0;
            if (mStatus == TTSStatus.Play) {
                speakCurrent();
            }
        } else if (current != null && !mWaitingMore) {
            mOffset = 0;
            requestMore(LoadDirction.pre, current);
        }
    }

    @Override
    public TTSStatus getStatus() {
        return mStatus;
    }

    @Override
    public int getSupplier() {
        return 0;
    }

    @Override
    public void setSpeed(int speed) {
        if (mTts == null) {
            return;
        }
        mTts.setSpeechRate(toRate(speed));
        restartCurrent();
    }

    static float toRate(int speed) {
        if (speed <= SPEED_KEYS[0]) {
            return SPEED_RATES[0];
        }
        for (int i = 1; i < SPEED_KEYS.length; i++) {
            if (speed <= SPEED_KEYS[i]) {
                float t = (speed - SPEED_KEYS[i - 1]) / (float) (SPEED_KEYS[i] - SPEED_KEYS[i - 1]);
                return SPEED_RATES[i - 1] + t * (SPEED_RATES[i] - SPEED_RATES[i - 1]);
            }
        }
        return SPEED_RATES[SPEED_RATES.length - 1];
    }

    @Override
    public void setVolume(int volume) {
        float v = Math.max(0, Math.min(100, volume)) / 100f;
        if (v != mVolume) {
            mVolume = v;
            restartCurrent();
        }
    }

    @Override
    public void setVoice(String voiceId) {
        if (mTts == null || voiceId == null) {
            return;
        }
        Voice target = null;
        if (VOICE_DEFAULT.equals(voiceId)) {
            target = mTts.getDefaultVoice();
        } else {
            Set<Voice> voices = mTts.getVoices();
            if (voices != null) {
                for (Voice voice : voices) {
                    if (voiceId.equals(voice.getName())) {
                        target = voice;
                        break;
                    }
                }
            }
        }
        if (target != null) {
            mTts.setVoice(target);
            restartCurrent();
        }
    }

    @Override
    public void setTTSMode(boolean online) {
        mOnlineMode = online;
    }

    public int getVer() {
        return 1;
    }

    public String getPlugInfo() {
        return "android.speech.tts";
    }

    // ------------------------------------------------------------------ 读

    private TTSContent currentContent() {
        return mIndex >= 0 && mIndex < mQueue.size() ? mQueue.get(mIndex) : null;
    }

    /** 在读时从读到的字起重读，让语速、音量、发音人马上生效 */
    private void restartCurrent() {
        if (mStatus == TTSStatus.Play && mUtteranceId != null) {
            mOffset = mReadOffset;
            stopSpeaking();
            speakCurrent();
        }
    }

    private void speakCurrent() {
        TTSContent content = currentContent();
        if (content == null) {
            if (!mWaitingMore) {
                TTSContent last = mQueue.isEmpty() ? null : mQueue.get(mQueue.size() - 1);
                requestMore(last == null ? LoadDirction.next_here : LoadDirction.next, last);
            }
            return;
        }
        String text = content.mContent == null ? "" : content.mContent;
        if (mOffset >= text.length()) {
            mOffset = 0;
        }
        if (mOffset == 0 && mListener != null) {
            mListener.onContentChange(content);
        }
        mReadOffset = mOffset;
        mUtteranceId = "tts_" + (++mUtteranceSeq);
        Bundle params = new Bundle();
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, mVolume);
        mTts.speak(text.substring(mOffset), TextToSpeech.QUEUE_FLUSH, params, mUtteranceId);
    }

    private void requestMore(LoadDirction direction, TTSContent content) {
        mWaitingMore = true;
        mWaitingDirection = direction;
        if (mListener != null) {
            mListener.onNeedMoreContent(direction, content);
        }
    }

    private void stopSpeaking() {
        mUtteranceId = null;
        if (mTts != null) {
            mTts.stop();
        }
    }

    private void clearQueue() {
        mQueue.clear();
        mIndex = 0;
        mOffset = 0;
        mReadOffset = 0;
        mWaitingMore = false;
        mWaitingDirection = null;
    }

    private void setStatus(TTSStatus status) {
        if (mStatus == status) {
            return;
        }
        mStatus = status;
        if (mListener != null) {
            mListener.onStatusChange(status);
        }
    }

    private void onUtteranceRange(String utteranceId, int start) {
        if (utteranceId == null || !utteranceId.equals(mUtteranceId)) {
            return;
        }
        TTSContent content = currentContent();
        if (content == null || content.mContent == null || content.mContent.isEmpty()) {
            return;
        }
        mReadOffset = Math.min(mOffset + start, content.mContent.length());
        if (mProgressListener != null) {
            mProgressListener.onSpeakProgress(content, mReadOffset / (float) content.mContent.length());
        }
    }

    private void onUtteranceDone(String utteranceId) {
        if (utteranceId == null || !utteranceId.equals(mUtteranceId)) {
            return;
        }
        mUtteranceId = null;
        TTSContent content = currentContent();
        if (content != null) {
            if (mProgressListener != null) {
                mProgressListener.onSpeakProgress(content, 1.0f);
            }
            if (mListener != null) {
                mListener.onContentComplete(content);
            }
        }
        mIndex++;
        mOffset = 0;
        mReadOffset = 0;
        if (mStatus == TTSStatus.Play) {
            speakCurrent();
        }
    }

    private void onUtteranceError(String utteranceId) {
        if (utteranceId == null || !utteranceId.equals(mUtteranceId)) {
            return;
        }
        if (mListener != null) {
            mListener.onError(ErrorCode.SpeakFail);
        }
        onUtteranceDone(utteranceId);
    }

    /** 系统引擎在自己的线程回调，转到主线程处理 */
    private class SpeakListener extends UtteranceProgressListener {

        @Override
        public void onStart(String utteranceId) {
        }

        @Override
        public void onRangeStart(final String utteranceId, final int start, int end, int frame) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onUtteranceRange(utteranceId, start);
                }
            });
        }

        @Override
        public void onDone(final String utteranceId) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onUtteranceDone(utteranceId);
                }
            });
        }

        @Override
        public void onError(final String utteranceId) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onUtteranceError(utteranceId);
                }
            });
        }
    }
}
