/*
 * Pauses and resumes an IFocusPlayer when system audio focus changes, and pauses it when a headset
 * is unplugged. The constructor stores the player, fetches the AudioManager and registers the
 * headset receiver, so onDestroy must be called to unregister it. requestFocus and releaseFocus
 * pass the same focusListener, so the abandon call matches the earlier request. Every focus action
 * is posted to the UI thread, and the listener's pausedByFocus flag, read and written only in
 * those posted runnables, limits resuming on gain to playback that a focus loss paused.
 */
package com.torbedor.iReader.voice.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.read.TtsNew.utils.TTSSettingsUtilKt;
import com.torbedor.iReader.tools.LOG;

public class AudioFocusManager {

    AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {

        // Set only when a focus loss paused playback, so a later gain does not start audio that
        // was paused or stopped some other way.
        private boolean pausedByFocus = false;

        @Override
        public void onAudioFocusChange(int focusChange) {
            LOG.D("AudioFocusManager", "onAudioFocusChange:" + focusChange +" , isAllowWithOtherApp = " + TTSSettingsUtilKt.isTTSAllowWithOtherApps());
            // When TTS may play alongside other apps, every focus change is ignored, gains
            // included, so pausedByFocus keeps its value.
            if (TTSSettingsUtilKt.isTTSAllowWithOtherApps()){
                return;
            }

            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    //重新获取音频焦点
                    //可以播放音频
                    IreaderApplication.getInstance().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (!player.isPlaying() && pausedByFocus) {
                                player.start();
                                pausedByFocus = false;
                            }
                        }
                    });
                    break;
                // A change of 0 stops rather than pauses and leaves pausedByFocus unset, so a
                // following gain will not restart playback.
                case 0:
                    IreaderApplication.getInstance().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (player.isPlaying()) {
                                player.stop();
                            }
                        }
                    });
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                // Permanent and transient loss are handled alike: both pause and mark the pause
                // for resumption on the next gain.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    //失去焦点，需暂停。
                    IreaderApplication.getInstance().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (player.isPlaying()) {
                                player.pause();
                                pausedByFocus = true;
                            }
                        }
                    });
                    break;
                default:
            }
        }
    };
    private AudioManager audioManager;
    private IFocusPlayer player;

    public AudioFocusManager(IFocusPlayer player) {
        super();
        this.player = player;
        this.audioManager = (AudioManager) IreaderApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        registerBroadcast();
    }

    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                // A missing state extra defaults to 0 and pauses like an unplug; this pause never
                // sets pausedByFocus, so regaining focus does not resume it.
                switch (intent.getIntExtra("state", 0)) {
                    case 0:
                        if (player.isPlaying()) {
                            player.pause();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Volume is forwarded only when the player is an AudioPlayer; any other IFocusPlayer ignores
     * the call.
     */
    private void setVolume(float per) {


        if (player instanceof AudioPlayer) {
            ((AudioPlayer) player).setVolume(per);
        }
    }

    public void onDestroy() {
        // Android throws IllegalArgumentException when the receiver is not registered, so call
        // this once for each instance that registered it.
        IreaderApplication.getInstance().unregisterReceiver(headsetReceiver);
    }


    public void registerBroadcast() {
        IntentFilter intent = new IntentFilter();
        intent.addAction(Intent.ACTION_HEADSET_PLUG);
        IreaderApplication.getInstance().registerReceiver(headsetReceiver, intent);
    }

    public void releaseFocus() {

        audioManager.abandonAudioFocus(focusListener);
    }

    public void requestFocus() {

        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }
}
