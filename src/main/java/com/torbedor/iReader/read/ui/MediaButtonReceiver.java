/*
 * Turns system media-button and audio-becoming-noisy broadcasts into app-internal broadcasts, sent
 * through the application context, for next, previous, play and unplugged. Key events act only on
 * key-up. On SDK levels above 30, a media-button intent with no key event counts as play only when
 * it arrives within 1000 ms of the previous one, tracked by a static timestamp.
 */
package com.torbedor.iReader.read.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.view.KeyEvent;

import com.torbedor.iReader.app.APP;

public class MediaButtonReceiver extends BroadcastReceiver {

    /**
     * Static, so the timestamp outlives any one receiver instance; it starts at 0, which means the
     * first key-less broadcast never fires play.
     */
    public static long lastMediaButtonTime = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Acting only on ACTION_UP makes each physical press send one broadcast instead of one
            // for down and one for up.
            if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                int keyCode = event.getKeyCode();
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        APP.getAppContext().sendBroadcast(new Intent("com.torbedor.iReader.mediabutton.nextmedia"));
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        APP.getAppContext().sendBroadcast(new Intent("com.torbedor.iReader.mediabutton.prevmedia"));
                        break;
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        APP.getAppContext().sendBroadcast(new Intent("com.torbedor.iReader.mediabutton.playmedia"));
                        break;
                }
            }else if (event == null && Build.VERSION.SDK_INT > 30) {
                // 无按键信息时，1秒内连续两次广播视为播放/暂停
                long current = System.currentTimeMillis();
                // Example: broadcasts at 5000 ms and then 5600 ms, with last 0, send nothing and
                // then play. A third at 6200 ms sends play again, because the time is updated
                // every call.
                if (current -  lastMediaButtonTime < 1000) {
                    APP.getAppContext().sendBroadcast(new Intent("com.torbedor.iReader.mediabutton.playmedia"));
                }
                lastMediaButtonTime = current;
            }
        } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intentAction)) {
            // Sent when audio is about to move off headphones or another external output to the
            // speaker.
            APP.getAppContext().sendBroadcast(new Intent("com.torbedor.iReader.mediabutton.unpluged"));
        }
    }

}
